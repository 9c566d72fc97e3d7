/*
 * Renders suggested flights in flt_list_item3 rows: status badge, company plus number with airline
 * icon, planned times, the check-in/luggage entry, and cities with terminals and local city times.
 * When a flight has an airline phone number, the row shows a tappable line that opens the dialer
 * with the number filled in. Otherwise the line is hidden.
 */
package com.talrobex.aps.flt.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrobex.aps.R;
import com.talrobex.aps.flt.dto.FlightSuggestDto;
import com.talrobex.aps.utils.DateUtils;
import com.talrobex.aps.utils.FlightUtils;

public class FlightSuggestListAdapter extends ArrayAdapter<FlightSuggestDto.Flight> {
    public FlightSuggestListAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            convertView = layoutInflater.inflate(R.layout.flt_list_item3, null);
        }

        // Final so the click listener below can read the flight's phone number.
        final FlightSuggestDto.Flight flight = getItem(position);

        Resources resources = getContext().getResources();

        TextView flightStatus = (TextView) convertView.findViewById(R.id.flightStatus);
        int color = resources.getColor(FlightUtils.getStatusColor(flight.flightStatus));
        flightStatus.setBackgroundColor(color);
        flightStatus.setText(FlightUtils.getStatusString(flight.flightStatus));

        TextView flightNo = (TextView) convertView.findViewById(R.id.flightNo);
        // Company is always prefixed here, with no check for an empty value.
        flightNo.setText(flight.company + flight.flightNo);

        ImageView aircorpIcon = (ImageView) convertView.findViewById(R.id.aircorpIcon);
        aircorpIcon.setImageResource(FlightUtils.getAirCorpIcon(flight.flightNo));

        TextView planTakeoffTime = (TextView) convertView.findViewById(R.id.planTakeoffTime);
        planTakeoffTime.setText(DateUtils.getTime(flight.planTakeoffTime));

        TextView planLandTime = (TextView) convertView.findViewById(R.id.planLandTime);
        planLandTime.setText(DateUtils.getTime(flight.planLandTime));

        TextView checkinLabel = (TextView) convertView.findViewById(R.id.checkinLabel);
        TextView checkin = (TextView) convertView.findViewById(R.id.checkin);
        String[] labels = null;
        // Split on an ASCII or full-width colon: "X:Y" gives label X and value Y, and parts after
        // the second are dropped.
        if (!TextUtils.isEmpty(flight.checkInOrLuggage))
            labels = flight.checkInOrLuggage.split(":|：");
        
        if (null != labels && labels.length >= 2) {
            checkinLabel.setText(labels[0]);
            checkin.setText(labels[1]);
        }
        else {
            // Without a colon the label is cleared so a recycled row shows no stale label.
            checkinLabel.setText("");
            checkin.setText(flight.checkInOrLuggage);
        }

        TextView oriCity = (TextView) convertView.findViewById(R.id.oriCity);
        // Terminals are appended as received, with no suffix added for "A" or "B".
        oriCity.setText(flight.oriCity + flight.oriTerminal);

        TextView desCity = (TextView) convertView.findViewById(R.id.desCity);
        desCity.setText(flight.desCity + flight.desTerminal);

        TextView oriCityTime = (TextView) convertView.findViewById(R.id.oriCityTime);
        oriCityTime.setText(flight.oriCityTime);

        TextView desCityTime = (TextView) convertView.findViewById(R.id.desCityTime);
        desCityTime.setText(flight.desCityTime);

        LinearLayout companyTelContainer = (LinearLayout) convertView.findViewById(R.id.companyTelContainer);
        TextView companyTel = (TextView) convertView.findViewById(R.id.companyTel);
        // Visibility is set in both branches so a recycled row never shows the previous flight's
        // phone line.
        if (TextUtils.isEmpty(flight.companyTel))
            companyTelContainer.setVisibility(View.GONE);
        else {
            companyTelContainer.setVisibility(View.VISIBLE);
            // The phone label from flt_suggest_tel is prefixed to the raw number.
            companyTel.setText(resources.getString(R.string.flt_suggest_tel) + flight.companyTel);
            // The listener is replaced on each bind; ACTION_DIAL only fills in the dialer and
            // places no call, so no call permission is needed.
            companyTelContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + flight.companyTel)));
                }
            });
        }

        return convertView;
    }
}
