/*
 * Abstract base for the app's fragments, built on the immersion-bar fragment class, offering the
 * same kind of helpers as BaseActivity plus a second wait dialog kept for BLE use. Setup happens
 * in onActivityCreated: views are injected into getView(), the host is stored in mRootActivity,
 * and the optional nav_bar is found before the subclass's initNavigationBar runs. Only if that
 * leaves no back listener does the default one pop the fragment through MainActivity. Toasts are
 * shown only while the fragment is resumed, and onDestroy closes whichever dialogs are still
 * showing.
 */
package com.fennovel.app.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.gyf.immersionbar.components.SimpleImmersionFragment;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.service.ServiceProcessProxy;
import com.fennovel.app.views.NavigationView;
import com.fennovel.app.views.WaitProgressDialog;
import com.lidroid.xutils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends SimpleImmersionFragment {

    protected NavigationView mNavigation;
    protected WaitProgressDialog mProgressDialog = null;
    protected WaitProgressDialog mProgressDialogForBle = null;

    protected ServiceProcessProxy mSProxy;
    protected LanguageUtil mLanguageUtil = LanguageUtil.getInstance();
    protected Activity mRootActivity;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.classLog("onActivityCreated");
        ViewUtils.inject(this, getView());
        // Both branches store getActivity(). getMainActivity later casts mRootActivity back when
        // the host is a MainActivity.
        if (getActivity() instanceof MainActivity) {
            mRootActivity = (MainActivity) getActivity();
        } else {
            mRootActivity = getActivity();
        }
        // Searched in the fragment's own view rather than the activity's, so each fragment has its
        // own optional nav_bar.
        mNavigation = (NavigationView) Functions.findViewById(getView(), R.id.nav_bar);
        initNavigationBar();
        // The default back action is installed only when initNavigationBar left no listener, so a
        // subclass can take over back handling there.
        if (mNavigation != null && getNavigation().checkBackClickListenerIsNull()) {
            getNavigation().setOnBackClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // getMainActivity returns null for any host other than MainActivity, so this
                    // default handler works only inside MainActivity.
                    getMainActivity().popFragment();
                }
            });
        }
        try {
            mSProxy = ServiceProcessProxy.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        classLog("onHiddenChanged");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only page start and end are reported here, not the session onResume/onPause calls that
        // BaseActivity makes.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        this.classLog("onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        this.classLog("onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.classLog("onDestroy");
        // Dismisses the request and BLE dialogs only while they are still showing.
        if (mProgressDialog != null && mProgressDialog.isShow()) {
            this.closeProgressDialog();
        }
        if (mProgressDialogForBle != null && mProgressDialogForBle.isShow()) {
            this.closeProgressDialogForBle();
        }
    }

    @Override
    public void initImmersionBar() {
        // With no visible nav bar, the bars are styled white and content is not fitted to system
        // windows. Otherwise the nav bar view is registered as the title bar, so the library
        // offsets it by the status bar height.
        if (mNavigation == null || mNavigation.getVisibility() == View.GONE) {
            ImmersionBar.with(this).barColor(R.color.c_white).autoStatusBarDarkModeEnable(true).fitsSystemWindows(false).autoNavigationBarDarkModeEnable(false).navigationBarEnable(false).keyboardEnable(false).init();
        } else {
            ImmersionBar.setTitleBar(getActivity(), mNavigation);
        }
    }

    /**
     * Called in onActivityCreated after mNavigation is looked up, which may be null. Setting a
     * back listener here prevents the default popFragment listener from being installed.
     */
    public abstract void initNavigationBar();

    public void showToast(String msg, int duration) {
        // The isResumed guard drops toasts requested while the fragment is not resumed, for
        // example from callbacks that arrive after onPause.
        if (isResumed()) {
            ToastUtil.showToast(mRootActivity, msg, duration);
        }
    }

    public void showToast(int id, int duration) {
        if (isResumed()) {
            ToastUtil.showToast(mRootActivity, id, duration);
        }
    }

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

    public void classLog(String msg) {
        LogUtil.e(this.getClass().getSimpleName(), msg);
    }

    public NavigationView getNavigation() {
        return mNavigation;
    }

    /**
     * Returns mRootActivity cast to MainActivity, or null under any other host. getImageHelper and
     * the default back handler use the result without a null check.
     */
    public MainActivity getMainActivity() {
        if (getActivity() instanceof MainActivity) {
            return (MainActivity) mRootActivity;
        }
        return null;
    }

    /**
     * 处理界面返回事件
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false by default. Subclasses override it to report a key as handled.
        return false;
    }


    public ImageHelper getImageHelper() {
        return getMainActivity().getmImageHelper();
    }

    public void showProgressDialog(String msg, boolean cancelable) {
        // Closes any earlier request dialog so only one is tracked; the BLE dialog is left open.
        closeProgressDialog();
        String txt = getString(R.string.common_sending_request);
        // An empty msg uses the default sending-request text, and a null msg throws on equals.
        if (!msg.equals("")) {
            txt = msg;
        }
        mProgressDialog = new WaitProgressDialog();
        // This dialog is shown on getActivity(), while the BLE dialog uses mRootActivity. After
        // onActivityCreated both refer to the same host.
        mProgressDialog.show(getActivity(), txt, cancelable);
    }

    public void showProgressDialogForBle(String msg, boolean cancelable) {
        // Closes the regular request dialog and any earlier BLE one. The BLE dialog lives in its
        // own field and is dismissed only by closeProgressDialogForBle.
        closeProgressDialog();
        closeProgressDialogForBle();
        String txt = getString(R.string.common_sending_request);
        if (!msg.equals("")) {
            txt = msg;
        }
        mProgressDialogForBle = new WaitProgressDialog();
        mProgressDialogForBle.show(mRootActivity, txt, cancelable);
    }

    public void closeProgressDialogForBle() {
        if (null != mProgressDialogForBle) {
            mProgressDialogForBle.dismiss();
        }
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

    public LayoutInflater getLayout() {
        // Gets the inflater from the host activity, so the fragment must be attached when this is
        // called.
        return (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View getLayout(int resId) {
        return getLayout().inflate(resId, null);
    }

    public void startActivity(Class<?> cls, Bundle bundle, int requestCode) {
        // The Intent is built from mRootActivity, so this must run after onActivityCreated.
        // Calling startActivityForResult on the fragment sends the result back to this fragment's
        // onActivityResult.
        Intent intent = new Intent(mRootActivity, cls);
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        if (requestCode >= 0) {
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
    }

    public View findViewById(int id) {
        // Searches only inside the fragment's view. getView() is null before the view is created
        // and after it is destroyed, and this call would throw then.
        return getView().findViewById(id);
    }

    public void sendMessage(Handler handler, int what) {
        sendMessage(handler, what, null);
    }

    /**
     * handler must not be null; obj may be null.
     */
    public void sendMessage(Handler handler, int what, Object obj) {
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

    public String getText(TextView textView) {
        // Converts the shown CharSequence to a String; textView must not be null.
        return textView.getText().toString();
    }
}
