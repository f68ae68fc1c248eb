/*
 * Robolectric tests for cancelling an account from the Mine tab's settings, run as the second
 * owner, 13800000002. setUp walks to the cancel screen; getCode() and confirm() fill in the fields
 * and press the buttons, and confirm() also answers the confirmation dialog. A code request starts
 * a countdown timer, which tearDown stops through Countdown so that its ticks cannot reach the
 * next test.
 */
package com.fennovel.app.modules.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.modules.user.Countdown;
import com.fennovel.app.modules.user.LoginNewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Cancel the account, from the Mine tab's settings. */
@RunWith(RobolectricTestRunner.class)
public class CancelAccountTest {
    private CancelAccountActivity cancel;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        MainActivity main = AppHost.login("13800000002", "qwe456");
        main.findViewById(R.id.main_rb_me).performClick();
        // The Mine tab's fragment is looked up by the fourth entry of MainActivity's PAGE_TAGS
        // once it has been added.
        AppHost.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(main.PAGE_TAGS.get(3)) != null);
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag(main.PAGE_TAGS.get(3));
        tab.getView().findViewById(R.id.iv_setting).performClick();
        NewSettingActivity setting = AppHost.follow(main, NewSettingActivity.class);
        setting.findViewById(R.id.ll_setting_cancel_account).performClick();
        cancel = (CancelAccountActivity) AppHost.next(setting);
    }

    @After
    public void tearDown() throws Exception {
        // Stops any countdown timers that getCode() started on this screen.
        Countdown.stop(cancel);
    }

    private void getCode(String phone) {
        ((EditText) cancel.findViewById(R.id.et_input_phone)).setText(phone);
        cancel.findViewById(R.id.mBtnGetCode).performClick();
    }

    private void confirm(String code) {
        ((EditText) cancel.findViewById(R.id.et_input_code)).setText(code);
        cancel.findViewById(R.id.btn_cancel_account).performClick();
        // Pressing cancel first asks for confirmation, and the test then presses OK on that
        // dialog.
        assertEquals("是否注销当前账号?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.views_alert_msg)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.views_alert_ok).performClick();
    }

    @Test
    public void cancelledAccountCanNoLongerLogIn() throws Exception {
        // The bound phone number is shown masked, keeping only its first three and last four
        // digits.
        assertEquals("138****0002", ((TextView) cancel.findViewById(R.id.tv_account)).getText().toString());
        getCode("13800000002");
        AppHost.waitFor(() -> "验证码已发送".equals(AppHost.toast()));
        // The code actually sent is read from the server's SMS record.
        confirm(AppHost.server().store().lastSms("13800000002"));
        LoginNewActivity login = AppHost.follow(cancel, LoginNewActivity.class);
        // The account is gone from the server, and its old password is refused at login.
        assertNull(AppHost.server().store().user("13800000002"));
        ((EditText) login.findViewById(R.id.user_login_account)).setText("13800000002");
        ((EditText) login.findViewById(R.id.user_personal_phone)).setText("qwe456");
        login.findViewById(R.id.user_button_login).performClick();
        AppHost.waitFor(() -> login.getString(R.string.pwd_error).equals(AppHost.toast()));
    }

    @Test
    public void phoneAndCodeAreCheckedBeforeAnythingIsCancelled() throws Exception {
        getCode("1380000000");
        // Ten digits are refused at once, before any reply, so no wait is needed.
        assertEquals("请输入11位正确的手机号码", AppHost.toast());
        getCode("13800000001");
        // Another owner's number passes the format check but is refused once the server replies.
        AppHost.waitFor(() -> "手机号与当前账号绑定的手机号不一致".equals(AppHost.toast()));
        ((EditText) cancel.findViewById(R.id.et_input_phone)).setText("13800000002");
        cancel.findViewById(R.id.btn_cancel_account).performClick();
        // Without a code, nothing is sent.
        assertEquals("请输入验证码", AppHost.toast());
        getCode("13800000002");
        AppHost.waitFor(() -> "验证码已发送".equals(AppHost.toast()));
        // Picks a code that is sure to differ from the one sent: 000000, or 111111 if 000000 was
        // the code sent.
        confirm("000000".equals(AppHost.server().store().lastSms("13800000002")) ? "111111" : "000000");
        AppHost.waitFor(() -> "验证码错误".equals(AppHost.toast()));
        assertFalse(cancel.isFinishing());
        // The account still exists with its id.
        assertEquals("1002", AppHost.server().store().user("13800000002").id);
    }
}
