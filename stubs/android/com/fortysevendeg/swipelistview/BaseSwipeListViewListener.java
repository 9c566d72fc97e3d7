/*
 * Stand-in for the SwipeListView library's listener base class: SwipeListView calls it when a
 * row's front or back view is tapped; the defaults do nothing.
 */
package com.fortysevendeg.swipelistview;

/**
 * The library's class has many more callbacks.
 */
public class BaseSwipeListViewListener {

	public void onClickFrontView(int position) {
	}

	public void onClickBackView(int position) {
	}
}
