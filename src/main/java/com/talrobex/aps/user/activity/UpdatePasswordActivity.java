/*
 * Lets a user change their password. doUpdatePassword checks the three text fields and starts the
 * request with a progress dialog only when all three are filled and the two new entries match.
 * prepareUrlVariables supplies the phone number from the launching Intent and MD5 hashes of the
 * old and new passwords. onTaskEnd handles the reply: on success it stores the user id and the
 * hashed new password in the shared preferences, broadcasts a refresh to UserProfileActivity and
 * closes the screen; otherwise it shows the server's error text or a generic failure message.
 */
package com.talrobex.aps.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talrobex.aps.MyApplication;
import com.talrobex.aps.MyPreferences;
import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.ApiActivity;
import com.talrobex.aps.user.dto.UpdatePasswordDto;
import com.talrobex.aps.utils.MD5Utils;

import java.util.Map;

import roboguice.inject.InjectView;

public class UpdatePasswordActivity extends ApiActivity<UpdatePasswordDto> implements View.OnClickListener {
	
	/**
	 * Intent extra key for the account phone number. The caller must supply it, because both the
	 * request parameters and the user id saved on success are read from this extra.
	 */
	public static final String EXTRA_PHONE_NO = UpdatePasswordActivity.class.getName() + ".EXTRA_PHONE_NO";
	
	@InjectView(R.id.btn_update) private Button mBtnUpdate;
	@InjectView(R.id.edit_old_passwd) private EditText mOldPasswd;
	@InjectView(R.id.edit_passwd) private EditText mPasswd;
	@InjectView(R.id.edit_passwd_again) private EditText mPasswdAgain;
	
	private MyPreferences mMyPrefs;
	
	public UpdatePasswordActivity() {
		super(UpdatePasswordDto.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mMyPrefs = MyApplication.getInstance().getMyPrefs();
		mTextTitle.setText(getString(R.string.user_update_passwd));
		mBtnTopRight.setVisibility(View.INVISIBLE);
		
		// The injected views can only be used after the layout is set, so the click listener is
		// attached after this call.
		setContentView(R.layout.user_update_password);
		
		mBtnUpdate.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnUpdate) {
			doUpdatePassword();
		}
	}

	@Override
	public void prepareUrlVariables(Map<String, String> urlVariables) {
		// The fields are read when this is called, so the values sent are whatever is on screen
		// when the request is built.
		String phoneNo = this.getIntent().getStringExtra(EXTRA_PHONE_NO);
		String oldPassword = mOldPasswd.getText().toString();
		String password = mPasswd.getText().toString();
		
		urlVariables.put("phoneNo", phoneNo);
		// Both passwords are sent as MD5 hashes, the same form that onTaskEnd writes to
		// preferences.
		urlVariables.put("password", MD5Utils.md5(oldPassword));
		urlVariables.put("newPassword", MD5Utils.md5(password));
	}

	@Override
	public void onTaskBegin() {

	}

	@Override
	public void onTaskEnd(UpdatePasswordDto result) {
		// A null result means no reply was parsed. A non-empty error field means the server
		// refused the change. Only an empty error counts as success.
		if (result != null && TextUtils.isEmpty(result.error)) {
			String phoneNo = this.getIntent().getStringExtra(EXTRA_PHONE_NO);
			String password = mPasswd.getText().toString();
			
			mMyPrefs.setUserId(phoneNo);
			mMyPrefs.setPassword(MD5Utils.md5(password));
			
			showMessage(R.string.user_change_passwd_done);
			
			//刷新 UserProfileActivity
			Intent intent = new Intent(UserProfileActivity.ACTION_REFRESH);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			this.finish();
		}
		else if (result != null && !TextUtils.isEmpty(result.error))
			showMessage(result.error);
		else 
			showMessage(R.string.user_change_passwd_failed);
	}
	
	private void doUpdatePassword() {
		closeSoftKeypad();
		
		String oldPassword = mOldPasswd.getText().toString();
		String password = mPasswd.getText().toString();
		String passwordAgain = mPasswdAgain.getText().toString();
		
		// The checks run in order and stop at the first failure, which shows its hint and focuses
		// that field. For example, with an old password filled in, new "abc" and repeat "abd", the
		// mismatch branch is reached and no request is made.
		if (TextUtils.isEmpty(oldPassword)) {
			showMessage(R.string.user_old_passwd_hint);
			mOldPasswd.requestFocus();
		}
		else if(TextUtils.isEmpty(password)) {
			showMessage(R.string.user_passwd_hint);
			mPasswd.requestFocus();
		}
		else if (TextUtils.isEmpty(passwordAgain)) {
			showMessage(R.string.user_passwd_again_hint);
			mPasswdAgain.requestFocus();
		}
		else if (!password.equals(passwordAgain)) {
			showMessage(R.string.user_passwd_not_equal_hint);
			mPasswdAgain.requestFocus();
		}
		else {
			executeWithProgressDialog(R.string.user_change_passwd_waiting);
		}
	}

}
