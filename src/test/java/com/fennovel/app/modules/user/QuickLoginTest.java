/*
 * Covers login by phone number and SMS code, then the end of that session, either by logging out
 * or by the server ending it. setUp opens the quick-login tab of LoginNewActivity, which is the
 * fragment under the second PAGE_TAGS entry, and keeps both the fragment and its root view for the
 * helpers to read fields from. tearDown passes the fragment to Countdown.stop so that a resend
 * countdown started by a code request ends with the test. The code to type is read back from the
 * server store's last SMS for that phone, so no test hard-codes it.
 */
package com.fennovel.app.modules.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.SharedPre;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Log in with the phone number and an SMS code; that session ended. */
@RunWith(RobolectricTestRunner.class)
public class QuickLoginTest {
    private LoginNewActivity login;
    private View tab;
    private Object fragment;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        login = AppHost.follow(AppHost.launch(), LoginNewActivity.class);
        login.findViewById(R.id.tv_quick_login).performClick();
        // The click switches tabs through the fragment manager; idling lets that switch run, so
        // findFragmentByTag can find the fragment.
        AppHost.idle();
        fragment = login.getSupportFragmentManager().findFragmentByTag(LoginNewActivity.PAGE_TAGS.get(1));
        tab = ((android.support.v4.app.Fragment) fragment).getView();
    }

    @After
    public void tearDown() throws Exception {
        // Stops any resend countdown that the code button started, so its timer does not run on
        // past the test.
        Countdown.stop(fragment);
    }

    private TextView codeButton(String phone) {
        ((EditText) tab.findViewById(R.id.user_login_phone)).setText(phone);
        // The button is returned so tests can check it. After a code is sent it shows a countdown
        // and is disabled; after a refused phone it stays enabled.
        TextView button = tab.findViewById(R.id.mBtnGetCode);
        button.performClick();
        return button;
    }

    private void logIn(String code) {
        ((EditText) tab.findViewById(R.id.mValidCodeEdit)).setText(code);
        tab.findViewById(R.id.user_button_login).performClick();
    }

    private MainActivity loggedIn(String phone) throws Exception {
        codeButton(phone);
        // The store has an SMS for the phone only once the code request has gone through, so the
        // test waits for lastSms to return one before typing it.
        AppHost.waitFor(() -> AppHost.server().store().lastSms(phone) != null);
        logIn(AppHost.server().store().lastSms(phone));
        return AppHost.follow(login, MainActivity.class);
    }

    @Test
    public void ownerLoggedOutIsAskedToLogInAtTheNextStart() throws Exception {
        MainActivity main = loggedIn("13800000003");
        main.findViewById(R.id.main_rb_me).performClick();
        AppHost.waitFor(() -> main.findViewById(R.id.viewMineInfo) != null);
        main.findViewById(R.id.viewMineInfo).performClick();
        // Logging out is done on the info screen opened from the Mine tab and is confirmed in the
        // latest dialog. The final launch must land on the login screen, which shows the session
        // was not kept.
        Activity info = AppHost.next(main);
        info.findViewById(R.id.mine_exit_bt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.views_alert_ok).performClick();
        AppHost.follow(info, LoginNewActivity.class);
        assertTrue(AppHost.next(AppHost.launch()) instanceof LoginNewActivity);
    }

    @Test
    public void anExpiredSessionIsNotResumedAtTheNextStart() throws Exception {
        MainActivity main = loggedIn("13800000003");
        // Ends the sessions on the server side only. The app still holds its session until its
        // next request, made from the Mine tab, is refused and sends it back to login.
        AppHost.server().store().endSessions("13800000003");
        main.findViewById(R.id.main_rb_me).performClick();
        AppHost.follow(main, LoginNewActivity.class);
        assertEquals("登录已过期，请重新登录", AppHost.toast());
        assertTrue(AppHost.next(AppHost.launch()) instanceof LoginNewActivity);
    }

    @Test
    public void ownerLogsInWithTheSmsCode() throws Exception {
        TextView button = codeButton("13800000002");
        AppHost.waitFor(() -> "验证码已发送".equals(AppHost.toast()));
        // The countdown label is a number followed by the seconds string and the wait-to-resend
        // string; \d+ accepts any remaining count, such as 59 or 3.
        AppHost.waitFor(() -> button.getText().toString().matches("\\d+" + login.getString(R.string.common_second)
                + login.getString(R.string.command_wait_resend)));
        assertFalse(button.isEnabled());
        logIn(AppHost.server().store().lastSms("13800000002"));
        MainActivity main = AppHost.follow(login, MainActivity.class);
        assertEquals("phone_code_login", SharedPre.getInstance(main).getString("login_type", ""));
        assertEquals("13800000002", SharedPre.getInstance(main).getAccount());
    }

    @Test
    public void serverRefusesAnUnknownPhoneAndAWrongCode() throws Exception {
        TextView button = codeButton("13700000000");
        AppHost.waitFor(() -> "该手机号未注册".equals(AppHost.toast()));
        assertTrue(button.isEnabled());
        codeButton("13800000002");
        AppHost.waitFor(() -> "验证码已发送".equals(AppHost.toast()));
        // Picks a code sure to differ from the one just sent: 000000, or 111111 if 000000 was the
        // code sent.
        logIn("000000".equals(AppHost.server().store().lastSms("13800000002")) ? "111111" : "000000");
        AppHost.waitFor(() -> "验证码错误".equals(AppHost.toast()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void phoneAndCodeAreCheckedOnTheScreen() throws Exception {
        // A ten-digit number fails the screen's 11-digit check before any request, so the toast is
        // already shown.
        codeButton("1380000000");
        assertEquals("请输入11位正确的手机号码", AppHost.toast());
        ((EditText) tab.findViewById(R.id.user_login_phone)).setText("13800000002");
        logIn("");
        assertEquals("请输入验证码", AppHost.toast());
    }
}
