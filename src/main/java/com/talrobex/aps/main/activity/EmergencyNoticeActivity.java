/*
 * Shows a full-screen message passed in the launching intent, with no title bar. The back key is
 * swallowed, so the close icon is the only exit this code offers, and a caller can hide even that
 * icon through EXTRA_NO_CLOSE.
 */
package com.talrobex.aps.main.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrobex.aps.R;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

public class EmergencyNoticeActivity extends RoboFragmentActivity {

    public static final String EXTRA_MSG = "EmergencyActivity.EXTRA_MSG";
    public static final String EXTRA_NO_CLOSE = "EmergencyActivity.EXTRA_NO_CLOSE";

    @InjectView(R.id.close)
    private ImageView mClose;
    @InjectView(R.id.msg)
    private TextView mMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate and setContentView, because the platform refuses window
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_emergency);

        boolean noButton = getIntent().getBooleanExtra(EXTRA_NO_CLOSE, false);
        String msg = getIntent().getStringExtra(EXTRA_MSG);

        if (noButton) {
            // INVISIBLE rather than GONE keeps the icon's space in the layout while removing it as
            // a way out.
            mClose.setVisibility(View.INVISIBLE);
        } else {
            mClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        mMsg.setText(msg);
    }

    @Override
    public void onBackPressed() {
        // Do nothing
    }

}
