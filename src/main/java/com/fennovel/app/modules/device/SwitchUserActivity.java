/*
 * Lets the user pick another account from a web page. setWebSettings builds a signed
 * "queryCustomerTree" URL from the API host, the saved token and the login org id, then loads it
 * into a WebView. This activity is exposed to the page's JavaScript, and the page calls swithUser.
 * If the chosen id differs from the current user's org id, GlobalData's user is updated, result 55
 * is set and a "REFRESH_DATE" event is posted. The screen finishes in every case. Back presses
 * walk the WebView history first.
 */
package com.fennovel.app.modules.device;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennovel.app.GlobalData;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.Constant;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户切换
 */
@ContentView(R.layout.switch_user_activity)
public class SwitchUserActivity extends BaseActivity {

    @ViewInject(R.id.device_switch_webView)
    private WebView mWeb;
    @ViewInject(R.id.device_null_view)
    private View mNullView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // setWebSettings also loads the page, so the WebView is configured before the first load.
        setWebSettings();
    }

    /**
     * This gives the EventBus registration in onCreate a handler; it does nothing with any event.
     */
    public void onEvent(EventBusModel event) {

    }

    @Override
    public void initNavigationBar() {
        // The back button is hidden; leaving or going back is handled by the page and by
        // onKeyDown.
        getNavigation().setShowBackButton(false);

        getNavigation().setNavTitle(mLanguageUtil.getString("main_home_tree_department"));
    }

    @SuppressWarnings("deprecation")
    @TargetApi(11)
    private void setWebSettings() {
        WebSettings mWebSettings = mWeb.getSettings();

        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setSupportZoom(true);
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setDisplayZoomControls(true);

        // LOAD_NO_CACHE makes each load come from the network. clearWebViewCache also wipes the
        // cache when the screen is destroyed.
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWeb.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The dialog is skipped while the activity is finishing, for example when a load
                // starts after swithUser has called finish.
                if (!isFinishing()) {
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
                showToast(getString(R.string.protocol_send_failure_and_error_code));
                // The placeholder view is shown over the page after a load error; the WebView
                // itself is left in place.
                mNullView.setVisibility(View.VISIBLE);
            }
        });
        // swithUser is the method annotated with JavascriptInterface, so it is what the page calls
        // through this name.
        mWeb.addJavascriptInterface(this, "JimiApp");
        // The page is requested for the logged-in org id saved in SharedPre.
        String url = getUrl(SharedPre.mSharedPre.getUserOrgId());
        mWeb.loadUrl(url);
    }

    private String getUrl(String userId) {
        // This map mirrors the query string built below, and the sign is computed from it. Any
        // parameter added to one must be added to the other.
        Map<String, String> params = new HashMap<String, String>();
        params.put("ver", "1");
        params.put("method", "queryCustomerTree");
        params.put("accessToken", SharedPre.getInstance(MainApplication.getInstance()).getToken());
        params.put("loginOrgId", userId);
        params.put("sysType", "android");
        params.put("language", Functions.language(this));

        StringBuffer sb = null;
        // A "/" is appended only when the host contains no slash at all; otherwise "api/custTree?"
        // is added directly to the host as given.
        if (Constant.API_HOST.lastIndexOf("/") == -1) {
            sb = new StringBuffer(Constant.API_HOST + "/");
        } else {
            sb = new StringBuffer(Constant.API_HOST);
        }
        sb.append("api/custTree?");
        sb.append("ver=").append("1");
        sb.append("&method=").append("queryCustomerTree");
        sb.append("&accessToken=").append(SharedPre.getInstance(MainApplication.getInstance()).getToken());
        sb.append("&loginOrgId=").append(userId);
        sb.append("&sysType=").append("android");
        sb.append("&language=").append(Functions.language(this));
        // The sign goes last and is computed from the map, not from the string built so far.
        sb.append("&sign=" + Functions.generateSign(this, params));
        return sb.toString();
    }

    /**
     * Called by the page's JavaScript, on the WebView's JavaScript thread rather than the main
     * thread. isNormalUser is set whenever the picked id matches the logged-in org id, ignoring
     * case. The user is switched only when the id differs from the current user's orgId.
     */
    @JavascriptInterface
    public void swithUser(String userId, String nickName, String loginUser) {
        // 判断是否是普通用户
        if (SharedPre.mSharedPre.getUserOrgId().equalsIgnoreCase(userId)) {
            GlobalData.isNormalUser = true;
        } else {
            GlobalData.isNormalUser = false;
        }
        // 判断是否切换用户
        if (!userId.equalsIgnoreCase(GlobalData.getUser().orgId)) {
            UserInfo userInfo = GlobalData.getUser();
            // The existing UserInfo object is changed and then stored back through setUser.
            userInfo.orgId = userId;
            userInfo.name = nickName;
            userInfo.loginUser = loginUser;
            GlobalData.setUser(userInfo);

            Intent intent = new Intent();
            intent.putExtra("nickname", nickName);
            intent.putExtra("userid", userId);
            // The caller gets result code 55 with the new nickname and user id.
            setResult(55, intent);

            EventBusModel eventBusModel = new EventBusModel(7);
            eventBusModel.flag = "REFRESH_DATE";
            EventBus.getDefault().post(eventBusModel);
        }
        // The screen finishes even when the current user is picked again, with no result set.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregistered first, so no event reaches the activity while it is being torn down.
        EventBus.getDefault().unregister(this);
        closeProgressDialog();
        Functions.closeIMM(this, mNullView);
        clearWebViewCache();
        super.onDestroy();
    }

    public void clearWebViewCache() {
        mWeb.clearCache(true);
        mWeb.clearHistory();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView history while it can go back; only then does it reach the
        // normal handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWeb.canGoBack()) {
            mWeb.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
