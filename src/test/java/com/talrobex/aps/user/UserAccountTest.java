/*
 * Robolectric tests of the account screens: login, registration, password reset, profile, profile
 * update and password change. Each test drives real screens with the Users helpers and checks the
 * toasts, the values in the shared MyPreferences (user id, MD5 password, session id), which
 * screens finish and which one opens next. Most tests register a new account through Users so that
 * accounts do not collide, then log it in before opening the screen under test. Errors the server
 * reports show up as toasts with the server's own message text.
 */
package com.talrobex.aps.user;

import static com.talrobex.aps.user.Users.click;
import static com.talrobex.aps.user.Users.toast;
import static com.talrobex.aps.user.Users.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.talrobex.aps.AppDriver;
import com.talrobex.aps.MyApplication;
import com.talrobex.aps.MyPreferences;
import com.talrobex.aps.R;
import com.talrobex.aps.news.activity.NewsActiviesActivity;
import com.talrobex.aps.shop.activity.MemberCouponsActivity;
import com.talrobex.aps.user.activity.MyShortcutsActivity;
import com.talrobex.aps.user.activity.UpdatePasswordActivity;
import com.talrobex.aps.user.activity.UpdateProfileActivity;
import com.talrobex.aps.user.activity.UserForgetPasswdActivity;
import com.talrobex.aps.user.activity.UserLoginActivity;
import com.talrobex.aps.user.activity.UserMsgCenterActivity;
import com.talrobex.aps.user.activity.UserProfileActivity;
import com.talrobex.aps.user.activity.UserRegisterActivity;
import com.talrobex.aps.utils.MD5Utils;

@RunWith(RobolectricTestRunner.class)
public class UserAccountTest {

	private static MyPreferences prefs() {
		return MyApplication.getInstance().getMyPrefs();
	}

	/**
	 * Throws ClassCastException if the id is not a TextView.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String str(int res) {
		return MyApplication.getInstance().getString(res);
	}

	/**
	 * The server is started before the login screen so that its first request can reach it. The
	 * boolean extra named by the caller chooses the screen to open after login.
	 */
	private static UserLoginActivity loginScreenFor(String gotoExtra) {
		AppDriver.startServer();
		return AppDriver.launch(UserLoginActivity.class, new Intent().putExtra(gotoExtra, true));
	}

	@Test
	public void loginFromHomeUserCentreOpensTheProfile() throws Exception {
		Activity home = AppDriver.startApp();
		// With no one logged in, the user centre button opens the login screen instead of the
		// profile.
		home.findViewById(R.id.main_home_usercenter_btn).performClick();
		Activity login = AppDriver.follow(home);
		assertTrue(login instanceof UserLoginActivity);
		type(login, R.id.edit_phone_no, "13800000000");
		type(login, R.id.edit_passwd, "123456");
		click(login, R.id.btn_login);

		assertEquals(str(R.string.user_login_done), toast());
		assertEquals("13800000000", prefs().getUserId());
		// Only the MD5 of the password is stored, never the typed text.
		assertEquals(MD5Utils.md5("123456"), prefs().getPassword());
		assertFalse(prefs().getSessionId().isEmpty());
		// Login finishes itself, and the profile it starts shows the name the server holds for
		// this account.
		assertTrue(login.isFinishing());
		Activity profile = AppDriver.follow(login);
		assertTrue(profile instanceof UserProfileActivity);
		assertEquals("张三", text(profile, R.id.text_user_name));
	}

	@Test
	public void loginChecksThePhoneAndPasswordBeforeAndAtTheServer() {
		UserLoginActivity login = loginScreenFor(UserLoginActivity.GOTO_MY_PROFILE_EXTRA);
		// The checks run in a fixed order: empty phone first (the forgotten-password button checks
		// it too), then an 11-digit length ("1380000000" has 10 digits), then an empty password,
		// which also moves focus to the password field.
		click(login, R.id.btn_login);
		assertEquals(str(R.string.user_phone_no_hint), toast());
		click(login, R.id.btn_forget_passwd);
		assertEquals(str(R.string.user_phone_no_hint), toast());
		type(login, R.id.edit_phone_no, "1380000000");
		click(login, R.id.btn_login);
		assertEquals(str(R.string.user_phone_no_format_hint), toast());
		type(login, R.id.edit_phone_no, "13800000000");
		click(login, R.id.btn_login);
		assertEquals(str(R.string.user_passwd_hint), toast());
		assertTrue(login.findViewById(R.id.edit_passwd).hasFocus());
		type(login, R.id.edit_passwd, "654321");
		click(login, R.id.btn_login);
		// Only a wrong password reaches the server, whose message is toasted as sent. The user id
		// stays "" and the screen stays open.
		assertEquals("密码错误", toast());
		assertEquals("", prefs().getUserId());
		assertFalse(login.isFinishing());
	}

	@Test
	public void loginOpensTheScreenItWasStartedFor() {
		String[] extras = { UserLoginActivity.GOTO_MY_SHORTCUT_EXTRA, UserLoginActivity.GOTO_MSG_CENTER_EXTRA,
				UserLoginActivity.NO_BOTTOM_TAB_EXTRA };
		// This array runs parallel to extras. A null entry means login only finishes and starts no
		// screen.
		Class<?>[] opens = { MyShortcutsActivity.class, UserMsgCenterActivity.class, null };
		AppDriver.startServer();
		for (int i = 0; i < extras.length; i++) {
			ActivityController<UserLoginActivity> screen = Robolectric.buildActivity(UserLoginActivity.class,
					new Intent().putExtra(extras[i], true)).setup();
			UserLoginActivity login = screen.get();
			type(login, R.id.edit_phone_no, "13800000000");
			type(login, R.id.edit_passwd, "123456");
			click(login, R.id.btn_login);
			assertTrue(login.isFinishing());
			Intent next = shadowOf(login).getNextStartedActivity();
			// Both sides map a missing value to null, so the no-bottom-tab case passes only when
			// no activity was started.
			assertEquals(opens[i] == null ? null : opens[i].getName(), next == null ? null : next.getComponent().getClassName());
			screen.destroy();
		}
	}

	@Test
	public void registerWithoutIdCardLogsInAndOpensTheProfile() throws Exception {
		UserLoginActivity login = loginScreenFor(UserLoginActivity.GOTO_MY_PROFILE_EXTRA);
		click(login, R.id.btn_register);
		Activity register = AppDriver.follow(login);
		assertTrue(register instanceof UserRegisterActivity);
		String phone = Users.freshPhone();
		type(register, R.id.edit_phone_no, phone);
		type(register, R.id.edit_passwd, "abc123");
		// Different passwords are rejected before any other field is checked.
		type(register, R.id.edit_passwd_again, "abc124");
		click(register, R.id.btn_register);
		assertEquals(str(R.string.user_passwd_not_equal_hint), toast());
		type(register, R.id.edit_passwd_again, "abc123");
		type(register, R.id.edit_name, "王小明");
		type(register, R.id.edit_security_question, "母亲姓氏");
		type(register, R.id.edit_security_answer, "陈");
		// 17 characters are rejected. In the update test, 16 are also rejected and 18 ending in X
		// are accepted.
		type(register, R.id.edit_id_card, "33010219900101123");
		click(register, R.id.btn_register);
		assertEquals(str(R.string.user_id_card_format_hint), toast());
		type(register, R.id.edit_id_card, "");
		click(register, R.id.btn_register);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.user_id_card_empty), shadowOf(dialog).getMessage().toString());
		// The positive button sends the user back to fill in the ID card: focus moves there and
		// nothing is registered.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(register.findViewById(R.id.edit_id_card).hasFocus());
		click(register, R.id.btn_register);
		// On the second try the negative button accepts registering without an ID card, and the
		// request then runs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppDriver.settle();

		assertEquals(str(R.string.user_register_done), toast());
		assertTrue(register.isFinishing());
		assertEquals(phone, prefs().getUserId());
		// Registration also finishes the login screen, so the next screen follows from login, not
		// from register.
		assertTrue(login.isFinishing());
		Activity profile = AppDriver.follow(login);
		assertEquals("王小明", text(profile, R.id.text_user_name));
		assertEquals("母亲姓氏", text(profile, R.id.text_question));
	}

	@Test
	public void forgottenPasswordAnswersTheQuestionAndLogsIn() throws Exception {
		String phone = Users.register("oldpw1");
		UserLoginActivity login = loginScreenFor(UserLoginActivity.GOTO_MY_PROFILE_EXTRA);
		type(login, R.id.edit_phone_no, phone);
		click(login, R.id.btn_forget_passwd);
		Activity reset = AppDriver.follow(login);
		assertTrue(reset instanceof UserForgetPasswdActivity);
		// The reset screen loads the security question that Users.register stored for this phone.
		assertEquals("宠物名字", text(reset, R.id.text_security_question));
		type(reset, R.id.edit_security_answer, "来福");
		type(reset, R.id.edit_passwd, "newpw2");
		type(reset, R.id.edit_passwd_again, "newpw2");
		click(reset, R.id.btn_reset_passwd);
		// A wrong answer is rejected by the server, and its message is toasted.
		assertEquals("密保答案错误", toast());
		type(reset, R.id.edit_security_answer, "旺财");
		click(reset, R.id.btn_reset_passwd);

		assertEquals(str(R.string.user_reset_passwd_done), toast());
		// A successful reset also logs in, which stores the MD5 of the new password and opens the
		// profile from the login screen.
		assertEquals(MD5Utils.md5("newpw2"), prefs().getPassword());
		assertTrue(reset.isFinishing());
		assertTrue(login.isFinishing());
		assertEquals("李四", text(AppDriver.follow(login), R.id.text_user_name));
		assertTrue(Users.login(phone, "newpw2").isFinishing());
	}

	@Test
	public void profileShowsTheCachedCopyThenTheServersOpensItsEntriesAndLogsOut() throws Exception {
		String phone = Users.register("pw0001");
		Users.login(phone, "pw0001");
		Activity home = AppDriver.startApp();
		home.findViewById(R.id.main_home_usercenter_btn).performClick();
		Activity profile = AppDriver.follow(home);
		assertEquals(phone, text(profile, R.id.text_phone_no));
		assertEquals("李四", text(profile, R.id.text_user_name));
		// The security answer is always masked, with six asterisks.
		assertEquals("******", text(profile, R.id.text_answer));
		profile.finish();

		// This changes the name on the server only, so the cached copy on the device still holds
		// the old one.
		Users.get("/hgh_platform/rest/personalCenter?operate=updateUserInfo&userId=" + phone + "&sessionId="
				+ prefs().getSessionId() + "&phoneNo=" + phone + "&userName=%E7%8E%8B%E4%BA%94&idCard=&safeQuestion=q&safeAnswer=a");
		profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
		// Before the request returns, the profile shows the cached copy. After settling it shows
		// the server's changed name.
		assertEquals("李四", text(profile, R.id.text_user_name));
		AppDriver.settle();
		assertEquals("王五", text(profile, R.id.text_user_name));

		int[] rows = { R.id.user_name, R.id.user_security_question, R.id.user_recent_events, R.id.user_member_discount,
				R.id.user_my_shortcuts, R.id.user_passwd, R.id.user_new };
		Class<?>[] opens = { UpdateProfileActivity.class, UpdateProfileActivity.class, NewsActiviesActivity.class,
				MemberCouponsActivity.class, MyShortcutsActivity.class, UpdatePasswordActivity.class, UserMsgCenterActivity.class };
		// Each click's started intent is removed from the queue by getNextStartedActivity, so
		// every pass checks only its own row.
		for (int i = 0; i < rows.length; i++) {
			profile.findViewById(rows[i]).performClick();
			assertEquals(opens[i].getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
		}

		profile.findViewById(R.id.logout).performClick();
		// Logout runs only after the confirm dialog's positive button. It clears the user id and
		// session id and finishes the profile.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.settle();
		assertEquals("", prefs().getUserId());
		assertEquals("", prefs().getSessionId());
		assertTrue(profile.isFinishing());
		home.findViewById(R.id.main_home_usercenter_btn).performClick();
		// Once logged out, the user centre button again opens the login screen.
		assertEquals(UserLoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// the next user's profile shows none of the cached copy of the one who logged out
		Users.login(Users.register("pw0009"), "pw0009");
		// The name stays empty before settling, which shows the logged-out user's cached profile
		// was discarded.
		assertEquals("", text(Robolectric.buildActivity(UserProfileActivity.class).setup().get(), R.id.text_user_name));
	}

	@Test
	public void updatingNameAndIdCardOrTheQuestionRefreshesTheProfile() throws Exception {
		String phone = Users.register("pw0002");
		Users.login(phone, "pw0002");
		Activity profile = AppDriver.launch(UserProfileActivity.class, new Intent());
		profile.findViewById(R.id.user_name).performClick();
		Activity update = AppDriver.follow(profile);
		// The update screen is prefilled with the current name from the profile.
		assertEquals("李四", text(update, R.id.edit_name));
		type(update, R.id.edit_name, "赵六");
		type(update, R.id.edit_id_card, "3301021990010112");
		click(update, R.id.btn_update);
		assertEquals(str(R.string.user_id_card_format_hint), toast());
		type(update, R.id.edit_id_card, "33010219900101123X");
		click(update, R.id.btn_update);
		assertEquals(str(R.string.user_update_profile_done), toast());
		assertTrue(update.isFinishing());
		// The profile shows the new values without being relaunched.
		assertEquals("赵六", text(profile, R.id.text_user_name));
		assertEquals("33010219900101123X", text(profile, R.id.text_id_card));

		profile.findViewById(R.id.user_security_question).performClick();
		update = AppDriver.follow(profile);
		// The same update screen is reused for the question: the label changes, edit_name holds
		// the question and edit_id_card holds the answer, prefilled with the registered one.
		assertEquals(str(R.string.user_security_question), text(update, R.id.label_name));
		assertEquals("旺财", text(update, R.id.edit_id_card));
		type(update, R.id.edit_name, "最喜欢的城市");
		type(update, R.id.edit_id_card, "");
		click(update, R.id.btn_update);
		// An empty answer is rejected before any request is sent.
		assertEquals(str(R.string.user_security_answer_hint), toast());
		type(update, R.id.edit_id_card, "西安");
		click(update, R.id.btn_update);
		assertEquals("最喜欢的城市", text(profile, R.id.text_question));
		assertEquals("赵六", text(profile, R.id.text_user_name));
	}

	@Test
	public void changingThePasswordNeedsTheOldOneAndTheNewOneLogsIn() throws Exception {
		String phone = Users.register("pw0003");
		Users.login(phone, "pw0003");
		Activity profile = AppDriver.launch(UserProfileActivity.class, new Intent());
		profile.findViewById(R.id.user_passwd).performClick();
		Activity change = AppDriver.follow(profile);
		type(change, R.id.edit_old_passwd, "wrong1");
		type(change, R.id.edit_passwd, "pw0004");
		type(change, R.id.edit_passwd_again, "pw0005");
		click(change, R.id.btn_update);
		// The two new passwords are compared before the old password is sent to the server.
		assertEquals(str(R.string.user_passwd_not_equal_hint), toast());
		type(change, R.id.edit_passwd_again, "pw0004");
		click(change, R.id.btn_update);
		assertEquals("原密码错误", toast());
		type(change, R.id.edit_old_passwd, "pw0003");
		click(change, R.id.btn_update);

		assertEquals(str(R.string.user_change_passwd_done), toast());
		assertTrue(change.isFinishing());
		assertEquals(MD5Utils.md5("pw0004"), prefs().getPassword());
		// The new password logs in. The old one is then refused by the server with its usual
		// wrong-password message.
		assertTrue(Users.login(phone, "pw0004").isFinishing());
		Users.login(phone, "pw0003");
		assertEquals("密码错误", toast());
	}
}
