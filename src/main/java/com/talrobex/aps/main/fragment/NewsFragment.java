/*
 * Shows one pager page: an image loaded from the URL in its arguments, which reports the page
 * position to the host HomeActivity when tapped. Arguments must be set before the view is created,
 * as NewsFragmentAdapter does, and the host must be a HomeActivity for the click cast to succeed.
 */
package com.talrobex.aps.main.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talrobex.aps.R;
import com.talrobex.aps.main.activity.HomeActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

public class NewsFragment extends Fragment {
	
	public static final String EXTRA_POS = "NewsFragment.EXTRA_POS";
	public static final String EXTRA_IMAGE = "NewsFragment.EXTRA_IMAGE";

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.main_home_news_fragment, container, false);
		ImageView image = (ImageView) v.findViewById(R.id.image1);
		String imageUrl = getArguments().getString(EXTRA_IMAGE);
		// With no URL the ImageView keeps whatever the layout gives it, but it still takes clicks.
		if (imageUrl != null) {
			ImageLoader.getInstance().displayImage(imageUrl, image);
		}
		image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((HomeActivity) getActivity()).onActivitiesClick(getArguments().getInt(EXTRA_POS));
			}
		});
		return v;
	}
	
}
