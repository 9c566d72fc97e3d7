/*
 * A registration form. doRegister checks the fields on the UI thread and, if they pass, calls
 * executeWithProgressDialog; prepareUrlVariables then reads the fields into request variables and
 * sends the password as its MD5 hash. On success, onTaskEnd stores the phone number, the hashed
 * password and the returned session id as the logged-in user, restarts PushSerivce, finishes and
 * broadcasts the login action. On failure it shows the server's error or a generic message. The ID
 * card is optional: leaving it empty opens a dialog that lets the user fill it in or register
 * anyway.
 */
package com.talrobex.aps.user.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.talrobex.aps.main.service.PushSerivce;
import com.talrobex.aps.user.dto.UserRegisterDto;
import com.talrobex.aps.utils.MD5Utils;

import java.util.Map;

import roboguice.inject.InjectView;

public class UserRegisterActivity extends
		ApiActivity<UserRegisterDto> implements View.OnClickListener {

	@InjectView(R.id.btn_register)
	private Button mBtnRegister;

	/**
	 * 手机号码（必填）
	 */
	@InjectView(R.id.edit_phone_no)
	private EditText mPhoneNo;

	/**
	 * 密码（必填）
	 */
	@InjectView(R.id.edit_passwd)
	private EditText mPasswd;

	/**
	 * 再次输入密码
	 */
	@InjectView(R.id.edit_passwd_again)
	private EditText mPasswdAgain;

	/**
	 * 用户姓名
	 */
	@InjectView(R.id.edit_name)
	private EditText mName;

	/**
	 * 身份证号
	 */
	@InjectView(R.id.edit_id_card)
	private EditText mIdCard;

	/**
	 * 身份安全问题
	 */
	@InjectView(R.id.edit_security_question)
	private EditText mSecurityQuestion;

	/**
	 * 身份安全问题答案
	 */
	@InjectView(R.id.edit_security_answer)
	private EditText mSecurityAnswer;

	
	private LocalBroadcastManager mLocalBroadcastManager;
	
	private MyPreferences mMyPrefs;

	public UserRegisterActivity() {
		super(UserRegisterDto.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mMyPrefs = MyApplication.getInstance().getMyPrefs();
		// The broadcast in onTaskEnd goes out after finish(), which only schedules the close, so
		// the manager is still usable at that point.
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
		
		mTextTitle.setText(getString(R.string.user_register));

		setContentView(R.layout.user_register);

		mBtnRegister.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnRegister) {
			doRegister();
		}
	}

	@Override
	public void prepareUrlVariables(Map<String, String> urlVariables) {
		// The fields are read again when the request is prepared instead of being passed from
		// doRegister, so the request carries the text as it is at that moment.
		String phoneNo = mPhoneNo.getText().toString();
		String password = mPasswd.getText().toString();
		String userName = mName.getText().toString();
		String idCard = mIdCard.getText().toString();
		String securityQuestion = mSecurityQuestion.getText().toString();
		String securityAnswer = mSecurityAnswer.getText().toString();
		
		urlVariables.put("phoneNo", phoneNo); // 手机号
		// Only the hash is sent, and onTaskEnd stores the same hash, so the stored password
		// matches what the server received.
		urlVariables.put("password", MD5Utils.md5(password)); // 密码
		urlVariables.put("userName", userName); // 姓名
		urlVariables.put("idCard", idCard); // 身份证
		urlVariables.put("safeQuestion", securityQuestion); // 身份安全问题
		urlVariables.put("safeAnswer", securityAnswer); // 身份安全问题答案
		
	
	}

	/**
	 * Nothing to do here, because doRegister always starts the request through
	 * executeWithProgressDialog.
	 */
	@Override
	public void onTaskBegin() {
	}

	@Override
	public void onTaskEnd(UserRegisterDto result) {
		// There are three outcomes: success when the error text is empty, a server error shown as
		// sent, and a generic failure for a null response.
		if (result != null && TextUtils.isEmpty(result.error)) {
			// The phone number and password come from the fields, not the response, so they match
			// what was submitted unless edited while the request ran.
			String phoneNo = mPhoneNo.getText().toString();
			String password = mPasswd.getText().toString();
			
			mMyPrefs.setUserId(phoneNo);
			mMyPrefs.setPassword(MD5Utils.md5(password));
			mMyPrefs.setSessionId(result.sessionId);
						
			PushSerivce.restart(getApplicationContext());
			
			showMessage(R.string.user_register_done);

			finish();
			
			// The action string must match the one the login screen listens for.
			mLocalBroadcastManager.sendBroadcast(new Intent("UserLoginActivity.ACTION_LOGIN_OK"));
		} else if (result != null && !TextUtils.isEmpty(result.error)) {
			showMessage(result.error);
		} else {
			showMessage(R.string.user_register_failed);
		}

	}

	private void doRegister() {
		String phoneNo = mPhoneNo.getText().toString();
		String password = mPasswd.getText().toString();
		String passwordAgain = mPasswdAgain.getText().toString();
		String userName = mName.getText().toString();
		String idCard = mIdCard.getText().toString();

		// The checks run in order and stop at the first failure, focusing that field; the name and
		// the security question and answer are never checked.
		if (TextUtils.isEmpty(phoneNo)) {
			showMessage(R.string.user_phone_no_hint);
			mPhoneNo.requestFocus();
		} else if (!phoneNo.matches("^\\d{11}$")) { // 手机号码不为11位数字
			showMessage(R.string.user_phone_no_format_hint);
			mPhoneNo.requestFocus();
		} else if (TextUtils.isEmpty(password)) {
			showMessage(R.string.user_passwd_hint);
			mPasswd.requestFocus();
		} else if (TextUtils.isEmpty(passwordAgain)) {
			showMessage(R.string.user_passwd_again_hint);
			mPasswdAgain.requestFocus();
		} else if (!password.equals(passwordAgain)) {
			showMessage(R.string.user_passwd_not_equal_hint);
			mPasswdAgain.requestFocus();
		} else if (TextUtils.isEmpty(idCard)) {
			// "Register now" from this dialog skips the format check and the keypad closing of the
			// final branch.
			new AlertDialog.Builder(this)
					.setMessage(R.string.user_id_card_empty)
					.setPositiveButton(R.string.user_btn_keep_fill,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mIdCard.requestFocus();
								}
							})
					.setNegativeButton(R.string.user_btn_register_now,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									executeWithProgressDialog(R.string.user_register_waiting);
								}
							}).create().show();
		} else if (!idCard
				.matches("^(\\d{15}$|^\\d{18}$|^\\d{17}(\\d|X|x))$")) { // 身份证格式不对
			// Reached when the ID card is non-empty but fails the pattern, which accepts 15
			// digits, 18 digits, or 17 digits followed by X or x; 16 digits fails.
			showMessage(R.string.user_id_card_format_hint);
			mIdCard.requestFocus();
		} else { // 正式注册
			// The soft keypad is closed only on this path, not when registering from the dialog.
			closeSoftKeypad();
			executeWithProgressDialog(R.string.user_register_waiting);
		}
	}
}
