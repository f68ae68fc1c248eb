/*
 * Lets the user bind or change the account phone number with an SMS code. Tapping get-code checks
 * the new number and posts MSG_GET_CODE to mHandler, whose getCode starts a one-second countdown
 * on the button and requests the code through mSProxy. Submitting sends the entered code the same
 * way. Replies arrive as EventBusModel events in onEventMainThread, matched by the flags C.message
 * builds from each method name. A successful update stores the new number in GlobalData and
 * SharedPre, then closes the screen.
 */
package com.fennovel.app.modules.user;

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
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.CalcUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 修改手机号
 */
@ContentView(R.layout.activity_modify_phone)
public class ModifyPhoneActivity extends BaseActivity {


    @ViewInject(R.id.tv_cur_phone)
    TextView tvCurPhone;
    @ViewInject(R.id.tv_alter)
    TextView tvAlter;
    @ViewInject(R.id.et_input_new_phone)
    EditText etInputNewPhone;
    @ViewInject(R.id.et_input_code)
    EditText etInputCode;
    @ViewInject(R.id.mBtnGetCode)
    TextView mBtnGetCode;

    private static final int MSG_GET_CODE = 0x200;
    private Timer timer = new Timer();
    private TimerTask mTask;
    /**
     * Seconds left on the countdown. It is set back to 60 whenever the countdown ends or is
     * stopped.
     */
    private int time = 60;

    private String mPhone; //修改后的新的手机号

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

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(getString(R.string.modify_phone));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);
        String  userTel = GlobalData.getUser().userTel;
        // With no number bound, the label changes to a binding prompt and the current-number line
        // is hidden.
        if (TextUtils.isEmpty(userTel)){
            tvAlter.setText("还未绑定手机号，请绑定");
            tvCurPhone.setVisibility(View.GONE);
        }else {
            tvCurPhone.setText(CalcUtils.phoneRepStars(userTel));
        }

    }

    @OnClick({R.id.mBtnGetCode, R.id.btn_modify_phone})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_modify_phone:
                mPhone = etInputNewPhone.getText().toString();
                String code = etInputCode.getText().toString();

                // Only the length is checked, so any 11 characters pass.
                if (Functions.isEmpty(mPhone) || mPhone.length() != 11) {
                    showToast("请输入11位正确的手机号码");
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    showToast("请输入验证码");
                    return;
                }

                updatePhone(code);

                break;
            case R.id.mBtnGetCode:
                mPhone = etInputNewPhone.getText().toString();
                if (Functions.isEmpty(mPhone) || mPhone.length() != 11) {
                    showToast("请输入11位正确的手机号码");
                } else {
                    sendMessage(mHandler, MSG_GET_CODE);
                }
                break;

        }
    }

    private void updatePhone(String code) {
        // Only the code is sent. The new number stays in mPhone until the success event stores it.
        mSProxy.Method("UpdatePhoneByValidationCode", code);
    }

    /**
     * The send-code checks and the update check are separate if chains, so each event is tested
     * against both.
     */
    public void onEventMainThread(EventBusModel model) {
        String tag = model.flag;
        if (tag.equals(C.message.getSuccessFlag("SendEditPhoneValidationCode"))) {
            try {
                int code = model.getCode();
                String json = model.json;
                JSONObject object = new JSONObject(json);
                showToast(object.getString("msg"));
                // A reply flagged as success can still carry a nonzero code, meaning the send was
                // refused. Stopping the countdown lets the user ask again.
                if (code != 0) {
                    stopTimeTask();
                }
            } catch (Exception e) {

            }
        } else if (tag.equals(C.message.getFailureFlag("SendEditPhoneValidationCode"))) {
            stopTimeTask();
            showToast(model.getData().msg);
        }

        if (model.flag.equals(C.message.getSuccessFlag("UpdatePhoneByValidationCode"))) {
            int code = model.getCode();
            showToast(model.getData().msg);
            // The server message is shown either way, but the number is stored and the screen
            // closed only on code 0.
            if (code == 0) {
                GlobalData.getUser().setUserTel(mPhone);
                SharedPre.getInstance(this).saveUserTel(mPhone);
                finish();
            }
        }
    }


    /**
     * Disables the button, then runs mTask at once and every second after. Each tick moves to the
     * UI thread, shows the remaining seconds and counts down. Starting from 60, the label reads 60
     * down to 1, and on the 61st tick, about 60 seconds in, the button is re-enabled and time and
     * GlobalData.mTime go back to 60.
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

                        } else {
                            mBtnGetCode.setText(time + ModifyPhoneActivity.this.getString(R.string.common_second)
                                    + ModifyPhoneActivity.this.getString(R.string.command_wait_resend));
                            time--;
                        }
                    }
                });

            }
        };
        timer.schedule(mTask, 0, 1000);

        // The code request is sent only while GlobalData.mTime is at least 60. The countdown runs
        // either way.
        if (GlobalData.mTime < 60) {
            return;
        }
        try {
            mSProxy.Method("SendEditPhoneValidationCode", mPhone);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels only the task, so the shared timer can still schedule the next countdown.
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
        // Drops any queued MSG_GET_CODE so getCode cannot run after the activity is gone.
        // timer.cancel then ends the timer thread for good.
        mHandler.removeCallbacksAndMessages(null);
        timer.cancel();
    }



}
