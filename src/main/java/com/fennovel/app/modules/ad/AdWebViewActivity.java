package com.fennovel.app.modules.ad;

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
 * 网页界面（广告推送、流量查询页）。
 * 读取 "mUrl"（要打开的网址）、"title"（标题，可无：没有时用网页自己的标题）、
 * "clear"（boolean，true 时先清掉 WebView 的缓存和历史再打开）。不返回结果。
 */
@ContentView(R.layout.activity_ad_web_view)
public class AdWebViewActivity extends BaseActivity {

    @ViewInject(R.id.ad_web_view)
    WebView mWeb;
    @ViewInject(R.id.ad_web_null_view)
    View mNullView;

    private String mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mTitle = getIntent().getStringExtra("title");
        super.onCreate(savedInstanceState);
        setWebSettings();
        if (getIntent().getBooleanExtra("clear", false)) {
            mWeb.clearCache(true);
            mWeb.clearHistory();
        }
        String url = getIntent().getStringExtra("mUrl");
        if (!TextUtils.isEmpty(url)) {
            mWeb.loadUrl(url);
        } else {
            mNullView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initNavigationBar() {
        if (!TextUtils.isEmpty(mTitle)) {
            getNavigation().setNavTitle(mTitle);
        }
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
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        mWeb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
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
                mNullView.setVisibility(View.VISIBLE);
            }
        });
        mWeb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // 调用方没给标题时显示网页标题
                if (TextUtils.isEmpty(mTitle) && getNavigation() != null) {
                    getNavigation().setNavTitle(title);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mWeb.canGoBack()) {
            mWeb.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        closeProgressDialog();
        super.onDestroy();
    }
}
