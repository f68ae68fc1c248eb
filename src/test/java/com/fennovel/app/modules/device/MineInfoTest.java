/*
 * Robolectric tests for the profile screen reached by tapping the head image on the Mine tab, and
 * for the nickname, sex, birthday, phone and password screens it opens. Each test starts from
 * AppHost.reset, logs in through profile, then drives the screens by clicks and typed text.
 * Results are checked on screen, in SharedPre and in the Store behind AppHost.server(), so every
 * change is proven on both sides. Tests that open a code-sending screen must store it in
 * codeScreen so tearDown can stop its countdown.
 */
package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.dealer.DealerMineInfoActivity;
import com.fennovel.app.modules.user.Countdown;
import com.fennovel.app.modules.user.LoginNewActivity;
import com.fennovel.app.modules.user.ModifyPhoneActivity;
import com.fennovel.app.modules.user.ModifyUserPwdActivity;
import com.fennovel.app.yunche.activity.BirthdaySelectActivity;
import com.fennovel.app.yunche.activity.SexSelectActivity;
import com.fennovel.server.Store;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** The profile screen opened from the Mine tab, and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MineInfoTest {

    /** The code screen the test opened, whose countdown stops at the end. */
    private Activity codeScreen;

    /**
     * Runs before every test, so each test begins from the state AppHost.reset sets up and not
     * from what an earlier test left.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    @After
    public void tearDown() throws Exception {
        // JUnit makes a new instance per test, so codeScreen is still null here for every test
        // that never opened a phone or password screen.
        Countdown.stop(codeScreen);
    }

    /** Logs in, opens the Mine tab and taps the head image; returns the profile screen once it shows the name. */
    static <T extends Activity> T profile(String account, String password, Class<T> cls) throws Exception {
        MainActivity main = AppHost.login(account, password);
        main.findViewById(R.id.main_rb_me).performClick();
        // The Mine tab fragment is added after the click rather than during it, so the lookup by
        // the fourth page tag has to be polled before it can be used.
        AppHost.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(main.PAGE_TAGS.get(3)) != null);
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag(main.PAGE_TAGS.get(3));
        tab.getView().findViewById(R.id.image_header).performClick();
        T info = AppHost.follow(main, cls);
        // The owner's screen shows the nickname in etNickName and the dealer's shows the real name
        // in tvTrueName; with cls DealerMineInfoActivity the wait watches tvTrueName. Either way,
        // non-empty text means the profile request has answered.
        int name = cls == MineInfoActivity.class ? R.id.etNickName : R.id.tvTrueName;
        AppHost.waitFor(() -> ((TextView) info.findViewById(name)).getText().length() > 0);
        return info;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The screen comes to the front again, as when the one it opened closes. */
    private static void backTo(Activity screen) {
        // Pausing first makes the pair look like a real return from another screen;
        // ownerChangesSexAndBirthday expects the changed sex to appear only after this call.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
    }

    private static String otherCode(String phone) {
        // Yields a six-digit code that differs from the last one sent: a last SMS of "000000"
        // gives "111111", and any other value, null included, gives "000000".
        return "000000".equals(AppHost.server().store().lastSms(phone)) ? "111111" : "000000";
    }

    @Test
    public void ownerSeesTheProfile() throws Exception {
        MineInfoActivity info = profile("13800000001", "abc123", MineInfoActivity.class);
        assertEquals("张伟", text(info, R.id.etNickName));
        assertEquals("男", text(info, R.id.tvSex));
        assertEquals("1988-06-15", text(info, R.id.tvBirthDay));
        // The number is masked: its first three and last four digits stay and the middle four
        // become asterisks.
        assertEquals("138****0001", text(info, R.id.tvPhone));
    }

    /** 头像 → 相册: picks the stand-in's picture and hands it back to the profile screen; returns the pick intent. */
    public static Intent choosePhoto(Activity info) throws Exception {
        // Files.copy is called without REPLACE_EXISTING, so it throws if picked.png already exists
        // in the cache directory; one call per test is assumed.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (InputStream in = new URL(AppHost.server().baseUrl() + "img/picked.png").openStream()) {
            Files.copy(in, picked.toPath());
        }
        info.findViewById(R.id.viewHeadImage).performClick();
        // Tapping the head image opens a popup, not a new screen, so the gallery entry is found
        // through the latest popup the shadow application recorded.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tvPhoto).performClick();
        AppHost.allow(info);
        Intent pick = shadowOf(info).getNextStartedActivity();
        // Hands the file Uri back to the profile screen as a RESULT_OK answer to the pick intent,
        // as a gallery would after the user chose the picture.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        return pick;
    }

    @Test
    public void ownerChangesTheProfilePhoto() throws Exception {
        MineInfoActivity info = profile("13800000001", "abc123", MineInfoActivity.class);
        Intent pick = choosePhoto(info);
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        String uploads = AppHost.server().baseUrl() + "upload/";
        // The upload runs asynchronously, so the test polls the stored head image until it points
        // below the upload path.
        AppHost.waitFor(() -> AppHost.server().store().user("1001").headImage.startsWith(uploads));
        String url = AppHost.server().store().user("1001").headImage;
        // The stored name must end in _1.jpg even though the picked file is a PNG.
        assertTrue(url, url.endsWith("_1.jpg"));
        // The upload key is the URL with the upload prefix removed: for base+"upload/x_1.jpg" the
        // Store is asked for "x_1.jpg".
        assertNotNull(AppHost.server().store().upload(url.substring(uploads.length())));
        // The new URL must reach the locally cached head image as well, not only the server.
        AppHost.waitFor(() -> url.equals(SharedPre.getInstance(info).getUserHeadImage()));
    }

    @Test
    public void ownerChangesTheNickname() throws Exception {
        MineInfoActivity info = profile("13800000001", "abc123", MineInfoActivity.class);
        info.findViewById(R.id.viewNickName).performClick();
        MineInfoModifyActivity modify = (MineInfoModifyActivity) AppHost.next(info);
        // The edit screen opens prefilled with the nickname the profile showed.
        assertEquals("张伟", text(modify, R.id.mine_account_content_text));
        ((EditText) modify.findViewById(R.id.mine_account_content_text)).setText("  ");
        modify.findViewById(R.id.bt_confirm).performClick();
        assertEquals(modify.getString(R.string.input_nick_name_hint), AppHost.toast());
        ((EditText) modify.findViewById(R.id.mine_account_content_text)).setText("大伟");
        modify.findViewById(R.id.bt_confirm).performClick();
        // The screen finishes only after the server has accepted the change, so its closing marks
        // the point where the Store can be read.
        AppHost.waitFor(modify::isFinishing);
        assertEquals("大伟", AppHost.server().store().user("1001").userName);
        assertEquals("大伟", SharedPre.getInstance(modify).getUserName());
    }

    @Test
    public void dealerChangesTheRealName() throws Exception {
        DealerMineInfoActivity info = profile("13900000001", "dealer888", DealerMineInfoActivity.class);
        assertEquals("杭州捷驰电动车行", text(info, R.id.tvCompanyName));
        info.findViewById(R.id.viewTrueName).performClick();
        MineInfoModifyActivity modify = (MineInfoModifyActivity) AppHost.next(info);
        // The shared edit screen is titled for the real name when opened from the dealer's row.
        assertEquals("真实姓名", text(modify, R.id.mine_account_text));
        ((EditText) modify.findViewById(R.id.mine_account_content_text)).setText("");
        modify.findViewById(R.id.bt_confirm).performClick();
        assertEquals(modify.getString(R.string.common_input_true_name_hint), AppHost.toast());
        ((EditText) modify.findViewById(R.id.mine_account_content_text)).setText("王建国");
        modify.findViewById(R.id.bt_confirm).performClick();
        AppHost.waitFor(modify::isFinishing);
        // The dealer's real name is stored in the same userName field the owner's nickname uses.
        assertEquals("王建国", AppHost.server().store().user("2001").userName);
    }

    @Test
    public void ownerChangesSexAndBirthday() throws Exception {
        MineInfoActivity info = profile("13800000001", "abc123", MineInfoActivity.class);
        info.findViewById(R.id.viewSex).performClick();
        SexSelectActivity sex = (SexSelectActivity) AppHost.next(info);
        // The sex screen opens with the current value preselected.
        assertTrue(((RadioButton) sex.findViewById(R.id.rb_sex_male)).isChecked());
        ((RadioButton) sex.findViewById(R.id.rb_sex_female)).setChecked(true);
        sex.findViewById(R.id.bt_sex_sure).performClick();
        AppHost.waitFor(sex::isFinishing);
        backTo(info);
        AppHost.waitFor(() -> "女".equals(text(info, R.id.tvSex)));

        info.findViewById(R.id.viewBirthday).performClick();
        BirthdaySelectActivity birthday = (BirthdaySelectActivity) AppHost.next(info);
        DatePicker picker = birthday.findViewById(R.id.dp_birthday);
        assertEquals(1988, picker.getYear());
        // DatePicker months start at zero, so month 4 is May and the Store receives "1990-05-20".
        picker.updateDate(1990, 4, 20);
        birthday.findViewById(R.id.bt_birthday_sure).performClick();
        AppHost.waitFor(birthday::isFinishing);

        Store.User u = AppHost.server().store().user("1001");
        // Female is stored as "2".
        assertEquals("2", u.sex);
        assertEquals("1990-05-20", u.birthDay);
    }

    @Test
    public void ownerBindsANewPhone() throws Exception {
        MineInfoActivity info = profile("13800000001", "abc123", MineInfoActivity.class);
        info.findViewById(R.id.viewPhone).performClick();
        ModifyPhoneActivity phone = (ModifyPhoneActivity) AppHost.next(info);
        // Stored so tearDown stops the countdown this screen starts when a code is sent.
        codeScreen = phone;
        assertEquals("138****0001", text(phone, R.id.tv_cur_phone));
        ((EditText) phone.findViewById(R.id.et_input_new_phone)).setText("13700000005");
        phone.findViewById(R.id.mBtnGetCode).performClick();
        AppHost.waitFor(() -> "验证码已发送".equals(AppHost.toast()));
        ((EditText) phone.findViewById(R.id.et_input_code)).setText(AppHost.server().store().lastSms("13700000005"));
        phone.findViewById(R.id.btn_modify_phone).performClick();
        AppHost.waitFor(phone::isFinishing);
        assertEquals("手机号修改成功", AppHost.toast());
        // Store.user is looked up here by phone number: the new number now leads to account 1001
        // and the old one to nothing.
        assertEquals("1001", AppHost.server().store().user("13700000005").id);
        assertNull(AppHost.server().store().user("13800000001"));
    }

    @Test
    public void newPhoneIsCheckedByScreenAndServer() throws Exception {
        MineInfoActivity info = profile("13800000001", "abc123", MineInfoActivity.class);
        info.findViewById(R.id.viewPhone).performClick();
        ModifyPhoneActivity phone = (ModifyPhoneActivity) AppHost.next(info);
        codeScreen = phone;
        EditText newPhone = phone.findViewById(R.id.et_input_new_phone);
        newPhone.setText("1370000000");
        phone.findViewById(R.id.mBtnGetCode).performClick();
        // A ten-digit number fails the screen's own check, so the toast is there at once with no
        // wait.
        assertEquals("请输入11位正确的手机号码", AppHost.toast());
        newPhone.setText("13800000002");
        phone.findViewById(R.id.mBtnGetCode).performClick();
        // An already-registered number passes the local check and is refused by the server, hence
        // the wait.
        AppHost.waitFor(() -> "该手机号已注册".equals(AppHost.toast()));
        // The code button stays enabled after the refusal, so no countdown started.
        assertTrue(phone.findViewById(R.id.mBtnGetCode).isEnabled());
        newPhone.setText("13700000005");
        phone.findViewById(R.id.btn_modify_phone).performClick();
        // Submitting with no code is refused locally before any request is sent.
        assertEquals("请输入验证码", AppHost.toast());
        phone.findViewById(R.id.mBtnGetCode).performClick();
        AppHost.waitFor(() -> "验证码已发送".equals(AppHost.toast()));
        ((EditText) phone.findViewById(R.id.et_input_code)).setText(otherCode("13700000005"));
        phone.findViewById(R.id.btn_modify_phone).performClick();
        AppHost.waitFor(() -> "验证码错误".equals(AppHost.toast()));
        assertFalse(phone.isFinishing());
    }

    /**
     * Sets all four fields on every call, so passing empty strings clears whatever an earlier call
     * typed.
     */
    private static void fillPassword(Activity screen, String phone, String code, String pwd, String again) {
        ((EditText) screen.findViewById(R.id.et_input_phone)).setText(phone);
        ((EditText) screen.findViewById(R.id.et_input_code)).setText(code);
        ((EditText) screen.findViewById(R.id.et_input_new_pwd)).setText(pwd);
        ((EditText) screen.findViewById(R.id.et_input_pwd_again)).setText(again);
    }

    @Test
    public void ownerChangesThePasswordAndLogsInAgainWithIt() throws Exception {
        MineInfoActivity info = profile("13800000001", "abc123", MineInfoActivity.class);
        info.findViewById(R.id.viewChangePassWord).performClick();
        ModifyUserPwdActivity pwd = (ModifyUserPwdActivity) AppHost.next(info);
        codeScreen = pwd;
        // Only the phone is filled at first, which is enough to request a code.
        fillPassword(pwd, "13800000001", "", "", "");
        pwd.findViewById(R.id.mBtnGetCode).performClick();
        AppHost.waitFor(() -> "验证码已发送".equals(AppHost.toast()));
        fillPassword(pwd, "13800000001", AppHost.server().store().lastSms("13800000001"), "abc789", "abc789");
        pwd.findViewById(R.id.btn_modify_phone).performClick();
        // A successful change ends on the login screen rather than returning to the profile.
        LoginNewActivity login = AppHost.follow(pwd, LoginNewActivity.class);
        ((EditText) login.findViewById(R.id.user_login_account)).setText("13800000001");
        ((EditText) login.findViewById(R.id.user_personal_phone)).setText("abc789");
        login.findViewById(R.id.user_button_login).performClick();
        // Reaching MainActivity is the proof that the new password was saved on the server.
        AppHost.follow(login, MainActivity.class);
    }

    @Test
    public void passwordCodeGoesOnlyToTheOwnPhone() throws Exception {
        MineInfoActivity info = profile("13800000001", "abc123", MineInfoActivity.class);
        info.findViewById(R.id.viewChangePassWord).performClick();
        ModifyUserPwdActivity pwd = (ModifyUserPwdActivity) AppHost.next(info);
        codeScreen = pwd;
        // Asks for a code for a number that is not the one bound to the logged-in account.
        fillPassword(pwd, "13800000002", "", "", "");
        pwd.findViewById(R.id.mBtnGetCode).performClick();
        AppHost.waitFor(() -> "手机号与当前账号绑定的手机号不一致".equals(AppHost.toast()));
        // The refusal happens before any SMS goes out, so the Store holds none for that number.
        assertNull(AppHost.server().store().lastSms("13800000002"));
    }

    @Test
    public void ownerLogsOut() throws Exception {
        MineInfoActivity info = profile("13800000001", "abc123", MineInfoActivity.class);
        // The token is read before logout so the server's session table can be checked afterwards.
        String token = SharedPre.getInstance(info).getToken();
        info.findViewById(R.id.mine_exit_bt).performClick();
        assertEquals("是否退出当前账号?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.views_alert_msg)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.views_alert_ok).performClick();
        AppHost.follow(info, LoginNewActivity.class);
        // Logging out also finishes the main screen that hosted the Mine tab, not only the profile
        // screen.
        assertTrue(MainActivity.instance.isFinishing());
        // Auto-login is switched off, so the next launch will not sign the account straight back
        // in.
        assertFalse(SharedPre.getInstance(info).getAutoLogin());
        assertNull(AppHost.server().store().sessionUser(token));
    }
}
