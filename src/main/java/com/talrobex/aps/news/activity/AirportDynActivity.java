/*
 * Airport status screen showing weather, date, delayed flight count and a security level, with
 * entries that open taxi, parking, screenshot and activity screens. On create it renders the last
 * successful response cached as JSON in the activity's preferences, then requests fresh data; each
 * successful response is rendered and written back to that cache. The airport defaults to HGH and
 * survives recreation through the saved instance state, and the T1/T2 tabs set the terminal,
 * update their labels and selection, and request again. rend keeps the latest result in newsDto,
 * which the taxi entry needs.
 */
package com.talrobex.aps.news.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.ApiBottomTabActivity;
import com.talrobex.aps.mnt.activity.MntDetailActivity;
import com.talrobex.aps.news.dto.AirportDynDto;
import com.talrobex.aps.park.activity.ParkingSituationActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import roboguice.inject.InjectView;

public class AirportDynActivity extends ApiBottomTabActivity<AirportDynDto> {

	/**
	 * Preference key under which the last successful response is stored as JSON.
	 */
	private static final String PREFS_AIRPORT_DYN_DTO = "AirportDynActivity.PREFS_ACTIVITIES_DTO";

	@InjectView(R.id.news_airport_terminal)
	private TextView news_airport_terminal;

	@InjectView(R.id.news_date)
	private TextView news_date;

	@InjectView(R.id.news_weather)
	private TextView news_weather;

	@InjectView(R.id.news_weather_ico)
	private ImageView news_weather_ico;

	@InjectView(R.id.news_flight_delay)
	private TextView news_flight_delay;

	@InjectView(R.id.news_level)
	private TextView news_level;

	@InjectView(R.id.news_parking)
	private LinearLayout news_parking;

	@InjectView(R.id.news_activity)
	private LinearLayout news_activity;

	@InjectView(R.id.news_screenshot)
	private LinearLayout news_screenshot;

	@InjectView(R.id.news_tax)
	private LinearLayout news_tax;

	@InjectView(R.id.news_index_t1)
	private TextView mT1View;
	@InjectView(R.id.news_index_t2)
	private TextView mT2View;
	@InjectView(R.id.news_index_airport_select)
	private View mAirportSelect;

	private String airport = "HGH";
	private String terminal;

	private SharedPreferences mPrefs;

	public AirportDynActivity() {
		super(AirportDynDto.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate and setContentView, since window features cannot be
		// requested once content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.news_index_fragment);

		mBtnTopLeft.setVisibility(View.VISIBLE);
		mTextTitle.setText(getString(R.string.main_home_menu_item_news));

		// Only the airport is restored; the terminal always starts at T1 after recreation.
		if (savedInstanceState != null) {
			airport = savedInstanceState.getString("airport");
		}

		// Labels depend on the airport: PVG uses the PVG terminal strings, any other value, HGH
		// included, the HGH strings.
		terminal = "T1";
		if ("PVG".equals(airport)) {
			mT1View.setText(R.string.comm_pvg_t1);
			mT2View.setText(R.string.comm_pvg_t2);
		} else {
			mT1View.setText(R.string.comm_hgh_t1);
			mT2View.setText(R.string.comm_hgh_t2);
		}
		mT1View.setSelected(true);
		mT2View.setSelected(false);
		mT1View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				terminal = "T1";
				if ("PVG".equals(airport)) {
					mT1View.setText(R.string.comm_pvg_t1);
					mT2View.setText(R.string.comm_pvg_t2);
				} else {
					mT1View.setText(R.string.comm_hgh_t1);
					mT2View.setText(R.string.comm_hgh_t2);
				}
				mT1View.setSelected(true);
				mT2View.setSelected(false);
				// Each tab click re-runs the request with a progress dialog, even if that tab was
				// already selected.
				executeWithProgressDialog(R.string.comm_msg_waiting);
			}
		});
		mT2View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				terminal = "T2";
				if ("PVG".equals(airport)) {
					mT1View.setText(R.string.comm_pvg_t1);
					mT2View.setText(R.string.comm_pvg_t2);
				} else {
					mT1View.setText(R.string.comm_hgh_t1);
					mT2View.setText(R.string.comm_hgh_t2);
				}
				mT1View.setSelected(false);
				mT2View.setSelected(true);
				executeWithProgressDialog(R.string.comm_msg_waiting);
			}
		});

		news_tax.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does nothing until a response has been rendered, since the taxi info comes from
				// newsDto.
				if (newsDto != null) {
					Intent intent = new Intent(getApplicationContext(), TaxActivity.class);
					intent.putExtra("TaxActivity.TAXIINFO_EXTRA", newsDto.taxiInfo);

					intent.putExtra("TaxActivity.AIRPORT_EXTRA", airport);
					intent.putExtra("TaxActivity.TERMINAL_EXTRA", "T1");

					startActivity(intent);
				}
			}
		});

		news_parking.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), ParkingSituationActivity.class);
				intent.putExtra("ParkingSituationActivity.AIRPORT_EXTRA", airport);
				startActivity(intent);
			}
		});

		news_screenshot.setEnabled(false);
		news_screenshot.findViewById(R.id.news_screenshot_ico).setEnabled(false);
		news_screenshot.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), MntDetailActivity.class);
				intent.putExtra(MntDetailActivity.TITLE_EXTRA, getString(R.string.mnt_screenshot));
				intent.putExtra(MntDetailActivity.AIRPORT_EXTRA, airport);
				intent.putExtra(MntDetailActivity.TERMINAL_EXTRA, "T1");

				intent.putExtra(MntDetailActivity.TYPE_EXTRA, MntDetailActivity.TYPE_TAXI);
				intent.putExtra(MntDetailActivity.VALUE_EXTRA, "11111");

				startActivity(intent);
			}
		});

		news_activity.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), NewsActiviesActivity.class);
				intent.putExtra("NewsActiviesActivity.AIRPORT_EXTRA", "");
				intent.putExtra("NewsActiviesActivity.TYPE_EXTRA", "OFFICIAL");
				startActivity(intent);
			}
		});

		mPrefs = getPreferences(MODE_PRIVATE);
		// Rendering the cached copy first fills the screen before the network result arrives; a
		// missing or unreadable cache yields null and is skipped.
		AirportDynDto newsDto = loadNewsDto();
		if (newsDto != null) {
			rend(newsDto);
		}
		// Fresh data is requested each time the activity is created.
		execute();
	}

	/**
	 * Returns the cached response, or null when nothing is stored or the stored JSON fails to
	 * parse.
	 */
	private AirportDynDto loadNewsDto() {
		AirportDynDto dto = null;
		String dtoJson = mPrefs.getString(PREFS_AIRPORT_DYN_DTO, null);
		if (dtoJson != null) {
			try {
				Gson gson = new Gson();
				dto = gson.fromJson(dtoJson, AirportDynDto.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return dto;
	}

	private AirportDynDto newsDto;

	/**
	 * Stores the result in newsDto for the click handlers and fills the text views; the weather
	 * line joins temperature, ℃ and condition, so 25 and Sunny give "25℃  Sunny".
	 */
	private void rend(AirportDynDto result) {
		newsDto = result;
		ImageLoader.getInstance().displayImage(result.weatherUrl, news_weather_ico);
		news_airport_terminal.setText(getString(R.string.app_name));
		news_date.setText(result.time);
		news_weather.setText(result.temperature + "℃" + "  " + result.condition);
		// The delay text is the news_delay string, the count, then the news_jia string.
		news_flight_delay.setText(getString(R.string.news_delay) + result.delayFlightCount
				+ getString(R.string.news_jia));
		news_level.setText(result.security);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so onCreate can restore the chosen airport after recreation.
		outState.putString("airport", airport);
	}

	@Override
	public void prepareUrlVariables(Map<String, String> urlVariables) {
		// Only the airport is sent; the selected terminal is not added here.
		urlVariables.put("airport", airport);
	}

	@Override
	public void onTaskBegin() {
		showProgressBar(true);
	}

	@Override
	public void onTaskEnd(AirportDynDto result) {
		showProgressBar(false);
		// A failed or error response leaves both the screen and the cache unchanged.
		if (result != null && TextUtils.isEmpty(result.error)) {
			rend(result);

			Gson gson = new Gson();
			// commit writes the preferences synchronously, so the cache is on disk before the
			// method returns.
			mPrefs.edit().putString(PREFS_AIRPORT_DYN_DTO, gson.toJson(result)).commit();
		}
	}
}
