/*
 * Lists push messages. A tap on a row's delete button goes to the OnMsgDeleteListener given at
 * construction, which decides what removal means.
 */
package com.talrobex.aps.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talrobex.aps.R;
import com.talrobex.aps.main.entity.PushMessageEntity;

/**
 * Message rows for a SwipeListView: title, time and content in front, a delete button behind
 * that reports the row's message to the listener.
 */
public class UserMsgCenterAdapter extends ArrayAdapter<PushMessageEntity> {

	public interface OnMsgDeleteListener {
		void onMsgDelete(PushMessageEntity dto);
	}

	private OnMsgDeleteListener mListener;

	public UserMsgCenterAdapter(Context ctx, OnMsgDeleteListener listener) {
		// Resource 0 is unused, because getView inflates its own row layout.
		super(ctx, 0);
		mListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.user_msg_center_item, parent, false);
		}

		final PushMessageEntity msg = getItem(position);

		((TextView) convertView.findViewById(R.id.title)).setText(msg.title);
		((TextView) convertView.findViewById(R.id.time)).setText(msg.messageCreateDateTime);
		((TextView) convertView.findViewById(R.id.content)).setText(msg.content);

		// A new click listener is set on every bind, so a recycled row's button reports the
		// message it shows now, not the one it first held.
		convertView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onMsgDelete(msg);
			}
		});

		return convertView;
	}
}
