/*
 * Shows the signed-in user's followed flights as a paged pull-to-refresh list, with the first page
 * cached in private preferences so it can be drawn before the network answers. The base activity's
 * list request is paged by mStartIndex, which prepareUrlVariables sends; onTaskEnd merges each
 * page into the adapter through fillAdapter and caches page one. A local broadcast on refresh or
 * login reloads from page one. Tapping a row runs a separate detail request and opens the detail
 * screen with both objects passed as JSON. The add button opens the flight query screen.
 */
package com.talrobex.aps.flt.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrobex.aps.MyApplication;
import com.talrobex.aps.MyPreferences;
import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.ApiBottomTabActivity;
import com.talrobex.aps.flt.adapter.FlightMyFocusAdapter;
import com.talrobex.aps.flt.dto.FlightMyFocusDetailDto;
import com.talrobex.aps.flt.dto.FlightMyFocusDto;
import com.talrobex.aps.flt.dto.FlightMyFocusDto.Flight;
import com.talrobex.aps.user.activity.UserLoginActivity;
import com.talrobex.aps.utils.ApiAsyncTask;
import com.talrobex.aps.utils.ApiAsyncTask.OnTaskEventListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.Map;

import me.maxwin.view.XListView;
import me.maxwin.view.XListView.IXListViewListener;

import roboguice.inject.InjectView;

/**
 * 我的关注页面
 */
@SuppressWarnings("deprecation")
public class FlightMyFocusActivity extends ApiBottomTabActivity<FlightMyFocusDto> implements OnItemClickListener,
        OnClickListener {

    /** 刷新我的关注本地广播信号 */
    public static final String ACTION_REFRESH = "FlightMyFocusActivity.ACTION_REFRESH";

    /**
     * Preference key holding the JSON of the last page-one result; it is read at start-up and
     * overwritten only by a successful page-one load.
     */
    private static final String PREFS_FLIGHT_MY_FOCUS = "FlightMyFocusActivity.PREFS_FLIGHT_MY_FOCUS";

    private SharedPreferences mPrefs;

    private LocalBroadcastManager mLocalBroadcastManager;

    private BroadcastReceiver mBroadcastReceiver;

    @InjectView(R.id.list)
    private XListView mListView;

    @InjectView(R.id.empty)
    private ImageView mEmpty;

    @InjectView(R.id.delete)
    private ImageView mDelete;

    @InjectView(R.id.unregister_hint)
    private FrameLayout mUnregisterHint;

    @InjectView(R.id.register)
    private TextView mRegister;

    private FlightMyFocusAdapter mAdapter;

    /**
     * Page number sent as "startIndex"; it starts at 1, rises by one per load-more and returns to
     * 1 on refresh or broadcast.
     */
    private int mStartIndex;

    private Gson mGson;

    /**
     * At most one detail request is kept here, so a new tap or onDestroy can cancel the pending
     * one.
     */
    private ApiAsyncTask<FlightMyFocusDetailDto> mDetailTask;

    private MyPreferences mMyPrefs;

    public FlightMyFocusActivity() {
        super(FlightMyFocusDto.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMyPrefs = MyApplication.getInstance().getMyPrefs();

        mPrefs = getPreferences(MODE_PRIVATE);
        mGson = new Gson();

        // 初始化顶部标题条
        mTextTitle.setText(R.string.flt_my_focus);
        mBtnTopRight.setVisibility(View.VISIBLE);
        mBtnTopRight.setBackgroundResource(R.drawable.focus_iconadd);
        mRight.setVisibility(View.VISIBLE);

        mBtnTopRight.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                addFocus();
            }
        });

        // The injected views such as mListView are only usable after the content view is set, so
        // list setup has to come after this call.
        setContentView(R.layout.flt_my_focus);
        setSelectedBottomTabItem(1);

        mAdapter = new FlightMyFocusAdapter(this);
        mListView.setAdapter(mAdapter);
        // With a user id, the cached list is shown at once; with no cache or an unreadable one,
        // fillAdapter gets null and just shows the empty hint.
        if (!TextUtils.isEmpty(mMyPrefs.getUserId())) {
            fillAdapter(loadFlightMyFocus());
        } else {
            showEmptyHint(true);
        }
        PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), false, true);
        mListView.setOnScrollListener(listener);
        mListView.setOnItemClickListener(this);
        mListView.setXListViewListener(new IXListViewListener() {

            @Override
            public void onRefresh() {
                mStartIndex = 1;
                execute();
            }

            @Override
            public void onLoadMore() {
                // Skips load-more while a request is running, so the page number cannot be raised
                // twice for a single response.
                if (!isExecuting()) {
                    mStartIndex++;
                    execute();
                }
            }
        });
        mListView.setPullLoadEnable(true);

        // The network load starts only for a signed-in user; otherwise the list stays empty behind
        // the sign-up hint.
        if (!TextUtils.isEmpty(mMyPrefs.getUserId())) {
            mStartIndex = 1;
            execute();
            showProgressBar(true);
        }

        showUnregisterHint(TextUtils.isEmpty(mMyPrefs.getUserId()));
        mDelete.setOnClickListener(this);
        mRegister.setOnClickListener(this);

        // 注册与登录页面的异步通知
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        mBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Runs for both the refresh action and the login-success action, so logging in
                // both hides the sign-up hint and reloads page one.
                showUnregisterHint(TextUtils.isEmpty(mMyPrefs.getUserId()));
                mStartIndex = 1;
                execute();
                showProgressBar(true);
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_REFRESH);
        intentFilter.addAction("UserLoginActivity.ACTION_LOGIN_OK");
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending detail request before the activity is gone, and the receiver registered
        // in onCreate is removed to pair with it.
        cancelDetailTask();

        // 注销异步通知
        mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void prepareUrlVariables(Map<String, String> urlVariables) {
        urlVariables.put("startIndex", String.valueOf(mStartIndex));
    }

    @Override
    public void onTaskBegin() {
    }

    @Override
    public void onTaskEnd(FlightMyFocusDto result) {
        showProgressBar(false);
        // A null result or a non-empty error counts as a failure; in that case the adapter is left
        // unchanged.
        if (result != null && TextUtils.isEmpty(result.error)) {
            fillAdapter(result);
            // Only page one is cached, so the stored list always begins at the first page. For
            // example, loading pages 1, 2 and 3 leaves only page 1 in preferences.
            if (result.startIndex <= 1) {
                saveFlightMyFocus(result);
            }
        } else if (mStartIndex > 1) {
            // a failed load-more asks for the same page next time
            mStartIndex--;
        }
        // The refresh and load-more indicators are stopped on both success and failure.
        onLoad();
    }

    private void fillAdapter(FlightMyFocusDto flightMyFocus) {
        if (flightMyFocus != null) {
            // A page-one result replaces the list, while a later page is appended to it. The list
            // is told the total page count and that the next page is startIndex + 1, for example 3
            // after page 2.
            if (flightMyFocus.startIndex <= 1) {
                mAdapter.clear();
            }
            if (flightMyFocus.focusList != null) {
                for (Flight flight : flightMyFocus.focusList) {
                    mAdapter.add(flight);
                }
            }

            mListView.setPageCount(flightMyFocus.pageCount);
            mListView.setNextPage(flightMyFocus.startIndex + 1);
            mAdapter.notifyDataSetChanged(); // 使数据变化可以马上更新到列表上。
        }
        // This runs even when the result is null, so the empty image always matches the adapter's
        // current count.
        showEmptyHint(mAdapter.getCount() == 0);
    }

    private FlightMyFocusDto loadFlightMyFocus() {
        FlightMyFocusDto dto = null;
        String json = mPrefs.getString(PREFS_FLIGHT_MY_FOCUS, null);
        if (!TextUtils.isEmpty(json)) {
            try {
                dto = mGson.fromJson(json, FlightMyFocusDto.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dto;
    }

    private void saveFlightMyFocus(FlightMyFocusDto flightMyFocus) {
        if (flightMyFocus != null) {
            String json = mGson.toJson(flightMyFocus);
            // commit() writes synchronously, so the cache is stored before this method returns.
            mPrefs.edit().putString(PREFS_FLIGHT_MY_FOCUS, json).commit();
        }
    }

    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    // ============================================================================================
    // 删除和立即注册按钮

    @Override
    public void onClick(View v) {
        if (v == mDelete) {
            // Only hides the sign-up hint; the next broadcast or a new onCreate shows it again
            // while the user is still signed out.
            showUnregisterHint(false);
        } else if (v == mRegister) {
            startActivity(new Intent(this, UserLoginActivity.class).putExtra("UserLoginActivity.HAS_BACK_BTN_EXTRA",
                    true).putExtra("UserLoginActivity.NO_BOTTOM_TAB_EXTRA", true));
        }
    }

    // ============================================================================================
    // 点击列表项目

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is not an adapter item; adapter item n sits at position n + 1, hence the
        // minus one.
        if (position > 0) {
            doDetailTask(mAdapter.getItem(position - 1));
        }
    }

    private void doDetailTask(final Flight focusFlight) {
        // Any earlier detail request is cancelled first, so a quick second tap opens only the
        // latest flight.
        cancelDetailTask();

        mDetailTask = new ApiAsyncTask<FlightMyFocusDetailDto>(this,
                new OnTaskEventListener<FlightMyFocusDetailDto>() {

                    @Override
                    public void prepareUrlVariables(Map<String, String> urlVariables) {
                        urlVariables.put("flightId", String.valueOf(focusFlight.flightId));
                    }

                    @Override
                    public void onTaskBegin() {
                    }

                    @Override
                    public void onTaskEnd(FlightMyFocusDetailDto result) {
                        // A successful result opens the detail screen and an error message is
                        // shown; a null result shows nothing.
                        if (result != null && TextUtils.isEmpty(result.error)) {
                            showFlightDetail(focusFlight, result);
                        } else if (result != null && !TextUtils.isEmpty(result.error)) {
                            showMessage(result.error);
                        }
                    }
                }, getString(R.string.comm_msg_waiting));
        mDetailTask.execute(FlightMyFocusDetailDto.class);
    }

    private void cancelDetailTask() {
        if (mDetailTask != null) {
            mDetailTask.cancel();
            mDetailTask = null;
        }
    }

    private void showFlightDetail(Flight focusFlight, FlightMyFocusDetailDto result) {
        Intent intent = new Intent(this, FlightMyFocusDetailActivity.class);
        Gson gson = new Gson();
        // Both objects travel as JSON strings in the intent extras, so the detail screen has to
        // parse them back with the same DTO types.
        intent.putExtra("FlightMyFocusDetailActivity.FOCUS_FLIGHT_EXTRA", gson.toJson(focusFlight));
        intent.putExtra("FlightMyFocusDetailActivity.FOCUS_DETAIL_EXTRA", gson.toJson(result));
        startActivity(intent);
    }

    // ============================================================================================
    // 添加关注

    private void addFocus() {
        startActivity(new Intent(this, FlightQueryActivity.class));
    }

    // ============================================================================================
    // 显示/隐藏信息

    private void showEmptyHint(boolean empty) {
        if (empty) {
            // INVISIBLE keeps the list's space in the layout while the empty image is shown over
            // it.
            mListView.setVisibility(View.INVISIBLE);
            mEmpty.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            mEmpty.setVisibility(View.INVISIBLE);
        }
    }

    private void showUnregisterHint(boolean show) {
        if (show) {
            mUnregisterHint.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the hint from layout entirely, unlike the empty-state toggle above.
            mUnregisterHint.setVisibility(View.GONE);
        }
    }

}
