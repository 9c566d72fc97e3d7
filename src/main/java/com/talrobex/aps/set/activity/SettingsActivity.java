/*
 * Routes each settings item to login or profile, sharing, feature intro, about, the feedback and
 * legal web pages, cache clearing, or an update check. The update check uses CheckUpdateDto:
 * prepareUrlVariables supplies the client OS and current version, and onTaskEnd compares the
 * server version with the installed one. When the server version is newer, a dialog offers to
 * install an already downloaded package that matches that version and this app's signatures.
 * Otherwise it queues a download whose id is saved in preferences. Cache clearing empties the
 * WebView cache on the UI thread and the image loader and form data on a background thread.
 */
package com.talrobex.aps.set.activity;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;
import android.widget.LinearLayout;

import com.talrobex.aps.MyApplication;
import com.talrobex.aps.MyPreferences;
import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.ApiBottomTabActivity;
import com.talrobex.aps.comm.activity.WebViewActivity;
import com.talrobex.aps.main.activity.FeaturesActivity;
import com.talrobex.aps.set.dto.CheckUpdateDto;
import com.talrobex.aps.user.activity.UserLoginActivity;
import com.talrobex.aps.user.activity.UserProfileActivity;
import com.talrobex.aps.utils.UrlUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import roboguice.inject.InjectView;

public class SettingsActivity extends ApiBottomTabActivity<CheckUpdateDto> {
    /**
     * Set in onCreate; supplies the user id, the feedback and legal URLs, and storage for the
     * download id.
     */
    private MyPreferences mMyPrefs;

    @InjectView(R.id.webview)
    private WebView mWebView;

    @InjectView(R.id.set_clear_cache)
    private LinearLayout mClearCache;

    public SettingsActivity() {
        // Passes CheckUpdateDto to the base class, matching the result type that onTaskEnd
        // receives.
        super(CheckUpdateDto.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // INVISIBLE hides the top-right button but, unlike GONE, keeps its space in the layout.
        mBtnTopRight.setVisibility(View.INVISIBLE);
        mTextTitle.setText(R.string.main_home_menu_item_settings);
        mMyPrefs = MyApplication.getInstance().getMyPrefs();
        setContentView(R.layout.set_main);
    }

    public void onItemClick(View v) {
        switch (v.getId()) {
        case R.id.set_user_center:
            // An empty or null user id means nobody is logged in. In that case the login screen
            // opens with the GOTO_MY_PROFILE flag set, instead of the profile screen.
            if (TextUtils.isEmpty(mMyPrefs.getUserId())) {
                startActivity(new Intent(getApplicationContext(),
                    UserLoginActivity.class).putExtra(
                        "UserLoginActivity.GOTO_MY_PROFILE_EXTRA", true));
            } else {
                startActivity(new Intent(getApplicationContext(), UserProfileActivity.class));
            }
            break;
        case R.id.set_recommend:
            startActivity(new Intent(this, RecommendActivity.class));
            break;
        case R.id.set_check_update:
            // Starts the update request with a waiting message; the answer is handled in
            // onTaskEnd.
            executeWithProgressDialog(R.string.set_check_update_waiting);
            break;
        case R.id.set_feedback:
            doFeedback();
            break;
        case R.id.set_feature_intro:
            startActivity(new Intent(this, FeaturesActivity.class).putExtra(
                "FeaturesActivity.CAN_BACK_EXTRA", true));
            break;
        case R.id.set_legal_notice:
            doLegalNotice();
            break;
        case R.id.set_clear_cache:
            doClearCacheQuery();
            break;
        case R.id.set_about:
            startActivity(new Intent(this, AboutActivity.class));
            break;
        }
    }

    private void doClearCacheQuery() {
        // Clearing starts only after the user confirms; cancel just closes the dialog.
        new AlertDialog.Builder(this).setMessage(R.string.set_clear_cache_query)
            .setPositiveButton(R.string.comm_btn_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    doClearCache();
                }
            })
            .setNegativeButton(R.string.comm_btn_cancel, null)
            .create().show();
    }

    private void doClearCache() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                // This runs on the UI thread, where WebView methods must be called. Disabling the
                // item stops a second clear from starting until onPostExecute enables it again.
                showProgressBar(true);
                mClearCache.setEnabled(false);
                mWebView.clearCache(true);
            }
            
            @Override
            protected Void doInBackground(Void... params) {
                // The image loader's memory and disk caches and stored WebView form data are
                // cleared off the UI thread.
                ImageLoader.getInstance().clearMemoryCache();
                ImageLoader.getInstance().clearDiscCache();
                WebViewDatabase.getInstance(getApplicationContext())
                    .clearFormData();
                return null;
            }
            
            @Override
            protected void onPostExecute(Void result) {
                showProgressBar(false);
                mClearCache.setEnabled(true);
                showMessage(R.string.set_clear_cache_done);
            }
        }.execute();
    }

    @Override
    public void prepareUrlVariables(Map<String, String> urlVariables) {
        urlVariables.put("clientOs", "Android");
        urlVariables.put("versionName", getVersionName());
    }

    @Override
    public void onTaskBegin() {
    }

    @Override
    public void onTaskEnd(CheckUpdateDto result) {
        // A null result or an error text means failure. Otherwise the server version decides
        // between the no-update dialog and the update dialog.
        if (result == null || !TextUtils.isEmpty(result.error)) {
            showMessage(R.string.set_check_update_fail);
        } else if (isNewestVersion(result.versonNo)) {
            showNoUpdate();
        } else {
            showUpdate(result);
        }
    }

    private boolean isNewestVersion(String versionName) {
        // True when the installed version code is at least the server's. For example, installed
        // V1.2.3 against server V1.2.4 gives 66051 >= 66052, which is false, so an update is
        // offered. An unparsable server version gives 0, so the installed version counts as
        // newest.
        return getVersionCode(getVersionName()) >= getVersionCode(versionName);
    }

    private int getVersionCode(String versionName) {
        // Packs the first V<major>.<minor>.<patch> found into one int as major<<16 plus minor<<8
        // plus patch. For example, V1.2.3 gives 65536 + 512 + 3 = 66051. A null name or no match
        // gives 0.
        Pattern pattern = Pattern.compile("V(\\d+)\\.(\\d+)\\.(\\d+)");
        Matcher m = versionName == null ? null : pattern.matcher(versionName);
        return (m == null || !m.find()) ? 0 : 
            ((Integer.parseInt(m.group(1)) << 16)
            + (Integer.parseInt(m.group(2)) << 8)
            + Integer.parseInt(m.group(3)));
    }

    private void showNoUpdate() {
        new AlertDialog.Builder(this).setTitle(R.string.set_check_update_title)
            .setMessage(R.string.set_check_update_no_update)
            .setPositiveButton(R.string.comm_btn_cancel, null).create().show();
    }

    private void showUpdate(final CheckUpdateDto result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
            .setTitle(R.string.set_check_update_title)
            .setMessage(result.releasNotes)
            .setPositiveButton(R.string.set_check_update_now,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Installs an already downloaded matching package if there is one;
                                // otherwise it starts a download. Any exception shows the failure
                                // message.
                                if (!doInstall(result)) {
                                    doDownload(result);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                showMessage(R.string.set_check_update_fail);
                            }
                        }
                    });

        // A YES value, in any letter case, makes the dialog non-cancelable and drops the later
        // button, so update-now is the only choice.
        if ("YES".equalsIgnoreCase(result.forceUpdate)) {
            builder.setCancelable(false);
        } else {
            builder.setNegativeButton(R.string.set_check_update_later, null);
        }

        builder.create().show();
    }

    protected boolean doInstall(CheckUpdateDto result) {
        boolean installed = false;
        try {
            File file = MyApplication.getInstance().getDownloadFile();
            // The existing file is reused only if it parses as a package whose version name equals
            // the server's (ignoring case) and whose signatures match this app's.
            if (file.exists()) {
                PackageInfo pi = getPackageManager().getPackageArchiveInfo(file.getPath(),
                        PackageManager.GET_SIGNATURES);
                if (pi != null && result.versonNo != null
                        && result.versonNo.equalsIgnoreCase(pi.versionName)
                        && isSignedAsThisApp(pi)) {
                    final Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), 
                            "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    installed = true;
                }
            }
        } catch (Exception ex) {
            // Any failure while reading the archive is logged and reported as not installed, which
            // leads the caller to start a fresh download.
            ex.printStackTrace();
        }
        return installed;
    }

    private boolean isSignedAsThisApp(PackageInfo archiveInfo)
            throws PackageManager.NameNotFoundException {
        // An archive with another package name, or with no signatures, is rejected before this
        // app's own signatures are loaded.
        if (!getPackageName().equals(archiveInfo.packageName)
                || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
            return false;
        }
        PackageInfo own = getPackageManager().getPackageInfo(getPackageName(),
                PackageManager.GET_SIGNATURES);
        if (own.signatures == null || own.signatures.length == 0) {
            return false;
        }
        // The signatures are compared as sets, so order and duplicates do not matter, but both
        // sides must hold exactly the same signatures.
        return new HashSet<Signature>(Arrays.asList(own.signatures))
                .equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
    }
    
    private void doDownload(CheckUpdateDto result) throws Exception {
        DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(result.downloadUrl));
        File file = MyApplication.getInstance().getDownloadFile();
        // Any earlier file at the target path is deleted before the new download is queued to that
        // path.
        if (file.exists()) {
            file.delete();
        }
        request.setDestinationUri(Uri.fromFile(file));
        // The id returned by enqueue is stored in preferences; this class does not read it back.
        mMyPrefs.setDownloadId(dm.enqueue(request));
    }

    private String getVersionName() {
        return MyApplication.getInstance().getVersionName();
    }

    private void doFeedback() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("WebViewActivity.TITLE_EXTRA",
            getString(R.string.set_feedback));
        // The feedback page URL is built by UrlUtils.build from the advice URL, with the current
        // userId added as a parameter.
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", mMyPrefs.getUserId());
        intent.putExtra("WebViewActivity.URL_EXTRA",
            UrlUtils.build(mMyPrefs.getAdviceUrl(), params));
        startActivity(intent);
    }

    private void doLegalNotice() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("WebViewActivity.TITLE_EXTRA",
            getString(R.string.set_legal_notice));
        // The legal notice page opens from the URL stored in preferences, with no parameters
        // added.
        intent.putExtra("WebViewActivity.URL_EXTRA", mMyPrefs.getLegalUrl());
        startActivity(intent);
    }
}
