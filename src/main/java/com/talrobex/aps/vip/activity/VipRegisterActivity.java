/*
 * Collects VIP registration details from a form, checks them on the client, then submits them
 * through the inherited API task. Tapping the register button runs doRegister. Only when every
 * check passes does it close the keypad and start the request with a progress dialog.
 * prepareUrlVariables reads the same fields again and fills keys matching the placeholders in
 * VipRegisterDto.PATH. onTaskEnd closes the screen on success or shows the error text.
 */
package com.talrobex.aps.vip.activity;

import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.talrobex.aps.MyApplication;
import com.talrobex.aps.MyPreferences;
import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.ApiActivity;
import com.talrobex.aps.utils.MD5Utils;
import com.talrobex.aps.vip.dto.VipRegisterDto;

import java.util.Map;

import roboguice.inject.InjectView;

public class VipRegisterActivity extends ApiActivity<VipRegisterDto> implements View.OnClickListener{
	
	@InjectView(R.id.vip_register_btn)
	private TextView mTxtButton;
	
	@InjectView(R.id.vip_register_account_edt)		
	private EditText mEdtAccount;
	
	@InjectView(R.id.vip_register_pwd_edt)		
	private EditText mEdtPwd;
	
	@InjectView(R.id.vip_register_pwd_again_edt)		
	private EditText mEdtPwdAgain;
	
	@InjectView(R.id.vip_register_name_edt)		
	private EditText mEdtName;
	
	@InjectView(R.id.vip_register_phone_no_edt)		
	private EditText mEdtPhoneNo;

	@InjectView(R.id.vip_register_bank_edt)
	private EditText mEdtBank;

	@InjectView(R.id.vip_register_creditcard_rank_spinner)
	private Spinner mSpnBankRank;
	
	@InjectView(R.id.vip_register_error_txt)
	private TextView mTxtError;
	
	@InjectView(R.id.vip_register_agree_cbx)
	private CheckBox mCbxAgree;
	
	private MyPreferences mMyPrefs;
	private LocalBroadcastManager mLocalBroadcastManager;

	public VipRegisterActivity() {
		super(VipRegisterDto.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mMyPrefs = MyApplication.getInstance().getMyPrefs();
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
		
		mTextTitle.setText(getString(R.string.vip_register_title));
		
		setContentView(R.layout.vip_register);		

		// The listener is attached after setContentView because RoboGuice fills @InjectView fields
		// only once the content view is set, so mTxtButton is null before that.
		mTxtButton.setOnClickListener(this);
	}
		
	@Override
	public void onClick(View v) {
		if(v == mTxtButton){
			doRegister();
		}
	}

	@Override
	public void prepareUrlVariables(Map<String, String> urlVariables) {		
		String account = mEdtAccount.getText().toString();
		String password = mEdtPwd.getText().toString();
		String userName = mEdtName.getText().toString();
		String phoneNo = mEdtPhoneNo.getText().toString();
		String bank = mEdtBank.getText().toString();
		String creditcardRank = mSpnBankRank.getSelectedItem().toString();
		
		urlVariables.put("account", account);
		// The password is sent as its MD5 hash rather than as typed, and the confirmation field is
		// not sent at all.
		urlVariables.put("password", MD5Utils.md5(password));
		urlVariables.put("userName",userName);
		urlVariables.put("phoneNo", phoneNo);
		urlVariables.put("bank", bank);
		urlVariables.put("creditcardRank", creditcardRank);
	}

	@Override
	public void onTaskBegin() {
		
	}

	@Override
	public void onTaskEnd(VipRegisterDto result) {
		// Success means a non-null result with an empty error. A null result shows the generic
		// failure string, while a result carrying error text shows that text, and the screen stays
		// open for another attempt.
		if (result != null && TextUtils.isEmpty(result.error)) {
			showMessage(R.string.vip_register_done);
			finish();
		} else {
			mTxtError.setText(result != null ? result.error : getString(R.string.vip_register_failed));
		}
	}
		
	private void doRegister(){
		String account = mEdtAccount.getText().toString();
		String password = mEdtPwd.getText().toString();
		String passwordAgain = mEdtPwdAgain.getText().toString();
		String username = mEdtName.getText().toString();
		String phoneNo = mEdtPhoneNo.getText().toString();
		String bank = mEdtBank.getText().toString();
		
		// Checks run top to bottom and stop at the first failure, so each tap focuses and marks
		// only one field. For example, 1380013800a passes the empty check but fails the
		// eleven-digit pattern.
		if(TextUtils.isEmpty(account)){
			mEdtAccount.requestFocus();
			mEdtAccount.setError("");
		}else if(TextUtils.isEmpty(password)){
			mEdtPwd.requestFocus();
			mEdtPwd.setError("");
		}else if(TextUtils.isEmpty(passwordAgain)){
			mEdtPwdAgain.requestFocus();
			mEdtPwdAgain.setError("");
		}else if(!password.equals(passwordAgain)){
			mEdtPwdAgain.requestFocus();
			mEdtPwdAgain.setError("");
		}else if(TextUtils.isEmpty(username)){
			mEdtName.requestFocus();
			mEdtName.setError("");
		}else if(TextUtils.isEmpty(phoneNo)){
			mEdtPhoneNo.requestFocus();
			mEdtPhoneNo.setError("");
		}else if(!phoneNo.matches("^\\d{11}$")){
			// phone number must be exactly 11 digits
			mEdtPhoneNo.requestFocus();
			mEdtPhoneNo.setError("");
		}else if(TextUtils.isEmpty(bank)){
			mEdtBank.requestFocus();
			mEdtBank.setError("");
		}else if(!mCbxAgree.isChecked()){
			mCbxAgree.requestFocus();
			mCbxAgree.setError("");
		}else{
			closeSoftKeypad();
        	executeWithProgressDialog(R.string.user_register_waiting);
		}
	}

}
