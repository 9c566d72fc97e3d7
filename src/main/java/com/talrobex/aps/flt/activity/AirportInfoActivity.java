/*
 * Shows one airport's details, decoded with Gson from a JSON intent extra, and lets the user save
 * either of two optional pictures to device storage. onCreate fills the views and hides the whole
 * weibo or weixin section when its text is empty, or only the picture and its save button when the
 * picture URL is empty. A save button turns the shown ImageView into a bitmap on the main thread,
 * writes that bitmap to a file in an AsyncTask, then asks the media scanner to index the file. The
 * scan callback posts a toast back through mHandler.
 */
package com.talrobex.aps.flt.activity;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.talrobex.aps.R;
import com.talrobex.aps.flt.dto.FlightDetailDto;
import com.talrobex.aps.utils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

public class AirportInfoActivity extends RoboFragmentActivity {
	/**
	 * Intent extra key; its value must be the JSON form of FlightDetailDto.AirportInfo, as decoded
	 * in onCreate.
	 */
	public static final String AIRPORT_INFO_EXTRA = "AirportInfoActivity.AIRPORT_INFO_EXTRA";

	/**
	 * Created on the main thread in onCreate, so runnables posted to it run on the UI thread;
	 * doScan relies on this to show its toast.
	 */
	private Handler mHandler;
	private Gson mGson;
	private ImageLoader mImageLoader;
	private FlightDetailDto.AirportInfo mAirportInfo;

	@InjectView(R.id.airportName)
	private TextView mAirportName;

	@InjectView(R.id.officeWeb)
	private TextView mOfficeWeb;

	@InjectView(R.id.servicePhone)
	private TextView mServicePhone;

	@InjectView(R.id.weibo)
	private TextView mWeibo;

	@InjectView(R.id.weixin)
	private TextView mWeixin;

	@InjectView(R.id.weiboPic)
	private ImageView mWeiboPic;

	@InjectView(R.id.weixinPic)
	private ImageView mWeixinPic;

	@InjectView(R.id.weiboContainer)
	private LinearLayout mWeiboContainer;

	@InjectView(R.id.weixinContainer)
	private LinearLayout mWeixinContainer;

	@InjectView(R.id.weixinSaveToLocal)
	private Button mWeixinSaveToLocal;

	@InjectView(R.id.weiboSaveToLocal)
	private Button mWeiboSaveToLocal;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mGson = new Gson();
		mImageLoader = ImageLoader.getInstance();
		mHandler = new Handler();
		mAirportInfo = mGson.fromJson(getIntent().getStringExtra(AIRPORT_INFO_EXTRA),
				FlightDetailDto.AirportInfo.class);

		// RoboGuice injects the @InjectView fields when the content view is set, so every view
		// access below must follow this call.
		setContentView(R.layout.flt_airport_info);
		// An empty field leaves the layout's default text in place rather than blanking the view.
		if (!TextUtils.isEmpty(mAirportInfo.airportName)) {
			mAirportName.setText(mAirportInfo.airportName);
		}
		if (!TextUtils.isEmpty(mAirportInfo.officeWeb)) {
			mOfficeWeb.setText(mAirportInfo.officeWeb);
		}
		if (!TextUtils.isEmpty(mAirportInfo.servicePhone)) {
			mServicePhone.setText(mAirportInfo.servicePhone);
		}
		// With no weibo text the whole container is hidden; with text but no picture URL only the
		// picture and its save button go, so the button is wired up only where a picture was
		// requested.
		if (TextUtils.isEmpty(mAirportInfo.weibo)) {
			mWeiboContainer.setVisibility(View.GONE);
		} else {
			mWeibo.setText(mAirportInfo.weibo);
			if (TextUtils.isEmpty(mAirportInfo.weiboPicUrl)) {
				mWeiboPic.setVisibility(View.GONE);
				mWeiboSaveToLocal.setVisibility(View.GONE);
			} else {
				mImageLoader.displayImage(mAirportInfo.weiboPicUrl,
						mWeiboPic);
				mWeiboSaveToLocal.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						doSaveToLocal(mWeiboPic);
					}
				});
			}
		}
		if (TextUtils.isEmpty(mAirportInfo.weixin)) {
			mWeixinContainer.setVisibility(View.GONE);
		} else {
			mWeixin.setText(mAirportInfo.weixin);
			if (TextUtils.isEmpty(mAirportInfo.weixinPicUrl)) {
				mWeixinPic.setVisibility(View.GONE);
				mWeixinSaveToLocal.setVisibility(View.GONE);
			} else {
				mImageLoader.displayImage(mAirportInfo.weixinPicUrl,
						mWeixinPic);
				mWeixinSaveToLocal.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						doSaveToLocal(mWeixinPic);
					}
				});
			}
		}

	}

	/**
	 * Captures the view's current content with BitmapUtils.getViewBitmap on the calling thread,
	 * passing the white colour resource, then saves it in the background; a scan runs only if the
	 * saved file is non-null and exists, so a failed save shows no message.
	 */
	private void doSaveToLocal(ImageView imageView) {
		AsyncTask<Bitmap, Void, File> task = new AsyncTask<Bitmap, Void, File>() {

			@Override
			protected File doInBackground(Bitmap... params) {
				return BitmapUtils.saveBitmap(getApplicationContext(), params[0]);
			}

			@Override
			protected void onPostExecute(File result) {
				if (result != null && result.exists()) {
					doScan(result);
				}
			}

		};
		Bitmap bm = BitmapUtils.getViewBitmap(imageView, getResources().getColor(
				R.color.white));
		task.execute(bm);
	}

	/**
	 * Asks the media scanner to index the one saved file; its completion callback is not
	 * guaranteed to run on the main thread, so the toast is posted through mHandler.
	 */
	private void doScan(File file) {
		String[] filePaths = new String[1];
		filePaths[0] = file.toString();
		MediaScannerConnection.scanFile(getApplicationContext(), filePaths,
				null, new MediaScannerConnection.OnScanCompletedListener() {

					@Override
					public void onScanCompleted(String path, Uri uri) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(
										getApplicationContext(),
										getString(R.string.comm_msg_saved_to_gallery),
										Toast.LENGTH_LONG).show();

							}
						});
					}
				});
	}
}
