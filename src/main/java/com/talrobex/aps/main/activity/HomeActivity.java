/*
 * Drives the home screen: a grid of user-configurable shortcut tiles, a flight-number search box,
 * a swipeable news pager, a rotating one-line news ticker and a sliding side menu. onCreate wires
 * the views, restores the cached news list from activity preferences and registers a local
 * receiver for shortcut and push updates. It then starts background ApiAsyncTask requests for
 * news, HTML5 URLs, an update check, a device token and the home picture. Each task sits in its
 * own field and is cancelled in onDestroy; most are also cancelled before being replaced.
 * mActivitiesDto feeds both the pager and the ticker, whose rotation is paced by viewHandler and
 * tickRunnable, and the update path runs from doCheckUpdate through showUpdate to doInstall or
 * doDownload.
 */
package com.talrobex.aps.main.activity;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrobex.aps.MyApplication;
import com.talrobex.aps.MyPreferences;
import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.BaseSlidingActivity;
import com.talrobex.aps.comm.activity.WebViewActivity;
import com.talrobex.aps.comm.dto.Html5UrlDto;
import com.talrobex.aps.flt.activity.FlightDetailActivity;
import com.talrobex.aps.flt.activity.FlightGuideActivity;
import com.talrobex.aps.flt.activity.FlightListActivity;
import com.talrobex.aps.flt.activity.FlightMyFocusActivity;
import com.talrobex.aps.flt.activity.FlightQueryActivity;
import com.talrobex.aps.flt.dto.FlightsByFlightNoDto;
import com.talrobex.aps.main.adapter.NewsFragmentAdapter;
import com.talrobex.aps.main.data.HomeMenuItem;
import com.talrobex.aps.main.dto.DeviceTokenDto;
import com.talrobex.aps.main.dto.HomePictureDto;
import com.talrobex.aps.main.service.PushSerivce;
import com.talrobex.aps.map.activity.MapActivity;
import com.talrobex.aps.news.activity.NewsActiviesActivity;
import com.talrobex.aps.news.activity.NewsListActivity;
import com.talrobex.aps.news.dto.ActivitiesDto;
import com.talrobex.aps.set.activity.SettingsActivity;
import com.talrobex.aps.set.dto.CheckUpdateDto;
import com.talrobex.aps.user.activity.MyShortcutsActivity;
import com.talrobex.aps.user.activity.UserLoginActivity;
import com.talrobex.aps.user.activity.UserProfileActivity;
import com.talrobex.aps.utils.ApiAsyncTask;
import com.talrobex.aps.utils.DateUtils;
import com.talrobex.aps.utils.FileStorageUtils;
import com.talrobex.aps.wifi.activity.WifiMainActivity;
import com.talrobex.aps.wifi.dto.WifiInfoDto;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import roboguice.inject.InjectView;

public class HomeActivity extends BaseSlidingActivity implements View.OnClickListener {
	public static final String GOTO_MSG_CENTER_EXTRA = "HomeActivity.GOTO_MSG_CENTER_EXTRA";

	/**
	 * Key in this activity's private preferences (getPreferences) under which the last news list
	 * is stored as Gson JSON, so the pager and ticker have content before the network answers.
	 */
	private static final String PREFS_ACTIVITIES_DTO = "HomeActivity.PREFS_ACTIVITIES_DTO";

	private MyPreferences mMyPrefs;
	private ImageView mUserCenter;

	@InjectView(R.id.main_home_news_layout)
	private LinearLayout mNewsLayout;

	@InjectView(R.id.main_home_usercenter_btn)
	private ImageView mBtnUserCenter;

	@InjectView(R.id.main_home_menu_btn)
	private ImageView mBtnMenu;

	@InjectView(R.id.main_home_news_scrollview)
	private HorizontalScrollView mNewsScrollView;

	@InjectView(R.id.edit_flight)
	private EditText mEditFlight;

	@InjectView(R.id.shortcut1)
	private TextView mShortcuts1;

	@InjectView(R.id.shortcut2)
	private TextView mShortcuts2;

	@InjectView(R.id.shortcut3)
	private TextView mShortcuts3;

	@InjectView(R.id.shortcut4)
	private TextView mShortcuts4;

	@InjectView(R.id.shortcut5)
	private TextView mShortcuts5;

	@InjectView(R.id.shortcut6)
	private TextView mShortcuts6;

	@InjectView(R.id.shortcut7)
	private TextView mShortcuts7;

	@InjectView(R.id.shortcut8)
	private TextView mShortcuts8;

	@InjectView(R.id.main_home_focus_btn)
	private ImageView mBtnFocus;

	@InjectView(R.id.main_home_phone_btn)
	private ImageView mBtnPhone;

	@InjectView(R.id.ivTop)
	private ImageView mHomeImage;

	/**
	 * Sized from MyPreferences.SHORTCUT_NUM and filled in onCreate from the eight injected tile
	 * views, so initShortcuts and onClick can address the tiles by slot index.
	 */
	private TextView[] mShortcuts = new TextView[MyPreferences.SHORTCUT_NUM];

	@InjectView(R.id.pager)
	private ViewPager mViewPager;
	private NewsFragmentAdapter mNewsFragmentAdapter;
	@InjectView(R.id.news_title)
	private TextView mNewsTitle;
	private ActivitiesDto mActivitiesDto;
	@InjectView(R.id.indicator)
	private CirclePageIndicator mIndicator;
	
	@InjectView(R.id.indicatorss)
	private ImageView mMenuIndicator;
	
	/**
	 * Set on the first call to fadeInAndOutMenuIndicator, so the menu hint animation plays at most
	 * once per activity instance.
	 */
	private boolean mIndicatorShown;

	private SharedPreferences mPrefs;
	private Gson mGson;
	private ApiAsyncTask<FlightsByFlightNoDto> mSearchTask;
	private ApiAsyncTask<ActivitiesDto> mNewsTask;
	private ApiAsyncTask<Html5UrlDto> mHtml5UrlTask;
	private ApiAsyncTask<WifiInfoDto> mWifiInfoTask;
	private ApiAsyncTask<CheckUpdateDto> mCheckUpdateTask;
	private ApiAsyncTask<DeviceTokenDto> mDeviceTokenTask;
	private ApiAsyncTask<HomePictureDto> mHomePictureTask;

	private BroadcastReceiver mBroadcastReceiver;
	private BroadcastReceiver mDownloadReceiver;

	@InjectView(R.id.fl_news)
	FrameLayout flNews;
	/**
	 * True once a news ticker or row has been built from mActivitiesDto. onResume builds one only
	 * while this is false, and saveActivitiesDto resets it when it rebuilds the ticker.
	 */
	private boolean hasNews = false;
	private boolean hasMeasuredNews = false;

	private final Handler mHandler = new Handler();

	private Runnable scrollRunnable;
	private LocalBroadcastManager mLocalBroadcastManager;
    private Runnable tickRunnable;

    /**
     * Delay in milliseconds between ticker steps; the first title also appears only after this
     * delay.
     */
    private int autoChangeTime = 5000;
    /**
     * Index of the next ticker title to show. handleMessage sets it to the shown index plus one,
     * and tickRunnable wraps it back to 0 once it passes the last title.
     */
    private int indexNews = 0;
    /**
     * Each message's what is the title index to show. Removing pending tickRunnable callbacks
     * before re-posting keeps at most one tick scheduled, so the rotation does not speed up. With
     * 3 titles: tick sends 0, shows title 0, indexNews becomes 1; then 1 and 2; indexNews becomes
     * 3, and the next tick wraps to 0.
     */
    private final Handler viewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showNewsTitle(msg.what);
            indexNews = msg.what + 1;
            viewHandler.removeCallbacks(tickRunnable);
            viewHandler.postDelayed(tickRunnable, autoChangeTime);
        }
    };

	/**
	 * Plays alpha 0 to 1 to 0 over 3000 ms. The view stays VISIBLE afterwards but ends fully
	 * transparent.
	 */
	protected void fadeInAndOutMenuIndicator() {
		if (!mIndicatorShown) {
			mIndicatorShown = true;
			mMenuIndicator.setVisibility(View.VISIBLE);
			ObjectAnimator.ofFloat(mMenuIndicator, "alpha", 0f, 1f, 0f)
					.setDuration(3000)
					.start();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initTitle runs before setContentView, but the @InjectView fields are first used after
		// setContentView, when RoboGuice has injected them.
		super.onCreate(savedInstanceState);

		setGuideImage(R.drawable.main_guide_home);
		mMyPrefs = MyApplication.getInstance().getMyPrefs();
		mGson = new Gson();
		mPrefs = getPreferences(MODE_PRIVATE);

		showTracker(false);
		initTitle();
		setContentView(R.layout.main_home_content_fragment);

		mBtnMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});

		mBtnUserCenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A user without a stored user id goes to login with an extra asking it to
				// continue to the profile; a logged-in user opens the profile directly. The same
				// branch is repeated for the title-bar icon and the USER shortcut.
				if (TextUtils.isEmpty(mMyPrefs.getUserId()))
					startActivity(new Intent(getApplicationContext(), UserLoginActivity.class)
							.putExtra("UserLoginActivity.GOTO_MY_PROFILE_EXTRA", true));
				else
					startActivity(new Intent(getApplicationContext(), UserProfileActivity.class));
			}
		});

		mBtnFocus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HomeActivity.this, FlightMyFocusActivity.class));
			}
		});

		mBtnPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HomeActivity.this, EmergencyPhoneActivity.class));
			}
		});

		mShortcuts[0] = mShortcuts1;
		mShortcuts[1] = mShortcuts2;
		mShortcuts[2] = mShortcuts3;
		mShortcuts[3] = mShortcuts4;
		mShortcuts[4] = mShortcuts5;
		mShortcuts[5] = mShortcuts6;
		mShortcuts[6] = mShortcuts7;
		mShortcuts[7] = mShortcuts8;

		// Must run after the mShortcuts array is filled above, since it indexes mShortcuts by
		// slot.
		initShortcuts();

		// May be null when nothing is cached or the cached JSON fails to parse. The adapter and
		// the page listener below are built to accept that, and loadNews replaces it later.
		mActivitiesDto = loadActivitiesDto();
		mNewsFragmentAdapter = new NewsFragmentAdapter(getSupportFragmentManager(), mActivitiesDto);
		mViewPager.setAdapter(mNewsFragmentAdapter);
		mIndicator.setViewPager(mViewPager);
		mIndicator.setPageColor(getResources().getColor(R.color.white));
		mIndicator.setFillColor(getResources().getColor(R.color.green));
		mIndicator.setStrokeWidth(0);
		mIndicator.setSnap(true);
		mIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(final int position) {
				// position comes from an adapter built from the same mActivitiesDto, so it stays
				// within activityList. Each selection replaces the title's click listener so a tap
				// opens the page currently shown.
				if (mActivitiesDto != null && mActivitiesDto.activityList != null) {
					mNewsTitle.setText(mActivitiesDto.activityList[position].title);
					mNewsTitle.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onActivitiesClick(position);
						}
					});
				} else {
					mNewsTitle.setText("");
				}
				// first page: sliding menu opens from anywhere; other pages: only from the margin
				switch (position) {
				case 0:
					getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
					break;
				default:
					getSlidingMenu().setTouchModeAbove(0);
					break;
				}
			}
		});

		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		// Registered through LocalBroadcastManager, so only in-process broadcasts reach it. It
		// rebuilds the tiles when shortcuts change and refreshes the new-message marker when the
		// push service signals a refresh.
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (MyShortcutsActivity.ACTION_SHORTCUT_UPDATED.equals(action)) {
					initShortcuts();
				} else if (PushSerivce.ACTION_REFRESH.equals(action)) {
					setNewMsg();
				}
			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(MyShortcutsActivity.ACTION_SHORTCUT_UPDATED);
		intentFilter.addAction(PushSerivce.ACTION_REFRESH);
		mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, intentFilter);

		// These two checks may each start an activity on top of home before the network tasks
		// below are launched.
		doFeatures();
		doLegalNotice();

		mEditFlight.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action, not only a search key, triggers the search, and returning
				// true consumes the event.
				doSearch();
				return true;
			}
		});

		// Network tasks start after the views and adapter exist, because their callbacks write to
		// the pager, the ticker and the home image.
		loadNews();
		doHtml5Url();
		doCheckUpdate();
		doDeviceToken();
		// Shows the cached picture first; doHomePicture, started next, replaces it only when the
		// server's picture version has changed or the cached file is gone.
		showLocalWelcomeImage();
		doHomePicture();

		PushSerivce.start(this);
		initAnim();
		fadeInAndOutMenuIndicator();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The new intent is not stored with setIntent, so getIntent still returns the one the
		// activity was created with.
		super.onNewIntent(intent);
	}

	/**
	 * Builds the custom action bar: a centred logo, a user-centre icon on the right that routes
	 * like mBtnUserCenter, a second invisible copy of the same right-hand layout, a menu button on
	 * the left that toggles the sliding menu, and a hidden default title and right button.
	 */
	private void initTitle() {
		// add HomePage icon in center
		ImageView logo = new ImageView(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);
		logo.setLayoutParams(params);
		logo.setImageResource(R.drawable.main_home_title_logo);
		logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mFrameCenter.addView(logo);

		// add UserCenter icon in right
		LinearLayout actionBarRight = (LinearLayout) mLayoutInflater.inflate(
				R.layout.main_home_action_bar_right, null);
		LinearLayout actionBarLeft = (LinearLayout) mLayoutInflater.inflate(
				R.layout.main_home_action_bar_right, null);
		mUserCenter = (ImageView)actionBarRight.findViewById(R.id.user_center);
		mFrameRight.addView(actionBarRight);
		actionBarLeft.setVisibility(View.INVISIBLE);
		mFrameRight.addView(actionBarLeft);

		mBtnTopLeft.setBackgroundResource(R.drawable.comm_action_menu);
		mBtnTopLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
		mBtnTopRight.setVisibility(View.INVISIBLE);
		mUserCenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(mMyPrefs.getUserId()))
					startActivity(new Intent(getApplicationContext(), UserLoginActivity.class)
							.putExtra("UserLoginActivity.GOTO_MY_PROFILE_EXTRA", true));
				else
					startActivity(new Intent(getApplicationContext(), UserProfileActivity.class));
			}
		});
	mTitle.setVisibility(View.GONE);
	}
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the local receiver from onCreate. mDownloadReceiver is non-null only if a
        // forced update download was started, so it is unregistered only then.
        mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        if (mDownloadReceiver != null) {
            unregisterReceiver(mDownloadReceiver);
        }
        cancelSearchTask();
        cancelNewsTask();
        cancelHtml5UrlTask();
        cancelWifiInfoTask();
        cancelCheckUpdateTask();
        cancelDeviceTokenTask();
        cancelHomePictureTask();
        if (viewHandler != null) {
            // Stops further ticker steps; a message already sent by tickRunnable is not removed by
            // this call.
            viewHandler.removeCallbacks(tickRunnable);
        }
    }    

    @Override
   	protected void onStart() {
   		super.onStart();
       // Runs on every return to the screen, so the new-message marker is also up to date when the
       // push broadcast arrived while the activity was stopped.
       setNewMsg();
   	}
   	
    /**
     * Maps each stored shortcut value to a tile. An index within HomeMenuItem.menus shows that
     * item; the first out-of-range value becomes the add tile, and later ones hide their tile.
     * Example: stored {2, 5, -1, -1, ...} fills slots 0 and 1, makes slot 2 the add tile and hides
     * the rest. Slots past the stored array's length are left unchanged.
     */
    private void initShortcuts() {
       int[] shortcuts = mMyPrefs.getShortcuts();
       boolean addButtonShow = false;

       for (int i = 0; i < mShortcuts.length && i < shortcuts.length; i++) {
           TextView shortcut = mShortcuts[i];
           shortcut.setVisibility(View.VISIBLE);
           shortcut.setOnClickListener(this);
           if (shortcuts[i] >= 0 && shortcuts[i] < HomeMenuItem.menus.length) {
               HomeMenuItem item = HomeMenuItem.menus[shortcuts[i]];
               shortcut.setText(item.textRes);
               shortcut.setBackgroundResource(item.iconBigRes);
               // The tag carries the item id (or ADD below), which onClick unboxes and passes to
               // onShortcutClick.
               shortcut.setTag(item.id);
           } else if (!addButtonShow) {
               addButtonShow = true;
               shortcut.setText("");
               shortcut.setBackgroundResource(R.drawable.main_home_menu_item_add);
               shortcut.setTag(HomeMenuItem.ADD);
           } else {
               shortcut.setVisibility(View.GONE);
           }
       }
   	}

    private void setNewMsg() {
        mBtnUserCenter.setSelected(mMyPrefs.hasNewMsg());
    }
	@Override
	public void onClick(View v) {
		// Only the shortcut tiles are handled; their Integer tag is set in initShortcuts, so the
		// cast holds for any tile that initShortcuts has processed.
		if (v == mShortcuts[0] || v == mShortcuts[1] || v == mShortcuts[2] || v == mShortcuts[3]
				|| v == mShortcuts[4] || v == mShortcuts[5] || v == mShortcuts[6]
				|| v == mShortcuts[7]) {
			onShortcutClick((Integer) v.getTag());
		}
	}

	@Override
	public void onBackPressed() {
		// With the menu open or the guide image showing, back goes to the base class; otherwise it
		// asks for confirmation before finishing.
		if (getSlidingMenu().isMenuShowing() || isGuideImageShow()) {
			super.onBackPressed();
		} else {
			doQuitQuery();
		}
	}

	/**
	 * ADD is the add button from initShortcuts. Other ids are HomeMenuItem ids, and an id with no
	 * case does nothing.
	 */
	private void onShortcutClick(int id) {
		// The WebViewActivity cases build their page URL from the api_base_url string plus a fixed
		// path. PARK leaves pull-to-refresh and scrollbar flags unset, while the others set both
		// to false.
		switch (id) {
		case HomeMenuItem.ADD:
			if (TextUtils.isEmpty(mMyPrefs.getUserId())) {
				startActivity(new Intent(HomeActivity.this, UserLoginActivity.class).putExtra(
						"UserLoginActivity.GOTO_MY_SHORTCUT_EXTRA", true));
			} else {
				startActivity(new Intent(HomeActivity.this, MyShortcutsActivity.class));
			}
			break;
		case HomeMenuItem.FLIGHT:
			startActivity(new Intent(this, FlightQueryActivity.class));
			break;
		case HomeMenuItem.NEWS:
			startActivity(new Intent(this, NewsListActivity.class));
			break;
		case HomeMenuItem.SERVICE:
		{
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("WebViewActivity.TITLE_EXTRA", getResources().getString(
					R.string.main_home_menu_item_service));
			intent.putExtra("WebViewActivity.URL_EXTRA", getString(R.string.api_base_url) + "/hgh_platform/html5/airportguide/airportguide_menu.html");
			intent.putExtra("WebViewActivity.PULL_TO_REFRESH_ENABLED", false);
			intent.putExtra("WebViewActivity.SCROLLBAR_ENABLED", false);
			startActivity(intent);
		}
		break;
		case HomeMenuItem.FOLLOW:
			startActivity(new Intent(HomeActivity.this, FlightMyFocusActivity.class));
			break;
		case HomeMenuItem.SHOP:
		{
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("WebViewActivity.TITLE_EXTRA", getResources().getString(
					R.string.main_home_menu_item_shop));
			intent.putExtra("WebViewActivity.URL_EXTRA", getString(R.string.api_base_url) + "/hgh_platform/html5/airportbusiness/shop_list.html");
			intent.putExtra("WebViewActivity.PULL_TO_REFRESH_ENABLED", false);
			intent.putExtra("WebViewActivity.SCROLLBAR_ENABLED", false);
			startActivity(intent);
		}
		break;
		case HomeMenuItem.PARK:
		{
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("WebViewActivity.TITLE_EXTRA", getResources().getString(
					R.string.main_home_menu_item_park));
			intent.putExtra("WebViewActivity.URL_EXTRA", getString(R.string.api_base_url) + "/hgh_platform/html5/parks/park_list.html");
			startActivity(intent);
		}
		break;
		case HomeMenuItem.NAVIGATION:
			startActivity(new Intent(this, MapActivity.class));
			break;
		case HomeMenuItem.WIFI:
			startActivity(new Intent(this, WifiMainActivity.class));
			break;
		case HomeMenuItem.SETTINGS:
			startActivity(new Intent(this, SettingsActivity.class));
			break;
		case HomeMenuItem.TRAFFIC:
		{
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("WebViewActivity.TITLE_EXTRA", getResources().getString(
					R.string.main_home_menu_item_traffic));
			intent.putExtra("WebViewActivity.URL_EXTRA", getString(R.string.api_base_url) + "/hgh_platform/html5/tmp/transport.html");
			intent.putExtra("WebViewActivity.PULL_TO_REFRESH_ENABLED", false);
			intent.putExtra("WebViewActivity.SCROLLBAR_ENABLED", false);
			startActivity(intent);
		}
		break;
		case HomeMenuItem.VIP:
		{
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("WebViewActivity.TITLE_EXTRA", getResources().getString(
					R.string.main_home_menu_item_building));
			intent.putExtra("WebViewActivity.URL_EXTRA", getString(R.string.api_base_url) + "/hgh_platform/html5/chengshihzl/cityBuild.html");
			intent.putExtra("WebViewActivity.PULL_TO_REFRESH_ENABLED", false);
			intent.putExtra("WebViewActivity.SCROLLBAR_ENABLED", false);
			startActivity(intent);
		}
		break;
		case HomeMenuItem.GUIDE:
			startActivity(new Intent(this, FlightGuideActivity.class));
			break;
		case HomeMenuItem.PHONE:
		{
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("WebViewActivity.TITLE_EXTRA", getResources().getString(
					R.string.main_home_menu_item_phone));
			intent.putExtra("WebViewActivity.URL_EXTRA", getString(R.string.api_base_url) + "/hgh_platform/html5/airportphone/apt_phones.html");
			intent.putExtra("WebViewActivity.PULL_TO_REFRESH_ENABLED", false);
			intent.putExtra("WebViewActivity.SCROLLBAR_ENABLED", false);
			startActivity(intent);
		}
		break;
		case HomeMenuItem.USER:
			if (TextUtils.isEmpty(mMyPrefs.getUserId()))
				startActivity(new Intent(getApplicationContext(), UserLoginActivity.class)
						.putExtra("UserLoginActivity.GOTO_MY_PROFILE_EXTRA", true));
			else
				startActivity(new Intent(getApplicationContext(), UserProfileActivity.class));
			break;
		}
	}

	/**
	 * The preference key includes the current version name, so a new version name reads a key that
	 * has never been set and shows FeaturesActivity again. The flag is only read here.
	 */
	private void doFeatures() {
		SharedPreferences pref = getSharedPreferences(FeaturesActivity.class.getName(),
				MODE_PRIVATE);
		boolean prefShown = pref.getBoolean("FeaturesActivity.PREF_SHOWN"
				+ MyApplication.getInstance().getVersionName(), false);
		if (!prefShown) {
			startActivity(new Intent(this, FeaturesActivity.class));
		}
	}

	private void doLegalNotice() {
		SharedPreferences pref = getSharedPreferences(LegalNoticeActivity.class.getName(),
				MODE_PRIVATE);
		// Reads the flag from preferences named after LegalNoticeActivity, and opens that activity
		// on every launch until the flag reads true.
		boolean prefAgreed = pref.getBoolean("LegalNoticeActivity.PREF_LEGAL_NOTICE_AGREED", false);
		if (!prefAgreed) {
			startActivity(new Intent(this, LegalNoticeActivity.class));
		}
	}

	private void doQuitQuery() {
		new AlertDialog.Builder(this)
				.setMessage(R.string.main_home_exit_query)
				.setPositiveButton(R.string.comm_btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// finish() closes only this activity; Cancel just dismisses the dialog.
						finish();
					}
				}).setNegativeButton(R.string.comm_btn_cancel, null).create().show();
	}

	/**
	 * search for flight
	 */
	public void doSearch() {
		closeSoftKeypad();

		// Any earlier search still running is cancelled, so only the latest query can deliver a
		// result.
		cancelSearchTask();

		final String flightNo = mEditFlight.getText().toString();
		// Searches always use today's date, formatted by DateUtils; startIndex is sent empty.
		final String flightDate = DateUtils.formatDate(new Date());

		mSearchTask = new ApiAsyncTask<FlightsByFlightNoDto>(
				this,
				new ApiAsyncTask.OnTaskEventListener<FlightsByFlightNoDto>() {
					@Override
					public void prepareUrlVariables(Map<String, String> urlVariables) {
						urlVariables.put("flightNo", flightNo);
						urlVariables.put("flightDate", flightDate);
						urlVariables.put("startIndex", "");
					}

					@Override
					public void onTaskBegin() {
					}

					@Override
					public void onTaskEnd(FlightsByFlightNoDto result) {
						// totalCount 0 shows a no-result alert, 1 opens the detail screen and more
						// than 1 opens the list. A null result or a negative count shows nothing,
						// and a non-empty error is shown as an alert.
						if (result != null && TextUtils.isEmpty(result.error)) {
							if (result.totalCount == 0) {
								showAlert(R.string.flt_query_no_result);
							} else if (result.totalCount == 1) {
								showFlightDetail(result);
							} else if (result.totalCount > 1) {
								showFlightList(result);
							}
						} else if (result != null && !TextUtils.isEmpty(result.error)) {
							showAlert(result.error);
						}
					}
				}, getString(R.string.flt_query_waiting));
		mSearchTask.execute(FlightsByFlightNoDto.class);
	}

	private void cancelSearchTask() {
		if (mSearchTask != null) {
			mSearchTask.cancel();
			mSearchTask = null;
		}
	}

	private void showFlightDetail(FlightsByFlightNoDto result) {
		Intent intent = new Intent(this, FlightDetailActivity.class);
		// The whole response is passed as Gson JSON for FlightDetailActivity to parse.
		intent.putExtra("FlightDetailActivity.FLIGHT_DETAIL_EXTRA", mGson.toJson(result));
		startActivity(intent);
	}

	private void showFlightList(FlightsByFlightNoDto result) {
		// The list screen receives the first result page as JSON plus today's date, the "today"
		// label and the text currently in the search box as its query key.
		Calendar today = Calendar.getInstance();
		String flightNo = mEditFlight.getText().toString();
		String flightDate = DateUtils.formatDate(today.getTime());
		String flightWeek = getString(R.string.comm_today);

		Intent intent = new Intent(this, FlightListActivity.class);
		intent.putExtra("FlightListActivity.FIRST_PAGE_EXTRA", mGson.toJson(result));
		intent.putExtra("FlightListActivity.FLIGHT_DATE_EXTRA", flightDate);
		intent.putExtra("FlightListActivity.FLIGHT_WEEK_EXTRA", flightWeek);
		intent.putExtra("FlightListActivity.QUERY_KEY_EXTRA", flightNo);
		startActivity(intent);
	}

	private void loadNews() {
		cancelNewsTask();

		mNewsTask = new ApiAsyncTask<ActivitiesDto>(this,
				new ApiAsyncTask.OnTaskEventListener<ActivitiesDto>() {
					@Override
					public void prepareUrlVariables(Map<String, String> urlVariables) {
						// The news query always sends the same fixed airport and infoType values.
						urlVariables.put("airport", "HGH");
						urlVariables.put("infoType", "OFFICIAL");
					}

					@Override
					public void onTaskBegin() {
					}

					@Override
					public void onTaskEnd(ActivitiesDto result) {
						// Only a successful response with a non-null list is saved, so an empty or
						// failed answer keeps the cached list. An error is shown as a message, and
						// a null result is ignored.
						if (result != null && TextUtils.isEmpty(result.error)
								&& result.activityList != null) {
							saveActivitiesDto(result);
						} else if (result != null && !TextUtils.isEmpty(result.error)) {
							showMessage(result.error);
						}
					}
				}, null);
		mNewsTask.execute(ActivitiesDto.class);
	}

	private void cancelNewsTask() {
		if (mNewsTask != null) {
			mNewsTask.cancel();
			mNewsTask = null;
		}
	}

	/**
	 * Persists only lists that are present, so a failed or empty response keeps the cached list.
	 * commit() writes synchronously. A ticker already built is rebuilt from the new list, so a tap
	 * opens the title it shows; otherwise onResume builds it while hasNews is false.
	 */
	private void saveActivitiesDto(ActivitiesDto activitiesDto) {
		if (activitiesDto != null && activitiesDto.activityList != null) {
			mPrefs.edit().putString(PREFS_ACTIVITIES_DTO, mGson.toJson(activitiesDto)).commit();
			mActivitiesDto = activitiesDto;
			mNewsFragmentAdapter = new NewsFragmentAdapter(getSupportFragmentManager(),
					mActivitiesDto);
			mViewPager.setAdapter(mNewsFragmentAdapter);
			// The pager title is set from item 0 only when the list is non-empty, since an empty
			// array has no first item.
			if (mActivitiesDto.activityList.length > 0) {
				mNewsTitle.setText(mActivitiesDto.activityList[0].title);
			}
			if (hasNews) {
				viewHandler.removeCallbacks(tickRunnable);
				mNewsLayout.removeAllViews();
				hasNews = false;
				initScrollViewLeap();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Covers the first resume after onCreate and any later resume in which the ticker was not
		// built. If the list is empty, initScrollViewLeap hides the frame and leaves hasNews
		// false, so every resume repeats the check.
		if (!hasNews) {
			initScrollViewLeap();
		}
	}

	/**
	 * Builds a horizontal row with every title added to mNewsLayout at once, each tagged 100 plus
	 * its index and opening its item on tap, and marks hasNews.
	 */
	private void initScrollView() {
		if (mActivitiesDto != null && mActivitiesDto.activityList != null) {
			for (int i = 0; i < mActivitiesDto.activityList.length; i++) {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				TextView text = new TextView(this);
				text.setTag(100 + i);
				text.setText(mActivitiesDto.activityList[i].title);
				text.setTextColor(Color.BLACK);
				text.setLayoutParams(params);
				text.setPadding(50, 0, 50, 0);
				final int pos = i;
				text.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onActivitiesClick(pos);
					}
				});
				mNewsLayout.addView(text);
			}
			hasNews = true;
		}
	}

    /**
     * State shared by the ticker: titleViews is built by initScrollViewLeap and read by
     * showNewsTitle, and outTextView is the view that outAnim's end listener removes from
     * mNewsLayout.
     */
    private TextView[] titleViews;
    private Animation outAnim, inAnim;
    private TextView outTextView, inTextView;

    // builds one title view per news item and starts rotating them through viewHandler
    private void initScrollViewLeap() {
        if (mActivitiesDto != null && mActivitiesDto.activityList != null) {
            if (mActivitiesDto.activityList.length >= 1) {

                // Views are created but not attached; showNewsTitle attaches them one at a time as
                // ticks arrive.
                titleViews = new TextView[mActivitiesDto.activityList.length];
                for (int i = 0; i < mActivitiesDto.activityList.length; i++) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.FILL_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    TextView text = new TextView(this);
                    text.setSingleLine(true);
                    text.setTag(100 + i);
                    text.setText(mActivitiesDto.activityList[i].title);
                    text.setTextColor(Color.BLACK);
                    text.setLayoutParams(params);
                    text.setPadding(50, 0, 50, 0);
                    final int pos = i;
                    text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onActivitiesClick(pos);
                        }
                    });
                    titleViews[i] = text;
                }
                hasNews = true;

                // Reads indexNews at run time, so when the array is rebuilt shorter any index past
                // the end restarts at 0.
                tickRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (indexNews >= titleViews.length) {
                            indexNews = 0;
                        }
                        viewHandler.sendEmptyMessage(indexNews);
                    }
                };
                // Schedules the first tick only; later ticks are posted by viewHandler after each
                // title is shown.
                viewHandler.postDelayed(tickRunnable, autoChangeTime);
            }else {
                // An empty list hides the ticker frame. hasNews stays false here, so a later
                // onResume or saveActivitiesDto can build it.
                flNews.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * A title is added only when it is not already attached. With a single title, later ticks
     * leave it in place. With several, the current child 0 slides out and is removed when outAnim
     * ends, while the new title slides in.
     */
    private void showNewsTitle(int what) {
        if (flNews.getVisibility() != View.VISIBLE) {
            flNews.setVisibility(View.VISIBLE);
        }
        // A queued message whose index no longer fits the current titleViews array is ignored.
        if (what < titleViews.length) {
            if (titleViews[what].getParent() == null) {
                if (mNewsLayout.getChildCount() != 0) {
                    outTextView = (TextView) mNewsLayout.getChildAt(0);
                    outTextView.startAnimation(outAnim);
                }
                mNewsLayout.addView(titleViews[what]);
                inTextView = titleViews[what];
                inTextView.startAnimation(inAnim);
            }
        }

    }

	/**
	 * Takes a 1-based index: with the layout empty it attaches titleViews[what - 1] and sets
	 * indexNews to that 0-based value, e.g. what 2 shows the second title and sets indexNews to 1.
	 * With a child present it only slides that child out.
	 */
	private void setCurView(int what) {
		if (flNews.getVisibility() != View.VISIBLE) {
			flNews.setVisibility(View.VISIBLE);
		}
		if (mNewsLayout.getChildCount() != 0) {
			outTextView = (TextView) mNewsLayout.getChildAt(0);
			outTextView.startAnimation(outAnim);
		}
		else {
			indexNews = what-1;
			mNewsLayout.addView(titleViews[what-1]);
			inTextView = (TextView) mNewsLayout.getChildAt(0);
			inTextView.startAnimation(inAnim);
		}
	}

	/**
	 * Loads the shared slide-out and slide-in animations. Ticks begin only after autoChangeTime,
	 * so both exist before showNewsTitle first uses them.
	 */
	private void initAnim() {
		outAnim = AnimationUtils.loadAnimation(this, R.anim.plain_left_to_right_tanslate);
		outAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// When the slide-out finishes, the view held in outTextView is removed, leaving the
			// incoming title as child 0 for the next tick; any exception from the removal is
			// swallowed.
			@Override
			public void onAnimationEnd(Animation animation) {
				try {
					System.out.println("null--mNewsLayout》" + (mNewsLayout == null));
					System.out.println("null--outTextView》" + (outTextView == null));
					mNewsLayout.removeView(outTextView);
				} catch (Exception e) {
				}
			}
		});
		inAnim = AnimationUtils.loadAnimation(this, R.anim.plain_right_to_left_tanslate);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Returns null when nothing is cached or the stored JSON cannot be parsed, and the parse
	 * exception is only printed.
	 */
	private ActivitiesDto loadActivitiesDto() {
		ActivitiesDto activitiesDto = null;
		String json = mPrefs.getString(PREFS_ACTIVITIES_DTO, null);
		if (json != null) {
			try {
				activitiesDto = mGson.fromJson(json, ActivitiesDto.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return activitiesDto;
	}

	public void onActivitiesClick(int position) {
		if (mActivitiesDto != null && mActivitiesDto.activityList != null) {
			Intent intent = new Intent(this, NewsActiviesActivity.class);
			// The whole news list is passed as JSON along with the tapped index, so the detail
			// screen can page through all items.
			intent.putExtra("NewsActiviesActivity.DTO_EXTRA", mGson.toJson(mActivitiesDto));
			intent.putExtra("NewsActiviesActivity.DTO_POS_EXTRA", position);
			startActivity(intent);
		}
	}

	private void doHtml5Url() {
		cancelHtml5UrlTask();

		mHtml5UrlTask = new ApiAsyncTask<Html5UrlDto>(this,
				new ApiAsyncTask.OnTaskEventListener<Html5UrlDto>() {
					@Override
					public void prepareUrlVariables(Map<String, String> urlVariables) {
					}

					@Override
					public void onTaskBegin() {
					}

					@Override
					public void onTaskEnd(Html5UrlDto result) {
						// Only non-empty URLs are stored, so a field missing from the response
						// keeps its previously saved value.
						if (result != null && TextUtils.isEmpty(result.error)) {
							if (!TextUtils.isEmpty(result.customsUrl))
								mMyPrefs.setCustomsUrl(result.customsUrl);
							if (!TextUtils.isEmpty(result.borderUrl))
								mMyPrefs.setBorderUrl(result.borderUrl);
							if (!TextUtils.isEmpty(result.legalUrl))
								mMyPrefs.setLegalUrl(result.legalUrl);
							if (!TextUtils.isEmpty(result.adviceUrl))
								mMyPrefs.setAdviceUrl(result.adviceUrl);
							if (!TextUtils.isEmpty(result.shaWifiUrl))
								mMyPrefs.setShaWifiUrl(result.shaWifiUrl);
							if (!TextUtils.isEmpty(result.pvgWifiUrl))
								mMyPrefs.setPvgWifiUrl(result.pvgWifiUrl);
							if (!TextUtils.isEmpty(result.gsxfwqznUrl))
								mMyPrefs.setGsxfwqznUrl(result.gsxfwqznUrl);
							if (!TextUtils.isEmpty(result.lostAndFoundUrl))
								mMyPrefs.setLostAndFoundUrl(result.lostAndFoundUrl);
							if (!TextUtils.isEmpty(result.taxiUrl))
								mMyPrefs.setTaxiUrl(result.taxiUrl);
							if (!TextUtils.isEmpty(result.flightFlowInOri))
								mMyPrefs.setFlightFlowInOri(result.flightFlowInOri);
							if (!TextUtils.isEmpty(result.flightFlowInDes))
								mMyPrefs.setFlightFlowInDes(result.flightFlowInDes);
							if (!TextUtils.isEmpty(result.flightFlowOutOri))
								mMyPrefs.setFlightFlowOutOri(result.flightFlowOutOri);
							if (!TextUtils.isEmpty(result.flightFlowOutDes))
								mMyPrefs.setFlightFlowOutDes(result.flightFlowOutDes);
						}
					}
				}, null);
		mHtml5UrlTask.execute(Html5UrlDto.class);
	}

	private void cancelHtml5UrlTask() {
		if (mHtml5UrlTask != null) {
			mHtml5UrlTask.cancel();
			mHtml5UrlTask = null;
		}
	}

	private void doWifiInfo() {
		cancelWifiInfoTask();

		mWifiInfoTask = new ApiAsyncTask<WifiInfoDto>(this,
				new ApiAsyncTask.OnTaskEventListener<WifiInfoDto>() {
					@Override
					public void prepareUrlVariables(Map<String, String> urlVariables) {
					}

					@Override
					public void onTaskBegin() {
					}

					@Override
					public void onTaskEnd(WifiInfoDto result) {
						// Stores the device list from a response without an error; a null result
						// changes nothing.
						if (result != null && TextUtils.isEmpty(result.error)) {
							mMyPrefs.setWifiInfos(result.wifiDeviceList);
						}
					}
				}, null);
		mWifiInfoTask.execute(WifiInfoDto.class);
	}

	private void cancelWifiInfoTask() {
		if (mWifiInfoTask != null) {
			mWifiInfoTask.cancel();
			mWifiInfoTask = null;
		}
	}

	/**
	 * True when this build's version is at least the server's. A null or unparsable server version
	 * maps to 0, so it counts as newest and no update is offered.
	 */
	private boolean isNewestVersion(String versionName) {
		return getVersionCode(getVersionName()) >= getVersionCode(versionName);
	}

	private int getVersionCode(String versionName) {
		// Finds the first "V" followed by three dot-separated numbers and packs them as major <<
		// 16, minor << 8 and patch. Example: "V2.3.10" gives 131072 + 768 + 10 = 131850. A null or
		// non-matching name gives 0.
		Pattern pattern = Pattern.compile("V(\\d+)\\.(\\d+)\\.(\\d+)");
		Matcher m = versionName == null ? null : pattern.matcher(versionName);
		return m != null && m.find() ? (Integer.parseInt(m.group(1)) << 16)
				+ (Integer.parseInt(m.group(2)) << 8) + Integer.parseInt(m.group(3)) : 0;
	}

	private String getVersionName() {
		return MyApplication.getInstance().getVersionName();
	}

	/**
	 * A forced update ("YES", any case) makes the dialog non-cancelable and omits the Later
	 * button. The positive button first tries to install an already downloaded file and downloads
	 * only if that fails; any exception shows the failure message.
	 */
	private void showUpdate(final CheckUpdateDto result) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.set_check_update_title).setMessage(result.releasNotes)
				.setPositiveButton(R.string.set_check_update_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							if (!doInstall(result))
								doDownload(result);
						} catch (Exception e) {
							e.printStackTrace();
							showMessage(R.string.set_check_update_fail);
						}
					}
				});

		if ("YES".equalsIgnoreCase(result.forceUpdate)) {
			builder.setCancelable(false);
		} else {
			builder.setNegativeButton(R.string.set_check_update_later, null);
		}

		builder.create().show();
	}

	private void showInstall(final CheckUpdateDto result) {
		// Only forced updates get a follow-up dialog; it cannot be cancelled, and its button runs
		// doInstall again, so the user cannot return to the app without installing.
		if ("YES".equalsIgnoreCase(result.forceUpdate)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(R.string.set_check_update_title).setMessage(result.releasNotes)
					.setPositiveButton(R.string.comm_btn_install, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							doInstall(result);
						}
					});
			builder.setCancelable(false);
			builder.create().show();
		}
	}

	/**
	 * For forced updates, shows a non-cancelable "downloading" dialog and registers
	 * mDownloadReceiver. The receiver reacts only to a completion broadcast carrying this
	 * download's id, checks the status through a DownloadManager query and shows the install
	 * dialog only on STATUS_SUCCESSFUL. Non-forced downloads show nothing and register no
	 * receiver.
	 */
	private void showDownloading(final CheckUpdateDto result, final long downloadId) {
		if ("YES".equalsIgnoreCase(result.forceUpdate)) {
			AlertDialog alert = new AlertDialog.Builder(this)
					.setTitle(R.string.set_check_update_title)
					.setMessage(R.string.set_check_update_downloading).setCancelable(false)
					.create();
			alert.show();

			registerReceiver(mDownloadReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// The id extra defaults to 0 when absent, so a broadcast without an id does
					// not match a real download id.
					if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())
							&& downloadId == intent.getLongExtra(
									DownloadManager.EXTRA_DOWNLOAD_ID, 0)) {
						DownloadManager.Query query = new DownloadManager.Query();
						query.setFilterById(downloadId);
						DownloadManager dm = (DownloadManager) context
								.getSystemService(Context.DOWNLOAD_SERVICE);

						Cursor cursor = dm.query(query);
						if (cursor != null) {
							if (cursor.moveToFirst()) {
								int columnIndex = cursor
										.getColumnIndex(DownloadManager.COLUMN_STATUS);
								int status = cursor.getInt(columnIndex);
								if (status == DownloadManager.STATUS_SUCCESSFUL) {
									showInstall(result);
								}
							}
							cursor.close();
						}
					}
				}
			}, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		}
	}

	/**
	 * Installs the previously downloaded package only when the file exists, its version name
	 * equals the server's versonNo ignoring case, and its signatures match this app's. An
	 * unparsable archive leads to an exception here, which is caught and returns false, so
	 * showUpdate falls back to downloading.
	 */
	protected boolean doInstall(CheckUpdateDto result) {
		boolean installed = false;
		try {
			File file = MyApplication.getInstance().getDownloadFile();
			if (file.exists()) {
				PackageInfo pi = this.getPackageManager().getPackageArchiveInfo(file.getPath(),
						PackageManager.GET_SIGNATURES);
				if (result.versonNo != null
						&& result.versonNo.equalsIgnoreCase(pi.versionName)
						&& isSignedAsThisApp(pi)) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file),
							"application/vnd.android.package-archive");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// For forced updates the non-cancelable install dialog is shown first, so it
					// is still present when the user returns from the system installer.
					showInstall(result);
					startActivity(intent);
					installed = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return installed;
	}

	/**
	 * Requires the archive to carry this app's package name and a non-empty signature set equal,
	 * as a set, to the installed app's. Example: own {A} against archive {A, B} is false; order
	 * does not matter.
	 */
	private boolean isSignedAsThisApp(PackageInfo archiveInfo)
			throws PackageManager.NameNotFoundException {
		if (archiveInfo == null || archiveInfo.signatures == null
				|| archiveInfo.signatures.length == 0
				|| !getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		PackageInfo own = getPackageManager().getPackageInfo(getPackageName(),
				PackageManager.GET_SIGNATURES);
		if (own.signatures == null || own.signatures.length == 0) {
			return false;
		}
		return new HashSet<Signature>(Arrays.asList(own.signatures)).equals(
				new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
	}

	private void doDownload(final CheckUpdateDto result) throws Exception {
		DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(
				Uri.parse(result.downloadUrl));
		File file = MyApplication.getInstance().getDownloadFile();
		// An older file at the download path is deleted first, so the destination holds only the
		// new download.
		if (file.exists())
			file.delete();
		request.setDestinationUri(Uri.fromFile(file));
		// The id is saved in preferences as well as passed on, because showDownloading's receiver
		// matches completion broadcasts against it. Parse or enqueue failures propagate to
		// showUpdate's catch.
		final long downloadId = dm.enqueue(request);
		mMyPrefs.setDownloadId(downloadId);
		showDownloading(result, downloadId);
	}

	private void doCheckUpdate() {
		cancelCheckUpdateTask();

		mCheckUpdateTask = new ApiAsyncTask<CheckUpdateDto>(this,
				new ApiAsyncTask.OnTaskEventListener<CheckUpdateDto>() {
					@Override
					public void prepareUrlVariables(Map<String, String> urlVariables) {
						urlVariables.put("clientOs", "Android");
						urlVariables.put("versionName", getVersionName());
					}

					@Override
					public void onTaskBegin() {
					}

					@Override
					public void onTaskEnd(CheckUpdateDto result) {
						// The dialog appears only for a successful response whose version is
						// strictly higher than this build's, as computed by isNewestVersion.
						if (result != null && TextUtils.isEmpty(result.error)
								&& !isNewestVersion(result.versonNo)) {
							showUpdate(result);
						}
					}
				}, null);
		mCheckUpdateTask.execute(CheckUpdateDto.class);
	}

	private void cancelCheckUpdateTask() {
		if (mCheckUpdateTask != null) {
			mCheckUpdateTask.cancel();
			mCheckUpdateTask = null;
		}
	}

	private void doDeviceToken() {
		// The request runs only while no token is stored, and only a non-empty token from a
		// successful response is saved, so after the first success it is never fetched again.
		if (TextUtils.isEmpty(mMyPrefs.getDeviceToken())) {
			cancelDeviceTokenTask();

			mDeviceTokenTask = new ApiAsyncTask<DeviceTokenDto>(this,
					new ApiAsyncTask.OnTaskEventListener<DeviceTokenDto>() {
						@Override
						public void prepareUrlVariables(Map<String, String> urlVariables) {
						}

						@Override
						public void onTaskBegin() {
						}

						@Override
						public void onTaskEnd(DeviceTokenDto result) {
							if (result != null && TextUtils.isEmpty(result.error)
									&& !TextUtils.isEmpty(result.deviceToken)) {
								mMyPrefs.setDeviceToken(result.deviceToken);
							}
						}
					}, null);
			mDeviceTokenTask.execute(DeviceTokenDto.class);
		}
	}

	private void cancelDeviceTokenTask() {
		if (mDeviceTokenTask != null) {
			mDeviceTokenTask.cancel();
			mDeviceTokenTask = null;
		}
	}

	/**
	 * Shared ImageLoader singleton used to fetch and display the remote home picture.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();

	private void doHomePicture() {
		mHomePictureTask = new ApiAsyncTask<HomePictureDto>(this,
				new ApiAsyncTask.OnTaskEventListener<HomePictureDto>() {
					@Override
					public void prepareUrlVariables(Map<String, String> urlVariables) {
					}

					@Override
					public void onTaskBegin() {
					}

					// createTime works as the picture version. The image is fetched again when it
					// differs from the stored one, when no local path is stored, or when the
					// stored file is gone. Otherwise the image from showLocalWelcomeImage stays.
					@Override
					public void onTaskEnd(HomePictureDto result) {
						if (result != null && TextUtils.isEmpty(result.error)
								&& !TextUtils.isEmpty(result.createTime)) {
							if (!result.createTime.equals(mMyPrefs.getHomePicture())) {
								mMyPrefs.setHomePicture(result.createTime);
								// The picture is saved under "home.png" through MyApplication, and
								// the placeholder is set first so the earlier image is not left
								// showing while displayImage loads the new one.
								MyApplication.saveHomeImage(result.picture, "home.png");
								mHomeImage.setImageBitmap(BitmapFactory.decodeResource(
										getResources(), R.drawable.main_home_news_placeholder));
								imageLoader.displayImage(result.picture, mHomeImage);
							} else {
								if (!TextUtils.isEmpty(MyApplication.getInstance().getMyPrefs()
										.getHomeImagePath())) {
									File file = new File(MyApplication.getInstance()
											.getMyPrefs().getHomeImagePath());
									if (!file.exists()) {
										mMyPrefs.setHomePicture(result.createTime);
										MyApplication.saveHomeImage(result.picture,
												"home.png");
										mHomeImage.setImageBitmap(BitmapFactory.decodeResource(
												getResources(),
												R.drawable.main_home_news_placeholder));
										imageLoader.displayImage(result.picture, mHomeImage);
									}
								} else {
									mMyPrefs.setHomePicture(result.createTime);
									MyApplication.saveHomeImage(result.picture,
											"home.png");
									mHomeImage.setImageBitmap(BitmapFactory.decodeResource(
											getResources(),
											R.drawable.main_home_news_placeholder));
									imageLoader.displayImage(result.picture, mHomeImage);
								}
							}
						}
					}
				}, null);
		mHomePictureTask.execute(HomePictureDto.class);
	}

	private void cancelHomePictureTask() {
		if (mHomePictureTask != null) {
			mHomePictureTask.cancel();
			mHomePictureTask = null;
		}
	}

	/**
	 * Shows the cached home picture only when a path is stored, the file exists and it decodes to
	 * a bitmap; otherwise the layout's own image stays.
	 */
	private void showLocalWelcomeImage() {
		if (!TextUtils.isEmpty(MyApplication.getInstance().getMyPrefs().getHomeImagePath())) {
			File file = new File(MyApplication.getInstance().getMyPrefs().getHomeImagePath());
			if (file.exists()) {
				Bitmap localBitmap = FileStorageUtils.getLocalBitmap(MyApplication
						.getInstance().getMyPrefs().getHomeImagePath());
				if (localBitmap != null) {
					mHomeImage.setImageBitmap(localBitmap);
				}
			}
		}
	}
}
