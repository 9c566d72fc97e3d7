package com.talrobex.aps.wifi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talrobex.aps.MyApplication;
import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.BaseActivity;
import com.talrobex.aps.comm.activity.WebViewActivity;
import com.talrobex.aps.wifi.fragment.WifiOneKeyFragment;

/**
 * Airport Wi-Fi: hosts the one-key fragment for this airport; its button opens the airport's
 * Wi-Fi page.
 */
public class WifiMainActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBtnTopRight.setVisibility(View.INVISIBLE);
		mTextTitle.setText(R.string.wifi_main);
		setContentView(R.layout.wifi_main);

		if (savedInstanceState == null) {
			WifiOneKeyFragment fragment = new WifiOneKeyFragment();
			Bundle args = new Bundle();
			args.putString(WifiOneKeyFragment.ARG_AIRPORT, "HGH");
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.wifi_content, fragment).commit();
		}
	}

	public void onOneKeyWifiPressed() {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra(WebViewActivity.TITLE_EXTRA, getString(R.string.wifi_main));
		// Every airport but SHA (whose page is getShaWifiUrl) uses this page.
		intent.putExtra(WebViewActivity.URL_EXTRA, MyApplication.getInstance().getMyPrefs().getPvgWifiUrl());
		startActivity(intent);
	}
}
