/*
 * Shows a web page in a pull-to-refresh WebView and, instead of navigating in place, hands each
 * link the page follows to a dial prompt or to a new screen. onCreate reads the title, URL and
 * display flags from the intent extras and configures the views. onResume then applies the zoom
 * settings and loads the stored URL. SampleWebViewClient intercepts navigations: it turns tel:
 * links into a dial confirmation, and for other links it derives a title from URL substrings or a
 * "#title=" fragment and starts a new activity. Three fields shared by onResume, onBackPressed and
 * the client (mUseHistory, shopOpened and finishOnLoad) decide how Back behaves, whether the page
 * reloads on resume, which activity opens a link, and whether this screen closes afterwards.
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

/**
 * 用于web界面显示的activity类
 */
public class WebViewActivity extends BaseActivity {
    private static final String TAG = WebViewActivity.class.getName();

    //页面标题
    public static final String TITLE_EXTRA = "WebViewActivity.TITLE_EXTRA";

    // Url
    public static final String URL_EXTRA = "WebViewActivity.URL_EXTRA";

    // URL 是否显示下拉刷新
    public static final String PULL_TO_REFRESH_ENABLED = "WebViewActivity.PULL_TO_REFRESH_ENABLED";

    // 是否显示进度条
    public static final String PROGRESS_ENABLED = "WebViewActivity.PROGRESS_ENABLED";

    // 是否显示滚动条
    public static final String SCROLLBAR_ENABLED = "WebViewActivity.SCROLLBAR_ENABLED";

    // 是否隐藏标题条
    public static final String FULLSCREEN = "WebViewActivity.FULLSCREEN";

    @InjectView(R.id.webview)
    PullToRefreshWebView mPullRefreshWebView;
    @InjectView(R.id.progressbar)
    ProgressBar mProgressBar;
    /**
     * The WebView inside the pull-to-refresh wrapper; it stays null until onCreate fetches it, so
     * onResume and the client depend on onCreate having run first.
     */
    ProgressWebView mWebView;

    /**
     * Stored in onCreate but only loaded in onResume, so the page request happens after the view
     * settings are in place.
     */
    private String mUrl;
    /**
     * Cleared by the first intercepted non-tel link; after that, Back closes the screen instead of
     * stepping through WebView history.
     */
    private boolean mUseHistory = true;

    /**
     * Only configures the views here; no page is loaded until onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.comm_webview);

        final String title = getIntent().getStringExtra(TITLE_EXTRA);
        final String url = getIntent().getStringExtra(URL_EXTRA);
        Log.i(TAG, title + ": " + url);

        // Fullscreen only hides the title bar at start; onReceivedError makes it visible again.
        boolean fullscreen = getIntent().getBooleanExtra(FULLSCREEN, false);

        // 基础设置
        mTextTitle.setText(title);
        if (fullscreen) {
            mTitle.setVisibility(View.GONE);
        }
        mBtnTopLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // 打开网页
        mPullRefreshWebView.setPullToRefreshEnabled(getIntent().getBooleanExtra(PULL_TO_REFRESH_ENABLED, true));
        // Every later WebView call goes through this reference, so it must be fetched before the
        // progress, scroll and client settings below.
        mWebView = mPullRefreshWebView.getRefreshableView();
        // With progress enabled the bar is handed to ProgressWebView; otherwise it is hidden
        // outright.
        if (getIntent().getBooleanExtra(PROGRESS_ENABLED, true)) {
            mWebView.setProgressBar(mProgressBar);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
        // Scrollbars and overscroll are only ever switched off here, never on, so the default
        // (true) leaves the WebView's own settings unchanged.
        if (!getIntent().getBooleanExtra(SCROLLBAR_ENABLED, true)) {
            mWebView.setVerticalScrollBarEnabled(false);
            mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Installing this client routes every link the page follows through
        // SampleWebViewClient.shouldOverrideUrlLoading.
        mWebView.setWebViewClient(new SampleWebViewClient());
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        mUrl = url;
    }

    /**
     * Runs after onCreate and again every time the screen returns to the foreground, so without
     * the shopOpened check the page would reload on each return.
     */
    @Override
    public void onResume() {
        super.onResume();

        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportZoom(true);

        // shopOpened is set only after the first load below, so a shop page loads once and is then
        // left as it is on later resumes.
        if(!shopOpened)
            mWebView.loadUrl(mUrl);

        // Once set, this flag also makes shouldOverrideUrlLoading open links in
        // ShopWebViewActivity instead of another WebViewActivity.
        if(mUrl.indexOf("html5/airportbusiness/shop.html") != -1)
            this.shopOpened = true;
        // For these URLs the screen closes itself after launching the next page, unless the
        // derived title is one of the eight exempt titles.
        if(mUrl.indexOf("\u7684\u641c\u7d22\u7ed3\u679c#type=search") != -1
                || mUrl.indexOf("/airportguide/vip/home2.html")!= -1
                || mUrl.indexOf("/airportguide/vip/home.html") != -1)
            this.finishOnLoad = true;

    }

    /**
     * Set in onResume from the current URL and read (and possibly cleared) each time a link is
     * intercepted.
     */
    boolean finishOnLoad = false;
    boolean shopOpened = false;
    /**
     * 监听返回键 以便当按返回键时  回去上级页  而不是退回2级页面
     */
    @Override
    public void onBackPressed() {
        // mUseHistory is true only until the first link is intercepted, so history navigation
        // applies just to pages visited before that.
        if (mUseHistory && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            closeSoftKeypad();
            finish();
        }
    }

    /**
     * Returns true for every URL, so the WebView never loads a link itself and each navigation
     * becomes a dialog or a new activity.
     */
    private class SampleWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url){

            // Phone links on shop pages skip the dialog and fall through to the general branch
            // like any other link.
            if (url.startsWith("tel:") && url.indexOf("airportbusiness") == -1) {
                mWebView.stopLoading();
                new AlertDialog.Builder(WebViewActivity.this)
                    .setMessage(url.substring(4))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.srv_phone_call), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent it = new Intent();
                            it.setAction(Intent.ACTION_DIAL);
                            it.setData(Uri.parse(url));
                            startActivity(it);
                        }
                    })
                    .setNegativeButton(getString(R.string.srv_phone_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }).show();
            }else {
                // Titles are chosen in priority order: the substring chain below, then a "#title="
                // fragment, then a string resource, then the parking fallbacks, then the current
                // title for the two bus screens.
                mUseHistory = false;
                //设置标题与点击打开网页下拉
                String title = "";
                boolean pullToRefreshEnabled = true;
                boolean scrollbarEnabled=true;
                // Drops any "#title=" fragment so the next screen loads only the address; for
                // "a.html#title=X" this gives "a.html".
                String targetUrl=url.split("#title=")[0];
                int resID=0;
                if(url.indexOf("park_item") != -1){
                    // The loop keeps the last run of digits in the whole URL. For
                    // ".../park_item.html?id=141" that is "141", which maps to the P2 resource; a
                    // URL with no digits leaves an empty string and no resource.
                    Pattern pattern = Pattern.compile("(\\d+)");
                    Matcher match = pattern.matcher(url);
                    String no = "";
                    while (match.find()) {
                        no = match.group();
                    }
                    if(no.equals("1")){
                        resID = R.string.p1_park_station;
                    } else if(no.equals("2")){
                        resID = R.string.p2_park_station;
                    } else if(no.equals("3")){
                        resID = R.string.p3_park_station;
                    } else if(no.equals("11")){
                        resID = R.string.p11_park_station;
                    } else if(no.equals("51")){
                        resID = R.string.p1_park_station;
                    } else if(no.equals("141")){
                        resID = R.string.p2_park_station;
                    } else if(no.equals("138")){
                        resID = R.string.p3_park_station;
                    } else if(no.equals("186")){
                        resID = R.string.p11_park_station;
                    }
                }else if(url.indexOf("park_map") != -1){
                    resID = R.string.park_map;
                    scrollbarEnabled=false;
                    pullToRefreshEnabled=false;
                }else if(url.indexOf("park11_service") != -1){
                    resID = R.string.p11_park_service;
                }else if(url.indexOf("park_price") != -1){
                    resID = R.string.park_price;
                }
                else if(url.indexOf("profile_content") != -1){
                    title = "城市航站楼简介";
                }else if(url.indexOf("Layout") != -1){
                    title = "布局与设施";
                }else if(url.indexOf("serviceItems_content") != -1){
                    title = "服务项目";
                }else if(url.indexOf("procedure") != -1){
                    title = "出发流程";
                }else if(url.indexOf("notice_content") != -1){
                    title = "旅客出发指南及注意事项";
                }else if(url.indexOf("area_layout") != -1 || url.indexOf("quyubuju") != -1){
                    title = "区域布局";
                }else if(url.indexOf("flow") != -1 || url.indexOf("fuwuliucheng") != -1){
                    title = "服务流程";
                }
                else if(url.indexOf("service_call") != -1){
                    title = "服务热线";
                }
                else if(url.indexOf("zhuanyeyoushi") != -1){
                    title = "专业优势";
                }else if(url.indexOf("pinpaiyoushi") != -1){
                    title = "品牌优势";
                }else if(url.indexOf("jichangziyuan") != -1){
                    title = "机场资源优势";
                }else if(url.indexOf("fuwuyoushi") != -1){
                    title = "服务优势";
                }
                else if(url.indexOf("服务简介") != -1){
                    title = "服务简介";
                }
                else if(url.indexOf("trafficdemo.html") != -1){
                    title = "机场大巴";
                }else if(url.indexOf("taxi_station.html") != -1){
                    title = "出租车";
                }
                else if(url.indexOf("机票订购") != -1){
                    title = "机票订购";
                    // This closes the current screen right away, but the new activity below is
                    // still started with this title.
                    finish();
                }
                else if(url.indexOf("airportbusiness") != -1){
                    title = "餐饮购物";
                }
                else if(url.indexOf("parks") != -1){
                    title = "停车指南";
                }

                else if(url.indexOf("flightguide") != -1 && url.indexOf("#title=")!= -1){
                    // The limit of -1 keeps a trailing empty part, so a URL ending in "#title="
                    // gives ["…", ""] and index 1 exists; the empty title then falls back to the
                    // current one.
                    String[] urlParts=url.split("#title=", -1);
                    if(TextUtils.isEmpty(urlParts[1])){
                        title = mTextTitle.getText().toString();
                    }else{
                        title = urlParts[1];
                    }
                }
                else if(url.indexOf("bus.aspx") != -1){
                    title = "机场巴士";
                }
                else if(url.indexOf("airportguide") != -1){
                    title = "旅客指南";
                }
                else if(url.indexOf("airservice") != -1){
                    title = "旅客指南";
                }
                else if(url.indexOf("chengshihzl") != -1){
                    title = "城市航站楼";
                }
                else if(url.indexOf("#title=贵宾区停车场") != -1){
                    title = "贵宾区停车场";
                }
                else if(url.indexOf("#title=航站楼地下停车场") != -1){
                    title = "航站楼地下停车场";
                }
                else if(url.indexOf("#title=航站楼前地面停车场") != -1){
                    title = "航站楼前地面停车场";
                }
                else if(url.indexOf("#title=远程停车场") != -1){
                    title = "远程停车场";
                }
                // This runs after the chain, so an explicit "#title=" fragment overrides any title
                // picked above, e.g. "x/parks.html#title=P1" becomes "P1" rather than the parking
                // title.
                if(url.indexOf("#title=") != -1){
                    String[] urlParts=url.split("#title=", -1);
                    if(TextUtils.isEmpty(urlParts[1])){
                        title = mTextTitle.getText().toString();
                    }else{
                        title = urlParts[1];
                    }
                }
                // A resource title wins over both the chain and the fragment, and it is set only
                // by the parking branches.
                if(resID > 0){
                    title = getResources().getString(resID);
                }
                // A second chance for the four named parking lots, used when the title above came
                // out empty.
                if(title == null || title.equals("")){
                    if(url.indexOf("#title=贵宾区停车场") != -1){
                        title = "贵宾区停车场";
                    }
                    else if(url.indexOf("#title=航站楼地下停车场") != -1){
                        title = "航站楼地下停车场";
                    }
                    else if(url.indexOf("#title=航站楼前地面停车场") != -1){
                        title = "航站楼前地面停车场";
                    }
                    else if(url.indexOf("#title=远程停车场") != -1){
                        title = "远程停车场";
                    }
                }
                // Keeps the current screen's bus title for links followed from a bus page,
                // whatever title was derived above.
                if(mTextTitle.getText().equals("机场大巴")){
                    title = "机场大巴";
                }
                if(mTextTitle.getText().equals("机场巴士")){
                    title = "机场巴士";
                }
                //这8个页面打开后不关闭当前页
                if(title.equals("喜越易行") || title.equals("贵宾流程") || title.equals("贵宾厅导航") || title.equals("机票服务") || title.equals("嘉宾产品") || title.equals("贵宾产品")
                     || title.equals("延伸服务") || title.equals("如何购买")){
                    //把finishOnLoad 置为false
                    finishOnLoad = false;
                }
                // The extra keys are written as literal strings here because this branch targets
                // ShopWebViewActivity, not this class's constants.
                if(shopOpened){
                    Intent i = new Intent(WebViewActivity.this, ShopWebViewActivity.class);
                    i.putExtra("ShopWebViewActivity.TITLE_EXTRA", title);
                    i.putExtra("ShopWebViewActivity.URL_EXTRA", targetUrl);
                    i.putExtra("ShopWebViewActivity.PULL_TO_REFRESH_ENABLED", scrollbarEnabled);
                    i.putExtra("ShopWebViewActivity.SCROLLBAR_ENABLED", pullToRefreshEnabled);
                    startActivity(i);
                }
                else{
                    Intent i = new Intent(WebViewActivity.this, WebViewActivity.class);
                    i.putExtra(TITLE_EXTRA, title);
                    i.putExtra(URL_EXTRA, targetUrl);
                    i.putExtra(PULL_TO_REFRESH_ENABLED, scrollbarEnabled);
                    i.putExtra(SCROLLBAR_ENABLED, pullToRefreshEnabled);
                    startActivity(i);
                }
                // finishOnLoad comes from onResume for this screen's URL, so a screen flagged
                // there closes after each link unless an exempt title cleared the flag above.
                if(finishOnLoad)
                    finish();

            }
            // Returning true tells the WebView the link was handled, so it never navigates to it
            // itself.
            return true;
        }  //end of "shouldOverrideUrlLoading"

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // 突发状况 - 网络错误
            if (!failingUrl.startsWith("tel:")) {
                // Shows the title bar even in fullscreen mode so the user still has the back
                // button after the page is blanked.
                mTitle.setVisibility(View.VISIBLE);
                // Replaces the failed page with an empty one before the network error message
                // appears.
                view.loadUrl("about:blank");
                showMessage(R.string.comm_msg_network_err);
            } else {
                // A failed tel: load is undone by returning to the previous page instead of
                // blanking the view.
                mWebView.goBack();
            }
        }
    };
}
