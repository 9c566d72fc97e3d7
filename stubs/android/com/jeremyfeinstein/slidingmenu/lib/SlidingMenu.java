/*
 * Stand-in for the SlidingMenu library: a view holding a menu ("behind") view under the content
 * ("above") view; the content slides right to show the menu, by drag or by call.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends ViewGroup {

	/**
	 * Any other mode acts as margin-only dragging here, whereas the library's TOUCHMODE_NONE (2)
	 * turns dragging off.
	 */
	public static final int TOUCHMODE_FULLSCREEN = 1;

	public interface OnOpenedListener {
		void onOpened();
	}

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private final int mTouchSlop;
	private final int mMargin;
	private int mBehindOffset;
	private float mFadeDegree;
	private int mTouchModeAbove;
	private boolean mMenuShowing;
	private float mOpenFraction;
	private OnOpenedListener mOpenedListener;
	private ValueAnimator mAnimator;
	private float mDownX;
	private float mDownY;
	private float mDownFraction;
	private boolean mTracking;
	private boolean mDragging;

	public SlidingMenu(Context context, AttributeSet attrs) {
		// Nothing is read from attrs here, unlike the library, which takes mode, offsets, touch
		// modes and fade from the XML attributes.
		super(context, attrs);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		addView(mBehind);
		addView(mAbove);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMargin = (int) (48 * getResources().getDisplayMetrics().density);
		applyFraction(0);
	}

	/** Puts the activity's content into the sliding (above) part. */
	public void setContent(View view, ViewGroup.LayoutParams params) {
		mAbove.removeAllViews();
		mAbove.addView(view, params);
	}

	/** Puts the menu view into the part shown when the content slides away. */
	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view);
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOpenedListener = listener;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void showContent(boolean animate) {
		slideTo(false, animate);
	}

	public void toggle() {
		slideTo(!mMenuShowing, true);
	}

	private int behindWidth() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private void slideTo(boolean open, boolean animate) {
		final boolean opening = open && !mMenuShowing;
		mMenuShowing = open;
		if (mAnimator != null)
			mAnimator.cancel();
		mAnimator = null;
		float target = open ? 1f : 0f;
		if (!animate || getWidth() == 0) {
			applyFraction(target);
			if (opening && mOpenedListener != null)
				mOpenedListener.onOpened();
			return;
		}
		final ValueAnimator animator = ValueAnimator.ofFloat(mOpenFraction, target);
		animator.setDuration(250);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator a) {
				applyFraction((Float) a.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			private boolean mCancelled;

			@Override
			public void onAnimationCancel(Animator a) {
				mCancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator a) {
				if (mAnimator == animator)
					mAnimator = null;
				if (!mCancelled && opening && mOpenedListener != null)
					mOpenedListener.onOpened();
			}
		});
		mAnimator = animator;
		animator.start();
	}

	private void applyFraction(float fraction) {
		mOpenFraction = fraction;
		// Only the content moves; the library also scrolls the menu by its behind scroll scale,
		// giving a parallax.
		mAbove.setTranslationX(fraction * behindWidth());
		mBehind.setVisibility(fraction > 0 ? View.VISIBLE : View.INVISIBLE);
		// The fade here lowers the menu's own alpha. The library instead draws black over the
		// menu, stronger the more closed the menu is.
		mBehind.setAlpha(1f - mFadeDegree * (1f - fraction));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		mBehind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset),
				MeasureSpec.EXACTLY), h);
		mAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mBehind.layout(0, 0, mBehind.getMeasuredWidth(), mBehind.getMeasuredHeight());
		mAbove.layout(0, 0, mAbove.getMeasuredWidth(), mAbove.getMeasuredHeight());
		if (mAnimator == null && !mDragging)
			applyFraction(mMenuShowing ? 1f : 0f);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return track(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return track(ev) || mTracking;
	}

	/**
	 * Drags start on the content: anywhere when the menu shows or in full-screen mode, otherwise
	 * only from the left margin. A tap on the shown content closes the menu.
	 */
	private boolean track(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mDownY = ev.getY();
			mDownFraction = mOpenFraction;
			mDragging = false;
			float left = mOpenFraction * behindWidth();
			mTracking = mMenuShowing ? x >= left
					: mTouchModeAbove == TOUCHMODE_FULLSCREEN || x - left <= mMargin;
			// With the menu shown, touches on the content never reach the content's own views.
			return mTracking && mMenuShowing;
		case MotionEvent.ACTION_MOVE:
			if (!mTracking || behindWidth() == 0)
				return false;
			float dx = x - mDownX;
			if (!mDragging) {
				if (Math.abs(dx) < mTouchSlop || Math.abs(dx) < Math.abs(ev.getY() - mDownY)
						|| (dx > 0) == mMenuShowing)
					return mMenuShowing;
				mDragging = true;
				if (mAnimator != null)
					mAnimator.cancel();
				mAnimator = null;
				if (getParent() != null)
					getParent().requestDisallowInterceptTouchEvent(true);
			}
			applyFraction(Math.max(0f, Math.min(1f, mDownFraction + dx / behindWidth())));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mTracking)
				return false;
			mTracking = false;
			if (mDragging) {
				mDragging = false;
				slideTo(mOpenFraction > 0.5f, true);
				return true;
			}
			if (mMenuShowing) {
				if (ev.getActionMasked() == MotionEvent.ACTION_UP)
					slideTo(false, true);
				return true;
			}
			return false;
		}
		return false;
	}
}
