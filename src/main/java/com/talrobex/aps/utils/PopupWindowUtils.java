/*
 * Shows a small list popup beside an anchor view for choosing an airport terminal, and reports the
 * choice through a callback. doPopupWindow must be called once to make the anchor visible, build
 * the popup and its adapter, and install a click listener. Each later click on the anchor refills
 * the list from the current airport and terminal, then shows the popup below or above the anchor.
 * Picking an item updates that selection, closes the popup and passes the item to the listener.
 */
package com.talrobex.aps.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrobex.aps.R;
import com.talrobex.aps.comm.adapter.PopupWindowAdapter;
import com.talrobex.aps.comm.data.PopupWindowItem;

public class PopupWindowUtils {

	public PopupWindowUtils(String curAirport, String curTerminal, View view,
			OnPopupWindowItemClickListener listener) {
		this.curAirport = curAirport;
		this.curTerminal = curTerminal;
		this.view = view;
		this.listener = listener;
	}
	
	public static final int MODULE_COMM = 0x3;
	public static final int DIRECTION_UP = 0;
	public static final int DIRECTION_DOWN = 1;


	private PopupWindow popupWindow;
	private PopupWindowAdapter adapter;


	/**
	 * Current selection; it is replaced on every item click, so the next opening reflects the last
	 * choice.
	 */
	private String curAirport;
	private String curTerminal;
	private View view;

	private OnPopupWindowItemClickListener listener;

	public void doPopupWindow(final Context context, final int type, final int xoffset, final int direction) {
		view.setVisibility(View.VISIBLE);
		// The listener reads popupWindow and adapter, which are assigned further down in this
		// method; clicks arrive only after the method returns, so both are set by then.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				PopupWindowItem[] items = null;
				
				adapter.clear();
				// Only these four airport and terminal pairs produce a list, each with its own
				// selection constant over the same terminal string array; the current selection is
				// expected to be one of them when the anchor is clicked.
				if (curAirport.equals("PVG") && curTerminal.equals("T1")) {
					items = PopupWindowItem.getPopupWindowItems(
							PopupWindowItem.PD_T1_SELECTED,
							context.getResources().getStringArray(
									R.array.airport_terminal_hz));
				} else if (curAirport.equals("PVG") && curTerminal.equals("T2")) {
					items = PopupWindowItem
							.getPopupWindowItems(
									PopupWindowItem.PD_T2_SELECTED,
									context.getResources().getStringArray(
											R.array.airport_terminal_hz));
				} else if (curAirport.equals("HGH") && curTerminal.equals("A")) {
					items = PopupWindowItem
							.getPopupWindowItems(
									PopupWindowItem.HZ_T1_SELECTED,
									context.getResources().getStringArray(
											R.array.airport_terminal_hz));
				} else if (curAirport.equals("HGH") && curTerminal.equals("B")) {
					items = PopupWindowItem
							.getPopupWindowItems(
									PopupWindowItem.HZ_T2_SELECTED,
									context.getResources().getStringArray(
											R.array.airport_terminal_hz));
				}

				for (PopupWindowItem item : items) {
					adapter.add(item);
				}
				adapter.notifyDataSetChanged();
				
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				// Centers the popup horizontally on the anchor, x = anchorLeft + anchorWidth/2 -
				// popupWidth/2; e.g. 100 + 200/2 - 220/2 = 90. A downward popup starts at the
				// anchor's bottom edge, and an upward one ends at its top, y = anchorTop -
				// popupHeight.
				if (direction == DIRECTION_DOWN) {
					popupWindow.showAtLocation(v,
							Gravity.NO_GRAVITY,
							location[0] + v.getWidth() / 2 - popupWindow.getWidth() / 2,
							location[1] + v.getHeight());
				} else {
					popupWindow.showAtLocation(v,
							Gravity.NO_GRAVITY,
							location[0] + v.getWidth() / 2 - popupWindow.getWidth() / 2,
							location[1] - popupWindow.getHeight());
				}
			}
		});
		View contentView = null;
		if (direction == DIRECTION_DOWN) {
			contentView = LayoutInflater.from(context).inflate(
					R.layout.comm_popupwindow_list, null);
		} else {
			contentView = LayoutInflater.from(context).inflate(
					R.layout.comm_popupwindow_list_up, null);
		}

		// Popup size is fixed at 110 by 60 density-independent pixels converted to pixels; at
		// density 2.0 that is 220 by 120.
		float scale = context.getResources().getDisplayMetrics().density;
		float height = 60 * scale;
		if (curAirport.equals("HGH")) {
			height = 60 * scale;
		}
		float width = 110 * scale;

		popupWindow = new PopupWindow(contentView, (int) width,
				(int) height);
		// Outside-touchable and focusable, together with a background drawable, let a tap outside
		// the popup close it.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.getContentView().setOnTouchListener(
				new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						popupWindow.dismiss();
						return true;
					}
				});
		ListView list = (ListView) contentView
				.findViewById(R.id.news_title_list);
		adapter = new PopupWindowAdapter(context);
		list.setAdapter(adapter);
		// Any key on the list closes the popup; returning false leaves the key event to normal
		// handling.
		list.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				popupWindow.dismiss();
				return false;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// The item's airport and terminal become the current selection, and its content is
				// taken from the row's displayed text before the callback sees it.
				PopupWindowItem entity = adapter.getItem(position);
				curAirport = entity.airport;
				curTerminal = entity.terminal;
				entity.content = ((TextView) v.findViewById(R.id.text))
						.getText().toString();
				popupWindow.dismiss();
				listener.onItemClickEnd(entity);
			}
		});
	}

	/**
	 * Receives the chosen item after the popup has been dismissed.
	 */
	public interface OnPopupWindowItemClickListener {
		void onItemClickEnd(PopupWindowItem newItem);
	}

}
