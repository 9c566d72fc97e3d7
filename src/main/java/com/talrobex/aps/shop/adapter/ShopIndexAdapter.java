/*
 * Renders shop entries as list rows with name, business type and location, and loads each shop
 * picture through the ImageLoader passed to setImageLoader. That call must come before the first
 * getView, because the field is used without a check.
 */
package com.talrobex.aps.shop.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrobex.aps.R;
import com.talrobex.aps.shop.dto.ShopIndexDto;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ShopIndexAdapter extends ArrayAdapter<ShopIndexDto.Shop> {
    private ImageLoader imageLoader;

    public ShopIndexAdapter(Context context) {
        super(context, 0);
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a new row is inflated; a recycled row keeps its views, so all three texts and the
        // image are overwritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.shop_index_listitem, null);
        }

        TextView text1 = (TextView) convertView.findViewById(R.id.text1);
        text1.setText(getItem(position).shopName);
        TextView text2 = (TextView) convertView.findViewById(R.id.text2);
        text2.setText(getItem(position).businessType);
        TextView text3 = (TextView) convertView.findViewById(R.id.text3);
        text3.setText(getItem(position).location);

        ImageView imageView1 = (ImageView) convertView.findViewById(R.id.ico1);
        // Resetting to the placeholder before displayImage keeps a reused row from showing another
        // shop's picture until the new one arrives.
        imageView1.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.comm_content_picture));
        imageLoader.displayImage(getItem(position).picture, imageView1);

        return convertView;
    }
}
