/*
 * Supplies three ViewPager pages in order: flight query, hot lines and pick screen. getItem
 * creates each page and records it in mFragments so getFragment can return it later.
 */
package com.talrobex.aps.flt.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.talrobex.aps.flt.fragment.FlightQueryFlightFragment;
import com.talrobex.aps.flt.fragment.HotLinesFragment;
import com.talrobex.aps.flt.fragment.PickScreenFragment;

public class FlightQueryFragmentAdapter extends FragmentPagerAdapter {
	/**
	 * The array length fixes the page count; an entry stays null until the pager asks for that
	 * index.
	 */
	private Fragment[] mFragments = new Fragment[3];

	public FlightQueryFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int i) {
		switch (i) {
		case 0:
			mFragments[i] = new FlightQueryFlightFragment();
			break;
		case 1:
			mFragments[i] = new HotLinesFragment();
			break;
		case 2:
			mFragments[i] = new PickScreenFragment();
			break;
		default:
			break;
		}
		return mFragments[i];
	}

	@Override
	public int getCount() {
		return mFragments.length;
	}

	public Fragment getFragment(int i) {
		// Returns null for an out-of-range index or a page not yet created.
		if (i >= 0 && i < mFragments.length)
			return mFragments[i];
		return null;
	}
}
