/*
 * Shows guide entries as rows with an icon and a title, and opens WebViewActivity on the entry's
 * URL when a row is tapped. The list starts empty and is filled through ArrayAdapter's add
 * methods. Each item supplies a drawable id, a string id and a URL.
 */
package com.talrobex.aps.flt.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.WebViewActivity;
import com.talrobex.aps.flt.data.FlightGuideItem;

public class FlightGuideListAdapter extends ArrayAdapter<FlightGuideItem> {
    public FlightGuideListAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.flt_guide_list_item, null);

        final FlightGuideItem item = getItem(position);
        
        final Resources resources = getContext().getResources();

        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        icon.setImageDrawable(resources.getDrawable(item.iconRes));

        TextView title = (TextView) convertView.findViewById(R.id.title);
        title.setText(resources.getString(item.textRes));

        // The listener is replaced on each bind, so a recycled row always opens the item now at
        // its position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                // These literal keys must match the ones WebViewActivity reads; guide pages open
                // with pull-to-refresh and scrollbars turned off.
                intent.putExtra("WebViewActivity.TITLE_EXTRA", resources.getString(item.textRes));
                intent.putExtra("WebViewActivity.URL_EXTRA", item.url);
                intent.putExtra("WebViewActivity.PULL_TO_REFRESH_ENABLED", false);
                intent.putExtra("WebViewActivity.SCROLLBAR_ENABLED", false);
                getContext().startActivity(intent);
            }
        });

        return convertView;
    }
}
