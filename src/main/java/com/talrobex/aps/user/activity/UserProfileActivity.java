/*
 * Shows the signed-in user's profile and acts as a menu to related screens. On create it renders
 * the last profile cached as JSON in this activity's private preferences, then calls execute() to
 * fetch a fresh copy for the stored user id. A successful result replaces the in-memory DTO, the
 * views and the cache. A local ACTION_REFRESH broadcast fetches again behind a progress dialog.
 * Logout clears the stored credentials and the cache, restarts the push service and closes the
 * screen.
 */
package com.talrobex.aps.user.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrobex.aps.MyApplication;
import com.talrobex.aps.MyPreferences;
import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.ApiBottomTabActivity;
import com.talrobex.aps.main.service.PushSerivce;
import com.talrobex.aps.news.activity.NewsActiviesActivity;
import com.talrobex.aps.shop.activity.MemberCouponsActivity;
import com.talrobex.aps.user.dto.UserProfileDto;

import java.util.Map;

import roboguice.inject.InjectView;

public class UserProfileActivity extends
		ApiBottomTabActivity<UserProfileDto> {

	/**
	 * The key for the profile JSON in getPreferences(MODE_PRIVATE), a preferences file that
	 * belongs to this activity only.
	 */
	private static final String PREFS_USER_PROFILE = "UserProfileActivity.PREFS_USER_PROFILE";

	/**
	 * Built from the class name so the action is unique to this screen; broadcasting it makes the
	 * receiver registered in onCreate fetch again.
	 */
	public static final String ACTION_REFRESH = UserProfileActivity.class
			.getName() + ".ACTION_REFRESH";

	@InjectView(R.id.text_phone_no)
	private TextView mPhoneNo;

	@InjectView(R.id.text_user_name)
	private TextView mUserName;

	@InjectView(R.id.text_id_card)
	private TextView mIdCard;

	@InjectView(R.id.text_question)
	private TextView mQuestion;

	@InjectView(R.id.text_answer)
	private TextView mAnswer;

	private MyPreferences mMyPrefs;
	private SharedPreferences mPrefs;

	private BroadcastReceiver mBroadcastReceiver;

	private Gson mGson;

	/**
	 * Set only from a successful server result, never from the cache, so the two edit entries in
	 * onItemClick do nothing until a fetch succeeds.
	 */
	private UserProfileDto mUserProfileDto;

	public UserProfileActivity() {
		super(UserProfileDto.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mMyPrefs = MyApplication.getInstance().getMyPrefs();
		mPrefs = getPreferences(MODE_PRIVATE);

		mGson = new Gson();

		mBtnTopRight.setVisibility(View.INVISIBLE);
		mTextTitle.setText(getString(R.string.user_center));

		setContentView(R.layout.user_profile);

		// 显示原来的资料
		render(loadUserProfile());

		execute();

		mBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// 重新更新资料
				executeWithProgressDialog(R.string.comm_msg_waiting);
			}
		};

		// 更新个人资料后触发更新
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mBroadcastReceiver, new IntentFilter(ACTION_REFRESH));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mBroadcastReceiver);
	}

	@Override
	public void prepareUrlVariables(Map<String, String> urlVariables) {
		// The profile is looked up by phone number, which is stored as the user id.
		urlVariables.put("phoneNo", mMyPrefs.getUserId());
	}

	@Override
	public void onTaskBegin() {
		showProgressBar(true);
	}

	@Override
	public void onTaskEnd(UserProfileDto result) {
		showProgressBar(false);

		// A response with a non-empty error counts as no response: the views, cache and
		// mUserProfileDto keep the older profile.
		if (result != null && TextUtils.isEmpty(result.error)) {
			mUserProfileDto = result;
			render(result);
			saveUserProfile(result);
		}

	}

	private void render(UserProfileDto dto) {
		if (dto != null) {
			// 姓名，手机号码，身份证号码，安全问题，安全答案
			mPhoneNo.setText(dto.phoneNo);
			mUserName.setText(dto.userName);
			mIdCard.setText(dto.idCard);
			mQuestion.setText(dto.safeQuestion);
			// The security answer is never displayed; a fixed mask stands in for whatever the DTO
			// holds.
			mAnswer.setText("******");
		}
	}

	/**
	 * Returns null when nothing is cached or the stored text cannot be parsed; the parse exception
	 * is logged and swallowed.
	 */
	private UserProfileDto loadUserProfile() {
		String jsonString = mPrefs.getString(PREFS_USER_PROFILE, null);
		if (!TextUtils.isEmpty(jsonString)) {
			try {
				return mGson.fromJson(jsonString, UserProfileDto.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	private void saveUserProfile(UserProfileDto dto) {
		if (dto != null) {
			String jsonString = mGson.toJson(dto);
			// commit() writes synchronously on the UI thread before returning.
			mPrefs.edit().putString(PREFS_USER_PROFILE, jsonString).commit();
		}
	}

	public void onItemClick(View v) {
		// Dispatches on the clicked view's id; ids not listed here do nothing.
		switch (v.getId()) {
		case R.id.user_name: // 个人资料
			// The whole DTO goes to the edit screen as JSON; the security-question entry opens the
			// same screen with EXTRA_EDIT_QUESTION set to true.
			if (mUserProfileDto != null) {
				startActivity(new Intent(this, UpdateProfileActivity.class)
						.putExtra(UpdateProfileActivity.EXTRA_USER_PROFILE_DTO,
								mGson.toJson(mUserProfileDto)));
			}
			break;
		case R.id.user_security_question: // 密保问答
			if (mUserProfileDto != null) {
				startActivity(new Intent(this, UpdateProfileActivity.class)
						.putExtra(UpdateProfileActivity.EXTRA_USER_PROFILE_DTO,
								mGson.toJson(mUserProfileDto))
						.putExtra(UpdateProfileActivity.EXTRA_EDIT_QUESTION,
								true));
			}
			break;
		case R.id.user_recent_events: // 近期活动
			Intent intent = new Intent(this, NewsActiviesActivity.class);
			// These extras use literal key strings, which must match the keys NewsActiviesActivity
			// reads.
			intent.putExtra("NewsActiviesActivity.TYPE_EXTRA", "COMMON");
			intent.putExtra("NewsActiviesActivity.TITLE_EXTRA", "近期活动");
			startActivity(intent);
			break;
		case R.id.user_member_discount: // 会员优惠
			startActivity(new Intent(this, MemberCouponsActivity.class));
			break;
		case R.id.user_my_shortcuts: // 我的快捷入口
			startActivity(new Intent(this, MyShortcutsActivity.class));
			break;
		case R.id.user_passwd: // 修改密码
			startActivity(new Intent(this, UpdatePasswordActivity.class)
					.putExtra(UpdatePasswordActivity.EXTRA_PHONE_NO,
							mMyPrefs.getUserId()));
			break;
		case R.id.user_new:
			startActivity(new Intent(this, UserMsgCenterActivity.class));
			break;
		case R.id.logout:
			doLogoutQuery();
			break;
		}
	}

	/**
	 * Logout runs only after the user confirms; the cancel button just dismisses the dialog.
	 */
	private void doLogoutQuery() {
		new AlertDialog.Builder(this)
				.setMessage(R.string.user_logout_query)
				.setPositiveButton(R.string.comm_btn_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								doLogout();
							}
						}).setNegativeButton(R.string.comm_btn_cancel, null)
				.create().show();
	}

	private void doLogout() {
		// Credentials are overwritten with empty strings and the cached profile is removed, so the
		// next user never sees it. PushSerivce is restarted only after the credentials change.
		mMyPrefs.setUserId("");
		mMyPrefs.setPassword("");
		mMyPrefs.setSessionId("");
		mPrefs.edit().remove(PREFS_USER_PROFILE).commit();
		PushSerivce.restart(getApplicationContext());
		finish();
	}

}
