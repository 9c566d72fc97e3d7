/*
 * Full-screen viewer that reads an array of MntDto.ImageURL from a JSON string extra and shows the
 * title from another extra. An adapter creates one ImageView per page and loads it with the shared
 * ImageLoader. The pager opens on the position extra, defaulting to the first image. The close
 * button finishes the activity.
 */
package com.talrobex.aps.mnt.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrobex.aps.R;
import com.talrobex.aps.mnt.dto.MntDto;
import com.nostra13.universalimageloader.core.ImageLoader;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/**
 * Shows the images of MntDetailActivity one per page, opening on the tapped one.
 */
public class ImagePagerActivity extends RoboActivity {
	public static final String IMAGES_EXTRA = "ImagePagerActivity.IMAGES_EXTRA";
	public static final String IMAGE_POSITION = "ImagePagerActivity.IMAGE_POSITION";
	public static final String TITLE_EXTRA = "ImagePagerActivity.TITLE_EXTRA";

	@InjectView(R.id.title)
	private TextView mTitle;

	@InjectView(R.id.close)
	private View mCloseBtn;

	@InjectView(R.id.pager)
	private ViewPager mPager;

	private MntDto.ImageURL[] mImageUrls;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before any content is added, hence before super.onCreate
		// and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mnt_image_pager);

		// A missing extra gives a null array, which getCount treats as no pages.
		mImageUrls = new Gson().fromJson(getIntent().getStringExtra(IMAGES_EXTRA), MntDto.ImageURL[].class);
		// The sender puts the title as a CharSequence.
		mTitle.setText(getIntent().getCharSequenceExtra(TITLE_EXTRA));
		mCloseBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mPager.setAdapter(new ImagePagerAdapter());
		// ViewPager clamps a position beyond the count to the last page.
		mPager.setCurrentItem(getIntent().getIntExtra(IMAGE_POSITION, 0));
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImageUrls != null ? mImageUrls.length : 0;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ImagePagerActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// A null entry in the array leaves that page blank instead of failing.
			if (mImageUrls[position] != null) {
				ImageLoader.getInstance().displayImage(mImageUrls[position].imageUrl, imageView);
			}
			// The view itself is the page key: isViewFromObject compares by identity, and
			// destroyItem removes that same view.
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
