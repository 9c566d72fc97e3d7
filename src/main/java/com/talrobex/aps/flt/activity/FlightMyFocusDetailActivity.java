/*
 * Shows the detail screen for one followed flight, built from two JSON intent extras: a Flight and
 * a tree of FocusFlightDetail rows. onCreate parses both extras, sets the title, and calls addItem
 * for each top-level row; addItem recurses into child rows and wires each clickable row to
 * doItemClick, doItemClickURL or doShowCamera, which start other screens. The focus button runs an
 * ApiAsyncTask that toggles mFocusFlight.hasFocus on success, redraws the button through rend and
 * sends a local refresh broadcast. The share button temporarily shows a flight-number header,
 * snapshots mContainer to a file in the background and opens the share screen with that file.
 */
package com.talrobex.aps.flt.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.BaseActivity;
import com.talrobex.aps.comm.activity.ShareImageActivity;
import com.talrobex.aps.comm.activity.WebViewActivity;
import com.talrobex.aps.flt.dto.FlightFocusDto;
import com.talrobex.aps.flt.dto.FlightMyFocusDetailDto;
import com.talrobex.aps.flt.dto.FlightMyFocusDetailDto.FocusFlightDetail;
import com.talrobex.aps.flt.dto.FlightMyFocusDto.Flight;
import com.talrobex.aps.flt.dto.FlightSuggestDto;
import com.talrobex.aps.mnt.activity.MntDetailActivity;
import com.talrobex.aps.news.activity.WeatherActivity;
import com.talrobex.aps.park.activity.ParkingSuggestionsActivity;
import com.talrobex.aps.srv.activity.SecurityActivity;
import com.talrobex.aps.utils.ApiAsyncTask;
import com.talrobex.aps.utils.ApiAsyncTask.OnTaskEventListener;
import com.talrobex.aps.utils.BitmapUtils;
import com.talrobex.aps.utils.DateUtils;
import com.talrobex.aps.utils.FlightUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 我的关注航班动态
 * 
 * 
 */
public class FlightMyFocusDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Both extras hold JSON strings that onCreate parses with Gson, and both parsed objects are
	 * used without a null check, so a caller must always supply them.
	 */
	public static final String FOCUS_FLIGHT_EXTRA = "FlightMyFocusDetailActivity.FOCUS_FLIGHT_EXTRA";
	public static final String FOCUS_DETAIL_EXTRA = "FlightMyFocusDetailActivity.FOCUS_DETAIL_EXTRA";

	/**
	 * doItemClick matches these labels by prefix (startsWith), so a server label that begins with
	 * LABEL_WEATHER and has extra text after it still opens the weather screen.
	 */
	public static final String LABEL_WEATHER = "机场天气";
	public static final String LABEL_SUGGEST = "指南";
	public static final String LABEL_PARKING_SUGGESTIONS = "车库建议";// 车库建议
	public static final String LABEL_SECURITY = "安检须知";// 安检须知
	public static final String LABEL_MAP = "机场地图";// 机场地图
	public static final String LABEL_TRAFFIC = "交通指南";// 交通指南

	/**
	 * doShowCamera uses these as title prefixes to pick a camera type code; addItem gives rows
	 * titled exactly TITLE_MNT_DJK or TITLE_MNT_ZJK no label and no label click.
	 */
	public static final String TITLE_MNT_DJK = "登机"; // 登机口
	public static final String TITLE_MNT_AJK = "安检"; // 安检口
	public static final String TITLE_MNT_ZJK = "值机"; // 值机口

	/**
	 * mContainer holds the whole row tree and is also the view captured as the share image.
	 */
	@InjectView(R.id.my_focus_detail)
	private LinearLayout mContainer;
	@InjectView(R.id.aircorpIcon)
	private ImageView mAircorpIcon;
	/**
	 * Made visible only while a share snapshot is prepared; doShare hides it again right after
	 * capture.
	 */
	@InjectView(R.id.flightNoContainer)
	private LinearLayout mFlightNoContainer;
	@InjectView(R.id.flightNo)
	private TextView mFlightNo;
	@InjectView(R.id.flt_share_time)
	private TextView mShareTime;
	@InjectView(R.id.focus)
	private TextView mFocus;
	@InjectView(R.id.share)
	private TextView mShare;

	private LocalBroadcastManager mLocalBroadcastManager;
	private Handler mHandler;

	private LayoutInflater mInflater;
	private FlightMyFocusDetailDto mFocusDetail;
	private Flight mFocusFlight;

	/**
	 * Kept so that a new request, or onDestroy, can cancel the previous one before it is replaced.
	 */
	private ApiAsyncTask<FlightFocusDto> mFocusTask;

	/**
	 * getAirport and getTerminal prefer whichever side of the flight uses one of these codes.
	 */
	private List<String> mAirports;
	private ApiAsyncTask<FlightSuggestDto> mSuggestTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flt_my_focus_detail);

		// 隐藏右上角按钮
		mBtnTopRight.setVisibility(View.INVISIBLE);

		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		mHandler = new Handler();

		mAirports = new ArrayList<String>();
		mAirports.add("SHA");
		mAirports.add("PVG");

		mInflater = LayoutInflater.from(this);

		Gson gson = new Gson();
		// Parsing must finish before the title and rows are built, since both read these objects.
		mFocusFlight = gson.fromJson(getIntent().getStringExtra(FOCUS_FLIGHT_EXTRA), Flight.class);
		mFocusDetail = gson.fromJson(getIntent().getStringExtra(FOCUS_DETAIL_EXTRA), FlightMyFocusDetailDto.class);

		// The company can be null, empty or the literal text "null"; in each case the title is the
		// bare flight number, otherwise the two are joined, e.g. "XX" and "123" give "XX123".
		if (mFocusFlight.company == null || mFocusFlight.company.equals("null") || mFocusFlight.company.equals("")) {
			mTextTitle.setText(mFocusFlight.flightNo);
		} else {
			mTextTitle.setText(mFocusFlight.company + mFocusFlight.flightNo);
		}
		mAircorpIcon.setImageResource(FlightUtils.getAirCorpIcon(mFocusFlight.flightNo));
		// Copies the final title so the share header shows the same text.
		mFlightNo.setText(mTextTitle.getText());

		// Top-level rows are added with root true; addItem adds their children itself with root
		// false.
		for (FocusFlightDetail detail : mFocusDetail.myFocusFlightDetailList) {
			addItem(detail, mContainer, true);
		}

		// Sets the focus button's text and background and registers the focus and share listeners.
		rend();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops any focus or suggest request still held by this screen.
		cancelFocusTask();
		cancelSuggestTask();
	}

	/**
	 * Inflates one row, fills it from detail, appends it to container and recurses into children.
	 * Root rows keep their background and may show an index; child rows show the connector line
	 * and lose the content background. Some titles rewrite detail itself, which changes how the
	 * row reacts to clicks. Every detail must have a non-null title, since title.equals is called
	 * on it.
	 */
	private void addItem(final FocusFlightDetail detail, LinearLayout container, boolean root) {

		// Inflated without attaching, so the row is added to container only once it is fully
		// built.
		View view = mInflater.inflate(R.layout.flt_my_focus_detail_item, container, false);

		ImageView line = (ImageView) view.findViewById(R.id.line);
		if (!root) {
			LinearLayout content = (LinearLayout) view.findViewById(R.id.content);
			line.setVisibility(View.VISIBLE);
			content.setBackgroundDrawable(null);
		}

		TextView index = (TextView) view.findViewById(R.id.index);
		if (root && !TextUtils.isEmpty(detail.index)) {
			index.setText(detail.index);
		} else {
			index.setVisibility(View.GONE);
		}

		TextView title = (TextView) view.findViewById(R.id.title);
		if ("交通方式".equals(detail.title) || "联检".equals(detail.title)) {

			title.setVisibility(View.GONE);
		}
		// "机场交通" rows are shown with the shorter title "交通" and no connector line.
		if ("机场交通".equals(detail.title)) {
			title.setText("交通");
			line.setVisibility(View.GONE);
		} else if ("检验检疫".equals(detail.title)) {

			title.setText(detail.title);
			line.setVisibility(View.GONE);

			// The detail is rewritten with a label and a page URL built from api_base_url. Because
			// the label is now non-empty, the check below attaches doItemClick, whose final branch
			// opens this URL in a web view.
			detail.label = "检验检疫";
			detail.interfaceUrl = getString(R.string.api_base_url) + "/hgh_platform/html5/flightguide/InternationalInspection_content.html";
		} else {
			title.setText(detail.title);
		}

		TextView desc = (TextView) view.findViewById(R.id.desc);
		// desc2 is used only when desc is non-empty, and is appended on a new line; with an empty
		// desc the view is hidden.
		if (!TextUtils.isEmpty(detail.desc)) {
			if (!TextUtils.isEmpty(detail.desc2)) {
				desc.setText(detail.desc + "\n" + detail.desc2);
			} else {

				desc.setText(detail.desc);
			}
		} else {

			if ("4".equals(detail.index)) {

				desc.setVisibility(View.GONE);
			} else {

				desc.setVisibility(View.GONE);
			}
		}

		TextView label = (TextView) view.findViewById(R.id.label);
		ImageView arrow = (ImageView) view.findViewById(R.id.arrow);
		LinearLayout item = (LinearLayout) view.findViewById(R.id.item);
		// The label's click listener is set only when the label is non-empty and the title is
		// neither boarding nor check-in, so doItemClick never sees an empty label.
		if (TextUtils.isEmpty(detail.label) || detail.title.equals(TITLE_MNT_DJK) || detail.title.equals(TITLE_MNT_ZJK)) {

			label.setVisibility(View.GONE);
			arrow.setVisibility(View.GONE);
		} else {

			label.setText(detail.label);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					doItemClick(mFocusFlight, detail);
				}
			});
		}

		// A row whose URL contains one of these three section names gets an arrow and a
		// doItemClickURL listener. This replaces any listener set just above, so such rows open
		// the URL page instead of the label action.
		if (!TextUtils.isEmpty(detail.interfaceUrl)
				&& (detail.interfaceUrl.indexOf("国际出发") != -1 || detail.interfaceUrl.indexOf("国内出发") != -1 || detail.interfaceUrl
								.indexOf("国际到达") != -1)) {
			arrow.setVisibility(View.VISIBLE);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					doItemClickURL(mFocusFlight, detail);
				}
			});
		}
		// These checks run after the arrow may have been made visible, so they hide it again for
		// boarding rows and "值机方式" labels.
		if (detail.title.equals("登机")) {

			arrow.setVisibility(View.GONE);
		}
		if ("值机方式".equals(detail.label)) {

			arrow.setVisibility(View.GONE);
		}

		ImageView showCamera = (ImageView) view.findViewById(R.id.showCamera);
		// hasCamera decides whether the icon exists at all; showCamera only sets its enabled
		// state, while the listener is attached either way.
		if (detail.hasCamera) {
			showCamera.setEnabled(detail.showCamera);
			showCamera.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					doShowCamera(mFocusFlight, detail);
				}
			});
		} else {

			showCamera.setVisibility(View.GONE);
		}

		LinearLayout subItems = (LinearLayout) view.findViewById(R.id.subItems);
		// Children are nested inside this row's subItems layout with root false; a null list adds
		// none.
		if (detail.sonMyFocusFltDetails != null) {
			for (FocusFlightDetail subDetail : detail.sonMyFocusFltDetails) {
				addItem(subDetail, subItems, false);
			}
		}

		if (view.getVisibility() == View.GONE) {
			System.out.println("隐藏");
		} else {
			System.out.println("显示");
		}

		container.addView(view);
	}

	/**
	 * Picks a camera type code from the title prefix, with the flight's gate or check-in value
	 * where one applies. A title starting with TITLE_MNT_DJK gives "DJK" with flight.boardGet; a
	 * title matching no prefix keeps the default "AJK" with an empty value.
	 */
	private void doShowCamera(Flight flight, FocusFlightDetail detail) {
		String type = "AJK";
		String value = "";
		if (detail.title.startsWith(TITLE_MNT_AJK)) {
			type = "AJK";
		} else if (detail.title.startsWith(TITLE_MNT_DJK)) {
			type = "DJK";
			value = flight.boardGet;
		} else if (detail.title.startsWith(TITLE_MNT_ZJK)) {
			type = "ZJK";
			value = flight.checkIn;
		}

		Intent intent = new Intent(this, MntDetailActivity.class);
		intent.putExtra("MntDetailActivity.TITLE_EXTRA", getString(R.string.mnt_screenshot));
		intent.putExtra("MntDetailActivity.AIRPORT_EXTRA", getAirport(flight));
		intent.putExtra("MntDetailActivity.TERMINAL_EXTRA", getTerminal(flight));
		intent.putExtra("MntDetailActivity.TYPE_EXTRA", type);
		intent.putExtra("MntDetailActivity.VALUE_EXTRA", value);
		startActivity(intent);
	}

	/**
	 * Uses the same substring tests, in the same order, as addItem, so any URL without the first
	 * two section names gets the third title. Pull-to-refresh and the scrollbar are turned off.
	 */
	private void doItemClickURL(Flight flight, FocusFlightDetail detail) {
		Intent intent = new Intent(this, WebViewActivity.class);
		if (detail.interfaceUrl.indexOf("国际出发") != -1) {
			intent.putExtra("WebViewActivity.TITLE_EXTRA", "国际出发");
		} else if (detail.interfaceUrl.indexOf("国内出发") != -1) {
			intent.putExtra("WebViewActivity.TITLE_EXTRA", "国内出发");
		} else {
			intent.putExtra("WebViewActivity.TITLE_EXTRA", "国际到达");
		}
		intent.putExtra("WebViewActivity.URL_EXTRA", detail.interfaceUrl);
		intent.putExtra("WebViewActivity.PULL_TO_REFRESH_ENABLED", false);
		intent.putExtra("WebViewActivity.SCROLLBAR_ENABLED", false);
		startActivity(intent);
	}

	/**
	 * Tests the label prefixes in a fixed order and takes the first match, so the order decides
	 * the target when a label starts with more than one prefix.
	 */
	private void doItemClick(Flight flight, FocusFlightDetail detail) {
		if (detail.label.startsWith(LABEL_WEATHER)) {
			Intent intent = new Intent(this, WeatherActivity.class);
			intent.putExtra("WeatherActivity.ORIAIRPORT_EXTRA", flight.oriAirport);
			intent.putExtra("WeatherActivity.DESAIRPORT_EXTRA", flight.desAirport);
			startActivity(intent);
		} else if (detail.label.startsWith(LABEL_PARKING_SUGGESTIONS)) {// 车库建议

			Intent intent = new Intent(this, ParkingSuggestionsActivity.class);
			intent.putExtra("ParkingSituationActivity.AIRPORT_EXTRA", getAirport(flight));
			intent.putExtra("ParkingSituationActivity.TERMINAL_EXTRA", getTerminal(flight));
			intent.putExtra("ParkingSituationActivity.FLIGHTID_EXTRA", String.valueOf(flight.flightId));
			startActivity(intent);

		} else if (detail.label.startsWith(LABEL_SECURITY)) {// 安检须知

			Intent intent = new Intent(this, SecurityActivity.class);
			startActivity(intent);

		} else if (detail.label.startsWith(LABEL_MAP)) {// 机场地图

		} else if (detail.label.startsWith(LABEL_TRAFFIC)) {// 交通指南

			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("WebViewActivity.TITLE_EXTRA", getResources().getString(R.string.main_home_menu_item_traffic));
			intent.putExtra("WebViewActivity.URL_EXTRA", getString(R.string.api_base_url) + "/hgh_platform/html5/tmp/transport.html");
			intent.putExtra("WebViewActivity.PULL_TO_REFRESH_ENABLED", false);
			intent.putExtra("WebViewActivity.SCROLLBAR_ENABLED", false);
			startActivity(intent);

		} else if (detail.label.startsWith(LABEL_SUGGEST)) {

			doSuggest();

		} else if (detail.label.startsWith("值机方式")) {

		} else {

			// Any other label opens its interfaceUrl only when it has an http or https scheme;
			// otherwise a message naming the URL is shown.
			if (!detail.interfaceUrl.startsWith("http://") && !detail.interfaceUrl.startsWith("https://")) {

				showMessage(getString(R.string.comm_msg_url_err, detail.interfaceUrl));
			} else {

				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("WebViewActivity.TITLE_EXTRA", detail.label);
				intent.putExtra("WebViewActivity.URL_EXTRA", detail.interfaceUrl);
				startActivity(intent);
			}
		}
	}

	/**
	 * Returns the origin when it is in mAirports and has a terminal, otherwise the destination
	 * under the same test, otherwise the origin. For example, origin "ABC" with destination "PVG"
	 * and desTerminal "T2" gives "PVG". getTerminal applies the same test, so the airport and
	 * terminal always come from the same side.
	 */
	private String getAirport(Flight flight) {
		return mAirports.contains(flight.oriAirport) && !TextUtils.isEmpty(flight.oriTerminal) ? flight.oriAirport : mAirports.contains(flight.desAirport)
				&& !TextUtils.isEmpty(flight.desTerminal) ? flight.desAirport : flight.oriAirport;
	}

	private String getTerminal(Flight flight) {
		return mAirports.contains(flight.oriAirport) && !TextUtils.isEmpty(flight.oriTerminal) ? flight.oriTerminal : mAirports.contains(flight.desAirport)
				&& !TextUtils.isEmpty(flight.desTerminal) ? flight.desTerminal : flight.oriTerminal;
	}

	/**
	 * Toggles focus on the server: doOrCancelFocus is "true" when the flight is not followed and
	 * "false" when it is. hasFocus is flipped only when the result is non-null and its error is
	 * empty. The success and failure messages are chosen from the state before the flip.
	 */
	public void doFocus() {
		String waitingMsg;
		if (mFocusFlight.hasFocus) {

			waitingMsg = getString(R.string.flt_cancel_focus_waiting);
		} else {

			waitingMsg = getString(R.string.flt_do_focus_waiting);
		}

		// Only one focus request is held at a time; any earlier one is cancelled first.
		cancelFocusTask();
		mFocusTask = new ApiAsyncTask<FlightFocusDto>(this, new OnTaskEventListener<FlightFocusDto>() {
			@Override
			public void prepareUrlVariables(Map<String, String> urlVariables) {

				urlVariables.put("flightId", String.valueOf(mFocusFlight.flightId));
				urlVariables.put("doOrCancelFocus", mFocusFlight.hasFocus ? "false" : "true");
			}

			@Override
			public void onTaskBegin() {
			}

			@Override
			public void onTaskEnd(FlightFocusDto result) {
				if (result != null && TextUtils.isEmpty(result.error)) {

					if (mFocusFlight.hasFocus) {

						showMessage(R.string.flt_cancel_focus_done);
					} else {

						showMessage(R.string.flt_do_focus_done);
					}

					// Flipped after the message is chosen, since the message describes the action
					// just completed.
					mFocusFlight.hasFocus = !mFocusFlight.hasFocus;

					rend();

					// Sent so that any listener for this action can reload its list after the
					// change.
					Intent intent = new Intent("FlightMyFocusActivity.ACTION_REFRESH");
					mLocalBroadcastManager.sendBroadcast(intent);
				} else {

					if (mFocusFlight.hasFocus) {

						showMessage(R.string.flt_cancel_focus_failed);
					} else {

						showMessage(R.string.flt_do_focus_failed);
					}
				}
			}
		}, waitingMsg);
		mFocusTask.execute(FlightFocusDto.class);
	}

	private void cancelFocusTask() {

		if (mFocusTask != null) {

			mFocusTask.cancel();
			mFocusTask = null;
		}
	}

	/**
	 * Reapplies the focus button's text and background from hasFocus; called from onCreate and
	 * after each successful toggle. Setting the same listeners again just replaces them.
	 */
	protected void rend() {

		mFocus.setOnClickListener(this);
		mShare.setOnClickListener(this);

		if (mFocusFlight.hasFocus) {

			mFocus.setText(R.string.flt_cancel_focus);
			mFocus.setBackgroundDrawable(getResources().getDrawable(R.drawable.comm_btn_bg_yellow));
		} else {

			mFocus.setText(R.string.flt_do_focus);
			mFocus.setBackgroundDrawable(getResources().getDrawable(R.drawable.flight_btnbg02));
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mFocus) {

			doFocus();
		} else if (v == mShare) {

			doPrepareShare();
		}
	}

	/**
	 * Shows the share time and flight-number header, then posts doShare to the main thread's queue
	 * so the header change can be laid out before capture. The share button stays disabled until
	 * onPostExecute enables it again.
	 */
	private void doPrepareShare() {
		mShareTime.setText(getString(R.string.flt_share_time) + DateUtils.formatDateTimeMinutes(new Date()));
		mFlightNoContainer.setVisibility(View.VISIBLE);

		mHandler.post(new Runnable() {
			@Override
			public void run() {

				doShare();
			}
		});

		showProgressBar(true);
		mShare.setEnabled(false);
	}

	/**
	 * Captures the bitmap on the main thread and writes it to a file in the background. When the
	 * file exists, the share screen opens with its path; otherwise only the progress bar and share
	 * button are restored.
	 */
	private void doShare() {
		AsyncTask<Bitmap, Void, File> asyncTask = new AsyncTask<Bitmap, Void, File>() {
			@Override
			protected File doInBackground(Bitmap... params) {

				return BitmapUtils.saveBitmap(getApplicationContext(), params[0]);
			}

			@Override
			protected void onPostExecute(File result) {

				showProgressBar(false);
				mShare.setEnabled(true);

				if (result != null && result.exists()) {

					startActivity(new Intent(getApplicationContext(), ShareImageActivity.class).putExtra("ShareImageActivity.IMAGE_PATH_EXTRA", result.getPath()));
				}
			}
		};

		// The capture must come before the header is hidden, or the image would not contain it.
		Bitmap bitmap = BitmapUtils.getViewBitmap(mContainer, getResources().getColor(R.color.white));
		mFlightNoContainer.setVisibility(View.GONE);

		asyncTask.execute(bitmap);
	}

	/**
	 * Requests suggestions for this flight id. On success it passes the result to
	 * FlightSuggestActivity as JSON; on failure nothing is shown beyond the waiting message that
	 * the task is given.
	 */
	public void doSuggest() {
		cancelSuggestTask();
		mSuggestTask = new ApiAsyncTask<FlightSuggestDto>(this, new OnTaskEventListener<FlightSuggestDto>() {
			@Override
			public void prepareUrlVariables(Map<String, String> urlVariables) {

				urlVariables.put("flightId", String.valueOf(mFocusFlight.flightId));
			}

			@Override
			public void onTaskBegin() {
			}

			@Override
			public void onTaskEnd(FlightSuggestDto result) {
				if (result != null && TextUtils.isEmpty(result.error)) {

					Intent intent = new Intent(getApplicationContext(), FlightSuggestActivity.class);
					intent.putExtra("FlightSuggestActivity.SUGGEST_DTO", new Gson().toJson(result));
					startActivity(intent);
				}
			}
		}, getString(R.string.comm_msg_waiting));
		mSuggestTask.execute(FlightSuggestDto.class);
	}

	private void cancelSuggestTask() {

		if (mSuggestTask != null) {

			mSuggestTask.cancel();
			mSuggestTask = null;
		}
	}
}
