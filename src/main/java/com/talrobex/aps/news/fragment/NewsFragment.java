/*
 * Runs the airport status home screen. It shows the last cached NewsDto at once, then starts a
 * request to refresh it. A successful result is rendered and written back to the activity's
 * preferences as JSON. Tiles open the taxi, parking, screenshot and activities screens, each
 * passed the current airport code. The airport is kept across recreation through the saved
 * instance state. rend stores the shown DTO so that the taxi tile can read its taxiInfo.
 */
package com.talrobex.aps.news.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.BaseActivity;
import com.talrobex.aps.comm.fragment.ApiFragment;
import com.talrobex.aps.mnt.activity.MntDetailActivity;
import com.talrobex.aps.news.activity.NewsActiviesActivity;
import com.talrobex.aps.news.activity.TaxActivity;
import com.talrobex.aps.news.dto.NewsDto;
import com.talrobex.aps.park.activity.ParkingSituationActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

public class NewsFragment extends ApiFragment<NewsDto> {
	
	/**
	 * Preferences key under which the last successful NewsDto is stored as JSON.
	 */
	private static final String PREFS_NEWS_DTO = "NewsFragment.PREFS_ACTIVITIES_DTO";
	
	private SharedPreferences mPrefs;
	private NewsDto newsDto; // 实时新闻信息
	/**
	 * Airport code sent with the request and passed to every tile; a saved instance state replaces
	 * it.
	 */
	private String airport = "HGH";
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.news_index_fragment, null);
    }

	/**
	 * Passes NewsDto.class so the base class knows which type to parse responses into.
	 */
	public NewsFragment(){
        super(NewsDto.class);
    }
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        if (savedInstanceState != null){
        	airport = savedInstanceState.getString("airport");
        }
        
        getView().findViewById(R.id.news_tax).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Until rend has run, newsDto is null and taps on the taxi tile are ignored.
				if(newsDto != null){
					Intent intent = new Intent(getActivity(), TaxActivity.class);
					intent.putExtra("TaxActivity.TAXIINFO_EXTRA", newsDto.taxiInfo);
					intent.putExtra("TaxActivity.AIRPORT_EXTRA", airport);
					
					startActivity(intent);
				}				
			}
        	
        });
        
        getView().findViewById(R.id.news_parking).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ParkingSituationActivity.class);
				
				intent.putExtra("ParkingSituationActivity.AIRPORT_EXTRA", airport);
				
				startActivity(intent);				
			}
        	
        });
        
        // Both the row and its icon are disabled, and a disabled view does not deliver clicks, so
        // the listener below does not fire while they stay disabled.
        getView().findViewById(R.id.news_screenshot).setEnabled(false);
        getView().findViewById(R.id.news_screenshot_ico).setEnabled(false);
        
        getView().findViewById(R.id.news_screenshot).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MntDetailActivity.class);
				intent.putExtra("MntDetailActivity.TITLE_EXTRA", getString(R.string.mnt_screenshot));
				intent.putExtra("MntDetailActivity.AIRPORT_EXTRA", airport);
				intent.putExtra("MntDetailActivity.TYPE_EXTRA", "TAXI");
				intent.putExtra("MntDetailActivity.VALUE_EXTRA", "11111");
				startActivity(intent);				
			}
        	
        });        
        
      getView().findViewById(R.id.news_activity).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), NewsActiviesActivity.class);
				
				intent.putExtra("NewsActiviesActivity.AIRPORT_EXTRA", airport);
				intent.putExtra("NewsActiviesActivity.TYPE_EXTRA", "COMMON");
				startActivity(intent);				
			}
        	
        });	
      
		// mPrefs must be set before loadNewsDto and before onTaskEnd writes to it, so it is set
		// before execute().
		mPrefs = getActivity().getPreferences(Context.MODE_PRIVATE); 
		
		// Show the cached result first, then refresh from the server
		NewsDto newsDto = loadNewsDto();
		if (newsDto != null){
			rend(newsDto);
		}
        
		// Starts the refresh; the {airport} placeholder is filled through prepareUrlVariables.
		execute();
    }

	@Override
    public void prepareUrlVariables(Map<String, String> urlVariables) {
        // Only the airport is set here.
        urlVariables.put("airport", airport);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("airport", airport);
    }
    
    @Override
    public void onTaskBegin() {
    	// The progress bar is shown only when the host extends BaseActivity.
    	if (getActivity() instanceof BaseActivity){
            ((BaseActivity) getActivity()).showProgressBar(true);
    	}
    }
    
    @Override
    public void onTaskEnd(NewsDto result) {
    	if (getActivity() instanceof BaseActivity){
            ((BaseActivity) getActivity()).showProgressBar(false);
    	}

		// Only a result with an empty error is shown and cached; on failure the screen keeps the
		// cached data.
		if (result != null && TextUtils.isEmpty(result.error)) {
			rend(result);

			Gson gson = new Gson();
			// commit() writes synchronously, so the cache is on disk before this method returns.
			mPrefs.edit().putString(PREFS_NEWS_DTO, gson.toJson(result)).commit();
    	}
    }
    
    private void rend(NewsDto result){
    	// Every caller of rend updates this field, so the taxi tile always uses the data last
    	// shown.
    	newsDto = result; // kept for the taxi click handler
    	
    	TextView airport_terminal = (TextView)getView().findViewById(R.id.news_airport_terminal);
    	TextView times = (TextView)getView().findViewById(R.id.news_date);
    	TextView weather = (TextView)getView().findViewById(R.id.news_weather);
    	TextView delay = (TextView)getView().findViewById(R.id.news_flight_delay);
    	TextView level = (TextView)getView().findViewById(R.id.news_level);
    	
		// 获取天气Icon
		ImageView weatherIco = (ImageView) getView().findViewById(R.id.news_weather_ico);
        ImageLoader.getInstance().displayImage(result.weatherUrl, weatherIco);
    	
    	airport_terminal.setText(getString(R.string.app_name));
    	times.setText(result.time);
    	// For example, temperature "25" and condition "Sunny" give "25℃  Sunny".
    	weather.setText(result.temperature+"℃  "+result.condition);
    	// Builds the text from the delay label, the count and a suffix string.
    	delay.setText(getString(R.string.news_delay)+result.delayFlightCount+getString(R.string.news_jia));
    	level.setText(result.security);    	
    }

    /**
     * Returns null when nothing is cached or the stored JSON fails to parse; a parse error is
     * printed and otherwise ignored.
     */
    private NewsDto loadNewsDto() {
    	NewsDto dto = null;
    	String json = mPrefs.getString(PREFS_NEWS_DTO, null);
    	if (json != null) {
	    	try {
		    	Gson gson = new Gson();
		    	dto = gson.fromJson(json, NewsDto.class);
	    	} catch(Exception ex) {
	    		ex.printStackTrace();
	    	}
    	}
    	return dto;
    }    
}
