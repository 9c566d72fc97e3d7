/*
 * Hosts a NewsFragment in the news content frame of a bottom-tab screen titled with the news menu
 * label. The fragment is created only when the fragment manager does not already hold one.
 * curAirport, which defaults to "HGH", is carried across recreation through the saved instance
 * state.
 */
package com.talrobex.aps.news.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.BaseBottomTabActivity;
import com.talrobex.aps.news.fragment.NewsFragment;

public class NewsActivity extends BaseBottomTabActivity {
	NewsFragment mContentFrag;
	
	private TextView title;

	private String curAirport = "HGH";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hidden here, but initTitle makes it visible again at the end of onCreate.
		mBtnTopLeft.setVisibility(View.INVISIBLE);
		setContentView(R.layout.news_index_frame);
		
		if (savedInstanceState != null) {
			this.curAirport = savedInstanceState.getString("curAirport");
		}
		
		// After recreation the fragment manager already holds the restored fragment, which is kept.
		mContentFrag = (NewsFragment) getSupportFragmentManager().findFragmentById(R.id.news_content_frame);
		if (mContentFrag == null) {
			mContentFrag = new NewsFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.news_content_frame, mContentFrag).commit();
		}
		initTitle();
	}

	private void initTitle() {
		mBtnTopLeft.setVisibility(View.VISIBLE);
		mBtnTopRight.setVisibility(View.VISIBLE);
		mTextTitle.setText(getString(R.string.main_home_menu_item_news));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("curAirport", this.curAirport);
	}

	/**
	 * Returns the current label of the inherited top-right button.
	 */
	public String getRightBtnText() {
		return this.mBtnTopRight.getText().toString();
	}
}
