/*
 * Shows one flight's details, lets the user follow or unfollow the flight, share a picture of the
 * details, open the check-in or boarding camera views and open airport information. onCreate
 * parses the flight from a JSON intent extra into mFlightDetailDto, registers a local receiver for
 * login success, sets the layout and calls rend, which fills every view from that object. rend
 * runs again after a successful follow toggle, and that toggle is the only change made to the
 * object after parsing. onClick routes taps; following and the camera views need a non-empty user
 * id in the preferences, otherwise the not-logged-in hint is shown. Sharing first shows a
 * timestamp, then captures the content view as a bitmap, saves it in the background and opens
 * ShareImageActivity; onDestroy cancels any pending follow request and removes the receiver.
 */
package com.talrobex.aps.flt.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrobex.aps.MyApplication;
import com.talrobex.aps.MyPreferences;
import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.BaseActivity;
import com.talrobex.aps.comm.activity.ShareImageActivity;
import com.talrobex.aps.flt.dto.FlightDetailDto;
import com.talrobex.aps.flt.dto.FlightFocusDto;
import com.talrobex.aps.mnt.activity.MntDetailActivity;
import com.talrobex.aps.user.activity.UserLoginActivity;
import com.talrobex.aps.utils.ApiAsyncTask;
import com.talrobex.aps.utils.BitmapUtils;
import com.talrobex.aps.utils.DateUtils;
import com.talrobex.aps.utils.FlightUtils;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Date;
import java.util.Map;

import roboguice.inject.InjectView;

public class FlightDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Callers put a Gson JSON string of FlightDetailDto under this key; onCreate parses it and
	 * rend reads its fields without a null check, so the extra must be present.
	 */
	public static final String FLIGHT_DETAIL_EXTRA = "FlightDetailActivity.FLIGHT_DETAIL_EXTRA";
	@InjectView(R.id.flightDate)
	private TextView mFlightDate;
	@InjectView(R.id.flightNo)
	private TextView mFlightNo;
	@InjectView(R.id.aircorpIcon)
	private ImageView mAircorpIcon;
	@InjectView(R.id.oriCity)
	private TextView mOriCity;
	@InjectView(R.id.desCity)
	private TextView mDesCity;
	@InjectView(R.id.flightStatus)
	private TextView mFlightStatus;
	@InjectView(R.id.flightStatusText)
	private TextView mFlightStatusText;

	@InjectView(R.id.oriWeatherUrl)
	private ImageView mOriWeatherUrl;
	@InjectView(R.id.desWeatherUrl)
	private ImageView mDesWeatherUrl;
	@InjectView(R.id.oriCityCondition)
	private TextView mOriCityCondition;
	@InjectView(R.id.desCityCondition)
	private TextView mDesCityCondition;
	@InjectView(R.id.oriCityTemp)
	private TextView mOriCityTemp;
	@InjectView(R.id.desCityTemp)
	private TextView mDesCityTemp;
	@InjectView(R.id.weatherUpdateTime)
	private TextView mWeatherUpdateTime;

	@InjectView(R.id.checkinStation)
	private TextView mCheckinStation;
	@InjectView(R.id.checkinLabel)
	private TextView mCheckinLabel;
	@InjectView(R.id.checkinStationScreenshot)
	private ImageView mCheckinStationScreenshot;
	@InjectView(R.id.checkinStationMap)
	private ImageView mCheckinStationMap;
	@InjectView(R.id.boardGet)
	private TextView mBoardGet;
	@InjectView(R.id.boardGetScreenshot)
	private ImageView mBoardGetScreenshot;
	@InjectView(R.id.boardGetMap)
	private ImageView mBoardGetMap;
	@InjectView(R.id.luggageTray)
	private TextView mLuggageTray;
	@InjectView(R.id.focus)
	private TextView mFocus;
	@InjectView(R.id.share)
	private TextView mShare;
	// 未登录提示
	@InjectView(R.id.unregister_hint)
	private FrameLayout mUnregisterHint;
	@InjectView(R.id.delete)
	private ImageView mDelete;
	@InjectView(R.id.register)
	private TextView mRegister;
	@InjectView(R.id.planeType)
	private TextView mPlaneType;
	@InjectView(R.id.boardGetTime)
	private TextView mBoardGetTime;
	@InjectView(R.id.checkinTime)
	private TextView mCheckinTime;
	// 出港
	@InjectView(R.id.planTakeoffTime)
	private TextView mPlanTakeoffTime;
	@InjectView(R.id.forecastTakeoffTime)
	private TextView mForecastTakeoffTime;
	@InjectView(R.id.actualTakeoffTime)
	private TextView mActualTakeoffTime;
	@InjectView(R.id.planTakeoffTimeZone)
	private TextView mPlanTakeoffTimeZone;
	@InjectView(R.id.forecastTakeoffTimeZone)
	private TextView mForecastTakeoffTimeZone;
	@InjectView(R.id.actualTakeoffTimeZone)
	private TextView mActualTakeoffTimeZone;
	@InjectView(R.id.takeoffTimeZones)
	private LinearLayout mTakeoffTimeZones;
	// 到港
	@InjectView(R.id.planLandTime)
	private TextView mPlanLandTime;
	@InjectView(R.id.forecastLandTime)
	private TextView mForecastLandTime;
	@InjectView(R.id.actualLandTime)
	private TextView mActualLandTime;
	@InjectView(R.id.planLandTimeZone)
	private TextView mPlanLandTimeZone;
	@InjectView(R.id.forecastLandTimeZone)
	private TextView mForecastLandTimeZone;
	@InjectView(R.id.actualLandTimeZone)
	private TextView mActualLandTimeZone;
	@InjectView(R.id.landTimeZones)
	private LinearLayout mLandTimeZones;

	@InjectView(R.id.mfdiContainer)
	private LinearLayout mMfdiContainer;
	@InjectView(R.id.mfdi)
	private TextView mMfdi;
	@InjectView(R.id.pairFlightNo)
	private TextView mPairFlightNo;
	// Dynamic components
	@InjectView(R.id.detailContent)
	private LinearLayout mDetailContent;
	@InjectView(R.id.checkInBoardGet)
	private LinearLayout mCheckInBoardGet;
	@InjectView(R.id.checkInBoardGetTime)
	private LinearLayout mCheckInBoardGetTime;
	@InjectView(R.id.luggageTrayContainer)
	private LinearLayout mLuggageTrayContainer;
	@InjectView(R.id.arrivalTimeTitle)
	private TextView mArrivalTimeTitle;
	@InjectView(R.id.departureTimeTitle)
	private TextView mDepartureTimeTitle;

	@InjectView(R.id.forecastTakeOffTimeTitle)
	private TextView mForecastTakeOffTimeTitle;
	@InjectView(R.id.forecastLandTimeTitle)
	private TextView mForecastLandTimeTitle;

	@InjectView(R.id.flt_share_time)
	private TextView mShareTime;

	/**
	 * Loads the weather icons asynchronously into their ImageViews.
	 */
	private ImageLoader mImageLoader;
	/**
	 * The data that rend draws from; after parsing, only hasFocus is changed, by a successful
	 * follow request.
	 */
	private FlightDetailDto mFlightDetailDto;
	/**
	 * Main-thread handler used to delay the status icon rotation and to defer the share capture by
	 * one message.
	 */
	private Handler mHandler;
	/**
	 * At most one follow request is kept; cancelFocusTask drops the previous one before a new one
	 * starts and again in onDestroy.
	 */
	private ApiAsyncTask<FlightFocusDto> mFocusTask;
	private LocalBroadcastManager mLocalBroadcastManager;
	private BroadcastReceiver mBroadcastReceiver;
	private MyPreferences mMyPrefs;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBtnTopRight.setVisibility(View.INVISIBLE);// 右边暂不显示
		mMyPrefs = MyApplication.getInstance().getMyPrefs();
		mImageLoader = ImageLoader.getInstance();
		mHandler = new Handler();

		// The same manager receives the login broadcast registered here, sends the refresh
		// broadcast after a follow toggle and is unregistered in onDestroy.
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// 登录成功，刷新状态
				showUnregisterHint(false);
			}
		};
		// The action is a string literal, so it must match exactly the action the login screen
		// broadcasts, or the hint never hides after login.
		mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, new IntentFilter("UserLoginActivity.ACTION_LOGIN_OK"));
		mFlightDetailDto = new Gson().fromJson(getIntent().getStringExtra(FLIGHT_DETAIL_EXTRA), FlightDetailDto.class);
		mTextTitle.setText(R.string.flt_details);
		// rend writes to the injected view fields, so the layout must be set before it runs.
		setContentView(R.layout.flt_detail);
		rend();
		// The panel choice is a text match on oriCity containing "杭州". It is separate from
		// isDesHangzhou, which tests desAirport. oriCity must be non-null here.
		if (mFlightDetailDto.oriCity.indexOf("杭州")!=-1){
			findViewById(R.id.aa_show).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_flyout).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_flyin).setVisibility(View.GONE);
    	}else{
    		findViewById(R.id.aa_show).setVisibility(View.GONE);
    		findViewById(R.id.ll_flyout).setVisibility(View.GONE);
    		findViewById(R.id.ll_flyin).setVisibility(View.VISIBLE);
    	}
	}

	/**
	 * 数据呈现
	 */
	private void rend() {
		// rend can run more than once; views it sets to GONE are never made visible again by a
		// later pass, which does not matter because only hasFocus changes between passes.
		mFlightDate.setText(mFlightDetailDto.flightDate);
		mFlightNo.setText(mFlightDetailDto.company + mFlightDetailDto.flightNo);
		mAircorpIcon.setImageResource(FlightUtils.getAirCorpIcon(mFlightDetailDto.flightNo));
		//修正航站楼描述
    	String oriTerminalStr = mFlightDetailDto.oriTerminal;
    	String desTerminalStr = mFlightDetailDto.desTerminal;
    	// Only the exact terminal codes "A" or "B" get the airport_terminal_lou suffix, so "A"
    	// shows as "A" plus that string; any other value is appended to the city unchanged.
    	if ("A".equals(mFlightDetailDto.oriTerminal)||"B".equals(mFlightDetailDto.oriTerminal)){
    		oriTerminalStr = mFlightDetailDto.oriTerminal + getString(R.string.airport_terminal_lou);
    	}
    	if ("A".equals(mFlightDetailDto.desTerminal)||"B".equals(mFlightDetailDto.desTerminal)){
    		desTerminalStr = mFlightDetailDto.desTerminal + getString(R.string.airport_terminal_lou);
    	}
		mOriCity.setText(mFlightDetailDto.oriCity + oriTerminalStr);
		mDesCity.setText(mFlightDetailDto.desCity + desTerminalStr);
		//机场介绍
		Drawable drawable = getResources().getDrawable(R.drawable.comm_new_msg);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		// Only a city with airport info gets the icon and a click listener, so tapping a city
		// without info does nothing.
		if (mFlightDetailDto.oriAirportInfo!=null){
			mOriCity.setCompoundDrawables(drawable, null, null, null);
			mOriCity.setOnClickListener(this);
		}
		if (mFlightDetailDto.desAirportInfo!=null){
			mDesCity.setCompoundDrawables(drawable, null, null, null);
			mDesCity.setOnClickListener(this);
		}


		// When the status icon is the takeoff one, the icon is rotated to show flight progress;
		// the status text comes from the same status code.
		int drawableId = FlightUtils.getStatusIcon(mFlightDetailDto.flightStatus);
		mFlightStatus.setBackgroundResource(drawableId);
		// 起飞状态，旋转

		if (drawableId == R.drawable.flt_details_status_tak){
			rotationIcon(mFlightStatus,mFlightDetailDto);
		}
		
		int flightStatusStringId = FlightUtils.getStatusString(mFlightDetailDto.flightStatus);
		mFlightStatusText.setText(flightStatusStringId);

		// An empty weather URL hides its image instead of leaving a blank slot.
		if (!TextUtils.isEmpty(mFlightDetailDto.oriWeatherUrl)) {
			mImageLoader.displayImage(mFlightDetailDto.oriWeatherUrl, mOriWeatherUrl);
		} else {
			mOriWeatherUrl.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(mFlightDetailDto.desWeatherUrl)) {
			mImageLoader.displayImage(mFlightDetailDto.desWeatherUrl, mDesWeatherUrl);
		} else {
			mDesWeatherUrl.setVisibility(View.GONE);
		}
		
		// Temperature and wind are joined on one line: temp "25" with wind "N3" gives "25℃ N3",
		// wind alone gives "N3", and both empty hides the view.
		String oriCityTemp = "";
		if (!TextUtils.isEmpty(mFlightDetailDto.oriCityTemp)) {
			oriCityTemp += mFlightDetailDto.oriCityTemp + "℃ ";
		}
		if (!TextUtils.isEmpty(mFlightDetailDto.oriCityWind)) {
			oriCityTemp += mFlightDetailDto.oriCityWind;
		}
		if (!TextUtils.isEmpty(oriCityTemp)) {
			mOriCityTemp.setText(oriCityTemp);
		} else {
			mOriCityTemp.setVisibility(View.GONE);
		}
		String destCityTemp = "";
		if (!TextUtils.isEmpty(mFlightDetailDto.desCityTemp)) {
			destCityTemp += mFlightDetailDto.desCityTemp + "℃ ";
		}
		if (!TextUtils.isEmpty(mFlightDetailDto.desCityWind)) {
			destCityTemp += mFlightDetailDto.desCityWind;
		}
		if (!TextUtils.isEmpty(destCityTemp)) {
			mDesCityTemp.setText(destCityTemp);
		} else {
			mDesCityTemp.setVisibility(View.GONE);
		}

		// Condition and update time are written only when present; otherwise the layout's own text
		// stays.
		if (!TextUtils.isEmpty(mFlightDetailDto.oriCityCondition)) {
			mOriCityCondition.setText(mFlightDetailDto.oriCityCondition);
		}
		if (!TextUtils.isEmpty(mFlightDetailDto.desCityCondition)) {
			mDesCityCondition.setText(mFlightDetailDto.desCityCondition);
		}
		if (!TextUtils.isEmpty(mFlightDetailDto.weatherUpdateTime)) {
			mWeatherUpdateTime.setText(mFlightDetailDto.weatherUpdateTime);
		}
		
		// Check-in and boarding times are filled only when isDesHangzhou is false, the same test
		// that hides their block below.
		if (!isDesHangzhou(mFlightDetailDto)) {
			if (!TextUtils.isEmpty(mFlightDetailDto.boardGetBeginTime)) {
				mBoardGetTime.setText(DateUtils.getTime(mFlightDetailDto.boardGetBeginTime));
			}
			if (!TextUtils.isEmpty(mFlightDetailDto.checkInBeginTime)) {
				mCheckinTime.setText(DateUtils.getTime(mFlightDetailDto.checkInBeginTime));
			}
		}
		
		if (!TextUtils.isEmpty(mFlightDetailDto.airType)) {
			mPlaneType.setText(mFlightDetailDto.airType);
		}
		// 出港
		if (!TextUtils.isEmpty(mFlightDetailDto.planTakeoffTime)) {
			mPlanTakeoffTime.setText(DateUtils.getTime(mFlightDetailDto.planTakeoffTime));
		}
		if (!TextUtils.isEmpty(mFlightDetailDto.forecastTakeoffTime)) {
			mForecastTakeoffTime.setText(DateUtils.getTime(mFlightDetailDto.forecastTakeoffTime));
		}
		if (!TextUtils.isEmpty(mFlightDetailDto.actualTakeoffTime)) {
			mActualTakeoffTime.setText(DateUtils.getTime(mFlightDetailDto.actualTakeoffTime));
		}
		// The single origin zone label is copied to all three takeoff rows; without it, the whole
		// zone row is hidden.
		if (!TextUtils.isEmpty(mFlightDetailDto.oriCityTime)) {
			mPlanTakeoffTimeZone.setText(mFlightDetailDto.oriCityTime);
			mForecastTakeoffTimeZone.setText(mFlightDetailDto.oriCityTime);
			mActualTakeoffTimeZone.setText(mFlightDetailDto.oriCityTime);
		} else {
			mTakeoffTimeZones.setVisibility(View.GONE);
		}
		// 到港
		if (!TextUtils.isEmpty(mFlightDetailDto.planLandTime)) {
			mPlanLandTime.setText(DateUtils.getTime(mFlightDetailDto.planLandTime));
		}
		if (!TextUtils.isEmpty(mFlightDetailDto.forecastLandTime)) {
			mForecastLandTime.setText(DateUtils.getTime(mFlightDetailDto.forecastLandTime));
		}
		if (!TextUtils.isEmpty(mFlightDetailDto.actualLandTime)) {
			mActualLandTime.setText(DateUtils.getTime(mFlightDetailDto.actualLandTime));
		}
		// Same rule for landing: one destination zone label fills three rows, or the zone row is
		// hidden.
		if (!TextUtils.isEmpty(mFlightDetailDto.desCityTime)) {
			mPlanLandTimeZone.setText(mFlightDetailDto.desCityTime);
			mForecastLandTimeZone.setText(mFlightDetailDto.desCityTime);
			mActualLandTimeZone.setText(mFlightDetailDto.desCityTime);
		} else {
			mLandTimeZones.setVisibility(View.GONE);
		}

		// For arrivals at HGH the check-in and boarding block is hidden, and the baggage tray
		// appears only when a tray value is known.
		if (isDesHangzhou(mFlightDetailDto)) {// 目的地为杭州
			mCheckInBoardGet.setVisibility(View.GONE);// 隐藏值机信息
			if (!TextUtils.isEmpty(mFlightDetailDto.luggageTray)) {
				mLuggageTrayContainer.setVisibility(View.VISIBLE);
				mLuggageTray.setText(mFlightDetailDto.luggageTray);
			}
		} else { // 目的地非杭州
		         // 显示值机和登机
			String labels[] = null;
			if (!TextUtils.isEmpty(mFlightDetailDto.checkInMsg)) {
				// 按半角或全角冒号拆分标签和值机柜台
				labels = mFlightDetailDto.checkInMsg.split(":|：");
			}
			// labels is null when checkInMsg is empty, so the label is cleared and the station
			// gets the raw message; a message made only of colons, such as "::", splits into an
			// empty array and takes the same path.
			if (labels == null || labels.length < 1) {
				mCheckinLabel.setText("");
				mCheckinStation.setText(mFlightDetailDto.checkInMsg);
			} else {
				// Example: "Counter：C12" gives label "Counter" and station "C12"; a message with
				// no colon becomes the label alone, and any parts after the second are ignored.
				mCheckinLabel.setText(labels[0]);
				if (labels.length >= 2) {
					mCheckinStation.setText(labels[1]);
				}
			}

			// Whether the camera icon is shown and whether it is enabled come from two separate
			// flags; a shown but disabled icon does not deliver clicks to onClick.
			mCheckinStationScreenshot.setVisibility(mFlightDetailDto.ciHasCamera == true ? View.VISIBLE : View.GONE); // 是否有摄像头
			mCheckinStationScreenshot.setEnabled(mFlightDetailDto.ciShowCamera); // 摄像头是否可用
			mCheckinStationScreenshot.setOnClickListener(this);

			// The map icon is hidden when there is no check-in code; when shown, a tap only shows
			// a placeholder message.
			if (TextUtils.isEmpty(mFlightDetailDto.checkIn)) {
				mCheckinStationMap.setVisibility(View.GONE);
			}
			mCheckinStationMap.setOnClickListener(this);

			if (!TextUtils.isEmpty(mFlightDetailDto.boardGet)) {
				mBoardGet.setText(mFlightDetailDto.boardGet);
			}
			mBoardGetScreenshot.setVisibility(mFlightDetailDto.bgHasCamera == true ? View.VISIBLE : View.GONE);
			mBoardGetScreenshot.setEnabled(mFlightDetailDto.bgShowCamera);
			mBoardGetScreenshot.setOnClickListener(this);

			// An empty gate value hides the boarding map icon; the same value is what the boarding
			// camera view receives.
			if (TextUtils.isEmpty(mFlightDetailDto.boardGet)) {
				mBoardGetMap.setVisibility(View.GONE);
			}
			mBoardGetMap.setOnClickListener(this);
		}
		// 根据是否设置关注显示“取消关注”或“关注”
		if (mFlightDetailDto.hasFocus) {
			mFocus.setText(R.string.flt_cancel_focus);
			mFocus.setBackgroundDrawable(getResources().getDrawable(R.drawable.comm_btn_bg_yellow));
		} else {
			mFocus.setText(R.string.flt_do_focus);			
			mFocus.setBackgroundDrawable(getResources().getDrawable(R.drawable.flight_btnbg02));
		}
		// The follow button's text and background are redrawn here after each successful toggle,
		// because rend runs again.
		mFocus.setOnClickListener(this);

		mShare.setOnClickListener(this);

		// The block shows when either text is non-empty; each occurrence of the flight number is
		// wrapped in a font tag that Html.fromHtml renders green. replaceAll treats flightNo as a
		// regular expression. Example: "CA1234/ZH5678" with flightNo "1234" highlights only
		// "1234".
		if (!TextUtils.isEmpty(mFlightDetailDto.mfdi) || !TextUtils.isEmpty(mFlightDetailDto.pairFlightNo)) {
			mMfdiContainer.setVisibility(View.VISIBLE);
			String flightNo = mFlightDetailDto.flightNo;
			if (mFlightDetailDto.mfdi != null) {
				mMfdi.setText(Html.fromHtml(mFlightDetailDto.mfdi.replaceAll(flightNo, "<font color='#2ca64f'>" + flightNo + "</font>")));						
			}
			if (mFlightDetailDto.pairFlightNo != null) {
				mPairFlightNo.setText(Html.fromHtml(mFlightDetailDto.pairFlightNo.replaceAll(flightNo, "<font color='#2ca64f'>" + flightNo + "</font>")));						
				// Keeps the paired flight text on one horizontally scrolling line.
				mPairFlightNo.setHorizontallyScrolling(true);
				mPairFlightNo.setFocusable(true);
			}			
		}
		// 根据是否已经登录显示未登录状态提示
		showUnregisterHint(TextUtils.isEmpty(mMyPrefs.getUserId()));
		mDelete.setOnClickListener(this);
		mRegister.setOnClickListener(this);
	}
	
	private void rotationIcon(final TextView icon,final FlightDetailDto flightDetailDto){
		// Posting with a 100 ms delay lets layout run first; during onCreate the view's width and
		// height are still zero, so the pivot would sit at the corner.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				doRotationIcon(icon,flightDetailDto);
			}
		}, 100);
	}
	
	private void doRotationIcon(TextView icon,FlightDetailDto flightDetailDto){
		
		// Both times must be positive, otherwise no animation runs.
		if (flightDetailDto.totalFlyTime>0 && flightDetailDto.hasFlyTime >0){
			com.nineoldandroids.view.ViewHelper.setPivotX(icon, icon.getWidth()/2.0f); 
			com.nineoldandroids.view.ViewHelper.setPivotY(icon, icon.getHeight()/2.0f); 
			// 按已飞行时间占总飞行时间的比例旋转，最大315度
			float step = 315.0f;
			// Example: hasFlyTime 60 of totalFlyTime 120 gives 157.5 degrees over 5000*157.5/315 =
			// 2500 ms; hasFlyTime 200 of 120 is capped at 315 degrees and 5000 ms.
			float rotation = Math.min(step, (flightDetailDto.hasFlyTime*step)/flightDetailDto.totalFlyTime);
			long duration = (long)((5000*rotation/step));
			// The animation always starts from 0, so it plays again each time rend runs.
			ObjectAnimator.ofFloat(icon, "rotation", 0.0f,rotation).setDuration(duration).start();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending follow request and stops listening for the login broadcast registered
		// in onCreate.
		cancelFocusTask();
		mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity; the follow and camera branches first check for a user id
		// and, without one, show the hint, with a camera-specific message for the camera icons.
		if (v == mFocus) {
			// 未登录状态，弹出提示
			if (TextUtils.isEmpty(mMyPrefs.getUserId())) {
				showUnregisterHint(true);
			} else {
				doFocus();
			}
		} else if (v == mShare) {
			doPrepareShare();
		} else if (v == mDelete) {// 隐藏提示条
			showUnregisterHint(false);
		} else if (v == mRegister) {// 跳转到登录页面
			// After login succeeds, the receiver registered in onCreate hides the hint on this
			// screen.
			startActivity(new Intent(this, UserLoginActivity.class).putExtra("UserLoginActivity.HAS_BACK_BTN_EXTRA", true).putExtra("UserLoginActivity.NO_BOTTOM_TAB_EXTRA", true));
		} else if (v == mCheckinStationScreenshot) {
			if (TextUtils.isEmpty(mMyPrefs.getUserId())) {
				showUnregisterHint(true, R.string.flt_unregister_hint_camera);
			} else {
				doCheckInScreenshot();
			}
		} else if (v == mBoardGetScreenshot) {
			if (TextUtils.isEmpty(mMyPrefs.getUserId())) {
				showUnregisterHint(true, R.string.flt_unregister_hint_camera);
			} else {
				doBoardGetScreenshot();
			}
		} else if (v == mCheckinStationMap) {
			showMessage("3D地图制定中……");
		} else if (v == mBoardGetMap) {
			showMessage("3D地图制定中……");
		}else if (v == mOriCity){//起飞机场介绍
			// The airport info object is serialized again with Gson and passed under the key that
			// AirportInfoActivity reads.
			Intent intent = new Intent(this, AirportInfoActivity.class);
			intent.putExtra("AirportInfoActivity.AIRPORT_INFO_EXTRA", new Gson().toJson(mFlightDetailDto.oriAirportInfo));
			startActivity(intent);
		}else if (v == mDesCity){//到达机场介绍
			Intent intent = new Intent(this, AirportInfoActivity.class);
			intent.putExtra("AirportInfoActivity.AIRPORT_INFO_EXTRA", new Gson().toJson(mFlightDetailDto.desAirportInfo));
			startActivity(intent);
		}
	}
	
	private void showUnregisterHint(boolean unregisterHint) {
		// A hint of 0 means that the default flt_unregister_hint message is used.
		showUnregisterHint(unregisterHint, 0);
	}

	/**
	 * 显示或隐藏未注册提示
	 */
	private void showUnregisterHint(boolean unregisterHint, int hint) {
		// Showing the hint also calls showMessage each time; hiding it shows no message.
		if (unregisterHint) {
			mUnregisterHint.setVisibility(View.VISIBLE);
			showMessage(hint == 0 ? R.string.flt_unregister_hint : hint);
		} else {
			mUnregisterHint.setVisibility(View.GONE);
		}
	}

	/**
	 * 关注
	 */
	public void doFocus() {
		String waitingMessage;
		// The waiting text is chosen from the current state before the request changes it.
		if (mFlightDetailDto.hasFocus) {
			waitingMessage = getString(R.string.flt_cancel_focus_waiting);
		} else {
			waitingMessage = getString(R.string.flt_do_focus_waiting);
		}
		cancelFocusTask();
		mFocusTask = new ApiAsyncTask<FlightFocusDto>(this, new ApiAsyncTask.OnTaskEventListener<FlightFocusDto>() {

			@Override
			public void prepareUrlVariables(Map<String, String> urlVariables) {
				urlVariables.put("flightId", String.valueOf(mFlightDetailDto.flightId));
				// The request asks for the opposite of the current state: following sends "false",
				// not following sends "true".
				urlVariables.put("doOrCancelFocus", mFlightDetailDto.hasFocus ? "false" : "true");
			}

			@Override
			public void onTaskBegin() {

			}

			@Override
			public void onTaskEnd(FlightFocusDto result) {
				// Success means a non-null result with an empty error. The message is chosen
				// before hasFocus flips, then rend redraws the button and a refresh broadcast goes
				// to the followed-flights screen. On failure the state is left unchanged.
				if (result != null && TextUtils.isEmpty(result.error)) {
					if (mFlightDetailDto.hasFocus) {
						showMessage(R.string.flt_cancel_focus_done);
					} else {
						showMessage(R.string.flt_do_focus_done);
					}
					mFlightDetailDto.hasFocus = !mFlightDetailDto.hasFocus;
					rend();
					// 刷新关注页面
					Intent refreshIntent = new Intent("FlightMyFocusActivity.ACTION_REFRESH");
					mLocalBroadcastManager.sendBroadcast(refreshIntent);
				} else {
					if (mFlightDetailDto.hasFocus) {
						showMessage(R.string.flt_cancel_focus_failed);
					} else {
						showMessage(R.string.flt_do_focus_failed);
					}
				}
			}
		}, waitingMessage);
		mFocusTask.execute(FlightFocusDto.class);
	}

	private void cancelFocusTask() {
		// Setting the field to null makes repeated calls do nothing.
		if (mFocusTask != null) {
			mFocusTask.cancel();
			mFocusTask = null;
		}
	}


	/*
	 * 分享
	 */
	private void doPrepareShare() {
		// The timestamp is shown so that it appears in the captured picture.
		mShareTime.setText(getString(R.string.flt_share_time) + DateUtils.formatDateTimeMinutes(new Date()));
		mShareTime.setVisibility(View.VISIBLE);
		// Deferring doShare by one message lets the newly visible timestamp be laid out and drawn
		// before capture.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				doShare();
			}
		});
		// The share button stays disabled until onPostExecute, which blocks repeated shares while
		// a save is running.
		showProgressBar(true);
		mShare.setEnabled(false);
	}

	private void doShare() {
		AsyncTask<Bitmap, Void, File> saveBitmapTask = new AsyncTask<Bitmap, Void, File>() {

			@Override
			protected File doInBackground(Bitmap... params) {
				// Writing the file happens off the main thread; only the bitmap capture runs on
				// it.
				return BitmapUtils.saveBitmap(getApplicationContext(),
						params[0]);
			}

			@Override
			protected void onPostExecute(File result) {
				showProgressBar(false);
				mShare.setEnabled(true);
				// If saving failed, the progress bar still stops and the button is re-enabled, but
				// no share screen opens.
				if (result != null && result.exists()) {
					startActivity(new Intent(getApplicationContext(),
							ShareImageActivity.class)
							.putExtra("ShareImageActivity.IMAGE_PATH_EXTRA",
									result.getPath()));
				}
			}
		};

		// The capture uses a white background and runs on the main thread; the timestamp is hidden
		// right after, so it shows only in the picture.
		Bitmap bitmap = BitmapUtils.getViewBitmap(mDetailContent,
				getResources().getColor(R.color.white));
		mShareTime.setVisibility(View.GONE);
		saveBitmapTask.execute(bitmap);
	}

	private void doCheckInScreenshot() {
		// Both camera views use the origin airport and terminal; the type code "ZJK" here and
		// "DJK" in doBoardGetScreenshot tells the check-in and boarding views apart.
		Intent intent = new Intent(this, MntDetailActivity.class);
		intent.putExtra("MntDetailActivity.TITLE_EXTRA",
				getString(R.string.mnt_screenshot));
		intent.putExtra("MntDetailActivity.AIRPORT_EXTRA",
				mFlightDetailDto.oriAirport);
		intent.putExtra("MntDetailActivity.TERMINAL_EXTRA",
				mFlightDetailDto.oriTerminal);
		intent.putExtra("MntDetailActivity.TYPE_EXTRA", "ZJK");
		intent.putExtra("MntDetailActivity.VALUE_EXTRA", mFlightDetailDto.checkIn);
		startActivity(intent);
	}
	
	private void doBoardGetScreenshot () {
		Intent intent = new Intent(this, MntDetailActivity.class);
		intent.putExtra("MntDetailActivity.TITLE_EXTRA",
				getString(R.string.mnt_screenshot));
		intent.putExtra("MntDetailActivity.AIRPORT_EXTRA",
				mFlightDetailDto.oriAirport);
		intent.putExtra("MntDetailActivity.TERMINAL_EXTRA",
				mFlightDetailDto.oriTerminal);
		intent.putExtra("MntDetailActivity.TYPE_EXTRA", "DJK");
		// The gate value sent here is the same one whose emptiness hides the boarding map icon in
		// rend.
		intent.putExtra("MntDetailActivity.VALUE_EXTRA", mFlightDetailDto.boardGet);
		startActivity(intent);
	}

	private boolean isDesHangzhou(FlightDetailDto dto) {
		// True only for the exact code "HGH"; a null code gives false.
		return "HGH".equals(dto.desAirport);
	}
}
