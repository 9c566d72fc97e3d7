/*
 * Shows the app's version name and a phone button. Tapping the button opens the dialer with the
 * number taken from the button's own label.
 */
package com.talrobex.aps.set.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talrobex.aps.MyApplication;
import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.BaseActivity;

import roboguice.inject.InjectView;

public class AboutActivity extends BaseActivity {
    @InjectView(R.id.version)
    private TextView mVersion;

    @InjectView(R.id.phone)
    private Button mPhone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTextTitle.setText(R.string.set_about);
        setContentView(R.layout.set_about);
        // Injected views can only be used after setContentView, so the version and phone text are
        // set and read after it.
        mVersion.setText(getVersionName());
        // The number is read once here, so a later change to the button text does not change what
        // is dialled.
        final String tel = mPhone.getText().toString();

        mPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only fills in the dialer; the user still has to place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                startActivity(intent);
            }
        });
    }

    private String getVersionName() {
        // String.valueOf turns a null version name into the text null instead of failing.
        return String.valueOf(MyApplication.getInstance().getVersionName());
    }
}
