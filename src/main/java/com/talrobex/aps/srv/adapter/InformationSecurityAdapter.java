/*
 * Binds each security notice to a recycled or newly inflated row and fills in only its title.
 */
package com.talrobex.aps.srv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talrobex.aps.R;
import com.talrobex.aps.srv.dto.InformationSecurityDto;

/**
 * Security notice rows: the title only, in the service row layout with its icon hidden.
 */
public class InformationSecurityAdapter extends ArrayAdapter<InformationSecurityDto.InformationSecurity> {

    public InformationSecurityAdapter(final Context context) {
        // Resource 0 is never used, because getView inflates its own layout.
        super(context, 0);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.srv_comm_list_item2, null);
        }

        TextView text = (TextView) convertView.findViewById(R.id.text1);
        text.setText(getItem(position).title);

        // Hidden on every bind, because a recycled row comes from the same layout and must not
        // show the icon.
        convertView.findViewById(R.id.ico1).setVisibility(View.GONE);

        return convertView;
    }

}
