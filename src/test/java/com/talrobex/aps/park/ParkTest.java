/*
 * Covers the parking features. These are remembering a spot per terminal in SaveSpacesActivity,
 * the HGH variant in SaveParkSpacesActivity, taking and deleting a spot photo, charges and free
 * spaces per terminal, and the parking suggestion reached from a followed flight. AppDriver's
 * server is started before each test. Saved spots outlive the activity, which several tests rely
 * on by launching the same screen again and reading the values back. MediaScan is registered under
 * the media authority so the camera output Uri is known in advance. Helpers pick items from the
 * floor/area popup and read only visible text.
 */
package com.talrobex.aps.park;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.j256.ormlite.dao.Dao;
import com.talrobex.aps.AppDriver;
import com.talrobex.aps.MyApplication;
import com.talrobex.aps.MyPreferences;
import com.talrobex.aps.R;
import com.talrobex.aps.flt.activity.FlightMyFocusActivity;
import com.talrobex.aps.main.activity.MoreActivity;
import com.talrobex.aps.park.activity.ParkingSituationActivity;
import com.talrobex.aps.park.activity.ParkingSuggestionsActivity;
import com.talrobex.aps.park.activity.SaveParkSpacesActivity;
import com.talrobex.aps.park.activity.SaveSpacesActivity;
import com.talrobex.aps.park.entity.ParkEntity;
import com.talrobex.aps.srv.Ui;

@RunWith(RobolectricTestRunner.class)
public class ParkTest {
	/** Stands for the device's media provider: the platform has it turn the camera's file Uri into this one. */
	public static class MediaScan extends ContentProvider {
		/**
		 * PHOTO is what call() hands back under EXTRA_STREAM. The photo test asserts that it
		 * arrives as the camera intent's EXTRA_OUTPUT.
		 */
		static final Uri PHOTO = Uri.parse("content://media/external/images/media/1");

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, PHOTO);
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() {
		AppDriver.startServer();
	}

	/** Picks the items at the given positions, one after another, in the open picker popup. */
	private static void pick(int... positions) {
		// Reads the most recent popup shown in the application. It must already be open, so
		// callers click the opener first.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		for (int p : positions) {
			// The list is looked up afresh for each position: the gallery when present, otherwise
			// the title list. For example, pick(1, 1) below yields floor P2 and then area B1, two
			// steps in one popup.
			AdapterView<?> list = (AdapterView<?>) popup.getContentView().findViewById(R.id.gallery_park_flow);
			if (list == null) {
				list = (AdapterView<?>) popup.getContentView().findViewById(R.id.news_title_list);
			}
			list.performItemClick(list.getAdapter().getView(p, null, list), p, 0);
		}
		// A single settle after all picks lets the screen apply the choices before callers read
		// them.
		AppDriver.settle();
	}

	private static String text(Activity a, int id) {
		TextView v = (TextView) a.findViewById(id);
		// Hidden views read as empty, so an assertion of empty text also covers a view that is not
		// shown.
		return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "";
	}

	private static Bitmap photo(Activity a) {
		// assertNull on this result needs the image view to still hold a BitmapDrawable whose
		// bitmap is null. With no drawable at all, the call fails with a NullPointerException
		// instead.
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.park_photo)).getDrawable()).getBitmap();
	}

	@Test
	public void rememberMySpotPerTerminalKeptOnReturn() throws Exception {
		// shortcut1 on the More screen is expected to open SaveSpacesActivity.
		Activity park = Ui.tap(AppDriver.launch(MoreActivity.class, null), R.id.shortcut1);
		assertTrue(park instanceof SaveSpacesActivity);
		assertEquals("T1停车库B1层车位紧张", text(park, R.id.park_ads_text));
		Ui.tap(park, R.id.park_remember);
		// Picks the second floor, then the second area, giving the P2 B1 checked next. The popup
		// must be closed after the last step.
		pick(1, 1);
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertEquals("P2 B1", text(park, R.id.park_floor) + " " + text(park, R.id.park_area));
		assertTrue(text(park, R.id.park_remember_time).startsWith("记录时间："));
		((TextView) park.findViewById(R.id.park_parking_info)).setText("电梯口");
		// Saving the note is expected to toast and to switch the save button's label to the clear
		// label checked below.
		park.findViewById(R.id.park_parking_info_save).performClick();
		assertEquals("停车信息已保存", ShadowToast.getTextOfLatestToast());
		assertEquals("清除", text(park, R.id.park_parking_info_save));

		// the other terminal keeps its own spot
		Ui.text(park, "T1航站楼").performClick();
		// Picking position 1 in the terminal popup switches to T2. T2 has no stored spot, so the
		// remember button shows and the note is empty.
		pick(1);
		assertNotNull(Ui.text(park, "T2航站楼"));
		assertEquals(View.VISIBLE, park.findViewById(R.id.park_remember).getVisibility());
		assertEquals("", text(park, R.id.park_parking_info));

		// A fresh launch comes back on T1 with floor, area, note and clear label intact, so the
		// spot is stored outside the activity.
		Activity again = AppDriver.launch(SaveSpacesActivity.class, null);
		assertEquals("P2 B1 电梯口 清除", text(again, R.id.park_floor) + " " + text(again, R.id.park_area) + " "
				+ text(again, R.id.park_parking_info) + " " + text(again, R.id.park_parking_info_save));
		// Deleting needs both the delete button and the confirming yes. Afterwards, a new launch
		// offers the remember button again.
		Ui.tap(again, R.id.park_delete_btn);
		Ui.tap(again, R.id.park_delete_yes);
		assertEquals(View.VISIBLE, AppDriver.launch(SaveSpacesActivity.class, null).findViewById(R.id.park_remember).getVisibility());
	}

	/** Stores the spot in the SHA T2 row and recreates the screen on that terminal. */
	private static Activity recreatedOnShaT2(String floor, String area) throws Exception {
		// Writes straight into the database through the ORMLite DAO, bypassing the screen. Only an
		// existing SHA T2 row is updated; if no such row exists, nothing is written.
		Dao<ParkEntity, Integer> dao = MyApplication.getInstance().getMyDbHelper().getDao(ParkEntity.class);
		for (ParkEntity p : dao.queryForAll()) {
			if ("SHA".equals(p.airport) && "T2".equals(p.terminal)) {
				p.floorStr = floor;
				p.areaStr = area;
				p.date = new Date();
				p.parkingInfo = "电梯口";
				dao.update(p);
			}
		}
		// setup(state) hands this bundle to the activity as saved instance state, so the screen is
		// rebuilt on the SHA terminal T2 given by the airport and terminal keys.
		Bundle state = new Bundle();
		state.putString("airport", "SHA");
		state.putString("terminal", "T2");
		Activity park = Robolectric.buildActivity(SaveSpacesActivity.class).setup(state).get();
		AppDriver.settle();
		return park;
	}

	@Test
	public void shaT2SpotShownWhenRecreated() throws Exception {
		// The plain launch happens before the DAO edit, which only updates rows already present.
		AppDriver.launch(SaveSpacesActivity.class, null);
		Activity park = recreatedOnShaT2("P5", "2F");
		assertEquals("P5 2F 电梯口", text(park, R.id.park_floor) + " " + text(park, R.id.park_area) + " "
				+ text(park, R.id.park_parking_info));
		assertTrue(text(park, R.id.park_remember_time).startsWith("记录时间："));
		park = recreatedOnShaT2("P6", "2F");
		// With P6, the area label carries an end compound drawable (index 2 of
		// getCompoundDrawables) of non-zero height. The P5 case is not checked this way.
		assertTrue(((TextView) park.findViewById(R.id.park_area)).getCompoundDrawables()[2].getIntrinsicHeight() > 0);
	}

	@Test
	public void spotPhotoAndShare() throws Exception {
		// Mounted storage and the MediaScan provider are both in place before the screen launches,
		// so the capture intent carries PHOTO as its output.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
		Activity park = AppDriver.launch(SaveSpacesActivity.class, null);
		park.findViewById(R.id.park_photo).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(park).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(MediaScan.PHOTO, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The expected file, aps_temp.jpg in external storage, is written as an 800 by 600 JPEG at
		// quality 90 before the OK result is delivered, so the screen has an image to load.
		File shot = new File(Environment.getExternalStorageDirectory(), "aps_temp.jpg");
		FileOutputStream out = new FileOutputStream(shot);
		Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(park).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertNotNull(photo(park));

		Activity again = AppDriver.launch(SaveSpacesActivity.class, null);
		assertNotNull(photo(again));
		// Clicking a photo that is already set asks to delete it. After confirming, a new launch
		// shows a null bitmap.
		again.findViewById(R.id.park_photo).performClick();
		assertEquals("确定要删除车位照片吗？", Ui.confirm());
		assertNull(photo(AppDriver.launch(SaveSpacesActivity.class, null)));

		// Share is tapped on the earlier screen instance. The image path it passes on must name a
		// file that exists.
		Activity share = Ui.tap(again, R.id.share);
		assertTrue(new File(share.getIntent().getStringExtra("ShareImageActivity.IMAGE_PATH_EXTRA")).exists());
	}

	@Test
	public void hghSpotKeptInItsOneRowTable() throws Exception {
		Activity park = AppDriver.launch(SaveParkSpacesActivity.class, null);
		assertEquals("P2停车场车位充足，建议出发旅客优先选择", text(park, R.id.park_ads_text));
		Ui.tap(park, R.id.park_remember);
		// Positions 1 then 2 give P2 and the C area here, and the choice survives a fresh launch
		// of the same screen.
		pick(1, 2);
		assertEquals("P2 C区", text(park, R.id.park_floor) + " " + text(park, R.id.park_area));
		Activity again = AppDriver.launch(SaveParkSpacesActivity.class, null);
		assertEquals("P2 C区", text(again, R.id.park_floor) + " " + text(again, R.id.park_area));
		Activity guide = Ui.tap(again, R.id.park_guide);
		assertEquals("T1航站楼停车场收费标准", text(guide, R.id.park_situation_title));
	}

	@Test
	public void chargesAndFreeSpacesPerTerminal() throws Exception {
		// Reaches the parking situation through the More screen, the news overview and its parking
		// tile, which shows T1 first.
		Activity news = Ui.tap(AppDriver.launch(MoreActivity.class, null), R.id.shortcut3);
		Activity park = Ui.tap(news, R.id.news_parking);
		assertTrue(park instanceof ParkingSituationActivity);
		assertEquals("T1航站楼停车场收费标准", text(park, R.id.park_situation_title));
		assertEquals("30分钟以内 免费 免费 |30分钟至2小时 10元 20元 |每增加1小时 5元 10元 |24小时封顶 80元 160元 |",
				Ui.rows(park, R.id.park_list));
		assertEquals("1200 846 40 12", text(park, R.id.park_dx_total) + " " + text(park, R.id.park_dx_last) + " "
				+ text(park, R.id.park_dm_total) + " " + text(park, R.id.park_dm_last));
		// srv_tax_t2 switches this screen to T2. After settling, the title and all four counts
		// change.
		park.findViewById(R.id.srv_tax_t2).performClick();
		AppDriver.settle();
		assertEquals("T2航站楼停车场收费标准", text(park, R.id.park_situation_title));
		assertEquals("2000 1530 60 35", text(park, R.id.park_dx_total) + " " + text(park, R.id.park_dx_last) + " "
				+ text(park, R.id.park_dm_total) + " " + text(park, R.id.park_dm_last));
	}

	@Test
	public void parkingSuggestionForAFollowedFlight() throws Exception {
		Ui.loginNewUser();
		MyPreferences prefs = MyApplication.getInstance().getMyPrefs();
		// The flight id comes from the server's flight query and is then followed through the
		// myFocus call with the new user's id and session, so the focus list has an entry before
		// it launches.
		String id = Ui.get("flight?operate=queryByFlightNo&flightNo=MU5131").getAsJsonArray("flightList").get(0)
				.getAsJsonObject().get("flightId").getAsString();
		Ui.get("myFocus?operate=myFocus&doOrCancelFocus=true&flightId=" + id + "&userId=" + prefs.getUserId() + "&sessionId="
				+ prefs.getSessionId());
		Activity focus = AppDriver.launch(FlightMyFocusActivity.class, null);
		((ListView) focus.findViewById(R.id.list)).performItemClick(null, 1, 0);
		AppDriver.settle();
		Activity detail = AppDriver.follow(focus);
		View step = Ui.text(detail, "车库建议");
		// Walks up from the matched text to its enclosing R.id.item row, since that row, not the
		// text, is what Ui.tap receives.
		while (step.getId() != R.id.item) {
			step = (View) step.getParent();
		}
		Activity park = Ui.tap(detail, step);
		assertTrue(park instanceof ParkingSuggestionsActivity);
		assertTrue(text(park, R.id.park_flight_no).startsWith("MU5131 杭州-北京"));
		assertEquals("建议停车场：P2（B楼东侧） 建议区域：A区", text(park, R.id.park_park_name) + " " + text(park, R.id.park_park_area));
		assertTrue(text(park, R.id.park_park_info).startsWith("当前剩余小车位1530个"));
		Activity save = Ui.tap(park, R.id.park_assistant);
		assertTrue(save instanceof SaveSpacesActivity);
		// Reached from the suggestions screen, the save screen shows its top-left button.
		assertEquals(View.VISIBLE, save.findViewById(R.id.btn_top_left).getVisibility());
	}
}
