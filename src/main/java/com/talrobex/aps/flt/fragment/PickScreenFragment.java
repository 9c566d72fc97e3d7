/*
 * Shows a paged list of flights for one airport code and a terminal chosen with two tabs.
 * setAirportSelect records the terminal, resets to page 1 and calls the inherited execute().
 * prepareUrlVariables sends airport, terminal and page number, and onTaskEnd replaces or appends
 * results and stamps the refresh time. Pull-to-refresh and load-more reuse the same request by
 * changing mStartIndex.
 */
package com.talrobex.aps.flt.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrobex.aps.R;
import com.talrobex.aps.comm.fragment.ApiFragment;
import com.talrobex.aps.flt.adapter.PickScreenAdapter;
import com.talrobex.aps.flt.dto.PickScreenDto;
import com.talrobex.aps.utils.DateUtils;

import java.util.Date;
import java.util.Map;

import me.maxwin.view.XListView;

import roboguice.inject.InjectView;

public class PickScreenFragment extends ApiFragment<PickScreenDto> implements View.OnClickListener {

	@InjectView(R.id.refreshTime)
	private TextView mRefreshTime;
	@InjectView(R.id.airportA)
	private TextView mAirportSelectA;
	@InjectView(R.id.airportB)
	private TextView mAirportSelectB;
	@InjectView(R.id.list)
	private XListView mListView;
	@InjectView(R.id.progressbar)
	private ProgressBar mProgressBar;

	private PickScreenAdapter mAdapter;
	private int mStartIndex;
	/**
	 * The airport code is only assigned here. The terminal default "A" is replaced by "B" at once
	 * when onActivityCreated selects the second tab.
	 */
	private String mAirport = "HGH";// 选取机场
	private String mTerminal = "A";// 选取航站楼

	public PickScreenFragment() {
		super(PickScreenDto.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.flt_pick_screen, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mAdapter = new PickScreenAdapter(getActivity());
		mListView.setAdapter(mAdapter);

		// 结果列表键入滑动事件
		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				mStartIndex = 1;
				execute();
			}

			@Override
			public void onLoadMore() {
				// Ignores load-more while a request runs, so pages are not skipped.
				if (!isExecuting()) {
					mStartIndex++;
					execute();
				}
			}
		});
		mListView.setPullLoadEnable(true);

		// Selects the second tab, and this call is also what triggers the first request, since
		// onActivityCreated calls execute() nowhere else.
		setAirportSelect(R.string.comm_hgh_t2);

		mAirportSelectA.setOnClickListener(this);
		mAirportSelectB.setOnClickListener(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		// Each tap reloads page 1, even when the tapped tab is already selected.
		if (v == mAirportSelectA) {
			setAirportSelect(R.string.comm_hgh_t1);
		} else if (v == mAirportSelectB) {
			setAirportSelect(R.string.comm_hgh_t2);
		}
	}

	private void showProgressBar(boolean show) {
		mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void prepareUrlVariables(Map<String, String> urlVariables) {
		urlVariables.put("airport", mAirport);
		urlVariables.put("terminal", mTerminal);
		urlVariables.put("startIndex", String.valueOf(mStartIndex));
	}

	@Override
	public void onTaskBegin() {
	}

	@Override
	public void onTaskEnd(PickScreenDto result) {
		if (result != null && TextUtils.isEmpty(result.error)) {
			// Page 1 (or less) replaces the list and later pages append; the next page asked for
			// is startIndex + 1.
			if (result.startIndex <= 1) {
				mAdapter.clear();
			}

			if (result.flightList != null) {
				for (PickScreenDto.Flight flight : result.flightList) {
					mAdapter.add(flight);
				}
			}

			mListView.setPageCount(result.pageCount);
			mListView.setNextPage(result.startIndex + 1);
			mAdapter.notifyDataSetChanged();
		} else if (mStartIndex > 1) {
			// a failed load-more asks for the same page next time
			mStartIndex--;
		}

		onLoad();

		// The progress bar is hidden on success and on failure alike.
		showProgressBar(false);
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// The time is stamped after failed loads as well, so it shows when the last attempt ended.
		mRefreshTime.setText("当前数据更新时间:" + DateUtils.formatDateTime(new Date()));
	}

	private void setAirportSelect(int resId) {
		// Any other resource id leaves the tabs and mTerminal unchanged but still reloads page 1
		// below.
		switch (resId) {
		case R.string.comm_hgh_t1:
			mAirportSelectA.setSelected(true);
			mAirportSelectB.setSelected(false);
			mTerminal = "A";
			break;
		case R.string.comm_hgh_t2:
			mAirportSelectA.setSelected(false);
			mAirportSelectB.setSelected(true);
			mTerminal = "B";
			break;
		}

		mStartIndex = 1;

		showProgressBar(true);
		execute();
	}
}
