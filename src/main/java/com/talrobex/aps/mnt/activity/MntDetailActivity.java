/*
 * Shows a grid of images fetched for one airport, terminal, type and value taken from the
 * launching intent, and opens a pager on a tapped image. onCreate starts the request;
 * prepareUrlVariables reads the extras and records the type, and onTaskEnd sets the title and
 * builds the grid with ImageAdapter, which reads the shared imageUrls and type fields. Type AJK
 * gives one column of square images, any other type two columns of fixed-height images. The task
 * is cancelled before a new one starts and when the activity is destroyed.
 */
package com.talrobex.aps.mnt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrobex.aps.R;
import com.talrobex.aps.mnt.dto.MntDto;
import com.talrobex.aps.utils.ApiAsyncTask;
import com.talrobex.aps.utils.ApiAsyncTask.OnTaskEventListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class MntDetailActivity extends RoboActivity {
	public static final String AIRPORT_EXTRA = "MntDetailActivity.AIRPORT_EXTRA";
	public static final String TERMINAL_EXTRA = "MntDetailActivity.TERMINAL_EXTRA";
	public static final String TYPE_EXTRA = "MntDetailActivity.TYPE_EXTRA";
	public static final String VALUE_EXTRA = "MntDetailActivity.VALUE_EXTRA";
	public static final String TITLE_EXTRA = "MntDetailActivity.TITLE_EXTRA";

	public static final String TYPE_TAXI = "TAXI";
	public static final String TYPE_AJK = "AJK";
	public static final String TYPE_DJK = "DJK";
	public static final String TYPE_ZJK = "ZJK";

	@InjectView(R.id.title)
	private TextView title;

	@InjectView(R.id.close)
	private View mCloseBtn;

	private ApiAsyncTask<MntDto> mMntTask;
	MntDto.ImageURL[] imageUrls;
	private String type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mnt_comm_list);

		doMntTask();
		mCloseBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		cancelMntTask();
	}

	public void doMntTask() {
		// Cancelling first keeps at most one request owned by this activity.
		cancelMntTask();

		mMntTask = new ApiAsyncTask<MntDto>(this, new OnTaskEventListener<MntDto>() {

			@Override
			public void prepareUrlVariables(Map<String, String> urlVariables) {
				urlVariables.put("airport", getIntent().getStringExtra(AIRPORT_EXTRA));
				urlVariables.put("terminal", getIntent().getStringExtra(TERMINAL_EXTRA));

				// The type is stored so the grid column count and ImageAdapter can size cells by
				// it once results arrive.
				type = getIntent().getStringExtra(TYPE_EXTRA);
				urlVariables.put("type", type);

				urlVariables.put("value", getIntent().getStringExtra(VALUE_EXTRA));

			}

			@Override
			public void onTaskBegin() {
			}

			@Override
			public void onTaskEnd(MntDto result) {
				// The grid is built only for a non-null result with an empty error and a non-null
				// image list; otherwise the screen keeps its layout with no title or images.
				if (result != null && TextUtils.isEmpty(result.error) && result.imageList != null) {
					imageUrls = result.imageList;
					title.setText(result.title);

					ImageLoader imageLoader = ImageLoader.getInstance();

					GridView gridView = (GridView) findViewById(R.id.gridview);

					if (type != null && TYPE_AJK.equals(type)) {
						gridView.setNumColumns(1);
					} else {
						gridView.setNumColumns(2);
					}
					ImageAdapter adapter = new ImageAdapter();
					adapter.setImageLoader(imageLoader);
					gridView.setAdapter(adapter);

					gridView.setOnItemClickListener(new OnItemClickListener() {

						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Gson gson = new Gson();

							Intent intent = new Intent(MntDetailActivity.this, ImagePagerActivity.class);
							// The whole image list is passed as JSON together with the tapped
							// position and the current title text.
							intent.putExtra("ImagePagerActivity.IMAGES_EXTRA", gson.toJson(imageUrls));
							intent.putExtra("ImagePagerActivity.IMAGE_POSITION", position);
							intent.putExtra("ImagePagerActivity.TITLE_EXTRA", title.getText());

							startActivity(intent);
						}
					});
				}
			}
		}, getString(R.string.comm_msg_waiting));
		mMntTask.execute(MntDto.class);
	}

	private void cancelMntTask() {
		if (mMntTask != null) {
			mMntTask.cancel();
			mMntTask = null;
		}
	}

	/**
	 * Adapter over the activity's imageUrls array; it holds no data of its own, so getItem returns
	 * null and the item id is the position.
	 */
	public class ImageAdapter extends BaseAdapter {

		private ImageLoader imageLoader;

		public void setImageLoader(ImageLoader imageLoader) {
			this.imageLoader = imageLoader;
		}

		public int getCount() {
			// Zero until a successful result has set imageUrls.
			return imageUrls != null ? imageUrls.length : 0;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				imageView = (ImageView) getLayoutInflater().inflate(R.layout.mnt_comm_list_item, parent, false);
			} else {
				imageView = (ImageView) convertView;
			}

			// Sizes are in dp converted to pixels: at density 2.0 an AJK cell is 640 by 640
			// pixels, while other types get the full column width and 240 pixels of height.
			if (type != null && type.equals(TYPE_AJK)) {
				float hd = 320 * getResources().getDisplayMetrics().density;
				float wd = 320 * getResources().getDisplayMetrics().density;

				LayoutParams params = new LayoutParams((int) wd, (int) hd);
				imageView.setLayoutParams(params);
			} else {
				float hd = 120 * getResources().getDisplayMetrics().density;
				LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, (int) hd);
				imageView.setLayoutParams(params);
			}

			// A null entry skips loading, leaving the view's image as it was.
			if (imageUrls != null && imageUrls[position] != null) {
				imageLoader.displayImage(imageUrls[position].imageUrl, imageView);
			}

			return imageView;
		}
	}
}
