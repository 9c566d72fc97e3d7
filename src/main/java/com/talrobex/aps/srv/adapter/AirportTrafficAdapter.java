/*
 * Binds airport traffic entries to list rows the same way: each row shows the entry's title and a
 * picture that the ImageLoader given through setImageLoader loads from pictureUrl; getView uses
 * that loader on every call, so it has to be set before the list is drawn.
 */
package com.talrobex.aps.srv.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrobex.aps.R;
import com.talrobex.aps.srv.dto.AirportTrafficDto;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AirportTrafficAdapter extends ArrayAdapter<AirportTrafficDto.Traffic> {

    private ImageLoader imageLoader;

    public AirportTrafficAdapter(final Context context) {
        // A layout resource of 0 is enough because getView inflates each row itself.
        super(context, 0);
    }

    public void setImageLoader(final ImageLoader value) {
        imageLoader = value;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.srv_comm_list_item2, null);
        }

        TextView text = (TextView) convertView.findViewById(R.id.text1);
        text.setText(getItem(position).title);

        ImageView ico = (ImageView) convertView.findViewById(R.id.ico1);
        // The icon is made visible on every bind, whatever visibility the inflated layout gives
        // it.
        ico.setVisibility(View.VISIBLE);
        // A placeholder is shown first, so a reused row never keeps an older picture while the new
        // one loads.
        ico.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.comm_content_picture));
        imageLoader.displayImage(getItem(position).pictureUrl, ico);

        return convertView;
    }

}
