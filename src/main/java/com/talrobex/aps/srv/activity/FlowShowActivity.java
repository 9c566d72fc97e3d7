/*
 * Lets the user look up a flow image for an origin flight or for a transit flight pair, using two
 * tabs that share one search button and one delete control. tabValue holds the active tab as
 * "ORIORDES" or "TRANSIT". onTabChange switches tabValue together with the tab selection, the
 * visible input panel and whether search or delete shows. onSearch checks that the needed flight
 * numbers are filled before starting the request under a progress dialog. prepareUrlVariables
 * sends tabValue and the flight numbers, and onTaskEnd loads the returned image URL into the
 * gesture image view.
 */
package com.talrobex.aps.srv.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.ApiActivity;
import com.talrobex.aps.srv.dto.TransferDto;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.polites.android.GestureImageView;

import java.util.Map;

import roboguice.inject.InjectView;

public class FlowShowActivity extends ApiActivity<TransferDto> {

	@InjectView(R.id.srv_go_out)
	private TextView goOut;
	@InjectView(R.id.srv_transit)
	private TextView transit;
	@InjectView(R.id.srv_flow_search)
	private Button search;
	@InjectView(R.id.srv_flow_del)
	private View delView;
	@InjectView(R.id.srv_outset_flight_no)
	private TextView goOutTextView;
	@InjectView(R.id.srv_transit_flight_no)
	private TextView flightNO;
	@InjectView(R.id.srv_transit_flight_no2)
	private TextView transitFlightNO;
	/**
	 * Starts as the origin value, matching goOut being selected in onCreate; onSearch and
	 * prepareUrlVariables compare only against "TRANSIT", so any other value acts as the origin
	 * tab.
	 */
	private String tabValue = "ORIORDES";
	private GestureImageView imageView;
	private View outsetView;
	private View transitView;

	public FlowShowActivity() {
		super(TransferDto.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before super.onCreate and setContentView, because a window feature can only be
		// requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.srv_flow);
		imageView = (GestureImageView) findViewById(R.id.srv_flow_img);
		mBtnTopRight.setVisibility(View.VISIBLE);
		mTextTitle.setText(getString(R.string.srv_flow));
		outsetView = findViewById(R.id.srv_outset_div);
		transitView = findViewById(R.id.srv_transit_div);
		// Starting state is the origin panel shown, the transit panel hidden and the delete
		// control hidden.
		transitView.setVisibility(View.INVISIBLE);
		goOut.setSelected(true);
		delView.setVisibility(View.INVISIBLE);
		goOut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onTabChange(goOut);
				// Going back to the origin tab clears the image but keeps any typed flight
				// numbers.
				imageView.setImageBitmap(null);

			}
		});
		transit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onTabChange(transit);
				// Going to the transit tab clears all three flight numbers and the image, hides
				// the delete control and shows search; the lookup by id finds the same view as
				// delView.
				onDelete(findViewById(R.id.srv_flow_del));
			}
		});

	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		return;
	}

	/**
	 * A view whose id matches neither tab leaves every field and view unchanged.
	 */
	public void onTabChange(View v) {
		switch (v.getId()) {
		case R.id.srv_go_out:
			tabValue = "ORIORDES";
			goOut.setSelected(true);
			transit.setSelected(false);
			outsetView.setVisibility(View.VISIBLE);
			transitView.setVisibility(View.INVISIBLE);
			if (TextUtils.isEmpty(goOutTextView.getText())) {
				search.setVisibility(View.VISIBLE);
				delView.setVisibility(View.INVISIBLE);
			} else {
				search.setVisibility(View.INVISIBLE);
				delView.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.srv_transit:
			tabValue = "TRANSIT";
			goOut.setSelected(false);
			transit.setSelected(true);
			outsetView.setVisibility(View.INVISIBLE);
			transitView.setVisibility(View.VISIBLE);
			// Only the first transit field decides, so a filled first field with an empty second
			// field still shows delete rather than search.
			if (TextUtils.isEmpty(flightNO.getText())) {
				search.setVisibility(View.VISIBLE);
				delView.setVisibility(View.INVISIBLE);
			} else {
				search.setVisibility(View.INVISIBLE);
				delView.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	/**
	 * Clears the numbers of both tabs, not just the active one, and hides the view passed in,
	 * which the transit listener passes as the delete control.
	 */
	public void onDelete(View v) {
		flightNO.setText("");
		transitFlightNO.setText("");
		goOutTextView.setText("");
		v.setVisibility(View.INVISIBLE);
		search.setVisibility(View.VISIBLE);
		imageView.setImageBitmap(null);
	}

	public void onSearch(View v) {
		// Transit needs both numbers, checked first field first, and an empty first field shows
		// the same outset hint as the origin tab; the keypad closes only when a request actually
		// starts.
		if (tabValue.equals("TRANSIT")) {
			if (TextUtils.isEmpty(flightNO.getText())) {
				showMessage(R.string.srv_flow_outset_hint);
			} else if (TextUtils.isEmpty(transitFlightNO.getText())) {
				showMessage(R.string.srv_flow_transit_hint);
			} else {
				executeWithProgressDialog(R.string.comm_msg_waiting);
				closeSoftKeypad();
			}

		} else {
			if (TextUtils.isEmpty(goOutTextView.getText())) {
				showMessage(R.string.srv_flow_outset_hint);

			} else {
				executeWithProgressDialog(R.string.comm_msg_waiting);
				closeSoftKeypad();
			}
		}

	}

	@Override
	public void prepareUrlVariables(Map<String, String> urlVariables) {
		// flightFromNo comes from the active tab's field, while flightTransNo is sent on both tabs
		// with whatever the second transit field holds, which is empty after onDelete.
		urlVariables.put("flightType", tabValue);
		if (tabValue.equals("TRANSIT")) {
			urlVariables.put("flightFromNo", flightNO.getText().toString());
		} else {
			urlVariables.put("flightFromNo", goOutTextView.getText().toString());
		}
		urlVariables.put("flightTransNo", transitFlightNO.getText().toString());
	}

	@Override
	public void onTaskBegin() {
	}

	@Override
	public void onTaskEnd(TransferDto result) {
		// A null result or a non-empty error string counts as no result; otherwise search is taken
		// out of the layout with GONE and the shared ImageLoader loads returnUrl into the image
		// view asynchronously.
		if (result == null || !TextUtils.isEmpty(result.error)) {
			showMessage(R.string.comm_no_search_result);
		} else {
			search.setVisibility(View.GONE);
			delView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(result.returnUrl, imageView);
		}

	}
}
