/*
 * Fetches weather for an origin and a destination airport, whose codes come from the launching
 * Intent, and fills two matching panels with icon, date, airport name, temperature and condition.
 * The request starts in onCreate. onTaskEnd fills the views only when the result is non-null and
 * its error is empty; otherwise they keep their layout defaults.
 */
package com.talrobex.aps.news.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.ApiActivity;
import com.talrobex.aps.news.dto.WeatherDto;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import roboguice.inject.InjectView;

public class WeatherActivity extends ApiActivity<WeatherDto> {
	public static final String ORIAIRPORT_EXTRA = "WeatherActivity.ORIAIRPORT_EXTRA";
	
	public static final String DESTAIRPORT_EXTRA = "WeatherActivity.DESAIRPORT_EXTRA";
	
	@InjectView(R.id.news_from_weather_ico)
	private ImageView weatherIco;
	@InjectView(R.id.news_from_weather_date)
	private TextView weatherDate;
	@InjectView(R.id.news_from_airport_name)
	private TextView airportName;
	@InjectView(R.id.news_from_airport_temp)
	private TextView airportTemp;
	@InjectView(R.id.news_from_airport_weather)
	private TextView weather;
	@InjectView(R.id.news_to_weather_ico)
	private ImageView toWeatherIco;
	@InjectView(R.id.news_to_weather_date)
	private TextView toWeatherDate;
	@InjectView(R.id.news_to_airport_name)
	private TextView toAirportName;
	@InjectView(R.id.news_to_airport_temp)
	private TextView toAirportTemp;
	@InjectView(R.id.news_to_airport_weather)
	private TextView toWeather;
	
	/**
	 * The shared ImageLoader instance, assigned before the request starts so onTaskEnd can use it.
	 */
	ImageLoader imageLoader;
	
	public WeatherActivity() {
		super(WeatherDto.class);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_weathers);
		mBtnTopRight.setVisibility(View.INVISIBLE);
		mTextTitle.setText(R.string.news_airport_weather);
		imageLoader = ImageLoader.getInstance();
		executeWithProgressDialog(R.string.comm_msg_waiting);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void prepareUrlVariables(Map<String, String> urlVariables) {
		// A missing extra puts a null value into the map.
		urlVariables.put("oriAirport", getIntent().getStringExtra(ORIAIRPORT_EXTRA));
		urlVariables.put("desAirport", getIntent().getStringExtra(DESTAIRPORT_EXTRA));
	}

	@Override
	public void onTaskBegin() {
	}
	
	@Override
	public void onTaskEnd(WeatherDto result) {
		if(result != null && TextUtils.isEmpty(result.error)) {
			// The icon string is handed to ImageLoader, which loads the image asynchronously into
			// the view.
			imageLoader.displayImage(result.oriIcon,weatherIco);  
			weatherDate.setText(result.nowDate);
			airportName.setText(result.oriAirportName);
			// A value such as 25 gets the unit sign appended, while an empty value shows blank
			// text rather than a lone sign.
			if(TextUtils.isEmpty(result.oriCurrentTemp)) {
				airportTemp.setText("");
			} else {
				airportTemp.setText(result.oriCurrentTemp + "\u2103");
			}
			
			weather.setText(result.oriWeather);
			
			imageLoader.displayImage(result.desIcon,toWeatherIco);
			// Both panels show the same nowDate.
			toWeatherDate.setText(result.nowDate);
			toAirportName.setText(result.desAirportName);
			
			if(TextUtils.isEmpty(result.desCurrentTemp)) {
				toAirportTemp.setText("");
			} else {
				toAirportTemp.setText(result.desCurrentTemp + "\u2103");
			}
			toWeather.setText(result.desWeather);
		}
	}
}
