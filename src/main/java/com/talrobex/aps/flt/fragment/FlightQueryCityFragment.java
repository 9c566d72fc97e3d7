/*
 * Lets the user pick two airports and a date, search flights between them, and reuse past searches
 * from a sliding history panel. Airport and date choices are made in separate activities and come
 * back as local broadcasts, which the receiver writes into the views and code fields. A search
 * stores a "name-code-name-code" history entry, runs an ApiAsyncTask, and on a non-empty result
 * opens FlightListActivity with the first page as JSON. The receiver is registered in
 * onActivityCreated and unregistered in onDestroyView, where any running search is also cancelled.
 * While the history panel is open, paging in the host FlightQueryActivity is switched off.
 */
package com.talrobex.aps.flt.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.google.gson.Gson;
import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.BaseActivity;
import com.talrobex.aps.comm.activity.DateSelectActivity;
import com.talrobex.aps.flt.activity.AirportSelectActivity;
import com.talrobex.aps.flt.activity.FlightListActivity;
import com.talrobex.aps.flt.activity.FlightQueryActivity;
import com.talrobex.aps.flt.adapter.FlightQueryHistoryAdapter;
import com.talrobex.aps.flt.dto.FlightsByCityDto;
import com.talrobex.aps.utils.ApiAsyncTask;
import com.talrobex.aps.utils.DateUtils;
import com.talrobex.aps.utils.HistoryManager;

import java.util.Calendar;
import java.util.Map;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class FlightQueryCityFragment extends RoboFragment implements FlightQueryHistoryAdapter.OnHistoryDeleteListener, View.OnClickListener, FlightQueryActivity.OnHistoryCloseListener
{
	/**
	 * Sent to AirportSelectActivity as EXTRA_TYPE and echoed back in its broadcast, so the
	 * receiver knows which of the two slots the chosen airport fills.
	 */
	private static final String TYPE_AIRPORT_1 = "FlightQueryCityFragment.TYPE_CITY_1";

	private static final String TYPE_AIRPORT_2 = "FlightQueryCityFragment.TYPE_CITY_2";

	@InjectView(R.id.airport_select_1)
	private LinearLayout mAirportSelect1;

	@InjectView(R.id.text_airport_1)
	private TextView mTextAirportName1;

	@InjectView(R.id.airport_select_2)
	private LinearLayout mAirportSelect2;

	@InjectView(R.id.text_airport_2)
	private TextView mTextAirportName2;

	@InjectView(R.id.switch_btn)
	private ImageButton mSwitchBtn;

	@InjectView(R.id.select_date)
	private LinearLayout mBtnSelectDate;

	@InjectView(R.id.text_date)
	private TextView mTextDate;

	@InjectView(R.id.text_week)
	private TextView mTextWeek;

	@InjectView(R.id.search_btn)
	private Button mSearchBtn;

	@InjectView(R.id.history_panel)
	private LinearLayout mHistoryPanel;

	@InjectView(R.id.history_btn_open)
	private TextView mHistoryBtnOpen;

	@InjectView(R.id.history_btn_close)
	private TextView mHistoryBtnClose;

	@InjectView(R.id.history_list)
	private SwipeListView mHistoryList;

	private HistoryManager mHistoryManager;

	private FlightQueryHistoryAdapter mFlightQueryHistoryAdapter;

	/**
	 * Taken once when the fragment is created; getWeekText labels a date "today" by comparing it
	 * with this value.
	 */
	private Calendar mToday = Calendar.getInstance();

	/**
	 * Starts at the current time and is replaced by each date broadcast. It is handed to
	 * DateSelectActivity as the current choice and used for the week label in showFlightList.
	 */
	private Calendar mSelectedCalendar = Calendar.getInstance();

	private LocalBroadcastManager mLocalBroadcastManager;

	private BroadcastReceiver mBroadcastReceiver;

	/**
	 * Set from a resource default in onActivityCreated. mAirportCode2 stays null until an airport
	 * is picked, the slots are swapped, or a history entry is chosen.
	 */
	private String mAirportCode1;

	private String mAirportCode2;

	/**
	 * At most one search is kept; it is cancelled before a new one starts and when the view is
	 * destroyed.
	 */
	private ApiAsyncTask<FlightsByCityDto> mSearchTask;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.flt_query_city, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Until a date broadcast arrives, the date labels show today.
		updateDateInfo(mToday);

		mAirportSelect1.setOnClickListener(this);
		mAirportSelect2.setOnClickListener(this);
		mSwitchBtn.setOnClickListener(this);
		mBtnSelectDate.setOnClickListener(this);
		mSearchBtn.setOnClickListener(this);
		mHistoryBtnOpen.setOnClickListener(this);
		mHistoryBtnClose.setOnClickListener(this);

		mTextAirportName1.setText(getString(R.string.flight_query_airport_name_default));
		mAirportCode1 = getString(R.string.flight_query_airport_code_default);

		mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());

		mBroadcastReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				if (DateSelectActivity.ACTION_SELECTED_DATE.equals(intent.getAction()))
				{
					// This key must match the one put at the DateSelectActivity launch in onClick.
					Calendar calendar = (Calendar) intent.getSerializableExtra("DateSelectActivity.EXTRA_SELECTED_DATE");
					mSelectedCalendar = calendar;
					updateDateInfo(calendar);
				}

				else if (AirportSelectActivity.ACTION_SELECTED_AIRPORT.equals(intent.getAction()))
				{
					String type = intent.getStringExtra("AirportSelectActivity.EXTRA_TYPE");
					String airportCode = intent.getStringExtra("AirportSelectActivity.EXTRA_AIRPORT_CODE");
					String airportName = intent.getStringExtra("AirportSelectActivity.EXTRA_AIRPORT_NAME");

					// A type matching neither tag leaves both slots unchanged.
					if (TYPE_AIRPORT_1.equals(type))
					{
						mTextAirportName1.setText(airportName);
						mAirportCode1 = airportCode;
					}

					else if (TYPE_AIRPORT_2.equals(type))
					{
						mTextAirportName2.setText(airportName);
						mAirportCode2 = airportCode;
					}
				}
			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DateSelectActivity.ACTION_SELECTED_DATE);
		intentFilter.addAction(AirportSelectActivity.ACTION_SELECTED_AIRPORT);

		mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, intentFilter);

		// 历史记录
		mHistoryManager = new HistoryManager(getActivity(), FlightQueryCityFragment.class, 5);
		// The adapter reads the same HistoryManager, so each add or delete must be followed by
		// notifyDataSetChanged to keep rows and positions in step.
		mFlightQueryHistoryAdapter = new FlightQueryHistoryAdapter(getActivity(), mHistoryManager, this);
		mHistoryList.setAdapter(mFlightQueryHistoryAdapter);
		mHistoryList.setSwipeListViewListener(new BaseSwipeListViewListener()
		{
			@Override
			public void onClickFrontView(int position)
			{
				// The position indexes getHistories() directly, which relies on the adapter
				// listing histories in the same order. A click on either face of a row selects
				// that history.
				String history = mHistoryManager.getHistories().get(position);
				onHistorySelected(history);
			}

			@Override
			public void onClickBackView(int position)
			{
				String history = mHistoryManager.getHistories().get(position);
				onHistorySelected(history);
			}
		});

		// The offsets are given in dp and scaled to pixels; at density 2.0 the left offset is 185
		// × 2 = 370 px.
		final float density = getResources().getDisplayMetrics().density;
		mHistoryList.setSwipeMode(3);
		mHistoryList.setSwipeActionLeft(0);
		mHistoryList.setSwipeActionRight(0);
		mHistoryList.setOffsetLeft(185 * density);
		mHistoryList.setOffsetRight(0 * density);
		mHistoryList.setAnimationTime(150);
		mHistoryList.setSwipeOpenOnLongPress(true);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		// Pairs with the registration in onActivityCreated, so no broadcast reaches views that no
		// longer exist. The search is cancelled for the same reason.
		mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
		cancelSearchTask();
	}

	@Override
	public void onClick(View v)
	{
		if (v == mBtnSelectDate)
		{
			Intent intent = new Intent(getActivity(), DateSelectActivity.class);
			intent.putExtra("DateSelectActivity.EXTRA_SELECTED_DATE", mSelectedCalendar);
			startActivity(intent);
		}

		else if (v == mSearchBtn)
		{
			doSearch();
		}

		else if (v == mHistoryBtnOpen)
		{
			showPanel();
		}

		else if (v == mHistoryBtnClose)
		{
			hidePanel();
		}

		else if (v == mAirportSelect1)
		{
			Intent intent = new Intent(getActivity(), AirportSelectActivity.class);
			intent.putExtra("AirportSelectActivity.EXTRA_TYPE", TYPE_AIRPORT_1);
			startActivity(intent);
		}

		else if (v == mAirportSelect2)
		{
			Intent intent = new Intent(getActivity(), AirportSelectActivity.class);
			intent.putExtra("AirportSelectActivity.EXTRA_TYPE", TYPE_AIRPORT_2);
			startActivity(intent);
		}

		else if (v == mSwitchBtn)
		{
			// Names and codes are swapped together so that each displayed name keeps its code; one
			// temp variable serves both swaps.
			String temp = mTextAirportName1.getText().toString();
			mTextAirportName1.setText(mTextAirportName2.getText());
			mTextAirportName2.setText(temp);

			temp = mAirportCode1;
			mAirportCode1 = mAirportCode2;
			mAirportCode2 = temp;
		}
	}

	private void updateDateInfo(Calendar c)
	{
		mTextWeek.setText(getWeekText(c));
		mTextDate.setText(getDateText(c));
	}

	private String getDateText(Calendar c)
	{
		return DateUtils.formatDate(c.getTime());
	}

	private String getWeekText(Calendar c)
	{
		// Both dates are compared as formatted strings, so the time of day is ignored: today at
		// 09:00 and a chosen date of today at 18:00 give the same text and the label reads
		// "today".
		return getDateText(mToday).equals(getDateText(c)) ? getString(R.string.comm_today) : getString(DateUtils.getWeekNameRes(c));
	}

	private void showPanel()
	{
		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.comm_panel_show);
		mHistoryPanel.setVisibility(View.VISIBLE);
		mHistoryPanel.startAnimation(animation);

		// Paging stays off until hidePanel's animation ends, so the pager cannot be swiped while
		// the panel is shown.
		if (getActivity() instanceof FlightQueryActivity)
		{
			((FlightQueryActivity) getActivity()).setPagingEnabled(false);
		}
	}

	private void hidePanel()
	{
		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.comm_panel_hide);
		animation.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// The panel is hidden only once the animation ends, so it stays visible while it
				// slides out.
				mHistoryPanel.setVisibility(View.GONE);

				if (getActivity() instanceof FlightQueryActivity)
				{
					((FlightQueryActivity) getActivity()).setPagingEnabled(true);
				}
			}
		});

		mHistoryPanel.startAnimation(animation);
	}

	@Override
	public void onHistoryDelete(String history)
	{
		// Any swiped-open row is closed before the entry is removed and the list refreshed.
		mHistoryList.closeOpenedItems();
		mHistoryManager.deleteHistory(history);
		mFlightQueryHistoryAdapter.notifyDataSetChanged();
	}

	private void onHistorySelected(String history)
	{
		mHistoryList.closeOpenedItems();
		// Entries are built in doSearch as name-code-name-code. An entry with fewer than four
		// parts leaves the current selection as it is, and parts after the fourth are ignored.
		// Either way the panel still closes.
		String[] airports = history.split("-");
		if (airports.length >= 4)
		{
			mTextAirportName1.setText(airports[0]);
			mAirportCode1 = airports[1];
			mTextAirportName2.setText(airports[2]);
			mAirportCode2 = airports[3];
		}
		hidePanel();
	}

	public void doSearch()
	{
		// When the host is not a BaseActivity, nothing happens, not even a history entry.
		if (getActivity() instanceof BaseActivity)
		{
			final BaseActivity baseActivity = (BaseActivity) getActivity();

			baseActivity.closeSoftKeypad();

			// Any earlier search is dropped, so only the latest request can deliver a result.
			cancelSearchTask();

			final String airportName1 = mTextAirportName1.getText().toString();
			final String airportName2 = mTextAirportName2.getText().toString();
			// The request uses the date text as displayed, so the date sent always matches what
			// the user sees.
			final String flightDate = mTextDate.getText().toString();

			// A history entry is saved only when both names are non-empty. It is saved before the
			// request runs, so a failed search still leaves an entry.
			if (!TextUtils.isEmpty(airportName1) && !TextUtils.isEmpty(airportName2))
			{
				mHistoryManager.addHistory(airportName1 + "-" + mAirportCode1 + "-" + airportName2 + "-" + mAirportCode2);
				mFlightQueryHistoryAdapter.notifyDataSetChanged();
			}

			mSearchTask = new ApiAsyncTask<FlightsByCityDto>(getActivity(), new ApiAsyncTask.OnTaskEventListener<FlightsByCityDto>()
			{
				@Override
				public void prepareUrlVariables(Map<String, String> urlVariables)
				{
					urlVariables.put("oriAirport", mAirportCode1);
					urlVariables.put("desAirport", mAirportCode2);
					urlVariables.put("flightDate", flightDate);
					// An empty startIndex is sent with this request, and its result is passed on
					// as the first page.
					urlVariables.put("startIndex", "");
				}

				@Override
				public void onTaskBegin()
				{
				}

				@Override
				public void onTaskEnd(FlightsByCityDto result)
				{
					// A null result does nothing. With no error, a totalCount of 0 shows the
					// no-result alert and a positive count opens the list. A negative count is
					// ignored.
					if (result != null && TextUtils.isEmpty(result.error))
					{
						if (result.totalCount == 0)
						{
							baseActivity.showAlert(R.string.flt_query_no_result);
						}

						else if (result.totalCount > 0)
						{
							showFlightList(result);
						}
					}

					else if (result != null && !TextUtils.isEmpty(result.error))
					{
						baseActivity.showMessage(result.error);
					}
				}
			}, getString(R.string.flt_query_waiting));

			mSearchTask.execute(FlightsByCityDto.class);
		}
	}

	private void cancelSearchTask()
	{
		// A second call does nothing, because the field is cleared after cancelling.
		if (mSearchTask != null)
		{
			mSearchTask.cancel();
			mSearchTask = null;
		}
	}

	private void showFlightList(FlightsByCityDto result)
	{
		String airportName1 = mTextAirportName1.getText().toString();
		String airportName2 = mTextAirportName2.getText().toString();
		String flightDate = mTextDate.getText().toString();
		// The week label comes from mSelectedCalendar while the date comes from the label text;
		// the date broadcast updates both at once.
		String flightWeek = getWeekText(mSelectedCalendar);

		Intent listIntent = new Intent(getActivity(), FlightListActivity.class);
		// The whole first page is turned into a JSON string with Gson so it can travel as a plain
		// extra.
		listIntent.putExtra("FlightListActivity.FIRST_PAGE_EXTRA", new Gson().toJson(result));
		listIntent.putExtra("FlightListActivity.ORI_AITPORT_CODE_EXTRA", mAirportCode1);
		listIntent.putExtra("FlightListActivity.DEST_AIRPORT_CODE_EXTRA", mAirportCode2);
		listIntent.putExtra("FlightListActivity.ORI_AIRPORT_NAME_EXTRA", airportName1);
		listIntent.putExtra("FlightListActivity.DEST_AIRPORT_NAME_EXTRA", airportName2);
		listIntent.putExtra("FlightListActivity.FLIGHT_DATE_EXTRA", flightDate);
		listIntent.putExtra("FlightListActivity.FLIGHT_WEEK_EXTRA", flightWeek);
		startActivity(listIntent);
	}

	@Override
	public boolean onHistoryClose()
	{
		// Returns true only when the panel was open and is now closing, which tells the caller the
		// close request was used up here.
		if (mHistoryPanel.getVisibility() == View.VISIBLE)
		{
			hidePanel();
			return true;
		}

		return false;
	}
}
