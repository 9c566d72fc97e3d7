/*
 * Lists airport activities fetched from the API with a fixed airport and type, and caches the last
 * non-empty result as Gson JSON in this activity's private SharedPreferences. onCreate starts the
 * request and then reads the cached copy into mActivitiesDto, which is not added to the adapter;
 * only a fresh result fills the list. Tapping a row serializes mActivitiesDto into an Intent and
 * opens NewsActiviesActivity at that row's position.
 */
package com.talrobex.aps.news.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.google.gson.Gson;
import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.ApiActivity;
import com.talrobex.aps.news.adapter.NewsListAdapter;
import com.talrobex.aps.news.dto.ActivitiesDto;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.Map;

public class NewsListActivity extends ApiActivity<ActivitiesDto> implements OnItemClickListener {
	private final static String PREFS_ACTIVITIES_DTO = "NewsListActivity.PREFS_ACTIVITIES_DTO";
	
	private ListView mListView;
	private NewsListAdapter mAdapter;
	
	/**
	 * The DTO last read from the cache or saved from the API; onItemClick sends the tapped row
	 * position as the index into its activityList.
	 */
	private ActivitiesDto mActivitiesDto;
	
	private SharedPreferences mPrefs;
	private Gson mGson;
	
	public NewsListActivity() {
		super(ActivitiesDto.class);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.news_list);

		mTextTitle.setText(getString(R.string.main_home_menu_item_news));
		mListView = (ListView) findViewById(R.id.news_list);
		
		// getPreferences gives a file private to this activity, so the cache is not shared with
		// other screens.
		mPrefs = getPreferences(MODE_PRIVATE);
		mGson = new Gson();
		
		mAdapter = new NewsListAdapter(this);
		final ImageLoader imageLoader = ImageLoader.getInstance();  
        mAdapter.setImageLoader(imageLoader);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        
        // Image loading pauses during flings but keeps going during ordinary scrolling.
        PauseOnScrollListener listener = new PauseOnScrollListener(imageLoader, false, true);
        mListView.setOnScrollListener(listener);
        
		executeWithProgressDialog(R.string.comm_msg_waiting);

		// Fallback data for taps when no fresh result replaces it.
		mActivitiesDto = loadActivitiesDto();
	}
	
	private ActivitiesDto loadActivitiesDto() {
		// A missing key yields null, and unparsable JSON is logged and also yields null, so a bad
		// cache does not stop start-up.
		String json = mPrefs.getString(PREFS_ACTIVITIES_DTO, null);
		ActivitiesDto dto = null;
		if (json != null) {
			try {
				dto = mGson.fromJson(json, ActivitiesDto.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return dto;
	}
	
	@Override
	public void prepareUrlVariables(Map<String, String> urlVariables) {
		urlVariables.put("airport", "HGH");
		urlVariables.put("infoType", "COMMON");
	}

	@Override
	public void onTaskBegin() {
	}
	
	@Override
	public void onTaskEnd(ActivitiesDto result) {
		// The list is cleared on every result, so a failed or empty response leaves it empty even
		// when cached data exists.
		mAdapter.clear();
		if (result != null && TextUtils.isEmpty(result.error) && result.activityList != null && result.activityList.length > 0) {
			saveActivitiesDto(result);
		}
		
		mAdapter.notifyDataSetChanged();
	}
	
	private void saveActivitiesDto(ActivitiesDto activitiesDto) {
		if (activitiesDto == null || activitiesDto.activityList == null) {
			return;
		}

		// commit writes synchronously; mActivitiesDto is replaced so taps use the same data the
		// list now shows.
		mPrefs.edit().putString(PREFS_ACTIVITIES_DTO, mGson.toJson(activitiesDto)).commit();
		mActivitiesDto = activitiesDto;

		for (ActivitiesDto.Activity a : activitiesDto.activityList) {
			mAdapter.add(a);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// With no cached or fetched DTO, taps do nothing.
		if (mActivitiesDto != null && mActivitiesDto.activityList != null) {
			Intent intent = new Intent(this, NewsActiviesActivity.class);
			intent.putExtra(NewsActiviesActivity.DTO_EXTRA, mGson.toJson(mActivitiesDto));
			intent.putExtra(NewsActiviesActivity.DTO_POS_EXTRA, position);
			intent.putExtra(NewsActiviesActivity.TITLE_EXTRA, "机场动态");
			startActivity(intent);
		}
	}
}
