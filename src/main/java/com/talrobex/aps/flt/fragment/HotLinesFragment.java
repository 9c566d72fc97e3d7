/*
 * Shows a paged list of popular flight routes with yesterday, today and tomorrow date buttons. At
 * start the list is filled from a JSON copy of an earlier first page kept in the activity's
 * preferences, then page 1 is requested through the inherited execute(). That request reads its
 * parameters from prepareUrlVariables and hands its result to onTaskEnd, which merges it into the
 * adapter. Pull-to-refresh and load-more drive the same request by changing mStartIndex. Tapping a
 * route starts a separate ApiAsyncTask for that route on the selected date, and a non-empty answer
 * opens FlightListActivity with the first page attached as JSON.
 */
package com.talrobex.aps.flt.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.BaseActivity;
import com.talrobex.aps.comm.activity.DateSelectActivity;
import com.talrobex.aps.comm.fragment.ApiFragment;
import com.talrobex.aps.flt.activity.FlightListActivity;
import com.talrobex.aps.flt.adapter.HotLineAdapter;
import com.talrobex.aps.flt.dto.FlightsByCityDto;
import com.talrobex.aps.flt.dto.HotLinesDto;
import com.talrobex.aps.utils.ApiAsyncTask;
import com.talrobex.aps.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import me.maxwin.view.XListView;

import roboguice.inject.InjectView;

public class HotLinesFragment extends ApiFragment<HotLinesDto> implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Preferences key holding the JSON of the latest first page of hot lines; saveHotLines writes
	 * it and loadHotLines reads it back at start.
	 */
	private static final String PREFS_HOT_LINES = "HotLinesFragment.PREFS_HOT_LINES";

	@InjectView(R.id.today)
	private LinearLayout mBtnToday;
	@InjectView(R.id.yesterday)
	private LinearLayout mBtnYesterday;
	@InjectView(R.id.tomorrow)
	private LinearLayout mBtnTomorrow;
	@InjectView(R.id.yesterday_week)
	private TextView mTextYesterdayWeek;
	@InjectView(R.id.yesterday_date)
	private TextView mTextYesterdayDate;
	@InjectView(R.id.today_week)
	private TextView mTextTodayWeek;
	@InjectView(R.id.today_date)
	private TextView mTextTodayDate;
	@InjectView(R.id.tomorrow_week)
	private TextView mTextTomorrowWeek;
	@InjectView(R.id.tomorrow_date)
	private TextView mTextTomorrowDate;
	@InjectView(R.id.list)
	private XListView mListView;
	@InjectView(R.id.progressbar)
	private ProgressBar mProgressBar;

	private HotLineAdapter mAdapter;
	private Calendar mToday = Calendar.getInstance();
	private Calendar mSelectedCalendar = Calendar.getInstance();
	private LocalBroadcastManager mLocalBroadcastManager;
	private BroadcastReceiver mBroadcastReceiver;
	/**
	 * Page number sent as startIndex. It is set to 1 at start and on refresh, raised by one on
	 * load-more, and lowered again in onTaskEnd when a load-more fails, so the same page is
	 * requested next time.
	 */
	private int mStartIndex;
	/**
	 * Selected date button: 1 is yesterday, 2 is today and 3 is tomorrow. While it is still 0, or
	 * holds any other value, getSelectedDate and getSelectedWeek fall back to today.
	 */
	private int mDateSelected;
	/**
	 * Route search started by doSearch; doSearch and onDestroyView cancel any earlier one first,
	 * so at most one is held at a time.
	 */
	private ApiAsyncTask<FlightsByCityDto> mSearchTask;
	private SharedPreferences mPrefs;
	private Gson mGson;

	public HotLinesFragment() {
		super(HotLinesDto.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.flt_hot_lines, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Preferences come from the host activity, so they can only be opened once the activity
		// exists, which is why this happens here.
		mPrefs = getActivity().getPreferences(Context.MODE_PRIVATE);
		mGson = new Gson();

		// Fills the three date labels before anything reads them, because getSelectedDate takes
		// the request date from this label text.
		updateDateInfo(mToday);
		mBtnYesterday.setOnClickListener(this);
		mBtnToday.setOnClickListener(this);
		mBtnTomorrow.setOnClickListener(this);

		mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		// Listens for DateSelectActivity's local broadcast and stores the Calendar from its extra.
		// The receiver stays registered until onDestroyView unregisters it.
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (DateSelectActivity.ACTION_SELECTED_DATE.equals(action)) {
					Calendar selectedDate = (Calendar) intent
							.getSerializableExtra("DateSelectActivity.EXTRA_SELECTED_DATE");
					mSelectedCalendar = selectedDate;
					updateDateInfo(selectedDate);
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DateSelectActivity.ACTION_SELECTED_DATE);
		mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, intentFilter);

		mAdapter = new HotLineAdapter(getActivity());
		mListView.setAdapter(mAdapter);

		// 先显示缓存的热门航线
		HotLinesDto hotLines = loadHotLines();
		// If nothing is cached, or the cache cannot be parsed, loadHotLines returns null and
		// fillAdapter does nothing, so the list stays empty until the network result arrives.
		fillAdapter(hotLines);

		// 结果列表键入滑动事件
		mListView.setOnItemClickListener(this);
		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Refresh always asks for page 1, and a result whose startIndex is at most 1
				// clears the adapter in fillAdapter.
				mStartIndex = 1;
				execute();
			}

			@Override
			public void onLoadMore() {
				// While a request is running, further load-more callbacks are ignored, so
				// mStartIndex cannot move past pages that have not arrived yet.
				if (!isExecuting()) {
					mStartIndex++;
					execute();
				}
			}
		});
		mListView.setPullLoadEnable(true);

		mStartIndex = 1;
		execute();

		// The progress bar is hidden again in onTaskEnd, whatever the outcome.
		showProgressBar(true);

		// Highlights today and sets mDateSelected to 2, which route searches use afterwards.
		selectDate(2);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
		cancelSearchTask();
	}

	/**
	 * Only updates the button highlight and mDateSelected and does not reload the list. A value
	 * outside 1 to 3 is stored but leaves the highlight unchanged.
	 */
	public void selectDate(int dateToSet) {
		mDateSelected = dateToSet;
		switch (mDateSelected) {
		case 1:
			mBtnYesterday.setSelected(true);
			mBtnToday.setSelected(false);
			mBtnTomorrow.setSelected(false);
			break;
		case 2:
			mBtnYesterday.setSelected(false);
			mBtnToday.setSelected(true);
			mBtnTomorrow.setSelected(false);
			break;
		case 3:
			mBtnYesterday.setSelected(false);
			mBtnToday.setSelected(false);
			mBtnTomorrow.setSelected(true);
			break;
		}
	}

	/**
	 * Returns the text of the chosen label rather than computing a date, so the value sent is
	 * exactly what DateUtils.formatDate wrote there. For example, mDateSelected 3 gives tomorrow's
	 * label.
	 */
	public String getSelectedDate() {
		String date = null;
		switch (mDateSelected) {
		case 1:
			date = mTextYesterdayDate.getText().toString();
			break;
		case 2:
			date = mTextTodayDate.getText().toString();
			break;
		case 3:
			date = mTextTomorrowDate.getText().toString();
			break;
		default:
			date = mTextTodayDate.getText().toString();
			break;
		}
		return date;
	}

	public String getSelectedWeek() {
		String week = null;
		switch (mDateSelected) {
		case 1:
			week = mTextYesterdayWeek.getText().toString();
			break;
		case 2:
			week = mTextTodayWeek.getText().toString();
			break;
		case 3:
			week = mTextTomorrowWeek.getText().toString();
			break;
		default:
			week = mTextTodayWeek.getText().toString();
			break;
		}
		return week;
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnToday) {
			selectDate(2);
		} else if (v == mBtnTomorrow) {
			selectDate(3);
		} else if (v == mBtnYesterday) {
			selectDate(1);
		}
	}

	/**
	 * Yesterday and tomorrow are mToday minus or plus DAY_IN_MILLIS (24 × 3600 × 1000 ms, one day).
	 */
	private void updateDateInfo(Calendar selectedCalendar) {
		// The "week" labels hold the fixed words yesterday, today and tomorrow, not weekday names.
		mTextYesterdayWeek.setText(getActivity().getString(R.string.comm_yesterday));
		mTextYesterdayDate.setText(DateUtils.formatDate(new Date(mToday.getTimeInMillis() - android.text.format.DateUtils.DAY_IN_MILLIS)));
		mTextTodayWeek.setText(getActivity().getString(R.string.comm_today));
		mTextTodayDate.setText(DateUtils.formatDate(mToday.getTime()));
		mTextTomorrowWeek.setText(getActivity().getString(R.string.comm_tomorrow));
		mTextTomorrowDate.setText(DateUtils.formatDate(new Date(mToday.getTimeInMillis() + android.text.format.DateUtils.DAY_IN_MILLIS)));
	}

	private String getDateText(Calendar c) {
		return DateUtils.formatDate(c.getTime());
	}

	/**
	 * Returns the "today" string when c formats to the same date as mToday; otherwise it returns
	 * the weekday name resource that DateUtils picks for c.
	 */
	private String getWeekText(Calendar c) {
		return getDateText(mToday).equals(getDateText(c)) ? getString(R.string.comm_today) : getString(DateUtils
				.getWeekNameRes(c));
	}

	private void showProgressBar(boolean show) {
		mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void doSearch(final HotLinesDto.HotLine hotLine) {
		// Alerts and messages go through BaseActivity, so with any other host the tap is ignored.
		if (!(getActivity() instanceof BaseActivity)) {
			return;
		}
		final BaseActivity baseActivity = (BaseActivity) getActivity();

		cancelSearchTask();

		// Date and week are read once, at tap time, so changing the date button while the request
		// runs does not change what is sent or passed on.
		final String flightDate = getSelectedDate();
		final String flightWeek = getSelectedWeek();
		mSearchTask = new ApiAsyncTask<FlightsByCityDto>(getActivity(),
				new ApiAsyncTask.OnTaskEventListener<FlightsByCityDto>() {

					@Override
					public void prepareUrlVariables(Map<String, String> urlVariables) {
						urlVariables.put("oriAirport", hotLine.oriAirport);
						urlVariables.put("desAirport", hotLine.desAirport);
						urlVariables.put("flightDate", flightDate);
						urlVariables.put("startIndex", "");
					}

					@Override
					public void onTaskBegin() {
					}

					@Override
					public void onTaskEnd(FlightsByCityDto result) {
						// A null result does nothing. Without an error, a totalCount of 0 shows
						// the no-result alert and a positive count opens the list; a negative
						// count does nothing. Any error text is shown as a message.
						if (result != null && TextUtils.isEmpty(result.error)) {
							if (result.totalCount == 0) {
								baseActivity.showAlert(R.string.flt_query_no_result);
							} else if (result.totalCount > 0) {
								showFlightList(result, hotLine, flightDate, flightWeek);
							}
						} else if (result != null && !TextUtils.isEmpty(result.error)) {
							baseActivity.showMessage(result.error);
						}
					}
				}, getString(R.string.flt_query_waiting));
		mSearchTask.execute(FlightsByCityDto.class);
	}

	private void cancelSearchTask() {
		if (mSearchTask != null) {
			mSearchTask.cancel();
			mSearchTask = null;
		}
	}

	private void showFlightList(FlightsByCityDto result, HotLinesDto.HotLine hotLine, String flightDate, String flightWeek) {
		String oriAirport = hotLine.oriAirport;
		String desAirport = hotLine.desAirport;
		String oriAirportName = hotLine.oriAirportName;
		String desAirportName = hotLine.desAirportName;

		Intent intent = new Intent(getActivity(), FlightListActivity.class);
		// The first page goes along as JSON so the flight list can show it without asking again.
		// The extra keys are plain strings that FlightListActivity has to read under the same
		// names.
		intent.putExtra("FlightListActivity.FIRST_PAGE_EXTRA", new Gson().toJson(result));
		intent.putExtra("FlightListActivity.ORI_AITPORT_CODE_EXTRA", oriAirport);
		intent.putExtra("FlightListActivity.DEST_AIRPORT_CODE_EXTRA", desAirport);
		intent.putExtra("FlightListActivity.ORI_AIRPORT_NAME_EXTRA", oriAirportName);
		intent.putExtra("FlightListActivity.DEST_AIRPORT_NAME_EXTRA", desAirportName);
		intent.putExtra("FlightListActivity.FLIGHT_DATE_EXTRA", flightDate);
		intent.putExtra("FlightListActivity.FLIGHT_WEEK_EXTRA", flightWeek);

		startActivity(intent);
	}

	@Override
	public void prepareUrlVariables(Map<String, String> urlVariables) {
		// Sends the selected date and the current page with the hot-lines request.
		String flightDate = getSelectedDate();
		urlVariables.put("flightDate", flightDate);
		urlVariables.put("startIndex", String.valueOf(mStartIndex));
	}

	@Override
	public void onTaskBegin() {
	}

	@Override
	public void onTaskEnd(HotLinesDto result) {
		// Hidden before the result is checked, so it also disappears on failure.
		showProgressBar(false);

		if (result != null && TextUtils.isEmpty(result.error)) {
			fillAdapter(result);
			if (result.startIndex <= 1) {
				// Only a first page is cached, so the stored copy always starts the list from the
				// top.
				saveHotLines(result);
			}
		} else if (mStartIndex > 1) {
			// a failed load-more asks for the same page next time
			mStartIndex--;
		}

		// Stops both the refresh and the load-more indicators, since either one may have started
		// this request.
		onLoad();
	}

	private void fillAdapter(HotLinesDto hotLines) {
		if (hotLines != null) {
			// Page 1 (or less) replaces the list and later pages append. setNextPage gets
			// startIndex + 1; a page 2 result, for example, makes page 3 the next one. A null
			// hotLinesList still updates the paging.
			if (hotLines.startIndex <= 1) {
				mAdapter.clear();
			}

			if (hotLines.hotLinesList != null) {
				for (HotLinesDto.HotLine hotLine : hotLines.hotLinesList) {
					mAdapter.add(hotLine);
				}
			}

			mListView.setPageCount(hotLines.pageCount);
			mListView.setNextPage(hotLines.startIndex + 1);
			mAdapter.notifyDataSetChanged();
		}
	}

	private HotLinesDto loadHotLines() {
		String json = mPrefs.getString(PREFS_HOT_LINES, null);
		if (!TextUtils.isEmpty(json)) {
			try {
				return mGson.fromJson(json, HotLinesDto.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private void saveHotLines(HotLinesDto hotLines) {
		if (hotLines != null) {
			String json = mGson.toJson(hotLines);
			// commit() writes to storage synchronously on the calling thread.
			mPrefs.edit().putString(PREFS_HOT_LINES, json).commit();
		}
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the list's header row, not an adapter item, so positions are shifted down
		// by one; for example, position 3 opens adapter item 2.
		if (position > 0) {
			HotLinesDto.HotLine hotLine = mAdapter.getItem(position - 1);

			doSearch(hotLine);
		}
	}

}
