/*
 * Unbound sticky service that re-reads preferences on every start. It connects PushClient with the
 * stored device token and user id when push is enabled, and disconnects otherwise. Each message
 * from the listener callback is saved as a PushMessageEntity stamped with the local receive time
 * and sets the new-message flag. It then posts a notification whose tap leads to the message
 * centre, or to login first, and broadcasts ACTION_REFRESH locally so open screens can reload.
 */
package com.talrobex.aps.main.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.talrobex.aps.MyApplication;
import com.talrobex.aps.MyPreferences;
import com.talrobex.aps.main.entity.PushMessageEntity;
import com.talrobex.aps.user.activity.UserLoginActivity;
import com.talrobex.aps.user.activity.UserMsgCenterActivity;
import com.talrobex.push.stub.PushClient;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Receives push messages for this device and, when logged in, its user. Each message is stored
 * for the message centre, marked as new, notified with id 1 and announced with ACTION_REFRESH.
 */
public class PushSerivce extends Service implements PushClient.MessageListener {
	private static final String TAG = PushSerivce.class.getName();

	/**
	 * Sent through LocalBroadcastManager, so only receivers registered with it in this process get
	 * it.
	 */
	public static final String ACTION_REFRESH = "PushSerivce.ACTION_REFRESH";

	/**
	 * The id is fixed, so each message replaces the previous notification instead of stacking.
	 */
	public static final int NOTIFICATION_ID = 1;

	/**
	 * Safe to call again: the connection is renewed with the stored identity.
	 */
	public static void start(Context context) {
		context.startService(new Intent(context, PushSerivce.class));
	}

	/**
	 * Reconnects after the session (user id, session id) changed.
	 */
	public static void restart(Context context) {
		// Stopping makes onDestroy disconnect; start then connects again with whatever the
		// preferences now hold.
		context.stopService(new Intent(context, PushSerivce.class));
		start(context);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		MyPreferences prefs = MyApplication.getInstance().getMyPrefs();
		// Turning push off in the preferences takes effect at the next start, which disconnects.
		if (prefs.isPushEnable()) {
			PushClient.connect(prefs.getDeviceToken(), prefs.getUserId(), this);
		} else {
			PushClient.disconnect();
		}
		// START_STICKY asks the system to recreate the service after it is killed. The intent is
		// then null, which this method never reads.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		PushClient.disconnect();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onMessage(String msgId, String title, String content) {
		MyPreferences prefs = MyApplication.getInstance().getMyPrefs();
		PushMessageEntity entity = new PushMessageEntity();
		entity.id = msgId;
		entity.title = title;
		entity.content = content;
		// This is the local time of receipt, not of sending.
		entity.messageCreateDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		try {
			// createOrUpdate replaces a message already stored under the same id, so a repeat
			// delivery keeps one row but takes the new time.
			MyApplication.getInstance().getMyDbHelper().getDao(PushMessageEntity.class)
					.createOrUpdate(entity);
		} catch (Exception e) {
			// A storage failure is only logged; the flag, notification and broadcast still follow.
			Log.w(TAG, "message not stored", e);
		}
		prefs.setNewMsg(true);

		// Tapping opens the message centre, through login when nobody is logged in.
		Intent intent = TextUtils.isEmpty(prefs.getUserId())
				? new Intent(this, UserLoginActivity.class).putExtra(
						UserLoginActivity.GOTO_MSG_CENTER_EXTRA, true)
				: new Intent(this, UserMsgCenterActivity.class);
		// Required because the activity is started from a service context, outside any task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Sound and vibration are each added only when enabled; with both off, defaults is 0.
		int defaults = (prefs.hasPushSound() ? Notification.DEFAULT_SOUND : 0)
				| (prefs.hasPushVibrate() ? Notification.DEFAULT_VIBRATE : 0);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and swaps in the latest
		// intent's extras, so the login extra follows the login state at the latest message.
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.stat_notify_chat).setTicker(title)
				.setContentTitle(title).setContentText(content).setDefaults(defaults)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(this, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT))
				.getNotification();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID,
				notification);

		// Sent last, after the row is stored and the flag set, so a receiver that reloads sees the
		// new message.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_REFRESH));
	}
}
