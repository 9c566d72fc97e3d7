package com.talrobex.push.stub;

import java.util.UUID;

/**
 * Stand-in for a push-messaging provider's client library, which the app's code does not name
 * and no registry serves. One device connects with its identity and a listener; the provider's
 * side (a test or tool in this process) calls send() to deliver a message to it.
 */
public final class PushClient {

	public interface MessageListener {
		void onMessage(String msgId, String title, String content);
	}

	private static String sDeviceToken;
	private static String sUserId;
	private static MessageListener sListener;

	/**
	 * Replaces any earlier connection.
	 */
	public static synchronized void connect(String deviceToken, String userId,
			MessageListener listener) {
		sDeviceToken = deviceToken;
		sUserId = userId;
		sListener = listener;
	}

	public static synchronized void disconnect() {
		sListener = null;
	}

	/**
	 * Delivers to the connected device when target equals its device token or user id. Returns
	 * whether it was delivered.
	 */
	public static boolean send(String target, String title, String content) {
		MessageListener listener;
		synchronized (PushClient.class) {
			boolean addressed = target.equals(sDeviceToken) || target.equals(sUserId);
			listener = addressed ? sListener : null;
		}
		if (listener == null) {
			return false;
		}
		listener.onMessage(UUID.randomUUID().toString(), title, content);
		return true;
	}
}
