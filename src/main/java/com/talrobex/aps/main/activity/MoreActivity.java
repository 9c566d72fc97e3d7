/*
 * Acts as the "more" tab of the bottom tab bar: it sets the title, hides the top-left button and
 * routes each of five shortcut views to another screen. The activity itself is the single listener
 * for every shortcut and dispatches on the view id. Two private helpers start external social apps
 * and show a hint message when the launch throws.
 */
package com.talrobex.aps.main.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.BaseBottomTabActivity;
import com.talrobex.aps.news.activity.NewsActivity;
import com.talrobex.aps.park.activity.SaveSpacesActivity;
import com.talrobex.aps.set.activity.SettingsActivity;
import com.talrobex.aps.srv.activity.AirportTrafficActivity;
import com.talrobex.aps.srv.activity.SrvMainActivity;

import java.net.URLEncoder;

import roboguice.inject.InjectView;

public class MoreActivity extends BaseBottomTabActivity implements View.OnClickListener {

    @InjectView(R.id.shortcut1)
    private TextView mShortcuts1;
    @InjectView(R.id.shortcut2)
    private TextView mShortcuts2;
    @InjectView(R.id.shortcut3)
    private TextView mShortcuts3;
    @InjectView(R.id.shortcut4)
    private TextView mShortcuts4;
    @InjectView(R.id.shortcut7)
    private TextView mShortcuts7;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MORE is this screen's item in the bottom tab bar.
        setSelectedBottomTabItem(MORE);
        // INVISIBLE keeps the button's space in the bar while making it unpressable.
        mBtnTopLeft.setVisibility(View.INVISIBLE);
        mTextTitle.setText(R.string.main_home_menu_item_more);
        setContentView(R.layout.main_more);
        
        // Only these five ids are wired here; a view with any other id that reaches onClick falls
        // through the switch and does nothing.
        mShortcuts1.setOnClickListener(this);
        mShortcuts2.setOnClickListener(this);
        mShortcuts3.setOnClickListener(this);
        mShortcuts4.setOnClickListener(this);
        mShortcuts7.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        // Each case opens the target screen with a plain explicit intent that carries no extras.
        switch (v.getId()) {
        case R.id.shortcut1:
            startActivity(new Intent(this, SaveSpacesActivity.class));
            break;
        case R.id.shortcut2:
            startActivity(new Intent(this, SrvMainActivity.class));
            break;
        case R.id.shortcut3:
            startActivity(new Intent(this, NewsActivity.class));
            break;
        case R.id.shortcut4:
            startActivity(new Intent(this, SettingsActivity.class));
            break;
        case R.id.shortcut7:
            startActivity(new Intent(this, AirportTrafficActivity.class));
            break;
        }

    }
    
    /**
     * Targets a specific package and launcher class by name. If that app is absent, startActivity
     * throws ActivityNotFoundException, and the catch turns that into a hint message. NEW_TASK
     * with CLEAR_TOP brings the app's launcher screen up in its own task.
     */
    private void doWeixin() {
        try {
            Intent intent = new Intent("YOUR_WEIXIN_ACCOUNT_ID");
            intent.setClassName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.putExtra("LauncherUI_From_Biz_Shortcut", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showMessage(R.string.main_no_weixin_hint);
        }
    }

    /**
     * Builds a custom-scheme URI with a URL-encoded nick parameter and asks any browsable handler
     * to open it; if no handler is installed, the launch throws and a hint is shown instead.
     */
    private void doWeibo() {
        // sinaweibo://userinfo?nick=用户昵称
        try {
            Intent client = new Intent(Intent.ACTION_VIEW);
            client.addCategory(Intent.CATEGORY_BROWSABLE);
            // URLEncoder.encode with a charset name declares UnsupportedEncodingException, which
            // the broad catch also covers.
            String url = "sinaweibo://userinfo/?nick=" + URLEncoder.encode("YOUR_WEIXIN_APP_ID", "utf-8");
            client.setData(Uri.parse(url));
            startActivity(client);
        } catch (Exception e) {
            e.printStackTrace();
            showMessage(R.string.main_no_weibo_hint);
        }
    }
}
