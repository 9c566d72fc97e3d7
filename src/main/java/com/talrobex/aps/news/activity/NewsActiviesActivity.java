/*
 * Shows a swipeable pager of activity items taken either from a Gson-serialized ActivitiesDto
 * passed in the launching Intent or, when none is passed, from an API request built from the
 * airport and type extras. Both paths end in onTaskEnd, which builds the pager adapter, jumps to
 * the requested page and sets the initial arrows. After that, each page change calls
 * showOrHideArrow so the left and right arrows show whether pages exist before or after. Arrows
 * fade in at once, but fading arrows become INVISIBLE only in the fade-out listener, which reads
 * the shared state field when the animation ends.
 */
package com.talrobex.aps.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.ApiActivity;
import com.talrobex.aps.news.adapter.NewsCollectionPagerAdapter;
import com.talrobex.aps.news.dto.ActivitiesDto;

import java.util.Map;

import roboguice.inject.InjectView;

public class NewsActiviesActivity extends ApiActivity<ActivitiesDto> {
	/**
	 * Arrow states passed to showOrHideArrow and kept in state; each names which arrows should end
	 * up visible.
	 */
	public final static int SHOW_ARROW_LEFT = 0;
	public final static int SHOW_ARROW_RIGHT = 1;
	public final static int SHOW_ARROW_LEFT_RIGHT = 2;
	public final static int HIDE_ARROW_LEFT_RIGHT = 3;
	
	public final static String AIRPORT_EXTRA = "NewsActiviesActivity.AIRPORT_EXTRA";
	public final static String TYPE_EXTRA = "NewsActiviesActivity.TYPE_EXTRA";
	public final static String TITLE_EXTRA = "NewsActiviesActivity.TITLE_EXTRA";
	
	/**
	 * When DTO_EXTRA holds JSON, the network request is skipped and DTO_POS_EXTRA picks the
	 * starting page, defaulting to 0.
	 */
	public final static String DTO_EXTRA = "NewsActiviesActivity.DTO_EXTRA";
	public final static String DTO_POS_EXTRA = "NewsActiviesActivity.DTO_POS_EXTRA";
	
	/**
	 *  TYPE_COMMON 港区
	 *  TYPE_BUSINESS 商圈 
	 */
	public final static String TYPE_COMMON = "COMMON";
	public final static String TYPE_BUSINESS = "BUSINESS";
	Animation animationIn;
	Animation animationOut;
	
	NewsCollectionPagerAdapter newsPagerAdapter;
    ViewPager mViewPager;
    /**
     * Last state requested; the fade-out listener reads it after the animation ends, so a newer
     * call made before then decides what gets hidden.
     */
    private int state;
    
    @InjectView(R.id.news_arrow_left)
	private ImageView leftArrow;
    @InjectView(R.id.news_arrow_right)
    private ImageView rightArrow;
	private String airport;
	private int pos;
	public NewsActiviesActivity() {
		super(ActivitiesDto.class);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_activies); 
		// Both arrows start INVISIBLE, because showOrHideArrow only fades in an arrow that is
		// currently INVISIBLE.
		leftArrow.setVisibility(View.INVISIBLE);
		rightArrow.setVisibility(View.INVISIBLE);
		animationIn = AnimationUtils.loadAnimation(this, R.anim.comm_view_fade_in);
		animationOut = AnimationUtils.loadAnimation(this, R.anim.comm_view_fade_out);
		animationOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				// One fade-out Animation is shared by both arrows; when it ends, whichever arrows
				// the current state excludes are hidden, and SHOW_ARROW_LEFT_RIGHT hides none.
				switch (state) {
				case SHOW_ARROW_LEFT:
					rightArrow.setVisibility(View.INVISIBLE);
					break;
				case SHOW_ARROW_RIGHT:
					leftArrow.setVisibility(View.INVISIBLE);
					break;
				case HIDE_ARROW_LEFT_RIGHT:
					leftArrow.setVisibility(View.INVISIBLE);
					rightArrow.setVisibility(View.INVISIBLE);
				default:
					break;
				}
			}
		});
	    mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				Log.v("debug", "setOnPageChangeListener");
				// With 5 pages, positions 1 to 3 show both arrows, position 0 shows only the right
				// one and position 4 only the left.
				if(position > 0 && position < mViewPager.getAdapter().getCount()-1){
					showOrHideArrow(SHOW_ARROW_LEFT_RIGHT);
				} else if (position == 0) {
					showOrHideArrow(SHOW_ARROW_RIGHT);
				}  else if (position == mViewPager.getAdapter().getCount()-1) {
					showOrHideArrow(SHOW_ARROW_LEFT);
				}
			}
		});
		//init current airport type
		Intent currentIntent = getIntent();
		// Kept for prepareUrlVariables and copied onto the result in onTaskEnd.
		airport = currentIntent.getStringExtra(AIRPORT_EXTRA);
		String title = currentIntent.getStringExtra(TITLE_EXTRA);
		if (!TextUtils.isEmpty(title)) {
			mTextTitle.setText(title);
		} else {
			mTextTitle.setText(R.string.news_activity);
		}
		
		String dtoStr = currentIntent.getStringExtra(DTO_EXTRA);
		
		if (!TextUtils.isEmpty(dtoStr)) {
			Gson gson = new Gson();
			ActivitiesDto dto = gson.fromJson(dtoStr, ActivitiesDto.class);
			// pos is only read on this path; on the network path it keeps its default of 0, so the
			// pager opens at the first page.
			pos = currentIntent.getIntExtra(DTO_POS_EXTRA, 0);
			// Calling onTaskEnd directly reuses the same display path a network result takes.
			onTaskEnd(dto);
		} else {
			executeWithProgressDialog(R.string.comm_msg_waiting);
		}
	}
	
	@Override
	public void prepareUrlVariables(Map<String, String> urlVariables) {
		urlVariables.put("airport", airport);
		urlVariables.put("infoType", getIntent().getStringExtra(TYPE_EXTRA));
	}
	
	@Override
	public void onTaskBegin() {
	}
	
	@Override
	public void onTaskEnd(ActivitiesDto result) {
		// A null result, a non-empty error or a null list leaves the pager without an adapter and
		// both arrows hidden.
		if (result != null && TextUtils.isEmpty(result.error) && result.activityList != null) {
			newsPagerAdapter = new NewsCollectionPagerAdapter(getSupportFragmentManager());
		    // The request airport is stamped onto the result before it is handed to the adapter.
		    result.airport = airport;
			newsPagerAdapter.setDto(result);
			mViewPager.setAdapter(newsPagerAdapter);
			if (pos >= 0) {
				mViewPager.setCurrentItem(pos);
			}
			
			//slide first
			if(result.activityList.length > 1) {
				if(pos >= 1 && pos < result.activityList.length-1){
					showOrHideArrow(SHOW_ARROW_LEFT_RIGHT);
				} else if(pos >= 1 && pos >= result.activityList.length-1) {
					showOrHideArrow(SHOW_ARROW_LEFT);
				} else {
					showOrHideArrow(SHOW_ARROW_RIGHT);
				}
			} 
		}
	}
	
	public void showOrHideArrow(int state) {
		// Stored before any animation starts so the fade-out listener sees this request.
		this.state = state;
		switch (state) {
		case SHOW_ARROW_LEFT:
			// The visibility checks make a repeated call with the same state leave arrows that are
			// already in place untouched.
			if(leftArrow.getVisibility() == View.INVISIBLE){
				leftArrow.setVisibility(View.VISIBLE);
				leftArrow.startAnimation(animationIn);
			}
			if (rightArrow.getVisibility() == View.VISIBLE) {
				// The right arrow stays VISIBLE while it fades and is set INVISIBLE by the
				// listener when the fade ends.
				rightArrow.startAnimation(animationOut);
			}
			break;
		case SHOW_ARROW_RIGHT:
			if(leftArrow.getVisibility() == View.VISIBLE){
				leftArrow.startAnimation(animationOut);
			}
			if (rightArrow.getVisibility() == View.INVISIBLE) {
				rightArrow.setVisibility(View.VISIBLE);
				rightArrow.startAnimation(animationIn);
			}
			break;
		case SHOW_ARROW_LEFT_RIGHT:
			if(leftArrow.getVisibility() == View.INVISIBLE){
				leftArrow.setVisibility(View.VISIBLE);
				leftArrow.startAnimation(animationIn);
			}
			
			if (rightArrow.getVisibility() == View.INVISIBLE) {
				rightArrow.setVisibility(View.VISIBLE);
				rightArrow.startAnimation(animationIn);
			}
			break;
		case HIDE_ARROW_LEFT_RIGHT:
			if(leftArrow.getVisibility() == View.VISIBLE){
				leftArrow.startAnimation(animationOut);
			}
			if (rightArrow.getVisibility() == View.VISIBLE) {
				rightArrow.startAnimation(animationOut);
			}
		default:
			break;
		}
		
	}
}
