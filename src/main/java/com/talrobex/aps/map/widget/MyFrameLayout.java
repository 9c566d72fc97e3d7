/*
 * Frame layout that forwards every touch event to a map view and turns a press without horizontal
 * drag into a click; setMapView must be called before touches arrive, since onTouchEvent calls the
 * map view unconditionally.
 */
package com.talrobex.aps.map.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.jalbemex.map3d.RTMapView;

public class MyFrameLayout extends FrameLayout {

	private RTMapView mapView;

	public void setMapView(RTMapView mapView) {
		this.mapView = mapView;
	}

	public MyFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		ViewConfiguration vc = ViewConfiguration.get(getContext());
		mTouchSlop = vc.getScaledTouchSlop();
	}

	private boolean moving = false;
	float mLastX = 0;
	private int mTouchSlop;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			moving = false;
			mLastX = ev.getX();
			break;

		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moved left; with a slop of 16, a press at x=100 moved to
			// x=80 gives dx=20, which exceeds 16 and marks the gesture as a drag.
			int dx = (int) (mLastX - ev.getX());

			// a horizontal move beyond the touch slop cancels the click
			if (Math.abs(dx) > mTouchSlop) {
				moving = true;
			}
			break;

		case MotionEvent.ACTION_UP:
			if (!moving) {
				performClick();
			}
			break;
		}

		mapView.onTouchEvent(ev);

		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

}
