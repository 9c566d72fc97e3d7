/*
 * Resets a forgotten password in two requests. On creation it runs the inherited request at once,
 * sending only the phone number from the Intent, and onTaskEnd shows the returned security
 * question. doResetPasswd then validates the answer and the new password fields and runs a second,
 * separate ApiAsyncTask held in mPasswdResetTask; its listener sends the phone number, the answer
 * and the hashed new password. On success the listener stores the credentials and the new session
 * id, restarts the push service, closes the screen and broadcasts ACTION_LOGIN_OK so the login
 * screen closes as well. Any earlier reset task is cancelled before a new one starts and when the
 * screen is destroyed.
 */
package com.talrobex.aps.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talrobex.aps.MyApplication;
import com.talrobex.aps.MyPreferences;
import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.ApiActivity;
import com.talrobex.aps.main.service.PushSerivce;
import com.talrobex.aps.user.dto.PasswdResetDto;
import com.talrobex.aps.user.dto.QueryQuestionDto;
import com.talrobex.aps.utils.ApiAsyncTask;
import com.talrobex.aps.utils.MD5Utils;

import java.util.Map;

import roboguice.inject.InjectView;

public class UserForgetPasswdActivity extends ApiActivity<QueryQuestionDto> implements View.OnClickListener {
	/**
	 * Phone-number extra; UserLoginActivity fills it from its phone field.
	 */
	public static final String EXTRA_PHONE_NO = UserForgetPasswdActivity.class.getName() + ".EXTRA_PHONE_NO";
	
	@InjectView(R.id.text_security_question) private TextView mTextQuestion;
	@InjectView(R.id.edit_security_answer) private EditText mSecurityAnswer;
	@InjectView(R.id.edit_passwd) private EditText mPasswd;
	@InjectView(R.id.edit_passwd_again) private EditText mPasswdAgain;
	@InjectView(R.id.btn_reset_passwd) private Button mBtnResetPasswd;
	
	private LocalBroadcastManager mLocalBroadcastManager;
	
	private MyPreferences mMyPrefs;
	
	/**
	 * Reset request, kept apart from the inherited request, which is typed to QueryQuestionDto. It
	 * is null until the first reset attempt and again after a cancellation.
	 */
	private ApiAsyncTask<PasswdResetDto> mPasswdResetTask;
	
	public UserForgetPasswdActivity() {
		super(QueryQuestionDto.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mMyPrefs = MyApplication.getInstance().getMyPrefs();
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
		mTextTitle.setText(R.string.user_reset_passwd);
		
		setContentView(R.layout.user_forget_passwd);
		
		mBtnResetPasswd.setOnClickListener(this);
		
		// The question is fetched straight away so it is visible before the user types an answer.
		executeWithProgressDialog(R.string.comm_msg_waiting);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any reset still in flight when the screen is destroyed.
		cancelPasswdResetTask();
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnResetPasswd) {
			doResetPasswd();
		}
	}
	
	@Override
	public void prepareUrlVariables(Map<String, String> urlVariables) {
		String phoneNo = this.getIntent().getStringExtra(EXTRA_PHONE_NO);
		urlVariables.put("phoneNo", phoneNo);
	}

	@Override
	public void onTaskBegin() {

	}

	@Override
	public void onTaskEnd(QueryQuestionDto result) {
		// Server errors are shown as text, and a null result shows the network error message.
		if (result != null && TextUtils.isEmpty(result.error))
			mTextQuestion.setText(result.safeQuestion);
		else if (result != null && !TextUtils.isEmpty(result.error))
			showMessage(result.error);
		else
			showMessage(R.string.comm_msg_network_err);
	}
	
	public void doResetPasswd() {
		// These values are captured in final locals so the anonymous listener can use them later.
		// They reflect the fields at click time, not at the time the request runs.
		final String phoneNo = this.getIntent().getStringExtra(EXTRA_PHONE_NO);
		final String securityAnswer = mSecurityAnswer.getText().toString();
		final String password = mPasswd.getText().toString();
		String passwordAgain = mPasswdAgain.getText().toString();
		
		if (TextUtils.isEmpty(securityAnswer)) {
			showMessage(R.string.user_security_answer_hint);
			mSecurityAnswer.requestFocus();
		}
		else if (TextUtils.isEmpty(password)) {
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
			// Cancelling any earlier task first means that a repeated tap leaves only the newest
			// reset request active.
			cancelPasswdResetTask();
			
			mPasswdResetTask = new ApiAsyncTask<PasswdResetDto>(
					this, 
					new ApiAsyncTask.OnTaskEventListener<PasswdResetDto>() {

						@Override
						public void prepareUrlVariables(Map<String, String> urlVariables) {
							urlVariables.put("phoneNo", phoneNo);
							urlVariables.put("safeAnswer", securityAnswer);
							urlVariables.put("newPassword", MD5Utils.md5(password));
						}

						@Override
						public void onTaskBegin() {

						}

						@Override
						public void onTaskEnd(PasswdResetDto result) {
							if (result != null && TextUtils.isEmpty(result.error)) {
								mMyPrefs.setUserId(phoneNo);
								mMyPrefs.setPassword(MD5Utils.md5(password));
								// Unlike a password change, a reset returns a session. The session
								// id is saved and the push service is restarted under the new
								// login.
								mMyPrefs.setSessionId(result.sessionId);
								
								PushSerivce.restart(getApplicationContext());
								
								showMessage(R.string.user_reset_passwd_done);
								finish();
								
								// Sent after finish(). UserLoginActivity's receiver for this
								// action closes the login screen and opens whichever page its own
								// launching Intent asked for.
								mLocalBroadcastManager.sendBroadcast(new Intent(UserLoginActivity.ACTION_LOGIN_OK));
							}
							else if (result != null && !TextUtils.isEmpty(result.error))
								showMessage(result.error);
							else 
								showMessage(R.string.user_reset_passwd_failed);

						}
					}, 
					getString(R.string.user_reset_passwd_waiting));
			
			closeSoftKeypad();
			mPasswdResetTask.execute(PasswdResetDto.class);
		}
	}
	
	private void cancelPasswdResetTask() {
		// Does nothing when no task exists. Clearing the field means a second call does not cancel
		// the same task again.
		if (mPasswdResetTask != null) {
			mPasswdResetTask.cancel();
			mPasswdResetTask = null;
		}
	}

}
