/*
 * Robolectric tests of the message centre and the shortcut editor, both opened from the profile.
 * Pushed messages pass through PushSerivce into the PushMessageEntity table, set the new-message
 * flag in MyPreferences and post a notification. Opening the message centre clears both the flag
 * and the notification. The shortcut editor saves the home tiles' order in MyPreferences as eight
 * menu indexes, with -1 for an empty slot, and the home screen redraws from it after settling.
 */
package com.talrobex.aps.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.talrobex.aps.AppDriver;
import com.talrobex.aps.MyApplication;
import com.talrobex.aps.MyPreferences;
import com.talrobex.aps.R;
import com.talrobex.aps.main.data.HomeMenuItem;
import com.talrobex.aps.main.entity.PushMessageEntity;
import com.talrobex.aps.main.service.PushSerivce;
import com.talrobex.aps.user.activity.MyShortcutsActivity;
import com.talrobex.aps.user.activity.UserMsgCenterActivity;
import com.talrobex.aps.user.activity.UserProfileActivity;
import com.talrobex.push.stub.PushClient;

@RunWith(RobolectricTestRunner.class)
public class UserInboxAndShortcutsTest {

	private static MyPreferences prefs() {
		return MyApplication.getInstance().getMyPrefs();
	}

	private static Activity openFromProfile(int row) throws Exception {
		Activity profile = AppDriver.launch(UserProfileActivity.class, new Intent());
		profile.findViewById(row).performClick();
		return AppDriver.follow(profile);
	}

	/**
	 * The title comes from the adapter item, not the row view, so it works for rows that are not
	 * drawn.
	 */
	private static String title(ListView list, int position) {
		return ((PushMessageEntity) list.getItemAtPosition(position)).title;
	}

	@Test
	public void messageCentreListsPushedMessagesNewestFirstClearsTheFlagAndDeletesBySwipe() throws Exception {
		String phone = Users.register("pw0007");
		Users.login(phone, "pw0007");
		// Android starts the service that the login restarted
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The service is created and started by hand with flags 0 and start id 1, so it can
		// receive the pushes sent next.
		Robolectric.buildService(PushSerivce.class, started).create().startCommand(0, 1);
		PushMessageEntity old = new PushMessageEntity();
		old.id = "old";
		old.title = "旧消息";
		// This message is written straight to the database and carries an older timestamp, so
		// newest-first puts it after the pushed one. It raises no flag and no notification.
		old.messageCreateDateTime = "2020-01-01 08:00:00";
		MyApplication.getInstance().getMyDbHelper().getDao(PushMessageEntity.class).create(old);
		assertTrue(PushClient.send(phone, "航班变更", "MU5131登机口改为B15"));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(prefs().hasNewMsg());
		// Only the push posted a notification, so there is exactly one.
		assertEquals(1, shadowOf(nm).size());

		Activity inbox = openFromProfile(R.id.user_new);
		assertTrue(inbox instanceof UserMsgCenterActivity);
		ListView list = (ListView) inbox.findViewById(R.id.list);
		assertEquals(2, list.getCount());
		assertEquals("航班变更", title(list, 0));
		assertEquals("旧消息", title(list, 1));
		assertFalse(prefs().hasNewMsg());
		assertEquals(0, shadowOf(nm).size());

		PushClient.send(phone, "行李提醒", "请到12号转盘提取行李");
		AppDriver.settle();
		// A push that arrives while the message centre is open shows up in the list after
		// settling, and it leaves the new-message flag false.
		assertEquals(3, list.getCount());
		assertFalse(prefs().hasNewMsg());

		View row = list.getChildAt(0);
		String swiped = title(list, 0);
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A horizontal swipe across the first drawn row at its vertical middle, from 10 px inside
		// the right edge to x = 10, over 150 ms.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, list.getWidth() / 2f, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, y, 0));
		// One second of main-looper time lets the swipe finish opening the row before its delete
		// button is clicked.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		row.findViewById(R.id.delete).performClick();
		AppDriver.settle();
		assertEquals(2, list.getCount());
		assertFalse(swiped.equals(title(list, 0)) || swiped.equals(title(list, 1)));
		// Deleting removes the row from the database too, not only from the list.
		assertEquals(2, MyApplication.getInstance().getMyDbHelper().getDao(PushMessageEntity.class).countOf());
	}

	private static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		// Runs one second of main-looper time, where settle would be used elsewhere.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/**
	 * The label is the string of the menu at this index in HomeMenuItem.menus.
	 */
	private static String label(int menu) {
		return RuntimeEnvironment.getApplication().getString(HomeMenuItem.menus[menu].textRes);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void myShortcutsEditsAllEightHomeTilesAndHomeFollows() throws Exception {
		String phone = Users.register("pw0008");
		Users.login(phone, "pw0008");
		Activity home = AppDriver.startApp();
		Activity editor = openFromProfile(R.id.user_my_shortcuts);
		assertTrue(editor instanceof MyShortcutsActivity);
		assertEquals("8/8", text(editor, R.id.counter));
		// The default order is menus 0 to 7, so the eighth slot shows menu 7.
		assertEquals(label(7), text(editor, R.id.shortcut8));

		tap(editor, R.id.shortcutContainer1);
		assertEquals("7/8", text(editor, R.id.counter));
		// Removing a shortcut moves its menu to the candidates and lowers the counter. Picking a
		// candidate appends it to the last slot, which gives [1, 2, 3, 4, 5, 6, 7, 0].
		assertEquals(label(0), text(editor, R.id.candidate1));
		tap(editor, R.id.candidateContainer1);
		assertEquals("8/8", text(editor, R.id.counter));
		assertEquals(label(0), text(editor, R.id.shortcut8));
		assertEquals("[1, 2, 3, 4, 5, 6, 7, 0]", Arrays.toString(prefs().getShortcuts()));
		AppDriver.settle();
		assertEquals(label(0), text(home, R.id.shortcut8));

		// Seven more removals from the first slot leave only menu 0, which is why the saved array
		// is then [0, -1, -1, -1, -1, -1, -1, -1].
		for (int i = 0; i < 7; i++) {
			tap(editor, R.id.shortcutContainer1);
		}
		assertEquals("1/8", text(editor, R.id.counter));
		assertFalse(editor.findViewById(R.id.delete1).isEnabled());
		tap(editor, R.id.shortcutContainer1);
		// With one shortcut left, its delete button is disabled, and removing it anyway only shows
		// the minimum-count toast.
		assertEquals(editor.getString(R.string.user_my_shortcuts_exceed_min), Users.toast());
		assertEquals("[0, -1, -1, -1, -1, -1, -1, -1]", Arrays.toString(prefs().getShortcuts()));
		AppDriver.settle();
		assertEquals(label(0), text(home, R.id.shortcut1));
		assertEquals(View.GONE, home.findViewById(R.id.shortcut3).getVisibility());
		home.findViewById(R.id.shortcut2).performClick();
		// After settling, home shows the single tile, hides the third slot and opens the editor
		// when the second slot is tapped.
		assertTrue(AppDriver.follow(home) instanceof MyShortcutsActivity);
	}
}
