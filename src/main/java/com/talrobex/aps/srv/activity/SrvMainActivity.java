package com.talrobex.aps.srv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talrobex.aps.MyApplication;
import com.talrobex.aps.MyPreferences;
import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.BaseBottomTabActivity;
import com.talrobex.aps.comm.activity.WebViewActivity;

/**
 * Service index. onClickAction picks the target screen by the id of the clicked view; ids not
 * listed do nothing.
 */
public class SrvMainActivity extends BaseBottomTabActivity{
	
	public final static String ISSECONDPAGE_EXTRA = "SrvMainActivity.ISSECONDPAGE_EXTRA";	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.srv_index_list);
		
		mBtnTopLeft.setVisibility(View.VISIBLE);
		mBtnTopRight.setVisibility(View.INVISIBLE);
		mTextTitle.setText(R.string.srv_service);
		// Opened as a second page, the screen hides the bottom tab bar and relies on the top-left
		// button.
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
		// Preferences are read on each click, so the customs and border pages use the current
		// URLs.
		MyPreferences myPrefs = MyApplication.getInstance().getMyPrefs();
		switch(view.getId()){
		case R.id.srv_index_flight_phone:
			Intent i1 = new Intent(this, AirlinePhoneListActivity.class);
			startActivity(i1);
			break;
		
		case R.id.srv_index_security:
			Intent i2 = new Intent(this, SecurityActivity.class);
			startActivity(i2);
			break;	
		case R.id.srv_index_security_customs:			
			Intent i3 = new Intent(this, WebViewActivity.class);
			i3.putExtra("WebViewActivity.TITLE_EXTRA",
					getString(R.string.srv_index_item_security_customs));
			i3.putExtra("WebViewActivity.URL_EXTRA", myPrefs.getCustomsUrl());
			startActivity(i3);
			break;			
		case R.id.srv_index_security_border:			
			Intent i4 = new Intent(this, WebViewActivity.class);
			i4.putExtra("WebViewActivity.TITLE_EXTRA",
					getString(R.string.srv_index_item_security_border));
			i4.putExtra("WebViewActivity.URL_EXTRA",myPrefs.getBorderUrl());
			startActivity(i4);
			break;
		case R.id.srv_index_flow:
			Intent i5 = new Intent(this, FlowShowHghActivity.class);
			startActivity(i5);
			break;
		 case R.id.srv_passenger_guide:
			 Intent i6 = new Intent(this, PassengerGuideActivity.class);
			 // Always opens the guide for "HGH", the same code PassengerGuideActivity starts with.
			 i6.putExtra(PassengerGuideActivity.AIRPORT_EXTRA, "HGH");
			 startActivity(i6);
				break;
		 case R.id.srv_index_vip:
			 Intent i7 = new Intent(this, WebViewActivity.class);
			 i7.putExtra("WebViewActivity.TITLE_EXTRA", getString(R.string.srv_vip_title));
			 // Unlike the customs and border pages, this URL is fixed rather than taken from
			 // preferences.
			 i7.putExtra("WebViewActivity.URL_EXTRA", getString(R.string.api_base_url) + "/hgh_platform/html5/vip/home.html");
			 startActivity(i7);
				break;			
		}
	}	
	
}
