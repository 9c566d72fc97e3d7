/*
 * Shows a flight-guide screen: the user enters a flight number, a background ApiAsyncTask fetches
 * the flight's airport steps, and showGuide turns the result into a domestic or international step
 * panel, a guide list, F3 map markers and an indoor route through the valid steps. onCreate must
 * run first because it builds the map layers, bitmaps and animations that showGuide and
 * onItemClick reuse. The search result is kept in mDto together with mDomesticFlag and
 * mGotFlightInfo, so later taps on a step in onItemClick can switch the map to that step's floor,
 * redraw its markers and pin it. A new search resets the flags and cancels any earlier task.
 */
package com.talrobex.aps.flt.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.BaseActivity;
import com.talrobex.aps.comm.activity.WebViewActivity;
import com.talrobex.aps.flt.adapter.FlightGuideListAdapter;
import com.talrobex.aps.flt.data.FlightGuideItem;
import com.talrobex.aps.flt.dto.FlightMyFocusAirportMapDetailDto;
import com.talrobex.aps.map.widget.MyFrameLayout;
import com.talrobex.aps.utils.ApiAsyncTask;
import com.jalbemex.map3d.IndoorMapController;
import com.jalbemex.map3d.IndoorMapInfo;
import com.jalbemex.map3d.Position;
import com.jalbemex.map3d.RTMapView;
import com.jalbemex.map3d.XunluMap;
import com.jalbemex.map3d.layer.PinLayer;
import com.jalbemex.map3d.layer.PoiLayer;
import com.jalbemex.map3d.layer.build.IndoorLocationLayer;
import com.jalbemex.map3d.layer.build.IndoorPoi;
import com.jalbemex.map3d.layer.location.Compass;
import com.jalbemex.map3d.network.IndoorRoutePlanTool;
import com.jalbemex.map3d.vmap.NavigatePoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.oscim.core.GeoPoint;
import org.oscim.layers.marker.MarkerItem;

import roboguice.inject.InjectView;

public class FlightGuideActivity extends BaseActivity implements
		View.OnClickListener {
	@InjectView(R.id.edit_search_flight)
	private EditText mEditSearch;
	@InjectView(R.id.imageViewFlow)
	private ImageView mSearchBtn;
	@InjectView(R.id.guide_flow)
	private View mGuideFlow;
	@InjectView(R.id.guide_flow_domestic)
	private View mGuideFlowDomestic;
	@InjectView(R.id.guide_flow_international)
	private View mGuideFlowInternational;
	@InjectView(R.id.boarding_port)
	private TextView mBoardingPort;
	@InjectView(R.id.wait_boarding)
	private TextView mWaitingBoarding;
	@InjectView(R.id.secure_check)
	private TextView mSecureCheck;
	@InjectView(R.id.checkin_port)
	private TextView mCheckinPort;
	@InjectView(R.id.travel_flow)
	private FrameLayout mTravelFlow;
	@InjectView(R.id.travel_guide)
	private FrameLayout mTravelGuide;

	@InjectView(R.id.bianfang_check)
	private TextView mBianfangCheck;
	@InjectView(R.id.haiguan_check)
	private TextView mHaiguanCheck;
	@InjectView(R.id.jianyi_check)
	private TextView mJianyiCheck;
	@InjectView(R.id.boarding_layout)
	private View mLayoutBoarding;
	@InjectView(R.id.wait_layout)
	private View mLayoutWait;
	@InjectView(R.id.secure_layout)
	private View mLayoutSecure;
	@InjectView(R.id.checkin_layout)
	private View mLayoutCheckin;

	@InjectView(R.id.bianfang_layout)
	private View mLayoutBianfang;
	@InjectView(R.id.haiguan_layout)
	private View mLayoutHaiguan;
	@InjectView(R.id.jianyi_layout)
	private View mLayoutJianyi;

	/**
	 * Last search result that had no error; set in onTaskEnd before showGuide runs, and read by
	 * onItemClick to find the tapped step's coordinates and floor.
	 */
	private FlightMyFocusAirportMapDetailDto mDto;

	@InjectView(R.id.list)
	private ListView mList;
	private FlightGuideListAdapter mAdapter;
	/**
	 * At most one search is tracked: doSearch cancels the previous task before creating a new one,
	 * and onDestroy cancels the current one.
	 */
	private ApiAsyncTask<FlightMyFocusAirportMapDetailDto> mSearchTask;
	Animation animationIn;
	Animation animationOut;

	@InjectView(R.id.v1)
	private View v1;
	@InjectView(R.id.v2)
	private View v2;
	@InjectView(R.id.v3)
	private View v3;
	@InjectView(R.id.v4)
	private View v4;

	@InjectView(R.id.v11)
	private View v11;
	@InjectView(R.id.v22)
	private View v22;
	@InjectView(R.id.v33)
	private View v33;
	@InjectView(R.id.v44)
	private View v44;
	@InjectView(R.id.v55)
	private View v55;
	@InjectView(R.id.v66)
	private View v66;
	@InjectView(R.id.v77)
	private View v77;

	@InjectView(R.id.map_view)
	private RTMapView mMapView;

	@InjectView(R.id.map_panel)
	private MyFrameLayout mapPanel;
	/**
	 * False from the start of each search until showGuide runs; onTabClick uses it to decide
	 * whether tab 1 may open.
	 */
	private boolean mGuideShown = false;
	private String floor = "F1";
	/**
	 * Chosen again on every showGuide call; it selects both the panel that is filled and the index
	 * mapping that onItemClick uses.
	 */
	private boolean mDomesticFlag = true;
	/**
	 * onItemClick does nothing while this is false, so taps between a new search and its result,
	 * or after a failed search, are ignored.
	 */
	private boolean mGotFlightInfo = false;
	/**
	 * Holds at most one point, the first valid F3 step, because a point is added only while the
	 * list is empty; cleared at the start of each showGuide.
	 */
	private ArrayList<GeoPoint> geoPoints3 = new ArrayList<GeoPoint>();
	/**
	 * Receives the same mPoiLayerend reference once per valid step; cleared at the start of each
	 * showGuide.
	 */
	private ArrayList<PoiLayer<MarkerItem>> mPoiLayerends = new ArrayList<PoiLayer<MarkerItem>>();
	private IndoorMapController.IndoorMapUpdateListener mMapListener;
	private PinLayer<MarkerItem> mPinLayer;
	private IndoorRoutePlanTool mIndoorRoutePlanTool;
	private IndoorLocationLayer<MarkerItem> mLocationLayer;
	/**
	 * Valid steps in list order; the first becomes the route start, the last the stop, and the
	 * rest the waypoints.
	 */
	ArrayList<IndoorPoi> indoorPois = new ArrayList<IndoorPoi>();
	/**
	 * The one marker layer, created and added in onCreate; showGuide and onItemClick clear and
	 * refill it instead of adding new layers.
	 */
	PoiLayer<MarkerItem> mPoiLayerend = null;
	private PoiLayer<MarkerItem> mPoiLayerenduer;
	/**
	 * Start and end marker icons decoded once in onCreate; they stay null if the asset cannot be
	 * opened.
	 */
	private Bitmap bmStart = null;
	private Bitmap bmEnd = null;
	private ArrayList<GeoPoint> geoPoints;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set first because every step below reads the injected view fields.
		setContentView(R.layout.flt_guide);

		mBtnTopRight.setVisibility(View.INVISIBLE);
		mGuideFlow.setVisibility(View.GONE);

		mTextTitle.setText(R.string.main_home_menu_item_guide);
		// Only a non-empty entry starts a search, but true is returned in every case, so the
		// editor action is consumed even when the box is empty.
		mEditSearch
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (v.getText().length() > 0) {
							closeSoftKeypad();
							doSearch();
						}
						return true;
					}
				});

		XunluMap.getInstance().setContext(this);
		mIndoorRoutePlanTool = new IndoorRoutePlanTool(mMapView);

		// 指南针控件
		ImageView compassView = (ImageView) findViewById(R.id.compass);
		final Compass compass = new Compass(this, mMapView.map(),
				compassView);
		mMapView.map().layers().add(compass);
		// Each tap moves the compass one mode along the cycle C2D, C3D, OFF and back to C2D; any
		// other mode goes to C2D.
		compassView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (compass.getMode() == Compass.Mode.C2D)
					compass.setMode(Compass.Mode.C3D);
				else if (compass.getMode() == Compass.Mode.C3D)
					compass.setMode(Compass.Mode.OFF);
				else
					compass.setMode(Compass.Mode.C2D);

			}
		});
		// 创建位图显示室内定位
		try {
			BitmapFactory.decodeStream(getAssets().open(
					"icon_locr_normal.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The location layer, pin layer and compass are each added to the map's layer list once
		// here and are never re-added later.
		mLocationLayer = new IndoorLocationLayer<MarkerItem>(mMapView.map(),
				null, this);
		mMapView.map().layers().add(mLocationLayer);

		mMapView.zoomTo(new Position(30.234849, 120.432322, 16));

		mPinLayer = new PinLayer<MarkerItem>(mMapView.map(),
				getApplicationContext());
		mMapView.map().layers().add(mPinLayer);

		mapPanel.setMapView(mMapView);

		animationIn = AnimationUtils
				.loadAnimation(this, R.anim.flt_guide_flow_show_left);
		animationOut = AnimationUtils
				.loadAnimation(this, R.anim.flt_guide_flow_hide_left);
		// The panel is set to GONE only when the slide-out ends, so it stays visible while the
		// animation plays.
		animationOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mGuideFlow.setVisibility(View.GONE);

			}
		});

		// Hidden until a search succeeds; showGuide shows it again and attaches its listener.
		mSearchBtn.setVisibility(View.GONE);

		mMapView.setPoiTappedCallback(mPoiCallback);
		// Created once here; later code only calls removeAllPoi and addPoi on it.
		mPoiLayerend = new PoiLayer<MarkerItem>(mMapView.map());
		mMapView.map().layers().add(mPoiLayerend);
		try {
			// If opening the first asset throws, the second is not attempted, and both icons stay
			// null.
			bmStart = BitmapFactory.decodeStream(getAssets().open(
					"user_start.png"));
			bmEnd = BitmapFactory.decodeStream(getAssets()
					.open("user_end.png"));

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Route results from startPlan in showGuide arrive here; a failure shows the library's
		// error text as a long toast.
		mMapView.setOnRouteCallback(new RTMapView.OnRouteCallback() {

			@Override
			public boolean onRouteFinished(ArrayList<NavigatePoint> result,
					float length) {
				return false;
			}

			@Override
			public boolean onRouteFailed(String errorString) {
				Toast.makeText(FlightGuideActivity.this, errorString,
						Toast.LENGTH_LONG).show();
				return false;
			}
		});

		// The map starts on F3 with an empty route, the same floor that showGuide draws its
		// markers on.
		mMapView.changeFloor("F3");
		mMapView.getRouteLayer().resetPath();

	}

	private void initLayers() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelSearchTask();
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Tab 1 opens only after a search has shown a guide (mGuideShown); any other tab opens at once.
	 */
	private void onTabClick(int idx) {
		if (idx == 1) {
			if (mGuideShown) {
				setCurrentTab(idx);
			} else {
				// The OK button has an empty handler; the dialog is dismissed by the button press
				// itself.
				new AlertDialog.Builder(this)
						.setMessage("请查询航班后再查看 谢谢！")
						.setPositiveButton(R.string.comm_btn_ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).create().show();
			}
		} else {
			setCurrentTab(idx);
		}
	}

	private void setCurrentTab(int index) {
	}

	/**
	 * Starts a flight lookup for the text in the search box; the result reaches onTaskEnd, which
	 * passes it on to showGuide, or to an alert or message.
	 */
	public void doSearch() {

		closeSoftKeypad();
		// Any earlier task is cancelled first, so only the newest search is tracked in
		// mSearchTask.
		cancelSearchTask();
		// Both flags are reset before the request, so step taps and tab 1 stay locked until
		// showGuide runs for this result; a failed or empty search leaves them false.
		mGotFlightInfo = false;
		mGuideShown = false;
		// The flight number is read once here and captured by the callback, so later edits to the
		// box do not change this request.
		final String flightNo = mEditSearch.getText().toString();
		mSearchTask = new ApiAsyncTask<FlightMyFocusAirportMapDetailDto>(this,
				new ApiAsyncTask.OnTaskEventListener<FlightMyFocusAirportMapDetailDto>() {

					@Override
					public void prepareUrlVariables(Map<String, String> params) {
						params.put("flightNo", flightNo);
						params.put("airportSpot", "0");
					}

					@Override
					public void onTaskBegin() {

					}

					@Override
					public void onTaskEnd(FlightMyFocusAirportMapDetailDto result) {
						// Four outcomes: no error and steps present runs showGuide; no error with
						// a null or empty step list shows the no-result alert; an error text is
						// shown as a message; a null result does nothing.
						if (result != null && TextUtils.isEmpty(result.error)) {
							mDto = result;
							System.out.println(result);
							if (result.myFocusFlightMapList == null || result.myFocusFlightMapList.length == 0) {
								showAlert(R.string.flt_query_no_result);
							} else {
								showGuide(result);
							}
						} else if (result != null
								&& !TextUtils.isEmpty(result.error)) {
							showMessage(result.error);
						}
					}
				}, getString(R.string.flt_query_waiting));
		mSearchTask.execute(FlightMyFocusAirportMapDetailDto.class);
	}

	private void cancelSearchTask() {
		// Setting the field to null makes a second call a no-op.
		if (mSearchTask != null) {
			mSearchTask.cancel();
			mSearchTask = null;
		}
	}

	@SuppressWarnings("deprecation")
	private void showGuide(FlightMyFocusAirportMapDetailDto dto) {

		// 清除上一次操作的图标
		if (mPoiLayerenduer != null) {
			mPoiLayerenduer.removeAllPoi();
			mMapView.map().layers().remove(mPoiLayerenduer);
		}
		// Shared lists and markers are cleared first, so repeated searches do not pile up old
		// points or waypoints.
		mPoiLayerends.clear();
		geoPoints3.clear();
		indoorPois.clear();
		mPoiLayerend.removeAllPoi();
		mGotFlightInfo = true;
		mEditSearch.setText(dto.flightNo);
		mGuideFlow.setVisibility(View.VISIBLE);
		mGuideFlow.startAnimation(animationIn);
		mGuideShown = true;

		// Domestic if any leg is a domestic flight, otherwise international.
		mDomesticFlag = false;
		for (int i = 0; i < dto.myFocusFlightMapList.length; i++) {
			if (dto.myFocusFlightMapList[i].flightType.contains("D")) {
				mDomesticFlag = true;
				break;
			}
		}
		mSearchBtn.setVisibility(View.VISIBLE);
		mSearchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDomesticFlag) {
					final Intent intent = new Intent(getApplicationContext(),
							WebViewActivity.class);
					intent.putExtra("WebViewActivity.TITLE_EXTRA",
							getResources().getString(
									R.string.main_home_menu_item_guide));
					intent.putExtra("WebViewActivity.URL_EXTRA",
							getString(R.string.api_base_url) + "/platform/html5/flightguide/menu.html?country=D");
					intent.putExtra("WebViewActivity.PULL_TO_REFRESH_ENABLED",
							false);
					intent.putExtra("WebViewActivity.SCROLLBAR_ENABLED", false);
					startActivity(intent);
				} else {
					final Intent intent = new Intent(getApplicationContext(),
							WebViewActivity.class);
					intent.putExtra("WebViewActivity.TITLE_EXTRA",
							getResources().getString(
									R.string.main_home_menu_item_guide));
					intent.putExtra("WebViewActivity.URL_EXTRA",
							getString(R.string.api_base_url) + "/platform/html5/flightguide/menu.html?country=I");
					intent.putExtra("WebViewActivity.PULL_TO_REFRESH_ENABLED",
							false);
					intent.putExtra("WebViewActivity.SCROLLBAR_ENABLED", false);
					startActivity(intent);
				}
			}
		});

		// A new adapter on each call, so the list holds only the item set for the current flight
		// type.
		mAdapter = new FlightGuideListAdapter(this);
		if (mDomesticFlag) {
			// Domestic mapping: step 0 is check-in, step 1 security, and step 2 both boarding and
			// waiting. The labels are looked up inside the domestic panel, so the fields point at
			// that panel's views rather than at the other panel's views with the same ids.
			mBoardingPort = (TextView) mGuideFlowDomestic
					.findViewById(R.id.boarding_port);
			mWaitingBoarding = (TextView) mGuideFlowDomestic
					.findViewById(R.id.wait_boarding);
			mSecureCheck = (TextView) mGuideFlowDomestic
					.findViewById(R.id.secure_check);
			mCheckinPort = (TextView) mGuideFlowDomestic
					.findViewById(R.id.checkin_port);
			// The boarding label shows a placeholder when step 2 is missing or has no name, and
			// gets a click listener only when the step is named.
			if (dto.myFocusFlightMapList.length > 2
					&& dto.myFocusFlightMapList[2] != null) {
				mBoardingPort
						.setText(TextUtils.isEmpty(dto.myFocusFlightMapList[2].nameChinese) ? "未分配"
								: dto.myFocusFlightMapList[2].nameChinese);

				if (dto.myFocusFlightMapList[2].nameChinese != null
						&& !dto.myFocusFlightMapList[2].nameChinese.equals(""))
					mBoardingPort.setOnClickListener(this);
				mWaitingBoarding.setText(dto.myFocusFlightMapList[2].nameChinese);
				mWaitingBoarding.setOnClickListener(this);
			} else {
				mBoardingPort.setText("未分配");
			}
			// Security is hidden when there is no step 1 or it has no name.
			if (dto.myFocusFlightMapList.length > 1 && dto.myFocusFlightMapList[1].nameChinese != null
					&& !dto.myFocusFlightMapList[1].nameChinese.equals("")) {
				mSecureCheck.setText(dto.myFocusFlightMapList[1].nameChinese);
				mSecureCheck.setVisibility(View.VISIBLE);
				mSecureCheck.setOnClickListener(this);
			} else {
				mSecureCheck.setVisibility(View.GONE);
			}
			// Reading step 0 without a length check relies on onTaskEnd calling showGuide only for
			// a non-empty list.
			if (dto.myFocusFlightMapList[0].nameChinese != null
					&& !dto.myFocusFlightMapList[0].nameChinese.equals("")) {
				mCheckinPort.setText(dto.myFocusFlightMapList[0].nameChinese);
				mCheckinPort.setVisibility(View.VISIBLE);
				mCheckinPort.setOnClickListener(this);
				v4.setVisibility(View.VISIBLE);
			} else {
				mCheckinPort.setVisibility(View.GONE);
			}
			mGuideFlowDomestic.setVisibility(View.VISIBLE);
			mGuideFlowInternational.setVisibility(View.GONE);
			for (FlightGuideItem item : FlightGuideItem.domestic) {
				mAdapter.add(item);
			}
		} else {
			// International mapping: 0 check-in, 1 jianyi, 2 haiguan, 3 bianfang, 4 security, and
			// 5 both boarding and waiting; onItemClick uses the same indexes.
			mBoardingPort = (TextView) mGuideFlowInternational
					.findViewById(R.id.boarding_port);
			mWaitingBoarding = (TextView) mGuideFlowInternational
					.findViewById(R.id.wait_boarding);
			mSecureCheck = (TextView) mGuideFlowInternational
					.findViewById(R.id.secure_check);
			mBianfangCheck = (TextView) mGuideFlowInternational
					.findViewById(R.id.bianfang_check);
			mHaiguanCheck = (TextView) mGuideFlowInternational
					.findViewById(R.id.haiguan_check);
			mJianyiCheck = (TextView) mGuideFlowInternational
					.findViewById(R.id.jianyi_check);
			mCheckinPort = (TextView) mGuideFlowInternational
					.findViewById(R.id.checkin_port);
			if (dto.myFocusFlightMapList.length > 5
					&& dto.myFocusFlightMapList[5] != null) {
				mBoardingPort
						.setText(TextUtils.isEmpty(dto.myFocusFlightMapList[5].nameChinese) ? "未分配"
								: dto.myFocusFlightMapList[5].nameChinese);

				if (dto.myFocusFlightMapList[5].nameChinese != null
						&& !dto.myFocusFlightMapList[5].nameChinese.equals(""))
					mBoardingPort.setOnClickListener(this);
			} else {
				mBoardingPort.setText("未分配");
			}
			// Unlike the domestic branch, the waiting label is hidden here when step 5 is missing
			// or unnamed.
			if (dto.myFocusFlightMapList.length > 5 && dto.myFocusFlightMapList[5].nameChinese != null
					&& !dto.myFocusFlightMapList[5].nameChinese.equals("")) {
				mWaitingBoarding
						.setText(dto.myFocusFlightMapList[5].nameChinese);
				mWaitingBoarding.setVisibility(View.VISIBLE);
				mWaitingBoarding.setOnClickListener(this);
			} else {
				mWaitingBoarding.setVisibility(View.GONE);
			}
			if (dto.myFocusFlightMapList.length > 4 && dto.myFocusFlightMapList[4].nameChinese != null
					&& !dto.myFocusFlightMapList[4].nameChinese.equals("")) {
				mSecureCheck.setText(dto.myFocusFlightMapList[4].nameChinese);
				mSecureCheck.setVisibility(View.VISIBLE);
				mSecureCheck.setOnClickListener(this);
			} else {
				mSecureCheck.setVisibility(View.GONE);
			}
			if (dto.myFocusFlightMapList.length > 3 && dto.myFocusFlightMapList[3].nameChinese != null
					&& !dto.myFocusFlightMapList[3].nameChinese.equals("")) {
				mBianfangCheck.setText(dto.myFocusFlightMapList[3].nameChinese);
				mBianfangCheck.setVisibility(View.VISIBLE);
				mBianfangCheck.setOnClickListener(this);
			} else {
				mBianfangCheck.setVisibility(View.GONE);
			}
			if (dto.myFocusFlightMapList.length > 2 && dto.myFocusFlightMapList[2].nameChinese != null
					&& !dto.myFocusFlightMapList[2].nameChinese.equals("")) {
				mHaiguanCheck.setText(dto.myFocusFlightMapList[2].nameChinese);
				mHaiguanCheck.setVisibility(View.VISIBLE);
				mHaiguanCheck.setOnClickListener(this);
			} else {
				mHaiguanCheck.setVisibility(View.GONE);
			}
			if (dto.myFocusFlightMapList.length > 1 && dto.myFocusFlightMapList[1].nameChinese != null
					&& !dto.myFocusFlightMapList[1].nameChinese.equals("")) {
				mJianyiCheck.setText(dto.myFocusFlightMapList[1].nameChinese);
				mJianyiCheck.setVisibility(View.VISIBLE);
				mJianyiCheck.setOnClickListener(this);
			} else {
				mJianyiCheck.setVisibility(View.GONE);
			}
			if (dto.myFocusFlightMapList[0].nameChinese != null
					&& !dto.myFocusFlightMapList[0].nameChinese.equals("")) {
				mCheckinPort.setText(dto.myFocusFlightMapList[0].nameChinese);
				mCheckinPort.setVisibility(View.VISIBLE);
				mCheckinPort.setOnClickListener(this);
				v77.setVisibility(View.VISIBLE);
			} else {
				mCheckinPort.setVisibility(View.GONE);
			}
			System.out.println(dto.myFocusFlightMapList[0].nameChinese);
			// Only the panel that matches the flight type is visible after this.
			mGuideFlowDomestic.setVisibility(View.GONE);
			mGuideFlowInternational.setVisibility(View.VISIBLE);
			for (FlightGuideItem item : FlightGuideItem.international) {
				mAdapter.add(item);
			}
		}

		mList.setAdapter(mAdapter);

		int length = dto.myFocusFlightMapList.length;
		System.out.println("length--->" + length);
		geoPoints = new ArrayList<GeoPoint>();
		// 画线路
		// bmStart画起点，bmEnd画终点，bmpEnd画中间
		geoPoints.clear();
		int floor3Pos = -1;
		for (int i = 0; i < length; i++) {
			float x = dto.myFocusFlightMapList[i].xcoord;
			float y = dto.myFocusFlightMapList[i].ycoord;
			String name = dto.myFocusFlightMapList[i].nameChinese;
			String floor = dto.myFocusFlightMapList[i].floor;
			// A step counts only when both coordinates are non-zero and both name and floor are
			// non-empty; for example, a step with x equal to 0 gets no marker and no route stop.
			if (x != 0 && y != 0 && !TextUtils.isEmpty(name)
					&& !TextUtils.isEmpty(floor)) {
				GeoPoint g = mMapView.createGeoPoint(x, y);
				Bitmap bmpEnd = null;

				try {
					// The middle-step icon is decoded again for each valid step, and it is null if
					// the asset cannot be opened.
					bmpEnd = BitmapFactory.decodeStream(getAssets().open(
							"cenpop.png"));
				} catch (IOException e) {
					e.printStackTrace();
				}
				geoPoints.add(g);
				// Markers are drawn only for F3 steps, because the map is switched to F3 below.
				// The icon depends on the position in the full list: with 4 steps, step 0 gets the
				// start icon, step 3 the end icon and steps 1 and 2 the middle icon, so if step 0
				// is invalid no start icon is drawn.
				if (floor.equals("F3")) {
					if (i == 0) {
						mPoiLayerend.addPoi(bmStart, g);
					} else if (i == length - 1) {
						mPoiLayerend.addPoi(bmEnd, g);
					} else {
						mPoiLayerend.addPoi(bmpEnd, g);
					}
				}

				if (floor.equals("F3")) {
					// The pin layer is cleared and given geoPoints3 on every F3 step, but the list
					// only ever holds the first F3 point.
					if (geoPoints3.size() == 0)
						geoPoints3.add(g);
					mPinLayer.removeAllItems();
					mPinLayer.setGeoPoints(geoPoints3);
				}

				mPoiLayerends.add(mPoiLayerend);

				// 室内路线规划
				IndoorPoi indoorPoi = new IndoorPoi(name, "", g, floor);

				indoorPois.add(indoorPoi);
				System.out.println("floor-->" + floor);
			}
			if (floor3Pos == -1 && "f3".equalsIgnoreCase(floor)) {
				floor3Pos = i;
			}
		}

		// The floor switch and route reset come after the markers are added, so the F3 markers are
		// shown on the floor they belong to.
		mMapView.changeFloor("F3");
		mMapView.getRouteLayer().resetPath();

		// 室内路线规划
		if (indoorPois.size() >= 2) {
			IndoorMapInfo imi = mMapView.map().getIndoorMapController()
					.getCurrentIndoorMapInfo();
			mIndoorRoutePlanTool.setIndoorMapInfo(imi);
			mIndoorRoutePlanTool.setStart(indoorPois.get(0));
			mIndoorRoutePlanTool.setStop(indoorPois.get(indoorPois.size() - 1));

			ArrayList<IndoorPoi> indoorPoistemp = new ArrayList<IndoorPoi>();
			for (int i = 0; i < indoorPois.size(); i++) {
				if (indoorPois.get(i) != null) {
					indoorPoistemp.add(indoorPois.get(i));
				}
			}
			// The last is removed before the first so the indices do not shift. For [A, B, C, D],
			// this gives [B, C], the waypoints between the start A and the stop D.
			indoorPoistemp.remove(indoorPoistemp.size() - 1);
			indoorPoistemp.remove(0);
			// With exactly two stops, both removals leave an empty waypoint list, so the route
			// goes straight from start to stop.
			mIndoorRoutePlanTool.setPois(indoorPoistemp);
			// The plan's outcome is delivered to the route callback set in onCreate.
			mIndoorRoutePlanTool.startPlan();
		}
		mMapView.getRouteLayer().resetPath();
	}

	/**
	 * Shows one view in the group for the flight type and hides the rest of that group. A step
	 * label and its layout share a case: domestic uses v1 to v4, and international uses v11 for
	 * boarding, v22 waiting, v33 security, v44 bianfang, v55 haiguan, v66 jianyi and v77 check-in.
	 * Any other id changes nothing.
	 */
	private void setRod(View v, boolean domesticFlag) {
		if (domesticFlag) {
			switch (v.getId()) {
			case R.id.boarding_layout:
			case R.id.boarding_port:
				v1.setVisibility(View.VISIBLE);
				v2.setVisibility(View.GONE);
				v3.setVisibility(View.GONE);
				v4.setVisibility(View.GONE);
				break;
			case R.id.wait_layout:
			case R.id.wait_boarding:
				v1.setVisibility(View.GONE);
				v2.setVisibility(View.VISIBLE);
				v3.setVisibility(View.GONE);
				v4.setVisibility(View.GONE);
				break;
			case R.id.secure_layout:
			case R.id.secure_check:
				v1.setVisibility(View.GONE);
				v2.setVisibility(View.GONE);
				v3.setVisibility(View.VISIBLE);
				v4.setVisibility(View.GONE);
				break;
			case R.id.checkin_layout:
			case R.id.checkin_port:
				v1.setVisibility(View.GONE);
				v2.setVisibility(View.GONE);
				v3.setVisibility(View.GONE);
				v4.setVisibility(View.VISIBLE);
				break;
			}
		} else {
			switch (v.getId()) {
			case R.id.boarding_layout:
			case R.id.boarding_port:
				v11.setVisibility(View.VISIBLE);
				v22.setVisibility(View.GONE);
				v33.setVisibility(View.GONE);
				v44.setVisibility(View.GONE);
				v55.setVisibility(View.GONE);
				v66.setVisibility(View.GONE);
				v77.setVisibility(View.GONE);
				break;
			case R.id.wait_layout:
			case R.id.wait_boarding:
				v11.setVisibility(View.GONE);
				v22.setVisibility(View.VISIBLE);
				v33.setVisibility(View.GONE);
				v44.setVisibility(View.GONE);
				v55.setVisibility(View.GONE);
				v66.setVisibility(View.GONE);
				v77.setVisibility(View.GONE);
				break;
			case R.id.secure_layout:
			case R.id.secure_check:
				v11.setVisibility(View.GONE);
				v22.setVisibility(View.GONE);
				v33.setVisibility(View.VISIBLE);
				v44.setVisibility(View.GONE);
				v55.setVisibility(View.GONE);
				v66.setVisibility(View.GONE);
				v77.setVisibility(View.GONE);
				break;
			case R.id.checkin_layout:
			case R.id.checkin_port:
				v11.setVisibility(View.GONE);
				v22.setVisibility(View.GONE);
				v33.setVisibility(View.GONE);
				v44.setVisibility(View.GONE);
				v55.setVisibility(View.GONE);
				v66.setVisibility(View.GONE);
				v77.setVisibility(View.VISIBLE);
				break;
			case R.id.bianfang_layout:
			case R.id.bianfang_check:
				v11.setVisibility(View.GONE);
				v22.setVisibility(View.GONE);
				v33.setVisibility(View.GONE);
				v44.setVisibility(View.VISIBLE);
				v55.setVisibility(View.GONE);
				v66.setVisibility(View.GONE);
				v77.setVisibility(View.GONE);
				break;
			case R.id.haiguan_layout:
			case R.id.haiguan_check:
				v11.setVisibility(View.GONE);
				v22.setVisibility(View.GONE);
				v33.setVisibility(View.GONE);
				v44.setVisibility(View.GONE);
				v55.setVisibility(View.VISIBLE);
				v66.setVisibility(View.GONE);
				v77.setVisibility(View.GONE);
				break;
			case R.id.jianyi_layout:
			case R.id.jianyi_check:
				v11.setVisibility(View.GONE);
				v22.setVisibility(View.GONE);
				v33.setVisibility(View.GONE);
				v44.setVisibility(View.GONE);
				v55.setVisibility(View.GONE);
				v66.setVisibility(View.VISIBLE);
				v77.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * Registered with the map in onCreate; a tap reports true for a non-null POI and false for
	 * null, and a long press always reports false.
	 */
	public RTMapView.OnPoiTappedCallback mPoiCallback = new RTMapView.OnPoiTappedCallback() {
		/**
		 * 覆盖物处理
		 */
		@Override
		public boolean onPoiTapped(IndoorPoi indoorPoi) {
			if (indoorPoi != null)
				return true;
			return false;
		}

		@Override
		public boolean onPoiLongPressed(IndoorPoi indoorPoi) {
			return false;
		}
	};

	/**
	 * Maps a tapped step layout to its index in mDto's list, using the same indexes showGuide uses
	 * for labels, then moves the map to that step's floor, redraws that floor's markers and pins
	 * the step. It needs mGotFlightInfo, which is true only after showGuide ran for mDto.
	 */
	public void onItemClick(View v) {

		if (!mGotFlightInfo)
			return;
		int index = -1;
		if (mDomesticFlag) {
			switch (v.getId()) {
			case R.id.boarding_layout:
				index = 2;

				break;
			case R.id.wait_layout:
				index = 2;
				break;
			case R.id.secure_layout:
				index = 1;
				break;
			case R.id.checkin_layout:
				index = 0;
				break;
			}
		} else {
			switch (v.getId()) {
			case R.id.boarding_layout:
				index = 5;
				break;
			case R.id.wait_layout:
				index = 5;
				break;
			case R.id.secure_layout:
				index = 4;
				break;
			case R.id.checkin_layout:
				index = 0;
				break;
			case R.id.bianfang_layout:
				index = 3;
				break;
			case R.id.haiguan_layout:
				index = 2;
				break;
			case R.id.jianyi_layout:
				index = 1;
				break;
			}
		}
		// Shorter lists stop here; for example, an international list of 3 steps with security
		// tapped gives index 4 and returns without touching the map.
		if (index >= mDto.myFocusFlightMapList.length) {
			return;
		}
		float x = mDto.myFocusFlightMapList[index].xcoord;
		float y = mDto.myFocusFlightMapList[index].ycoord;
		String name = mDto.myFocusFlightMapList[index].nameChinese;
		String floor = mDto.myFocusFlightMapList[index].floor;
		// The point is built before the name and floor check, and it becomes the single pin below.
		GeoPoint g = mMapView.createGeoPoint(x, y);

		// Steps with an empty name or floor leave the map as it is.
		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(floor)) {
			setRod(v, mDomesticFlag);

			// Only F1 to F4 show a floor message; any other non-empty floor still switches the map
			// without a message.
			if (floor.equals("F1")) {

				showMessage("当前为F1");
			} else if (floor.equals("F2")) {
				showMessage("当前为F2");
			} else if (floor.equals("F3")) {
				showMessage("当前为F3");
			} else if (floor.equals("F4")) {
				showMessage("当前为F4");

			}
			mMapView.changeFloor(floor);
			mMapView.getRouteLayer().resetPath();
			// 切换楼层或者刷新的时候清空之前的poi
			mPoiLayerend.removeAllPoi();

			// Every step on the tapped step's floor gets a marker. Unlike showGuide, there is no
			// coordinate or name check here, and the icon again follows the list index: in a
			// 6-step list, with steps 4 and 5 on this floor, step 4 gets the middle icon and step
			// 5 the end icon.
			for (int k = 0; k < mDto.myFocusFlightMapList.length; k++) {
				if (floor.equals(mDto.myFocusFlightMapList[k].floor)) {

					float xtemp = mDto.myFocusFlightMapList[k].xcoord;
					float ytemp = mDto.myFocusFlightMapList[k].ycoord;
					Bitmap bmpEnd = null;
					try {
						bmpEnd = BitmapFactory.decodeStream(getAssets().open(
								"cenpop.png"));
					} catch (IOException e) {
						e.printStackTrace();
					}
					GeoPoint gtemp = mMapView.createGeoPoint(xtemp, ytemp);
					if (k == 0) {
						mPoiLayerend.addPoi(bmStart, gtemp);
					} else if (k == mDto.myFocusFlightMapList.length - 1) {

						mPoiLayerend.addPoi(bmEnd, gtemp);
					} else {
						mPoiLayerend.addPoi(bmpEnd, gtemp);
					}

				}
			}
			ArrayList<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
			geoPoints.add(g);
			// The pin layer is cleared before it is given the new point, so only the tapped step
			// is pinned.
			mPinLayer.removeAllItems();
			mPinLayer.setGeoPoints(geoPoints);
		}
	}
}
