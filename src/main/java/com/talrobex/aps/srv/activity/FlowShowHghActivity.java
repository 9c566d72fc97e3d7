/*
 * Shows flow pages in a JavaScript-enabled WebView, with four tabs that each load one of four URLs
 * read from MyPreferences. The tab views are collected into mTopButtons with their index as the
 * tag, so a single listener shape routes every tab to onTabClick. onTabClick loads the matching
 * URL and then calls setCurrentTab, which marks that tab selected and scrolls the tab strip so the
 * tab is in view. onCreate opens tab 0.
 */
package com.talrobex.aps.srv.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.talrobex.aps.MyApplication;
import com.talrobex.aps.MyPreferences;
import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.BaseActivity;
import com.talrobex.aps.comm.dto.Html5UrlDto;
import com.talrobex.aps.utils.ApiAsyncTask;

import roboguice.inject.InjectView;

public class FlowShowHghActivity extends BaseActivity {

	@InjectView(R.id.flowwebview)
	private WebView flowwebview;
	@InjectView(R.id.tab_container)
	private HorizontalScrollView mTabContainer;
	@InjectView(R.id.tab_btn1)
	private TextView mTopButton1;
	@InjectView(R.id.tab_btn2)
	private TextView mTopButton2;
	@InjectView(R.id.tab_btn3)
	private TextView mTopButton3;
	@InjectView(R.id.tab_btn4)
	private TextView mTopButton4;
	private TextView[] mTopButtons;
	private ApiAsyncTask<Html5UrlDto> mHtml5UrlTask;
	private MyPreferences mMyPrefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTextTitle.setText(R.string.srv_flow);
		setContentView(R.layout.flow_show_hgh);
		mMyPrefs = MyApplication.getInstance().getMyPrefs();
		mTopButtons = new TextView[] { mTopButton1, mTopButton2, mTopButton3,
				mTopButton4 };
		for (int i = 0; i < mTopButtons.length; i++) {
			// The Integer tag is how the shared listener recovers which tab was clicked; the cast
			// in onClick depends on it.
			mTopButtons[i].setTag(i);
			mTopButtons[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onTabClick((Integer) v.getTag());
				}
			});
		}
		flowwebview.getSettings().setJavaScriptEnabled(true);
		flowwebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		onTabClick(0);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * An index outside 0 to 3 loads nothing but still reaches setCurrentTab, which then leaves
	 * every tab unselected.
	 */
	private void onTabClick(int idx) {
		if (idx == 0) {
			flowwebview.loadUrl(mMyPrefs.getFlightFlowInOri());
		} else if (idx == 1) {
			flowwebview.loadUrl(mMyPrefs.getFlightFlowInDes());
		} else if (idx == 2) {
			flowwebview.loadUrl(mMyPrefs.getFlightFlowOutOri());
		} else if (idx == 3) {
			flowwebview.loadUrl(mMyPrefs.getFlightFlowOutDes());
		}

		setCurrentTab(idx);
	}

	public void setPagingEnabled(boolean enabled) {

	}

	private void setCurrentTab(int idx) {
		for (int i = 0; i < mTopButtons.length; i++) {
			mTopButtons[i].setSelected(idx == i);
			if (idx == i) {
				Rect scrollBounds = new Rect();
				// getLocalVisibleRect returns false when the tab is entirely off screen, which
				// scrolls to its left edge; a partly clipped tab, such as a 120px tab with only
				// 80px showing, also scrolls, while a fully visible tab leaves the strip where it
				// is.
				if (mTopButtons[i].getLocalVisibleRect(scrollBounds)) {
					if (scrollBounds.width() < mTopButtons[i].getWidth()) {
						mTabContainer.smoothScrollTo(mTopButtons[i].getLeft(),
								0);
					}
				} else {
					mTabContainer.smoothScrollTo(mTopButtons[i].getLeft(), 0);
				}
			}
		}
	}
	public interface OnHistoryCloseListener {
		boolean onHistoryClose();
	}
}
