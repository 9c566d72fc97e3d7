/*
 * Lists four emergency services. Tapping one looks up its number string and shows it in a
 * confirmation dialog; on confirm, the dialer opens with that number filled in. The chosen number
 * lives in mPhoneNumber between the tap and the dialog button press.
 */
package com.talrobex.aps.main.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.BaseActivity;

import roboguice.inject.InjectView;

public class EmergencyPhoneActivity extends BaseActivity {

    @InjectView(R.id.emergency_phone_police)
    private LinearLayout mLayoutPolice;
    @InjectView(R.id.emergency_phone_fire)
    private LinearLayout mLayoutFire;
    @InjectView(R.id.emergency_phone_ask)
    private LinearLayout mLayoutAsk;
    @InjectView(R.id.emergency_phone_medicine)
    private LinearLayout mLayoutMedicine;
    /**
     * Set by onClickAction and read later by the dialog's positive button, so it always holds the
     * service tapped most recently.
     */
    private String mPhoneNumber;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTextTitle.setText(R.string.main_emergency_phone_title);
        setContentView(R.layout.activity_phone);
    }

    /**
     * An id outside the four cases leaves mPhoneNumber unchanged, so the dialog shows the previous
     * number, or null before any match.
     */
    public void onClickAction(View v) {
        switch (v.getId()) {
        case R.id.emergency_phone_police:
            mPhoneNumber = getString(R.string.main_emergency_phone_police_number);
            break;
        case R.id.emergency_phone_fire:
            mPhoneNumber = getString(R.string.main_emergency_phone_fire_number);
            break;
        case R.id.emergency_phone_ask:
            mPhoneNumber = getString(R.string.main_emergency_phone_ask_number);
            break;
        case R.id.emergency_phone_medicine:
            mPhoneNumber = getString(R.string.main_emergency_phone_medicine_number);
            break;
        }
        
        // Not cancelable, so back or an outside touch does not dismiss it; only the call or cancel
        // buttons close it.
        new AlertDialog.Builder(EmergencyPhoneActivity.this).setMessage(mPhoneNumber).setCancelable(false)
        .setPositiveButton(getString(R.string.srv_phone_call), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent();
                // DIAL only opens the dialer with the number prefilled; the user still has to
                // place the call.
                intent.setAction("android.intent.action.DIAL");
                intent.setData(Uri.parse("tel:" + mPhoneNumber)); 
                startActivity(intent);
            }
        })
        .setNegativeButton(getString(R.string.srv_phone_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            }).show();
    }
}
