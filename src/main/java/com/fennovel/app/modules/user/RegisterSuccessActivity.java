/*
 * Shows the post-registration screen, runs a three-second countdown and then logs the new account
 * in automatically, or logs in at once when the user taps the add-device link. A Timer tick
 * updates the countdown label on the UI thread and, when it reaches zero, posts message 0 to
 * mHandler. mHandler opens a progress dialog and calls login, which sends the reg_login request.
 * The reply arrives in onEventMainThread, which saves the token and user details to GlobalData and
 * SharedPre. It then opens either DeviceAddActivity or MainActivity, depending on flag.
 */
package com.fennovel.app.modules.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Des;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.DeviceAddActivity;
import com.fennovel.md5.MD5Utils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

@ContentView(R.layout.user_seccuss_activity)
public class RegisterSuccessActivity extends BaseActivity {

    @ViewInject(R.id.user_register_success_tip)
    TextView tvRegisterTip;
    @ViewInject(R.id.regest_time_tv)
    TextView mTime;
    @ViewInject(R.id.regest_add_device)
    TextView tvAddDevice;
    @ViewInject(R.id.user_register_success_to_add)
    TextView mTextView;
    private TimerTask mTask;
    private Timer mTimer;
    /**
     * Seconds left in the auto-login countdown; it starts at 3, drops by one each tick and ends at
     * -1 after the tick that triggers login.
     */
    private int time = 3;
    private SharedPre mSp;
    /**
     * Account and plain password come from the launching Intent's "account" and "pwd" extras; both
     * are reused for login and saved to SharedPre after success.
     */
    private String mAccount, mPwd;
    private Des mDes;
    private UserInfo mUserInfo;


    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("user_register_success"));
        getNavigation().setShowBackButton(false);
    }

    /**
     * Sends reg_login with the account encrypted by mDes and the password MD5-hashed then
     * encrypted; the reply is handled in onEventMainThread, which closes the progress dialog
     * opened by mHandler. If building the request throws, the dialog is closed here and a failure
     * toast is shown.
     */
    private void login() {
        try {
            mDes = new Des("DES_KEY_PLACEHOLDER");
            mSProxy.Method("reg_login", mDes.encrypt(mAccount),
                    mDes.encrypt(MD5Utils.encryption(mPwd)));
        } catch (Exception e) {
            e.printStackTrace();
            closeProgressDialog();
            showToast(getString(R.string.protocol_send_failure_and_error_code));
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvRegisterTip.setText(mLanguageUtil.getString("user_success_tip"));
        mTime.setText(mLanguageUtil.getString("user_success_tip_second"));
        tvAddDevice.setText(mLanguageUtil.getString("user_success_tips"));
        mTextView.setText(mLanguageUtil.getString("user_success_to_add"));
        mSp = SharedPre.getInstance(this);
        // Registered before the countdown starts so the reg_login reply can be received;
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);
        mAccount = getIntent().getStringExtra("account");
        mPwd = getIntent().getStringExtra("pwd");
        mTimer = new Timer();
        initTask();
    }


    /**
     * 倒计时结束后自动登录
     */
    private void initTask() {
        // Ticks are posted to the UI thread because they touch views and time. With time = 3 the
        // label shows 3, 2 and 1 on the first three ticks; the fourth tick, about 3 s in, shows 0,
        // cancels the task and posts message 0.
        mTask = new TimerTask() {

            @Override
            public void run() {
                RegisterSuccessActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (time <= 0) {
                            mTask.cancel();
                            mTime.setText(time + "");
                            mHandler.sendEmptyMessage(0);
                        } else {
                            mTime.setText(time + "");
                        }
                        time--;
                    }
                });
            }
        };
        // Zero delay, so the first tick replaces the user_success_tip_second text almost
        // immediately.
        mTimer.schedule(mTask, 0, 1000);
    }

    /**
     * Message 0 is the only trigger for login and is posted either by the countdown's end or by
     * the add-device click.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                try {
                    showProgressDialog(mLanguageUtil.getString("user_wait_in_logining"));
                    login();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @OnClick(R.id.user_register_success_to_add)
    public void onClick(View view) {
        // Records that the user chose to add a device, so a successful login opens
        // DeviceAddActivity instead of MainActivity.
        flag = 1;
        // Cancelling the Timer stops the countdown from posting its own message 0 later; login
        // runs right away instead.
        mTimer.cancel();
        Message msg = Message.obtain();
        msg.what = 0;
        mHandler.sendMessage(msg);
    }

    private int flag = 0;

    /**
     * Only events whose caller is RegisterSuccessActivity.login are handled; replies to other
     * requests fall through untouched.
     */
    public void onEventMainThread(EventBusModel event) {
        if (event.flag.equals(C.message.getSuccessFlag("reg_login"))
                && event.caller.equals("RegisterSuccessActivity.login")) {
            closeProgressDialog();
            try {
                PackageModel pack = event.getData();
                // The success flag alone is not enough: the package must carry data and code 0,
                // otherwise the RetCode message for that code is shown and the screen stays open.
                if (pack.getData() != null && pack.code == 0) {
                    JSONObject json = new JSONObject(event.json);
                    // Token and user fields are read from the raw event.json, where data holds
                    // accessToken and a userInfo object that Gson maps onto UserInfo.
                    JSONObject data = (JSONObject) json.get("data");
                    String accessToken = data.getString("accessToken");
                    mSp.saveToken(accessToken);
                    JSONObject u = (JSONObject) data.get("userInfo");
                    Gson gson = new Gson();
                    mUserInfo = gson.fromJson(u.toString(), UserInfo.class);
                    GlobalData.setUser(mUserInfo);
                    // 用于判断用户是管理员还是普通用户
                    GlobalData.isNormalUser = true;
                    mSp.saveAccount(mAccount);
                    mSp.saveUserName(mUserInfo.name);
                    mSp.saveUserPswd(mPwd);
                    mSp.saveUserID(mUserInfo.id);
                    mSp.saveAutoLogin(true);
                    mSp.saveUserCompany(mUserInfo.companyName);
                    mSp.saveUserType(mUserInfo.userType);
                    mSp.saveUserParentFlag(mUserInfo.parentFlag);// 登录成功后，将用户类型和父平台保存在本地
                    Intent data2 = null;
                    if (flag == 1) {
                        data2 = new Intent(RegisterSuccessActivity.this, DeviceAddActivity.class);
                        data2.putExtra("RegisterSuccessActivity", "MainActivity");
                    } else {
                        data2 = new Intent(this, MainActivity.class);
                    }
                    // NEW_TASK with CLEAR_TASK empties the back stack, so Back from the next
                    // screen cannot return to the registration screens.
                    data2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(data2);
                    showToast(mLanguageUtil.getString("user_login_success"));
                    finish();
                } else {
                    showToast(RetCode.getCodeMsg(this, pack.code));
                }
            } catch (Exception e) {
                // A JSON parse failure is only logged; the progress dialog was already closed
                // above.
                e.printStackTrace();
            }
        } else if (event.flag.equals(C.message.getFailureFlag("reg_login"))
                && event.caller.equals("RegisterSuccessActivity.login")) {
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
            closeProgressDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the Timer stops ticks that would otherwise update views and post a login
        // after the activity is gone.
        mTimer.cancel();
        EventBus.getDefault().unregister(this);
    }
}
