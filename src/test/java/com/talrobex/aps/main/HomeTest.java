/*
 * Tests that launch the splash screen and the home screen and check what they fetch, store, show
 * and start, with the local test server running before each test. Started screens are read from
 * the shadow's queue of started intents, and each read removes the intent it returns. Work the app
 * does on its own threads is waited for by polling preferences. Work on the main thread is run by
 * settling or by idling the main looper for simulated seconds. `MainDriver` sets up preconditions
 * such as tour seen, legal terms agreed, the installed version and a logged-in user, and it reads
 * the latest dialog.
 */
package com.talrobex.aps.main;

import static com.talrobex.aps.AppDriver.follow;
import static com.talrobex.aps.AppDriver.launch;
import static com.talrobex.aps.AppDriver.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.ResponseBody;
import com.talrobex.aps.AppDriver;
import com.talrobex.aps.MyApplication;
import com.talrobex.aps.MyPreferences;
import com.talrobex.aps.R;
import com.talrobex.aps.flt.activity.FlightDetailActivity;
import com.talrobex.aps.flt.activity.FlightMyFocusActivity;
import com.talrobex.aps.main.activity.FeaturesActivity;
import com.talrobex.aps.main.activity.HomeActivity;
import com.talrobex.aps.main.activity.SplashActivity;
import com.talrobex.aps.main.data.HomeMenuItem;
import com.talrobex.aps.news.activity.NewsActiviesActivity;
import com.talrobex.aps.user.activity.MyShortcutsActivity;
import com.talrobex.aps.user.activity.UserLoginActivity;
import com.talrobex.aps.user.activity.UserProfileActivity;
import com.talrobex.aps.utils.ApiAsyncTask;

/** Splash and the home screen's jobs, against the platform server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Every expected server address below is built from this prefix, so those assertions pass only
	 * while the app is configured for the same host, port and path.
	 */
	private static final String BASE = "http://127.0.0.1:8686/hgh_platform/";

	@Before
	public void setUp() {
		// Starts the server each test talks to, so the settings, news and search replies are
		// always the server's own.
		AppDriver.startServer();
	}

	private static MyPreferences prefs() {
		return MyApplication.getInstance().getMyPrefs();
	}

	/** Polls for what the app saves on its own threads. */
	static String await(Callable<String> value) throws Exception {
		// Polls at most 100 times, 100 ms apart, so it waits about ten seconds; it then returns
		// whatever the value is, even if it is still empty. A value of null would throw instead.
		for (int i = 0; i < 100 && value.call().isEmpty(); i++) {
			Thread.sleep(100);
		}
		return value.call();
	}

	private static Intent next(Activity a) {
		// Removes and returns the oldest intent this activity started, or null; each call consumes
		// one, so two calls in a row see different intents.
		return shadowOf(a).getNextStartedActivity();
	}

	/** The splash refreshes its image for the next start, which shows it; Home opens after a second. */
	@Test
	public void splash() throws Exception {
		SplashActivity splash = launch(SplashActivity.class, null);
		// On a first start no image has been saved yet, so the splash shows nothing. The image
		// downloads in the background and its path is saved for the next start.
		assertNull(((ImageView) splash.findViewById(R.id.iv)).getDrawable());
		assertTrue(new File(await(() -> prefs().getSplashImagePath())).exists());
		// Nothing is started until a second of main-looper time has passed.
		assertNull(next(splash));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(HomeActivity.class.getName(), next(splash).getComponent().getClassName());
		assertTrue(splash.isFinishing());

		SplashActivity again = launch(SplashActivity.class, null);
		// The second splash finds the image saved by the first and shows it.
		assertNotNull(((ImageView) again.findViewById(R.id.iv)).getDrawable());
	}

	/** At start Home registers the device, stores the HTML5 addresses and the top picture, offers no update. */
	@Test
	public void startFetchesSettings() throws Exception {
		// Marks the feature tour as seen; otherwise Home would open the tour first.
		MainDriver.tourSeen();
		HomeActivity home = launch(HomeActivity.class, null);
		// The device token is 32 lower-case hex characters.
		assertTrue(prefs().getDeviceToken().matches("[0-9a-f]{32}"));
		assertEquals(BASE + "html5/customsNote.html", prefs().getCustomsUrl());
		assertEquals(BASE + "html5/advice.html", prefs().getAdviceUrl());
		assertEquals(BASE + "html5/flowOutDes.html", prefs().getFlightFlowOutDes());
		assertEquals("2024-06-01 08:00:00", prefs().getHomePicture());
		// The top picture is saved in the background; the stored timestamp above identifies which
		// picture it is, and the next Home start shows the saved file.
		assertTrue(new File(await(() -> prefs().getHomeImagePath())).exists());
		// The server's version reply offers no update, so no dialog appears.
		assertNull(MainDriver.dialog());
		home.finish();

		HomeActivity again = launch(HomeActivity.class, null);
		assertNotNull(((ImageView) again.findViewById(R.id.ivTop)).getDrawable());
	}

	/** The shortcut tiles open their screens; the add tile follows the kept ones and needs a login. */
	@Test
	public void shortcuts() throws Exception {
		MainDriver.tourSeen();
		HomeActivity home = launch(HomeActivity.class, null);
		int[] ids = {R.id.shortcut1, R.id.shortcut2, R.id.shortcut3, R.id.shortcut4, R.id.shortcut5, R.id.shortcut6,
				R.id.shortcut7, R.id.shortcut8};
		String[] targets = {"FlightQueryActivity", "FlightGuideActivity", "MapActivity", "WebViewActivity shop_list.html",
				"WebViewActivity transport.html", "WebViewActivity apt_phones.html", "FlightMyFocusActivity",
				"WebViewActivity airportguide_menu.html"};
		// By default tile i shows menu item i and opens the screen listed at the same index in
		// targets.
		for (int i = 0; i < ids.length; i++) {
			TextView tile = (TextView) home.findViewById(ids[i]);
			assertEquals(home.getString(HomeMenuItem.menus[i].textRes), tile.getText().toString());
			tile.performClick();
			assertEquals(targets[i], MainDriver.target(next(home)));
		}

		// Only 2 and 0 are kept: -1 marks an empty slot and 99 names no menu item. The tiles
		// become navigation, then menu item 0, then the add tile in the third slot, and the
		// remaining five tiles are hidden.
		prefs().setShortcuts(new Integer[] {2, 0, -1, -1, 99, -1, -1, -1});
		// Home rebuilds its tiles only on this broadcast; changing the preference alone leaves
		// them as they were.
		LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent(MyShortcutsActivity.ACTION_SHORTCUT_UPDATED));
		settle();
		assertEquals(home.getString(R.string.main_home_menu_item_navigation),
				((TextView) home.findViewById(R.id.shortcut1)).getText().toString());
		View add = home.findViewById(R.id.shortcut3);
		assertEquals(0, add.getTag());
		for (int i = 3; i < ids.length; i++) {
			assertEquals(View.GONE, home.findViewById(ids[i]).getVisibility());
		}
		// When logged out the add tile opens the login screen, with an extra asking it to go on to
		// shortcut editing afterwards.
		add.performClick();
		Intent login = next(home);
		assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra(UserLoginActivity.GOTO_MY_SHORTCUT_EXTRA, false));

		MainDriver.login();
		// The same view is tapped after login, and this time it opens shortcut editing directly.
		add.performClick();
		assertEquals(MyShortcutsActivity.class.getName(), next(home).getComponent().getClassName());
	}

	/** User centre (login first when logged out) and my focus. */
	@Test
	public void userCentreAndFocus() throws Exception {
		MainDriver.tourSeen();
		HomeActivity home = launch(HomeActivity.class, null);
		home.findViewById(R.id.main_home_usercenter_btn).performClick();
		Intent login = next(home);
		assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra(UserLoginActivity.GOTO_MY_PROFILE_EXTRA, false));
		// My Focus opens even when logged out, unlike the user centre.
		home.findViewById(R.id.main_home_focus_btn).performClick();
		assertEquals(FlightMyFocusActivity.class.getName(), next(home).getComponent().getClassName());

		MainDriver.login();
		home.findViewById(R.id.main_home_usercenter_btn).performClick();
		assertEquals(UserProfileActivity.class.getName(), next(home).getComponent().getClassName());
	}

	/** The search box opens a single hit's detail; no hit or no input is told in a dialog. */
	@Test
	public void searchBox() throws Exception {
		MainDriver.tourSeen();
		HomeActivity home = launch(HomeActivity.class, null);
		EditText box = (EditText) home.findViewById(R.id.edit_flight);
		box.setText("MU5132");
		// The search action with a single matching flight opens its detail, which then contains
		// the flight number.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
		Activity detail = follow(home);
		assertTrue(detail instanceof FlightDetailActivity);
		assertTrue(AppDriver.texts(detail).toString().contains("MU5132"));

		box.setText("ZZ999");
		// The DONE key searches too; a number with no match gives a dialog and no new screen.
		box.onEditorAction(EditorInfo.IME_ACTION_DONE);
		settle();
		assertEquals(home.getString(R.string.flt_query_no_result), MainDriver.message());
		box.setText("");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
		assertEquals("请输入航班号", MainDriver.message());
	}

	/** The news pager and its title, the title ticker (built on return to Home); a tap opens the item. */
	@Test
	public void news() throws Exception {
		MainDriver.tourSeen();
		// Built through a controller so the test can pause and resume Home later; settling lets
		// the news load.
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		settle();
		HomeActivity home = controller.get();
		ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		TextView title = (TextView) home.findViewById(R.id.news_title);
		assertEquals(3, pager.getAdapter().getCount());
		// The title follows the pager: page 0 shows the first item's title and page 1 the
		// second's.
		assertEquals("萧山机场暑运保障启动", title.getText().toString());
		pager.setCurrentItem(1);
		settle();
		assertEquals("B楼新增自助值机设备", title.getText().toString());
		String positions = "";
		// Each pager child's image click starts the news screen with its position. Each position
		// adds one digit to the string, so three children give length 3; a missing extra would add
		// "-1" instead.
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).findViewById(R.id.image1).performClick();
			positions += next(home).getIntExtra("NewsActiviesActivity.DTO_POS_EXTRA", -1);
		}
		assertEquals(3, positions.length());
		title.performClick();
		Intent detail = next(home);
		assertEquals(NewsActiviesActivity.class.getName(), detail.getComponent().getClassName());
		// Tapping the title opens the current page's item (position 1). The extra carries more
		// than that item, since it includes the title of a third item.
		assertEquals(1, detail.getIntExtra("NewsActiviesActivity.DTO_POS_EXTRA", -1));
		assertTrue(detail.getStringExtra("NewsActiviesActivity.DTO_EXTRA").contains("雷雨天气出行提示"));

		ViewGroup ticker = (ViewGroup) home.findViewById(R.id.main_home_news_layout);
		// The ticker stays empty until Home resumes; pausing and resuming builds it.
		assertEquals(0, ticker.getChildCount());
		controller.pause().resume();
		// Each five seconds of idling moves the ticker along one title, so the second idle puts
		// the second title in its last child.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals("萧山机场暑运保障启动", ((TextView) ticker.getChildAt(0)).getText().toString());
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		TextView second = (TextView) ticker.getChildAt(ticker.getChildCount() - 1);
		assertEquals("B楼新增自助值机设备", second.getText().toString());
		second.performClick();
		// Tapping a ticker title opens the news item at that title's position, here 1.
		assertEquals(1, next(home).getIntExtra("NewsActiviesActivity.DTO_POS_EXTRA", -1));
	}

	/** A ticker built from the cached news turns to the loaded list, so a tap opens the title shown. */
	@Test
	public void tickerFollowsTheLoadedNews() throws Exception {
		MainDriver.tourSeen();
		// A first Home is launched only to reach the activity's private preferences and store a
		// cached news list with a single old title.
		launch(HomeActivity.class, null).getPreferences(0).edit()
				.putString("HomeActivity.PREFS_ACTIVITIES_DTO", "{\"activityList\":[{\"title\":\"旧消息\"}]}").commit();
		// The second Home starts from that cache, then the loaded list replaces it, so after five
		// seconds the ticker's first child shows the loaded title rather than the cached one.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		settle();
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		TextView shown = (TextView) ((ViewGroup) home.findViewById(R.id.main_home_news_layout)).getChildAt(0);
		assertEquals("萧山机场暑运保障启动", shown.getText().toString());
	}

	/** The feature tour opens once per version; paging past the last picture, or tapping it, ends it. */
	@Test
	public void featureTour() throws Exception {
		// The legal terms are accepted but the tour is not marked seen, so Home opens the tour.
		MainDriver.legalAgreed();
		HomeActivity home = launch(HomeActivity.class, null);
		FeaturesActivity tour = (FeaturesActivity) follow(home);
		ViewPager pager = (ViewPager) tour.findViewById(R.id.pager);
		// One page past the last picture finishes the tour; afterwards a new Home starts nothing,
		// because the tour is now recorded as seen.
		pager.setCurrentItem(FeaturesActivity.FEATURE_IMAGES.length);
		settle();
		assertTrue(tour.isFinishing());
		home.finish();
		assertNull(next(launch(HomeActivity.class, null)));

		tour = launch(FeaturesActivity.class, null);
		pager = (ViewPager) tour.findViewById(R.id.pager);
		pager.setCurrentItem(FeaturesActivity.FEATURE_IMAGES.length - 1);
		settle();
		// The pager also keeps neighbouring pages as children, so the last picture is found by the
		// resource its drawable was created from rather than by index.
		for (int i = 0; i < pager.getChildCount(); i++) {
			ImageView image = (ImageView) pager.getChildAt(i).findViewById(R.id.image1);
			if (image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.main_feature_03) {
				image.performClick();
			}
		}
		assertTrue(tour.isFinishing());
	}

	/** Back asks before leaving; with the menu open it closes the menu. */
	@Test
	public void exit() throws Exception {
		MainDriver.tourSeen();
		HomeActivity home = launch(HomeActivity.class, null);
		home.findViewById(R.id.main_home_menu_btn).performClick();
		assertTrue(home.getSlidingMenu().isMenuShowing());
		// The first back press only closes the open sliding menu and shows no dialog; the second
		// one asks whether to exit.
		home.onBackPressed();
		settle();
		assertFalse(home.getSlidingMenu().isMenuShowing());
		assertNull(MainDriver.dialog());
		home.onBackPressed();
		assertEquals(home.getString(R.string.main_home_exit_query), MainDriver.message());
		MainDriver.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(home.isFinishing());
	}

	/** A client below the server's minimum must update: download, then only the install prompt. */
	@Test
	public void forcedUpdate() throws Exception {
		// An installed version below the server's minimum makes the update dialog compulsory.
		MainDriver.installedVersion("V0.8.0");
		MainDriver.tourSeen();
		HomeActivity home = launch(HomeActivity.class, null);
		AlertDialog update = MainDriver.dialog();
		assertEquals("1. 新增航班关注\n2. 优化停车助手", MainDriver.message());
		// The dialog cannot be cancelled and its negative button is hidden, so the only way on is
		// the download.
		assertFalse(shadowOf(update).isCancelable());
		assertFalse(update.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
		MainDriver.press(AlertDialog.BUTTON_POSITIVE);

		DownloadManager dm = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
		// The download id is saved in preferences, and it is how the completion broadcast is
		// matched to this request.
		long id = prefs().getDownloadId();
		DownloadManager.Request request = shadowOf(dm).getRequest(id);
		assertEquals(BASE + "download/aps-V1.0.0.apk", shadowOf(request).getUri().toString());
		assertEquals(Uri.fromFile(MyApplication.getInstance().getDownloadFile()), shadowOf(request).getDestination());
		assertEquals(home.getString(R.string.set_check_update_downloading), MainDriver.message());
		// The test marks the request successful and sends the system's completion broadcast
		// itself; Home then offers only a dialog with an install button, and that dialog cannot be
		// cancelled either.
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		home.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		settle();
		assertEquals(home.getString(R.string.comm_btn_install), MainDriver.dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertFalse(shadowOf(MainDriver.dialog()).isCancelable());
	}

	/** A reply that names no version offers no update. */
	@Test
	public void updateReplyWithoutVersion() throws Exception {
		MainDriver.tourSeen();
		// The shared static HTTP client of ApiAsyncTask is reached by reflection so an interceptor
		// can be added for this test alone.
		Field client = ApiAsyncTask.class.getDeclaredField("sClient");
		client.setAccessible(true);
		List<Interceptor> interceptors = ((OkHttpClient) client.get(null)).interceptors();
		// Only the update check's reply is replaced, with an empty JSON object; the request still
		// reaches the server, and every other call passes through unchanged.
		Interceptor noVersion = chain -> chain.request().urlString().contains("checkUpdate")
				? chain.proceed(chain.request()).newBuilder().body(ResponseBody.create(MediaType.parse("application/json"), "{}")).build()
				: chain.proceed(chain.request());
		interceptors.add(noVersion);
		try {
			launch(HomeActivity.class, null);
		} finally {
			// The client is static and shared by every test in the same process, so the
			// interceptor is removed even when the launch throws.
			interceptors.remove(noVersion);
		}
		assertNull(MainDriver.dialog());
	}
}
