/*
 * Drives the VIP booking form end to end against the server. fill() launches a new form, types six
 * fields, sets the agreement box, then submits and settles. The test walks through each validation
 * error before a real submission. It then repeats that submission to get the server's
 * taken-account answer.
 */
package com.talrobex.aps.vip;

import static com.talrobex.aps.AppDriver.launch;
import static com.talrobex.aps.AppDriver.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.talrobex.aps.AppDriver;
import com.talrobex.aps.R;
import com.talrobex.aps.main.MainDriver;
import com.talrobex.aps.vip.activity.VipRegisterActivity;

@RunWith(RobolectricTestRunner.class)
public class VipRegisterTest {
	@Before
	public void setUp() {
		AppDriver.startServer();
	}

	/**
	 * Only account, confirmation, phone and agreement vary; the password is always vip123, so
	 * again must equal it to pass.
	 */
	private static VipRegisterActivity fill(String account, String again, String phone, boolean agree) {
		VipRegisterActivity vip = launch(VipRegisterActivity.class, null);
		int[] ids = {R.id.vip_register_account_edt, R.id.vip_register_pwd_edt, R.id.vip_register_pwd_again_edt,
				R.id.vip_register_name_edt, R.id.vip_register_phone_no_edt, R.id.vip_register_bank_edt};
		String[] values = {account, "vip123", again, "李四", phone, "招商银行"};
		for (int i = 0; i < ids.length; i++) {
			((EditText) vip.findViewById(ids[i])).setText(values[i]);
		}
		((CheckBox) vip.findViewById(R.id.vip_register_agree_cbx)).setChecked(agree);
		vip.findViewById(R.id.vip_register_btn).performClick();
		settle();
		return vip;
	}

	/** The form is checked before it is sent; a complete one registers, a taken account is told. */
	@Test
	public void register() throws Exception {
		// A nanoTime suffix makes the account new each run, so only the second complete submission
		// finds it taken.
		String account = "vip" + System.nanoTime();
		VipRegisterActivity vip = fill(account, "vip124", "13900000000", true);
		assertNotNull(((EditText) vip.findViewById(R.id.vip_register_pwd_again_edt)).getError());
		// Seven digits fail the phone check.
		vip = fill(account, "vip123", "1390000", true);
		assertNotNull(((EditText) vip.findViewById(R.id.vip_register_phone_no_edt)).getError());
		assertFalse(vip.isFinishing());
		vip = fill(account, "vip123", "13900000000", false);
		assertNotNull(((CheckBox) vip.findViewById(R.id.vip_register_agree_cbx)).getError());
		assertFalse(vip.isFinishing());

		// Only this complete, agreed submission registers the account, showing the done toast and
		// finishing the screen.
		vip = fill(account, "vip123", "13900000000", true);
		assertEquals(vip.getString(R.string.vip_register_done), MainDriver.toast());
		assertTrue(vip.isFinishing());
		vip = fill(account, "vip123", "13900000000", true);
		// The taken account is reported in the form's error text, not in a toast.
		assertEquals("该账号已预约贵宾服务", ((TextView) vip.findViewById(R.id.vip_register_error_txt)).getText().toString());
	}
}
