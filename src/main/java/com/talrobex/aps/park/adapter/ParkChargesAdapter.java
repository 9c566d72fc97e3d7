/*
 * Renders each parking charge as one list row showing its time range, small car charge and big car
 * charge. Rows use alternating background colours.
 */
package com.talrobex.aps.park.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talrobex.aps.R;
import com.talrobex.aps.park.dto.ParkChargesDto;

public class ParkChargesAdapter extends ArrayAdapter<ParkChargesDto.Charge> {
	public ParkChargesAdapter(Context context) {
		// A resource id of 0 is passed because getView inflates its own row layout.
		super(context, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused and only its texts and background are reset, so every field
		// must be set on each call.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.park_charges_item, null);
		}

		// 时间段
		TextView text1 = (TextView) convertView.findViewById(R.id.text1);
		text1.setText(getItem(position).timeRange);

		// 小车
		TextView text2 = (TextView) convertView.findViewById(R.id.text2);
		text2.setText(getItem(position).smallCharge);

		// 大车
		TextView text3 = (TextView) convertView.findViewById(R.id.text3);
		text3.setText(getItem(position).bigCharge);

		// Even positions get light gray and odd positions white, e.g. position 0 is gray and
		// position 1 is white, giving striped rows.
		if (position % 2 == 0) {
			convertView.setBackgroundColor(0xffebebeb);
		} else {
    		convertView.setBackgroundColor(Color.WHITE);
    	}

		return convertView;
	}
}
