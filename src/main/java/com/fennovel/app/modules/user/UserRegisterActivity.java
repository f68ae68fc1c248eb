/*
 * Collects a phone number, verification code and password, and sends a registration request. The
 * get-code button posts MSG_GET_CODE to mHandler, which calls getCode. getCode starts a one-second
 * countdown that disables the button, and it may also send register_ToSendValidCode. The register
 * button checks the form locally before sending register_ToSetPw. Replies to both requests come
 * back through onEventMainThread. Code-request failures call stopTimeTask to reset the countdown.
 * A successful registration closes the screen.
 */
package com.fennovel.app.modules.user;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.AppManager;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Des;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.md5.MD5Utils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 注册页面
 */
@ContentView(R.layout.activity_user_register)
public class UserRegisterActivity extends BaseActivity {
    /**
     * Handler message code that starts the verification-code countdown and request.
     */
    private static final int MSG_GET_CODE = 512;
    @ViewInject(R.id.et_input_phone)
    EditText etInputPhone;
    @ViewInject(R.id.mBtnGetCode)
    TextView mBtnGetCode;
    @ViewInject(R.id.et_input_code)
    EditText etInputCode;
    @ViewInject(R.id.et_input_new_pwd)
    EditText etInputNewPwd;
    @ViewInject(R.id.et_input_pwd_again)
    EditText etInputPwdAagin;
    private TimerTask mTask;
    /**
     * One Timer runs every countdown; time holds the seconds remaining and is reset to 60 when a
     * countdown ends or is stopped.
     */
    private Timer timer = new Timer();
    private int time = 60;
    private String mPhone;
    private Des mDes;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(getString(R.string.user_register));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        try {
            mDes = new Des("DES_KEY_PLACEHOLDER");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick({R.id.btn_register, R.id.mBtnGetCode, R.id.tv_user_agreement})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_user_agreement:
                AppManager.goUserAgreementAct(this);
                break;
            case R.id.mBtnGetCode:
                mPhone = etInputPhone.getText().toString();
                // Only the length is checked, so any 11-character input passes; this branch uses
                // the untrimmed text, unlike the register branch.
                if (Functions.isEmpty(mPhone) || mPhone.length() != 11)
                    showToast("请输入11位正确的手机号码");
                else sendMessage(mHandler, MSG_GET_CODE);
                break;
            case R.id.btn_register:
                String code = etInputCode.getText().toString().trim();
                mPhone = etInputPhone.getText().toString().trim();
                final String pwd = etInputNewPwd.getText().toString().trim();
                final String pwdAgain = etInputPwdAagin.getText().toString().trim();
                if (Functions.isEmpty(mPhone) || mPhone.length() != 11) {
                    showToast("请输入11位正确的手机号码");
                    return;
                }
                if (Functions.isEmpty(code)) {
                    showToast("请输入验证码");
                    return;
                }
                // Length is measured after trim, so leading or trailing spaces do not count toward
                // the 6 to 18 characters.
                if (pwd.length() < 6 || pwd.length() > 18) {
                    showToast("请输入6-18位密码");
                    return;
                }
                if (!pwd.equals(pwdAgain)) {
                    showToast("两次输入密码不一致");
                    return;
                }
                try {
                    // Both passwords are MD5-hashed and then encrypted with mDes, while the phone
                    // number and code go as plain text alongside the fixed "YUNCHE" value; the
                    // outcome arrives in onEventMainThread.
                    mSProxy.Method("register_ToSetPw", mPhone, mDes.encrypt(MD5Utils.encryption(pwd)), mDes.encrypt(MD5Utils.encryption(pwdAgain)), code,"YUNCHE");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_GET_CODE) {
                getCode();
            }
        }
    };

    private void getCode() {
        // The button stays disabled until the countdown reaches 0 or stopTimeTask runs.
        mBtnGetCode.setEnabled(false);
        mTask = new TimerTask() {

            @Override
            public void run() {
                UserRegisterActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Starting from 60, the label counts 60 down to 1 over sixty ticks. The
                        // next tick finds 0, restores the button text, cancels the task and resets
                        // both time and GlobalData.mTime to 60.
                        if (time <= 0) {
                            mBtnGetCode.setEnabled(true);
                            mBtnGetCode.setText(getString(R.string.user_get_valid_code));
                            mTask.cancel();
                            time = 60;
                            GlobalData.mTime = time;
                        } else {
                            mBtnGetCode.setText(time + getString(R.string.common_second) + getString(R.string.command_wait_resend));
                            time--;
                        }
                    }
                });
            }
        };
        timer.schedule(mTask, 0, 1000);
        // When the shared GlobalData.mTime is below 60 the send request is skipped, though the
        // countdown above has already started; this class only ever writes 60 to it.
        if (GlobalData.mTime < 60) {
            return;
        }
        try {
            // Unlike registration, this request encrypts the phone number before sending.
            mSProxy.Method("register_ToSendValidCode", mDes.encrypt(mPhone),"YUNCHE");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回结果订阅
     *
     * @param event 返回结果
     */
    public void onEventMainThread(EventBusModel event) {
        // For the code request, a nonzero code shows the server msg and stops the countdown so the
        // user can ask again at once; JSON errors are ignored.
        if (event.flag.equals(C.message.getSuccessFlag("register_ToSendValidCode"))) {
            try {
                int code = event.getCode();
                String v = event.json;
                JSONObject obj = new JSONObject(v);
                if (code == 0) {// 请求成功
                    showToast(obj.getString("msg"));
                } else {
                    showToast(obj.getString("msg"));
                    stopTimeTask();
                }
            } catch (Exception e) {
            }
        } else if (event.flag.equals(C.message.getFailureFlag("register_ToSendValidCode"))) {
            // A failed code request also resets the countdown and shows the message from the
            // returned package.
            stopTimeTask();
            PackageModel pack = event.getData();
            showToast(pack.msg);
        } else if (event.flag.equals(C.message.getSuccessFlag("register_ToSetPw"))) {
            int code = event.getCode();
            // On code 0 the screen closes after showing the server message; other codes show msg
            // parsed from the raw json and keep the form open.
            if (code == 0) {// 注册成功
                PackageModel p = event.getData();
                showToast(p.msg);
                etInputPhone.getText().toString();
                finish();
            } else {
                try {
                    String v = event.json;
                    JSONObject obj = new JSONObject(v);
                    showToast(obj.getString("msg"));
                } catch (Exception e) {
                    LogUtil.e(e.toString());
                }
            }
        } else if (event.flag.equals(C.message.getFailureFlag("register_ToSetPw"))) {
            showToast("注册失败，请重试");
        }
    }

    /**
     * Resets time to 60 and re-enables the button without changing GlobalData.mTime.
     */
    private void stopTimeTask() {
        time = 60;
        mBtnGetCode.setEnabled(true);
        mBtnGetCode.setText(getString(R.string.user_get_valid_code));
        if (mTask != null) {
            mTask.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Pending handler messages are dropped and the Timer is cancelled, so no countdown tick or
        // code request runs after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        timer.cancel();
    }

}
