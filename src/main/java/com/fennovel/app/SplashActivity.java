/*
 * Runs the launch screen. Once every requested permission is granted, it loads the device id and
 * saved user into GlobalData, selects the API host and starts the assist service. It then moves an
 * old storage folder and copies the bundled language file before deciding where to go. Routing
 * happens in loginTask on the UI thread after the language file is loaded: it sends the user to
 * MainActivity or LoginNewActivity and finishes this activity. Login results posted on EventBus
 * under the reg_login flags are handled in onEventMainThread, which saves the returned user
 * through SharedPre and routes the same way.
 */
package com.fennovel.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.NotifiPushModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.modules.user.LoginNewActivity;
import com.fennovel.app.modules.user.SystemNoticeActivity;
import com.fennovel.app.protocol.ConnectServiceImpl;
import com.fennovel.app.service.ServiceProcessProxy;
import com.fennovel.app.utils.CloseUtils;
import com.fennovel.app.utils.Installation;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import rx.Observer;

public class SplashActivity extends AppCompatActivity {
    /**
     * Assigned only inside the permission callback, so it stays null if permissions are refused;
     * loginTask and the event handler both read it.
     */
    private SharedPre mSP;
    private UserInfo mUserInfo;
    /**
     * Notification that launched the app, if any; toMain forwards it to MainActivity only when it
     * is set.
     */
    private NotifiPushModel mTOMainNotifyMesseg = null;
    private RxPermissions rxPermissions;
    private ServiceProcessProxy serviceProcessProxy;

    /**
     * Text shown by showNotice; it starts empty, so no notice screen opens unless
     * getSystemNotice's response fills it.
     */
    private String mSystemMsg = "";
    int i = 0;

    private boolean isClickAd = false;
    private boolean isPrepared = false;

    /**
     * Computed once when the class loads, from the external storage root plus C.ADS_PATH;
     * deletedErrorFile removes a plain file found at this path.
     */
    public static final String adPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
            + C.ADS_PATH;

    @SuppressLint("CheckResult")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_splash);
        super.onCreate(savedInstanceState);

        rxPermissions = new RxPermissions(this);
        // RxPermissions emits a single true only when every listed permission is granted; any
        // refusal takes the else branch, skipping the whole startup and leaving the splash on
        // screen with a toast.
        rxPermissions.request("android.permission.READ_PHONE_STATE",
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE").subscribe(new Consumer<Boolean>() {

            @Override
            public void accept(Boolean aBoolean) throws Exception {

                if (aBoolean) {
                    //设备id
                    initLocalData();
                    // Registered before the service and login steps so that reg_login events
                    // posted later reach onEventMainThread; onDestroy unregisters it.
                    EventBus.getDefault().register(SplashActivity.this);
                    //初始化API host
                    initApiHost();
                    Intent intent = new Intent();
                    // The service is started by action name, and setPackage limits the intent to
                    // this app, which Android requires for implicit service intents.
                    intent.setAction("com.fennovel.app.service.assistprocess");
                    intent.setPackage(getPackageName());
                    startService(intent);

                    mTOMainNotifyMesseg = (NotifiPushModel) getIntent().getSerializableExtra("msg_model");
                    // Must be set before initLanguage, because loginTask reads it as soon as the
                    // language file is ready.
                    mSP = SharedPre.getInstance(SplashActivity.this);

                    //获取远程服务代理对象
                    try {
                        // If the proxy cannot be obtained, startup stops here and goes to login,
                        // skipping the folder move and language loading.
                        serviceProcessProxy = ServiceProcessProxy.getInstance();
                    } catch (Exception e) {
                        e.printStackTrace();
                        toLogin();
                        return;
                    }

                    // Copies the old folder into C.FILE_PATH and then deletes it, on its own
                    // thread; routing does not wait for it, and once the old folder is gone later
                    // launches skip the copy.
                    new Thread() {
                        public void run() {
                            String fileDir1 = Environment.getExternalStorageDirectory() + "/tuqianyuying";
                            String fileDir2 = Environment.getExternalStorageDirectory() + C.FILE_PATH;

                            File file1 = new File(fileDir1);
                            if (file1.exists()) {
                                try {
                                    Functions.copyDir(fileDir1, fileDir2);
                                    Functions.deleteDir(file1);
                                } catch (RuntimeException e) {
                                    // Only RuntimeException is caught; if copyDir throws,
                                    // deleteDir is not reached, so the old folder stays and the
                                    // next launch tries again.
                                    e.printStackTrace();
                                }
                            }
                        }
                    }.start();
                    initLanguage();
                } else {
                    ToastUtil.showToast(SplashActivity.this, "请允许相关权限");
                }
            }
        });
    }

    /**
     * Copies and loads the language file off the UI thread, then returns to it with runOnUiThread
     * because loginTask starts activities.
     */
    private void initLanguage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path;
                // When getExternalCacheDir returns null, the code builds the usual
                // Android/data/<package>/cache path by hand.
                if (MainApplication.getInstance().getExternalCacheDir() == null) {
                    path = Environment.getExternalStorageDirectory().getPath()
                            + "/Android/data/" + MainApplication.getInstance().getPackageName()
                            + "/cache/language";
                } else {
                    path = MainApplication.getInstance().getExternalCacheDir().getAbsolutePath() + "/language";
                }
                // copy leaves an existing destination file alone, so only the first launch, or one
                // after a failed copy, writes the file.
                copy(getBaseContext(), "language/fengkong_zh_ALL_006.xml", path, "fengkong_zh_ALL_006" +
                        ".xml");

                File file = new File(path + "/fengkong_zh_ALL_006" +
                        ".xml");
                LanguageUtil.getInstance().initLanguage(file);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginTask();
                    }
                });
            }
        }).start();
    }

    /**
     * Copies one asset into strOutFile, creating the directory first; if the destination file
     * already exists nothing is copied, so a changed asset is not written over an older copy.
     */
    public static void copy(Context context, String assetFilePath, String strOutFile, String strFileName) {
        String filename = strOutFile + "/" + strFileName;
        File file = new File(strOutFile);
        if (!file.exists()) {
            file.mkdirs();
        }
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            if (!(new File(filename)).exists()) {
                LogUtil.e("SplashActvitiy复制语言包");
                is = context.getResources().getAssets().open(assetFilePath);
                fos = new FileOutputStream(filename);
                byte[] buffer = new byte[1024];
                int len = 0;
                // Reads up to 1024 bytes at a time and writes each chunk until read returns -1 at
                // the end of the stream.
                while ((len = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }
                fos.close();
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            CloseUtils.closeIO(fos);
            // Deletes the partial file so that the existence check above does not mistake a broken
            // copy for a finished one on the next call.
            new File(filename).delete();
        } finally {
            CloseUtils.closeIO(fos, is);
        }
    }

    @SuppressLint("HardwareIds")
    private void initLocalData() {
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null)
            GlobalData.DEVICE_ID = Installation.getInstallation(this);
        else
            GlobalData.DEVICE_ID = tm.getDeviceId() == null ? Installation.getInstallation(this) : tm.getDeviceId
                    ();


        UserInfo userInfo = new UserInfo();

        userInfo.loginUser = SharedPre.getInstance(this).getLoginUser();
        userInfo.userType = SharedPre.getInstance(this).getUserType();
        userInfo.userTel = SharedPre.getInstance(this).getUserTel();
        userInfo.companyName = SharedPre.getInstance(this).getUserCompany();
        userInfo.id = SharedPre.getInstance(this).getUserID();
        // Only an empty org id becomes "0"; any other stored value, including null, is copied as
        // it is.
        if ("".equals(SharedPre.getInstance(this).getUserOrgId())) {
            userInfo.orgId = "0";
        } else {
            userInfo.orgId = SharedPre.getInstance(this).getUserOrgId();
        }
        userInfo.loginToken = SharedPre.getInstance(this).getToken();
        userInfo.name = SharedPre.getInstance(this).getUserName();

        // Publishes the restored user through GlobalData so later steps in this startup can read
        // it.
        GlobalData.setUser(userInfo);
    }

    /**
     * 删除错误文件
     */
    private void deletedErrorFile() {
        File file = new File(adPath);
        if (file.exists() && !file.isDirectory()) {
            file.delete();
        }
    }

    private void initApiHost() {
        // A stored value of 1 selects the test host and 2 the UAT host; any other value leaves
        // GlobalData's default host.
        if (SharedPre.getInstance(this).isApiHost() == 1) {
            GlobalData.toTestApiHost();
        } else if (SharedPre.getInstance(this).isApiHost() == 2) {
            GlobalData.toUatApiHost();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 获取系统通知
     */
    private void getSystemNotice() {
        // Fetches the notice text through ConnectServiceImpl.DynamicUrl and stores the response
        // body in mSystemMsg; errors are only printed, so the previous text is kept.
        Map<String, String> map = new HashMap<>();
        map.put("url", "http://203.0.113.10:9080/download/notice?action=GET");
        ConnectServiceImpl.DynamicUrl(map, new Observer<ResponseBody>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    mSystemMsg = responseBody.string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 登录
     */
    private void loginTask() {
        // A phone-code login with a saved token goes straight to the main screen without checking
        // the stored account and password.
        if (mSP.getString("login_type", "").equals("phone_code_login") && !TextUtils.isEmpty(mSP.getToken())) {
            toMain();
            return;
        }
        // Otherwise the login state must be true and both account and password non-empty; for
        // example, login_state true with an empty password leads to LoginNewActivity.
        if (mSP.getBoolean("login_state") && !"".equals(SharedPre.getInstance(this).getAccount())
                && !"".equals(SharedPre.getInstance(this).getUserPswd())) {
            toMain();
        } else {
            Intent intent = new Intent(this, LoginNewActivity.class);
            startActivity(intent);

            // The notice is started after the next screen, so it opens on top of it.
            showNotice();
            finish();
        }
    }

    /**
     * Common exit used when startup or login fails; it behaves like the else branch of loginTask.
     */
    private void toLogin() {
        Intent intent = new Intent(this, LoginNewActivity.class);
        startActivity(intent);

        showNotice();
        finish();
    }

    private void toMain() {
        Intent intent = new Intent(this, MainActivity.class);
        if (mTOMainNotifyMesseg != null) {
            intent.putExtra("msg_click", true);
            intent.putExtra("msg_model", mTOMainNotifyMesseg);
            // Forwards the notification id, which defaults to 0 when the launch intent has none.
            intent.putExtra("nid", getIntent().getIntExtra("nid", 0));
        }
        startActivity(intent);

        showNotice();

        finish();
    }

    private void showNotice() {
        if (mSystemMsg != null && !mSystemMsg.isEmpty()) {
            Intent intent = new Intent(this, SystemNoticeActivity.class);
            intent.putExtra("top_title", mSystemMsg);
            startActivity(intent);
        }
    }


    /**************************
     * event
     ********************************/

    public void onEventMainThread(final EventBusModel event) {

        // EventBus calls onEventMainThread on the main thread, so activities can be started here;
        // only the reg_login success and failure flags are acted on, and other events are ignored.
        if (event.flag.equals(C.message.getSuccessFlag("reg_login"))) {

            try {
                final PackageModel model = event.getData();
                // Success needs both a payload and code 0; any other code shows the matching
                // RetCode message and returns to login.
                if (model != null && model.getData() != null && model.code == 0) {
                    mUserInfo = (UserInfo) model.getData();
                    // The fields saved through mSP below are the ones initLocalData reads back on
                    // the next launch.
                    GlobalData.setUser(mUserInfo);
                    //记录登录帐号
                    mSP.saveAccount(mUserInfo.loginUser);
                    //用户名称
                    mSP.saveUserName(mUserInfo.name);
                    //用户ID
                    mSP.saveUserID(mUserInfo.id);
                    //用户公司名
                    mSP.saveUserCompany(mUserInfo.companyName);
                    //用户级别
                    mSP.saveUserType(mUserInfo.userType);
                    //用户标识
                    mSP.saveUserParentFlag(mUserInfo.parentFlag);

                    //判断该用户是否已经修改过密码
                    if (!mSP.getUserPswd().equals("888888")) {
                        //直接去首页
                        toMain();
                    } else {
                        // A stored password still equal to the fixed literal above sends the user
                        // to login instead of the main screen.
                        toLogin();
                    }
                } else {
                    ToastUtil.showToast(this, RetCode.getCodeMsg(this, model.code));

                    toLogin();
                }
            } catch (Exception e) {
                // Any exception while reading the result, such as a payload of another type
                // failing the cast, falls back to login.
                e.printStackTrace();
                toLogin();
            }
        } else if (event.flag.equals(C.message.getFailureFlag("reg_login"))) {
            String json = event.json;
            // Shows a localized failure message from LanguageUtil and returns to login.
            ToastUtil.showToast(this, LanguageUtil.getInstance().getString("protocol_send_failure_and_error_code"));
            toLogin();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the page to Umeng analytics; onPause makes the matching call.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
