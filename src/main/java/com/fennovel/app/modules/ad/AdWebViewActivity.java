/*
 * Opens a page in the shared web view screen, optionally wiping the WebView first.
 */
package com.fennovel.app.modules.ad;

import com.fennovel.app.R;
import com.fennovel.app.yunche.activity.MyWebViewActivity;
import com.lidroid.xutils.view.annotation.ContentView;

/**
 * 网页界面（广告推送、流量查询页）：MyWebViewActivity 读网址的 extra 为 "mUrl"，
 * "clear"（boolean）为 true 时先清掉 WebView 的缓存和历史再打开。不返回结果。
 */
@ContentView(R.layout.activity_my_web_view)
public class AdWebViewActivity extends MyWebViewActivity {

    @Override
    protected String pageUrl() {
        // Clearing happens before the address is returned, so the page loads into an emptied
        // WebView.
        if (getIntent().getBooleanExtra("clear", false)) {
            mWeb.clearCache(true);
            mWeb.clearHistory();
        }
        return getIntent().getStringExtra("mUrl");
    }
}
