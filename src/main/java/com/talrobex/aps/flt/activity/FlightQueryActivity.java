/*
 * Flight search screen inside the bottom-tab frame, with three top tab buttons and a pager of
 * fragments from FlightQueryFragmentAdapter kept in step both ways. A tap moves the pager to the
 * page held in the button's tag. A page change reselects the matching button and scrolls the tab
 * strip to show it. Back is offered first to the current page's fragment through
 * OnHistoryCloseListener. setPagingEnabled lets pages turn swiping off.
 */
package com.talrobex.aps.flt.activity;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.BaseBottomTabActivity;
import com.talrobex.aps.flt.adapter.FlightQueryFragmentAdapter;

import roboguice.inject.InjectView;

/**
 * 航班查询: the pages of FlightQueryFragmentAdapter in a pager under three tab buttons.
 */
public class FlightQueryActivity extends BaseBottomTabActivity {

	@InjectView(R.id.tab_container)
	private HorizontalScrollView mTabContainer;
	@InjectView(R.id.tab_btn1)
	private TextView mTopButton1;
	@InjectView(R.id.tab_btn2)
	private TextView mTopButton2;
	@InjectView(R.id.tab_btn3)
	private TextView mTopButton3;
	@InjectView(R.id.pager)
	private QueryViewPager mViewPager;
	private TextView[] mTopButtons;
	private FlightQueryFragmentAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTextTitle.setText(R.string.main_home_menu_item_flight);
		setContentView(R.layout.flt_query);
		setSelectedBottomTabItem(FLIGHT_SEARCH);

		// The injected views are used only after setContentView, which is when RoboGuice fills the
		// @InjectView fields.
		mTopButtons = new TextView[] { mTopButton1, mTopButton2, mTopButton3 };
		for (int i = 0; i < mTopButtons.length; i++) {
			// The tag is the page index.
			mTopButtons[i].setTag(i);
			mTopButtons[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The boxed Integer tag unboxes back to the page index.
					mViewPager.setCurrentItem((Integer) v.getTag());
				}
			});
		}

		mAdapter = new FlightQueryFragmentAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setCurrentTab(position);
			}
		});
		// Syncs the buttons with the pager's starting page, which no onPageSelected call reports.
		setCurrentTab(mViewPager.getCurrentItem());
	}

	/**
	 * Back first closes the current page's open history panel.
	 */
	@Override
	public void onBackPressed() {
		// A null fragment, or one that is not a listener, fails the instanceof test and falls
		// through to normal back handling.
		Fragment fragment = mAdapter.getFragment(mViewPager.getCurrentItem());
		// When onHistoryClose returns true, the press is consumed and the activity stays open.
		if (fragment instanceof OnHistoryCloseListener && ((OnHistoryCloseListener) fragment).onHistoryClose()) {
			return;
		}
		super.onBackPressed();
	}

	public void setPagingEnabled(boolean enabled) {
		mViewPager.setPagingEnabled(enabled);
	}

	/**
	 * Selects only the matching button and scrolls the container when that button is clipped or
	 * fully out of view.
	 */
	private void setCurrentTab(int idx) {
		for (int i = 0; i < mTopButtons.length; i++) {
			mTopButtons[i].setSelected(idx == i);
			if (idx == i) {
				Rect scrollBounds = new Rect();
				// getLocalVisibleRect returns false when no part of the button shows, and a
				// narrower visible width means the button is partly clipped. For example, a 120 px
				// button with only 80 px showing makes the strip scroll to the button's left edge.
				if (!mTopButtons[i].getLocalVisibleRect(scrollBounds)
						|| scrollBounds.width() < mTopButtons[i].getWidth()) {
					mTabContainer.smoothScrollTo(mTopButtons[i].getLeft(), 0);
				}
			}
		}
	}

	/**
	 * Implemented by page fragments that can close an open history panel; returning true means a
	 * panel was closed.
	 */
	public interface OnHistoryCloseListener {
		boolean onHistoryClose();
	}

	/**
	 * A ViewPager whose swiping can be switched off.
	 */
	public static class QueryViewPager extends ViewPager {
		private boolean mPagingEnabled = true;

		public QueryViewPager(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public void setPagingEnabled(boolean enabled) {
			mPagingEnabled = enabled;
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			// With paging off, neither intercept nor touch reaches ViewPager, so swipes never turn
			// pages, while setCurrentItem from the tab buttons still works.
			return mPagingEnabled && super.onInterceptTouchEvent(ev);
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			return mPagingEnabled && super.onTouchEvent(ev);
		}
	}
}
