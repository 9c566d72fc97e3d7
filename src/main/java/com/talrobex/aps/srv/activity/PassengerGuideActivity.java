/*
 * Lists the passenger-guide services for one airport, fetched with the airport code as the only
 * URL variable. The request starts from onCreate under a progress dialog, and onTaskEnd refills an
 * AirportServiceAdapter whose images come from the shared ImageLoader. Tapping the entry whose
 * title equals the common-phone string opens PhoneListActivity for the same airport. Any other
 * entry opens WebViewActivity with that entry's title and content URL.
 */
package com.talrobex.aps.srv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.ApiActivity;
import com.talrobex.aps.comm.activity.WebViewActivity;
import com.talrobex.aps.srv.adapter.AirportServiceAdapter;
import com.talrobex.aps.srv.dto.AirportServiceDto;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.Map;

public class PassengerGuideActivity extends ApiActivity<AirportServiceDto> implements OnItemClickListener {
	public final static String AIRPORT_EXTRA = "PassengerGuideActivity.AIRPORT_EXTRA";
	ListView mListView;
	AirportServiceAdapter sAdapter;
	/**
	 * The "HGH" default is overwritten in onCreate by the intent extra, which is null when the
	 * extra is missing.
	 */
	private String curAirport = "HGH";
	
	
	public PassengerGuideActivity() {
		super(AirportServiceDto.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passenger_guide_list);
		mListView = (ListView) findViewById(R.id.srv_list);
		// 获取航厦
		curAirport = getIntent().getStringExtra(AIRPORT_EXTRA);
		
		mBtnTopRight.setVisibility(View.INVISIBLE);
		mBtnTopLeft.setVisibility(View.VISIBLE);
		mTextTitle.setText(getString(R.string.srv_passenger_guide));

		sAdapter = new AirportServiceAdapter(this);
		ImageLoader imageLoader=ImageLoader.getInstance();
		sAdapter.setImageLoader(imageLoader);
		mListView.setAdapter(sAdapter);
		mListView.setOnItemClickListener(this);
		// With pauseOnScroll false and pauseOnFling true, image loading keeps going during normal
		// scrolling and pauses only while the list flings.
		PauseOnScrollListener listener = new PauseOnScrollListener(imageLoader, false, true);
		mListView.setOnScrollListener(listener);
		executeWithProgressDialog(R.string.comm_msg_waiting);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("curAirport",curAirport);
		return;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		AirportServiceDto.Service item = sAdapter.getItem(position);
		// The phone entry is recognised by exact title text against the localized string resource,
		// not by any id.
		if (item.title.equals(getString(R.string.srv_phone_common))) {
			Intent intent = new Intent(this, PhoneListActivity.class);
			intent.putExtra(PhoneListActivity.AIRPORT_EXTRA, curAirport);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("WebViewActivity.TITLE_EXTRA", item.title);
			intent.putExtra("WebViewActivity.URL_EXTRA", item.contentURL);
			startActivity(intent);
		}
	}

	@Override
	public void prepareUrlVariables(Map<String, String> urlVariables) {
		urlVariables.put("airport", curAirport);
		
	}

	@Override
	public void onTaskBegin() {
		
	}

	@Override
	public void onTaskEnd(AirportServiceDto result) {
		// Clearing first means a null, error or empty result shows an empty list instead of stale
		// rows; notifyDataSetChanged runs on every path.
		sAdapter.clear();
		if(result != null && TextUtils.isEmpty(result.error) 
				&& result.list != null && result.list.length > 0){			
			for (AirportServiceDto.Service item : result.list) {
				sAdapter.add(item);				
			}
		}
		sAdapter.notifyDataSetChanged();	
	}

}
