/*
 * Abstract base for the app's swipe-back activities that sets up shared screen chrome and offers
 * common helpers. onCreate styles the status bar, enables swipe-back, injects annotated views and
 * registers the activity with the application and with AppManager. It then looks up the optional
 * nav_bar, lets the subclass configure it, and wires its back button to finish. onResume and
 * onPause report page start and end to the analytics SDK, and onDestroy unregisters from
 * AppManager. The other methods wrap toasts, logging, Handler messages, a single wait dialog,
 * activity launches with an optional request code, and layout inflation.
 */
package com.fennovel.app.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.AppManager;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.service.ServiceProcessProxy;
import com.fennovel.app.views.NavigationView;
import com.fennovel.app.views.WaitProgressDialog;
import com.fennovel.app.views.swipbacklayout.SwipeBackActivity;
import com.lidroid.xutils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class BaseActivity extends SwipeBackActivity {
    /**
     * Called from onCreate after mNavigation is looked up and before the back listener is
     * attached. Subclasses must allow for mNavigation being null.
     */
    public abstract void initNavigationBar();

    protected Activity activity;
    protected NavigationView mNavigation;
    protected ImageHelper mImageHelper;

    protected WaitProgressDialog mProgressDialog = null;
    protected ServiceProcessProxy mSProxy;
    protected LanguageUtil mLanguageUtil = LanguageUtil.getInstance();
    private boolean shouldChangeStatusBar = true;

    @Override
    protected void onResume() {
        super.onResume();
        // The simple class name is used as the page name, so each subclass is tracked as its own
        // page. This onPageStart pairs with onPageEnd in onPause.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
        this.classLog("onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
        this.classLog("onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.classLog("onDestroy");
        // Pairs with AppManager.addActivity in onCreate, so the manager does not keep hold of a
        // destroyed activity.
        AppManager.removeActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Styles a white status bar with fitsSystemWindows so content starts below it.
        // autoDarkModeEnable lets the library switch icon colour so the icons stay visible on the
        // light bar.
        if (shouldChangeStatusBar)
            ImmersionBar.with(this).fitsSystemWindows(true).statusBarColor(R.color.c_white).autoDarkModeEnable(true).init();
        setSwipeBackEnable(true);
        getSwipeBackLayout().setEdgeTrackingEnabled(1);
        // xUtils injection binds annotated fields and can set the content view from a layout
        // annotation. It has to run before the nav_bar lookup below, which needs the layout to be
        // in place.
        ViewUtils.inject(this);
        this.activity = this;
        MainApplication.getInstance().addActivity(this);
        this.classLog("onCreate");
        mImageHelper = new ImageHelper(this);
        // The nav_bar view is optional. Layouts without it leave mNavigation null, which the check
        // below and initNavigationBar must handle.
        mNavigation = (NavigationView) Functions.findViewById(this, R.id.nav_bar);
        initNavigationBar();
        AppManager.addActivity(this);
        if (mNavigation != null) {
            // Set after initNavigationBar without checking for an existing listener, unlike
            // BaseFragment, so back here always finishes the activity.
            getNavigation().setOnBackClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    finish();
                }
            });
        }
        // If getting the service proxy fails, the exception is only printed and mSProxy stays
        // null, so subclasses must check it before use.
        try {
            mSProxy = ServiceProcessProxy.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        initImmersionBar();
    }

    /**
     * Runs at the end of onCreate. It is empty here so that subclasses can add their own bar
     * styling after the default set above.
     */
    protected void initImmersionBar(){}

    /**
     * 判断该Activity的theme是否为Translucent或者Floating.
     *
     * @return true if the theme is translucent or floating.
     */
    private boolean isTranslucentOrFloating() {
        boolean isTranslucentOrFloating = false;
        try {
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            isTranslucentOrFloating = (boolean) m.invoke(null, ta);
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }

    private boolean fixOrientation() {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo o = (ActivityInfo) field.get(this);
            o.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public ImageHelper getImageLoaderHelper() {
        return mImageHelper;
    }

    public void showToast(String msg, int duration) {
        ToastUtil.showToast(this, msg, duration);
    }

    public void showToast(int id, int duration) {
        ToastUtil.showToast(this, id, duration);
    }

    /**
     * The short overloads pass 1000 as the duration to ToastUtil.
     */
    public void showToast(String msg) {
        showToast(msg, 1000);
    }

    public void showToast(int id) {
        showToast(id, 1000);
    }

    public void log(String msg) {
        LogUtil.e(msg);
    }

    public void log(String tag, String msg) {
        LogUtil.e(tag, msg);
    }

    /**
     * Tags each message with the concrete subclass name, so lifecycle logs show which screen wrote
     * them.
     */
    public void classLog(String msg) {
        LogUtil.e(this.getClass().getSimpleName(), msg);
    }

    public NavigationView getNavigation() {
        return mNavigation;
    }

    public void sendMessage(Handler handler, int what) {
        sendMessage(handler, what, null);
    }

    public void sendMessage(Handler handler, int what, Object obj) {
        // Builds a new Message on every call. handler must not be null; obj may be null, as the
        // two-argument overload passes.
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    public void sendMessageDelayed(Handler handler, int what, long delayTime) {
        sendMessageDelayed(handler, what, null, delayTime);
    }

    public void sendMessageDelayed(Handler handler, int what, Object obj, long delayTime) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        // delayTime is in milliseconds, counted from the moment of the call.
        handler.sendMessageDelayed(msg, delayTime);
    }

    public void showProgressDialog(String msg, boolean cancelable) {
        // Dismisses any open dialog first, so mProgressDialog tracks at most one wait dialog.
        closeProgressDialog();
        String txt = getString(R.string.common_sending_request);
        // An empty msg falls back to the default sending-request text. msg must not be null,
        // because equals is called on it.
        if (!msg.equals("")) {
            txt = msg;
        }
        mProgressDialog = new WaitProgressDialog();
        mProgressDialog.show(BaseActivity.this, txt, cancelable);
    }

    public void showProgressDialog(String msg) {
        this.showProgressDialog(msg, true);
    }

    public void showProgressDialog(int id) {
        this.showProgressDialog(getString(id), true);
    }

    public void showProgressDialog(int id, boolean cancelable) {
        this.showProgressDialog(getString(id), cancelable);
    }

    public void doFinish() {
        // Finishes through the activity field set in onCreate, which refers to this same instance.
        activity.finish();
    }

    public void closeProgressDialog() {
        if (null != mProgressDialog) {
            mProgressDialog.dismiss();
        }
    }

    public void startActivity(Class<?> cls) {
        startActivity(cls, null, -1);
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        startActivity(cls, bundle, -1);
    }

    public void startActivity(Class<?> cls, int requestCode) {
        startActivity(cls, null, requestCode);
    }

    public void startActivity(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, cls);
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        // A negative requestCode, such as the -1 the shorter overloads pass, starts the activity
        // without expecting a result. A value of 0 or more goes through startActivityForResult.
        if (requestCode >= 0) {
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
    }

    public LayoutInflater getLayout() {
        return (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View getLayout(int resId) {
        // Inflates with a null parent, so the root's XML layout params are ignored until the view
        // is added to a container.
        return getLayout().inflate(resId, null);
    }

    /**
     * 是否无网络
     */
    public boolean isNetworkDisable() {
        // Treats network state 0 as no connection; any other value counts as connected.
        if (Functions.getNetworkState(this) == 0) {
            return true;
        }else {
            return false;
        }
    }

    public String getText(TextView textView) {
        return textView.getText().toString();
    }
    public int dip2px(float dpValue) {
        // Rounds to the nearest pixel. For example, at density 2.0, 10.3 dp gives 20.6 + 0.5 =
        // 21.1, which is cast to 21.
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
