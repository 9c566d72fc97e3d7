/*
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity, on RoboFragmentActivity so that
 * subclasses get injected: the window shows a SlidingMenu holding the menu and the content.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import roboguice.activity.RoboFragmentActivity;

public class SlidingFragmentActivity extends RoboFragmentActivity {

	private SlidingMenu mSlidingMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Nothing checks that a menu is ever set. The library throws IllegalStateException after
		// onCreate unless both setBehindContentView and setContentView were called.
		mSlidingMenu = new SlidingMenu(this, null);
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public void setBehindContentView(int layoutResID) {
		mSlidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, null));
	}

	// Neither overload calls the other one, so subclass overrides are not re-entered.
	@Override
	public void setContentView(View view) {
		setAbove(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		setAbove(view, params);
	}

	private void setAbove(View view, ViewGroup.LayoutParams params) {
		mSlidingMenu.setContent(view, params);
		// Setting the window content again reports the change, which injects the views.
		super.setContentView(mSlidingMenu);
	}

	public void toggle() {
		mSlidingMenu.toggle();
	}

	public void showContent() {
		mSlidingMenu.showContent(true);
	}

	@Override
	public void onBackPressed() {
		if (mSlidingMenu.isMenuShowing())
			mSlidingMenu.showContent(true);
		else
			super.onBackPressed();
	}
}
