/*
 * Drives the dealer account from the main screen's fourth page into its profile activity, then
 * checks the profile fields, logging out, and a head-image upload whose upload token is withdrawn
 * before it is used. Every test begins with profile(), which logs in, clicks the me button, waits
 * for the fragment tagged PAGE_TAGS.get(3) and its phone text, opens DealerMineInfoActivity and
 * waits until its name field is filled. profile() also stores the main activity in the main field,
 * which the logout test reads afterwards. AppHost.reset runs before each test and AppHost.drain
 * after it.
 */
package com.fennovel.app.dealer.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.dealer.DealerMineInfoActivity;
import com.fennovel.app.modules.device.MineInfoTest;
import com.fennovel.app.modules.user.LoginNewActivity;
import com.fennovel.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Set;

/** The dealer's mine tab, his profile and logging out from it. */
@RunWith(RobolectricTestRunner.class)
public class DealerMineTest {

    /**
     * Set only by profile(), so it is null in a test until that helper has run.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.drain();
    }

    private DealerMineInfoActivity profile() throws Exception {
        main = AppHost.login("13900000001", "dealer888");
        main.findViewById(R.id.main_rb_me).performClick();
        // The fragment is looked up on the next line and its view is used at once, so the test
        // waits until the fragment exists; without the wait getView would be called on null.
        AppHost.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(main.PAGE_TAGS.get(3)) != null);
        View tab = main.getSupportFragmentManager().findFragmentByTag(main.PAGE_TAGS.get(3)).getView();
        // The phone text fills only after the account data has loaded, so waiting on it means the
        // name checked next comes from that data and not from the layout.
        AppHost.waitFor(() -> text(tab, R.id.tvPhoneNumber).equals("账号：13900000001"));
        assertEquals("王经理", text(tab, R.id.mine_icon_name));
        tab.findViewById(R.id.viewMineInfo).performClick();
        // AppHost.next returns the activity started from main; the cast holds only because the
        // viewMineInfo click opens DealerMineInfoActivity.
        DealerMineInfoActivity info = (DealerMineInfoActivity) AppHost.next(main);
        // Waits for a non-empty tvTrueName so the tests assert on loaded profile data rather than
        // on an empty field.
        AppHost.waitFor(() -> text(info.getWindow().getDecorView(), R.id.tvTrueName).length() > 0);
        return info;
    }

    /**
     * Casts the found view to TextView: a missing id gives a NullPointerException and a view that
     * is not a TextView gives a ClassCastException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void mineTabShowsTheDealerAndOpensHisProfile() throws Exception {
        DealerMineInfoActivity info = profile();
        View screen = info.getWindow().getDecorView();
        assertEquals("王经理", text(screen, R.id.tvTrueName));
        assertEquals("杭州捷驰电动车行", text(screen, R.id.tvCompanyName));
    }

    @Test
    public void dealerLogsOut() throws Exception {
        DealerMineInfoActivity info = profile();
        // The token is read before logging out so it can be looked up in the server store
        // afterwards.
        String token = SharedPre.getInstance(info).getToken();
        info.findViewById(R.id.mine_exit_bt).performClick();
        // The exit button only opens a confirmation dialog; logging out happens once its ok button
        // is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.views_alert_ok).performClick();
        AppHost.follow(info, LoginNewActivity.class);
        assertTrue(main.isFinishing());
        assertFalse(SharedPre.getInstance(info).getAutoLogin());
        // A null session user for the old token shows the server ended the session, not just the
        // app's stored flag.
        assertNull(AppHost.server().store().sessionUser(token));
    }

    @Test
    public void refusedHeadImageUploadKeepsTheOldHeadImage() throws Exception {
        DealerMineInfoActivity info = profile();
        // The server's head image before the upload is kept so both the server and the app's
        // stored copy can be compared with it at the end.
        String before = AppHost.server().store().user("2001").headImage;
        MineInfoTest.choosePhoto(info);

        // The stand-in withdraws the upload token it issues, before the app (not yet idled) uploads with it.
        Field f = Store.class.getDeclaredField("uploadTokens");
        f.setAccessible(true);
        // Reflection reads the store's private uploadTokens set; it is the live set, so clearing
        // it changes what the store accepts.
        Set<?> tokens = (Set<?>) f.get(AppHost.server().store());
        // Polls every 20 ms for up to 15 s until the token request has added a token, since the
        // request runs outside the test thread.
        long end = System.currentTimeMillis() + 15000;
        while (tokens.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Checking and clearing while holding the store's monitor makes them one step for any code
        // that also locks the store.
        synchronized (AppHost.server().store()) {
            assertFalse(tokens.isEmpty());
            tokens.clear();
        }

        // Waits for whichever comes first, a toast or a changed stored head image; the asserts
        // below then decide which outcome it was.
        AppHost.waitFor(() -> AppHost.toast() != null || !before.equals(SharedPre.getInstance(info).getUserHeadImage()));
        // Settling lets any remaining work finish, so a late write of a new head image would still
        // show in the checks below.
        AppHost.settle();
        assertEquals(before, AppHost.server().store().user("2001").headImage);
        assertEquals(before, SharedPre.getInstance(info).getUserHeadImage());
        assertEquals("上传失败，请稍后再试", AppHost.toast());
    }
}
