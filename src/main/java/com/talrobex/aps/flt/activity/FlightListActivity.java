/*
 * Lists flights page by page in an XListView, starting from a first page passed in as JSON, and
 * opens a flight's detail when a row is tapped. Two request paths feed one adapter: without a
 * query key, the route request inherited from ApiActivity, filled by prepareUrlVariables and
 * handled by onTaskEnd; with a key, the flight-number search in doSearch, whose flights are
 * converted to the by-city type. Both read mStartIndex as the page to fetch: refresh sets it to 1,
 * load-more increments it, and a failed page decrements it. A page with startIndex at most 1
 * replaces the list, later pages append, and every response stops the list's refresh and load-more
 * indicators.
 */
package com.talrobex.aps.flt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.ApiActivity;
import com.talrobex.aps.flt.adapter.FlightListAdapter;
import com.talrobex.aps.flt.dto.FlightDetailDto;
import com.talrobex.aps.flt.dto.FlightsByCityDto;
import com.talrobex.aps.flt.dto.FlightsByFlightNoDto;
import com.talrobex.aps.utils.ApiAsyncTask;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.Map;

import me.maxwin.view.XListView;

import roboguice.inject.InjectView;

public class FlightListActivity extends ApiActivity<FlightsByCityDto> implements
		AdapterView.OnItemClickListener {
	/**
	 * Holds the JSON of the FlightsByCityDto already fetched for page one; onCreate reads its
	 * startIndex, pageCount and flightList, so the extra must be present.
	 */
	public static final String FIRST_PAGE_EXTRA = "FlightListActivity.FIRST_PAGE_EXTRA";
	public static final String ORI_AIRPORT_CODE_EXTRA = "FlightListActivity.ORI_AITPORT_CODE_EXTRA";

	public static final String DEST_AIRPORT_CODE_EXTRA = "FlightListActivity.DEST_AIRPORT_CODE_EXTRA";

	public static final String ORI_AIRPORT_NAME_EXTRA = "FlightListActivity.ORI_AIRPORT_NAME_EXTRA";

	public static final String DEST_AIRPORT_NAME_EXTRA = "FlightListActivity.DEST_AIRPORT_NAME_EXTRA";

	public static final String FLIGHT_DATE_EXTRA = "FlightListActivity.FLIGHT_DATE_EXTRA";

	public static final String FLIGHT_WEEK_EXTRA = "FlightListActivity.FLIGHT_WEEK_EXTRA";

	public static final String QUERY_KEY_EXTRA = "FlightListActivity.QUERY_KEY_EXTRA";

	@InjectView(R.id.flightDate)
	private TextView mTextFlightDate;

	@InjectView(R.id.text_week)
	private TextView mTextWeek;

	@InjectView(R.id.list)
	private XListView mListView;

	private FlightListAdapter mAdapter;

	private ApiAsyncTask<FlightDetailDto> mDetailTask;
	private ApiAsyncTask<FlightsByFlightNoDto> mSearchTask;

	private FlightsByCityDto mFirstPage;
	/**
	 * Page number the next request asks for; changed only by refresh, load-more and the rollback
	 * after a failed page.
	 */
	private int mStartIndex;

	private String mOriAirportCode;
	private String mOriAirportName;
	private String mDesAirportCode;
	private String mDesAirportName;
	private String mFlightDate;
	private String mFlightWeek;
	private String mQueryKey;

	/**
	 * Passes the result class to ApiActivity so its inherited request is decoded as
	 * FlightsByCityDto.
	 */
	public FlightListActivity() {
		super(FlightsByCityDto.class);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBtnTopRight.setVisibility(View.INVISIBLE);

		mFirstPage = new Gson().fromJson(
				getIntent().getStringExtra(FIRST_PAGE_EXTRA),
				FlightsByCityDto.class);

		mOriAirportCode = getIntent().getStringExtra(ORI_AIRPORT_CODE_EXTRA);
		mDesAirportCode = getIntent().getStringExtra(DEST_AIRPORT_CODE_EXTRA);
		mOriAirportName = getIntent().getStringExtra(ORI_AIRPORT_NAME_EXTRA);
		mDesAirportName = getIntent().getStringExtra(DEST_AIRPORT_NAME_EXTRA);
		mFlightDate = getIntent().getStringExtra(FLIGHT_DATE_EXTRA);
		mFlightWeek = getIntent().getStringExtra(FLIGHT_WEEK_EXTRA);
		mQueryKey = getIntent().getStringExtra(QUERY_KEY_EXTRA);
		mStartIndex = mFirstPage.startIndex;
		// A keyed search titles the screen with the quoted key followed by the flt_query_result
		// text; otherwise the title is "origin-destination" built from the two airport names.
		if (!TextUtils.isEmpty(mQueryKey)) {
			mTextTitle
					.setText("\"" + mQueryKey + "\""
							+ getString(R.string.flt_query_result));
		} else {
			mTextTitle.setText(mOriAirportName + "-" + mDesAirportName);
		}

		setContentView(R.layout.flt_list);
		mTextFlightDate.setText(mFlightDate);
		mTextWeek.setText(mFlightWeek);

		mAdapter = new FlightListAdapter(this, mQueryKey);
		// The first page is shown without any request; its flightList is iterated without a null
		// check, unlike later pages.
		for (FlightsByCityDto.Flight flightByCity : mFirstPage.flightList) {
			mAdapter.add(flightByCity);
		}

		// A first page with startIndex 1 and pageCount 5 tells the list that page 2 of 5 comes
		// next.
		mListView.setPageCount(mFirstPage.pageCount);
		mListView.setNextPage(mFirstPage.startIndex + 1);
		mListView.setAdapter(mAdapter);
		// Image loading pauses only while the list flings, not during ordinary scrolling.
		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), false,
				true);
		mListView.setOnScrollListener(listener);
		mListView.setOnItemClickListener(this);
		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Refresh restarts at page 1 and reruns whichever request built the list, keyed
				// search or route.
				mStartIndex = 1;
				if (!TextUtils.isEmpty(mQueryKey)) {
					doSearch();
				} else {
					FlightListActivity.this.execute();
				}
			}

			@Override
			public void onLoadMore() {
				// mStartIndex advances only when no page request, route or keyed, is running.
				if (!isExecuting() && (mSearchTask == null || !mSearchTask.isExecuting())) {
					mStartIndex++;

					if (!TextUtils.isEmpty(mQueryKey)) {
						doSearch();
					} else {
						FlightListActivity.this.execute();
					}
				}
			}
		});

		mListView.setPullLoadEnable(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelDetailTask();
		cancelSearchTask();
	}

	@Override
	public void prepareUrlVariables(Map<String, String> urlVariables) {
		urlVariables.put("oriAirport", mOriAirportCode);
		urlVariables.put("desAirport", mDesAirportCode);
		urlVariables.put("flightDate", mFlightDate);
		urlVariables.put("startIndex", String.valueOf(mStartIndex));
	}

	@Override
	public void onTaskBegin() {
	}

	@Override
	public void onTaskEnd(FlightsByCityDto result) {
		// Only a non-null result with an empty error counts as success. On page 3 a failure moves
		// mStartIndex back to 2 so the next load-more asks for 3 again; a failure at page 1 leaves
		// it at 1.
		if (result != null && TextUtils.isEmpty(result.error)) {
			if (result.startIndex <= 1) {
				mAdapter.clear();
			}
			if (result.flightList != null) {
				for (FlightsByCityDto.Flight flightByCity : result.flightList) {
					mAdapter.add(flightByCity);
				}
			}
			mListView.setPageCount(result.pageCount);
			mListView.setNextPage(result.startIndex + 1);
			mAdapter.notifyDataSetChanged();
		} else if (mStartIndex > 1) {
			// a failed load-more asks for the same page next time
			mStartIndex--;
		}
		// Called on success and failure alike so the list's indicators always stop.
		onLoad();
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position 0 is the list header
		if (position > 0) {
			// Subtracting one maps list positions past the header to adapter indices.
			String flightId = mAdapter.getItem(
					position - 1).flightId;
			doDetailTask(flightId);
		}
	}

	/**
	 * Fetches one flight's detail by id, cancelling any earlier detail request so only the latest
	 * tap opens a screen; success opens FlightDetailActivity, an error result shows its message,
	 * and a null result shows nothing.
	 */
	private void doDetailTask(final String flightId) {
		cancelDetailTask();
		mDetailTask = new ApiAsyncTask<FlightDetailDto>(this,
				new ApiAsyncTask.OnTaskEventListener<FlightDetailDto>() {

					@Override
					public void prepareUrlVariables(Map<String, String> urlVariables) {
						urlVariables.put("flightId", flightId);
					}

					@Override
					public void onTaskBegin() {
					}

					@Override
					public void onTaskEnd(FlightDetailDto result) {
						if (result != null && TextUtils.isEmpty(result.error)) {
							showFlightDetail(result);
						} else if (result != null && !TextUtils.isEmpty(result.error)) {
							showMessage(result.error);
						}
					}
				}, getString(R.string.flt_query_waiting));
		mDetailTask.execute(FlightDetailDto.class);
	}

	private void cancelDetailTask() {
		if (null != mDetailTask) {
			mDetailTask.cancel();
			mDetailTask = null;
		}
	}

	/**
	 * Runs the flight-number request only when a query key exists, replacing any earlier one; it
	 * passes null where the detail request passes a waiting message, and its result handling
	 * mirrors onTaskEnd, including the rollback of mStartIndex.
	 */
	public void doSearch() {
		if (!TextUtils.isEmpty(mQueryKey)) {
			cancelSearchTask();
			mSearchTask = new ApiAsyncTask<FlightsByFlightNoDto>(this,
					new ApiAsyncTask.OnTaskEventListener<FlightsByFlightNoDto>() {

						@Override
						public void prepareUrlVariables(Map<String, String> urlVariables) {
							urlVariables.put("flightNo", mQueryKey);
							urlVariables.put("flightDate", mFlightDate);
							urlVariables.put("startIndex", String.valueOf(mStartIndex));
						}

						@Override
						public void onTaskBegin() {
						}

						@Override
						public void onTaskEnd(FlightsByFlightNoDto result) {
							if (result != null && TextUtils.isEmpty(result.error)) {
								if (result.startIndex <= 1) {
									mAdapter.clear();
								}
								Gson gson = new Gson();
								if (result.flightList != null) {
									// convert each flight to the by-city type the adapter holds
									for (FlightsByFlightNoDto.Flight flightByFlightNo : result.flightList) {
										// The JSON round trip copies fields whose names match in
										// both flight types; fields present only in the
										// by-flight-number type are dropped and missing ones keep
										// their defaults.
										String json = gson.toJson(flightByFlightNo);
										FlightsByCityDto.Flight flightByCity = gson.fromJson(json,
												FlightsByCityDto.Flight.class);
										mAdapter.add(flightByCity);
									}
								}
								mListView.setPageCount(result.pageCount);
								mListView.setNextPage(result.startIndex + 1);
								mAdapter.notifyDataSetChanged();
							} else if (mStartIndex > 1) {
								mStartIndex--;
							}
							onLoad();
						}
					}, null);
			mSearchTask.execute(FlightsByFlightNoDto.class);
		}
	}

	private void cancelSearchTask() {
		if (null != mSearchTask) {
			mSearchTask.cancel();
			mSearchTask = null;
		}
	}

	/**
	 * The detail is serialized back to JSON and passed under a literal extra key string to
	 * FlightDetailActivity.
	 */
	private void showFlightDetail(FlightDetailDto flightDetail) {
		Intent intent = new Intent(this, FlightDetailActivity.class);
		intent.putExtra("FlightDetailActivity.FLIGHT_DETAIL_EXTRA",
				new Gson().toJson(flightDetail));
		startActivity(intent);
	}
}
