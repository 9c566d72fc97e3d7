/*
 * Checks the settings screen's entries and where they lead, the version comparison behind the
 * update check together with its download, and the recommend screen's sharing choices. The tap
 * helper clicks, settles, and describes the next started activity through MainDriver.target, which
 * tests compare with a class name optionally followed by page text. Each test starts the server
 * first. entries also logs in, so the feedback page carries the user id.
 */
package com.talrobex.aps.set;

import static com.talrobex.aps.AppDriver.follow;
import static com.talrobex.aps.AppDriver.launch;
import static com.talrobex.aps.AppDriver.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.talrobex.aps.AppDriver;
import com.talrobex.aps.R;
import com.talrobex.aps.main.MainDriver;
import com.talrobex.aps.main.activity.FeaturesActivity;
import com.talrobex.aps.set.activity.AboutActivity;
import com.talrobex.aps.set.activity.RecommendActivity;
import com.talrobex.aps.set.activity.SettingsActivity;

/** Settings and its entries: recommend, update check, feedback, legal notice, feature intro, clear cache, about. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Before
	public void setUp() {
		AppDriver.startServer();
	}

	private static String tap(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		settle();
		// getNextStartedActivity removes the intent it returns, so each tap reads only the intent
		// that its own click started.
		return MainDriver.target(shadowOf(a).getNextStartedActivity());
	}

	/** Each entry, with the feedback page told the logged-in user. */
	@Test
	public void entries() throws Exception {
		MainDriver.login();
		SettingsActivity settings = launch(SettingsActivity.class, null);
		assertEquals("UserProfileActivity", tap(settings, R.id.set_user_center));
		assertEquals("RecommendActivity", tap(settings, R.id.set_recommend));
		// The feedback link carries the logged-in user's id as userId, which is why login runs
		// first.
		assertEquals("WebViewActivity advice.html?userId=13800000000", tap(settings, R.id.set_feedback));
		assertEquals("WebViewActivity legalDisclaimer.html", tap(settings, R.id.set_legal_notice));

		settings.findViewById(R.id.set_feature_intro).performClick();
		Activity tour = follow(settings);
		assertTrue(tour instanceof FeaturesActivity);
		// Pressing back on the feature tour must finish it.
		tour.onBackPressed();
		assertTrue(tour.isFinishing());

		settings.findViewById(R.id.set_about).performClick();
		AboutActivity about = (AboutActivity) follow(settings);
		assertEquals("V1.0.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
		about.findViewById(R.id.phone).performClick();
		Intent dial = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:10000000000", dial.getAction() + " " + dial.getData());

		// Clear cache asks first. After the positive button, a toast confirms and the entry stays
		// enabled.
		settings.findViewById(R.id.set_clear_cache).performClick();
		assertEquals(settings.getString(R.string.set_clear_cache_query), MainDriver.message());
		MainDriver.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(settings.getString(R.string.set_clear_cache_done), MainDriver.toast());
		assertTrue(settings.findViewById(R.id.set_clear_cache).isEnabled());
	}

	/** From Settings: the version compare ("V<a>.<b>.<c>" found anywhere, else 0) and the download. */
	@Test
	public void updateCheck() throws Exception {
		SettingsActivity settings = launch(SettingsActivity.class, null);
		String none = settings.getString(R.string.set_check_update_no_update);
		String offered = "1. 新增航班关注\n2. 优化停车助手";
		// Each pair is an installed version and the expected message. V1.0.0, V1.0.1 and a version
		// embedded in other text, V2.0.0-beta, get the no-update text. V0.255.255, and a 1.0.0
		// without the V prefix, are offered the release notes.
		String[][] cases = {{"V1.0.0", none}, {"V1.0.1", none}, {"build V2.0.0-beta", none}, {"V0.255.255", offered},
				{"1.0.0", offered}};
		for (String[] c : cases) {
			MainDriver.installedVersion(c[0]);
			settings.findViewById(R.id.set_check_update).performClick();
			settle();
			// c[0] is the assertion message, so a failure names the version that went wrong.
			assertEquals(c[0], c[1], MainDriver.message());
		}
		// V0.9.5 opens the update dialog with a negative button. The positive button queues
		// exactly one download request, and MainDriver.dialog() still returns that same dialog
		// afterwards.
		MainDriver.installedVersion("V0.9.5");
		settings.findViewById(R.id.set_check_update).performClick();
		settle();
		AlertDialog update = MainDriver.dialog();
		assertTrue(update.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
		MainDriver.press(AlertDialog.BUTTON_POSITIVE);
		DownloadManager dm = (DownloadManager) settings.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());
		assertEquals(update, MainDriver.dialog());
	}

	/** Recommending goes to the chosen app with the download link, or tells it is missing. */
	@Test
	public void recommend() throws Exception {
		// Registers two share targets for plain-text ACTION_SEND so the package manager resolves
		// them. No target is registered for the weibo choice, which drives the missing-app toast.
		for (String app : new String[] {"com.android.mms", "com.tencent.mm"}) {
			ResolveInfo ri = new ResolveInfo();
			ri.activityInfo = new ActivityInfo();
			ri.activityInfo.packageName = app;
			ri.activityInfo.name = app + ".ShareActivity";
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
					new Intent(Intent.ACTION_SEND).setType("text/plain"), ri);
		}
		RecommendActivity recommend = launch(RecommendActivity.class, null);
		String text = recommend.getString(R.string.set_recommend_content, recommend.getString(R.string.app_name),
				"http://app-share.example/app/download");
		recommend.findViewById(R.id.set_recommend_sms).performClick();
		Intent sms = shadowOf(recommend).getNextStartedActivity();
		assertEquals("com.android.mms.ShareActivity " + text, sms.getComponent().getClassName() + " "
				+ sms.getStringExtra(Intent.EXTRA_TEXT));
		recommend.findViewById(R.id.set_recommend_weixin_find).performClick();
		Intent moments = shadowOf(recommend).getNextStartedActivity();
		// The moments choice lands on a fixed class inside the second package, not on the
		// ShareActivity registered for it.
		assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI " + text, moments.getComponent().getClassName() + " "
				+ moments.getStringExtra(Intent.EXTRA_TEXT));
		recommend.findViewById(R.id.set_recommend_weibo).performClick();
		assertEquals(recommend.getString(R.string.main_no_weibo_hint), MainDriver.toast());
	}
}
