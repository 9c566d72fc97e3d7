/*
 * Tests the shopping features: paged member coupons reached from the user profile, the native shop
 * list and detail with its coupon panel and phone choice, and the HTML5 shop pages opened from a
 * home tile. coupons() logs in with the profile flag set and opens the coupon list. items() counts
 * adapter rows minus headers and footers, and more() reaches the load-more footer, so paging is
 * checked through counts and footer visibility. The server is started before each test.
 */
package com.talrobex.aps.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.talrobex.aps.AppDriver;
import com.talrobex.aps.MyApplication;
import com.talrobex.aps.MyPreferences;
import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.ShopWebViewActivity;
import com.talrobex.aps.comm.activity.WebViewActivity;
import com.talrobex.aps.main.activity.HomeActivity;
import com.talrobex.aps.main.activity.MoreActivity;
import com.talrobex.aps.shop.activity.MemberCouponsActivity;
import com.talrobex.aps.shop.activity.ShopDetailActivity;
import com.talrobex.aps.shop.activity.ShopIndexActivity;
import com.talrobex.aps.srv.Ui;
import com.talrobex.aps.user.activity.UserLoginActivity;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	@Before
	public void setUp() {
		AppDriver.startServer();
	}

	/** Profile (after logging in from the user centre) -> member coupons. */
	private static Activity coupons() throws Exception {
		// The login intent carries GOTO_MY_PROFILE_EXTRA, so Ui.login is expected to end on the
		// profile, whose member-discount entry is tapped next.
		Activity profile = Ui.login(new Intent().putExtra(UserLoginActivity.GOTO_MY_PROFILE_EXTRA, true), "13800000000");
		return Ui.tap(profile, R.id.user_member_discount);
	}

	private static int items(Activity a, int listId) {
		ListView list = (ListView) a.findViewById(listId);
		// Headers and footers are subtracted so the load-more row does not count. A list showing
		// 10 coupons plus the footer reads 10.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The list's "load more" footer row. */
	private static View more(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.shop_member_coupon_list);
		// The footer is taken as the last adapter position. The clickable view is its first child,
		// not the row itself.
		return ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);
	}

	private static void loadMore(Activity a) {
		more(a).performClick();
		AppDriver.settle();
	}

	@Test
	public void memberCouponsPaged() throws Exception {
		Activity coupons = coupons();
		assertTrue(coupons instanceof MemberCouponsActivity);
		// The first page holds 10 coupons. One load-more brings the total to 11, after which the
		// footer's child is GONE.
		assertEquals(10, items(coupons, R.id.shop_member_coupon_list));
		assertTrue(Ui.rows(coupons, R.id.shop_member_coupon_list).contains("星巴克第二杯半价 购买任意饮品第二杯半价 |"));
		loadMore(coupons);
		assertEquals(11, items(coupons, R.id.shop_member_coupon_list));
		assertTrue(Ui.rows(coupons, R.id.shop_member_coupon_list).contains("贵宾室免费茶点 "));
		assertEquals(View.GONE, more(coupons).getVisibility());
	}

	@Test
	public void failedLoadMoreAsksForTheSamePageAgain() throws Exception {
		Activity coupons = coupons();
		MyPreferences prefs = MyApplication.getInstance().getMyPrefs();
		String session = prefs.getSessionId();
		// A replaced session makes the next page load fail, and the count stays 10. Restoring the
		// session and loading again yields 11, so the failed page is asked for again rather than
		// skipped.
		prefs.setSessionId("expired");
		loadMore(coupons);
		assertEquals(10, items(coupons, R.id.shop_member_coupon_list));
		prefs.setSessionId(session);
		loadMore(coupons);
		assertEquals(11, items(coupons, R.id.shop_member_coupon_list));
	}

	@Test
	public void shopListAndDetailFromTheShoppingTab() throws Exception {
		Activity more = AppDriver.launch(MoreActivity.class, null);
		Activity shops = Ui.tap(more, R.id.bottom_tab_btn3);
		assertTrue(shops instanceof ShopIndexActivity);
		// The bottom tab also starts HomeActivity, checked through the intent recorded on the More
		// screen.
		assertEquals(HomeActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		assertEquals(6, items(shops, R.id.list));
		assertTrue(Ui.rows(shops, R.id.list).contains("|知味观 中餐 B楼三层出发大厅 |"));
		((ListView) shops.findViewById(R.id.list)).performItemClick(null, 4, 0);
		Activity shop = AppDriver.follow(shops);
		assertTrue(shop instanceof ShopDetailActivity);
		List<String> texts = AppDriver.texts(shop);
		for (String t : new String[] {"中免免税店", "主营：化妆品、烟酒", "营业时间：07:00-23:00", "位置：B楼F3", "可刷卡"}) {
			assertTrue(t, texts.contains(t));
		}
		assertEquals(View.VISIBLE, shop.findViewById(R.id.shop_coupon_new).getVisibility());
		shop.findViewById(R.id.shop_btn_open).performClick();
		assertEquals(View.VISIBLE, shop.findViewById(R.id.shop_panel).getVisibility());
		assertEquals("免税店95折 凭登机牌享95折 |免税店满1000减100 会员单笔满1000元减100元 |", Ui.rows(shop, R.id.shop_list));

		// two numbers: the user picks one
		shop.findViewById(R.id.shop_tel_div).performClick();
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, pick.getListView().getCount());
		// Choosing item 1 of the two numbers must start a tel: intent for the second one.
		shadowOf(pick).clickOnItem(1);
		assertEquals("tel:0571-86660014", shadowOf(shop).getNextStartedActivity().getDataString());
	}

	@Test
	public void html5ShopPagesFromTheHomeTile() throws Exception {
		Activity home = AppDriver.launch(HomeActivity.class, null);
		// The home tile is found by its tag, the Integer 5; findViewWithTag matches with equals.
		Activity list = Ui.tap(home, home.getWindow().getDecorView().findViewWithTag(5));
		assertTrue(list instanceof WebViewActivity);
		List<String> shops = Ui.links(list);
		assertEquals(6, shops.size());
		Activity shop = Ui.link(list, shops.get(0));
		assertTrue(shop instanceof WebViewActivity);
		assertTrue(Ui.page(shop).contains("知味观"));
		List<String> links = Ui.links(shop);
		// The shop page has exactly two links, a tel link and the goods page for that shop, in
		// that order.
		assertEquals("[tel:0571-86660001, http://127.0.0.1:8686/hgh_platform/html5/airportbusiness/goods.html?shopID=S001]",
				links.toString());
		Ui.link(shop, links.get(0));
		// A tel link first shows the number in a confirmation, and confirming starts the dial
		// intent.
		assertEquals("0571-86660001", Ui.confirm());
		assertEquals("tel:0571-86660001", shadowOf(shop).getNextStartedActivity().getDataString());

		Activity goods = Ui.link(shop, links.get(1));
		assertTrue(goods instanceof ShopWebViewActivity);
		assertTrue(AppDriver.texts(goods).contains("餐饮购物"));
		assertTrue(Ui.page(goods).contains("小笼包 28元"));

		// a web link with "tel" in it opens as a page, not as a number to dial
		String hotel = "http://127.0.0.1:8686/hgh_platform/html5/hotel.html";
		// Both WebViewActivity and ShopWebViewActivity must load such a URL unchanged.
		assertEquals(hotel, Ui.loaded(Ui.link(shop, hotel)));
		assertEquals(hotel, Ui.loaded(Ui.link(goods, hotel)));
	}
}
