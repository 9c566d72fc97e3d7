/*
 * Renders each ActivitiesDto.Activity as a list row showing its one-based position, title and
 * time. Items come from the ArrayAdapter's own list, so callers fill it with the usual add
 * methods.
 */
package com.talrobex.aps.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talrobex.aps.R;
import com.talrobex.aps.news.dto.ActivitiesDto;
import com.nostra13.universalimageloader.core.ImageLoader;

public class NewsListAdapter extends ArrayAdapter<ActivitiesDto.Activity>{
	
	private ImageLoader imageLoader;
	
	public NewsListAdapter(Context context) {
		super(context, 0);
	}

	public void setImageLoader(ImageLoader imageLoader){
		this.imageLoader = imageLoader;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are inflated only once; all three text fields are then overwritten, so no
		// stale values remain.
		if (convertView == null){
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.news_list_item, null);
		}		
		
		TextView newsNo = (TextView) convertView.findViewById(R.id.news_list_item_number);
		// The addition runs before the string concatenation, so position 0 shows "1", not "01".
		newsNo.setText(position + 1 +"");
		TextView newsTitle = (TextView) convertView.findViewById(R.id.news_list_item_title);
		newsTitle.setText(getItem(position).title);
		TextView newsTime = (TextView) convertView.findViewById(R.id.news_list_item_time);
		newsTime.setText(getItem(position).time);
		
		
		return convertView;
	}
}
