/*
 * Binds FlightsTransferDto.Flight items to rows of the flt_list_item4 layout. The adapter starts
 * with no items, and rows are added through ArrayAdapter's own methods. getView does all the row
 * work: it inflates a row or reuses one the list hands back, then looks up the item by position.
 * It then writes every field, taking status color and text and the airline icon from FlightUtils
 * and clock times from DateUtils.
 */
package com.talrobex.aps.flt.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrobex.aps.R;
import com.talrobex.aps.flt.dto.FlightsTransferDto;
import com.talrobex.aps.utils.DateUtils;
import com.talrobex.aps.utils.FlightUtils;

public class FlightTransferListAdapter extends ArrayAdapter<FlightsTransferDto.Flight> {
	
	public FlightTransferListAdapter(Context context) {
		super(context, 0);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			// Inflation happens only when the list has no view to recycle. A reused row still
			// holds the previous item's text, colors and visibility, so each field below is
			// written again on every call.
			convertView = inflater.inflate(R.layout.flt_list_item4, null);
		}
		
		FlightsTransferDto.Flight flight = getItem(position);
		
		Resources res = getContext().getResources();
		TextView labelFlightStatus = (TextView) convertView.findViewById(R.id.flightStatus);
		// The value from FlightUtils.getStatusColor is resolved as a color resource and painted
		// behind the status text.
		int flightStatusColor = res.getColor(FlightUtils.getStatusColor(flight.flightStatus));
		labelFlightStatus.setBackgroundColor(flightStatusColor);
		labelFlightStatus.setText(FlightUtils.getStatusString(flight.flightStatus));
		
		TextView labelFlightNo = (TextView) convertView.findViewById(R.id.flightNo);
		// Company and number are joined with no separator, e.g. "AB" and "123" give "AB123".
		labelFlightNo.setText(flight.company + flight.flightNo);
		
		TextView labelFlightDate = (TextView) convertView.findViewById(R.id.flightDate);
		labelFlightDate.setText(flight.flightDate);
		
		ImageView iconAirCorp = (ImageView) convertView.findViewById(R.id.aircorpIcon);
		// The airline icon is chosen from flightNo alone, not from company.
		iconAirCorp.setImageResource(FlightUtils.getAirCorpIcon(flight.flightNo));
		
		TextView labelPlanTakeoffTime = (TextView) convertView.findViewById(R.id.planTakeoffTime);
		labelPlanTakeoffTime.setText(DateUtils.getTime(flight.planTakeoffTime));
		
		TextView labelPlanLandTime = (TextView) convertView.findViewById(R.id.planLandTime);
		labelPlanLandTime.setText(DateUtils.getTime(flight.planLandTime));
		
		TextView labelCheckInLabel = (TextView) convertView.findViewById(R.id.checkinLabel);
		TextView labelCheckInOrLuggage = (TextView) convertView.findViewById(R.id.checkin);
		String[] items = null;
		if (!TextUtils.isEmpty(flight.checkInOrLuggage)) {
			// The pattern splits on either an ASCII colon or a full-width colon, separating a
			// label from its value, e.g. "Counter:12" gives "Counter" and "12".
			items = flight.checkInOrLuggage.split(":|\uff1a");
		}
		// Only the first two parts are shown, so "A:B:C" shows "A" and "B". A null or empty value
		// takes the else branch, as does a value with no colon. So does "Gate:", because
		// String.split drops the trailing empty part.
		if (items != null && items.length >= 2) {
			labelCheckInLabel.setText(items[0]);
			labelCheckInOrLuggage.setText(items[1]);
		} else {
			// Clearing the label stops a recycled row from showing the last flight's label beside
			// this flight's raw text.
			labelCheckInLabel.setText("");
			labelCheckInOrLuggage.setText(flight.checkInOrLuggage);
		}
		
		TextView labelOriCity = (TextView) convertView.findViewById(R.id.oriCity);
		labelOriCity.setText(flight.oriCity + flight.oriTerminal);
		
		TextView labelDesCity = (TextView) convertView.findViewById(R.id.desCity);
		labelDesCity.setText(flight.desCity + flight.desTerminal);
		
		TextView labelOriCityTime = (TextView) convertView.findViewById(R.id.oriCityTime);
		labelOriCityTime.setText(flight.oriCityTime);
		
		TextView labelDesCityTime = (TextView) convertView.findViewById(R.id.desCityTime);
		labelDesCityTime.setText(flight.desCityTime);
		
		TextView labelBoardGetLabel = (TextView) convertView.findViewById(R.id.boardGetLabel);
		TextView labelBoardGet = (TextView) convertView.findViewById(R.id.boardGet);
		if (!TextUtils.isEmpty(flight.boardGet)) {
			// a recycled view may have hidden these for an earlier item
			labelBoardGetLabel.setVisibility(View.VISIBLE);
			labelBoardGet.setVisibility(View.VISIBLE);
			labelBoardGet.setText(flight.boardGet);
		} else {
			labelBoardGetLabel.setVisibility(View.GONE);
			labelBoardGet.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
}
