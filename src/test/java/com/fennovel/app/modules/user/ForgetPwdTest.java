/*
 * Robolectric tests for resetting a forgotten password by SMS code from the login screen. setUp
 * opens the reset screen, fills in only the phone number, requests a code and waits for the sent
 * toast. Each test then fills in the code and the new password twice and checks the result by
 * logging in. tearDown stops the countdown that the code request started.
 */
package com.fennovel.app.modules.user;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reset a forgotten password with an SMS code, from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPwdTest {
    private LoginNewActivity login;
    private ForgetPwdActivity forget;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        login = AppHost.follow(AppHost.launch(), LoginNewActivity.class);
        login.findViewById(R.id.user_forget_password).performClick();
        forget = (ForgetPwdActivity) AppHost.next(login);
        // Only the phone number is filled here; the code and both password fields stay empty for
        // now.
        RegisterTest.fill(forget, "13800000001", "", "", "");
        forget.findViewById(R.id.mBtnGetCode).performClick();
        AppHost.waitFor(() -> "验证码已发送".equals(AppHost.toast()));
    }

    @After
    public void tearDown() throws Exception {
        Countdown.stop(forget);
    }

    private void logIn(String password) {
        ((EditText) login.findViewById(R.id.user_login_account)).setText("13800000001");
        ((EditText) login.findViewById(R.id.user_personal_phone)).setText(password);
        login.findViewById(R.id.user_button_login).performClick();
    }

    @Test
    public void ownerSetsANewPasswordAndLogsInWithIt() throws Exception {
        RegisterTest.fill(forget, "13800000001", AppHost.server().store().lastSms("13800000001"), "fresh789", "fresh789");
        forget.findViewById(R.id.btn_modify_phone).performClick();
        AppHost.waitFor(forget::isFinishing);
        assertEquals("密码修改成功", AppHost.toast());
        logIn("abc123");
        // The old password is refused after the reset.
        AppHost.waitFor(() -> login.getString(R.string.pwd_error).equals(AppHost.toast()));
        logIn("fresh789");
        // The new password reaches the home screen.
        AppHost.follow(login, MainActivity.class);
    }

    @Test
    public void wrongCodeLeavesThePasswordAsItWas() throws Exception {
        String code = AppHost.server().store().lastSms("13800000001");
        // Uses a code that differs from the one sent, chosen the same way as in CancelAccountTest.
        RegisterTest.fill(forget, "13800000001", "000000".equals(code) ? "111111" : "000000", "fresh789", "fresh789");
        forget.findViewById(R.id.btn_modify_phone).performClick();
        AppHost.waitFor(() -> "验证码错误".equals(AppHost.toast()));
        logIn("abc123");
        // The old password still reaches the home screen.
        AppHost.follow(login, MainActivity.class);
    }
}
