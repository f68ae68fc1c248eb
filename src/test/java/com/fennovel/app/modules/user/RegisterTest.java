/*
 * Covers registering from the login screen and opening the user agreement. setUp reaches
 * LoginNewActivity from a fresh launch. registerScreen clicks register and keeps the
 * UserRegisterActivity it opens, so tearDown can stop that screen's code countdown. fill sets all
 * four inputs at once (phone, code, password and repeat), and tests call it again with new values
 * to walk through the screen's checks one at a time. The agreement test reads the WebView's last
 * loaded URL and fetches that page itself to check its content.
 */
package com.fennovel.app.modules.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.yunche.activity.MyWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** Register a new account, the user agreement, from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private LoginNewActivity login;
    /**
     * Set only by registerScreen. It stays null in the agreement test, which never opens the
     * register screen, and tearDown passes it to Countdown.stop either way.
     */
    private UserRegisterActivity register;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        login = AppHost.follow(AppHost.launch(), LoginNewActivity.class);
    }

    @After
    public void tearDown() throws Exception {
        Countdown.stop(register);
    }

    private UserRegisterActivity registerScreen() throws Exception {
        login.findViewById(R.id.user_button_register).performClick();
        // Assigned to the field as well as returned, so tearDown reaches the screen the test
        // opened; the tests' local variables named register hide this field but hold the same
        // object.
        register = (UserRegisterActivity) AppHost.next(login);
        return register;
    }

    static void fill(Activity screen, String phone, String code, String pwd, String again) {
        ((EditText) screen.findViewById(R.id.et_input_phone)).setText(phone);
        ((EditText) screen.findViewById(R.id.et_input_code)).setText(code);
        ((EditText) screen.findViewById(R.id.et_input_new_pwd)).setText(pwd);
        ((EditText) screen.findViewById(R.id.et_input_pwd_again)).setText(again);
    }

    @Test
    public void newOwnerRegistersAndLogsIn() throws Exception {
        UserRegisterActivity register = registerScreen();
        // Only the phone is needed to ask for a code, so the other fields stay empty until the
        // code is known.
        fill(register, "13700000009", "", "", "");
        register.findViewById(R.id.mBtnGetCode).performClick();
        AppHost.waitFor(() -> "验证码已发送".equals(AppHost.toast()));
        String code = AppHost.server().store().lastSms("13700000009");
        fill(register, "13700000009", code, "newpass1", "newpass1");
        register.findViewById(R.id.btn_register).performClick();
        // Success finishes the register screen and returns to the login screen held in the field,
        // where the new account then logs in.
        AppHost.waitFor(register::isFinishing);
        assertEquals("注册成功", AppHost.toast());

        ((EditText) login.findViewById(R.id.user_login_account)).setText("13700000009");
        ((EditText) login.findViewById(R.id.user_personal_phone)).setText("newpass1");
        login.findViewById(R.id.user_button_login).performClick();
        AppHost.follow(login, MainActivity.class);
    }

    @Test
    public void screenChecksPhoneCodeLengthAndRepeat() throws Exception {
        UserRegisterActivity register = registerScreen();
        // Each fill breaks exactly one rule and keeps the others valid, so each toast names the
        // single check that failed. The phone here has ten digits instead of 11.
        fill(register, "1370000000", "123456", "newpass1", "newpass1");
        register.findViewById(R.id.btn_register).performClick();
        assertEquals("请输入11位正确的手机号码", AppHost.toast());
        fill(register, "13700000009", "", "newpass1", "newpass1");
        register.findViewById(R.id.btn_register).performClick();
        assertEquals("请输入验证码", AppHost.toast());
        // The password 12345 is five characters long, one below the 6-18 range.
        fill(register, "13700000009", "123456", "12345", "12345");
        register.findViewById(R.id.btn_register).performClick();
        assertEquals("请输入6-18位密码", AppHost.toast());
        // Both passwords are in range but differ in their last character, so only the repeat check
        // fails.
        fill(register, "13700000009", "123456", "newpass1", "newpass2");
        register.findViewById(R.id.btn_register).performClick();
        assertEquals("两次输入密码不一致", AppHost.toast());
    }

    @Test
    public void serverRefusesAKnownPhoneAndAWrongCode() throws Exception {
        UserRegisterActivity register = registerScreen();
        fill(register, "13800000001", "", "", "");
        TextView button = register.findViewById(R.id.mBtnGetCode);
        button.performClick();
        AppHost.waitFor(() -> "该手机号已注册".equals(AppHost.toast()));
        // The refusal leaves the code button enabled, so no countdown is running.
        assertTrue(button.isEnabled());
        // The code 123456 was never sent for this phone, so the server refuses it, and the store
        // must then have no user for the number.
        fill(register, "13700000009", "123456", "newpass1", "newpass1");
        register.findViewById(R.id.btn_register).performClick();
        AppHost.waitFor(() -> "验证码错误".equals(AppHost.toast()));
        assertEquals(null, AppHost.server().store().user("13700000009"));
    }

    @Test
    public void agreementOpensTheServersPage() throws Exception {
        login.findViewById(R.id.tv_user_agreement).performClick();
        MyWebViewActivity page = (MyWebViewActivity) AppHost.next(login);
        assertEquals(page.getString(R.string.user_agreement_and_privacy_policy_title),
                ((TextView) page.findViewById(R.id.views_nav_title)).getText().toString());
        String url = shadowOf((WebView) page.findViewById(R.id.my_web_view)).getLastLoadedUrl();
        // Only the part of the URL up to and including the '#' is compared; whatever follows it is
        // not checked.
        assertTrue(url, url.startsWith(AppHost.server().baseUrl() + "static/public/introduceVersion/index.html#"));
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter makes Scanner return the whole stream as one token, so html holds
            // the full page.
            String html = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            assertTrue(html.contains("用户协议"));
        }
    }
}
