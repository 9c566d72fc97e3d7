/*
 * A static screen that sets the VIP title and shows the srv_vip_intro layout, with no data loading
 * or click handling.
 */
package com.talrobex.aps.srv.activity;

import android.os.Bundle;

import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.BaseActivity;

public class VipServiceIntroActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTextTitle.setText(R.string.srv_vip_title);
		setContentView(R.layout.srv_vip_intro);
	}
}
