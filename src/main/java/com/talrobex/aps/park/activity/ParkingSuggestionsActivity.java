/*
 * Fetches a parking suggestion for one flight and shows it. The airport, terminal and flight id
 * come from intent extras and are passed on as URL variables. The result fills the flight title,
 * the suggested lot and area, and extra info. The assistant text opens SaveSpacesActivity.
 */
package com.talrobex.aps.park.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.ApiActivity;
import com.talrobex.aps.park.dto.ParkSuggestionsDto;

import java.util.Map;

import roboguice.inject.InjectView;

public class ParkingSuggestionsActivity extends ApiActivity<ParkSuggestionsDto> {

	/**
	 * These key strings carry the ParkingSituationActivity prefix, so they equal that class's keys
	 * for airport and terminal.
	 */
	public static final String AIRPORT_EXTRA = "ParkingSituationActivity.AIRPORT_EXTRA";
	public static final String TERMINAL_EXTRA = "ParkingSituationActivity.TERMINAL_EXTRA";
	public static final String FLIGHTID_EXTRA = "ParkingSituationActivity.FLIGHTID_EXTRA";

	private String airport;
	private String terminal;
	private String flightId;

	@InjectView(R.id.park_flight_no)
	private TextView flightNo;

	@InjectView(R.id.park_park_name)
	private TextView parkName;

	@InjectView(R.id.park_park_area)
	private TextView parkArea;

	@InjectView(R.id.park_park_info)
	private TextView parkInfo;

	@InjectView(R.id.park_assistant)
	private TextView parkAssistant;

	public ParkingSuggestionsActivity() {
		super(ParkSuggestionsDto.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.park_suggestions);

		mTextTitle.setText(R.string.park_suggestions);
		mBtnTopRight.setVisibility(View.VISIBLE);

		airport = getIntent().getStringExtra(AIRPORT_EXTRA);
		terminal = getIntent().getStringExtra(TERMINAL_EXTRA);
		flightId = getIntent().getStringExtra(FLIGHTID_EXTRA);

		// The request runs after all three extras are read, because prepareUrlVariables sends
		// those fields.
		executeWithProgressDialog(R.string.comm_msg_waiting);

		parkAssistant.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The boolean extra is keyed by a string literal rather than a constant, so it
				// must match the key that SaveSpacesActivity reads.
				startActivity(new Intent(getApplicationContext(), SaveSpacesActivity.class).putExtra(
					 	"SaveSpacesActivity.HAS_BACK_BTN_EXTRA", true));
			}
		});
	}

	@Override
	public void prepareUrlVariables(Map<String, String> urlVariables) {
		urlVariables.put("airport", airport);
		urlVariables.put("terminal", terminal);
		urlVariables.put("flightId", flightId);
	}

	@Override
	public void onTaskBegin() {

	}

	@Override
	public void onTaskEnd(ParkSuggestionsDto result) {
		// An error or a null result leaves every view unchanged.
		if (result == null || !TextUtils.isEmpty(result.error)) {
			return;
		}
		flightNo.setText(result.flightTitle);
		// The lot and area values are added after localized labels; a null value shows as the text
		// "null" through string concatenation.
		parkName.setText(getString(R.string.park_suggestions_lot) + result.advisePark);
		parkArea.setText(getString(R.string.park_suggestions_area) + result.adviseArea);
		parkInfo.setText(result.adviseInfo);
	}
}
