/*
 * Shows the sliding side menu built from HomeMenuItem.slidingMenus and turns a tap on an entry
 * into navigation. Native screens are reached through the application's back stack manager. Web
 * entries open WebViewActivity with a title and a URL built on the api_base_url resource. Social
 * and website entries hand off to outside apps. When hosted by HomeActivity, the fragment keeps a
 * reference to it, plays a one-time indicator fade when the sliding menu opens, and routes error
 * hints through it. Setup happens in onActivityCreated, once the layout inflated in onCreateView
 * is in place.
 */
package com.talrobex.aps.main.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talrobex.aps.MyApplication;
import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.WebViewActivity;
import com.talrobex.aps.flt.activity.FlightMyFocusActivity;
import com.talrobex.aps.flt.activity.FlightQueryActivity;
import com.talrobex.aps.main.activity.HomeActivity;
import com.talrobex.aps.main.adapter.HomeMenuAdapter;
import com.talrobex.aps.main.data.HomeMenuItem;
import com.talrobex.aps.map.activity.MapActivity;
import com.talrobex.aps.news.activity.NewsListActivity;
import com.talrobex.aps.set.activity.SettingsActivity;
import com.talrobex.aps.wifi.activity.WifiMainActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nineoldandroids.animation.ObjectAnimator;

import java.net.URLEncoder;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class HomeMenuFragment extends RoboFragment implements AdapterView.OnItemClickListener {

	@InjectView(android.R.id.list)
	private ListView mListView;
	
	@InjectView(R.id.action_settings)
	private LinearLayout mActionSettings;
	
	@InjectView(R.id.indicator)
	private ImageView mIndicator;
	
	private HomeMenuAdapter mAdapter;
	
	/**
	 * Stays null unless the host is a HomeActivity; showMessage and the back-stack branch of
	 * startActivity check for this.
	 */
	private HomeActivity mHomeActivity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.main_home_menu_fragment, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Only a HomeActivity host exposes the sliding menu, so the on-open listener is attached
		// only in that case.
		if (getActivity() instanceof HomeActivity) {
			this.mHomeActivity = (HomeActivity) getActivity();
			this.mHomeActivity.getSlidingMenu().setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
				
				@Override
				public void onOpened() {
					fadeInAndOutMenuIndicator();
				}
			});
		}
				
		// Items are added in slidingMenus order, so the position onItemClick receives maps back to
		// the same HomeMenuItem through getItem.
		this.mAdapter = new HomeMenuAdapter(getActivity());
		for (HomeMenuItem menu : HomeMenuItem.slidingMenus) {
			this.mAdapter.add(menu);
		}
		this.mListView.setAdapter(this.mAdapter);
		this.mListView.setOnItemClickListener(this);
		
		// The settings button takes the same path as the SETTINGS menu entry.
		this.mActionSettings.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(SettingsActivity.class);
			}
		});
	}

	/**
	 * Makes the fade run once per fragment instance; the flag is not saved, so a recreated
	 * fragment plays it again.
	 */
	private boolean mIndicatorShown;
	protected void fadeInAndOutMenuIndicator() {
		if (mIndicatorShown == false) {
			mIndicatorShown = true;
			
			this.mIndicator.setVisibility(View.VISIBLE);
			
			// Alpha goes 0 to 1 to 0 over 3000 ms and peaks about halfway. The view stays VISIBLE
			// afterwards but fully transparent.
			ObjectAnimator animator = ObjectAnimator.ofFloat(this.mIndicator, "alpha", 0.0f, 1.0f, 0.0f);
			animator.setDuration(3000);
			animator.start();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HomeMenuItem menu = this.mAdapter.getItem(position);
		// The choice is made on the entry's id, not its position, so reordering slidingMenus
		// changes nothing here; an id with no case falls to default and does nothing.
		switch (menu.id) {
		case HomeMenuItem.FLIGHT:
			startActivity(FlightQueryActivity.class);
			break;
		case HomeMenuItem.FOLLOW:
			startActivity(FlightMyFocusActivity.class);
			break;
		case HomeMenuItem.NAVIGATION:
			startActivity(MapActivity.class);
			break;
		case HomeMenuItem.NEWS:
			startActivity(NewsListActivity.class);
			break;
		case HomeMenuItem.WIFI:
			startActivity(WifiMainActivity.class);
			break;
		case HomeMenuItem.SERVICE:
			Intent serviceIntent = new Intent(this.mHomeActivity, WebViewActivity.class);
			serviceIntent.putExtra("WebViewActivity.TITLE_EXTRA", 
					getResources().getString(R.string.main_home_menu_item_service));
			serviceIntent.putExtra("WebViewActivity.URL_EXTRA",
					getString(R.string.api_base_url) + "/hgh_platform/html5/airportguide/airportguide_menu.html");
			serviceIntent.putExtra("WebViewActivity.PULL_TO_REFRESH_ENABLED", false);
			serviceIntent.putExtra("WebViewActivity.SCROLLBAR_ENABLED", false);
			startActivity(serviceIntent);
			break;
		case HomeMenuItem.PARK:
			// Unlike the other web entries, this one sets only a title and a URL, leaving the two
			// boolean extras at whatever the web view defaults to.
			Intent parkIntent = new Intent(this.mHomeActivity, WebViewActivity.class);
			parkIntent.putExtra("WebViewActivity.TITLE_EXTRA", 
				this.mHomeActivity.getResources().getString(R.string.main_home_menu_item_park));
			parkIntent.putExtra("WebViewActivity.URL_EXTRA", 
				getString(R.string.api_base_url) + "/hgh_platform/html5/parks/park_list.html");
			startActivity(parkIntent);
			break;
		case HomeMenuItem.SETTINGS:
			startActivity(SettingsActivity.class);
			break;
		case HomeMenuItem.TRAFFIC:
			Intent trafficIntent = new Intent(this.mHomeActivity, WebViewActivity.class);
			trafficIntent.putExtra("WebViewActivity.TITLE_EXTRA", 
					getResources().getString(R.string.main_home_menu_item_traffic));
			trafficIntent.putExtra("WebViewActivity.URL_EXTRA",
					getString(R.string.api_base_url) + "/hgh_platform/html5/tmp/transport.html");
			trafficIntent.putExtra("WebViewActivity.PULL_TO_REFRESH_ENABLED", false);
			trafficIntent.putExtra("WebViewActivity.SCROLLBAR_ENABLED", false);
			startActivity(trafficIntent);
			break;
		case HomeMenuItem.VIP:
			Intent vipIntent = new Intent(this.mHomeActivity, WebViewActivity.class);
			vipIntent.putExtra("WebViewActivity.TITLE_EXTRA", 
					getResources().getString(R.string.main_home_menu_item_building));
			vipIntent.putExtra("WebViewActivity.URL_EXTRA",
			getString(R.string.api_base_url) + "/hgh_platform/html5/chengshihzl/cityBuild.html");
			vipIntent.putExtra("WebViewActivity.PULL_TO_REFRESH_ENABLED", false);
			vipIntent.putExtra("WebViewActivity.SCROLLBAR_ENABLED", false);
			startActivity(vipIntent);
			break;
		case HomeMenuItem.SHOP:
			Intent shopIntent = new Intent(this.mHomeActivity, WebViewActivity.class);
			shopIntent.putExtra("WebViewActivity.TITLE_EXTRA", 
					getResources().getString(R.string.main_home_menu_item_shop));
			shopIntent.putExtra("WebViewActivity.URL_EXTRA",
			getString(R.string.api_base_url) + "/hgh_platform/html5/airportbusiness/shop_list.html");
			shopIntent.putExtra("WebViewActivity.PULL_TO_REFRESH_ENABLED", false);
			shopIntent.putExtra("WebViewActivity.SCROLLBAR_ENABLED", false);
			startActivity(shopIntent);
			break;
		// These three ids go to outside apps or a browser instead of an activity class in this
		// app.
		case HomeMenuItem.WEIXIN:
			doWeixin();
			break;
		case HomeMenuItem.WEBSITE:
			doWebsiteQuery();
			break;
		case HomeMenuItem.WEIBO:
			doWeibo();
			break;
		default:
			break;
		}
	}

	/**
	 * Starts the outside messaging app's launcher activity by explicit package and class name, in
	 * a new task with CLEAR_TOP. Any exception is caught, including ActivityNotFoundException when
	 * that app is not installed, and the user sees a hint instead.
	 */
	private void doWeixin() {
        try {
            Intent intent = new Intent();
            intent.setAction("YOUR_WEIXIN_ACCOUNT_ID");
            intent.setClassName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.putExtra("LauncherUI_From_Biz_Shortcut", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } catch ( Exception e ) {
        	e.printStackTrace();
        	
        	showMessage(R.string.main_no_weixin_hint);
        }		
	}
	
	private void doWeibo() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			String uriString = "sinaweibo://userinfo/?nick="+URLEncoder.encode("YOUR_WEIXIN_APP_ID" ,"utf-8");
			intent.setData(Uri.parse(uriString));
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			showMessage(R.string.main_no_weibo_hint);
		}
	}
	
	/**
	 * Asks for confirmation before leaving the app. baseURL is formatted into the
	 * main_website_query string, OK calls doWebsite, and Cancel just closes the dialog.
	 */
	private void doWebsiteQuery() {
		String baseURL = "http://www.website.example/";
        String hint = getString(R.string.main_website_query, baseURL); 
        new AlertDialog.Builder(getActivity()).setMessage(hint).setPositiveButton(R.string.comm_btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	doWebsite();
            }
        }).setNegativeButton(R.string.comm_btn_cancel, null).create().show();
	}
	
	/**
	 * Opens the same address as the dialog in whatever app handles http views; if none exists, a
	 * no-browser hint is shown.
	 */
	private void doWebsite() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setData(Uri.parse("http://www.website.example/"));
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			showMessage(R.string.main_no_browser_hint);
		}
	}
	
	// Returns to the activity if it is already on the back stack, otherwise opens it above the home screen.
	private void startActivity(Class<?> activityClass) {
		// backTo returning false means the target is not on the back stack. HomeActivity is then
		// started first and the target second, so pressing back from the target lands on home.
		// When the target was found, only the sliding menu is closed with showContent, if the host
		// is HomeActivity.
		if (MyApplication.getInstance().getBackStackManager().backTo(activityClass) == false) {
			startActivity(new Intent(getActivity(), HomeActivity.class));
			startActivity(new Intent(getActivity(), activityClass));
		} 
		
		else if (this.mHomeActivity != null) {
			this.mHomeActivity.showContent();
		}
	}
	
	/**
	 * Drops the message silently when the host is not a HomeActivity.
	 */
	private void showMessage(int messageId) {
		if (this.mHomeActivity != null) {
			this.mHomeActivity.showMessage(messageId);
		}
	}
	
}
