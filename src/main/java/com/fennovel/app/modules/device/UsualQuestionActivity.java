/*
 * Shows a page of common questions in a WebView, loaded from a URL built from the API host with
 * fixed version and method query parameters. onCreate configures the WebView and starts the load
 * in one step. The WebViewClient shows a loading dialog while no back history exists, closes it
 * when a page finishes, and reveals a placeholder view on load errors. The navigation back button
 * and the hardware back key both step back through web history first. Cache and history are
 * cleared when the activity is destroyed.
 */
package com.fennovel.app.modules.device;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.Constant;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 *  常见问题
 *
 */
@ContentView(R.layout.activity_usual_question)
public class UsualQuestionActivity extends BaseActivity {
	private String TAG="UsualQuestionActivity...";
	@ViewInject(R.id.device_usualqusetion_webView)
	private WebView mWeb;
	@ViewInject(R.id.device_null_view)
	private View mNullView;
	
	private WebSettings settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);		
		// setWebSettings both configures the WebView and calls loadUrl, so this is the only place
		// the page load starts.
		setWebSettings();

	}

	@Override
	public void initNavigationBar() {
		getNavigation().setNavTitle(mLanguageUtil.getString("mine_question_text"));
		getNavigation().setShowBackButton(false);
		// Steps back through web history while there is any, and closes the activity only from the
		// first page.
		getNavigation().findViewById(R.id.views_nav_back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWeb.canGoBack()) {
					mWeb.goBack();
				}else {
					finish();
				}
			}
		});
	}

	/**
	 * Joins the host and path with exactly one slash, whether or not API_HOST already ends with
	 * one. For example, host "H" gives "H/api/question?ver=2&method=getQuestionPage".
	 */
	private String getUrl() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(Constant.API_HOST + new String((Constant.API_HOST.endsWith("/") ? "" : "/")));
		buffer.append("api/question?");
		String ver = "2";
		buffer.append("ver=");
		buffer.append(ver);
		
		String method_ = "getQuestionPage";
		buffer.append("&method=");
		buffer.append(method_);
		log(buffer.toString());
		return buffer.toString();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setWebSettings(){
		
		mWeb.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		settings = mWeb.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setSupportZoom(true);  
		settings.setBuiltInZoomControls(true);  
		settings.setDisplayZoomControls(true);  
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); 
		settings.setLoadWithOverviewMode(true);
		settings.setDomStorageEnabled(true);

		// Serves cached copies even when stale and goes to the network only when nothing is
		// cached.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		mWeb.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The dialog appears only while there is no back history, such as on the first
				// page. Links followed inside the page load without it.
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
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				showToast(getString(R.string.protocol_send_failure_and_error_code));
				// Nothing in this class hides the placeholder again after an error.
				mNullView.setVisibility(View.VISIBLE);
			}
		});
		mWeb.loadUrl(getUrl());

	}		


	@Override
	protected void onDestroy() {
		clearWebViewCache();
		super.onDestroy();
	}

	public void clearWebViewCache() {
		// Passing true also removes the WebView's disk cache files, not only memory.
		mWeb.clearCache(true);
		mWeb.clearHistory();
	}

	/**
	 * 拦截返回键 使WebView能够后退网页
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the key only when a history step is possible. Otherwise the default back
		// handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWeb.canGoBack()) {
			mWeb.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
