/*
 * Drives a flight search form with two modes, by flight number or by an origin and destination
 * airport pair, for yesterday, today or tomorrow. Date and airport picker screens send their
 * choices back as local broadcasts, and a receiver registered in onActivityCreated writes them
 * into the labels and airport code fields. doSearch records the query in the history, cancels any
 * running request, starts an ApiAsyncTask and sends its result to an alert, the detail screen or
 * the list screen. A sliding history panel refills the form from a saved query. onDestroyView
 * unregisters the receiver and cancels the request.
 */
package com.talrobex.aps.flt.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.google.gson.Gson;
import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.BaseActivity;
import com.talrobex.aps.comm.activity.DateSelectActivity;
import com.talrobex.aps.flt.activity.AirportSelectActivity;
import com.talrobex.aps.flt.activity.FlightDetailActivity;
import com.talrobex.aps.flt.activity.FlightListActivity;
import com.talrobex.aps.flt.activity.FlightQueryActivity;
import com.talrobex.aps.flt.adapter.FlightQueryHistoryAdapter;
import com.talrobex.aps.flt.dto.FlightsByCityDto;
import com.talrobex.aps.flt.dto.FlightsByFlightNoDto;
import com.talrobex.aps.utils.ApiAsyncTask;
import com.talrobex.aps.utils.DateUtils;
import com.talrobex.aps.utils.HistoryManager;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

/**
 * Acts as its own click listener for every button and tab, as the history adapter's delete
 * callback and as the host activity's close callback for the history panel. onClick tells the
 * views apart by identity.
 */
public class FlightQueryFlightFragment extends RoboFragment implements
                                                FlightQueryHistoryAdapter.OnHistoryDeleteListener, View.OnClickListener, FlightQueryActivity.OnHistoryCloseListener{


    
    /**
     * Sent to the airport picker as its type extra and returned in its broadcast, so the receiver
     * knows the result belongs to the origin field. TYPE_AIRPORT_2 does the same for the
     * destination.
     */
    private static final String TYPE_AIRPORT_1 = "FlightQueryFlightFragment.TYPE_CITY_1";
    
    private static final String TYPE_AIRPORT_2 = "FlightQueryFlightFragment.TYPE_CITY_2";

    /**
     * 日期选择按钮
     */
    @InjectView(R.id.yesterday)
    private LinearLayout        mBtnYesterday;

    @InjectView(R.id.today)
    private LinearLayout        mBtnToday;

    @InjectView(R.id.tomorrow)
    private LinearLayout        mBtnTomorrow;

    @InjectView(R.id.yesterday_week)
    private TextView            mTextYesterdayWeek;

    @InjectView(R.id.yesterday_date)
    private TextView            mTextYesterdayDate;

    @InjectView(R.id.today_week)
    private TextView            mTextTodayWeek;

    @InjectView(R.id.today_date)
    private TextView            mTextTodayDate;

    @InjectView(R.id.tomorrow_week)
    private TextView            mTextTomorrowWeek;

    @InjectView(R.id.tomorrow_date)
    private TextView            mTextTomorrowDate;

    /**
     * 查询按钮.
     */
    @InjectView(R.id.search_btn)
    private Button              mSearchBtn;

    /**
     * 历史记录按钮
     */
    @InjectView(R.id.history_btn_open)
    private TextView            mHistoryBtnOpen;

    @InjectView(R.id.history_btn_close)
    private TextView            mHistoryBtnClose;

    /**
     * 历史记录面板.
     */
    @InjectView(R.id.history_panel)
    private LinearLayout        mHistoryPanel;

    @InjectView(R.id.history_list)
    private SwipeListView       mHistoryList;

    /**
     * Holds past queries as strings, either a bare flight number or name-code-name-code for an
     * airport pair. The swipe callbacks index into getHistories() by row position.
     */
    private HistoryManager      mHistoryManager;

    private FlightQueryHistoryAdapter mFlightQueryHistoryAdapter;

    /**
     * 当前选择了哪个日期.
     */
    private int                 mDateSelected;

    /**
     * Set when the fragment is created and never reassigned. All three date labels are computed
     * from it, so they do not move forward if the screen stays open past midnight.
     */
    private Calendar            mToday    = Calendar.getInstance();
    /**
     * Overwritten by the date picker broadcast.
     */
    private Calendar            mSelectedCalendar = Calendar.getInstance();

    @InjectView(R.id.img_query_flight_num)
    private ImageView           mImgQueryByFlightNum;

    @InjectView(R.id.img_query_flight_num_down)
    private ImageView           mImgQueryByFlightNumDown;

    @InjectView(R.id.txt_query_flight_num)
    private TextView            mTxtQueryByFlightNum;

    @InjectView(R.id.img_query_city)
    private ImageView           mImgQueryCity;

    @InjectView(R.id.img_query_city_down)
    private ImageView           mImgQueryCityDown;

    @InjectView(R.id.txt_query_city)
    private TextView            mTxtQueryByCity;

    @InjectView(R.id.query_by_flight_num)
    private View                mViewQueryByFlightNum;

    @InjectView(R.id.query_by_city)
    private View                mViewQueryByCity;

    @InjectView(R.id.airport_select_1)
    private LinearLayout        mAirportSelect1;

    @InjectView(R.id.airport_select_2)
    private LinearLayout        mAirportSelect2;

    /**
     * 机场名称文本
     */
    @InjectView(R.id.text_airport_1)
    private TextView            mTextAirportName1;

    @InjectView(R.id.text_airport_2)
    private TextView            mTextAirportName2;
    
    /**
     * Sent as oriAirport in city searches. It starts from a default string resource in
     * onActivityCreated.
     */
    private String              mAirportCode1;

    /**
     * Sent as desAirport. It stays null until the picker, the swap button or a history entry sets
     * it.
     */
    private String              mAirportCode2;

    @InjectView(R.id.switch_btn)
    private ImageView           mSwitchBtn;

    @InjectView(R.id.edit_flight_num)
    private EditText            mEditFlight;
    
    /**
     * Registered in onActivityCreated and unregistered in onDestroyView, so the receiver only runs
     * while the views it writes to exist.
     */
    private LocalBroadcastManager mLocalBroadcastManager;
    private BroadcastReceiver   mBroadcastReceiver;

    /**
     * Chooses which branch doSearch takes. The initial true matches the flight-number tab that
     * onActivityCreated marks as selected.
     */
    private boolean             mQueryByFlightNum = true;
    
    /**
     * Each field holds at most one request per mode. cancelSearchTask cancels and clears both,
     * before a new search and when the view is destroyed.
     */
    private ApiAsyncTask<FlightsByFlightNoDto> mSearchTask;
    private ApiAsyncTask<FlightsByCityDto> mSearchTaskByCity;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The view is returned unattached. RoboGuice fills the @InjectView fields from it before
        // onActivityCreated runs.
        return inflater.inflate(R.layout.flt_query_flight, container, false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        
        // Fills the yesterday, today and tomorrow labels first, because getSelectedDate later
        // reads its value from those label texts.
        updateDateInfo(mToday);
        
        // Starts in flight-number mode, matching the initial value of mQueryByFlightNum.
        mImgQueryByFlightNum.setSelected(true);
        mImgQueryByFlightNumDown.setSelected(true);
        mTxtQueryByFlightNum.setSelected(true);

        mImgQueryCity.setSelected(false);
        mImgQueryCityDown.setSelected(false);
        mTxtQueryByCity.setSelected(false);
        
        
        mBtnYesterday.setOnClickListener(this);
        mBtnToday.setOnClickListener(this);
        mBtnTomorrow.setOnClickListener(this);
        mSearchBtn.setOnClickListener(this);

        mTxtQueryByFlightNum.setOnClickListener(this);
        mTxtQueryByCity.setOnClickListener(this);
        mAirportSelect1.setOnClickListener(this);
        mAirportSelect2.setOnClickListener(this);
        mSwitchBtn.setOnClickListener(this);

        // Only the origin gets a default name and code. The destination stays empty until it is
        // chosen.
        mTextAirportName1.setText(getString(R.string.flight_query_airport_name_default));
        mAirportCode1 = getString(R.string.flight_query_airport_code_default);
        
        mHistoryBtnOpen.setOnClickListener(this);
        mHistoryBtnClose.setOnClickListener(this);
        
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // Handles the two picker results. Each broadcast carries its data in string-keyed extras,
        // and these keys must match the ones the pickers put.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(DateSelectActivity.ACTION_SELECTED_DATE.equals(intent.getAction())) {
                    // A date pick only updates mSelectedCalendar and redraws the labels. It does
                    // not change mDateSelected, so the highlighted button stays as it was.
                    Calendar selectedCalendar = (Calendar)intent.getSerializableExtra("DateSelectActivity.EXTRA_SELECTED_DATE");
                    mSelectedCalendar = selectedCalendar;
                    updateDateInfo(selectedCalendar);
                }
                else if(AirportSelectActivity.ACTION_SELECTED_AIRPORT.equals(intent.getAction())) {
                    // Name and code arrive as separate extras and are kept separately: the name
                    // for display and history, the code for the request.
                    String type = intent.getStringExtra("AirportSelectActivity.EXTRA_TYPE");
                    String airportCode = intent.getStringExtra("AirportSelectActivity.EXTRA_AIRPORT_CODE");
                    String airportName = intent.getStringExtra("AirportSelectActivity.EXTRA_AIRPORT_NAME");
                    
                    // A type that matches neither constant is ignored, and both fields stay
                    // unchanged.
                    if(TYPE_AIRPORT_1.equals(type)) {
                        mTextAirportName1.setText(airportName);
                        mAirportCode1 = airportCode;
                    }
                    else if(TYPE_AIRPORT_2.equals(type)) {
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
        
        // Keyed by this fragment's class. The adapter gets this fragment as its delete listener,
        // which leads to onHistoryDelete.
        mHistoryManager = new HistoryManager(getActivity(), FlightQueryFlightFragment.class, 5);
        mFlightQueryHistoryAdapter = new FlightQueryHistoryAdapter(getActivity(), mHistoryManager, this);
        mHistoryList.setAdapter(mFlightQueryHistoryAdapter);
        // A tap on either the front or the back view of a row loads that entry into the form.
        mHistoryList.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onClickFrontView(int position) {
                final String history = mHistoryManager.getHistories().get(position);
                
                onHistorySelected(history);
            }
            
            @Override
            public void onClickBackView(int position) {
                
                final String history = mHistoryManager.getHistories().get(position);
                
                onHistorySelected(history);
            }
        });
        
        float density = getResources().getDisplayMetrics().density;
        
        mHistoryList.setSwipeMode(3);
        mHistoryList.setSwipeActionLeft(0);
        mHistoryList.setSwipeActionRight(0);
        // Converts the left offset from dp to pixels. At density 2.0 it is 185 × 2.0 = 370 px.
        mHistoryList.setOffsetLeft(185 * density);
        mHistoryList.setOffsetRight(0 * density);
        mHistoryList.setAnimationTime(150);
        // A long press opens a row, as a swipe does.
        mHistoryList.setSwipeOpenOnLongPress(true);
        
        // Any editor action starts a search, whatever its actionId. Returning true marks the
        // action as consumed.
        mEditFlight.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                doSearch();
                return true;
            }
        });

        // Highlights today as the initial date, so getSelectedDate returns the today label until
        // another button is tapped.
        selectDate(2);
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
        // Unregisters the receiver before the views go away, so no later broadcast writes to them,
        // then cancels any running request through cancelSearchTask.
        mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        cancelSearchTask();
    }
    
    /**
     * Records which of the three date buttons is chosen (1 yesterday, 2 today, 3 tomorrow) and
     * highlights only that one. Any other value is stored but leaves the highlight unchanged.
     */
    public void selectDate(int dateId) {
        mDateSelected = dateId;
        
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
            default:
                break;
        }
    }
    
    /**
     * Reads the formatted text shown on the chosen button instead of recomputing it, so the
     * request date is exactly what the user sees. An unknown id falls back to today.
     */
    public String getSelectedDate() {
        String date;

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
    
    /**
     * Same lookup as getSelectedDate, but for the label above the date. With the labels set in
     * updateDateInfo, this is the yesterday, today or tomorrow string, not a weekday name.
     */
    public String getSelectedWeek() {
        String week;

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
        // Views are compared by reference, so each branch fires only for the exact injected view.
        if (v == mBtnToday) {
            // 选中今天.
            selectDate(2);
        }
        else if (v == mBtnTomorrow) {
            selectDate(3);
        }
        else if (v == mBtnYesterday) {
            selectDate(1);
        }
        else if (v == mTxtQueryByFlightNum) {
            // Switching mode only toggles which form is visible and which tab is highlighted. The
            // flight number, airport fields and date are kept, so switching back restores them.
            mQueryByFlightNum = true;
            mViewQueryByCity.setVisibility(View.GONE);
            mViewQueryByFlightNum.setVisibility(View.VISIBLE);

            mImgQueryByFlightNum.setSelected(true);
            mImgQueryByFlightNumDown.setSelected(true);
            mTxtQueryByFlightNum.setSelected(true);

            mImgQueryCity.setSelected(false);
            mImgQueryCityDown.setSelected(false);
            mTxtQueryByCity.setSelected(false);
        }
        else if (v == mTxtQueryByCity) {
            mQueryByFlightNum = false;
            mViewQueryByFlightNum.setVisibility(View.GONE);
            mViewQueryByCity.setVisibility(View.VISIBLE);

            mImgQueryCity.setSelected(true);
            mImgQueryCityDown.setSelected(true);
            mTxtQueryByCity.setSelected(true);

            mImgQueryByFlightNum.setSelected(false);
            mImgQueryByFlightNumDown.setSelected(false);
            mTxtQueryByFlightNum.setSelected(false);
        }
        else if(v == mSearchBtn) {
            doSearch();
        }
        else if(v == mHistoryBtnOpen) {
            showPanel();
        }
        else if(v == mHistoryBtnClose) {
            hidePanel();
        }
        else if(v == mAirportSelect1) {
            // The type extra tells the picker which side it is choosing for. The result comes back
            // later through the broadcast receiver, not through onActivityResult.
            Intent intent = new Intent(getActivity(), AirportSelectActivity.class);
            intent.putExtra("AirportSelectActivity.EXTRA_TYPE", TYPE_AIRPORT_1);
            startActivity(intent);
        } else if(v == mAirportSelect2) {
            Intent intent = new Intent(getActivity(), AirportSelectActivity.class);
            intent.putExtra("AirportSelectActivity.EXTRA_TYPE", TYPE_AIRPORT_2);
            startActivity(intent);
        } else if(v == mSwitchBtn) {
            // Swaps the origin and destination names and codes together, so each name stays paired
            // with its code. For example, A/codeA and B/codeB become B/codeB and A/codeA, and a
            // null destination code moves to the origin.
            String temp = mTextAirportName1.getText().toString();
            mTextAirportName1.setText(mTextAirportName2.getText());
            mTextAirportName2.setText(temp);
            
            temp = mAirportCode1;
            mAirportCode1 = mAirportCode2;
            mAirportCode2 = temp;
        }
    }
    

    /**
     * Sets the weekday labels to the fixed yesterday, today and tomorrow strings and the date
     * labels to formatted dates.
     */
    private void updateDateInfo(Calendar c) {

        

        mTextYesterdayWeek.setText(getActivity().getString(R.string.comm_yesterday));
        // DAY_IN_MILLIS is 24 hours, so yesterday and tomorrow are mToday minus and plus one day.
        // With mToday at noon on the 10th they show the 9th and the 11th. All three labels come
        // from mToday and not from the argument.
        mTextYesterdayDate.setText(DateUtils.formatDate(new Date(mToday
                .getTimeInMillis() - android.text.format.DateUtils.DAY_IN_MILLIS)));

        mTextTodayWeek.setText(getActivity().getString(R.string.comm_today));
        mTextTodayDate.setText(DateUtils.formatDate(mToday.getTime()));

        mTextTomorrowWeek.setText(getActivity().getString(R.string.comm_tomorrow));
        mTextTomorrowDate.setText(DateUtils.formatDate(new Date(mToday
                .getTimeInMillis() + android.text.format.DateUtils.DAY_IN_MILLIS)));
    }
    
    private String getDateText(Calendar c) {
        return DateUtils.formatDate(c.getTime());
    }
    
    private String getWeekText(Calendar c) {
        if(getDateText(mToday).equals(getDateText(c))) {
            return getString(R.string.comm_today);
        }
        
        return getString(DateUtils.getWeekNameRes(c));
    }
    
    /**
     * Makes the panel visible before animating so the slide-in is drawn. It also turns off the
     * host activity's paging while the panel is open.
     */
    private void showPanel() {
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.comm_panel_show);
        
        mHistoryPanel.setVisibility(View.VISIBLE);
        mHistoryPanel.startAnimation(animation);
        
        if(getActivity() instanceof FlightQueryActivity) {
            ((FlightQueryActivity)getActivity()).setPagingEnabled(false);
        }
    }
    
    /**
     * Keeps the panel visible until the slide-out ends, then hides it and turns paging back on. If
     * the host is not a FlightQueryActivity, only the visibility changes.
     */
    private void hidePanel() {
        
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.comm_panel_hide);
        animation.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
                
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                mHistoryPanel.setVisibility(View.GONE);
                
                if(getActivity() instanceof FlightQueryActivity) {
                    
                    ((FlightQueryActivity)getActivity()).setPagingEnabled(true);
                }
            }
        });
        
        mHistoryPanel.startAnimation(animation);
    }

    /**
     * Closes any swiped-open row, removes the entry from the stored history and redraws the list
     * from it.
     */
    @Override
    public void onHistoryDelete(String history) {
        mHistoryList.closeOpenedItems();
        mHistoryManager.deleteHistory(history);
        
        mFlightQueryHistoryAdapter.notifyDataSetChanged();
    }
    
    /**
     * Entries with four or more hyphen-separated parts are treated as airport pairs. For example,
     * "NameA-CODEA-NameB-CODEB" splits into four and fills both airport fields, while "AB123"
     * splits into one and goes back into the flight-number box. The form is only filled; no search
     * starts until the user searches.
     */
    private void onHistorySelected(String history) {
        mHistoryList.closeOpenedItems();

        String[] airports = history.split("-");
        
        // Parts beyond the fourth are ignored.
        if(airports.length >= 4) {
            // Switches the form and the mode tabs as a tap on the tab does.
            onClick(mTxtQueryByCity);
            
            mTextAirportName1.setText(airports[0]);
            mAirportCode1 = airports[1];
            
            mTextAirportName2.setText(airports[2]);
            mAirportCode2 = airports[3];
        }
        else {
            onClick(mTxtQueryByFlightNum);

            mEditFlight.setText(history);
        }
        
        // Closes the panel after loading the entry. Paging comes back on when the animation ends.
        hidePanel();
    }
    
    /**
     * Does nothing unless the host is a BaseActivity, which supplies the keypad and alert helpers
     * that the callbacks use.
     */
    public void doSearch(){
        if(getActivity() instanceof BaseActivity) {
            final BaseActivity baseActivity = (BaseActivity)getActivity();
            
            baseActivity.closeSoftKeypad();
            // Clears any earlier request before starting another, so the task fields hold only the
            // newest one.
            cancelSearchTask();
            
            // Captured once, so the request uses the date chosen at the moment of the search.
            final String flightDate = getSelectedDate();
            
            if (mQueryByFlightNum) {
                
                final String flightNo = mEditFlight.getText().toString();
                
                // An empty flight number is still sent to the server. It is only left out of the
                // history.
                if(!TextUtils.isEmpty(flightNo)) {
                    mHistoryManager.addHistory(flightNo);
                    mFlightQueryHistoryAdapter.notifyDataSetChanged();
                }
                
                mSearchTask = new ApiAsyncTask<FlightsByFlightNoDto>(
                        getActivity(), new ApiAsyncTask.OnTaskEventListener<FlightsByFlightNoDto>() {
                            
                            @Override
                            public void prepareUrlVariables(Map<String, String> urlVariables) {
                                // flightNo and flightDate are final locals captured at search
                                // time. startIndex is sent empty, and the response is later passed
                                // to the list screen as FIRST_PAGE_EXTRA.
                                urlVariables.put("flightNo", flightNo);
                                urlVariables.put("flightDate", flightDate);
                                urlVariables.put("startIndex", "");
                            }

                            @Override
                            public void onTaskBegin() {
                            }

                            @Override
                            public void onTaskEnd(FlightsByFlightNoDto result) {
                                
                                // Routes by totalCount: 0 shows the no-result alert, 1 opens the
                                // detail screen, and above 1 opens the list. A null result does
                                // nothing, and a non-empty error string is shown as an alert.
                                if (result != null && 
                                        TextUtils.isEmpty(result.error)) {
                                    if (result.totalCount == 0) {

                                        // 根据航班号没查询到航班.
                                        baseActivity
                                                .showAlert(R.string.flt_query_no_result);
                                    }
                                    else if (result.totalCount == 1) {
                                        // 只查询到一个航班，直接导航到航班详情页面.
                                        showFlightDetail(result);
                                    }
                                    else if (result.totalCount > 0) {
                                        // 查询到多个航班，跳转到航班列表页.
                                        showFlightList(result);
                                    }
                                }
                                else if(result != null && !TextUtils.isEmpty(result.error)){
                                    baseActivity.showAlert(result.error);
                                }
                            }
                        }, getString(R.string.flt_query_waiting));
                
                mSearchTask.execute(FlightsByFlightNoDto.class);
            }
            else {
                final String airportName1 = mTextAirportName1.getText().toString();
                final String airportName2 = mTextAirportName2.getText().toString();
                
                // The pair is recorded as name-code-name-code joined with hyphens, the format that
                // onHistorySelected splits. It is left out of the history if either name is empty,
                // but the search still runs.
                if(!TextUtils.isEmpty(airportName1) && !TextUtils.isEmpty(airportName2)) {
                    mHistoryManager.addHistory(airportName1 + "-" + mAirportCode1 + "-" + airportName2 + "-" + mAirportCode2);
                    mFlightQueryHistoryAdapter.notifyDataSetChanged();
                }
                
                mSearchTaskByCity = new ApiAsyncTask<FlightsByCityDto>(
                        getActivity(), new ApiAsyncTask.OnTaskEventListener<FlightsByCityDto>() {
                            
                            @Override
                            public void prepareUrlVariables(Map<String, String> urlVariables) {
                                // Unlike the flight branch, the airport codes are read from the
                                // fields when prepareUrlVariables runs, not captured at search
                                // time.
                                urlVariables.put("oriAirport", mAirportCode1);
                                urlVariables.put("desAirport", mAirportCode2);
                                urlVariables.put("flightDate", flightDate);
                                urlVariables.put("startIndex", "");
                            }

                            @Override
                            public void onTaskBegin() {
                            }

                            @Override
                            public void onTaskEnd(FlightsByCityDto result) {
                                
                                // Any positive count opens the list, even a single flight. A null
                                // result does nothing, and an error string goes through
                                // showMessage rather than showAlert.
                                if (result != null && 
                                        TextUtils.isEmpty(result.error)) {
                                    if (result.totalCount == 0) {

                                        // 根据城市没查询到航班.
                                        baseActivity
                                                .showAlert(R.string.flt_query_no_result);
                                    }
                                    else if (result.totalCount > 0) {
                                        // 查询到航班，跳转到航班列表页.
                                        showFlightList(result);
                                    }
                                }
                                else if(result != null && !TextUtils.isEmpty(result.error)){
                                    baseActivity.showMessage(result.error);
                                }
                            }
                        }, getString(R.string.flt_query_waiting));
                
                mSearchTaskByCity.execute(FlightsByCityDto.class);
            }
        }
    }
    
    /**
     * Cancels and clears both task fields. Null fields are skipped, so the call does nothing when
     * no request is held.
     */
    private void cancelSearchTask() {
        if(mSearchTask != null) {
            mSearchTask.cancel();
            mSearchTask = null;
        }
        
        if(mSearchTaskByCity != null) {
            mSearchTaskByCity.cancel();
            mSearchTaskByCity = null;
        }
    }
    
    /**
     * Passes the whole response to the detail screen as one Gson JSON string extra.
     */
    private void showFlightDetail(FlightsByFlightNoDto result) {
        Intent intent = new Intent(getActivity(), FlightDetailActivity.class);
        intent.putExtra("FlightDetailActivity.FLIGHT_DETAIL_EXTRA",
                new Gson().toJson(result));
        startActivity(intent);
    }
    
    /**
     * Reads the flight number, date and week label from the form when the result arrives. They are
     * sent with the JSON response, so the list screen receives the query along with the first
     * page.
     */
    private void showFlightList(FlightsByFlightNoDto result) {
        // 查询条件.
        
        String flightNo = mEditFlight.getText().toString();
        final String flightDate = getSelectedDate();
        final String flightWeek = getSelectedWeek();
        
        Intent intent = new Intent(getActivity(), FlightListActivity.class);
        intent.putExtra("FlightListActivity.FIRST_PAGE_EXTRA",
                new Gson().toJson(result));
        intent.putExtra("FlightListActivity.FLIGHT_DATE_EXTRA", flightDate);
        intent.putExtra("FlightListActivity.FLIGHT_WEEK_EXTRA", flightWeek);
        intent.putExtra("FlightListActivity.QUERY_KEY_EXTRA", flightNo);

        startActivity(intent);
    }
    
    /**
     * Works like the flight-number overload, but passes both airport codes and names instead of
     * the flight number, all read from the form at call time.
     */
    private void showFlightList(FlightsByCityDto result) {
        final String airportName1 = mTextAirportName1.getText().toString();
        final String airportName2 = mTextAirportName2.getText().toString();
        final String flightDate = getSelectedDate();
        final String flightWeek = getSelectedWeek();
        
        Intent intent = new Intent(getActivity(), FlightListActivity.class);
        intent.putExtra("FlightListActivity.FIRST_PAGE_EXTRA", new Gson().toJson(result));
        intent.putExtra("FlightListActivity.ORI_AITPORT_CODE_EXTRA", mAirportCode1);
        intent.putExtra("FlightListActivity.DEST_AIRPORT_CODE_EXTRA", mAirportCode2);
        intent.putExtra("FlightListActivity.ORI_AIRPORT_NAME_EXTRA", airportName1);
        intent.putExtra("FlightListActivity.DEST_AIRPORT_NAME_EXTRA", airportName2);
        intent.putExtra("FlightListActivity.FLIGHT_DATE_EXTRA", flightDate);
        intent.putExtra("FlightListActivity.FLIGHT_WEEK_EXTRA", flightWeek);

        startActivity(intent);
    }

    /**
     * Returns true and starts closing only when the panel is visible, which tells the host the
     * event was used. Otherwise it returns false, and the host handles the event itself.
     */
    @Override
    public boolean onHistoryClose() {
        
        if(mHistoryPanel.getVisibility() == View.VISIBLE) {
            hidePanel();
            
            return true;
        }
        else {
            
            return false;
        }   
    }
    
}
