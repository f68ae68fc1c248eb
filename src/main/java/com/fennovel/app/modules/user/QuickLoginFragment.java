/*
 * Runs a phone-number and SMS-code login screen. Tapping the get-code button posts MSG_GET_CODE to
 * mHandler, whose getCode starts a one-second countdown on the shared Timer and asks the server,
 * through mSProxy, to send a code. Login sends the phone and code as "PhoneLogin". Server replies
 * come back as EventBus events to onEventMainThread: a successful login stores the token and user
 * info in SharedPre and opens MainActivity, while a failed code request resets the countdown
 * through stopTimeTask. EventBus is registered in onActivityCreated, and both it and the timer are
 * released in onDestroy.
 */
package com.fennovel.app.modules.user;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.views.ContainsEmojiEditText;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickLoginFragment extends BaseFragment {
    @ViewInject(R.id.user_delete_account)
    ImageView mDel;
    @ViewInject(R.id.user_login_phone)
    ContainsEmojiEditText mPhoneEdit;
    @ViewInject(R.id.mValidCodeEdit)
    ContainsEmojiEditText mCodeEdit;
    @ViewInject(R.id.mBtnGetCode)
    TextView mBtnGetCode;
        private SharedPre mSp;
    //登陆短信验证码
    private static final int MSG_GET_CODE = 512;
    private UserInfo mUserInfo;
    private TimerTask mTask;
    private Timer timer = new Timer();
    /**
     * Seconds left on the resend countdown, shown on mBtnGetCode. Reaching 0 or calling
     * stopTimeTask sets it back to 60.
     */
    private int time = 60;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_quick_login, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers only once, because EventBus rejects registering the same subscriber a second
        // time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        mSp = SharedPre.getInstance(getActivity());
        // The watcher is attached before setText, so the prefilled phone below already runs
        // afterTextChanged and shows or hides the delete icon.
        mPhoneEdit.addTextChangedListener(watcher);
        String phone = "";
        phone = mSp.getQuickLoginPhone().equalsIgnoreCase(null)?"":mSp.getQuickLoginPhone();
        mPhoneEdit.setText(phone);
    }

    private String mPhone;

    @OnClick({R.id.user_button_login, R.id.mBtnGetCode, R.id.user_delete_account})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_button_login:
                // Only the phone is trimmed. For example, " 13800138000 " trims to 11 characters
                // and passes, while a 10-digit number gets the same toast as an empty field.
                mPhone = mPhoneEdit.getText().toString().trim();
                String code = mCodeEdit.getText().toString();
                if (Functions.isEmpty(mPhone)) {
                    showToast("请输入11位正确的手机号码");
                } else if (mPhone.length() != 11) {
                    showToast("请输入11位正确的手机号码");
                } else if (TextUtils.isEmpty(code)) {
                    showToast("请输入验证码");
                } else {
                    login(mPhone, code);
                }
                break;
            case R.id.mBtnGetCode:
                // This check does not trim, so surrounding spaces count toward the 11. For
                // example, " 13800138000" has length 12 and is rejected.
                if (Functions.isEmpty(mPhoneEdit.getText().toString())) {
                    showToast("请输入11位正确的手机号码");
                } else if (mPhoneEdit.getText().toString().length() != 11) {
                    showToast("请输入11位正确的手机号码");
                } else {
                    // getCode runs later, from the handler's main-thread message queue, not
                    // directly inside the click.
                    sendMessage(this.mHandler, MSG_GET_CODE);
                }
                break;
            case R.id.user_delete_account:
                mPhoneEdit.setText("");
                mCodeEdit.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * The result arrives asynchronously as a "PhoneLogin" event, and onEventMainThread closes this
     * dialog.
     */
    private void login(String mTel, String code) {
        showProgressDialog(getString(R.string.user_logining));
        this.mSProxy.Method("PhoneLogin", mTel, code);
    }

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(Message paramMessage) {
            super.handleMessage(paramMessage);
            if (paramMessage.what == MSG_GET_CODE)
                getCode();
        }
    };

    /**
     * Trace of the countdown: with delay 0 and a 1000 ms period, tick 1 shows 60 and decrements,
     * tick 60 shows 1 and leaves time at 0, and tick 61 re-enables the button and resets. That is
     * about 60 seconds in all.
     */
    private void getCode() {
        this.mBtnGetCode.setEnabled(false);
        this.mTask = new TimerTask() {
            public void run() {
                // TimerTask runs on the timer's own thread, so the button is only changed inside
                // runOnUiThread.
                QuickLoginFragment.this.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        if (time <= 0) {
                            mBtnGetCode.setEnabled(true);
                            mBtnGetCode.setText(QuickLoginFragment.this.getString(R.string.user_get_valid_code));
                            mTask.cancel();
                            time = 60;
                            // Also resets the countdown value shared through GlobalData with the
                            // registration screen.
                            GlobalData.mTime = 60;
                            return;
                        } else {
                            mBtnGetCode.setText(time + QuickLoginFragment.this.getString(R.string.common_second) + QuickLoginFragment.this.getString(R.string.command_wait_resend));
                        }
                        time--;
                    }
                });
            }
        };
        timer.schedule(mTask, 0, 1000);
        // If GlobalData.mTime is below 60, the local countdown still starts but no new code
        // request is sent.
        if (GlobalData.mTime < 60) {
            return;
        }

        try {
            mSProxy.Method("GetPhoneLoginPwd", mPhoneEdit.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * EventBus calls this on the main thread for every EventBusModel posted. The flag string
     * selects which request the event answers.
     */
    public void onEventMainThread(EventBusModel paramEventBusModel) {
        if (paramEventBusModel.flag.equals(C.message.getSuccessFlag("PhoneLogin"))) {
            closeProgressDialog();
            try {
                if (paramEventBusModel.getCode() == 0) {
                    paramEventBusModel.getData();
                    // Any JSON error in this block is caught below without a toast. The progress
                    // dialog is already closed by then.
                    JSONObject datas = (JSONObject) new JSONObject(paramEventBusModel.json).get("data");
                    // saveToken runs first. A missing "accessToken" throws, and nothing from
                    // userInfo is saved.
                    saveToken(datas);
                    saveUserInfo(datas);
                    mSp.putString("login_type", "phone_code_login");
                    startActivity(MainActivity.class);
                    getActivity().finish();
                } else {
                    String mJSON = paramEventBusModel.json;
                    String msg  = new JSONObject(mJSON).getString("msg");
                    showToast(msg);
                }
            } catch (Exception e) {
                // ignored
            }
        } else if (paramEventBusModel.flag.equals(C.message.getSuccessFlag("GetPhoneLoginPwd"))) {
            try {
                int code = paramEventBusModel.getCode();
                String mJSON = paramEventBusModel.json;
                String msg  = new JSONObject(mJSON).getString("msg");
                showToast(msg);
                // The server's msg is shown either way. A nonzero code also stops the countdown so
                // the user can request again at once.
                if (code != 0) {
                    stopTimeTask();
                }
            } catch (Exception e) {
                // ignored
            }
        } else if (paramEventBusModel.flag.equals(C.message.getFailureFlag("GetPhoneLoginPwd"))) {
            // The request itself failed, so the countdown is stopped and the error text is shown.
            stopTimeTask();
            showToast(paramEventBusModel.getData().msg);
        }
    }

    private void stopTimeTask() {
        // Only the local counter is reset. GlobalData.mTime is left as it is.
        time = 60;
        this.mBtnGetCode.setEnabled(true);
        this.mBtnGetCode.setText(getString(R.string.user_get_valid_code));
        if (mTask != null) {
            mTask.cancel();
        }
    }

    //保存账号信息
    private void saveUserInfo(JSONObject object) throws JSONException {
        // Gson maps the nested "userInfo" object onto UserInfo, which then becomes the global user
        // and is written field by field to SharedPre.
        JSONObject userInfo = (JSONObject) object.get("userInfo");
        mUserInfo = new Gson().fromJson(userInfo.toString(), UserInfo.class);

        GlobalData.setUser(mUserInfo);
        GlobalData.isNormalUser = true;

        mSp.saveAccount(mUserInfo.loginUser);
        mSp.saveUserName(mUserInfo.userName);
        mSp.saveAccount(mUserInfo.loginUser);
        mSp.saveUserName(mUserInfo.userName);
        mSp.saveLoginUser(mUserInfo.loginUser);
        mSp.saveUserHeadImage(mUserInfo.headImage);
        mSp.saveUserID(mUserInfo.id);
        mSp.saveUserCompany(mUserInfo.companyName);
        mSp.saveUserType(mUserInfo.userType);
        mSp.saveUserParentFlag(mUserInfo.parentFlag);

        // orgId is turned into a string by concatenating it with "".
        mSp.saveUserOrgId(mUserInfo.orgId + "");
        mSp.saveUserTel(mUserInfo.userTel);

        // messageFlag can be null, in which case 1 is stored.
        int messageFlag = mUserInfo.messageFlag != null ? mUserInfo.messageFlag : 1;

        mSp.saveMessageFlag(messageFlag);

        mSp.putBoolean("login_state", true);
    }
    private void saveToken(JSONObject object) throws JSONException {
        String token = object.getString("accessToken");
        mSp.saveToken(token);
    }
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
          // Clearing the phone field hides the delete icon, blanks the saved quick-login phone and
          // empties the code field.
          if (!s.toString().equals("")) {
              mDel.setVisibility(View.VISIBLE);
          } else {
              mDel.setVisibility(View.GONE);
              mSp.saveQuickLoginPhone("");
              mCodeEdit.setText("");
          }
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops any countdown still running once the fragment is gone.
        timer.cancel();
        timer = null;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initImmersionBar() {
    }

    @Override
    public void initNavigationBar() {
    }
}
