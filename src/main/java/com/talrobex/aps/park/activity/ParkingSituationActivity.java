/*
 * Shows parking charges, a notice, a location description and big/small car space counts for one
 * airport terminal. onCreate reads the airport and terminal from the intent. When no terminal is
 * passed, it shows a T1/T2 selector that starts on T1. Each tap rewrites the shared terminal
 * field, rebuilds the title and runs the request again. prepareUrlVariables sends the current
 * airport and terminal fields. onTaskEnd fills the list through the adapter and copies the first
 * capacity entry into the four count views.
 */
package com.talrobex.aps.park.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.ApiActivity;
import com.talrobex.aps.park.adapter.ParkChargesAdapter;
import com.talrobex.aps.park.dto.ParkChargesDto;

import java.util.Map;

import roboguice.inject.InjectView;

public class ParkingSituationActivity extends ApiActivity<ParkChargesDto> {

	/**
	 * Intent extra keys; ParkingSuggestionsActivity declares the same two strings, so one intent's
	 * extras can be read by both screens.
	 */
	public static final String AIRPORT_EXTRA = "ParkingSituationActivity.AIRPORT_EXTRA";
	public static final String TERMINAL_EXTRA = "ParkingSituationActivity.TERMINAL_EXTRA";

	private String airport;
	private String terminal;

	@InjectView(R.id.park_list)
	private ListView listView;
	@InjectView(R.id.park_situation_notice)
	private TextView noticeTextView;
	@InjectView(R.id.park_location_desc)
	private TextView locationDesc;
	@InjectView(R.id.park_situation_title)
	private TextView titleTextView;

	@InjectView(R.id.park_dm_total)
	private TextView park_dm_total;
	@InjectView(R.id.park_dm_last)
	private TextView park_dm_last;
	@InjectView(R.id.park_dx_total)
	private TextView park_dx_total;
	@InjectView(R.id.park_dx_last)
	private TextView park_dx_last;

	@InjectView(R.id.srv_tax_airport_select)
	private View mAirportSelect;
	@InjectView(R.id.srv_tax_t1)
	private TextView mT1View;
	@InjectView(R.id.srv_tax_t2)
	private TextView mT2View;

	private ParkChargesAdapter adapter;

	public ParkingSituationActivity() {
		super(ParkChargesDto.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.park_parkingsituation);

		mTextTitle.setText(R.string.park_parkingsituation);

		airport = getIntent().getStringExtra(AIRPORT_EXTRA);

		terminal = getIntent().getStringExtra(TERMINAL_EXTRA);
		// A terminal passed by the caller fixes the terminal, so the selector is hidden and no tap
		// listeners are installed.
		if(null != terminal) {
			mAirportSelect.setVisibility(View.GONE);
		} else {

		// With no terminal extra, T1 is the default until the user taps T2.
		terminal = "T1";
		// Only PVG gets its own labels; any other airport, including SHA or a null extra, shows
		// the HGH terminal labels.
		if ("PVG".equals(airport)) {
			mT1View.setText(R.string.comm_pvg_t1);
			mT2View.setText(R.string.comm_pvg_t2);
		} else {
			mT1View.setText(R.string.comm_hgh_t1);
			mT2View.setText(R.string.comm_hgh_t2);
		}
		mT1View.setSelected(true);
		mT2View.setSelected(false);

		// T1
		mT1View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is set before initTitleTextView and the request, so both use the newly
				// chosen terminal.
				terminal = "T1";
				if ("PVG".equals(airport)) {
					mT1View.setText(R.string.comm_pvg_t1);
					mT2View.setText(R.string.comm_pvg_t2);
				} else {
					mT1View.setText(R.string.comm_hgh_t1);
					mT2View.setText(R.string.comm_hgh_t2);
				}
				mT1View.setSelected(true);
				mT2View.setSelected(false);
				initTitleTextView(airport, terminal);
				executeWithProgressDialog(R.string.comm_msg_waiting);
			}
		});

		// T2
		mT2View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				terminal = "T2";
				if ("PVG".equals(airport)) {
					mT1View.setText(R.string.comm_pvg_t1);
					mT2View.setText(R.string.comm_pvg_t2);
				} else {
					mT1View.setText(R.string.comm_hgh_t1);
					mT2View.setText(R.string.comm_hgh_t2);
				}
				mT1View.setSelected(false);
				mT2View.setSelected(true);
				initTitleTextView(airport, terminal);
				executeWithProgressDialog(R.string.comm_msg_waiting);
			}
		});

		}

		initTitleTextView(airport, terminal);

		// The adapter must exist before the first result arrives, because onTaskEnd fills it.
		adapter = new ParkChargesAdapter(this);

		executeWithProgressDialog(R.string.comm_msg_waiting);
	}

	/**
	 * 初始化标题
	 * 
	 * @param airport
	 * @param terminal
	 */
	private void initTitleTextView(String airport, String terminal) {
		// Prefixes the charges caption with an airport and terminal label, e.g. SHA and T2 give
		// the comm_sha_t2 text followed by the caption; any other pair leaves the plain caption.
		String text = getString(R.string.park_airport_parking_charges);
		if ("PVG".equals(airport) && "T1".equals(terminal)) {
			text = getString(R.string.park_pvg_parking1) + text;
		} else if ("PVG".equals(airport) && "T2".equals(terminal)) {
			text = getString(R.string.park_pvg_parking2) + text;
		} else if ("SHA".equals(airport) && "T1".equals(terminal)) {
			text = getString(R.string.comm_sha_t1) + text;
		} else if ("SHA".equals(airport) && "T2".equals(terminal)) {
			text = getString(R.string.comm_sha_t2) + text;
		} else if ("HGH".equals(airport) && "T1".equals(terminal)) {
			text = getString(R.string.comm_hgh_t1) + text;
		} else if ("HGH".equals(airport) && "T2".equals(terminal)) {
			text = getString(R.string.comm_hgh_t2) + text;
		}
		titleTextView.setText(text);
	}

	@Override
	public void prepareUrlVariables(Map<String, String> urlVariables) {
		urlVariables.put("airport", airport);
		urlVariables.put("terminal", terminal);
	}

	@Override
	public void onTaskBegin() {

	}

	@Override
	public void onTaskEnd(ParkChargesDto result) {
		// On a null result, an error message or a missing charge list, nothing is updated and the
		// previous terminal's data stays on screen.
		if (result == null || !TextUtils.isEmpty(result.error) || result.chargeList == null) {
			return;
		}
		noticeTextView.setText(result.chargeStandardAndNotice);
		locationDesc.setText(result.locationDesc);

		// Clearing first keeps rows from piling up when the user switches terminals and the data
		// is fetched again.
		adapter.clear();
		for (ParkChargesDto.Charge item : result.chargeList) {
			adapter.add(item);
		}
		adapter.notifyDataSetChanged();
		listView.setAdapter(adapter);

		initPark(result);
	}

	private void initPark(ParkChargesDto result) {
		ParkChargesDto.Capacity[] list = result.capacityList;
		// Only the first capacity entry is shown; a null or empty array leaves the count views as
		// they were.
		if (null != list && list.length > 0) {
			ParkChargesDto.Capacity capa = list[0];
			// The dm views take the big car values and the dx views take the small car values.
			park_dm_total.setText(capa.bigCar);
			park_dm_last.setText(capa.bigCarCapacity);
			park_dx_total.setText(capa.smallCar);
			park_dx_last.setText(capa.smallCarCapacity);
		}
	}
}
