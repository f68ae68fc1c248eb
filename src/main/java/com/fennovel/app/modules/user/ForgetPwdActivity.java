/*
 * Resets a password by phone number and SMS code. The get-code button is checked, then routed
 * through mHandler to getCode, which starts a 60-second on-screen countdown on a shared Timer and
 * sends "forget_ToSendValidCode". The submit button checks the phone, code, password length and
 * match, then sends "forget_ToUpdatePw" with both password entries hashed and encrypted. Replies
 * arrive in onEventMainThread, which shows the server message and, when a code request fails,
 * calls stopTimeTask so the button can be used again. onDestroy stops the countdown, cancels the
 * timer and unregisters from EventBus.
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

@ContentView(R.layout.activity_forget_user_pwd)
public class ForgetPwdActivity extends BaseActivity {
    @ViewInject(R.id.et_input_phone)
    EditText etInputPhone;
    @ViewInject(R.id.et_input_code)
    EditText etInputCode;
    @ViewInject(R.id.et_input_new_pwd)
    EditText etInputNewPwd;
    @ViewInject(R.id.et_input_pwd_again)
    EditText etInputPwdAagin;
    @ViewInject(R.id.mBtnGetCode)
    TextView mBtnGetCode;
    private Timer timer;
    /**
     * Seconds left in the countdown; reset to 60 whenever the countdown ends or stops.
     */
    private int time = 60;
    private TimerTask mTask;
    private Des mDes;
    private String mPhone;
    private static final int MSG_GET_CODE = 0x200;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(getString(R.string.user_forget_password));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One Timer serves every countdown task and is cancelled only in onDestroy.
        timer = new Timer();
        EventBus.getDefault().register(this);
        try {
            mDes = new Des("FinancialRiskControl");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @OnClick({R.id.mBtnGetCode, R.id.btn_modify_phone})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.mBtnGetCode:
                mPhone = etInputPhone.getText().toString();
                // Only emptiness and a length of exactly 11 are checked here, not the characters
                // themselves.
                if (Functions.isEmpty(mPhone) || mPhone.length() != 11) {
                    showToast("请输入11位正确的手机号码");
                    return;
                }
                // The code request goes through mHandler, whose MSG_GET_CODE case calls getCode.
                sendMessage(mHandler, MSG_GET_CODE);
                break;

            case R.id.btn_modify_phone:
                String code = etInputCode.getText().toString().trim();
                mPhone = etInputPhone.getText().toString().trim();
                String newPwd = etInputNewPwd.getText().toString().trim();
                String pwdAgain = etInputPwdAagin.getText().toString().trim();
                if (Functions.isEmpty(mPhone) || mPhone.length() != 11) {
                    showToast("请输入11位正确的手机号码");
                    return;
                }

                if (Functions.isEmpty(code)) {
                    showToast("请输入验证码");
                    return;
                }
                // Both limits are inclusive: 6 and 18 characters pass, while 5 and 19 fail. The
                // length is checked after trimming.
                if (newPwd.length() < 6 || newPwd.length() > 18) {
                    showToast("请输入6-18位密码");
                    return;
                }

                if (!newPwd.equals(pwdAgain)) {
                    showToast("两次输入密码不一致");
                    return;
                }

                try {
                    // The phone and SMS code go unencrypted; each password entry goes through
                    // MD5Utils, then Des; "YUNCHE" is a fixed last argument of both requests.
                    mSProxy.Method("forget_ToUpdatePw", mPhone, mDes.encrypt(MD5Utils.encryption(newPwd)),
                            mDes.encrypt(MD5Utils.encryption(pwdAgain)), code, "YUNCHE");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /*验证码*/
    private void getCode() {
        mBtnGetCode.setEnabled(false);
        // TimerTask runs on the Timer's background thread, so the button is updated through
        // runOnUiThread.
        mTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Ticks start at once and repeat every 1000 ms. The first shows 60 and
                        // leaves 59, and the 61st, about 60 s later, sees 0, re-enables the button
                        // and cancels the task.
                        if (time <= 0) {
                            mBtnGetCode.setEnabled(true);
                            mBtnGetCode.setText(getString(R.string.user_get_valid_code));
                            mTask.cancel();
                            time = 60;
                            GlobalData.mTime = 60;
                            return;
                        } else {
                            mBtnGetCode.setText(time + getString(R.string.common_second) + getString(R.string.command_wait_resend));
                        }
                        time--;
                    }
                });
            }
        };
        // The countdown starts before the request is sent.
        timer.schedule(mTask, 0, 1000);
        // The request is sent only while GlobalData.mTime is 60 or more; this class only ever sets
        // it back to 60.
        if (GlobalData.mTime < 60) {
            return;
        }

        try {
            mSProxy.Method("forget_ToSendValidCode", mPhone, "YUNCHE");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_GET_CODE:
                    getCode();
                    break;
            }
        }
    };


    public void onEventMainThread(EventBusModel model) {
        // A non-zero code stops the countdown so the user can ask again; JSON errors here are
        // ignored.
        if (model.flag.equals(C.message.getSuccessFlag("UpdatePwdSendValidcode"))) {
            try {
                int code = model.getCode();
                String json = model.json;
                JSONObject object = new JSONObject(json);
                String msg = object.getString("msg");
                showToast(msg);
                if (code != 0) {
                    stopTimeTask();
                }
            } catch (Exception e) {
            }
        } else if (model.flag.equals(C.message.getFailureFlag("UpdatePwdSendValidcode"))) {
            stopTimeTask();
            showToast(model.getData().msg);
        } else if (model.flag.equals(C.message.getSuccessFlag("forget_ToUpdatePw"))) {
            // Only code 0 closes the screen; any other code shows the msg field from the raw JSON.
            if (model.getCode() == 0) {
                showToast(model.getData().msg);
                finish();
            } else {
                try {
                    String json = model.json;
                    JSONObject object = new JSONObject(json);
                    String msg = object.getString("msg");
                    showToast(msg);
                } catch (Exception e) {
                    LogUtil.e(e.toString());
                }
            }
        } else if (model.flag.equals(C.message.getFailureFlag("forget_ToUpdatePw"))) {
            showToast("修改密码失败，请重试");
        }

        // Handled the same way as UpdatePwdSendValidcode, and checked separately, so every event
        // is tested against both chains.
        if (model.flag.equals(C.message.getSuccessFlag("forget_ToSendValidCode"))) {
            try {
                int code = model.getCode();
                String json = model.json;
                JSONObject object = new JSONObject(json);
                String msg = object.getString("msg");
                showToast(msg);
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
     * Cancels only the current task; the Timer stays usable for the next countdown.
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
        // The task is stopped before the Timer is cancelled. Removing pending messages keeps a
        // queued MSG_GET_CODE from calling getCode, which would schedule onto the cancelled Timer.
        stopTimeTask();
        timer.cancel();
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacksAndMessages(null);
    }
}
