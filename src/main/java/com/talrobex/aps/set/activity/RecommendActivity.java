/*
 * Offers to share a recommendation text through the platform SMS app or one of two other apps,
 * each chosen by package prefix, with a separate timeline route. onItemClick picks the prefix.
 * doShare then finds a matching ACTION_SEND activity and either sends a fixed text with a download
 * link, opens the timeline component, or, when SHARE_CONST_URL is false, first fetches the
 * download link through a check-update request. isTimelineShare is set by the click and cleared
 * after a timeline share or when no app is found. Any pending request is cancelled on destroy.
 */
package com.talrobex.aps.set.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.talrobex.aps.MyApplication;
import com.talrobex.aps.R;
import com.talrobex.aps.comm.activity.BaseActivity;
import com.talrobex.aps.set.dto.CheckUpdateDto;
import com.talrobex.aps.utils.ApiAsyncTask;

import java.util.List;
import java.util.Map;

public class RecommendActivity extends BaseActivity {
    private static final String TAG = RecommendActivity.class.getName();
    
    /**
     * Chooses between sharing a fixed text link and fetching the link from the server before
     * sharing. It also selects the MIME type of the send intent.
     */
    private static final boolean SHARE_CONST_URL = true;

    private ApiAsyncTask<CheckUpdateDto> mCheckUpdateTask;
    
    /**
     * Set only by the timeline item and read by the next doShare call.
     */
    private boolean isTimelineShare = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTextTitle.setText(R.string.set_recommend);
        setContentView(R.layout.set_recommend);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelCheckUpdateTask();
    }

    /**
     * View ids other than the four share items fall through and do nothing.
     */
    public void onItemClick(View v) {
        switch (v.getId()) {
        case R.id.set_recommend_sms:
            doShare("com.android.mms");
            break;
        case R.id.set_recommend_weixin:
            doShare("com.tencent.mm");
            break;
        case R.id.set_recommend_weixin_find:
            // This must be set before doShare, which reads it to choose the timeline route.
            isTimelineShare = true;
            doShare("com.tencent.mm");
            break;
        case R.id.set_recommend_weibo:
            doShare("com.sina.weibo");
            break;
        }
    }

    private void doShare(String packageName) {
        Intent intent =  new Intent(Intent.ACTION_SEND);  
        intent.setType(SHARE_CONST_URL ? "text/plain" : "image/jpeg");  
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.set_recommend));  

        // Lists each activity that accepts this send intent. The first one whose package starts
        // with the given prefix is used; for example, the prefix com.android.mms matches that
        // package or any longer name that begins with it.
        List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo ri : resolveInfos) {
            ActivityInfo ai = ri.activityInfo;
            Log.i(TAG, ai.packageName + " " + ai.name);
            if (!ai.packageName.startsWith(packageName)) {
                continue;
            }
            
            // Makes the intent explicit, so the matched app opens directly instead of through a
            // chooser.
            intent.setClassName(ai.packageName, ai.name);  
            if (SHARE_CONST_URL) {
                String appName = getString(R.string.app_name);
                String content = getString(R.string.set_recommend_content, 
                        appName, "http://app-share.example/app/download");
                if (isTimelineShare) {
                    shareToTimeLine(content);
                    // Cleared right after use so the next plain share to the same app is not
                    // routed to the timeline.
                    isTimelineShare = false;
                } else {
                    intent.putExtra(Intent.EXTRA_TEXT, content);
                    startActivity(intent);
                }
            } else {
                doCheckUpdate(intent);
            }
            
            // Only the first matching activity is used.
            return;
        }
        
        // No matching app was found. The flag is dropped so a failed timeline attempt does not
        // carry over into the next share, and then the user is told the app is missing.
        isTimelineShare = false;
        notInstallHint(packageName);
    }
    
    /**
     * Sends the text to a fixed component named by package and class, not to the activity that
     * doShare resolved.
     */
    private void shareToTimeLine(String text) {
        Intent intent  =  new  Intent();
        ComponentName componentName  =  new  ComponentName("com.tencent.mm" ,
                "com.tencent.mm.ui.tools.ShareToTimeLineUI" );
        intent.setComponent(componentName);
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(intent);
    }
    
    /**
     * Only the three known prefixes produce a message; any other prefix shows nothing.
     */
    private void notInstallHint(String packageName) {
        if ("com.android.mms".equals(packageName)) {
            showMessage(R.string.main_no_mms_hint);
        } else if ("com.tencent.mm".equals(packageName)) {
            showMessage(R.string.main_no_weixin_hint);
        } else if ("com.sina.weibo".equals(packageName)) {
            showMessage(R.string.main_no_weibo_hint);
        }
    }

    private String getVersionName() {
        return MyApplication.getInstance().getVersionName();
    }

    /**
     * Any earlier request is cancelled first, so only one request can deliver a result into a
     * share intent.
     */
    private void doCheckUpdate(final Intent intent) {
        cancelCheckUpdateTask();
        mCheckUpdateTask = new ApiAsyncTask<CheckUpdateDto>(this, 
            new ApiAsyncTask.OnTaskEventListener<CheckUpdateDto>() {
                @Override
                public void prepareUrlVariables(Map<String, String> urlVariables) {
                    // These values fill the URL placeholders of the check-update request.
                    urlVariables.put("clientOs", "Android");
                    urlVariables.put("versionName", getVersionName());
                }

                @Override
                public void onTaskBegin() {
                }

                @Override
                public void onTaskEnd(CheckUpdateDto result) {
                    // A null result, an error text or an empty download URL each count as failure.
                    // The share intent is launched only when the server returned a link.
                    if (result == null || !TextUtils.isEmpty(result.error)
                        || TextUtils.isEmpty(result.downloadUrl)) {
                        showMessage(R.string.set_check_update_fail);
                    } else {
                        String appName = getString(R.string.app_name);
                        String content = getString(R.string.set_recommend_content, 
                                appName, result.downloadUrl);
                        intent.putExtra(Intent.EXTRA_TEXT, content);  
                        startActivity(intent);
                    }
                }
            }, getString(R.string.set_check_update_waiting));
        mCheckUpdateTask.execute(CheckUpdateDto.class);
    }

    private void cancelCheckUpdateTask() {
        // The null check lets this run both from onDestroy and before each new request. Nulling
        // the field makes a second call do nothing.
        if (mCheckUpdateTask != null) {
            mCheckUpdateTask.cancel();
            mCheckUpdateTask = null;
        }
    }
    
}
