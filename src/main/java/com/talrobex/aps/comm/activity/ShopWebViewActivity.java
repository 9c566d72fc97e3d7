/*
 * Hosts a web page whose title, URL and display flags come from the intent, and loads that URL in
 * onResume. Taps on links are caught in the WebViewClient. A tel: link asks whether to open the
 * dialer, and most other links start a new instance of this same activity. The new instance gets a
 * title picked by matching substrings of the link. Back moves through the WebView history until a
 * link has been followed from this page, and after that it closes the page. Load errors show a
 * toast and a blank page.
 */
package com.talrobex.aps.comm.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.talrobex.aps.R;
import com.talrobex.aps.comm.pull.lib.PullToRefreshWebView;
import com.talrobex.aps.comm.widget.ProgressWebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import roboguice.inject.InjectView;

public class ShopWebViewActivity extends BaseActivity
{
    // Intent EXTRA KEYS
    public static final String TITLE_EXTRA = "ShopWebViewActivity.TITLE_EXTRA";
    /**
     * Required; onResume calls indexOf on the stored URL, so a missing extra throws a
     * NullPointerException there.
     */
    public static final String URL_EXTRA = "ShopWebViewActivity.URL_EXTRA";
    /**
     * Defaults to true when the extra is absent, as do the scrollbar and progress flags;
     * FULLSCREEN defaults to false.
     */
    public static final String PULL_TO_REFRESH_ENABLED = "ShopWebViewActivity.PULL_TO_REFRESH_ENABLED";
    public static final String FULLSCREEN = "ShopWebViewActivity.FULLSCREEN";
    public static final String SCROLLBAR_ENABLED = "ShopWebViewActivity.SCROLLBAR_ENABLED";
    public static final String PROGRESS_ENABLED = "ShopWebViewActivity.PROGRESS_ENABLED";
    private static final String TAG = ShopWebViewActivity.class.getName();

    // Inject resource objects
    @InjectView(R.id.webview)
    PullToRefreshWebView mPullRefreshWebView;

    @InjectView(R.id.progressbar)
    ProgressBar mProgressBar;

    /**
     * The web view held inside the pull-to-refresh wrapper, taken from it in onCreate.
     */
    ProgressWebView mWebView;
    private String mUrl;
    /**
     * Cleared as soon as a non-tel link is followed, after which back closes the page instead of
     * going back in the web history.
     */
    private boolean mUseHistory = true;

    /**
     * Set in onResume for a search-result URL. While it is set, following a link also finishes
     * this page, so back skips over it.
     */
    boolean finishAfterOpen = false;
    /**
     * Once set for the shop page, later onResume calls stop reloading the URL, so the page keeps
     * its state.
     */
    boolean shopPageOpened = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.comm_webview);

        String title = getIntent().getStringExtra(TITLE_EXTRA);
        String url = getIntent().getStringExtra(URL_EXTRA);
        Log.i(TAG, title + ": " + url);
        boolean fullscreen = getIntent().getBooleanExtra(FULLSCREEN, false);

        mTextTitle.setText(title);
        if (fullscreen)
        {
            mTitle.setVisibility(View.GONE);
        }
        // 初始化左按钮事件
        mBtnTopLeft.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Sends the title-bar back button through onBackPressed, so it walks the web
                // history instead of always finishing as the base class does.
                ShopWebViewActivity.this.onBackPressed();
            }
        });

        mPullRefreshWebView.setPullToRefreshEnabled(getIntent().getBooleanExtra(
                PULL_TO_REFRESH_ENABLED, true));

        // The remaining setup is applied to the inner web view, not to the pull-to-refresh
        // wrapper.
        mWebView = mPullRefreshWebView.getRefreshableView();
        if (getIntent().getBooleanExtra(PROGRESS_ENABLED, true))
        {
            mWebView.setProgressBar(mProgressBar);
        }
        else
        {
            mProgressBar.setVisibility(View.GONE);
        }
        if (!getIntent().getBooleanExtra(SCROLLBAR_ENABLED, true))
        {
            // With scrollbars turned off, over-scroll glow is also turned off.
            mWebView.setVerticalScrollBarEnabled(false);
            mWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        }
        mWebView.getSettings().setJavaScriptEnabled(true);
        // 解析URL链接
        mWebView.setWebViewClient(new SampleWebViewClient());
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Only stored here; the first load happens in onResume.
        mUrl = url;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportZoom(true);
        if (!shopPageOpened)
        {
            // Reloads the URL on every resume unless this is the shop page and it has already been
            // opened once.
            mWebView.loadUrl(mUrl);
        }
        if (mUrl.indexOf("html5/airportbusiness/shop.html") != -1)
        {
            shopPageOpened = true;
        }
        if (mUrl.indexOf("的搜索结果#type=search") != -1)
        {
            finishAfterOpen = true;
        }
    }

    @Override
    public void onBackPressed()
    {
        if (mUseHistory && mWebView.canGoBack())
        {
            mWebView.goBack();
        }
        else
        {
            closeSoftKeypad();
            finish();
        }
    }

    private class SampleWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url)
        {
            // 电话等操作
            if (url.startsWith("tel:") && (url.indexOf("airportbusiness") == -1))
            {
                // Stops the load and asks first. The dialog shows the number without its
                // four-character "tel:" prefix, and the positive button opens the dialer with the
                // number filled in rather than placing the call. A tel: link whose text contains
                // "airportbusiness" fails this test and goes to the else branch.
                mWebView.stopLoading();
                new AlertDialog.Builder(ShopWebViewActivity.this)
                        .setMessage(url.substring(4))
                        .setCancelable(false)
                        .setPositiveButton(
                                getString(R.string.srv_phone_call),
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int id)
                                    {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_DIAL);
                                        intent.setData(Uri.parse(url));
                                        startActivity(intent);
                                    }
                                })
                        .setNegativeButton(getString(R.string.srv_phone_cancel),
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int id)
                                    {
                                        dialog.cancel();
                                    }
                                }).show();
            }
            else
            {
                // Any followed link switches this page to finish-on-back.
                mUseHistory = false;
                String title = "";
                boolean pulltorefresh = true;
                boolean scrollbar = true;
                // 去除服务中心二级页面名字（服务中心->停车指南->P1-P3...）
                String targetUrl = url.split("#name=")[0];
                // P1、P2、P3、P11页面
                if (url.indexOf("park_item") != -1)
                {
                    // Keeps the last run of digits in the whole URL; for example,
                    // ".../park_item11.html" leaves "11" and the P11 title. Digits of any other
                    // value leave the title empty.
                    Pattern p = Pattern.compile("(\\d+)");
                    Matcher m = p.matcher(url);
                    String no = "";
                    while (m.find())
                    {
                        no = m.group();
                    }
                    if (no.equals("1"))
                    {
                        title = getResources().getString(R.string.p1_park_station);
                    }
                    else if (no.equals("2"))
                    {
                        title = getResources().getString(R.string.p2_park_station);
                    }
                    else if (no.equals("3"))
                    {
                        title = getResources().getString(R.string.p3_park_station);
                    }
                    else if (no.equals("11"))
                    {
                        title = getResources().getString(R.string.p11_park_station);
                    }
                }
                // 停车地图
                else if (url.indexOf("park_map") != -1)
                {
                    // The parking map page also has pull-to-refresh and scrollbars turned off.
                    title = getResources().getString(R.string.park_map);
                    pulltorefresh = false;
                    scrollbar = false;
                }
                // P11停车服务
                else if (url.indexOf("park11_service") != -1)
                {
                    title = getResources().getString(R.string.p11_park_service);
                }
                // 停车价格
                else if (url.indexOf("park_price") != -1)
                {
                    title = getResources().getString(R.string.park_price);
                }
                else if (url.indexOf("profile_content") != -1)
                {
                    // Matching runs in the order written, and the first substring found wins. For
                    // example, a URL containing both "park_item" and "parks" gets a P-station
                    // title, not the parking guide title.
                    title = "城市航站楼简介";
                }
                else if (url.indexOf("Layout") != -1)
                {
                    title = "布局与设施";
                }
                else if (url.indexOf("serviceItems_content") != -1)
                {
                    title = "服务项目";
                }
                else if (url.indexOf("procedure") != -1)
                {
                    title = "出发流程";
                }
                else if (url.indexOf("notice_content") != -1)
                {
                    title = "旅客出发指南及注意事项";
                }
                else if ((url.indexOf("area_layout") != -1)
                        || (url.indexOf("quyubuju") != -1))
                {
                    title = "区域布局";
                }
                else if ((url.indexOf("flow") != -1)
                        || (url.indexOf("fuwuliucheng") != -1))
                {
                    title = "服务流程";
                }
                else if (url.indexOf("service_call") != -1)
                {
                    title = "服务热线";
                }
                else if (url.indexOf("zhuanyeyoushi") != -1)
                {
                    title = "专业优势";
                }
                else if (url.indexOf("pinpaiyoushi") != -1)
                {
                    title = "品牌优势";
                }
                else if (url.indexOf("jichangziyuan") != -1)
                {
                    title = "机场资源优势";
                }
                else if (url.indexOf("fuwuyoushi") != -1)
                {
                    title = "服务优势";
                }
                else if (url.indexOf("fuwujianjie") != -1)
                {
                    title = "服务简介";
                }
                else if (url.indexOf("trafficdemo.html") != -1)
                {
                    title = "机场大巴";
                }
                else if (url.indexOf("taxi_station.html") != -1)
                {
                    title = "出租车";
                }
                else if (url.indexOf("gbfuwuhome") != -1)
                {
                    title = "贵宾服务";
                    // This page is finished, but the new page for the link is still started below.
                    finish();
                }
                else if (url.indexOf("jpdinggouhome") != -1)
                {
                    title = "机票订购";
                    finish();
                }
                else if (url.indexOf("airportbusiness") != -1)
                {
                    title = "餐饮购物";

                }
                else if (url.indexOf("parks") != -1)
                {
                    title = "停车指南";
                }
                else if ((url.indexOf("flightguide") != -1)
                        && (url.indexOf("#title=") != -1))
                {
                    // split drops trailing empty strings, so "a#title=" gives a single element;
                    // the length check then keeps the current title, the same as an empty one
                    // does.
                    String[] s = url.split("#title=");
                    if (s.length < 2 || TextUtils.isEmpty(s[1]))
                    {
                        title = mTextTitle.getText().toString();
                    }
                    else
                    {
                        title = s[1];
                    }

                }
                else if (url.indexOf("bus.aspx") != -1)
                {
                    title = "机场巴士";
                }
                else if (url.indexOf("airportguide") != -1)
                {
                    title = "旅客指南";
                }
                else if (url.indexOf("airservice") != -1)
                {
                    title = "旅客指南";
                }
                else if (url.indexOf("chengshihzl") != -1)
                {
                    title = "城市航站楼";
                }
                // If this page has one of the two bus titles, the new page always gets it too,
                // whatever the chain above picked.
                if (mTextTitle.getText().equals("机场大巴"))
                {
                    title = "机场大巴";
                }
                if (mTextTitle.getText().equals("机场巴士"))
                {
                    title = "机场巴士";
                }
                // Only the title, the URL with its "#name=" part removed, and the two flags are
                // passed on. FULLSCREEN and PROGRESS_ENABLED are not passed, so the new page shows
                // its title bar and progress bar.
                Intent intent = new Intent(ShopWebViewActivity.this,
                        ShopWebViewActivity.class);
                intent.putExtra(TITLE_EXTRA, title);
                intent.putExtra(URL_EXTRA, targetUrl);
                intent.putExtra(PULL_TO_REFRESH_ENABLED, scrollbar);
                intent.putExtra(SCROLLBAR_ENABLED, pulltorefresh);
                startActivity(intent);
                if (finishAfterOpen)
                {
                    finish();
                }
            }
            // Returns false in both branches, so this WebView also goes on with its own handling
            // of the URL.
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl)
        {
            // For a normal page, the title bar is shown even in fullscreen mode so the user can
            // still go back, and the failed page is replaced with a blank one. For a tel: URL that
            // cannot be loaded, the view just goes back one step.
            if (!failingUrl.startsWith("tel:"))
            {
                mTitle.setVisibility(View.VISIBLE);
                view.loadUrl("about:blank");
                showMessage(R.string.comm_msg_network_err);
            }
            else
            {
                mWebView.goBack();
            }
        }
    }
}
