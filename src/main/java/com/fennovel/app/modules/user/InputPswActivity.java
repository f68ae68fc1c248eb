/*
 * Collects a new password twice, checks it locally and sends it to the server for registration or
 * reset, depending on mDoFunction. onCreate reads the extras and builds the Des cipher. onClick
 * validates both fields and keeps the accepted password in mPwd. setPassword hashes and encrypts
 * both fields and sends the request, and onEventMainThread handles the reply matched by the caller
 * InputPswActivity.setPassword. Subclasses may set the protected fields after calling this
 * onCreate.
 */
package com.fennovel.app.modules.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Des;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.md5.MD5Utils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

/**
 * 校验验证码之后设置密码。读取 "dofunction"（int：1 注册，2 重置密码）、"phone" 和 "validCode"（String）。
 * 注册用 register_ToSetPw，成功后到 RegisterSuccessActivity（"account"、"pwd"）自动登录；
 * 重置密码用 forget_ToUpdatePw，成功后以 RESULT_OK 关闭。
 */
@ContentView(R.layout.activity_input_psw)
public class InputPswActivity extends BaseActivity {

    @ViewInject(R.id.et_input_psw)
    EditText etPassWord;
    @ViewInject(R.id.et_input_psw_again)
    EditText etPassWordAgain;

    /**
     * 1 selects registration. Any other value, including the -1 used when the extra is missing,
     * selects password reset.
     */
    protected int mDoFunction;
    protected String mPhone;
    protected String mValidCode;
    private String mPwd;
    private Des mDes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mDoFunction = getIntent().getIntExtra("dofunction", -1);
        mPhone = getIntent().getStringExtra("phone");
        mValidCode = getIntent().getStringExtra("validCode");
        try {
            // If construction throws, mDes stays null and setPassword fails inside its try block,
            // which closes the dialog without sending anything.
            mDes = new Des("DES_KEY_PLACEHOLDER");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("user_set_psw"));
        getNavigation().setShowBackButton(false);
    }

    @OnClick({R.id.bt_input_psw_sure})
    public void onClick(View v) {
        String pwd = etPassWord.getText().toString();
        String pwdAgain = etPassWordAgain.getText().toString();
        // Lengths from 6 to 18 inclusive pass, so 5 or 19 characters are rejected. The first field
        // is checked, then the second, then equality, so only one message is shown.
        if (pwd.length() < 6 || pwd.length() > 18) {
            showToast("请输入6~18位的密码");
        } else if (pwdAgain.length() < 6 || pwdAgain.length() > 18) {
            showToast("请输入6~18位的确认密码");
        } else if (!pwd.equals(pwdAgain)) {
            showToast("两次密码输入不一致，请确认再输入");
        } else {
            // Kept in plain text so it can be passed on after a successful registration.
            mPwd = pwd;
            setPassword(pwd, pwdAgain);
        }
    }

    private void setPassword(String pwd, String pwdAgain) {
        try {
            String name = mDoFunction == 1 ? "register_ToSetPw" : "forget_ToUpdatePw";
            showProgressDialog("请稍后");
            // Each password is MD5-hashed and the hash is DES-encrypted. Both copies are sent with
            // the phone number, the verification code and the fixed value "YUNCHE".
            mSProxy.Method(name, mPhone, mDes.encrypt(MD5Utils.encryption(pwd)),
                    mDes.encrypt(MD5Utils.encryption(pwdAgain)), mValidCode, "YUNCHE");
        } catch (Exception e) {
            // Any exception, for example from encryption, closes the dialog and nothing is sent.
            closeProgressDialog();
            e.printStackTrace();
        }
    }

    public void onEventMainThread(EventBusModel bus) {
        if (!"InputPswActivity.setPassword".equals(bus.caller)) {
            return;
        }
        // The success flag only means a reply arrived; code 0 decides whether to move on. The
        // server message is shown either way.
        if (bus.flag.equals(C.message.getSuccessFlag("register_ToSetPw"))) {
            closeProgressDialog();
            showToast(bus.getData().msg);
            if (bus.getCode() == 0) {
                Intent intent = new Intent(this, RegisterSuccessActivity.class);
                intent.putExtra("account", mPhone);
                intent.putExtra("pwd", mPwd);
                startActivity(intent);
                finish();
            }
        } else if (bus.flag.equals(C.message.getSuccessFlag("forget_ToUpdatePw"))) {
            closeProgressDialog();
            showToast(bus.getData().msg);
            if (bus.getCode() == 0) {
                // RESULT_OK tells the activity that started this screen for a result that the
                // reset succeeded.
                setResult(RESULT_OK);
                finish();
            }
        } else if (bus.flag.equals(C.message.getFailureFlag("register_ToSetPw"))
                || bus.flag.equals(C.message.getFailureFlag("forget_ToUpdatePw"))) {
            // Covers transport failure of either request and shows the message carried in the
            // event data.
            closeProgressDialog();
            showToast(bus.getData().msg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, and also covers subclasses.
        EventBus.getDefault().unregister(this);
    }
}
