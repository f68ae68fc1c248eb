/*
 * Lets the logged-in user cancel their account after entering a phone number and an SMS
 * verification code. The get-code button posts MSG_GET_CODE to mHandler, whose getCode starts a
 * one-second countdown on the shared Timer and sends CancelToSendValidCode. The cancel button
 * validates input, asks for confirmation and sends CancelAccount. Server replies arrive as
 * EventBus events in onEventMainThread, which stops the countdown on failure and exits the app
 * when cancellation succeeds.
 */
package com.fennovel.app.modules.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.AppManager;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.CalcUtils;
import com.fennovel.app.views.AlertDialog;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * @description:注销账号
 */
@ContentView(R.layout.activity_cancel_account)
public class CancelAccountActivity extends BaseActivity {
    /**
     * Message id that mHandler routes to getCode.
     */
    private static final int MSG_GET_CODE = 512;
    @ViewInject(R.id.tv_account)
    TextView tvAccount;
    @ViewInject(R.id.et_input_phone)
    EditText etInputPhone;
    @ViewInject(R.id.et_input_code)
    EditText etInputCode;
    @ViewInject(R.id.mBtnGetCode)
    TextView mBtnGetCode;
    /**
     * One Timer for the activity; each getCode schedules a new task on it, and onDestroy cancels
     * it together with all its tasks.
     */
    private Timer timer = new Timer();
    private TimerTask mTask;
    /**
     * Seconds left in the countdown; reset to 60 when it ends or when the code request fails.
     */
    private int time = 60;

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

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(getString(R.string.cancel_account));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        String loginUser = GlobalData.getUser().loginUser;
        tvAccount.setText(CalcUtils.phoneRepStars(loginUser) + "");


    }

    private void getCode() {

        // Disabling the button prevents a second countdown task while one runs; it is re-enabled
        // only when the countdown ends or stopTimeTask runs.
        mBtnGetCode.setEnabled(false);
        mTask = new TimerTask() {
            @Override
            public void run() {
                // The timer thread cannot touch views, so each tick is posted to the UI thread,
                // where time is also read and decremented.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Starting at 60, ticks show 60 down to 1, one per second; the next tick
                        // finds 0, restores the button, cancels the task and resets time and
                        // GlobalData.mTime to 60.
                        if (time <= 0) {
                            mBtnGetCode.setEnabled(true);
                            mBtnGetCode.setText(getString(R.string.user_get_valid_code));
                            mTask.cancel();
                            time = 60;
                            GlobalData.mTime = time;
                            return;
                        } else {
                            mBtnGetCode.setText(time + getString(R.string.common_second) +
                                    getString
                                            (R.string
                                                    .command_wait_resend));
                        }
                        time--;
                    }
                });
            }
        };
        // Delay 0 shows the first countdown text at once, then the task repeats every 1000 ms.
        timer.schedule(mTask, 0, 1000);

        // The countdown is already scheduled above, so when GlobalData.mTime is below 60 the
        // button still counts down but no code request is sent.
        if (GlobalData.mTime < 60) {
            return;
        }

        try {
            mSProxy.Method("CancelToSendValidCode", etInputPhone.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick({R.id.btn_cancel_account, R.id.mBtnGetCode})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel_account:
                String cancelPhone = etInputPhone.getText().toString();
                String mCode = etInputCode.getText().toString();
                // Only emptiness and length are checked, so any 11-character input passes.
                if (Functions.isEmpty(cancelPhone) || cancelPhone.length() != 11) {
                    showToast("请输入11位正确的手机号码");
                    return;
                }

                if (TextUtils.isEmpty(mCode)) {
                    showToast("请输入验证码");
                    return;
                }

                // The cancel request is sent only after the user confirms in this dialog.
                final AlertDialog alertDialog=new AlertDialog(this);
                alertDialog.createDialog();
                alertDialog.setMsg("是否注销当前账号?");
                alertDialog.setWarnIconVisibity(true);
                alertDialog.setOkOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        // Only the code goes with the cancel request; the entered phone number
                        // served for validation alone.
                        cancelAccount(mCode);
                    }
                });
                alertDialog.show();
                break;
            case R.id.mBtnGetCode:
                String phone = etInputPhone.getText().toString();
                if (Functions.isEmpty(phone) || phone.length() != 11) {
                    showToast("请输入11位正确的手机号码");
                    return;
                }
                // getCode runs when mHandler handles this message rather than being called
                // directly.
                sendMessage(mHandler, MSG_GET_CODE);
                break;
        }

    }

    /**
     * 注销账号
     *
     * @param mCode
     */
    private void cancelAccount(String mCode) {

        showProgressDialog("注销中");
        mSProxy.Method("CancelAccount", mCode);

    }

    public void onEventMainThread(EventBusModel pEvent) {
        if (pEvent.flag.equals(C.message.getSuccessFlag("CancelToSendValidCode"))) {
            try {
                // The toast shows the msg field of the raw JSON reply, and a non-zero return code
                // stops the countdown so the user can request again. A parse error is caught and
                // ignored, leaving the countdown running.
                int retCode = pEvent.getCode();
                String msg = pEvent.json;
                showToast(new JSONObject(msg).getString("msg"));
                if (retCode != 0) {
                    stopTimeTask();
                }
            } catch (Exception e) {

            }

        } else if (pEvent.flag.equals(C.message.getFailureFlag("CancelToSendValidCode"))) {
            stopTimeTask();
            showToast(pEvent.getData().msg);
        }


        if (pEvent.flag.equals(C.message.getSuccessFlag("CancelAccount"))) {
            closeProgressDialog();
            int RetCode = pEvent.getCode();
            showToast(pEvent.getData().msg);
            // Only return code 0 leaves the app through AppManager.exitApp; other codes just show
            // the server message.
            if (RetCode == 0) {
                exitApp();
            }
        } else if (pEvent.flag.equals(C.message.getFailureFlag("CancelAccount"))) {
            closeProgressDialog();
            showToast("注销失败，请重试");
        }
    }

    private void exitApp() {

        AppManager.exitApp(this);
    }

    private void stopTimeTask() {
        // Resetting the counter makes the next getCode start again from 60; the task is null if no
        // code was ever requested.
        time = 60;
        mBtnGetCode.setEnabled(true);
        mBtnGetCode.setText(getString(R.string.user_get_valid_code));
        if (mTask != null)
            mTask.cancel();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Dropping pending messages and cancelling the timer stop further getCode calls and
        // scheduled countdown ticks after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        timer.cancel();
    }
}
