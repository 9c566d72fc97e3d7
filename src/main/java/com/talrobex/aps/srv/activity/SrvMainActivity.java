/*
 * Service menu screen in which onClickAction maps a clicked view's id to a destination. Airline
 * phones, security, flow and the passenger guide open their own activities, while customs, border
 * and VIP open WebViewActivity. The customs and border URLs come from MyPreferences, and the VIP
 * URL is built from the api_base_url string. The ISSECONDPAGE_EXTRA flag hides the bottom tab bar
 * when the screen is opened as a secondary page.
 */
package com.talrobex.aps.srv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talrobex.aps.MyApplication;
import com.talrobex.aps.MyPreferences;
import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.BaseBottomTabActivity;
import com.talrobex.aps.comm.activity.WebViewActivity;

public class SrvMainActivity extends BaseBottomTabActivity{
	
	public final static String ISSECONDPAGE_EXTRA = "SrvMainActivity.ISSECONDPAGE_EXTRA";	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.srv_index_list);
		
		mBtnTopLeft.setVisibility(View.VISIBLE);
		mBtnTopRight.setVisibility(View.INVISIBLE);
		mTextTitle.setText(R.string.srv_service);
		// Defaults to false, so without the extra the bottom tab is left as the base class set it.
		if(getIntent().getBooleanExtra(ISSECONDPAGE_EXTRA, false)){
			mBtnTopLeft.setVisibility(View.VISIBLE);
			mBottomTab.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		return;
	}

	public void onClickAction(View view){
		// Preferences are read on every click, even for cases that don't use them; an id not
		// listed in the switch does nothing.
		MyPreferences myPrefs = MyApplication.getInstance().getMyPrefs();
		switch(view.getId()){
		case R.id.srv_index_flight_phone:
			Intent phoneIntent = new Intent(this, AirlinePhoneListActivity.class);
			startActivity(phoneIntent);
			break;
		
		case R.id.srv_index_security:
			Intent securityIntent = new Intent(this, SecurityActivity.class);
			startActivity(securityIntent);
			break;	
		case R.id.srv_index_security_customs:			
			Intent customsIntent = new Intent(this, WebViewActivity.class);
			customsIntent.putExtra("WebViewActivity.TITLE_EXTRA",
					getString(R.string.srv_index_item_security_customs));
			customsIntent.putExtra("WebViewActivity.URL_EXTRA", myPrefs.getCustomsUrl());
			startActivity(customsIntent);
			break;			
		case R.id.srv_index_security_border:			
			Intent borderIntent = new Intent(this, WebViewActivity.class);
			borderIntent.putExtra("WebViewActivity.TITLE_EXTRA",
					getString(R.string.srv_index_item_security_border));
			borderIntent.putExtra("WebViewActivity.URL_EXTRA",myPrefs.getBorderUrl());
			startActivity(borderIntent);
			break;
		case R.id.srv_index_flow:
			Intent flowIntent = new Intent(this, FlowShowHghActivity.class);
			startActivity(flowIntent);
			break;
		 case R.id.srv_passenger_guide:
			 Intent guideIntent = new Intent(this, PassengerGuideActivity.class);
			 // The guide is always opened for "HGH", which PassengerGuideActivity then sends as
			 // its airport URL variable.
			 guideIntent.putExtra(PassengerGuideActivity.AIRPORT_EXTRA, "HGH");
			 startActivity(guideIntent);
				break;
		 case R.id.srv_index_vip:
			 Intent vipIntent = new Intent(this, WebViewActivity.class);
			 vipIntent.putExtra("WebViewActivity.TITLE_EXTRA", getString(R.string.srv_vip_title));
			 // The path is appended directly to api_base_url, so a base ending in "/" would give a
			 // double slash.
			 vipIntent.putExtra("WebViewActivity.URL_EXTRA", getString(R.string.api_base_url) + "/hgh_platform/html5/vip/home.html");
			 startActivity(vipIntent);
				break;			
		}
	}	
	
}
