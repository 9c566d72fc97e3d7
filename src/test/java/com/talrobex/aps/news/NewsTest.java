/*
 * Exercises the airport news screens end to end: the news overview reached from the More screen,
 * the news list reached from the sliding menu and its pager, the weather screen, and the
 * terminal-switching dynamics screen. Small helpers read view text, click a view and follow the
 * started activity, and collect the HTML that the pager's pages have loaded, so assertions can
 * check content without knowing which page holds it. assertDynamicsShown is shared by the overview
 * and the dynamics screen, which show the same queue, delay and weather fields.
 */
package com.talrobex.aps.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.talrobex.aps.AppDriver;
import com.talrobex.aps.R;
import com.talrobex.aps.main.activity.MoreActivity;
import com.talrobex.aps.main.data.HomeMenuItem;
import com.talrobex.aps.news.activity.AirportDynActivity;
import com.talrobex.aps.news.activity.NewsActiviesActivity;
import com.talrobex.aps.news.activity.NewsActivity;
import com.talrobex.aps.news.activity.NewsListActivity;
import com.talrobex.aps.news.activity.TaxActivity;
import com.talrobex.aps.news.activity.WeatherActivity;
import com.talrobex.aps.park.activity.ParkingSituationActivity;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks the view and returns the activity that AppDriver.follow hands back for that click, so
	 * callers can chain screen transitions.
	 */
	private static Activity tap(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		return AppDriver.follow(a);
	}

	/** The HTML of every page the pager has made. */
	private static String pages(Activity a) {
		StringBuilder b = new StringBuilder();
		ViewGroup pager = (ViewGroup) a.findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Each created page is expected to hold a WebView under R.id.webview. The data of its
			// last loadDataWithBaseURL call is what gets appended.
			WebView web = (WebView) pager.getChildAt(i).findViewById(R.id.webview);
			b.append(shadowOf(web).getLastLoadDataWithBaseURL().data);
		}
		return b.toString();
	}

	private static void assertDynamicsShown(Activity a) {
		assertEquals("安检通道开放12条，排队约10分钟", text(a, R.id.news_level));
		// Only the form of the delay line is fixed, any run of digits followed by the unit. The
		// queue and weather lines are compared exactly.
		assertTrue(text(a, R.id.news_flight_delay).matches("延误航班：\\d+架"));
		assertEquals("26℃  多云", text(a, R.id.news_weather));
	}

	@Test
	public void newsOverviewFromMoreShowsTheAirportAndOpensItsTiles() throws Exception {
		AppDriver.startApp();
		Activity more = AppDriver.launch(MoreActivity.class, new Intent());
		Activity news = tap(more, R.id.shortcut3);
		assertTrue(news instanceof NewsActivity);
		assertDynamicsShown(news);

		Activity activities = tap(news, R.id.news_activity);
		assertTrue(activities instanceof NewsActiviesActivity);
		assertEquals(2, ((ViewPager) activities.findViewById(R.id.pager)).getAdapter().getCount());
		assertTrue(pages(activities).contains("会员积分兑换活动"));

		news.findViewById(R.id.news_parking).performClick();
		// Parking is checked through the recorded start intent rather than followed, so only the
		// target class and the airport extra are verified.
		Intent parking = shadowOf(news).getNextStartedActivity();
		assertEquals(ParkingSituationActivity.class.getName(), parking.getComponent().getClassName());
		assertEquals("HGH", parking.getStringExtra(ParkingSituationActivity.AIRPORT_EXTRA));

		Activity taxi = tap(news, R.id.news_tax);
		assertTrue(taxi instanceof TaxActivity);
		assertTrue(shadowOf((WebView) taxi.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/hgh_platform/html5/taxi.html"));
		assertEquals("出租车信息", text(taxi, R.id.text_title));
	}

	@Test
	public void newsListFromTheSlidingMenuOpensTheTappedItemInThePager() throws Exception {
		Activity home = AppDriver.startApp();
		ListView menu = (ListView) home.findViewById(android.R.id.list);
		int news = 0;
		// Finds the sliding-menu position whose id is NEWS instead of hard-coding an index. If no
		// entry had that id, the loop would run past the array and throw.
		while (HomeMenuItem.slidingMenus[news].id != HomeMenuItem.NEWS) {
			news++;
		}
		menu.performItemClick(null, news, 0);
		Activity list = AppDriver.follow(home);
		assertTrue(list instanceof NewsListActivity);
		ListView rows = (ListView) list.findViewById(R.id.news_list);
		assertEquals(2, rows.getCount());
		View second = rows.getAdapter().getView(1, null, rows);
		assertEquals("2", ((TextView) second.findViewById(R.id.news_list_item_number)).getText().toString());
		assertEquals("机场大巴新增市区线路", ((TextView) second.findViewById(R.id.news_list_item_title)).getText().toString());

		// Tapping row 1 must open the pager on item 1. With two rows that is the last page, so the
		// left arrow shows and the right one is invisible.
		rows.performItemClick(second, 1, 1);
		Activity pager = AppDriver.follow(list);
		assertEquals("机场动态", text(pager, R.id.text_title));
		assertEquals(1, ((ViewPager) pager.findViewById(R.id.pager)).getCurrentItem());
		assertTrue(pages(pager).contains("<h2>机场大巴新增市区线路</h2>"));
		assertEquals(View.VISIBLE, pager.findViewById(R.id.news_arrow_left).getVisibility());
		assertEquals(View.INVISIBLE, pager.findViewById(R.id.news_arrow_right).getVisibility());
	}

	@Test
	public void weatherShowsOriginAndDestination() {
		// The weather screen is launched directly with origin and destination extras, so only the
		// server is started, not the whole app.
		AppDriver.startServer();
		Activity weather = AppDriver.launch(WeatherActivity.class, new Intent()
				.putExtra("WeatherActivity.ORIAIRPORT_EXTRA", "HGH").putExtra("WeatherActivity.DESAIRPORT_EXTRA", "PEK"));
		assertEquals("杭州萧山国际机场", text(weather, R.id.news_from_airport_name));
		assertEquals("26℃", text(weather, R.id.news_from_airport_temp));
		assertEquals("多云", text(weather, R.id.news_from_airport_weather));
		assertEquals("北京首都国际机场", text(weather, R.id.news_to_airport_name));
		assertEquals("22℃", text(weather, R.id.news_to_airport_temp));
		assertEquals("晴", text(weather, R.id.news_to_airport_weather));
		assertFalse(text(weather, R.id.news_to_weather_date).isEmpty());
	}

	@Test
	public void airportDynamicsSwitchesTerminalsAndOpensTheOfficialNews() throws Exception {
		AppDriver.startApp();
		Activity dyn = AppDriver.launch(AirportDynActivity.class, new Intent());
		assertDynamicsShown(dyn);
		TextView t1 = (TextView) dyn.findViewById(R.id.news_index_t1);
		TextView t2 = (TextView) dyn.findViewById(R.id.news_index_t2);
		assertEquals(dyn.getString(R.string.comm_hgh_t1), t1.getText().toString());
		assertTrue(t1.isSelected());
		t2.performClick();
		// settle lets the terminal switch finish before the selection state and the dynamics
		// fields are read again.
		AppDriver.settle();
		assertTrue(t2.isSelected());
		assertFalse(t1.isSelected());
		assertDynamicsShown(dyn);

		Activity activities = tap(dyn, R.id.news_activity);
		// Opened from this screen after switching terminal, the activities pager is expected to
		// hold three pages, where the overview test expects two.
		assertEquals(3, ((ViewPager) activities.findViewById(R.id.pager)).getAdapter().getCount());
		assertTrue(tap(dyn, R.id.news_tax) instanceof TaxActivity);
	}
}
