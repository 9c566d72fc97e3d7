/*
 * Renders coupon entries as list rows, each showing the coupon's name and discount text, and loads
 * its picture through an injected ImageLoader. setImageLoader must be called before the list draws
 * its first row, because getView uses the field without a check.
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

public class ShopCouponAdapter extends ArrayAdapter<ShopIndexDto.Coupon> {
    private ImageLoader imageLoader;

    public ShopCouponAdapter(Context context) {
        super(context, 0);
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled and only a fresh row is inflated, so every view below is reset on each
        // call.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.shop_coupon_listitem, null);
        }

        TextView text1 = (TextView) convertView.findViewById(R.id.text1);
        text1.setText(getItem(position).ticketName);
        TextView text2 = (TextView) convertView.findViewById(R.id.text2);
        text2.setText(getItem(position).discountDes);

        ImageView imageView1 = (ImageView) convertView.findViewById(R.id.ico1);
        // The placeholder is set first so that a recycled row does not keep the previous coupon's
        // picture while pictureUrl loads.
        imageView1.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.comm_content_picture));
        imageLoader.displayImage(getItem(position).pictureUrl, imageView1);

        return convertView;
    }
}
