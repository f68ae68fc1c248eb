/*
 * Changes the login password, or in forgot-password mode resets it, using a phone number and an
 * SMS code. The isFromFogotPassword extra picks the title and which method requests the code.
 * getCode runs a one-second button countdown and sends that request through mSProxy. Submitting
 * validates the form and calls forget_ToUpdatePw with each password hashed by MD5Utils and then
 * encrypted with mDes. Replies come back as EventBusModel events in onEventMainThread: send-code
 * failures stop the countdown, and a successful change either closes the screen in forgot mode or
 * exits the app otherwise.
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
 * 修改登录密码/找回密码
 */
@ContentView(R.layout.activity_modify_user_pwd)
public class ModifyUserPwdActivity extends BaseActivity {
    @ViewInject(R.id.et_input_phone)
    EditText etInputPhone;
    @ViewInject(R.id.et_input_code)
    EditText etInputCode;
    @ViewInject(R.id.mBtnGetCode)
    TextView mBtnGetCode;
    @ViewInject(R.id.et_input_new_pwd)
    EditText etInputNewPwd;
    @ViewInject(R.id.et_input_pwd_again)
    EditText etInputPwdAagin;

    private static final int MSG_GET_CODE = 0x200;
    private Timer timer = new Timer();
    private TimerTask mTask;
    private int time = 60;
    private Des mDes;

    private String mPhone;

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_GET_CODE) {
                //获取验证码
                getCode();
            }
        }

        ;
    };
    /**
     * Set from the intent in onCreate. It is false when the extra is absent, which selects the
     * change-password flow.
     */
    private boolean isFromFogotPassword;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(getString(R.string.modify_password));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        isFromFogotPassword = getIntent().getBooleanExtra("isFromFogotPassword", false);

        try {
            // If building the Des object throws, mDes stays null, and the encrypt call at submit
            // fails inside its own try block, so no request is sent.
            mDes = new Des("DES_KEY_PLACEHOLDER");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The title set in initNavigationBar is replaced only in forgot-password mode.
        if (isFromFogotPassword) {
            getNavigation().setNavTitle(getString(R.string.find_password));
        }
    }

    @OnClick({R.id.mBtnGetCode, R.id.btn_modify_phone})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.mBtnGetCode:
                mPhone = etInputPhone.getText().toString();
                if (Functions.isEmpty(mPhone) || mPhone.length() != 11) {
                    showToast("请输入11位正确的手机号码");
                } else {
                    sendMessage(mHandler, MSG_GET_CODE);
                }
                break;
            case R.id.btn_modify_phone:
                // All four fields are trimmed here, while the get-code branch reads the phone
                // untrimmed.
                String code = etInputCode.getText().toString().trim();
                mPhone = etInputPhone.getText().toString().trim();
                String newPwd = etInputNewPwd.getText().toString().trim();
                String newPwdAgain = etInputPwdAagin.getText().toString().trim();

                if (Functions.isEmpty(mPhone) || mPhone.length() != 11) {
                    showToast("请输入11位正确的手机号码");
                    return;
                }
                // Checks run in order (phone, code, length 6 to 18, match), and the first failure
                // shows its toast and stops. For example, a 5-character password is rejected
                // before the two entries are compared.
                if (Functions.isEmpty(code)) {
                    showToast("请输入验证码");
                    return;
                } else if (!(newPwd.length() >= 6 && newPwd.length() <= 18)) {
                    showToast("请输入6-18位密码");
                    return;
                } else if (!newPwd.equals(newPwdAgain)) {
                    showToast("两次输入密码不一致");
                    return;
                } else {
                    try {
                        // Both entries are sent, each as the DES-encrypted MD5 of the typed text,
                        // along with the phone, the code and the fixed "YUNCHE" argument.
                        mSProxy.Method("forget_ToUpdatePw", mPhone, mDes.encrypt(MD5Utils.encryption(newPwd)), mDes.encrypt(MD5Utils.encryption(newPwdAgain)), code, "YUNCHE");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;
        }
    }


    /**
     * Disables the button and ticks every second from now. Each tick, on the UI thread, shows time
     * and then decrements it. At 0 it re-enables the button, resets time and GlobalData.mTime to
     * 60 and returns before the decrement, so time stays at 60.
     */
    private void getCode() {
        mBtnGetCode.setEnabled(false);

        mTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (time <= 0) {
                            mBtnGetCode.setEnabled(true);
                            mBtnGetCode.setText(getString(R.string.user_get_valid_code));
                            mTask.cancel();
                            time = 60;
                            GlobalData.mTime = 60;
                            return;
                        } else {
                            mBtnGetCode.setText(time + ModifyUserPwdActivity.this.getString(R.string.common_second)
                                    + ModifyUserPwdActivity.this.getString(R.string.command_wait_resend));
                        }
                        time--;
                    }
                });
            }
        };
        timer.schedule(mTask, 0, 1000);
        // The code is requested only while GlobalData.mTime is at least 60; otherwise only the
        // countdown starts. Forgot mode and change mode call different send-code methods.
        if (GlobalData.mTime < 60) {
            return;
        }
        try {
            if (isFromFogotPassword) {
                mSProxy.Method("forget_ToSendValidCode", mPhone, "YUNCHE");
            } else {
                mSProxy.Method("UpdatePwdSendValidcode", mPhone, "YUNCHE");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onEventMainThread(EventBusModel model) {
        String tag = model.flag;
        if (tag.equals(C.message.getSuccessFlag("UpdatePwdSendValidcode"))) {
            try {
                int code = model.getCode();
                String json = model.json;
                JSONObject object = new JSONObject(json);
                showToast(object.getString("msg"));
                if (code != 0) {
                    stopTimeTask();
                }
            } catch (Exception e) {

            }
        } else if (tag.equals(C.message.getFailureFlag("UpdatePwdSendValidcode"))) {
            stopTimeTask();
            showToast(model.getData().msg);
        } else if (model.flag.equals(C.message.getSuccessFlag("forget_ToUpdatePw"))) {
            int code = model.getCode();
            if (code == 0) {
                showToast(model.getData().msg);
                if (isFromFogotPassword) {
                    this.finish();
                } else {
                    // In change mode the whole app is exited through AppManager, not just this
                    // screen.
                    AppManager.exitApp(this);
                }
            } else {
                try {
                    String json = model.json;
                    JSONObject object = new JSONObject(json);
                    showToast(object.getString("msg"));
                } catch (Exception e) {
                    LogUtil.e(e.toString());
                }
            }

        } else if (model.flag.equals(C.message.getFailureFlag("forget_ToUpdatePw"))) {
            // The failure flag shows a fixed retry message instead of a server message.
            showToast("修改密码失败，请重试");
        }

        // This check is separate from the chain above, so a forget_ToSendValidCode reply is
        // handled whatever that chain matched. A nonzero code stops the countdown, as with the
        // other send method.
        if (model.flag.equals(C.message.getSuccessFlag("forget_ToSendValidCode"))) {
            try {
                int code = model.getCode();
                String json = model.json;
                JSONObject object = new JSONObject(json);
                showToast(object.getString("msg"));
                if (code != 0) {
                    stopTimeTask();
                }
            } catch (Exception e) {

            }
        } else if (model.flag.equals(C.message.getFailureFlag("forget_ToSendValidCode"))) {
            stopTimeTask();
            showToast(model.getData().msg);
        }
    }

    /**
     * Resets the countdown and the button and cancels only the current task, so the timer stays
     * usable.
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
        // The task is cancelled before the timer itself. Unregistering stops replies reaching the
        // destroyed screen, and removing messages keeps a queued MSG_GET_CODE from starting
        // getCode.
        stopTimeTask();
        timer.cancel();
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacksAndMessages(null);
    }
}
