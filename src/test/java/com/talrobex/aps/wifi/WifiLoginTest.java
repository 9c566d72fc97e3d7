/*
 * Checks the one-key Wi-Fi login from WifiMainActivity. It asks for an account login first, then
 * succeeds once MainDriver.login() has signed in, with WifiPortalServer running besides the app's
 * server.
 */
package com.talrobex.aps.wifi;

import static com.talrobex.aps.AppDriver.launch;
import static com.talrobex.aps.AppDriver.settle;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.talrobex.aps.AppDriver;
import com.talrobex.aps.R;
import com.talrobex.aps.main.MainDriver;
import com.talrobex.aps.wifi.activity.WifiMainActivity;

import stubs.wifiportal.WifiPortalServer;

@RunWith(RobolectricTestRunner.class)
public class WifiLoginTest {
	@Before
	public void setUp() {
		AppDriver.startServer();
		// once a JVM, like AppDriver's servers
		if (System.getProperty("aps.wifiportal") == null) {
			WifiPortalServer.start(WifiPortalServer.DEFAULT_PORT);
			// A system property marks the start, as it lasts for the whole JVM across test
			// classes.
			System.setProperty("aps.wifiportal", "started");
		}
	}

	/** One key logs this phone into the airport Wi-Fi portal with the user's account, which it needs. */
	@Test
	public void oneKeyLogin() throws Exception {
		WifiMainActivity wifi = launch(WifiMainActivity.class, null);
		wifi.findViewById(R.id.one_key).performClick();
		settle();
		assertEquals("请先登录账号", MainDriver.toast());

		// The same activity is clicked again, so it must read the login state at click time.
		MainDriver.login();
		wifi.findViewById(R.id.one_key).performClick();
		settle();
		assertEquals(wifi.getString(R.string.wifi_login_done), MainDriver.toast());
	}
}
