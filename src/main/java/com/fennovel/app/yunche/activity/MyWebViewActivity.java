/*
 * Shows a web page in a WebView under the app's navigation bar. onCreate sets up the WebView, then
 * loads the URL from pageUrl or shows the empty view if there is none. Both the bar's back button
 * and the hardware back key first step back through the WebView's history, and they close the page
 * only when there is no history. The progress dialog opens when the first page starts and closes
 * when a page finishes, when an error occurs and in onDestroy. The title comes from the "title"
 * extra or, if that is empty, from the page.
 */
package com.fennovel.app.yunche.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 带标题的网页界面（版本介绍、流量查询、用户协议）。
 * 读取 String extra "title"（标题，可无：没有时用网页自己的标题）和 "url"（网址）。不返回结果。
 */
@ContentView(R.layout.activity_my_web_view)
public class MyWebViewActivity extends BaseActivity {

    @ViewInject(R.id.my_web_view)
    protected WebView mWeb;
    @ViewInject(R.id.my_web_null_view)
    View mNullView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWebSettings();
        String url = pageUrl();
        // A null or empty URL is never loaded; the empty view is shown instead.
        if (!TextUtils.isEmpty(url)) {
            mWeb.loadUrl(url);
        } else {
            mNullView.setVisibility(View.VISIBLE);
        }
    }

    /** 要打开的网址 */
    protected String pageUrl() {
        // Protected, so a subclass can supply the URL another way; onCreate calls it once after
        // the WebView is set up.
        return getIntent().getStringExtra("url");
    }

    @Override
    public void initNavigationBar() {
        // Sets the title only when the extra is non-empty; otherwise onReceivedTitle fills it in
        // later.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            getNavigation().setNavTitle(getIntent().getStringExtra("title"));
        }
        // Replaces the bar's back action so it moves back through page history before closing the
        // activity.
        getNavigation().findViewById(R.id.views_nav_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWeb.canGoBack()) {
                    mWeb.goBack();
                } else {
                    finish();
                }
            }
        });
    }

    private void setWebSettings() {
        WebSettings settings = mWeb.getSettings();
        // JavaScript and DOM storage are turned on for pages that use scripts and web storage.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Together, these lay the page out at its declared viewport width and zoom out so the
        // whole page fits the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        mWeb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The dialog shows only when there is no back history, so only the first page load
                // shows it and later navigations load without it.
                if (!mWeb.canGoBack()) {
                    showProgressDialog(mLanguageUtil.getString("common_loading"));
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                closeProgressDialog();
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                closeProgressDialog();
                showToast(getString(R.string.protocol_send_failure_and_error_code));
                // Shows the empty view over the page that failed to load, alongside the error
                // toast.
                mNullView.setVisibility(View.VISIBLE);
            }
        });
        mWeb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // 调用方没给标题时显示网页标题
                if (TextUtils.isEmpty(getIntent().getStringExtra("title")) && getNavigation() != null) {
                    getNavigation().setNavTitle(title);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key follows the same rule as the bar's back button: go back through
        // history first.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWeb.canGoBack()) {
            mWeb.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Closes the dialog before teardown, so it does not outlive the activity if a page is
        // still loading.
        closeProgressDialog();
        super.onDestroy();
    }
}
