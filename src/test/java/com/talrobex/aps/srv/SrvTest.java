/*
 * Walks the airport service screens. These are the service index and its entries, the airline and
 * common phone lists with dialing, security notes, customs and border pages, the four-tab flow
 * pages, the traffic guide, flow images for flight numbers, and the per-airport service list.
 * index() opens the service index from the More screen. Ui helpers tap rows, confirm dialogs and
 * report loaded URLs, which are compared against BASE. The server is started before each test.
 */
package com.talrobex.aps.srv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrobex.aps.AppDriver;
import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.WebViewActivity;
import com.talrobex.aps.main.activity.HomeActivity;
import com.talrobex.aps.main.activity.MoreActivity;
import com.talrobex.aps.srv.activity.AirlinePhoneListActivity;
import com.talrobex.aps.srv.activity.AirportServiceActivity;
import com.talrobex.aps.srv.activity.FlowShowActivity;
import com.talrobex.aps.srv.activity.FlowShowHghActivity;
import com.talrobex.aps.srv.activity.PassengerGuideActivity;
import com.talrobex.aps.srv.activity.PhoneListActivity;
import com.talrobex.aps.srv.activity.SecurityActivity;
import com.talrobex.aps.srv.activity.SrvMainActivity;

@RunWith(RobolectricTestRunner.class)
public class SrvTest {
	/**
	 * Root of the local server; every expected page URL is built from it.
	 */
	private static final String BASE = "http://127.0.0.1:8686/hgh_platform/";

	@Before
	public void setUp() {
		AppDriver.startServer();
	}

	/** More tab -> service index. */
	private static Activity index() throws Exception {
		// shortcut2 on the More screen leads to the service index.
		return Ui.tap(AppDriver.launch(MoreActivity.class, null), R.id.shortcut2);
	}

	@Test
	public void serviceIndexOpensEachEntry() throws Exception {
		Activity srv = index();
		assertTrue(srv instanceof SrvMainActivity);
		assertTrue(AppDriver.texts(srv).contains("机场服务"));
		// ids and screens are parallel arrays: click i must open screens[i]. A new entry needs
		// adding to both at the same position.
		int[] ids = {R.id.srv_index_flight_phone, R.id.srv_index_security, R.id.srv_index_flow, R.id.srv_passenger_guide};
		Class<?>[] screens = {AirlinePhoneListActivity.class, SecurityActivity.class, FlowShowHghActivity.class,
				PassengerGuideActivity.class};
		for (int i = 0; i < ids.length; i++) {
			srv.findViewById(ids[i]).performClick();
			// Title and URL are passed as null here, unlike the WebViewActivity checks further
			// down that pass both.
			Ui.assertOpened(srv, screens[i], null, null);
		}
		Activity vip = Ui.tap(srv, R.id.srv_index_vip);
		assertTrue(AppDriver.texts(vip).contains("贵宾服务"));
		assertEquals(BASE + "html5/vip/home.html", Ui.loaded(vip));
		assertTrue(Ui.page(vip).contains("贵宾休息室"));
	}

	@Test
	public void airlinePhonesByTabAndDial() throws Exception {
		Activity phones = Ui.tap(index(), R.id.srv_index_flight_phone);
		String domestic = Ui.rows(phones, R.id.srv_phone_detail_list);
		// The domestic tab must start with the first airline and leave out the international one.
		// Tab 2 swaps the two sets.
		assertTrue(domestic, domestic.startsWith("东方航空 95530 |") && !domestic.contains("大韩航空"));
		phones.findViewById(R.id.tab_btn2).performClick();
		AppDriver.settle();
		String intl = Ui.rows(phones, R.id.srv_phone_detail_list);
		assertTrue(intl, intl.startsWith("大韩航空 400-658-8888 |") && !intl.contains("东方航空"));
		// Tapping row 0 on the international tab shows its number for confirmation, then starts an
		// ACTION_DIAL intent with the matching tel: URI.
		Ui.row(phones, R.id.srv_phone_detail_list, 0);
		assertEquals("400-658-8888", Ui.confirm());
		Intent dial = shadowOf(phones).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-658-8888", dial.getDataString());
	}

	@Test
	public void securityNotesOpenTheirPages() throws Exception {
		Activity notes = Ui.tap(index(), R.id.srv_index_security);
		assertEquals("禁止携带物品 |液体携带规定 |充电宝携带规定 |", Ui.rows(notes, R.id.srv_list));
		Ui.row(notes, R.id.srv_list, 1);
		Ui.assertOpened(notes, WebViewActivity.class, "安检须知详情", BASE + "html5/liquid.html");
	}

	@Test
	public void customsAndBorderPagesUseTheUrlsHomeFetched() throws Exception {
		// Home is launched before the index so that the customs and border entries open the URLs
		// it fetched.
		AppDriver.launch(HomeActivity.class, null);
		Activity srv = index();
		Activity customs = Ui.tap(srv, R.id.srv_index_security_customs);
		assertTrue(AppDriver.texts(customs).contains("海关须知"));
		assertEquals(BASE + "html5/customsNote.html", Ui.loaded(customs));
		assertTrue(Ui.page(customs).contains("申报通道"));
		Activity border = Ui.tap(srv, R.id.srv_index_security_border);
		assertTrue(AppDriver.texts(border).contains("边防须知"));
		assertEquals(BASE + "html5/borderNote.html", Ui.loaded(border));
	}

	@Test
	public void flowPagesFourTabs() throws Exception {
		AppDriver.launch(HomeActivity.class, null);
		Activity flow = Ui.tap(index(), R.id.srv_index_flow);
		WebView web = (WebView) flow.findViewById(R.id.flowwebview);
		// The first tab's page loads on open. Tabs 2 to 4 map to the pages array in order, and
		// each click must select its own tab and deselect tab 1.
		assertEquals(BASE + "html5/flowInOri.html", shadowOf(web).getLastLoadedUrl());
		int[] tabs = {R.id.tab_btn2, R.id.tab_btn3, R.id.tab_btn4};
		String[] pages = {"flowInDes", "flowOutOri", "flowOutDes"};
		for (int i = 0; i < tabs.length; i++) {
			flow.findViewById(tabs[i]).performClick();
			assertEquals(BASE + "html5/" + pages[i] + ".html", shadowOf(web).getLastLoadedUrl());
			assertTrue(flow.findViewById(tabs[i]).isSelected() && !flow.findViewById(R.id.tab_btn1).isSelected());
		}
	}

	@Test
	public void passengerGuideAndCommonPhones() throws Exception {
		Activity guide = Ui.tap(index(), R.id.srv_passenger_guide);
		assertEquals("乘机证件 |行李规定 |常用电话 |中转服务 |失物招领 |", Ui.rows(guide, R.id.srv_list));
		Ui.row(guide, R.id.srv_list, 1);
		Ui.assertOpened(guide, WebViewActivity.class, "行李规定", BASE + "html5/luggage.html");
		// Row 2 opens a native phone list rather than a web page, so it is followed instead of
		// checked with assertOpened.
		Ui.row(guide, R.id.srv_list, 2);
		Activity phones = AppDriver.follow(guide);
		assertTrue(AppDriver.texts(phones).contains("常用电话"));
		assertTrue(Ui.rows(phones, R.id.srv_phone_detail_list).startsWith("问询服务 0571-96299 |失物招领 0571-86662222 |"));
		Ui.row(phones, R.id.srv_phone_detail_list, 1);
		assertEquals("0571-86662222", Ui.confirm());
		assertEquals("tel:0571-86662222", shadowOf(phones).getNextStartedActivity().getDataString());
	}

	@Test
	public void airportTrafficFromMoreTab() throws Exception {
		Activity traffic = Ui.tap(AppDriver.launch(MoreActivity.class, null), R.id.shortcut7);
		assertTrue(AppDriver.texts(traffic).contains("交通指南"));
		assertEquals("机场大巴 |地铁 |出租车 |自驾停车 |", Ui.rows(traffic, R.id.srv_traffic_list));
		// Row 1 of the traffic list must open its web page with the row text as title.
		Ui.row(traffic, R.id.srv_traffic_list, 1);
		Ui.assertOpened(traffic, WebViewActivity.class, "地铁", BASE + "html5/metro.html");
	}

	@Test
	public void flowImageForFlightNumbers() throws Exception {
		Activity flow = AppDriver.launch(FlowShowActivity.class, null);
		// Searching with no departure flight number only toasts. After the number is filled in and
		// the screen settles, the image loader is asked for the departure flow image and the
		// delete control shows.
		flow.findViewById(R.id.srv_flow_search).performClick();
		assertEquals("请输入出发航班号", ShadowToast.getTextOfLatestToast());
		((TextView) flow.findViewById(R.id.srv_outset_flight_no)).setText("MU5131");
		flow.findViewById(R.id.srv_flow_search).performClick();
		AppDriver.settle();
		ImageView image = (ImageView) flow.findViewById(R.id.srv_flow_img);
		assertTrue(ImageLoader.getInstance().getLoadingUriForView(image).contains("/flow_out_D.png"));
		assertEquals(View.VISIBLE, flow.findViewById(R.id.srv_flow_del).getVisibility());

		// Transit mode needs both transit numbers. With only the first filled in it toasts for the
		// second, and an unknown second number gives the no-result toast.
		flow.findViewById(R.id.srv_transit).performClick();
		((TextView) flow.findViewById(R.id.srv_transit_flight_no)).setText("MU5132");
		flow.findViewById(R.id.srv_flow_search).performClick();
		assertEquals("请输入中转航班号", ShadowToast.getTextOfLatestToast());
		((TextView) flow.findViewById(R.id.srv_transit_flight_no2)).setText("XX0000");
		flow.findViewById(R.id.srv_flow_search).performClick();
		AppDriver.settle();
		assertEquals("没有找到相关结果", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void airportServiceListForTheAirportItIsGiven() throws Exception {
		Activity services = AppDriver.launch(AirportServiceActivity.class,
				new Intent().putExtra(AirportServiceActivity.AIRPORT_EXTRA, "HGH"));
		assertTrue(AppDriver.texts(services).contains("虹桥机场公共服务"));
		assertTrue(Ui.rows(services, R.id.srv_list).startsWith("乘机证件 |"));
		// Row 2 starts PhoneListActivity and passes the same airport code on as its extra.
		Ui.row(services, R.id.srv_list, 2);
		Intent phones = shadowOf(services).getNextStartedActivity();
		assertEquals(PhoneListActivity.class.getName(), phones.getComponent().getClassName());
		assertEquals("HGH", phones.getStringExtra(PhoneListActivity.AIRPORT_EXTRA));
	}
}
