/*
 * Shows the Wi-Fi screen with a WifiOneKeyFragment for the airport. onOneKeyWifiPressed runs one
 * ApiAsyncTask for WifiLoginDto. The request URL carries the stored user id and password plus the
 * phone's current IP, MAC and BSSID, and the outcome is shown as a message.
 */
package com.talrobex.aps.wifi.activity;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;

import com.talrobex.aps.MyApplication;
import com.talrobex.aps.MyPreferences;
import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.BaseActivity;
import com.talrobex.aps.utils.ApiAsyncTask;
import com.talrobex.aps.wifi.dto.WifiLoginDto;
import com.talrobex.aps.wifi.fragment.WifiOneKeyFragment;

import java.util.Map;

/**
 * Airport Wi-Fi: hosts the one-key fragment for this airport; its button logs this phone, with the
 * user's account, into the airport Wi-Fi portal.
 */
public class WifiMainActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBtnTopRight.setVisibility(View.INVISIBLE);
		mTextTitle.setText(R.string.wifi_main);
		setContentView(R.layout.wifi_main);
		// The portal is reached at the configured address.
		WifiLoginDto.PATH = WifiLoginDto.PATH.replaceFirst("^http://[^/]+", getString(R.string.wifi_portal_url));

		// On recreation the fragment manager restores the fragment, so adding it again would show
		// two.
		if (savedInstanceState == null) {
			WifiOneKeyFragment fragment = new WifiOneKeyFragment();
			Bundle args = new Bundle();
			args.putString(WifiOneKeyFragment.ARG_AIRPORT, "HGH");
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.wifi_content, fragment).commit();
		}
	}

	public void onOneKeyWifiPressed() {
		new ApiAsyncTask<WifiLoginDto>(this, new ApiAsyncTask.OnTaskEventListener<WifiLoginDto>() {
			@Override
			public void prepareUrlVariables(Map<String, String> urlVariables) {
				MyPreferences prefs = MyApplication.getInstance().getMyPrefs();
				// Read when the button is pressed, so the values describe the current Wi-Fi
				// connection.
				WifiInfo info = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE))
						.getConnectionInfo();
				urlVariables.put("user", prefs.getUserId());
				urlVariables.put("pass", prefs.getPassword());
				// getIpAddress gives an int, and formatIpAddress turns it into dotted form.
				urlVariables.put("ip", Formatter.formatIpAddress(info.getIpAddress()));
				urlVariables.put("mac", info.getMacAddress());
				urlVariables.put("bssid", info.getBSSID());
			}

			@Override
			public void onTaskBegin() {
			}

			@Override
			public void onTaskEnd(WifiLoginDto result) {
				// Null means the request or parsing failed. A reply with error text shows that
				// text; any other reply reports the login as done.
				if (result == null) {
					showMessage(R.string.wifi_login_failed);
				} else if (!TextUtils.isEmpty(result.error)) {
					showMessage(result.error);
				} else {
					showMessage(R.string.wifi_login_done);
				}
			}
		}, getString(R.string.wifi_login_waiting)).execute(WifiLoginDto.class);
	}
}
