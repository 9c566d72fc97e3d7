/*
 * Edits either the user's name and id-card number or their security question and answer, reusing
 * the same two text fields for both modes. A boolean Intent extra chooses the mode. The current
 * profile arrives as a JSON string in another extra, is parsed with Gson in onCreate and pre-fills
 * the fields. doUpdateProfile validates the fields for the active mode and starts the request.
 * prepareUrlVariables always sends all five profile values: the two being edited come from the
 * fields and the rest come unchanged from the parsed profile. On success a refresh is broadcast to
 * UserProfileActivity and the screen closes.
 */
package com.talrobex.aps.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.ApiActivity;
import com.talrobex.aps.user.dto.UpdateProfileDto;
import com.talrobex.aps.user.dto.UserProfileDto;

import java.util.Map;

import roboguice.inject.InjectView;

public class UpdateProfileActivity extends ApiActivity<UpdateProfileDto> implements View.OnClickListener {
	/**
	 * Extra that carries the profile as JSON. It must be present and parseable, because
	 * mUserProfileDto is dereferenced in onCreate without a null check.
	 */
	public static final String EXTRA_USER_PROFILE_DTO = UpdateProfileActivity.class.getName() + ".EXTRA_USER_PROFILE_DTO";
	/**
	 * Boolean extra that selects security-question mode; if it is absent, the screen uses name and
	 * id-card mode. Senders should use this constant rather than a literal, since its key suffix
	 * differs from the constant's name.
	 */
	public static final String EXTRA_EDIT_QUESTION = UpdateProfileActivity.class.getName() + ".EXTRA_SAFE_QUESTION";
	
	@InjectView(R.id.label_name) private TextView mLabelName;
	@InjectView(R.id.edit_name) private EditText mUserName;
	@InjectView(R.id.label_id_card) private TextView mLabelIdCard;
	@InjectView(R.id.edit_id_card) private EditText mIdCard;
	@InjectView(R.id.btn_update) private Button mBtnUpdate;
	
	/**
	 * When true, mUserName holds the question and mIdCard the answer. When false, they hold the
	 * name and the id-card number.
	 */
	private boolean mEditQuestion;
	private Gson mGson;
	private UserProfileDto mUserProfileDto;
	
	public UpdateProfileActivity() {
		super(UpdateProfileDto.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mGson = new Gson();
		mUserProfileDto = mGson.fromJson(getIntent().getStringExtra(EXTRA_USER_PROFILE_DTO), UserProfileDto.class);
		mEditQuestion = getIntent().getBooleanExtra(EXTRA_EDIT_QUESTION, false);
		
		if (mEditQuestion)
			mTextTitle.setText(getString(R.string.user_update_question));
		else 
			mTextTitle.setText(getString(R.string.user_update_name));
		
		setContentView(R.layout.user_update_profile);
		
		//显示或输入安全问题
		if (mEditQuestion) {
			// In question mode the labels and hints are changed to match the question and answer.
			mLabelName.setText(R.string.user_security_question);
			mLabelIdCard.setText(R.string.user_security_answer);
			
			mUserName.setHint(R.string.user_security_question_hint);
			mUserName.setText(mUserProfileDto.safeQuestion);
			mIdCard.setHint(R.string.user_security_answer_hint);
			mIdCard.setText(mUserProfileDto.safeAnswer);
		}
		//显示或输入用户信息 
		else {
			mUserName.setText(mUserProfileDto.userName);
			mIdCard.setText(mUserProfileDto.idCard);
			// The 18-character limit is set only in name mode and matches the longest id-card form
			// that doUpdateProfile accepts; the answer field has no limit.
			mIdCard.setFilters(new InputFilter[] { new InputFilter.LengthFilter(18) });
		}
		
		mBtnUpdate.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if (v == mBtnUpdate) {
			doUpdateProfile();
		}
	}

	@Override
	public void prepareUrlVariables(Map<String, String> urlVariables) {
		// Starts from the stored profile so that the fields not being edited are resent as they
		// were. For example, in question mode userName and idCard come from the profile, while the
		// question and answer come from the text fields.
		String userName = mUserProfileDto.userName;
		String idCard = mUserProfileDto.idCard;
		String safeQuestion = mUserProfileDto.safeQuestion;
		String safeAnswer = mUserProfileDto.safeAnswer;
		
		if (mEditQuestion) {
			safeQuestion = mUserName.getText().toString();
			safeAnswer = mIdCard.getText().toString();
		}
		else {
			userName = mUserName.getText().toString();
			idCard = mIdCard.getText().toString();
		}
		
		urlVariables.put("phoneNo", mUserProfileDto.phoneNo);
		urlVariables.put("userName", userName);
		urlVariables.put("idCard", idCard);
		urlVariables.put("safeQuestion", safeQuestion);
		urlVariables.put("safeAnswer", safeAnswer);
	}

	@Override
	public void onTaskBegin() {
	
	}

	@Override
	public void onTaskEnd(UpdateProfileDto result) {
		// The three-way split is the same as elsewhere: an empty error means success, a server
		// error shows its text, and a null result shows the generic failure message.
		if (result != null && TextUtils.isEmpty(result.error)) {
			showMessage(R.string.user_update_profile_done);
			
			//刷新 UserProfileActivity
			Intent intent = new Intent(UserProfileActivity.ACTION_REFRESH);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			this.finish();
		}
		else if (result != null && !TextUtils.isEmpty(result.error))
			showMessage(result.error);
		else 
			showMessage(R.string.user_update_profile_failed);
	}
	

	private void doUpdateProfile() {
		String userName = mUserName.getText().toString();
		String idCard = mIdCard.getText().toString();
		
		if (mEditQuestion) {
			if (TextUtils.isEmpty(userName)) {
				showMessage(R.string.user_security_question_hint);
				mUserName.requestFocus();
				return;
			}
			
			if (TextUtils.isEmpty(idCard)) {
				showMessage(R.string.user_security_answer_hint);
				mIdCard.requestFocus();
				return;
			}
		}
		else {
			if (TextUtils.isEmpty(userName)) {
				showMessage(R.string.user_name_hint);
				mUserName.requestFocus();
				return;
			}
			
			if (TextUtils.isEmpty(idCard)) {
				showMessage(R.string.user_id_card_empty);
				mIdCard.requestFocus();
				return;
			}
			
			// Accepts exactly 15 digits, exactly 18 digits, or 17 digits followed by X or x. For
			// example, "12345678901234567X" passes and a 16-digit string fails.
			if (!idCard.matches("^(\\d{15}$|^\\d{18}$|^\\d{17}(\\d|X|x))$")) {
				showMessage(R.string.user_id_card_format_hint);
				mIdCard.requestFocus();
				return;
			}
		}
		// Reached only when every check for the active mode has passed, because each failure
		// returns early.
		closeSoftKeypad();
		executeWithProgressDialog(R.string.user_update_profile_waiting);
	}

}
