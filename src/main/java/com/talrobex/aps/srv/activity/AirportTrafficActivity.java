/*
 * Shows a list of entries fetched for an airport under a bottom tab bar and opens the tapped
 * entry's contentURL in a web view. onCreate sets up the list, then execute starts a request whose
 * airport comes from prepareUrlVariables. onTaskBegin and onTaskEnd show and hide an inline
 * progress bar, and onTaskEnd refills the adapter.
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
import com.talrobex.aps.comm.activity.ApiBottomTabActivity;
import com.talrobex.aps.comm.activity.WebViewActivity;
import com.talrobex.aps.srv.adapter.AirportTrafficAdapter;
import com.talrobex.aps.srv.dto.AirportTrafficDto;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.Map;

import roboguice.inject.InjectView;

public class AirportTrafficActivity extends ApiBottomTabActivity<AirportTrafficDto> implements AdapterView.OnItemClickListener {
    public static final String AIRPORT_EXTRA = "AirportTrafficActivity.AIRPORT_EXTRA";
    public static final String ISSHOWAIRPORT_EXTRA = "AirportTrafficActivity.ISSHOWAIRPORT_EXTRA";
    public static final String TERMINAL_EXTRA = "AirportTrafficActivity.TERMINAL_EXTRA";
    private String curAirport;
    private String curTerminal;

    @InjectView(R.id.srv_traffic_list)
    private ListView mListView;

    AirportTrafficAdapter sAdapter;

    public AirportTrafficActivity() {
        super(AirportTrafficDto.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.srv_traffic_list);
        curAirport = getIntent().getStringExtra(AirportTrafficActivity.AIRPORT_EXTRA);
        curTerminal = getIntent().getStringExtra(AirportTrafficActivity.TERMINAL_EXTRA);
        // The airport extra only decides whether the bottom tab bar is hidden. Both branches set
        // curAirport to "HGH", so prepareUrlVariables always sends that airport.
        if(curAirport!=null){
               mBottomTab.setVisibility(View.GONE);
               mBtnTopLeft.setVisibility(View.VISIBLE);
               curAirport = "HGH";
        }else{
            mBtnTopLeft.setVisibility(View.INVISIBLE);
			curAirport = "HGH";
        }
        // This call runs after both branches, so the top-left button ends up visible whichever
        // branch ran.
        mBtnTopLeft.setVisibility(View.VISIBLE);
        mTextTitle.setText(getString(R.string.srv_traffic));
        sAdapter = new AirportTrafficAdapter(this);
        ImageLoader imageLoader = ImageLoader.getInstance();
        sAdapter.setImageLoader(imageLoader);
        mListView.setAdapter(sAdapter);
        mListView.setOnItemClickListener(this);
        // Image loading pauses only while the list is flung, not during a normal scroll.
        mListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));
        // Progress for this request is shown by onTaskBegin through the inline bar rather than by
        // a dialog.
        execute();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("curAirport", curAirport);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AirportTrafficDto.Traffic item = sAdapter.getItem(position);
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("WebViewActivity.TITLE_EXTRA", item.title);
        intent.putExtra("WebViewActivity.URL_EXTRA", item.contentURL);
        startActivity(intent);
    }

    @Override
    public void prepareUrlVariables(Map<String, String> urlVariables) {
        urlVariables.put("airport", curAirport);
    }

    @Override
    public void onTaskBegin() {
        showProgressBar(true);
    }

    @Override
    public void onTaskEnd(AirportTrafficDto result) {
        // The bar is hidden before the result is checked, so it also disappears on a null or
        // failed reply.
        showProgressBar(false);
        // Clearing first leaves an empty list when the reply is null, carries an error, or has no
        // entries.
        sAdapter.clear();
        if (result != null && TextUtils.isEmpty(result.error) && result.list != null
                && result.list.length > 0) {
            for (AirportTrafficDto.Traffic traffic : result.list) {
                sAdapter.add(traffic);
            }
        }
        sAdapter.notifyDataSetChanged();
    }
}
