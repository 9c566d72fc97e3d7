/*
 * Stand-in for the XListView widget (me.maxwin.view): a ListView with a pull-down "refresh" header
 * row and a "load more" footer row that call an IXListViewListener. Load more stops once the next
 * page is past the page count.
 */
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private final TextView mHeaderText;
	private final TextView mFooterText;
	private final int mRefreshHeight;
	private IXListViewListener mListener;
	private OnScrollListener mScrollListener;
	private float mLastY = -1;
	private boolean mRefreshing;
	private boolean mLoading;
	private boolean mPullLoadEnable;
	private int mPageCount;
	private int mNextPage = 1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		mRefreshHeight = pad * 6;

		LinearLayout header = new LinearLayout(context);
		mHeaderText = new TextView(context);
		mHeaderText.setGravity(Gravity.CENTER);
		header.addView(mHeaderText, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);

		FrameLayout footer = new FrameLayout(context);
		mFooterText = new TextView(context);
		mFooterText.setGravity(Gravity.CENTER);
		mFooterText.setPadding(pad, pad, pad, pad);
		mFooterText.setText("查看更多");
		mFooterText.setVisibility(View.GONE);
		mFooterText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(mFooterText, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);

		super.setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		mScrollListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		updateFooter();
	}

	public void setPageCount(int pageCount) {
		mPageCount = pageCount;
		updateFooter();
	}

	public void setNextPage(int nextPage) {
		mNextPage = nextPage;
		updateFooter();
	}

	/**
	 * The header drops to zero height at once, whereas the library's XListView scrolls it back
	 * with an animation.
	 */
	public void stopRefresh() {
		mRefreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		updateFooter();
	}

	private boolean canLoadMore() {
		return mPullLoadEnable && mNextPage <= mPageCount;
	}

	private void updateFooter() {
		mFooterText.setVisibility(canLoadMore() ? View.VISIBLE : View.GONE);
		mFooterText.setText(mLoading ? "正在加载..." : "查看更多");
	}

	private void startLoadMore() {
		if (!canLoadMore() || mLoading)
			return;
		mLoading = true;
		updateFooter();
		if (mListener != null)
			mListener.onLoadMore();
	}

	private int headerHeight() {
		return mHeaderText.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		mHeaderText.getLayoutParams().height = Math.max(0, height);
		mHeaderText.setText(mRefreshing ? "正在刷新..."
				: height >= mRefreshHeight ? "松开刷新数据" : "下拉刷新");
		mHeaderText.requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY < 0)
				mLastY = ev.getRawY();
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (!mRefreshing && getFirstVisiblePosition() == 0 && (headerHeight() > 0 || dy > 0)) {
				setHeaderHeight((int) (headerHeight() + dy / 1.8f));
				setSelection(0);
			}
			break;
		default:
			mLastY = -1;
			if (!mRefreshing && headerHeight() > 0) {
				if (headerHeight() >= mRefreshHeight && mListener != null) {
					mRefreshing = true;
					setHeaderHeight(mRefreshHeight);
					mListener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * More loads when scrolling stops with the last row shown or when the footer is clicked,
	 * whereas the library's XListView loads when the footer is pulled up past a distance and
	 * released.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Scrolling to the footer row loads the next page.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1)
			startLoadMore();
		if (mScrollListener != null)
			mScrollListener.onScrollStateChanged(view, scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (mScrollListener != null)
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}
}
