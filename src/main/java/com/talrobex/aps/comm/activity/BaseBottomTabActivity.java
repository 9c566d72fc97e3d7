/*
 * Adds a five-button bottom tab bar to BaseActivity. It inflates its own frame with its own
 * content area. Its setContentView overrides put the subclass view there and then hand the whole
 * tab frame to BaseActivity, which nests it inside the title-bar frame. A tab click maps the
 * button index to a target screen. It first asks the back stack manager to return to an existing
 * instance, and otherwise starts Home and then the target.
 */
package com.talrobex.aps.comm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.talrobex.aps.MyApplication;
import com.talrobex.aps.R;
import com.talrobex.aps.flt.activity.FlightMyFocusActivity;
import com.talrobex.aps.flt.activity.FlightQueryActivity;
import com.talrobex.aps.main.activity.HomeActivity;
import com.talrobex.aps.main.activity.MoreActivity;
import com.talrobex.aps.map.activity.MapActivity;
import com.talrobex.aps.shop.activity.ShopIndexActivity;

public class BaseBottomTabActivity extends BaseActivity {

	/**
	 * These constants are both array indices and view tags, and they match bottom_tab_btn1 to btn5
	 * in order.
	 */
	public static final int FLIGHT_SEARCH = 0;
	public static final int MY_ATTENTION = 1;
	public static final int DINING_SHOPPING = 2;
	public static final int AIRPORT_MAPS = 3;
	public static final int MORE = 4;

	private ViewGroup mBaseContentView;
	private FrameLayout mContentFrame;
	protected LinearLayout mBottomTab;
	private Button[] mBottomButtons;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		mBaseContentView = (ViewGroup) mLayoutInflater.inflate(R.layout.comm_base_bottom_tab, null);
		mContentFrame = (FrameLayout) mBaseContentView.findViewById(R.id.content_frame);
		mBottomTab = (LinearLayout) mBaseContentView.findViewById(R.id.bottom_tab);
		mBottomButtons = new Button[5];
		mBottomButtons[FLIGHT_SEARCH] = (Button) mBaseContentView.findViewById(R.id.bottom_tab_btn1);
		mBottomButtons[MY_ATTENTION] = (Button) mBaseContentView.findViewById(R.id.bottom_tab_btn2);
		mBottomButtons[DINING_SHOPPING] = (Button) mBaseContentView.findViewById(R.id.bottom_tab_btn3);
		mBottomButtons[AIRPORT_MAPS] = (Button) mBaseContentView.findViewById(R.id.bottom_tab_btn4);
		mBottomButtons[MORE] = (Button) mBaseContentView.findViewById(R.id.bottom_tab_btn5);

		for (int i = 0; i < mBottomButtons.length; i++) {
			// The tag holds the tab index, so every button can share the same listener shape and
			// dispatch through onTabClick.
			mBottomButtons[i].setTag(i);
			mBottomButtons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onTabClick((Integer) v.getTag());
				}
			});
		}

	}

	private void onTabClick(int idx) {
		switch (idx) {
		case FLIGHT_SEARCH:
			startActivity(FlightQueryActivity.class);
			break;
		case MY_ATTENTION:
			startActivity(FlightMyFocusActivity.class);
			break;
		case DINING_SHOPPING:
			startActivity(ShopIndexActivity.class);
			break;
		case AIRPORT_MAPS:
			startActivity(MapActivity.class);
			break;
		case MORE:
			startActivity(MoreActivity.class);
			break;
		default:
			break;
		}
	}

	public void setSelectedBottomTabItem(int idx) {
		for (Button btn : mBottomButtons) {
			// Selects the button whose id equals btn1's id plus idx; for example idx 2 selects the
			// button with id bottom_tab_btn1 + 2. This matches the intended tab only when the five
			// ids are consecutive in R.
			btn.setSelected(R.id.bottom_tab_btn1 + idx == btn.getId());
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		View view = this.getLayoutInflater().inflate(layoutResID, mContentFrame, false);
		mContentFrame.addView(view);
		// This goes to BaseActivity.setContentView(View), which puts the tab frame into the title
		// frame's content area.
		super.setContentView(mBaseContentView);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		view.setLayoutParams(params);
		mContentFrame.addView(view);
		super.setContentView(mBaseContentView, params);
	}

	@Override
	public void setContentView(View view) {
		mContentFrame.addView(view);
		super.setContentView(mBaseContentView);
	}

	/**
	 * This private overload takes a Class, so it doesn't clash with
	 * Activity.startActivity(Intent), which the calls inside it use.
	 */
	private void startActivity(Class<?> activityClass) {
		// If backTo returns false, Home is started first and the target second, so the target
		// opens above a Home screen.
		if (!MyApplication.getInstance().getBackStackManager().backTo(activityClass)) {
			startActivity(new Intent(getApplicationContext(), HomeActivity.class));
			startActivity(new Intent(this, activityClass));
		}
	}
}
