/*
 * Supplies one NewsFragment per entry of the activity list to a pager, passing each page its
 * position and that entry's icon URL as fragment arguments. With no list, the pager still shows
 * three pages, each holding only its position.
 */
package com.talrobex.aps.main.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.talrobex.aps.main.fragment.NewsFragment;
import com.talrobex.aps.news.dto.ActivitiesDto;

public class NewsFragmentAdapter extends FragmentStatePagerAdapter {

	private ActivitiesDto mActivitiesDto;
	
    public NewsFragmentAdapter(FragmentManager fm, ActivitiesDto activitiesDto) {
        super(fm);
        this.mActivitiesDto = activitiesDto;
    }

    @Override
    public Fragment getItem(int position) {
    	Bundle args = new Bundle();
    	args.putInt(NewsFragment.EXTRA_POS, position);
    	
    	// When the list is absent, only EXTRA_POS is stored, so NewsFragment finds no image URL
    	// and skips loading for that page.
    	if (mActivitiesDto != null && mActivitiesDto.activityList != null) {
    		args.putString(NewsFragment.EXTRA_IMAGE, mActivitiesDto.activityList[position].icon);
    	}
    	
    	Fragment fragment = new NewsFragment();
    	fragment.setArguments(args);
    	
        return fragment;
    }

    @Override
    public int getCount() {
    	if (mActivitiesDto != null && mActivitiesDto.activityList != null) {
    		return mActivitiesDto.activityList.length;
    	}
    	
    	return 3;
    }

}
