/*
 * BaseAdapter that reads rows straight from a HistoryManager on every call, so it shows whatever
 * the manager holds at the next notifyDataSetChanged. Each row shortens city-pair entries for
 * display. Its delete button reports the full entry string to the listener, which is left to do
 * the removal.
 */
package com.talrobex.aps.flt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrobex.aps.R;
import com.talrobex.aps.utils.HistoryManager;

/**
 * Query history rows for a SwipeListView, in the order of HistoryManager.getHistories(). The
 * back view's delete button reports the row's entry to the listener.
 */
public class FlightQueryHistoryAdapter extends BaseAdapter {

	public interface OnHistoryDeleteListener {
		void onHistoryDelete(String history);
	}

	private Context mContext;
	private HistoryManager mHistoryManager;
	private OnHistoryDeleteListener mListener;

	public FlightQueryHistoryAdapter(Context ctx, HistoryManager hm, OnHistoryDeleteListener l) {
		mContext = ctx;
		mHistoryManager = hm;
		mListener = l;
		// Loads the list, which addHistory and deleteHistory need.
		mHistoryManager.getHistories();
	}

	@Override
	public int getCount() {
		// getHistories is asked again on each call instead of keeping a copy, so changes made
		// through the manager show up after notifyDataSetChanged.
		return mHistoryManager.getHistories().size();
	}

	@Override
	public String getItem(int position) {
		return mHistoryManager.getHistories().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when earlier rows are deleted.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.flt_query_history_item, parent, false);
		}

		// final so that the click listener captures this row's entry. The listener is set again on
		// every bind, so a recycled row never reports its earlier entry.
		final String history = getItem(position);
		// A city entry "name1-code1-name2-code2" shows as "name1-name2"; a flight number as it is.
		String[] airports = history.split("-");
		TextView text = (TextView) convertView.findViewById(R.id.text1);
		// For example, "CityA-AAA-CityB-BBB" shows as "CityA-CityB", while a flight number with no
		// dashes splits into one part and shows unchanged.
		text.setText(airports.length >= 4 ? airports[0] + "-" + airports[2] : history);

		convertView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onHistoryDelete(history);
			}
		});

		return convertView;
	}
}
