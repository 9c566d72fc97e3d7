/*
 * FrameLayout that wraps a ProgressWebView created in code and turns downward drags at the top of
 * the page into a pull. onInterceptTouchEvent watches each gesture and claims it once the finger
 * has moved down past the touch slop while the page is scrolled to the top. From then on,
 * onTouchEvent moves the page down by half the finger's distance. On release it resets the page
 * and reloads if the offset reached 60 dp.
 */
package com.talrobex.aps.comm.pull.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.talrobex.aps.comm.widget.ProgressWebView;

/**
 * Holds a ProgressWebView. While enabled, dragging the page down from its top moves it down and,
 * released far enough, reloads it.
 */
public class PullToRefreshWebView extends FrameLayout {

	private ProgressWebView mWebView;
	private boolean mPullToRefreshEnabled = true;
	private int mTouchSlop;
	private float mRefreshDistance;
	private float mStartY;
	private boolean mPulling;

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mWebView = new ProgressWebView(context);
		addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60 dp in pixels; at density 3.0 this is 180 px. Since the page moves at half speed, the
		// finger must travel 360 px.
		mRefreshDistance = 60 * context.getResources().getDisplayMetrics().density;
	}

	public ProgressWebView getRefreshableView() {
		return mWebView;
	}

	public void setPullToRefreshEnabled(boolean enabled) {
		mPullToRefreshEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mPullToRefreshEnabled) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Every new gesture records its start point and clears any earlier pull state.
			mStartY = ev.getY();
			mPulling = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mWebView.getScrollY() == 0
				&& ev.getY() - mStartY > mTouchSlop) {
			// Only downward movement beyond the slop with the page at its top counts; upward drags
			// and drags in mid-page stay with the WebView.
			mPulling = true;
		}
		// Returning true takes the rest of the gesture away from the WebView and sends it to this
		// view's onTouchEvent.
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Events that arrive with no pull in progress get the FrameLayout's default handling.
		if (!mPulling) {
			return super.onTouchEvent(ev);
		}
		// The page follows the finger at half its speed.
		float distance = Math.max(0, ev.getY() - mStartY) / 2;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			mWebView.setTranslationY(distance);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mWebView.setTranslationY(0);
			mPulling = false;
			// Only a release reloads; a cancel just snaps the page back. For example, a finger
			// that moved 400 px gives a 200 px offset, which passes the 180 px threshold at
			// density 3.0.
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && distance >= mRefreshDistance) {
				mWebView.reload();
			}
			break;
		}
		return true;
	}
}
