/*
 * Shows a list of route guidance points, one row per NavigatePoint, each row's single text view
 * holding the point's turn message followed by its distance message.
 */
package com.talrobex.aps.map.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talrobex.aps.R;
import com.jalbemex.map3d.vmap.NavigatePoint;

/**
 * 路线引导列表适配器
 */
public class MapRouteAdapter extends ArrayAdapter<NavigatePoint> {

	public MapRouteAdapter(Context context) {
		super(context, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are inflated without a parent the first time and reused through convertView
			// afterwards.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.map_main_list_item, null);
		}
		
		NavigatePoint innerPoint = getItem(position);
		TextView text = (TextView) convertView.findViewById(R.id.text1);
		
		// Either message may be null and is then replaced by an empty string, so a point with turn
		// "Turn left" and no distance shows just "Turn left" rather than "Turn leftnull".
		String turn = innerPoint.getMessageTurn() == null ? "" : innerPoint.getMessageTurn();
		String distance = innerPoint.getMessageDistance() == null ? "" : innerPoint.getMessageDistance();
		
		text.setText(turn + distance);
		return convertView;
	}
}
