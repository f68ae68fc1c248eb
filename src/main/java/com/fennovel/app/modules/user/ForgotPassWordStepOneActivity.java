/*
 * Runs a phone-based password screen: the user enters an 11-digit phone number, asks for an SMS
 * code, then types the code and a new password twice. Clicks post messages to mHandler, which
 * calls getCode or checkVerifyCode; these send requests through mSProxy, and the replies arrive
 * later through EventBus in onEventMainThread, matched by a success or failure flag for each
 * method name. The isFromFogotPassword extra chooses between the forget_ and register_ requests. A
 * one-second TimerTask runs the resend countdown, sharing its state with GlobalData.mTime and
 * GlobalData.mstartime. After the password is set, the screen logs in with reg_login, stores the
 * token and user fields in SharedPre, and opens MainActivity.
 */
package com.fennovel.app.modules.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Des;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.LoginUser;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.StepBean;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.ContainsEmojiEditText;
import com.fennovel.app.views.widget.StepsView;
import com.fennovel.md5.MD5Utils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

@ContentView(R.layout.user_forgot_password_step_one_activity)
public class ForgotPassWordStepOneActivity extends BaseActivity {

    /**
     * Message codes for mHandler. Clicks post these codes instead of calling the work directly, so
     * the request starts on a later pass of the main-thread loop.
     */
    private final static int MSG_NEXT_TASK = 256;
    private final static int MSG_GET_CODE = 512;


    @ViewInject(R.id.mStepView)
    StepsView mStepView;

    @ViewInject(R.id.mBtnGetCode)
    TextView mBtnGetCode;


    @ViewInject(R.id.mAccountEdit)
    ContainsEmojiEditText mAccountEdit;

    @ViewInject(R.id.mValidCodeEdit)
    EditText mValidCodeEdit;

    @ViewInject(R.id.user_delete_account)
    ImageView mDel;


    @ViewInject(R.id.etPassWord)
    ContainsEmojiEditText etPassWord;


    @ViewInject(R.id.etPassWordAgain)
    ContainsEmojiEditText etPassWordAgain;


    /**
     * 下一步按钮
     */
    @ViewInject(R.id.btNext)
    Button btNext;
    /**
     * Read from the "dofunction" extra with a default of -1, then set to 2 in onCreate. That value
     * is the one goSetPassword forwards.
     */
    public int mDoFunction;
    /**
     * One Timer serves the whole activity; each getCode schedules a new task on it. onDestroy
     * cancels the Timer, and after that it cannot schedule again.
     */
    private Timer timer = new Timer();
    private TimerTask mTask;
    /**
     * Seconds left in the resend countdown. It only changes on the UI thread, where each tick
     * takes one off, and it goes back to 60 when it reaches 0 or when stopTimeTask runs.
     */
    private int time = 60;
    private UserInfo mUserInfo;
    private boolean isFromFogotPassword;
    /**
     * Request code for starting ForgotPassWordStepTwoActivity and for matching its result. Because
     * the field is public static, all instances share one value.
     */
    public static int resetPassWordSuccess;
    private ArrayList<StepBean> mStepBeans = new ArrayList<>();


    /**
     * xUtils binds each listed view id to this method. Before sending, the next-step check goes in
     * this order: phone not empty, phone exactly 11 characters, SMS code not empty, each password
     * 6 to 18 characters, then the two passwords equal. The first check that fails shows a toast
     * and ends the click.
     */
    @OnClick({R.id.btNext,
            R.id.cbPassWord,
            R.id.cbPassWordAgain,
            R.id.mBtnGetCode,
            R.id.viewBackToLogin,
            R.id.user_delete_account,
            R.id.cbPassWord, })
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.user_delete_account:
                mAccountEdit.setText("");
                break;

            case R.id.btNext:
                // For example, "1380000000" has 10 characters, so it fails the length test, and no
                // code or password checks run.
                if (Functions.isEmpty(mAccountEdit.getText().toString())) {
                    showToast("请输入11位正确的手机号码");
                } else if (mAccountEdit.getText().toString().length() != 11) {
                    showToast("请输入11位正确的手机号码");
                }
                else if(Functions.isEmpty(mValidCodeEdit.getText().toString())){
                    showToast("请填写短信验证码");
                }else if(etPassWord.getText().toString().length()<6||etPassWord.getText().toString().length()>18){
                    showToast("请输入6~18位的密码");
                }else if(etPassWordAgain.getText().toString().length()<6||etPassWordAgain.getText().toString().length()>18){
                    showToast("请输入6~18位的确认密码");
                }else{
                    // Equality is tested only after both lengths pass. "abcdef" and "abcdeg" both
                    // pass the 6-character minimum but differ, so the click shows a toast and
                    // returns without sending.
                    if(!etPassWord.getText().toString().equals(etPassWordAgain.getText().toString())){
                        showToast("两次密码输入不一致，请确认再输入");
                        return;
                    }
                    // The handler then calls checkVerifyCode, which sends the update or
                    // set-password request with the SMS code.
                    sendMessage(mHandler, MSG_NEXT_TASK);
                }

                break;

            // Getting a code needs only a valid phone number. The code and password fields are not
            // checked here.
            case R.id.mBtnGetCode:
                if (Functions.isEmpty(mAccountEdit.getText().toString())) {
                    showToast("请输入11位正确的手机号码");
                } else if (mAccountEdit.getText().toString().length() != 11) {
                    showToast("请输入11位正确的手机号码");
                } else {
                    sendMessage(mHandler, MSG_GET_CODE);
                }

                break;
            case R.id.viewBackToLogin:
                finish();
                break;
            // Each checkbox switches its own password field between plain and masked text.
            case R.id.cbPassWord:
                if (cbPassWord.isChecked()) {
                    setPassWordVisible(true, etPassWord);

                } else {
                    setPassWordVisible(false, etPassWord);

                }
                break;
            case R.id.cbPassWordAgain:
                if (cbPassWordAgain.isChecked()) {
                    setPassWordVisible(true, etPassWordAgain);

                } else {
                    setPassWordVisible(false, etPassWordAgain);

                }
                break;
        }
    }

    /**
     * HideReturnsTransformationMethod shows the text as typed. PasswordTransformationMethod masks
     * each character.
     */
    private void setPassWordVisible(boolean visible, ContainsEmojiEditText editText){
        if(visible){
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }else{
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    @ViewInject(R.id.cbPassWord)
    CheckBox cbPassWord;
    @ViewInject(R.id.cbPassWordAgain)
    CheckBox cbPassWordAgain;

    /**
     * The navigation back button is hidden. The viewBackToLogin click is what closes this screen.
     */
    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("忘记密码");
        getNavigation().setShowBackButton(false);
    }

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_NEXT_TASK:
                    checkVerifyCode("");
                    break;
                case MSG_GET_CODE:
                    getCode();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * DES cipher used to encrypt the account and password hashes in requests. If its constructor
     * throws, the field stays null, and later encrypt calls throw inside try blocks that catch
     * Exception.
     */
    private Des mDes;
    /**
     * Holds the device id when READ_PHONE_STATE is granted and the id is non-null. Otherwise it
     * holds the current time in milliseconds as a string. Here it only fills the IMG_CODE log
     * line.
     */
    private String phoneImei;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration must happen before any request is sent, or the replies to onEventMainThread
        // are not delivered. It is paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        mDoFunction = getIntent().getIntExtra("dofunction", -1);
        isFromFogotPassword = getIntent().getBooleanExtra("isFromFogotPassword", false);
        LogUtil.d("isFromFogotPassword", isFromFogotPassword + "");
        mDoFunction = 2;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            phoneImei = "" + System.currentTimeMillis();
        } else {
            phoneImei = telephonyManager.getDeviceId() == null ? "" + System.currentTimeMillis() : telephonyManager.getDeviceId();
        }
        initNavigationBar();
        // Resumes a countdown left by an earlier screen, unless more than 60 whole seconds have
        // passed since GlobalData.mstartime. Integer division means 60999 ms gives 60, which is
        // not above 60, so the stored time is kept; 61000 ms gives 61 and resets the countdown to
        // 60.
        time = GlobalData.mTime;
        if (((System.currentTimeMillis() - GlobalData.mstartime) / 1000) > 60) {
            time = 60;
            GlobalData.mTime = 60;
        }
        Log.e("dev", "url = " + String.format(IMG_CODE, phoneImei, System.currentTimeMillis() + ""));
        try {
            mDes = new Des("DES_KEY_PLACEHOLDER");
        } catch (Exception e) {
            e.printStackTrace();
        }
        initStepView();
        // The watcher shows or hides the clear-account icon as the phone text changes.
        mAccountEdit.addTextChangedListener(watcher);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Read again on every start, so the flag follows whatever intent getIntent returns at that
        // moment.
        isFromFogotPassword = getIntent().getBooleanExtra("isFromFogotPassword", false);
    }

    /**
     * Three step labels in order. Only the first is created with 1 and the others with 0, and the
     * whole list goes to mStepView.
     */
    private void initStepView() {
        mStepBeans.add(new StepBean(1, "验证手机号"));
        mStepBeans.add(new StepBean(0, "重置密码"));
        mStepBeans.add(new StepBean(0, "完成"));
        mStepView.setStepNum(mStepBeans);
    }

    /**
     * Logs in with the password just set. The account is DES-encrypted, and the password is
     * MD5-hashed and then DES-encrypted. The reply is handled by the reg_login branch of
     * onEventMainThread.
     */
    private void doLogin(String account) {
        String passwd = etPassWord.getText().toString();
        if(TextUtils.isEmpty(passwd))
        {
            showToast(getString(R.string.user_pswd__not_null));

        }
        else
        {
            try {
                showProgressDialog(getString(R.string.user_logining));
                mDes = new Des("DES_KEY_PLACEHOLDER");

                mSProxy.Method("reg_login",mDes.encrypt(account),mDes.encrypt(MD5Utils.encryption(passwd)),"");
            }catch (Exception e)
            {
                e.printStackTrace();
                // A failure before sending closes the dialog at once, because no reply event will
                // come to close it.
                closeProgressDialog();
                showToast(getString(R.string.protocol_send_failure_and_error_code));
            }
        }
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
            // An empty field hides the clear icon with GONE, so it takes up no layout space.
            if (!s.toString().equals("")) {
                mDel.setVisibility(View.VISIBLE);
            } else {
                mDel.setVisibility(View.GONE);

            }
        }
    };

    /**
     * Disables the button, then starts the countdown with no delay and a 1000 ms period. When time
     * starts at 60, the ticks show 60 down to 1; on the tick where time is 0, the task re-enables
     * the button, cancels itself and resets the count. The SMS request is sent only when
     * GlobalData.mTime is not below 60.
     */
    private void getCode() {
        mBtnGetCode.setEnabled(false);
        mTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so view changes and reads of time are
                // moved to the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (time <= 0) {
                            mBtnGetCode.setEnabled(true);
                            mBtnGetCode.setText(getString(R.string.user_get_valid_code));
                            // Cancelling the task from inside stops later ticks and leaves the
                            // Timer usable for the next getCode.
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
        timer.schedule(mTask, 0, 1000);
        // With a resumed countdown (GlobalData.mTime below 60), the button still counts down, but
        // no new request goes out.
        if (GlobalData.mTime<60)
            return;
        try {
            LogUtil.d("isFromFogotPassword",isFromFogotPassword+"");
            if (isFromFogotPassword){
                // The forget request sends the phone number as typed. The register request sends
                // it DES-encrypted.
                mSProxy.Method("forget_ToSendValidCode",mAccountEdit.getText().toString(),"YUNCHE");
            }else {
                mSProxy.Method("register_ToSendValidCode",mDes.encrypt(mAccountEdit.getText().toString()),"YUNCHE");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The launching intent must carry extras, because the bundle from getExtras is written to
     * directly before being passed to InputPswActivity.
     */
    private void goSetPassword() {
        Bundle bundle = getIntent().getExtras();

        bundle.putInt("dofunction", mDoFunction);
        bundle.putString("phone", mAccountEdit.getText().toString());
        bundle.putString("validCode", mValidCodeEdit.getText().toString());
        startActivity(InputPswActivity.class, bundle);
    }

    /**
     * Sends the phone number, both password fields (each MD5-hashed, then DES-encrypted) and the
     * SMS code. isFromFogotPassword chooses forget_ToUpdatePw or register_ToSetPw.
     */
    private void checkVerifyCode(String code) {
        showProgressDialog(getString(R.string.user_checking_valid_code));

        try {
            showProgressDialog("请稍后");
            if (isFromFogotPassword)
                mSProxy.Method("forget_ToUpdatePw",mAccountEdit.getText().toString(),mDes.encrypt(MD5Utils.encryption(etPassWord.getText().toString())),mDes.encrypt(MD5Utils.encryption(etPassWordAgain.getText().toString())),mValidCodeEdit.getText().toString(),"YUNCHE");
            else
                mSProxy.Method("register_ToSetPw",mAccountEdit.getText().toString(),mDes.encrypt(MD5Utils.encryption(etPassWord.getText().toString())),mDes.encrypt(MD5Utils.encryption(etPassWordAgain.getText().toString())),mValidCodeEdit.getText().toString(),"YUNCHE");
        } catch (Exception e) {
            // If hashing or encryption throws before the request goes out, the dialog is closed
            // and a send-failure toast is shown.
            e.printStackTrace();
            closeProgressDialog();
            showToast(getString(R.string.protocol_send_failure_and_error_code));
        }
    }

    /**
     * EventBus calls this on the main thread for each EventBusModel posted. Every event first
     * closes the progress dialog. Then each block compares the flag with the success or failure
     * flag of one method name and reacts only to its own.
     */
    public void onEventMainThread(EventBusModel bus) {
        closeProgressDialog();

        // For send-code replies, a non-zero code or a failure flag stops the countdown so the user
        // can ask again at once. Code 0 leaves the countdown running.
        if (bus.flag.equals(C.message.getSuccessFlag("register_ToSendValidCode"))) {
            if (bus.getCode() != 0) {
                stopTimeTask();
                showToast(bus.getData().msg);
            }
        } else if (bus.flag.equals(C.message.getFailureFlag("register_ToSendValidCode"))) {
            stopTimeTask();
            showToast(bus.getData().msg);
        }
        if (bus.flag.equals(C.message.getSuccessFlag("forget_ToSendValidCode"))) {
            if (bus.getCode() != 0) {
                stopTimeTask();
                showToast(bus.getData().msg);
            }
        } else if (bus.flag.equals(C.message.getFailureFlag("forget_ToSendValidCode"))) {
            stopTimeTask();
            showToast(bus.getData().msg);
        }
        // After a successful register_ToSetPw, the login uses the phone number typed in the field.
        // forget_ToUpdatePw instead takes loginUser from the reply data.
        if (bus.flag.equals(C.message.getSuccessFlag("register_ToSetPw"))) {
            if (bus.getCode() == 0) {
               doLogin(mAccountEdit.getText().toString());
            } else {
                showToast(bus.getData().msg);
            }
        } else if (bus.flag.equals(C.message.getFailureFlag("register_ToSetPw"))) {
            showToast(bus.getData().msg);
        }

        if (bus.flag.equals(C.message.getSuccessFlag("forget_ToUpdatePw"))) {
            if (bus.getCode() == 0) {
                doLogin(((LoginUser)bus.getData().getData()).loginUser);
            } else {
                showToast(bus.getData().msg);
            }
        } else if (bus.flag.equals(C.message.getFailureFlag("forget_ToUpdatePw"))) {
            showToast(bus.getData().msg);
        }

        // A valid code opens step two with the account and code. onActivityResult finishes this
        // screen when that request code comes back.
        if (bus.flag.equals(C.message.getSuccessFlag("ForgetToCheckValidCode"))) {
            if (bus.getCode() != 0) {
                showToast(bus.getData().msg);
            }else{
                Intent intent = new Intent(ForgotPassWordStepOneActivity.this,ForgotPassWordStepTwoActivity.class);
                intent.putExtra("account",mAccountEdit.getText().toString());
                intent.putExtra("code",mValidCodeEdit.getText().toString());
                startActivityForResult(intent,resetPassWordSuccess);
            }
        } else if (bus.flag.equals(C.message.getFailureFlag("ForgetToCheckValidCode"))) {
            showToast(bus.getData().msg);
        }



        if (bus.flag.equals(C.message.getSuccessFlag("reg_sendEmailValidCode"))) {
            if (bus.getCode() != 0) {
                stopTimeTask();
                showToast(RetCode.getCodeMsg(getApplicationContext(), bus.getCode()));
            }
        } else if (bus.flag.equals(C.message.getFailureFlag("reg_sendEmailValidCode"))) {
            stopTimeTask();
            showToast(getString(R.string.user_valid_code_send_fail));
        }

        // A code of 0 from reg_checkVerifyCode, or from reg_registerEmailValid below, moves on to
        // goSetPassword. Any other code is turned into text by RetCode.
        if (bus.flag.equals(C.message.getSuccessFlag("reg_checkVerifyCode"))) {
            if (bus.getCode() == 0) {
                goSetPassword();
            } else {
                showToast(RetCode.getCodeMsg(getApplicationContext(), bus.getCode()));
            }
        } else if (bus.flag.equals(C.message.getFailureFlag("reg_checkVerifyCode"))) {
            showToast(getString(R.string.protocol_send_failure_and_error_code));
        }

        if (bus.flag.equals(C.message.getSuccessFlag("reg_registerEmailValid"))) {
            if (bus.getCode() == 0) {
                goSetPassword();
            } else {
                showToast(RetCode.getCodeMsg(getApplicationContext(), bus.getCode()));
            }
        } else if (bus.flag.equals(C.message.getFailureFlag("reg_registerEmailValid"))) {
            showToast(getString(R.string.protocol_send_failure_and_error_code));
        }

        // On code 0 with a non-null record, the raw JSON is parsed again: data.accessToken is
        // saved as the token and data.userInfo becomes the global user. Its fields are saved one
        // by one before MainActivity opens and this screen finishes. A parse exception is only
        // printed, so the user sees no toast.
        if (bus.flag.equals(C.message.getSuccessFlag("reg_login"))) {
            closeProgressDialog();
            try {
                PackageModel jsonArray = bus.getData();
                if (jsonArray.code == 0 && !jsonArray.isNullRecord) {
                    JSONObject jo = new JSONObject(bus.json);
                    JSONObject jsonObject = (JSONObject) jo.get("data");
                    String accessToken = jsonObject.getString("accessToken");
                    SharedPre.getInstance(ForgotPassWordStepOneActivity.this).saveToken(accessToken);
                    JSONObject jsonObject1 = (JSONObject) jsonObject.get("userInfo");
                    mUserInfo = new Gson().fromJson(jsonObject1.toString(), UserInfo.class);
                    GlobalData.setUser(mUserInfo);
                    GlobalData.isNormalUser = true;
                    SharedPre.getInstance(ForgotPassWordStepOneActivity.this).saveAccount(mUserInfo.loginUser);
                    SharedPre.getInstance(ForgotPassWordStepOneActivity.this).saveUserName(mUserInfo.userName);
                    SharedPre.getInstance(ForgotPassWordStepOneActivity.this).saveUserHeadImage(mUserInfo.headImage);
                    SharedPre.getInstance(ForgotPassWordStepOneActivity.this).saveUserID(mUserInfo.id);
                    SharedPre.getInstance(ForgotPassWordStepOneActivity.this).saveUserCompany(mUserInfo.companyName);
                    SharedPre.getInstance(ForgotPassWordStepOneActivity.this).saveUserType(mUserInfo.userType);
                    SharedPre.getInstance(ForgotPassWordStepOneActivity.this).saveUserParentFlag(mUserInfo.parentFlag);
                    // Concatenating with an empty string turns orgId into text for saveUserOrgId.
                    SharedPre.getInstance(ForgotPassWordStepOneActivity.this).saveUserOrgId(mUserInfo.orgId+"");
                    SharedPre.getInstance(ForgotPassWordStepOneActivity.this).saveUserTel(mUserInfo.userTel);

                    startActivity(MainActivity.class);
                    finish();

                } else if (jsonArray.code == 12001 || jsonArray.code == 21002) {
                    JSONObject jo = new JSONObject(bus.json);
                    JSONObject data = (JSONObject) jo.get("data");
                    String srcImage = data.getString("srcImage");
                    String errorCount = data.getString("errorCount");

                    showToast(bus.getData().msg);
                } else {
                    showToast(bus.getData().msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (bus.flag.equals(C.message.getFailureFlag("reg_login"))) {
            closeProgressDialog();
            showToast("登录失败，请重试");

        }
    }

    /**
     * Looks up a string resource through the activity field from BaseActivity.
     */
    public String setResourcesString(int strId) {
        return activity.getResources().getString(strId);
    }

    /**
     * Adds a slash only when API_HOST does not already end with one. The two %s slots take
     * phoneImei and a millisecond time. This field initializer runs before onCreate, so the log
     * line there can use it.
     */
    private String IMG_CODE = Constant.API_HOST + (Constant.API_HOST.endsWith("/") ? "" : "/") + "api/reg?ver=2&method=validCodeImg&UUID=%s&getTime=%s";


    /**
     * Resets the local count and the button, and cancels the task if there is one.
     * GlobalData.mTime is not changed here.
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
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Resetting GlobalData.mTime to 60 lets the next screen send a code request right away.
        // The task is stopped before the Timer itself is cancelled.
        EventBus.getDefault().unregister(this);
        GlobalData.mTime = 60;
        stopTimeTask();
        timer.cancel();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result with the matching request code finishes this screen; resultCode is not
        // checked.
        if(requestCode == resetPassWordSuccess&&requestCode == resetPassWordSuccess){
            finish();
        }
    }
}
