/*
 * Screen that deserialises a FlightSuggestDto from a JSON string extra with Gson, shows its
 * label/value pairs and fills a FlightSuggestListAdapter with the suggested flights.
 */
package com.talrobex.aps.flt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.BaseActivity;
import com.talrobex.aps.flt.adapter.FlightSuggestListAdapter;
import com.talrobex.aps.flt.dto.FlightSuggestDto;

import roboguice.inject.InjectView;

/**
 * Shows a FlightSuggestDto passed as JSON: its two label/value pairs above the suggested flights.
 */
public class FlightSuggestActivity extends BaseActivity {
	/**
	 * Intent key for the JSON text; the starter must put a String under it.
	 */
	public static final String SUGGEST_DTO = "FlightSuggestActivity.SUGGEST_DTO";

	@InjectView(R.id.label)
	private TextView mLabel;
	@InjectView(R.id.value)
	private TextView mValue;
	@InjectView(R.id.label2)
	private TextView mLabel2;
	@InjectView(R.id.value2)
	private TextView mValue2;
	@InjectView(R.id.list)
	private ListView mListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// INVISIBLE rather than GONE keeps the button's space in the title bar.
		mBtnTopRight.setVisibility(View.INVISIBLE);
		mTextTitle.setText(R.string.flt_suggest);
		setContentView(R.layout.flt_suggest);

		// The extra must be present, because Gson returns null for a null string and the object is
		// used below without a check.
		FlightSuggestDto suggest = new Gson().fromJson(getIntent().getStringExtra(SUGGEST_DTO),
				FlightSuggestDto.class);
		mLabel.setText(suggest.label);
		mValue.setText(suggest.value);
		mLabel2.setText(suggest.label2);
		mValue2.setText(suggest.value2);

		FlightSuggestListAdapter adapter = new FlightSuggestListAdapter(this);
		// A reply without a flight list leaves the list empty.
		if (suggest.suggestFlightsList != null) {
			for (FlightSuggestDto.Flight flight : suggest.suggestFlightsList) {
				adapter.add(flight);
			}
		}
		mListView.setAdapter(adapter);
	}
}
