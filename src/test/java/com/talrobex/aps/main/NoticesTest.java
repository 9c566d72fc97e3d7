/*
 * Robolectric tests of the emergency phone list, the emergency notice and the legal notice. Each
 * test launches its screen through AppDriver, acts on the views, and checks finishing, started
 * intents or stored preferences. Only emergencyPhones marks the tour seen. legalNotice needs the
 * agreement to be unset, so Home opens the notice first.
 */
package com.talrobex.aps.main;

import static com.talrobex.aps.AppDriver.follow;
import static com.talrobex.aps.AppDriver.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.talrobex.aps.AppDriver;
import com.talrobex.aps.R;
import com.talrobex.aps.main.activity.EmergencyNoticeActivity;
import com.talrobex.aps.main.activity.EmergencyPhoneActivity;
import com.talrobex.aps.main.activity.HomeActivity;
import com.talrobex.aps.main.activity.LegalNoticeActivity;

/** Emergency phones, the emergency notice and the legal notice. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {
	@Before
	public void setUp() {
		AppDriver.startServer();
	}

	/** Home's phone button; a number is dialled only after it is confirmed. */
	@Test
	public void emergencyPhones() throws Exception {
		MainDriver.tourSeen();
		HomeActivity home = launch(HomeActivity.class, null);
		home.findViewById(R.id.main_home_phone_btn).performClick();
		EmergencyPhoneActivity phones = (EmergencyPhoneActivity) follow(home);
		phones.findViewById(R.id.emergency_phone_police).performClick();
		// The police button's dialog shows the number itself as its message. Back doesn't cancel
		// it, so only its buttons close it.
		assertEquals("110", MainDriver.message());
		assertFalse(shadowOf(MainDriver.dialog()).isCancelable());
		MainDriver.press(AlertDialog.BUTTON_NEGATIVE);
		// The negative button must start nothing.
		assertNull(shadowOf(phones).getNextStartedActivity());
		phones.findViewById(R.id.emergency_phone_ask).performClick();
		MainDriver.press(AlertDialog.BUTTON_POSITIVE);
		Intent dial = shadowOf(phones).getNextStartedActivity();
		// ACTION_DIAL only opens the dialler with the number filled in; placing the call is left
		// to the user.
		assertEquals(Intent.ACTION_DIAL + " tel:0571-86661234", dial.getAction() + " " + dial.getData());
	}

	/** The notice shows its message and leaves only by its close button, which can be withheld. */
	@Test
	public void emergencyNotice() throws Exception {
		EmergencyNoticeActivity notice = launch(EmergencyNoticeActivity.class, new Intent()
				.putExtra(EmergencyNoticeActivity.EXTRA_MSG, "T3航站楼临时封闭，请前往T4"));
		assertEquals("T3航站楼临时封闭，请前往T4", ((TextView) notice.findViewById(R.id.msg)).getText().toString());
		// Back is ignored while the close button is the way out.
		notice.onBackPressed();
		assertFalse(notice.isFinishing());
		notice.findViewById(R.id.close).performClick();
		assertTrue(notice.isFinishing());

		notice = launch(EmergencyNoticeActivity.class, new Intent().putExtra(EmergencyNoticeActivity.EXTRA_NO_CLOSE, true));
		// INVISIBLE keeps the button's space in the layout, but it can't be seen or tapped.
		assertEquals(View.INVISIBLE, notice.findViewById(R.id.close).getVisibility());
	}

	/** Home opens the legal notice until it is agreed to, only with the box ticked; the agreement is kept. */
	@Test
	public void legalNotice() throws Exception {
		LegalNoticeActivity legal = (LegalNoticeActivity) follow(launch(HomeActivity.class, null));
		assertTrue(((TextView) legal.findViewById(R.id.legal_notice)).getText().toString().startsWith("Legal Notice"));
		View ok = legal.findViewById(R.id.btn_ok);
		// OK stays disabled until the box is ticked.
		assertFalse(ok.isEnabled());
		legal.onBackPressed();
		assertFalse(legal.isFinishing());
		((CheckBox) legal.findViewById(R.id.legal_notice_agree)).setChecked(true);
		ok.performClick();
		assertTrue(legal.isFinishing());
		// The agreement is stored in the same preferences file and key that MainDriver.legalAgreed
		// writes.
		assertTrue(legal.getSharedPreferences(LegalNoticeActivity.class.getName(), 0)
				.getBoolean(LegalNoticeActivity.PREF_LEGAL_NOTICE_AGREED, false));

		// read only, with no button: back leaves it
		legal = launch(LegalNoticeActivity.class, new Intent().putExtra(LegalNoticeActivity.EXTRA_NO_BUTTON, true));
		// With no OK button, back is the only way out, so it finishes the screen.
		legal.onBackPressed();
		assertTrue(legal.isFinishing());
	}
}
