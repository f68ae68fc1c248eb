package com.fennovel.app.modules.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Des;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.StepBean;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.views.widget.StepsView;
import com.fennovel.md5.MD5Utils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 忘记密码第二步：设置新密码。
 * 读取 String extra "account"（手机号）和 "code"（已校验的短信验证码），
 * 用 forget_ToUpdatePw 保存；成功后以 RESULT_OK 关闭，第一步收到结果后也关闭。
 */
@ContentView(R.layout.activity_forgot_password_step_two)
public class ForgotPassWordStepTwoActivity extends BaseActivity {

    @ViewInject(R.id.step_view_forgot_two)
    StepsView mStepView;
    @ViewInject(R.id.et_forgot_two_pwd)
    EditText etPassWord;
    @ViewInject(R.id.et_forgot_two_pwd_again)
    EditText etPassWordAgain;

    private String mAccount;
    private String mCode;
    private Des mDes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mAccount = getIntent().getStringExtra("account");
        mCode = getIntent().getStringExtra("code");
        try {
            mDes = new Des("DES_KEY_PLACEHOLDER");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<StepBean> steps = new ArrayList<>();
        steps.add(new StepBean(1, "验证手机号"));
        steps.add(new StepBean(1, "重置密码"));
        steps.add(new StepBean(0, "完成"));
        mStepView.setStepNum(steps);
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("忘记密码");
        getNavigation().setShowBackButton(false);
    }

    @OnClick({R.id.bt_forgot_two_sure})
    public void onClick(View v) {
        String pwd = etPassWord.getText().toString();
        String pwdAgain = etPassWordAgain.getText().toString();
        if (pwd.length() < 6 || pwd.length() > 18) {
            showToast("请输入6~18位的密码");
        } else if (pwdAgain.length() < 6 || pwdAgain.length() > 18) {
            showToast("请输入6~18位的确认密码");
        } else if (!pwd.equals(pwdAgain)) {
            showToast("两次密码输入不一致，请确认再输入");
        } else {
            updatePassword(pwd, pwdAgain);
        }
    }

    private void updatePassword(String pwd, String pwdAgain) {
        try {
            showProgressDialog("请稍后");
            mSProxy.Method("forget_ToUpdatePw", mAccount, mDes.encrypt(MD5Utils.encryption(pwd)),
                    mDes.encrypt(MD5Utils.encryption(pwdAgain)), mCode, "YUNCHE");
        } catch (Exception e) {
            closeProgressDialog();
            e.printStackTrace();
        }
    }

    public void onEventMainThread(EventBusModel bus) {
        if (!"ForgotPassWordStepTwoActivity.updatePassword".equals(bus.caller)) {
            return;
        }
        if (bus.flag.equals(C.message.getSuccessFlag("forget_ToUpdatePw"))) {
            closeProgressDialog();
            showToast(bus.getData().msg);
            if (bus.getCode() == 0) {
                setResult(RESULT_OK);
                finish();
            }
        } else if (bus.flag.equals(C.message.getFailureFlag("forget_ToUpdatePw"))) {
            closeProgressDialog();
            showToast(bus.getData().msg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
