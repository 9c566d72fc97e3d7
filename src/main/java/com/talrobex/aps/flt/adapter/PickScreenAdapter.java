/*
 * Binds PickScreenDto.Flight items to rows of flt_pick_screen_item. Each row shows the flight
 * number, airline icon, origin city, planned and actual landing times and status. getView reuses
 * or inflates a row, stripes its background by position, then tints all five text labels with one
 * color taken from the flight status.
 */
package com.talrobex.aps.flt.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrobex.aps.R;
import com.talrobex.aps.flt.dto.PickScreenDto;
import com.talrobex.aps.utils.DateUtils;
import com.talrobex.aps.utils.FlightUtils;

public class PickScreenAdapter extends ArrayAdapter<PickScreenDto.Flight> {
	public PickScreenAdapter(Context context) {
		super(context, 0);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.flt_pick_screen_item, null);
		}
		PickScreenDto.Flight flight = getItem(position);
		
		Resources res = getContext().getResources();
		
		// Even positions get the striped drawable and odd ones plain white, e.g. rows 0 and 2 are
		// striped and rows 1 and 3 are white. Both branches set a background because a recycled
		// view keeps whatever background its last position had.
		if (position % 2 == 0) {
			convertView.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.flt_pick_screen_cell_background));
		} else {
			convertView.setBackgroundColor(getContext().getResources().getColor(R.color.white));
		}

		//Case:航班数据初始化
		TextView labelFlightNo = (TextView)convertView.findViewById(R.id.flightNo);
		labelFlightNo.setText(flight.flightNo);
		
		ImageView iconAirCorp = (ImageView)convertView.findViewById(R.id.aircorpIcon);
        iconAirCorp.setImageResource(FlightUtils.getAirCorpIcon(flight.flightNo));
        
		TextView labelPlanLandTime = (TextView)convertView.findViewById(R.id.planLandTime);
		labelPlanLandTime.setText(DateUtils.getTime(flight.planLandTime));
		
		TextView labelOriCity = (TextView)convertView.findViewById(R.id.oriCity);
		labelOriCity.setText(flight.oriCity);
		
		TextView labelActualLandTime = (TextView)convertView.findViewById(R.id.actualLandTime);
		labelActualLandTime.setText(DateUtils.getTime(flight.actualLandTime));
		
		TextView labelFlightStatus = (TextView)convertView.findViewById(R.id.flightStatus);
		labelFlightStatus.setText(FlightUtils.getStatusString(flight.flightStatus));
		
		// One status color resolved through FlightUtils.getStatusColor tints the text of every
		// label in the row. The transfer list instead paints that color behind its status text.
		int flightStatusColor = res.getColor(FlightUtils.getStatusColor(flight.flightStatus));		
		labelFlightNo.setTextColor(flightStatusColor);
		labelPlanLandTime.setTextColor(flightStatusColor);
		labelOriCity.setTextColor(flightStatusColor);
		labelActualLandTime.setTextColor(flightStatusColor);
		labelFlightStatus.setTextColor(flightStatusColor);

		return convertView;
	}
}
