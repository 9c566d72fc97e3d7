/*
 * ArrayAdapter that inflates flt_hot_line_item only when no recycled row is given. It fills two
 * lines from each HotLine: the departure and arrival cities, then the airport names, each pair
 * joined with " - ".
 */
package com.talrobex.aps.flt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talrobex.aps.R;
import com.talrobex.aps.flt.dto.HotLinesDto;

/**
 * Hot line rows: the two cities, with the airport names beneath.
 */
public class HotLineAdapter extends ArrayAdapter<HotLinesDto.HotLine> {

	public HotLineAdapter(Context context) {
		super(context, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.flt_hot_line_item, parent, false);
		}

		HotLinesDto.HotLine hotLine = getItem(position);

		TextView text1 = (TextView) convertView.findViewById(R.id.text1);
		// String concatenation turns a missing value into the text "null".
		text1.setText(hotLine.takeoffCity + " - " + hotLine.landCity);
		TextView text2 = (TextView) convertView.findViewById(R.id.text2);
		text2.setText(hotLine.oriAirportName + " - " + hotLine.desAirportName);

		return convertView;
	}
}
