/*
 * ArrayAdapter that inflates main_home_menu_listitem for new rows, reuses recycled ones, and binds
 * each HomeMenuItem's small icon and text from resource ids.
 */
package com.talrobex.aps.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrobex.aps.R;
import com.talrobex.aps.main.data.HomeMenuItem;

/**
 * Side menu rows: the small icon and the text of each HomeMenuItem.
 */
public class HomeMenuAdapter extends ArrayAdapter<HomeMenuItem> {

	public HomeMenuAdapter(Context context) {
		super(context, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.main_home_menu_listitem, parent, false);
		}

		HomeMenuItem menu = getItem(position);

		ImageView icon = (ImageView) convertView.findViewById(R.id.ico1);
		// setImageResource and setText(int) look these ids up, so an id with no matching resource
		// fails when the row is bound.
		icon.setImageResource(menu.iconSmallRes);
		TextView text = (TextView) convertView.findViewById(R.id.text1);
		text.setText(menu.textRes);

		return convertView;
	}
}
