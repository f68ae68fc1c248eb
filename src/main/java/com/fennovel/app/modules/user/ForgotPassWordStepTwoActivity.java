/*
 * Reuses the whole password-setting flow of InputPswActivity and adds a three-step progress bar.
 * onCreate lets the parent read its own extras, then replaces the mode, the phone and the code
 * with this screen's extras, so the confirm button sends the reset request.
 */
package com.fennovel.app.modules.user;

import android.os.Bundle;

import com.fennovel.app.R;
import com.fennovel.app.entitys.StepBean;
import com.fennovel.app.views.widget.StepsView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 忘记密码第二步：设置新密码，即 InputPswActivity 的重置密码（forget_ToUpdatePw），外加步骤条。
 * 读取 String extra "account"（手机号）和 "code"（已校验的短信验证码）；
 * 成功后以 RESULT_OK 关闭，第一步收到结果后也关闭。
 */
@ContentView(R.layout.activity_forgot_password_step_two)
public class ForgotPassWordStepTwoActivity extends InputPswActivity {

    @ViewInject(R.id.step_view_forgot_two)
    StepsView mStepView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, which sets these from the parent's "dofunction", "phone" and
        // "validCode" extras; when those are absent the values are -1 and null.
        mDoFunction = 2;
        mPhone = getIntent().getStringExtra("account");
        mValidCode = getIntent().getStringExtra("code");
        ArrayList<StepBean> steps = new ArrayList<>();
        steps.add(new StepBean(1, "验证手机号"));
        steps.add(new StepBean(1, "重置密码"));
        steps.add(new StepBean(0, "完成"));
        mStepView.setStepNum(steps);
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("忘记密码");
        // The navigation bar shows no back button on this step.
        getNavigation().setShowBackButton(false);
    }
}
