/*
 * Lists entries fetched for one airport and, for a tapped entry, opens either a phone list or a
 * web page. onCreate sets up the list and adapter and starts a request. prepareUrlVariables
 * supplies the airport, and onTaskEnd refills the adapter from the reply.
 */
package com.talrobex.aps.srv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.ApiActivity;
import com.talrobex.aps.comm.activity.WebViewActivity;
import com.talrobex.aps.srv.adapter.AirportServiceAdapter;
import com.talrobex.aps.srv.dto.AirportServiceDto;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.Map;

public class AirportServiceActivity extends ApiActivity<AirportServiceDto> implements AdapterView.OnItemClickListener {
	public static final String AIRPORT_EXTRA = "AirportServiceActivity.AIRPORT_EXTRA";
    /**
     * onCreate replaces this default with the intent extra.
     */
    private String curAirport = "PVG";
    ListView mListView;
    AirportServiceAdapter sAdapter;
 
	public AirportServiceActivity() {
		super(AirportServiceDto.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This must come before the content view is set, which happens after super.onCreate here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.srv_comm_list);
        mListView = (ListView)findViewById(R.id.srv_list);
		curAirport = getIntent().getStringExtra(AirportServiceActivity.AIRPORT_EXTRA);
		mBtnTopRight.setVisibility(View.VISIBLE);
		// Any airport other than "PVG" gets the second title prefix, so the extra decides which
		// name appears before the shared suffix.
		if(curAirport.equals("PVG")){
        mTextTitle.setText(getString(R.string.news_name_pd)+getString(R.string.srv_common));
		}else{
	    mTextTitle.setText(getString(R.string.news_name_hq)+getString(R.string.srv_common));
		}
		sAdapter = new AirportServiceAdapter(this);
        ImageLoader imageLoader = ImageLoader.getInstance();
        sAdapter.setImageLoader(imageLoader);
        mListView.setAdapter(sAdapter);
        mListView.setOnItemClickListener(this);
        // With these flags, image loading keeps running during a normal scroll and pauses only
        // during a fling.
        mListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));
        executeWithProgressDialog(R.string.comm_msg_waiting);
	}
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("curAirport", curAirport);
    }
	
	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AirportServiceDto.Service item = sAdapter.getItem(position);
        // The tapped entry is matched by its displayed title against a string resource. Only that
        // title leads to the phone list; every other entry opens its contentURL in the web view.
        if(item.title.equals(getString(R.string.srv_phone_common))){
        	 Intent intent = new Intent(this, PhoneListActivity.class);
             // The extra key is a literal string, so it must stay equal to the key the phone list
             // activity reads.
             intent.putExtra("PhoneListActivity.AIRPORT_EXTRA", curAirport);
             startActivity(intent);
        }else{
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
		// Clearing first means a failed or empty reply leaves an empty list instead of stale rows.
		sAdapter.clear();
        if (result != null && TextUtils.isEmpty(result.error) && result.list != null
                && result.list.length > 0) {
            for (AirportServiceDto.Service service : result.list) {
                sAdapter.add(service);
            }
        }
        sAdapter.notifyDataSetChanged();
	}

}
