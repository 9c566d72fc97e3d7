/*
 * ArrayAdapter that builds each row in code as a centred TextView, reuses the recycled view when
 * one is given, and colours the item marked selected.
 */
package com.talrobex.aps.comm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talrobex.aps.R;
import com.talrobex.aps.comm.data.PopupWindowItem;

/**
 * Rows of the terminal picker popup; the current terminal is shown in blue.
 */
public class PopupWindowAdapter extends ArrayAdapter<PopupWindowItem> {

	public PopupWindowAdapter(Context context) {
		super(context, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text = (TextView) convertView;
		if (text == null) {
			// Density turns 30 dp into pixels for the minimum height; at density 2.0 that is 60
			// px.
			float density = getContext().getResources().getDisplayMetrics().density;
			text = new TextView(getContext());
			text.setId(R.id.text);
			text.setGravity(Gravity.CENTER);
			text.setMinHeight((int) (30 * density));
		}
		PopupWindowItem item = getItem(position);
		text.setText(item.content);
		// Text and colour are set on every bind, because a recycled view still holds the previous
		// row's values.
		text.setTextColor(item.selected ? Color.rgb(0x00, 0x7a, 0xcc) : Color.DKGRAY);
		return text;
	}
}
