/*
 * Hosts the app's bottom-tab shell. It injects its layout, picks the tab labels and fragment set
 * from the user type, and shows one of four fragments at a time, switching them when a radio
 * button is checked or an EventBus event arrives. Further screens are layered over the tabs on a
 * fragment back stack. The back key first asks the top fragment, then pops the stack, then needs a
 * second press within a second to exit. At creation it registers push tags, handles a launching
 * notification tap, and asks a service proxy for user info and the latest version. Replies arrive
 * as EventBusModel events on the main thread, and a version reply drives an UpdateManager whose
 * callbacks show a tagged download dialog and finally open the package installer.
 */
package com.fennovel.app;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.csy.bl.ble.listener.OnBleManagerListener;
import com.google.gson.Gson;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.fennovel.app.common.AppManager;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.PermissionsUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.dealer.main.DealerAlarmMessageFragment;
import com.fennovel.app.dealer.main.DealerMineFragemnt;
import com.fennovel.app.dealer.main.DealerVehicleListFragment;
import com.fennovel.app.dealer.main.DealerVehicleLocationCusFragment;
import com.fennovel.app.entitys.AppVersionInfo;
import com.fennovel.app.entitys.Configure;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.NotifiPushModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.UpdateInfo;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.ad.AdWebViewActivity;
import com.fennovel.app.modules.device.DeviceLocationV3Fragment;
import com.fennovel.app.modules.device.HomeFragment_V1_2;
import com.fennovel.app.modules.device.MineFragment;
import com.fennovel.app.modules.message.MessageFragment;
import com.fennovel.app.service.ServiceProcessProxy;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.utils.FileSaveUtil;
import com.fennovel.app.views.RatePopWindow;
import com.fennovel.app.views.UpdateManageDialog;
import com.fennovel.app.views.WaitProgressDialog;
import com.fennovel.app.yunche.activity.MyVehicleActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@ContentView(R.layout.main_activity)
public class MainActivity extends FragmentActivity implements View.OnClickListener, TagAliasCallback,
        RatePopWindow.RateWindowClickListener, UpdateManager.UpdateCallBack, UpdateManageDialog.OnUpdateEventListener, OnBleManagerListener {
    public static final String TAG = "csy.push";
    private static final String SAVED_CURRENT_ID = "currentId";
    /**
     * Points to the most recently created instance; onCreate assigns it before the logged-out
     * redirect check, so it is set even when that path finishes the activity.
     */
    public static MainActivity instance;
    /**
     * Request code passed to HMS resolveError; onActivityResult matches it to reconnect the Huawei
     * client after the user resolves the error.
     */
    private static final int REQUEST_HMS_RESOLVE_ERROR = 1000;
    /**
     * Alarm tab button. Checking it from code fires the radio group listener, which switches to
     * fragment index 2.
     */
    @ViewInject(R.id.main_rb_alarm)
    private RadioButton mAlerButton;
    @ViewInject(R.id.main_rb_home)
    RadioButton mainHome;
    @ViewInject(R.id.main_rb_list)
    RadioButton listPage;
    @ViewInject(R.id.main_rb_me)
    RadioButton settingsPage;
    @ViewInject(R.id.radio_group)
    private RadioGroup mRadioGroup;
    protected WaitProgressDialog mProgressDialog = null;
    /**
     * True between onResume and onPause; onUpdateResponse reads it to decide whether to cancel the
     * download.
     */
    private boolean isVisible = false;
    /**
     * Root fragments already added by pushRootFragment, so a later push of the same instance shows
     * it instead of adding it again.
     */
    private List<BaseFragment> mRootFragments = new ArrayList<>();
    private FragmentManager mFragmentManager;
    /**
     * Time of the last back press that showed the exit toast; exitApp measures the gap to the next
     * press against it.
     */
    private long mPressBackTime;
    private String mImei = "";
    private NotifiPushModel mModel;
    public boolean mFlag;
    private ImageHelper mImageHelper;
    private ServiceProcessProxy mSProxy;
    /**
     * Update flags from the version reply that lead to the update dialog; replies carrying any
     * other flag are ignored.
     */
    private String FORCED_UPDATE = "1";
    private String REMIND_UPDATE = "0";
    /**
     * Created for each version reply in notifyUpdateDialog and null until the first one arrives.
     */
    private UpdateManager mUpdateManager;
    private UpdateManageDialog mDownloadDialog;

    /**
     * Fragment 的TAG，经销商用户使用 "DealerVehicleLocationCusFragment.class",
     * "DealerVehicleListFragment.class", "DealerAlarmMessageFragment.class",
     * "DealerMineFragemnt.class"
     */

    public List<String> PAGE_TAGS = Arrays.asList("HomeFragment.class", "DeviceLocationV3Fragment.class",
            "MessageFragment.class", "MineFragment.class");

    /**
     * fragment 的Class数组
     */
    private List<Class<? extends BaseFragment>> fragmentClasses = Arrays.asList(HomeFragment_V1_2.class,
            DeviceLocationV3Fragment.class, MessageFragment.class, MineFragment.class);

    /**
     * fragment 的数组
     */
    private List<Fragment> fragments = Arrays.asList(null, null, null, null);
    /**
     * 当前的fragment的下标
     */
    private int currentId = 0;
    /**
     * Id of the radio button currently checked. The group listener unchecks this button before
     * recording the new id, and onEvent resets it to the home button.
     */
    private int mState = R.id.main_rb_home;

    /**
     * Root fragment shown last by pushRootFragment. The next push hides it, and pushing this same
     * instance again is skipped.
     */
    private BaseFragment mLastRootFragemtn;
    /**
     * Kept so the first-launch check below can tell a fresh start from recreation.
     */
    private Bundle mSavedInstanceState;

    public HuaweiApiClient getmHuaweiApiClient() {
        return mHuaweiApiClient;
    }

    /**
     * Built only in initHuaiWeiPush. Its callers, including onActivityResult, are reached only
     * after that method has run.
     */
    private HuaweiApiClient mHuaweiApiClient;
    private SharedPreferences mSharedPreferences;
    private boolean mIsShowWebMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mSavedInstanceState = savedInstanceState;
        // Injection applies @ContentView and fills the @ViewInject fields, so the radio buttons
        // exist before getUserType and initView touch them.
        ViewUtils.inject(this);
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mImageHelper = new ImageHelper(this);

        // A failure here is only logged and leaves mSProxy null for getUserInfo and versionUpdate.
        try {
            mSProxy = ServiceProcessProxy.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        instance = this;
        // The 'flag' extra defaults to false and is exposed publicly as mFlag.
        mFlag = this.getIntent().getBooleanExtra("flag", false);
        mModel = (NotifiPushModel) getIntent().getSerializableExtra("msg_model");
        // A notification tap while logged out is forwarded to SplashActivity with the same model
        // and notification id, and this activity finishes. The early return keeps the
        // user-dependent setup below from running.
        if (mModel != null && !GlobalData.isLogin()) {
            Intent i = new Intent();
            i.setClass(this, SplashActivity.class);
            i.putExtra("msg_click", true);
            i.putExtra("msg_model", mModel);
            i.putExtra("nid", getIntent().getIntExtra("nid", 0));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
            return;
        }
        // Must run before initView, because for platform users it swaps PAGE_TAGS and
        // fragmentClasses, which initFragments indexes.
        getUserType();
        AppManager.addActivity(this);
        MainApplication.getInstance().addActivity(this);
        // The web-map flag is written false on every creation, so the value read back into
        // mIsShowWebMap is false.
        mSharedPreferences = getSharedPreferences("web_map_shared", MODE_PRIVATE);
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putBoolean("is_show_web_map", false);
        edit.commit();
        mIsShowWebMap = mSharedPreferences.getBoolean("is_show_web_map", false);
        Log.e("yzy", "onCreate:mSavedInstanceState " + mSavedInstanceState);
        // 第一次打开App 的默认配置
        if (mSavedInstanceState == null) {
            ((RadioButton) mRadioGroup.findViewById(mState)).setChecked(true);
        }

        // On a fresh launch the home button is checked just above, before initialMenu installs the
        // listener, so no switch fires from it and initFragments shows index 0 itself. On
        // recreation the saved tab index is used instead.
        initView(savedInstanceState);

        // Marks the app as running; the exit paths save false.
        SharedPre.getInstance(this).saveAppstatus(true);

        //Android 6.0 及以上需要动态申请权限
        if (Build.VERSION.SDK_INT >= 23 && !SharedPre.getInstance(this).getAutoLogin()) {
            // Runtime permissions are requested on API 23 and above only when auto-login is off.
            PermissionsUtil.checkAndRequestPermissions(this);
        }

        // This call runs notifiClick as its last step, after initialMenu has installed the
        // listener, so checking the alarm tab there already switches fragments.
        setPushsAliasAndTagsByPlatform();
        // On API 23 and above the version check needs write-storage permission to be granted
        // already. Older versions grant permissions at install time, so there the check always
        // runs.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {

                versionUpdate("TAG_SHOW_UPDATE_INFO");
            }
        } else {
            versionUpdate("TAG_SHOW_UPDATE_INFO");
        }
        // The reply arrives as the GetDesUserInfo success event, and onEventMainThread saves it to
        // SharedPre.
        getUserInfo();
    }

    /**
     * Relabels the home and list tabs by user type. Normal users keep the default fragment set.
     * Platform users also get new top icons and the dealer fragment classes and tags, kept in the
     * same index order: home, list, alarm, me. Any other type leaves labels and lists unchanged.
     */
    private void getUserType() {
        String userType = GlobalData.getUser().userType;

        if (userType.equals( C.UserType.NORMAL_USER)){
            mainHome.setText("云车");
            listPage.setText("定位");
        }else if (userType.equals( C.UserType.PLATFORM )){
            mainHome.setText("定位");
            listPage.setText("车辆");

            Drawable drawable = MainActivity.this.getResources().getDrawable(R.drawable.app_menu_location);
            // setCompoundDrawables uses the drawable's bounds, so they are set here to its minimum
            // size before attaching.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mainHome.setCompoundDrawables(null, drawable, null, null);

            Drawable yuncheDrawable = MainActivity.this.getResources().getDrawable(R.drawable.app_menu_yunche);
            yuncheDrawable.setBounds(0, 0, yuncheDrawable.getMinimumWidth(), yuncheDrawable.getMinimumHeight());
            listPage.setCompoundDrawables(null, yuncheDrawable, null, null);
            // Arrays.asList gives fixed-size lists, matching the four slots of the fragments list.
            PAGE_TAGS = Arrays.asList("DealerVehicleLocationCusFragment.class",
                    "DealerVehicleListFragment.class", "DealerAlarmMessageFragment.class",
                    "DealerMineFragemnt.class");
            fragmentClasses = Arrays.asList(
                    DealerVehicleLocationCusFragment.class, DealerVehicleListFragment.class,
                    DealerAlarmMessageFragment.class, DealerMineFragemnt.class);

        }
    }

    private void getUserInfo() {
        mSProxy.Method("GetDesUserInfo");
    }

    /**
     * 显示权限提示弹窗
     */
    public void showPermissionsEffectDialog() {
        // Non-cancelable prompt shown after storage permission is denied. OK re-requests it with
        // code 11, which handleGrantResults watches, so another denial shows this dialog again.
        // Exit clears the user, marks the app stopped, cancels all notifications and finishes.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(LanguageUtil.getInstance()
                .getString("permissions_request_external_storage"))
                .setPositiveButton(LanguageUtil.getInstance().getString("common_text_OK"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            @RequiresApi(api = Build.VERSION_CODES.M)
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        11);
                            }
                        })
                .setNegativeButton(LanguageUtil.getInstance().getString("common_text_exit"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                GlobalData.setUser(null);
                                SharedPre.getInstance(MainActivity.this)
                                        .saveAppstatus(false);
                                NotificationManager manager = (NotificationManager) getSystemService(
                                        NOTIFICATION_SERVICE);
                                manager.cancelAll();
                                finish();
                            }
                        });
        dialog.setCancelable(false);
        AlertDialog createDialog = dialog.create();
        createDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        handleGrantResults(requestCode, grantResults);
    }

    /**
     * Only request code 11 is handled. An empty result array, as when the request is interrupted,
     * is ignored; a first entry other than granted reopens the prompt.
     */
    private void handleGrantResults(int requestCode, int[] grantResults) {
        if (requestCode == 11) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showPermissionsEffectDialog();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.e(TAG, "===onNewIntent==处理通知栏事件");
        mModel = (NotifiPushModel) intent.getSerializableExtra("msg_model");
        if (mModel != null && intent.getBooleanExtra("msg_click", false)) {
            NotificationManager manager = (NotificationManager) getSystemService(
                    NOTIFICATION_SERVICE);

            manager.cancel(intent.getIntExtra("nid", 0));
            // Ad pushes open the ad page only when stored login data and user info are present and
            // the click URL is non-empty; otherwise nothing happens.
            if (mModel.type.equalsIgnoreCase("ad")) {
                if (FileSaveUtil.getObject(this) != null && !(SharedPre.getInstance(this).getUserInfo().isEmpty())) {//判断有没有登录
                    if (mModel.clickUrl == null || mModel.clickUrl.isEmpty()) {
                        return;
                    }
                    Intent webIntent = new Intent(this, AdWebViewActivity.class);
                    webIntent.putExtra("mUrl", mModel.clickUrl);
                    webIntent.putExtra("clear", true);
                    startActivity(webIntent);
                }

            } else if (mModel.type.equalsIgnoreCase("cancleVehicleShare")) {//通知栏跳转
                // Share-cancel pushes open the vehicle screen for the pushed IMEI.
                mImei = mModel.imei;
                Intent intent1 = new Intent(this, MyVehicleActivity.class);
                intent1.putExtra("imei", mImei);
                Log.e("yzy", "onNewIntent: " + mImei);
                startActivity(intent1);
            } else {
                // Any other type is treated as an alarm. Checking the alarm tab fires the group
                // listener and switches to index 2, then a type 3 'turn_alarm_msg' event is
                // posted.
                mAlerButton.setChecked(true);
                EventBusModel event = new EventBusModel();
                event.type = 3;
                event.flag = "turn_alarm_msg";
                event.caller = "turn_alarm_msg";
                EventBus.getDefault().post(event);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(MainActivity.this);
        // Lets onUpdateResponse tell whether the activity is in the foreground.
        isVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
        MobclickAgent.onPause(MainActivity.this);
    }

    /**
     * When a download dialog is present and the manager is still awaiting the user's choice, the
     * dialog is removed at once and the pending download is cancelled. A download that is not
     * awaiting is left alone.
     */
    private void checkUpdateState() {
        if (mUpdateManager != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            UpdateManageDialog manageDialog = (UpdateManageDialog) fragmentManager.findFragmentByTag("DownloadDialog");
            if (manageDialog != null) {
                //如果在等待下载状态
                if (mUpdateManager.isAwait()) {
                    //清除掉
                    fragmentManager.beginTransaction().remove(manageDialog).commitNowAllowingStateLoss();
                    //需要关闭线程
                    mUpdateManager.cancelDownload();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.removeActivity(this);
        if ("1".equals("2") && "1".equals(GlobalData.ROOM_TYPE)) {
            if (mHuaweiApiClient != null) {
                mHuaweiApiClient.disconnect();
            }
        }
        // Pairs with the register in onCreate, which runs even on the redirect path, so EventBus
        // stops delivering to this instance.
        EventBus.getDefault().unregister(this);
    }

    private void initView(Bundle savedInstanceState) {
        Log.e("yzy", "onCreate:initView ");
        initFragments(savedInstanceState);
        initialMenu();
    }

    /**
     * Fills the four fragment slots in tab order. Each slot first looks up a fragment by its
     * PAGE_TAGS tag, which finds fragments the manager restored after recreation; otherwise the
     * class is instantiated reflectively, which needs a public no-argument constructor. Restored
     * fragments are hidden so that switchFragment shows just one. The fragments list is
     * fixed-size, so only set is used on it.
     */
    private void initFragments(Bundle savedInstanceState) {
        mFragmentManager = getSupportFragmentManager();
        // 通过TAG去取出存储的Fragment
        for (int i = 0; i < fragments.size(); i++) {
            fragments.set(i, mFragmentManager.findFragmentByTag(PAGE_TAGS.get(i)));
            if (fragments.get(i) == null) {
                try {
                    fragments.set(i, (Fragment) fragmentClasses.get(i).newInstance());
                } catch (Exception e) {
                    e.printStackTrace();

                    Log.e("yzy", "onCreate:initView initFragments" + e);
                }
            }
            if (fragments.get(i).isAdded()) {
                mFragmentManager.beginTransaction().hide(fragments.get(i)).commitAllowingStateLoss();
            }
        }

        // 设置当前应该选中的那个tab的下标
        if (savedInstanceState != null) {
            // Restores the tab index written by onSaveInstanceState, falling back to 0.
            int id = savedInstanceState.getInt(SAVED_CURRENT_ID, 0);
            if (id < 0 || id > 4) {
                id = 0;
            }
            currentId = id;
        }
        // Shows the chosen tab through the non-animated overload.
        switchFragment(currentId, false);
    }

    private void switchFragment(int position) {
        switchFragment(position, true);
    }

    /**
     * Saves the current tab index for initFragments to restore.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SAVED_CURRENT_ID, currentId);
    }

    /**
     * 切换Fragment
     *
     * @param position
     * @param showAnimation
     */
    private void switchFragment(int position, boolean showAnimation) {
        // Hides the current tab and shows the target, adding it first under its PAGE_TAGS tag if
        // needed so initFragments can find it after recreation. Switching to the current index
        // hides and then shows the same fragment. currentId is updated last, so the next call
        // hides this one. commitAllowingStateLoss lets a switch after onSaveInstanceState go
        // through.
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        if (fragments.get(position).isAdded()) {
            transaction.hide(fragments.get(currentId));
            transaction.show(fragments.get(position));
        } else {
            transaction.hide(fragments.get(currentId));
            transaction.add(R.id.app_main_fragment_container, fragments.get(position), PAGE_TAGS.get(position));
            transaction.show(fragments.get(position));
        }
        if (showAnimation) {
            transaction.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.commitAllowingStateLoss();
        } else {
            transaction.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.commitAllowingStateLoss();
        }
        currentId = position;
    }

    /**
     * Sends the installed versionName to the proxy as GetAppVersionInfo. The answer comes back
     * through onEventMainThread with the caller 'MainActivity.versionUpdate'. A missing package is
     * only logged.
     */
    private void versionUpdate(String tag) {
        String versionName;
        try {
            PackageInfo packageInfo = MainApplication.getInstance().getPackageManager()
                    .getPackageInfo(getPackageName(), 0);
            String packageName = packageInfo.packageName;
            versionName = getApplicationContext().getPackageManager()
                    .getPackageInfo(getPackageName(), 0).versionName;

            LogUtil.e("localVersion == ", versionName);

            mSProxy.Method("GetAppVersionInfo", versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    // 初始化底部的菜单
    private void initialMenu() {
        // The listener unchecks the previous button through mState, records and checks the new
        // one, then maps it to a fragment index: home 0, list 1, alarm 2, me 3. For example,
        // checking the alarm button hides the current tab, shows index 2 and posts 'msg_refresh'.
        // Calling this again replaces the earlier listener.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                ((RadioButton) mRadioGroup.findViewById(mState)).setChecked(false);
                mState = checkedId;
                ((RadioButton) mRadioGroup.findViewById(checkedId)).setChecked(true);

                switch (checkedId) {
                    case R.id.main_rb_alarm:
                        switchFragment(2, false);
                        tabClicked(2);
                        break;
                    case R.id.main_rb_home:
                        switchFragment(0, false);
                        tabClicked(0);
                        break;
                    case R.id.main_rb_list:
                        switchFragment(1, false);
                        tabClicked(1);
                        break;
                    case R.id.main_rb_me:
                        switchFragment(3, false);
                        tabClicked(3);
                        break;
                }
            }
        });
    }

    /**
     * @param index 底部tab的下标
     */
    private void tabClicked(int index) {
        // Posts one event per tab, matched by flag in other subscribers: alarm posts
        // 'msg_refresh', home posts 'refreshDeviceList' and list posts 'main_tab_first_click'. The
        // me tab posts nothing.
        if(index == 2) {
            EventBusModel event = new EventBusModel();
            event.flag = "msg_refresh";
            event.caller = "msg_refresh";
            EventBus.getDefault().post(event);
        } else if(index == 0) {
            EventBusModel event = new EventBusModel();
            event.flag = "refreshDeviceList";
            event.caller = "refreshDeviceList";
            EventBus.getDefault().post(event);
        } else if( index == 1 ) {
            EventBusModel event = new EventBusModel();
            event.flag = "main_tab_first_click";
            event.flag = "main_tab_first_click";
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Handles the notification that launched this activity. It reads the extras from getIntent
     * rather than from a new intent and needs both the mModel set in onCreate and the 'msg_click'
     * extra. It runs at the end of setPushsAliasAndTagsByPlatform.
     */
    private void notifiClick() {
        LogUtil.e("MainAct---notifiClick");
        if (mModel != null && this.getIntent().getBooleanExtra("msg_click", false)) {
            if (mModel.type.equalsIgnoreCase("cancleVehicleShare")) {
                mImei = mModel.imei;
                Intent intent1 = new Intent(this, MyVehicleActivity.class);
                intent1.putExtra("imei", mImei);
                Log.e("cjk", "notifiClick:cancleVehicleShare");
                startActivity(intent1);
            } else {
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                // Alarm taps cancel the notification by its 'nid' extra. Checking the alarm tab
                // then switches to index 2, and a type 3 'turn_alarm_msg' event is posted.
                manager.cancel(this.getIntent().getIntExtra("nid", 0));
                mImei = mModel.imei;
                Log.e("cjk", "notifiClick:AlarmActivity");
                mAlerButton.setChecked(true);
                EventBusModel event = new EventBusModel();
                event.type = 3;
                event.flag = "turn_alarm_msg";
                event.caller = "turn_alarm_msg";
                EventBus.getDefault().post(event);
            }

        }
    }

    /**
     * 栈底的fragmen 可以替换，自身就记录上一次的fragment 替换同类型的
     *
     * @param fragment
     */
    public synchronized void pushRootFragment(BaseFragment fragment) {

        // Skips null and the instance that is already the root. Otherwise the whole back stack is
        // popped synchronously and the previous root hidden. The new root is then shown if it was
        // added before, or added under its class name and remembered in mRootFragments.
        if (fragment != null && (mLastRootFragemtn != fragment)) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            while (fragmentManager.getBackStackEntryCount() != 0) {
                fragmentManager.popBackStackImmediate();
            }

            if (mLastRootFragemtn != null) {
                transaction.hide(mLastRootFragemtn);
            }
            if (mRootFragments.contains(fragment)) {
                transaction.show(fragment);
            } else {
                transaction.add(R.id.app_main_fragment_container, fragment,
                        fragment.getClass().getName());
                mRootFragments.add(fragment);
            }
            mLastRootFragemtn = fragment;
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Adds the fragment over the container with slide animations and records it on the back stack
     * under its class name, so a back press pops it.
     */
    public synchronized void pushFragment(BaseFragment fragment) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.app_main_fragment_slide_left_enter,
                R.anim.app_main_fragment_slide_left_exit,
                R.anim.app_main_fragment_slide_right_enter,
                R.anim.app_main_fragment_slide_right_exit);
        // If the top entry already carries this class name, the push is dropped, so a repeated tap
        // cannot stack two screens of the same class. Plain commit is used here, and it throws if
        // called after onSaveInstanceState, unlike the state-loss commits elsewhere.
        int entryCount = fragmentManager.getBackStackEntryCount();
        if (entryCount != 0) {//得到之前fragment 在栈中的index
            FragmentManager.BackStackEntry e = fragmentManager.getBackStackEntryAt(entryCount - 1);
            if (e.getName().equals(fragment.getClass().getName())) {
                return;
            }
        }
        transaction.add(R.id.app_main_fragment_container, fragment,
                fragment.getClass().getName());
        transaction.addToBackStack(fragment.getClass().getName());
        transaction.commit();
    }

    /**
     * Schedules an asynchronous pop of the top entry and reports whether one existed; onKeyDown
     * uses the result to decide whether to move on to exiting.
     */
    public synchronized boolean popFragment() {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            return true;
        }
        return false;
    }

    // 检查网络
    public boolean isNetworkDisable() {
        // True when Functions.getNetworkState reports 0.
        return Functions.getNetworkState(this) == 0;
    }

    public ImageHelper getmImageHelper() {
        return mImageHelper;
    }

    /**
     * Gives the fragment on top of the back stack the first chance to consume the key; it is found
     * by the entry name, which pushFragment also uses as its tag. With an empty stack or no
     * matching fragment the key is not intercepted.
     */
    private boolean onKeyDownIntercept(int keyCode, KeyEvent event) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        int entryCount = fragmentManager.getBackStackEntryCount();
        if (entryCount == 0) {
            return false;
        }
        FragmentManager.BackStackEntry e = fragmentManager.getBackStackEntryAt(entryCount - 1);
        BaseFragment fragment = (BaseFragment) fragmentManager.findFragmentByTag(e.getName());
        return fragment != null ? fragment.onKeyDown(keyCode, event) : false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Order is the top fragment, then popping the back stack, then the double-press exit. Only
        // ACTION_DOWN back presses reach the last two steps, and anything unhandled falls through
        // to the default handling.
        if (onKeyDownIntercept(keyCode, event)) {
            return true;
        } else {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                if (popFragment()) {
                    return true;
                } else {
                    if (exitApp(null)) {
                        return true;
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean exitApp(Dialog dialog) {
        // Exit needs two back presses under 1000 ms apart. For example, a press at 5000 ms stores
        // that time, shows the toast and returns true. A second press at 5600 ms gives 600 < 1000,
        // so the optional dialog is dismissed, the user cleared, the app marked stopped,
        // notifications cancelled and the process killed.
        boolean pressBackOnce = (System.currentTimeMillis() - mPressBackTime) < 1000;
        if (pressBackOnce) {
            if (dialog != null) {
                dialog.dismiss();
            }
            GlobalData.setUser(null);
            SharedPre.getInstance(this).saveAppstatus(false);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.cancelAll();

            android.os.Process.killProcess(android.os.Process.myPid());

            finish();
            return false;
        } else {
            mPressBackTime = System.currentTimeMillis();
            ToastUtil.showToast(MainActivity.this, getString(R.string.common_tip_exit_app));
            return true;
        }
    }

    private boolean isVilableRate() {
        long rateTime = SharedPre.getInstance(this).getAppRateTime();
        long currentTimeMillis = System.currentTimeMillis();
        // True when no rating time is stored (0), or at least 30 whole days have passed, and
        // Functions.isRateApp approves the package. The 30L makes the product a long, because
        // 2,592,000,000 ms exceeds the int range. For example, 31 elapsed days divide to 1 and
        // pass, while 29 days give 0.
        return (rateTime == 0 || ((currentTimeMillis - rateTime) / (30L * 24 * 60 * 60 * 1000) > 0))
                && Functions.isRateApp(getPackageName());
    }

    // 显示数据加载的对话框
    public void showProgressDialog(String msg, boolean touchoff) {
        // Closes any earlier dialog first, so that only one waiting dialog is tracked in
        // mProgressDialog.
        closeProgressDialog();
        mProgressDialog = new WaitProgressDialog();
        mProgressDialog.show(this, msg, touchoff);
    }

    // 关闭数据加载的对话框
    public void closeProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /*设置极光推送标签
    上传自身的 id_loginUser 和用户类型
     */
    public void setAliasAndTags() {
        // Resuming first lets tags be set again after destroyJPush has stopped the service.
        if (JPushInterface.isPushStopped(getApplicationContext())) {// 防止用户在没登录的时候就清除了JPush
            JPushInterface.resumePush(getApplicationContext());
        }
        // Tags are '<id>_<loginUser>' plus the user type, prefixed 'test_userType_' on the test
        // host or 'userType_' elsewhere. For example, id 12, loginUser 'abc' and type '2' on the
        // live host give {'12_abc', 'userType_2'}. With no user, an empty set is sent. The result
        // reaches gotResult.
        Set<String> tags = new HashSet<String>();

        if (GlobalData.getUser() != null) {
            String alias = GlobalData.getUser().id + "_" + GlobalData.getUser().loginUser;
            tags.add(alias);
            LogUtil.e(TAG, "===oter platform==setAliasAndTagsByPlatform tag" + GlobalData.getUser().id + "_" + GlobalData.getUser().loginUser + "userType:" + GlobalData.getUser().userType);
            if (Constant.API_HOST.equals(Constant.TEST_HOST)) {
                tags.add("test_userType_" + GlobalData.getUser().userType);//判断是否是测试
            } else {
                tags.add("userType_" + GlobalData.getUser().userType);

            }
        }
        JPushInterface.setTags(MainApplication.getInstance(), tags, this);
    }

    /**
     * 按手机厂商设置推送别名和标签
     */
    public void setPushsAliasAndTagsByPlatform() {
        if ("1".equals("2")) {
            if ("2".equals(GlobalData.ROOM_TYPE)) {//小米手机
                String alias = GlobalData.getUser().id + "_" + GlobalData.getUser().loginUser;
                MiPushClient.setAlias(this, alias, null);
                String type;
                if (Constant.API_HOST.equals(Constant.TEST_HOST)) {
                    type = "test_userType_" + GlobalData.getUser().userType;
                } else {
                    type = "userType_" + GlobalData.getUser().userType;
                }
                MiPushClient.setAlias(this, type, null);
                LogUtil.e(TAG, "===isMiuiRom==setAliasAndTagsByPlatform===alias" + alias);
                MiPushClient.subscribe(this, alias, null);
                MiPushClient.subscribe(this, type, null);
                GlobalData.PUSH_TOPIC_USER_ID = GlobalData.getUser().id + "_" + GlobalData.getUser().loginUser;
                GlobalData.PUSH_TOPIC_USER_TYPE = GlobalData.getUser().userType;

            } else if ("1".equals(GlobalData.ROOM_TYPE)) {//华为手机
                LogUtil.e(TAG, "===isHuaweiRom==setAliasAndTagsByPlatform");
                initHuaiWeiPush();
            } else {
                LogUtil.e(TAG, "===oter platform==setAliasAndTagsByPlatform");
                setAliasAndTags();
            }
        } else {
            LogUtil.e(TAG, "===oter platform==setAliasAndTagsByPlatform");
            setAliasAndTags();
        }
        // Runs after the push registration, so a launching notification is handled once tags are
        // set.
        notifiClick();
    }

    // 销毁掉极光推送相关
    public void destroyJPush() {
        // Clears JPush notifications, resets the alias and tags with this activity as callback,
        // then stops the push service; setAliasAndTags resumes it.
        JPushInterface.clearAllNotifications(getApplicationContext());
        JPushInterface.setAlias(getApplicationContext(), "", this);
        JPushInterface.setTags(getApplicationContext(), null, this);
        JPushInterface.stopPush(getApplicationContext());
    }

    @Override
    public void gotResult(int responseCode, String alias, Set<String> tags) {
        // JPush callback for setTags and setAlias; the result is only logged.
        LogUtil.e(TAG, ("arg0=" + alias + "    arg1=" + tags));
    }

    @Override
    @OnClick({})
    public void onClick(View v) {
    }

    @Override
    public void onSelectedRate(int rate) {
    }

    public void startActivity(final Class<?> clazz, Bundle bundle) {
        startActivity(clazz, bundle, -1);
    }

    /**
     * A negative requestCode starts the activity normally, and zero or above starts it for a
     * result; the two-argument overload passes -1. Extras are copied from the bundle when one is
     * given.
     */
    public void startActivity(final Class<?> clazz, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (requestCode >= 0) {
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the HMS error-resolution screen started from onConnectionFailed. A result extra
        // of 0 reconnects the Huawei client unless it is already connecting or connected; other
        // results are only logged.
        switch (requestCode) {
            case REQUEST_HMS_RESOLVE_ERROR:
                if (resultCode == RESULT_OK) {
                    int errCode = data.getIntExtra("intent.extra.RESULT", 0);
                    if (errCode == 0) {
                        Log.i(TAG, "错误成功解决");
                        if (!mHuaweiApiClient.isConnecting() && !mHuaweiApiClient.isConnected()) {
                            mHuaweiApiClient.connect();
                        }
                    } else if (errCode == 13) {
                        Log.i(TAG, "解决错误过程被用户取消");
                    } else if (errCode == 8) {
                        Log.i(TAG, "发生内部错误，重试可以解决");
                    } else {
                        Log.i(TAG, "未知返回码");
                    }
                } else {
                    Log.i(TAG, "调用解决方案发生错误");
                }
                break;
        }
    }

    /**
     * EventBus calls this on the main thread for every posted EventBusModel. Several independent
     * if chains test flag and caller, so each reply type is handled on its own. Type 4 events from
     * the JPush receiver reset the alarm tab icon.
     */
    public void onEventMainThread(EventBusModel event) {
        if (event.type == 3 && event.flag.equals("com.fennovel.app.modules.message.jpush.JPushReceiver") ) {//推送消息
            if (event.caller.equals("com.fennovel.app.modules.message.jpush.JPushReceiver")) {
            }
        } else if (event.type == 4 && event.flag.equals("com.fennovel.app.modules.message.jpush.JPushReceiver")) {
            if (event.caller.equals("com.fennovel.app.modules.message.jpush.JPushReceiver")) {
                mAlerButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.app_menu_alarm, 0, 0);
            }
        }
        // A GetConfigure success stores the sound and shock preferences: '0' turns each off, and
        // any other value turns it on.
        if (event.flag.equals(C.message.getSuccessFlag("GetConfigure"))) {
            PackageModel msg = event.getData();
            if (event.getCode() == 0 && !msg.isNullRecord) {

                LogUtil.e("lun", "==================用户消息全局配置================");
                if (((Configure) msg.getData()).sound.equals("0")) {
                    SharedPre.getInstance(this).saveNoise(false);
                } else {
                    SharedPre.getInstance(this).saveNoise(true);
                }
                if (((Configure) msg.getData()).shock.equals("0")) {
                    SharedPre.getInstance(this).saveVibrate(false);
                } else {
                    SharedPre.getInstance(this).saveVibrate(true);
                }
            }

        } else if (event.flag.equals(C.message.getFailureFlag("GetConfigure"))) {

        } else if (event.flag.equals("com.fennovel.app.modules.message.push.huaiwei.get.token") && event.caller.equals("com.fennovel.app.modules.message.push.huaiwei.get.token")) {//获取到了华为的token后需要上报到网络
            // A Huawei token event sends the token with '<id>_<loginUser>' through the proxy; the
            // push_haiwei replies below are only logged.
            String mToken = (String) event.data;
            Log.i(TAG, "回调获取Token成功==上报Token" + mToken);
            mSProxy.Method("push_haiwei", GlobalData.getUser().id + "_" + GlobalData.getUser().loginUser, mToken);
        } else if (event.flag.equals("com.fennovel.app.modules.message.push.get.msg") && event.caller.equals("com.fennovel.app.modules.message.push.get.msg")) {//收到推送消息
            String mToken = (String) event.data;
            Log.i(TAG, "回调收到友盟推送消息" + mToken);
        }

        if (event.flag.equals(C.message.getSuccessFlag("push_haiwei"))) {//上报Token成功
            PackageModel msg = event.getData();
            if (msg.code == 0 && !msg.isNullRecord) {
                Log.i(TAG, "回调获取Token成功==上报Token==getSuccessFlag 成功==" + event.msg + "====" + event.data);
            } else {
                Log.i(TAG, "回调获取Token成功==上报Token==getFailureFlag " + event.msg + "====" + event.data);
            }
        } else if (event.flag.equals(C.message.getFailureFlag("push_haiwei"))) {
            Log.i(TAG, "回调获取Token成功==上报Token==getFailureFlag " + event.msg + "====" + event.data);
        }

        // User info replies are stored as a string. A 'switch_to_index' event moves the bottom bar
        // back to the home tab.
        if (event.flag.equals(C.message.getSuccessFlag("GetDesUserInfo"))) {
            if (event.getCode() == 0 && !event.getData().isNullRecord) {
                PackageModel msg = event.getData();
                SharedPre.getInstance(this).saveUserInfo((String) msg.getData());
            }
        } else if (event.flag.equals("switch_to_index") && event.caller.equals("switch_to_index")) {
            ((RadioButton) mRadioGroup.findViewById(R.id.main_rb_me)).setChecked(false);
            ((RadioButton) mRadioGroup.findViewById(R.id.main_rb_home)).setChecked(true);
            // Checking home already fires the listener; this call then shows index 0 again through
            // the animated overload.
            switchFragment(0);
        }

        //版本更新信息
        if (event.flag.equals(C.message.getSuccessFlag("GetAppVersionInfo")) && event.caller.equals("MainActivity.versionUpdate")) {
            // Only replies to versionUpdate are used. With flag '1' or '0' the info is saved as
            // JSON under 'AppVersionInfo', and an UpdateManager is started.
            if (event.getCode() == 0 && !event.getData().isNullRecord) {
                PackageModel msg = event.getData();
                final AppVersionInfo install = (AppVersionInfo) msg.getData();
                if (install.getUpdateFlag().equals(FORCED_UPDATE) || install.getUpdateFlag().equals(REMIND_UPDATE)) {
                    SharedPre.getInstance(this).putString("AppVersionInfo", new Gson().toJson(install));
                    notifyUpdateDialog(install);
                }
            }
        } else if (event.flag.equals(C.message.getFailureFlag("GetAppVersionInfo"))) {

        }
    }

    private void notifyUpdateDialog(AppVersionInfo info) {
        // Replaces any earlier manager. Its callbacks come back to this activity as
        // UpdateCallBack, starting with onUpdateResponse.
        mUpdateManager = new UpdateManager("TAG_SHOW_UPDATE_INFO");
        mUpdateManager.setUpdateCallBack(MainActivity.this);
        mUpdateManager.execute(info.getAppVersion(), info.getDownloadUrl(), info.getDesc(), info.getUpdateTime(), info.getDownloadAppkey(), info.getUpdateFlag(), info.getFileSize());
    }

    public void onEvent(String msg) {
        // Any String posted on EventBus resets the bar to home. mState is set first and the
        // listener reinstalled, then checking home fires the listener, which switches to index 0.
        Log.e("yzy", "onEvent: " + msg);
        mState = R.id.main_rb_home;
        initialMenu();
        ((RadioButton) mRadioGroup.findViewById(mState)).setChecked(true);
    }

    /**
     * 华为手机的推送的配置初始化
     */
    private void initHuaiWeiPush() {

        // Builds the HMS client with the push API. On connect it fetches a token, and on
        // suspension it reconnects. On a failure the user can resolve, resolveError is posted to
        // the main looper with REQUEST_HMS_RESOLVE_ERROR, and its result comes back in
        // onActivityResult.
        mHuaweiApiClient = new HuaweiApiClient.Builder(this).addApi(HuaweiPush.PUSH_API)
                .addConnectionCallbacks(new HuaweiApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected() {
                        LogUtil.e(TAG, "===mHuaweiApiClient==onConnected");
                        getHuaiWeiPushTokenAsyn();
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        LogUtil.e(TAG, "===mHuaweiApiClient==onConnectionSuspended==" + i);
                        mHuaweiApiClient.connect();
                    }

                })
                .addOnConnectionFailedListener(new HuaweiApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                        LogUtil.e(TAG, "===mHuaweiApiClient==onConnectionFailed" + result.getErrorCode());
                        if (HuaweiApiAvailability.getInstance().isUserResolvableError(result.getErrorCode())) {
                            final int errCode = result.getErrorCode();
                            Handler mHandler = new Handler(getMainLooper());
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    HuaweiApiAvailability.getInstance().resolveError(MainActivity.this,
                                            errCode, REQUEST_HMS_RESOLVE_ERROR);
                                }
                            });
                        }
                    }
                })
                .build();
        mHuaweiApiClient.connect();
    }

    private void getHuaiWeiPushTokenAsyn() {
        // When not connected it only reconnects and returns; the onConnected callback calls this
        // method again once the link is up.
        if (!mHuaweiApiClient.isConnected()) {
            Log.i(TAG, "获取token失败，原因：HuaweiApiClient未连接");
            mHuaweiApiClient.connect();
            return;
        }
        Log.i(TAG, "异步接口获取push token");
        HuaweiPush.HuaweiPushApi.getToken(mHuaweiApiClient).setResultCallback(new ResultCallback<TokenResult>() {

            @Override
            public void onResult(TokenResult result) {

            }
        });
    }

    @Override
    public void onUpdateResponse(UpdateInfo updateInfo) {
        // In the foreground only the dialog is shown. Otherwise the dialog is still added and the
        // manager's download is cancelled.
        if (isVisible) {
            showUpdateDialog(updateInfo);
        } else {
            showUpdateDialog(updateInfo);
            mUpdateManager.cancelDownload();
        }
    }

    private void showUpdateDialog(UpdateInfo updateInfo) {
        // Removes any dialog under 'DownloadDialog' synchronously before adding the new one, so at
        // most one instance exists under that tag. The state-loss variant lets this run after
        // onSaveInstanceState.
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment dialog = fragmentManager.findFragmentByTag("DownloadDialog");
        if (dialog != null) {
            fragmentManager.beginTransaction().remove(dialog).commitNowAllowingStateLoss();
        }
        mDownloadDialog = UpdateManageDialog.newInstance(updateInfo);
        mDownloadDialog.setOnUpdateEventListener(this);
        fragmentManager.beginTransaction().add(mDownloadDialog, "DownloadDialog").commitNowAllowingStateLoss();
    }

    @Override
    public void onUpdateError(String message) {
        dismissUpdateDialog();
    }

    /**
     * Shared by the error and success paths; it does nothing when no dialog is present.
     */
    private void dismissUpdateDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment dialog = fragmentManager.findFragmentByTag("DownloadDialog");
        if (dialog != null) {
            fragmentManager.beginTransaction().remove(dialog).commitNowAllowingStateLoss();
        }
    }

    @Override
    public void onUpdateFileSuccess(File file) {
        // The dialog is removed before the installer opens.
        dismissUpdateDialog();
        installApk(MainApplication.getInstance(), file);
    }

    @Override
    public void onUpdateProgress(long fileSizeLength, long downloadFileSizeLength) {
        // Computes the percentage in long arithmetic before narrowing. For example, 512,000 of
        // 2,048,000 bytes gives 51,200,000 / 2,048,000 = 25. fileSizeLength must be nonzero,
        // because zero would throw ArithmeticException. The sizes are narrowed to int for the
        // dialog.
        int progress = (int) (downloadFileSizeLength * 100 / fileSizeLength);
        if (mDownloadDialog != null) {
            mDownloadDialog.updateProgress((int) fileSizeLength, (int) downloadFileSizeLength, progress);
        }
    }

    @Override
    public void onUpdateStart(long size) {
        // Passes the total size to the dialog, narrowed to int.
        if (mDownloadDialog != null) {
            mDownloadDialog.startUpdate((int) size);
        }
    }

    @Override
    public void onUpdateSure() {
        // A manager awaiting the user's confirmation starts its download. With no manager, or one
        // that is not awaiting, the version is queried again, and a new reply restarts the flow.
        if (mUpdateManager == null) {
            versionUpdate("TAG_HIDE_UPDATE_INFO");
        } else {
            if (mUpdateManager.isAwait()) {
                mUpdateManager.startDownLoad();
            } else {
                versionUpdate("TAG_HIDE_UPDATE_INFO");
            }
        }
    }

    @Override
    public void onUpdateCancel() {
        // Relies on the mUpdateManager set by notifyUpdateDialog before the dialog could be shown.
        mUpdateManager.cancelDownload();
    }

    private void installApk(Context context, File vApkFile) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri vUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", vApkFile);
            // The existence check only logs.
            if (vApkFile.exists()) {
                LogUtil.e("vApkFile exists");
            }

            Intent vInstallApk = new Intent(Intent.ACTION_VIEW);
            vInstallApk.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            vInstallApk.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            vInstallApk.setDataAndType(vUri, "application/vnd.android.package-archive");
            startActivity(vInstallApk);
        } else {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.fromFile(vApkFile), "application/vnd.android.package-archive");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    @Override
    public void bluetoothOff() {
    }

    @Override
    public void bluetoothOn() {
    }

    @Override
    public void cmdTimeTimeOut(int cmdCode) {
    }

    @Override
    public void startScanDevice() {
    }

    @Override
    public void searchBleDevice(BluetoothDevice device) {
    }

    @Override
    public void endScanDevice() {
    }

    @Override
    public void connectionSuccess() {
    }

    @Override
    public void connectionFailed(boolean autoReconnect) {
    }

    @Override
    public void disconnect(boolean isActive) {
    }

    @Override
    public void getData(String data) {
    }

    @Override
    public void scanTimeOut() {
    }
}
