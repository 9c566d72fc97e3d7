/*
 * Renders flight rows in one of two modes, fixed at construction. With a query key, rows use
 * flt_list_item2, highlight the key inside the flight number, and show the check-in/luggage entry,
 * cities with terminals and local city times. Without one, rows use flt_list_item and show company
 * plus number, planned, forecast and actual times, and a terminal label. In both modes the row
 * switches between its inbound and outbound layout by whether the departure city contains the home
 * city string. Status colour and text, and the airline icon, come from FlightUtils;
 * DateUtils.getTime formats times.
 */
package com.talrobex.aps.flt.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrobex.aps.R;
import com.talrobex.aps.flt.dto.FlightsByCityDto;
import com.talrobex.aps.utils.DateUtils;
import com.talrobex.aps.utils.FlightUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FlightListAdapter extends ArrayAdapter<FlightsByCityDto.Flight> {
    /**
     * Null or empty selects the full list layout, anything else the search-result layout; it never
     * changes, so recycled views always match the layout getView expects.
     */
    private String mQueryKey;

    public FlightListAdapter(Context context, String queryKey) {
        super(context, 0);
        
        mQueryKey = queryKey;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            // A convertView is reused as is, which works because every row from one adapter uses
            // the same layout.
            if (!TextUtils.isEmpty(mQueryKey))
                convertView = layoutInflater.inflate(R.layout.flt_list_item2, null);
            else
                convertView = layoutInflater.inflate(R.layout.flt_list_item, null);
        }

        FlightsByCityDto.Flight flight = getItem(position);

        Resources resources = getContext().getResources();

        TextView flightStatus = (TextView) convertView.findViewById(R.id.flightStatus);
        // getStatusColor yields a colour resource id that is resolved here to an actual colour.
        int color = resources.getColor(FlightUtils.getStatusColor(flight.flightStatus));
        flightStatus.setBackgroundColor(color);
        flightStatus.setText(FlightUtils.getStatusString(flight.flightStatus));

        TextView flightNo = (TextView) convertView.findViewById(R.id.flightNo);
        if (!TextUtils.isEmpty(mQueryKey)) {
            String html = flight.flightNo;
            // The key is upper-cased and matched literally and case-sensitively; quoteReplacement
            // keeps '$' or '\' from acting as group references. Key "51" on "5101" gives <font
            // color='#FFA500'>51</font>01, which Html.fromHtml renders in orange.
            String key = mQueryKey.toUpperCase();
            flightNo.setText(Html.fromHtml(html.replaceAll(Pattern.quote(key),
                    Matcher.quoteReplacement("<font color='#FFA500'>" + key + "</font>"))));
        }
        else
            flightNo.setText(flight.company + flight.flightNo);

        ImageView aircorpIcon = (ImageView) convertView.findViewById(R.id.aircorpIcon);
        aircorpIcon.setImageResource(FlightUtils.getAirCorpIcon(flight.flightNo));

        TextView planTakeoffTime = (TextView) convertView.findViewById(R.id.planTakeoffTime);
        planTakeoffTime.setText(DateUtils.getTime(flight.planTakeoffTime));

        // 航班预计起飞时间
        if(TextUtils.isEmpty(mQueryKey)) {
            TextView planTakeoffTime_new = (TextView) convertView.findViewById(R.id.planTakeoffTime_new);
            // A null or empty forecast shows "-".
            if (flight.forecastTakeoffTime != null && !flight.forecastTakeoffTime.equals(""))
                planTakeoffTime_new.setText(flight.forecastTakeoffTime.equals("") ? "-" : DateUtils.getTime(flight.forecastTakeoffTime));
            else
                planTakeoffTime_new.setText("-");
        }
        TextView planLandTime = (TextView) convertView.findViewById(R.id.planLandTime);
        planLandTime.setText(DateUtils.getTime(flight.planLandTime));
        // 航班预计到达时间
        if(TextUtils.isEmpty(mQueryKey)) {
            TextView planLandTime_new = (TextView) convertView.findViewById(R.id.planLandTime_new);
            // Same rule as the takeoff forecast: null or empty shows "-".
            if (flight.forecastLandTime != null && !flight.forecastLandTime.equals(""))
                planLandTime_new.setText(flight.forecastLandTime.equals("") ? "-" : DateUtils.getTime(flight.forecastLandTime));
            else
                planLandTime_new.setText("-");
        }

        String oriTerminalStr = flight.oriTerminal;
        String desTerminalStr = flight.desTerminal;

        // Only terminals "A" and "B" get the airport_terminal_lou suffix; any other value is
        // passed through unchanged.
        if ("A".equals(flight.oriTerminal) || "B".equals(flight.oriTerminal))
            oriTerminalStr = flight.oriTerminal + resources.getString(R.string.airport_terminal_lou);
        if ("A".equals(flight.desTerminal) || "B".equals(flight.desTerminal))
            desTerminalStr = flight.desTerminal + resources.getString(R.string.airport_terminal_lou);

        if (!TextUtils.isEmpty(mQueryKey)) {
            TextView checkinLabel = (TextView) convertView.findViewById(R.id.checkinLabel);
            TextView checkin = (TextView) convertView.findViewById(R.id.checkin);

            String[] labels = null;
            // Split on an ASCII or full-width colon: "X:Y" gives label X and value Y, and parts
            // after the second are dropped.
            if (!TextUtils.isEmpty(flight.checkInOrLuggage))
                labels = flight.checkInOrLuggage.split(":|：");
            if (null != labels && labels.length >= 2) {
                checkinLabel.setText(labels[0]);
                checkin.setText(labels[1]);
            } else {
                // Without a colon the label is cleared so a recycled row shows no stale label, and
                // the whole text goes into the value.
                checkinLabel.setText("");
                checkin.setText(flight.checkInOrLuggage);
            }

            TextView oriCity = (TextView) convertView.findViewById(R.id.oriCity);
            oriCity.setText(flight.oriCity + oriTerminalStr);

            TextView desCity = (TextView) convertView.findViewById(R.id.desCity);
            desCity.setText(flight.desCity + desTerminalStr);

            TextView oriCityTime = (TextView) convertView.findViewById(R.id.oriCityTime);
            oriCityTime.setText(flight.oriCityTime);

            TextView desCityTime = (TextView) convertView.findViewById(R.id.desCityTime);
            desCityTime.setText(flight.desCityTime);
        } else {
            TextView oriTerminal = (TextView) convertView.findViewById(R.id.oriTerminal);
            // Shows the departure terminal with its label when one exists, otherwise the arrival
            // terminal with the arrival label.
            if (!TextUtils.isEmpty(flight.oriTerminal))
                oriTerminal.setText(resources.getString(R.string.flt_label_departure) + oriTerminalStr);
            else
                oriTerminal.setText(resources.getString(R.string.flt_label_arrival) + desTerminalStr);

            TextView actualTakeoffTime = (TextView) convertView.findViewById(R.id.actualTakeoffTime);
            actualTakeoffTime.setText(DateUtils.getTime(flight.actualTakeoffTime));

            TextView actualLandTime = (TextView) convertView.findViewById(R.id.actualLandTime);
            actualLandTime.setText(DateUtils.getTime(flight.actualLandTime));
        }
        // 根据出发城市是否为杭州，判断是出港还是进港显示的样式
        if(TextUtils.isEmpty(mQueryKey)) {
            // Both groups are set in each branch so a recycled row never keeps the previous
            // flight's visibility; oriCity must be non-null here.
            if (flight.oriCity.indexOf("杭州") == -1) {
                convertView.findViewById(R.id.title_in).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.title_out).setVisibility(View.GONE);
                convertView.findViewById(R.id.value_in).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.value_out).setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.title_in).setVisibility(View.GONE);
                convertView.findViewById(R.id.title_out).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.value_in).setVisibility(View.GONE);
                convertView.findViewById(R.id.value_out).setVisibility(View.VISIBLE);
            }
        }else{
            // Search rows reuse the time views for inbound flights: the first shows planned
            // landing, the forecast view shows forecast landing, and planLandTime shows actual
            // landing.
            if (flight.oriCity.indexOf("杭州") == -1) {
                convertView.findViewById(R.id.title_in).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.title_out).setVisibility(View.GONE);

                TextView planTakeoffTime_new = (TextView) convertView.findViewById(R.id.planTakeoffTime_new);
                if (flight.forecastLandTime != null && !flight.forecastLandTime.equals(""))
                    planTakeoffTime_new.setText(flight.forecastLandTime.equals("") ? "-" : DateUtils.getTime(flight.forecastLandTime));
                else
                    planTakeoffTime_new.setText("-");

                planTakeoffTime.setText(DateUtils.getTime(flight.planLandTime));
                planLandTime.setText(DateUtils.getTime(flight.actualLandTime));
            } else {
                // Outbound search rows keep planned takeoff from above, show forecast takeoff, and
                // put actual takeoff into planLandTime.
                convertView.findViewById(R.id.title_in).setVisibility(View.GONE);
                convertView.findViewById(R.id.title_out).setVisibility(View.VISIBLE);

                TextView planTakeoffTime_new = (TextView) convertView.findViewById(R.id.planTakeoffTime_new);
                if (flight.forecastTakeoffTime != null && !flight.forecastTakeoffTime.equals(""))
                    planTakeoffTime_new.setText(flight.forecastTakeoffTime.equals("") ? "-" : DateUtils.getTime(flight.forecastTakeoffTime));
                else
                    planTakeoffTime_new.setText("-");

                planLandTime.setText(DateUtils.getTime(flight.actualTakeoffTime));
            }
        }

        return convertView;
    }
}
