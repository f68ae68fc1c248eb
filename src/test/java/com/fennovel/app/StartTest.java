/*
 * Drives the app through AppHost from the launcher to the main screen and checks start and exit:
 * the language pack file and the texts it supplies, resuming a remembered session after a
 * simulated process restart (password and SMS login), returning to login once the server has ended
 * the session, and the double-back exit. Every test begins from AppHost.reset(). restart() clears
 * GlobalData's user before relaunching, so only stored data can carry a session across it.
 * firstTab waits for the main activity's first page fragment before returning it.
 */
package com.fennovel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fennovel.app.common.SharedPre;
import com.fennovel.app.dealer.main.DealerVehicleLocationCusFragment;
import com.fennovel.app.modules.device.HomeFragment_V1_2;
import com.fennovel.app.modules.message.AlarmActivity;
import com.fennovel.app.modules.user.LoginNewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;

/** The app's start, a saved session, an expired one, and leaving it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        // Called before every test, so each test starts from the state AppHost.reset() sets up
        // rather than from one left by the test before.
        AppHost.reset();
    }

    /** Logs in with "remember password" ticked, as a user who wants to stay logged in. */
    private MainActivity loginRemembered(String account, String password) throws Exception {
        Activity login = AppHost.follow(AppHost.launch(), LoginNewActivity.class);
        ((EditText) login.findViewById(R.id.user_login_account)).setText(account);
        ((EditText) login.findViewById(R.id.user_personal_phone)).setText(password);
        // The remember-password mark is clicked before the login button, because the
        // remembered-session tests rely on it being set when the login succeeds.
        login.findViewById(R.id.password_save_mark).performClick();
        login.findViewById(R.id.user_button_login).performClick();
        return AppHost.follow(login, MainActivity.class);
    }

    /** The launcher started anew, as after the process ended (nothing of the user kept in memory). */
    private Activity restart() throws Exception {
        // Clearing the in-memory user imitates a fresh process, so whatever the launcher resumes
        // must come from stored data, not from GlobalData.
        GlobalData.setUser(null);
        // The result is the activity the launcher hands on to, not the splash itself, so callers
        // can test it for MainActivity or LoginNewActivity.
        return AppHost.next(AppHost.launch());
    }

    private Object firstTab(MainActivity main) {
        // The first tab's fragment is attached after the main screen is shown, so the lookup by
        // PAGE_TAGS.get(0) is polled until it succeeds and only then read.
        AppHost.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(main.PAGE_TAGS.get(0)) != null);
        return main.getSupportFragmentManager().findFragmentByTag(main.PAGE_TAGS.get(0));
    }

    @Test
    public void startLoadsTheLanguagePackAndTheScreensShowItsTexts() throws Exception {
        MainActivity main = AppHost.login("13800000001", "abc123");
        // The language pack is expected as a file under language/ in the external cache directory
        // once login has completed.
        assertTrue(new File(main.getExternalCacheDir(), "language/fengkong_zh_ALL_006.xml").isFile());
        HomeFragment_V1_2 home = (HomeFragment_V1_2) firstTab(main);
        home.getView().findViewById(R.id.ivMessage1).performClick();
        // Tapping the message icon on the home tab opens the alarm list, whose right navigation
        // button must show the pack's text.
        AlarmActivity alarms = (AlarmActivity) AppHost.next(main);
        assertEquals("筛选", alarms.getNavigation().getRightButton().getText().toString());
    }

    @Test
    public void aSavedSessionOpensTheMainScreenWithTheUsersTabs() throws Exception {
        // A dealer account is used so the resumed main screen can be recognised by its dealer-only
        // first tab, DealerVehicleLocationCusFragment.
        loginRemembered("13900000001", "dealer888");
        Activity front = restart();
        assertTrue(front instanceof MainActivity);
        assertTrue(firstTab((MainActivity) front) instanceof DealerVehicleLocationCusFragment);
    }

    @Test
    public void aSessionFromAnSmsLoginIsResumedToo() throws Exception {
        LoginNewActivity login = AppHost.follow(AppHost.launch(), LoginNewActivity.class);
        login.findViewById(R.id.tv_quick_login).performClick();
        // The quick-login page is the second page of LoginNewActivity (PAGE_TAGS.get(1)); idling
        // first lets the switch commit before its view is read.
        AppHost.idle();
        View quick = login.getSupportFragmentManager().findFragmentByTag(LoginNewActivity.PAGE_TAGS.get(1)).getView();
        ((EditText) quick.findViewById(R.id.user_login_phone)).setText("13800000002");
        quick.findViewById(R.id.mBtnGetCode).performClick();
        AppHost.waitFor(() -> AppHost.server().store().lastSms("13800000002") != null);
        ((EditText) quick.findViewById(R.id.mValidCodeEdit)).setText(AppHost.server().store().lastSms("13800000002"));
        quick.findViewById(R.id.user_button_login).performClick();
        AppHost.follow(login, MainActivity.class);
        Activity front = restart();
        assertTrue(front instanceof MainActivity);
        // This account's first tab is HomeFragment_V1_2, unlike the dealer's map tab in the test
        // above.
        assertTrue(firstTab((MainActivity) front) instanceof HomeFragment_V1_2);
    }

    @Test
    public void anExpiredSessionReturnsToTheLoginScreen() throws Exception {
        MainActivity main = loginRemembered("13800000001", "abc123");
        // Sessions are ended on the server only; opening the me tab is what is expected to send a
        // request that the server now rejects.
        AppHost.server().store().endSessions("13800000001");
        main.findViewById(R.id.main_rb_me).performClick();
        Activity login = AppHost.follow(main, LoginNewActivity.class);
        assertEquals("登录已过期，请重新登录", AppHost.toast());
        // Besides returning to login, the expired session must finish the main screen and clear
        // auto-login, so a later restart lands on login again.
        assertTrue(main.isFinishing());
        assertFalse(SharedPre.getInstance(login).getAutoLogin());
        assertTrue(restart() instanceof LoginNewActivity);
    }

    private static void pressBack(Activity activity) {
        // A back press is sent as a down event followed by an up event, the pair a hardware key
        // produces.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void aDoubleBackLeavesTheApp() throws Exception {
        MainActivity main = AppHost.login("13800000001", "abc123");
        pressBack(main);
        // The first press only shows the exit tip and keeps the activity alive; the second
        // finishes it and kills the process, which ShadowProcess records instead of ending the
        // test JVM.
        assertEquals(main.getString(R.string.common_tip_exit_app), AppHost.toast());
        assertFalse(main.isFinishing());
        pressBack(main);
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
