/*
 * Stand-in for the SwipeListView widget (com.fortysevendeg.swipelistview): a ListView whose rows
 * hold a back view under a front view (ids swipelist_backview / swipelist_frontview); a left swipe,
 * or a long press, slides the front view aside to reveal the back view.
 */
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

public class SwipeListView extends ListView {

	private final int mFrontId;
	private final int mBackId;
	private final int mTouchSlop;
	/** Adapter positions whose rows are open. */
	private final Set<Integer> mOpened = new HashSet<Integer>();
	private BaseSwipeListViewListener mListener;
	private float mOffsetLeft;
	private long mAnimationTime = 200;
	private float mDownX;
	private float mDownY;
	private int mDownPosition = INVALID_POSITION;
	private View mDownFront;
	private float mDownTranslation;
	private boolean mSwiping;
	private boolean mScrolling;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Front and back ids come only from these default names. The library's constructor first
		// reads swipeFrontView, swipeBackView and its other swipe settings from the XML
		// attributes.
		mFrontId = getResources().getIdentifier("swipelist_frontview", "id",
				context.getPackageName());
		mBackId = getResources().getIdentifier("swipelist_backview", "id",
				context.getPackageName());
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		mListener = listener;
	}

	/**
	 * Rows open only by a left swipe that reveals the back view (mode 3, action 0: all the app
	 * sets), and right swipes only close an open row, so there are no modes or actions to keep.
	 */
	public void setSwipeMode(int mode) {
	}

	public void setSwipeActionLeft(int action) {
	}

	public void setSwipeActionRight(int action) {
	}

	/** Width of the front view left showing when a row is open. */
	public void setOffsetLeft(float offset) {
		mOffsetLeft = offset;
	}

	/** Right swipes never open a row here, so the right offset is not used. */
	public void setOffsetRight(float offset) {
	}

	public void setAnimationTime(long time) {
		mAnimationTime = time;
	}

	public void setSwipeOpenOnLongPress(boolean open) {
		setOnItemLongClickListener(!open ? null : new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (view.findViewById(mFrontId) == null)
					return false;
				slide(view.findViewById(mFrontId), position, !mOpened.contains(position));
				return true;
			}
		});
	}

	public void closeOpenedItems() {
		for (int i = 0; i < getChildCount(); i++) {
			int position = getFirstVisiblePosition() + i;
			View front = getChildAt(i).findViewById(mFrontId);
			if (mOpened.contains(position) && front != null)
				slide(front, position, false);
		}
		mOpened.clear();
	}

	private float openTranslation(View front) {
		return Math.min(0, mOffsetLeft - front.getWidth());
	}

	private void slide(View front, int position, boolean open) {
		if (open)
			mOpened.add(position);
		else
			mOpened.remove(position);
		// No open or close callbacks follow; the library reports these to its listener through
		// onOpened and onClosed.
		front.animate().translationX(open ? openTranslation(front) : 0).setDuration(mAnimationTime);
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// Recycled rows take the open state of the position they now show.
		for (int i = 0; i < getChildCount(); i++) {
			View front = getChildAt(i).findViewById(mFrontId);
			if (front != null && front != mDownFront) {
				front.animate().cancel();
				front.setTranslationX(mOpened.contains(getFirstVisiblePosition() + i)
						? openTranslation(front) : 0);
			}
		}
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		// The front or back callback is picked from where the touch went down. The library instead
		// fires them from click listeners it sets on the front and back views.
		if (mListener != null && view != null) {
			View front = view.findViewById(mFrontId);
			float left = front == null ? 0
					: view.getLeft() + front.getLeft() + front.getTranslationX();
			if (front != null && mDownX >= left && mDownX < left + front.getWidth())
				mListener.onClickFrontView(position);
			else if (view.findViewById(mBackId) != null)
				mListener.onClickBackView(position);
		}
		return super.performItemClick(view, position, id);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (swipe(ev))
			return true;
		// A touch on a closed row's front view is the list's own (item click, swipe), so it
		// never reaches the back view's buttons lying under the front view.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mDownFront != null
				&& !mOpened.contains(mDownPosition)) {
			Rect hit = new Rect(0, 0, mDownFront.getWidth(), mDownFront.getHeight());
			offsetDescendantRectToMyCoords(mDownFront, hit);
			if (hit.contains((int) ev.getX(), (int) ev.getY()))
				return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return swipe(ev) || super.onTouchEvent(ev);
	}

	/** Follows a horizontal drag on a row's front view; true while the drag is a swipe. */
	private boolean swipe(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mScrolling = false;
			mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
			View row = mDownPosition == INVALID_POSITION ? null
					: getChildAt(mDownPosition - getFirstVisiblePosition());
			mDownFront = row == null ? null : row.findViewById(mFrontId);
			if (mDownFront != null)
				mDownTranslation = mDownFront.getTranslationX();
			return false;
		case MotionEvent.ACTION_MOVE:
			if (mDownFront == null || mScrolling)
				return false;
			float dx = ev.getX() - mDownX;
			if (!mSwiping) {
				if (Math.abs(ev.getY() - mDownY) > mTouchSlop) {
					mScrolling = true;
					return false;
				}
				boolean open = mOpened.contains(mDownPosition);
				if (Math.abs(dx) <= mTouchSlop || (dx < 0) == open)
					return false;
				mSwiping = true;
				if (getParent() != null)
					getParent().requestDisallowInterceptTouchEvent(true);
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			mDownFront.animate().cancel();
			mDownFront.setTranslationX(Math.max(openTranslation(mDownFront),
					Math.min(0, mDownTranslation + dx)));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			View front = mDownFront;
			mDownFront = null;
			if (!mSwiping)
				return false;
			mSwiping = false;
			slide(front, mDownPosition, ev.getActionMasked() == MotionEvent.ACTION_UP
					? front.getTranslationX() < openTranslation(front) / 2
					: mOpened.contains(mDownPosition));
			return true;
		}
		return false;
	}
}
