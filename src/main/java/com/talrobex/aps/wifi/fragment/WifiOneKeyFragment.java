/*
 * Shows the one-key Wi-Fi screen, choosing a background from the airport argument and forwarding
 * button presses to the hosting WifiMainActivity.
 */
package com.talrobex.aps.wifi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talrobex.aps.R;
import com.talrobex.aps.wifi.activity.WifiMainActivity;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class WifiOneKeyFragment extends RoboFragment {

	public static final String ARG_AIRPORT = "WifiOneKeyFragment.ARG_AIRPORT";

	@InjectView(R.id.content)
	private LinearLayout mContent;
	@InjectView(R.id.one_key)
	private Button mOneKey;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.wifi_on_key_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// ARG_AIRPORT must be present in the arguments; a missing value gives null and startsWith
		// would then throw.
		String airport = getArguments().getString(ARG_AIRPORT);
		if (airport.startsWith("SHA")) {
			mContent.setBackgroundResource(R.drawable.wifi_bg_sha);
		}

		mOneKey.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Presses do nothing unless the host activity is a WifiMainActivity.
				if (getActivity() instanceof WifiMainActivity) {
					((WifiMainActivity) getActivity()).onOneKeyWifiPressed();
				}
			}
		});
	}
}
