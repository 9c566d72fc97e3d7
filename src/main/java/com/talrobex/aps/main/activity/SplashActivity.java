/*
 * Shows a splash screen, then moves to the home screen after a one-second delay. On start it shows
 * a cached splash image if one is saved and records the screen size once. When a network is
 * connected, it asks the server for a new splash image for that screen size before navigating;
 * with no network it navigates at once. onDestroy cancels both the pending request and the delayed
 * navigation.
 */
package com.talrobex.aps.main.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrobex.aps.MyApplication;
import com.talrobex.aps.R;
import com.talrobex.aps.main.dto.SplashImageDto;
import com.talrobex.aps.utils.ApiAsyncTask;
import com.talrobex.aps.utils.EquipmentInformation;
import com.talrobex.aps.utils.FileStorageUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

public class SplashActivity extends RoboFragmentActivity {

    @InjectView(R.id.iv)
    private ImageView mSplashImage;
    @InjectView(R.id.version)
    private TextView mVersion;
    /**
     * Created on the main thread, so the runnables it posts run on the UI thread.
     */
    private Handler mHandler = new Handler();
    private ApiAsyncTask<SplashImageDto> mSplashImageTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_splash);

        // 初始显示本地启动页
        showLocalWelcomeImage();
        // 初始化机型屏幕大小
        initScreenResolution();

        networkDetection();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the task and removing all handler callbacks stops a delayed startActivity
        // from firing after this activity is gone.
        cancelSplashImageTask();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 检测网络是否正常连接
     */
    private void networkDetection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // With no active network the server request is skipped, and the home screen opens after
        // the usual delay.
        if (ni != null && ni.isConnected()) {
            getSplashImage();
        } else {
            goToMainMenu();
        }
    }

    /**
     * 获取下载最新启动图片
     */
    private void getSplashImage() {
        // Drops any earlier request so that at most one is in flight.
        cancelSplashImageTask();
        mSplashImageTask = new ApiAsyncTask<SplashImageDto>(this, new ApiAsyncTask.OnTaskEventListener<SplashImageDto>() {

            @Override
            public void prepareUrlVariables(Map<String, String> urlVariables) {
                // Uses the screen size saved by initScreenResolution, which onCreate calls before
                // networkDetection so the value is in place.
                final String screenSize = MyApplication.getInstance().getMyPrefs().getScreenSize();
                urlVariables.put("size", screenSize);
            }

            @Override
            public void onTaskEnd(SplashImageDto result) {
                // A null result or any error text clears the saved path, so the next launch keeps
                // the layout's default image.
                if (result == null || !TextUtils.isEmpty(result.error)) {
                    MyApplication.getInstance().getMyPrefs().setSplashImagePath("");
                } else {
                    if (!TextUtils.isEmpty(result.picture)) {
                        // Only a non-empty picture value is passed on; saving the file and its
                        // path is left to MyApplication.
                        MyApplication.saveSplashImage(result.picture, "splash.png");
                    } else {
                        MyApplication.getInstance().getMyPrefs().setSplashImagePath("");
                    }
                }
                // Runs on every outcome, so once the request ends the splash always leads to the
                // home screen.
                goToMainMenu();
            }

            @Override
            public void onTaskBegin() {
            }
        }, null);
        mSplashImageTask.execute(SplashImageDto.class);
    }

    private void cancelSplashImageTask() {
        if (mSplashImageTask != null) {
            mSplashImageTask.cancel();
            mSplashImageTask = null;
        }
    }

    /**
     * 跳转到首页
     */
    private void goToMainMenu() {
        // Example: with no network, home appears about 1000 ms after onCreate; with a network,
        // 1000 ms after the response arrives.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                // finish removes the splash from the back stack, so back from home does not return
                // here.
                finish();
            }}, 1000);
    }

    /**
     * 设置机型分辨率
     */
    private void initScreenResolution() {
        // Measures and saves the resolution only while the stored flag reads false.
        if (!MyApplication.getInstance().getMyPrefs().getScreen()) {
            EquipmentInformation.saveDisplayScreenResolution(this);
        }
    }

    /**
     * 显示本地启动图
     */
    private void showLocalWelcomeImage() {
        // The stored path must be non-empty, the file must exist and the bitmap must decode; if
        // any check fails, the layout's own image stays.
        if (!TextUtils.isEmpty(MyApplication.getInstance().getMyPrefs().getSplashImagePath())) {
            File file = new File(MyApplication.getInstance().getMyPrefs().getSplashImagePath());
            if (file.exists()) {
                Bitmap localBitmap = FileStorageUtils
                        .getLocalBitmap(MyApplication.getInstance().getMyPrefs().getSplashImagePath());
                if (localBitmap != null) {
                    mSplashImage.setImageBitmap(localBitmap);
                }
            }
        }
    }

    /**
     * 获取当前版本号
     */
    private String getVersionName() {
        // Concatenating with an empty string turns a null version name into the text "null".
        return "" + MyApplication.getInstance().getVersionName();
    }

    /**
     * 检测客户端是否过期<br>
     * 过期则需要下载最新版本
     * @return 可用返回true，过期返回false
     */
    private boolean checkValible() {
        // Starts true and turns false only when the current time is after the fixed cutoff; a
        // parse failure leaves it true.
        boolean isValible = true;
        try {
            Date now = new Date(System.currentTimeMillis());
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = formatter.parse("2014-08-07 23:59:59");
            if (now.after(date)) {
                isValible = false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isValible;
    }
}
