/*
 * Shows the legal notice text from an app asset chosen by device language. Unless it is opened
 * read-only, the user must tick an agree box and press OK before leaving. Agreement is stored as a
 * boolean in a preferences file named after this class. EXTRA_NO_BUTTON hides the controls and
 * lets back close the screen instead.
 */
package com.talrobex.aps.main.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.talrobex.aps.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

public class LegalNoticeActivity extends RoboFragmentActivity {

    public static final String EXTRA_NO_BUTTON = "LegalNoticeActivity.EXTRA_NO_BUTTON";
    public static final String PREF_LEGAL_NOTICE_AGREED = "LegalNoticeActivity.PREF_LEGAL_NOTICE_AGREED";
 
    private static final String ASSETS_LEGAL_NOTICE_ZH = "main/legal_notice_zh.txt";
    private static final String ASSETS_LEGAL_NOTICE_EN = "main/legal_notice_en.txt";
    
    @InjectView(R.id.legal_notice)
    private TextView mLegalNotice;
    @InjectView(R.id.legal_notice_agree)
    private CheckBox mLegalNoticeAgree;
    @InjectView(R.id.btn_ok)
    private Button mBtnOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_legal_notice);
        
        loadLegalNotice();

        mLegalNoticeAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The OK button follows the check box, so unticking disables it again.
                mBtnOk.setEnabled(isChecked);
            }
        });

        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doAgreed();
            }
        });
        
        boolean noButton = getIntent().getBooleanExtra(EXTRA_NO_BUTTON, false);
        if (noButton) {
            // Both controls are removed from the layout in read-only mode, leaving back as the
            // exit.
            mLegalNoticeAgree.setVisibility(View.GONE);
            mBtnOk.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Ignored until agreed to; read-only mode has no button, so back leaves it.
        if (getIntent().getBooleanExtra(EXTRA_NO_BUTTON, false)) {
            super.onBackPressed();
        }
    }

    private void loadLegalNotice() {
        // Only the bare language code counts: zh_CN and zh_TW both give "zh", and any other
        // language gets the English file.
        String language = Locale.getDefault().getLanguage();
        boolean isZh = "zh".equals(language);

        try {
            String filename = isZh ? ASSETS_LEGAL_NOTICE_ZH : ASSETS_LEGAL_NOTICE_EN;
            InputStream is = getAssets().open(filename);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Copies the asset in 512-byte chunks until read returns -1 at the end of the stream.
            byte[] buf = new byte[512];
            for (int n; (n = is.read(buf)) != -1;) {
                bos.write(buf, 0, n);
            }
            is.close();

            // Decodes with the platform default charset, so the asset text must be in that
            // encoding to show correctly.
            String content = new String(bos.toByteArray());
            mLegalNotice.setText(content);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void doAgreed() {
        final SharedPreferences pref = getSharedPreferences(LegalNoticeActivity.class.getName(), MODE_PRIVATE);
        // commit writes synchronously, so the flag is stored before the activity finishes.
        pref.edit().putBoolean(PREF_LEGAL_NOTICE_AGREED, true).commit();

        finish();
    }

}
