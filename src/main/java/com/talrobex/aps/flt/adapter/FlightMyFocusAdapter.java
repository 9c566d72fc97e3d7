/*
 * Renders the user's followed flights, one flt_my_focus_item row each: status badge, flight date,
 * number with airline icon, planned takeoff and landing times, the check-in/luggage entry, and
 * cities with terminals. Every field is set on each bind, so a recycled row carries nothing from
 * its previous flight. Status colour and text and the icon come from FlightUtils.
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
import com.talrobex.aps.flt.dto.FlightMyFocusDto;
import com.talrobex.aps.utils.DateUtils;
import com.talrobex.aps.utils.FlightUtils;

public class FlightMyFocusAdapter extends ArrayAdapter<FlightMyFocusDto.Flight> {

	public FlightMyFocusAdapter(Context context) {
		super(context, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (null == convertView) {
			LayoutInflater layoutInflater = LayoutInflater.from(getContext());
			convertView = layoutInflater.inflate(R.layout.flt_my_focus_item,
					null);

		}

		FlightMyFocusDto.Flight flight = getItem(position);

		Resources resources = getContext().getResources();

		TextView flightStatus = (TextView) convertView
				.findViewById(R.id.flightStatus);
		int color = resources.getColor(FlightUtils
				.getStatusColor(flight.flightStatus));
		flightStatus.setBackgroundColor(color);
		flightStatus.setText(FlightUtils.getStatusString(flight.flightStatus));
		
		TextView flightDate = (TextView)convertView.findViewById(R.id.flightDate);
		// The flight date is shown as received, without DateUtils formatting.
		flightDate.setText(flight.flightDate);

		TextView flightNo = (TextView) convertView.findViewById(R.id.flightNo);
		// An empty company, or the literal text "null", is left out so the number is not prefixed
		// with that text.
		if (TextUtils.isEmpty(flight.company) || flight.company.equals("null"))
			flightNo.setText(flight.flightNo);
		else
			flightNo.setText(flight.company + flight.flightNo);

		ImageView aircorpIcon = (ImageView) convertView
				.findViewById(R.id.aircorpIcon);
		// The icon is chosen from the flight number alone, not from the company field.
		aircorpIcon.setImageResource(FlightUtils
				.getAirCorpIcon(flight.flightNo));

		TextView planTakeoffTime = (TextView) convertView
				.findViewById(R.id.planTakeoffTime);
		planTakeoffTime.setText(DateUtils.getTime(flight.planTakeoffTime));

		TextView planLandTime = (TextView) convertView
				.findViewById(R.id.planLandTime);
		planLandTime.setText(DateUtils.getTime(flight.planLandTime));

		TextView checkinLabel = (TextView) convertView.findViewById(R.id.checkinLabel);
		TextView checkin = (TextView) convertView.findViewById(R.id.checkin);

		String[] labels = null;
		// Split on an ASCII or full-width colon: "X:Y" sets label X and value Y; without a colon
		// the label is cleared and the whole text goes into the value.
		if (!TextUtils.isEmpty(flight.checkInOrLuggage))
			labels = flight.checkInOrLuggage.split(":|：");

		if (null != labels && labels.length >= 2) {
			checkinLabel.setText(labels[0]);
			checkin.setText(labels[1]);
		} else {
			checkinLabel.setText("");
			checkin.setText(flight.checkInOrLuggage);
		}

        String oriTerminalStr = flight.oriTerminal;
        String desTerminalStr = flight.desTerminal;

        // Only "A" and "B" get the airport_terminal_lou suffix; other terminals are appended
        // unchanged.
        if ("A".equals(flight.oriTerminal) || "B".equals(flight.oriTerminal))
            oriTerminalStr = flight.oriTerminal + resources.getString(R.string.airport_terminal_lou);
        if ("A".equals(flight.desTerminal) || "B".equals(flight.desTerminal))
            desTerminalStr = flight.desTerminal + resources.getString(R.string.airport_terminal_lou);

		TextView oriCity = (TextView) convertView.findViewById(R.id.oriCity);
		oriCity.setText(flight.oriCity + oriTerminalStr);

		TextView desCity = (TextView) convertView.findViewById(R.id.desCity);
		desCity.setText(flight.desCity + desTerminalStr);

		return convertView;
	}
}
