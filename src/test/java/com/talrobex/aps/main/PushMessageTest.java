/*
 * Checks a pushed message end to end: login, Home starting the push service, a message sent
 * through the push stub, then the notification, Home's unread mark and the message centre.
 * Robolectric records started services but doesn't run them, so the test builds the service from
 * the recorded intent. Home is built with an ActivityController instead of AppDriver.launch so
 * that its lifecycle can be replayed at the end.
 */
package com.talrobex.aps.main;

import static com.talrobex.aps.AppDriver.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.talrobex.aps.AppDriver;
import com.talrobex.aps.R;
import com.talrobex.aps.main.activity.HomeActivity;
import com.talrobex.aps.main.service.PushSerivce;
import com.talrobex.aps.user.activity.UserMsgCenterActivity;
import com.talrobex.push.stub.PushClient;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
	@Before
	public void setUp() {
		AppDriver.startServer();
		MainDriver.tourSeen();
	}

	/** A message pushed to the user is notified, marked on Home and listed in the message centre. */
	@Test
	public void pushMessage() throws Exception {
		// Logging in first gives the push an account to reach.
		MainDriver.login();
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		settle();
		View userCentre = controller.get().findViewById(R.id.main_home_usercenter_btn);
		assertFalse(userCentre.isSelected());
		// the system runs the service Home started
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(PushSerivce.class.getName(), service.getComponent().getClassName());
		// Passes flags 0 and start id 1, the values for a service's first start.
		Robolectric.buildService(PushSerivce.class, service).create().startCommand(0, 1);

		// Sent to the account login used; settle then lets the service and Home handle it.
		assertTrue(PushClient.send("13800000000", "航班变更", "MU5131登机口改为B15"));
		settle();
		assertTrue(userCentre.isSelected());
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The message is posted under notification id 1.
		Notification notification = shadowOf(nm).getNotification(1);
		assertEquals("航班变更", notification.extras.getString(Notification.EXTRA_TITLE));

		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		UserMsgCenterActivity centre = AppDriver.launch(UserMsgCenterActivity.class, open);
		assertTrue(AppDriver.texts(centre).contains("MU5131登机口改为B15"));
		// Opening the message centre cancels that notification.
		assertNull(shadowOf(nm).getNotification(1));
		// Cycling Home to the background and back makes it show the unread state again, which the
		// centre visit cleared.
		controller.pause().stop().restart().start().resume();
		assertFalse(userCentre.isSelected());
	}
}
