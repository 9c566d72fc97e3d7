/*
 * Runs a swipeable introduction of feature images and records, per app version name, that it has
 * been seen. A pager adapter builds one fragment per image plus one trailing blank page. Reaching
 * that blank page, tapping the last image, or pressing the hidden start button all call doStart,
 * which writes the preference and finishes. Back only leaves when the launcher passes
 * CAN_BACK_EXTRA.
 */
package com.talrobex.aps.main.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.talrobex.aps.MyApplication;
import com.talrobex.aps.R;
import com.viewpagerindicator.CirclePageIndicator;

import roboguice.activity.RoboFragmentActivity;
import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class FeaturesActivity extends RoboFragmentActivity {

    public static final String CAN_BACK_EXTRA = "FeaturesActivity.CAN_BACK_EXTRA";
    public static final String PREF_SHOWN = "FeaturesActivity.PREF_SHOWN";

    /**
     * One pager page: it shows the image whose id arrives in its arguments, and on the last image
     * page the image itself acts as a start button.
     */
    public static class FeaturesFragment extends RoboFragment {

        public static final String EXTRA_IMAGE_ID = "FeaturesFragment.EXTRA_IMAGE_ID";
        public static final String EXTRA_INDEX = "FeaturesFragment.EXTRA_INDEX";

        @InjectView(R.id.image1)
        private ImageView mImage1;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.main_feature_fragment, container, false);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // Bundle.getInt yields 0 when the key is absent, which is how the trailing blank page,
            // whose arguments carry no image id, is told apart.
            int imageRes = getArguments().getInt(EXTRA_IMAGE_ID);
            if (imageRes != 0) {
                mImage1.setImageResource(getArguments().getInt(EXTRA_IMAGE_ID));
            }
            int index = getArguments().getInt(EXTRA_INDEX);
            // With three images this is index 2; the blank page at index 3 gets no listener.
            if (index == FEATURE_IMAGES.length - 1) {
                mImage1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Guards the cast in case the fragment is hosted by some other activity.
                        if (getActivity() instanceof FeaturesActivity) {
                            ((FeaturesActivity) getActivity()).doStart();
                        }
                    }
                });
            }
        }
    }

    /**
     * FragmentStatePagerAdapter drops the fragments of off-screen pages and rebuilds them through
     * getItem, so each fragment must be fully described by its arguments.
     */
    private static class FeaturesPagerAdapter extends FragmentStatePagerAdapter {

        public FeaturesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // 最后添加一个空页面，滑到该页即进入应用
            return FEATURE_IMAGES.length + 1;
        }

        @Override
        public Fragment getItem(int i) {
            Bundle args = new Bundle();
            args.putInt(FeaturesFragment.EXTRA_INDEX, i);
            // Example: with three images, i = 0..2 get image ids and i = 3 gets only its index.
            if (i < FEATURE_IMAGES.length) {
                args.putInt(FeaturesFragment.EXTRA_IMAGE_ID, FEATURE_IMAGES[i]);
            }
            FeaturesFragment fragment = new FeaturesFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }

    private FragmentStatePagerAdapter mPagerAdapter;

    @InjectView(R.id.pager)
    private ViewPager mViewPager;
    @InjectView(R.id.indicator)
    private CirclePageIndicator mIndicator;
    @InjectView(R.id.start)
    private Button mStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_features);

        mPagerAdapter = new FeaturesPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);

        mIndicator.setViewPager(mViewPager);
        mIndicator.setPageColor(getResources().getColor(R.color.dark_gray));
        mIndicator.setFillColor(getResources().getColor(R.color.white));
        mIndicator.setStrokeWidth(0);
        mIndicator.setSnap(true);

        final float density = getResources().getDisplayMetrics().density;
        // Converts a 3.5 dp radius to pixels; at density 2.0 this is 7 px.
        mIndicator.setRadius(3.5f * density);

        // The listener goes on the indicator rather than the pager because setViewPager makes the
        // indicator the pager's page-change listener, and it forwards the events. With three
        // images, selecting position 3 ends the tour.
        mIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == FEATURE_IMAGES.length) {
                    doStart();
                }
            }
        });

        // The button is hidden, so its click listener only matters if its visibility is changed
        // elsewhere.
        mStart.setVisibility(View.GONE);
        mStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doStart();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra(CAN_BACK_EXTRA, false)) {
            super.onBackPressed();
        }
        // Otherwise do nothing, the user has to page through the features to continue.
    }

    /**
     * The key appends the version name, so a new version name gives a key not yet set and the tour
     * can show again. commit writes synchronously before finish.
     */
    private void doStart() {
        final SharedPreferences pref = getSharedPreferences(FeaturesActivity.class.getName(), MODE_PRIVATE);
        pref.edit().putBoolean(PREF_SHOWN + MyApplication.getInstance().getVersionName(), true).commit();
        finish();
    }

    /**
     * The array order sets the page order, and its length fixes both the blank page's index and
     * which image is clickable.
     */
    public static final int[] FEATURE_IMAGES = new int[] { R.drawable.main_feature_01, R.drawable.main_feature_02,
            R.drawable.main_feature_03  };

}
