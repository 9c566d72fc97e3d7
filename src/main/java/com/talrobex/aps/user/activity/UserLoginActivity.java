/*
 * Login screen with a bottom tab bar. doLogin requires an 11-digit phone number and a non-empty
 * password before it runs the inherited request, which sends the phone number and an MD5 hash of
 * the password. On success the credentials and session id are saved, the push service is restarted
 * and ACTION_LOGIN_OK is broadcast locally. The activity listens for that same action, so both a
 * login here and a reset in UserForgetPasswdActivity close this screen and open the page named by
 * the GOTO extras. Other controls open registration, open the forgotten-password flow with the
 * typed phone number, or start the dialer.
 */
package com.talrobex.aps.user.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrobex.aps.MyApplication;
import com.talrobex.aps.MyPreferences;
import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.ApiBottomTabActivity;
import com.talrobex.aps.main.service.PushSerivce;
import com.talrobex.aps.user.dto.UserLoginDto;
import com.talrobex.aps.utils.MD5Utils;

import java.util.Map;

import roboguice.inject.InjectView;

public class UserLoginActivity extends ApiBottomTabActivity<UserLoginDto> implements View.OnClickListener {
	/**
	 * Local broadcast sent on any successful login; this activity's own receiver consumes it.
	 */
	public static final String ACTION_LOGIN_OK = "UserLoginActivity.ACTION_LOGIN_OK";	//登陆成功的广播Action
	
	public static final String NO_BOTTOM_TAB_EXTRA = "UserLoginActivity.NO_BOTTOM_TAB_EXTRA";	//是否需要显示底部tab, 默认为显示
	public static final String HAS_BACK_BTN_EXTRA = "UserLoginActivity.HAS_BACK_BTN_EXTRA";	//是否需要显示后退按钮
	public static final String GOTO_MY_SHORTCUT_EXTRA = "UserLoginActivity.GOTO_MY_SHORTCUT_EXTRA";	//登陆后跳转到 MyShortcutsActivity
	public static final String GOTO_MY_PROFILE_EXTRA = "UserLoginActivity.GOTO_MY_PROFILE_EXTRA";	//登陆后跳转到 UserProfileActivity
	public static final String GOTO_MSG_CENTER_EXTRA = "UserLoginActivity.GOTO_MSG_CENTER_EXTRA";	//登陆后跳转到 UserMsgCenterActivity
	
	@InjectView(R.id.edit_phone_no) private EditText mPhoneNo;
	@InjectView(R.id.edit_passwd) private EditText mPasswd;
	@InjectView(R.id.btn_login) private Button mBtnLogin;
	@InjectView(R.id.btn_register) private TextView mBtnRegister;
	@InjectView(R.id.btn_forget_passwd) private TextView mBtnForgetPasswd;
	
	@InjectView(R.id.feedback_shairport)private LinearLayout mFeedbackShairport;
	@InjectView(R.id.feedback_cares)private LinearLayout mFeedbackCares;
	
	private MyPreferences mMyPrefs;
	private LocalBroadcastManager mLocalBroadcastManager;
	/**
	 * Registered in onCreate and unregistered in onDestroy. The pairing must be kept, otherwise
	 * the application-wide LocalBroadcastManager would keep a reference to the destroyed activity.
	 */
	private BroadcastReceiver mBroadcastReceiver;
	
	public UserLoginActivity() {
		super(UserLoginDto.class);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mMyPrefs = MyApplication.getInstance().getMyPrefs();
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
		mBroadcastReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// Finishes first, then checks the GOTO extras in a fixed order. Only the first one
				// set to true is opened, and if none is set nothing else is started.
				finish();
				
				if (getIntent().getBooleanExtra(GOTO_MY_SHORTCUT_EXTRA, false)) {
					startActivity(new Intent(UserLoginActivity.this, MyShortcutsActivity.class));
				}
				else if (getIntent().getBooleanExtra(GOTO_MY_PROFILE_EXTRA, false)) {
					startActivity(new Intent(UserLoginActivity.this, UserProfileActivity.class));
				}
				else if (getIntent().getBooleanExtra(GOTO_MSG_CENTER_EXTRA, false)) {
					startActivity(new Intent(UserLoginActivity.this, UserMsgCenterActivity.class));
				}
			}
		};
		mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, new IntentFilter(ACTION_LOGIN_OK));
		
		if (!getIntent().getBooleanExtra(HAS_BACK_BTN_EXTRA, false)) {
			mBtnTopLeft.setVisibility(View.INVISIBLE);
		}
		
		// By default the tab bar is kept. Passing true hides it with GONE, so it takes up no
		// space.
		if (getIntent().getBooleanExtra(NO_BOTTOM_TAB_EXTRA, false)) {
			mBottomTab.setVisibility(View.GONE);
		}
		
		mTextTitle.setText(getString(R.string.user_login));
		mBtnTopLeft.setVisibility(View.VISIBLE);
		mBtnTopRight.setVisibility(View.INVISIBLE);
		
		setContentView(R.layout.user_login);
		
		// Pre-fills the last saved user id, which this screen and the password screens write on
		// success.
		mPhoneNo.setText(mMyPrefs.getUserId());
		
		mBtnLogin.setOnClickListener(this);
		mBtnRegister.setOnClickListener(this);
		mBtnForgetPasswd.setOnClickListener(this);
		mFeedbackShairport.setOnClickListener(this);
		mFeedbackCares.setOnClickListener(this);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
	}



	@Override
	public void onClick(View v) {
		if (v == mBtnLogin) {
			doLogin();
		}
		else if (v == mBtnRegister) {
			doRegister();
		}
		else if (v == mBtnForgetPasswd) {
			doForgetPasswd();
		}
		else if (v == mFeedbackShairport) {
			// Each feedback row opens the dialer with a fixed number. ACTION_DIAL only fills in
			// the number and does not place the call.
			startActivity(new Intent(Intent.ACTION_DIAL,Uri.parse("tel:10000000001")));
		}
		else if (v == mFeedbackCares) {
			startActivity(new Intent(Intent.ACTION_DIAL,Uri.parse("tel:10000000002")));
		}
	}
	
	@Override
	public void prepareUrlVariables(Map<String, String> urlVariables) {
		String phoneNo = mPhoneNo.getText().toString();
		String password = mPasswd.getText().toString();
		
		urlVariables.put("phoneNo", phoneNo);
		// The password is sent as an MD5 hash, the same form that is stored in preferences on
		// success.
		urlVariables.put("password", MD5Utils.md5(password));
	}

	@Override
	public void onTaskBegin() {

	}

	@Override
	public void onTaskEnd(UserLoginDto result) {
		if (result != null && TextUtils.isEmpty(result.error)) {
			// The fields are read again when the reply arrives, so the stored values are whatever
			// is on screen at that moment.
			String phoneNo = mPhoneNo.getText().toString();
			String password = mPasswd.getText().toString();
			
			//保存登录信息，以后登录
			mMyPrefs.setUserId(phoneNo);
			mMyPrefs.setPassword(MD5Utils.md5(password));
			mMyPrefs.setSessionId(result.sessionId);
			
			PushSerivce.restart(getApplicationContext());
			
			showMessage(R.string.user_login_done);
			// This activity does not finish here. The broadcast reaches its own receiver, which
			// finishes it and navigates.
			mLocalBroadcastManager.sendBroadcast(new Intent(ACTION_LOGIN_OK));
		}
		else if (result != null && !TextUtils.isEmpty(result.error))
			showMessage(result.error);
		else 
			showMessage(R.string.user_login_failed);

	}
	
	public void doLogin() {
		String phoneNo = mPhoneNo.getText().toString();
		String password = mPasswd.getText().toString();
		
		if (TextUtils.isEmpty(phoneNo)) {
			showMessage(R.string.user_phone_no_hint);
			mPhoneNo.requestFocus();
		}
		else if (!phoneNo.matches("^\\d{11}$")) {
			showMessage(R.string.user_phone_no_format_hint);
			mPhoneNo.requestFocus();
		}
		else if (TextUtils.isEmpty(password)) {
			showMessage(R.string.user_passwd_hint);
			mPasswd.requestFocus();
		}
		else {
			closeSoftKeypad();
			executeWithProgressDialog(R.string.user_login_waiting);
		}
	}
	
	private void doRegister() {
		startActivity(new Intent(this, UserRegisterActivity.class));
	}

	private void doForgetPasswd() {
		// Only emptiness is checked here, not the 11-digit format, before the number is passed to
		// the reset screen.
		String phoneNo = mPhoneNo.getText().toString();	
		
		if (TextUtils.isEmpty(phoneNo)) {
			showMessage(R.string.user_phone_no_hint);
			mPhoneNo.requestFocus();
		}
		else {
			Intent intent = new Intent(this, UserForgetPasswdActivity.class);
			intent.putExtra(UserForgetPasswdActivity.EXTRA_PHONE_NO, phoneNo);
			startActivity(intent);
		}
	}
	
}
