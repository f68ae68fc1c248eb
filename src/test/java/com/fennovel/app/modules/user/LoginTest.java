/*
 * Drives the account-and-password login from a fresh launch through the real screens. Each test
 * resets AppHost, reaches LoginNewActivity from the launched activity, types into its two fields
 * and clicks login. A success is judged by which fragment MainActivity holds under its first page
 * tag, so owner and dealer accounts are told apart by the tab set they land on. A failure is
 * judged by the toast text, which comes either from the server's reply or from the screen's own
 * check made before any request.
 */
package com.fennovel.app.modules.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.dealer.main.DealerVehicleLocationCusFragment;
import com.fennovel.app.modules.device.HomeFragment_V1_2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Log in with account and password, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from AppHost's reset state, so no session, server data or toast from an
        // earlier test is seen.
        AppHost.reset();
    }

    private LoginNewActivity loginScreen() throws Exception {
        return AppHost.follow(AppHost.launch(), LoginNewActivity.class);
    }

    private void type(Activity screen, String account, String password) {
        ((EditText) screen.findViewById(R.id.user_login_account)).setText(account);
        ((EditText) screen.findViewById(R.id.user_personal_phone)).setText(password);
        screen.findViewById(R.id.user_button_login).performClick();
    }

    private Fragment firstTab(MainActivity main) {
        // The tab fragments may not be added yet when MainActivity is returned, so it waits until
        // the first PAGE_TAGS entry resolves and then looks it up again to return it.
        AppHost.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(main.PAGE_TAGS.get(0)) != null);
        return main.getSupportFragmentManager().findFragmentByTag(main.PAGE_TAGS.get(0));
    }

    @Test
    public void ownerLogsInToTheOwnersTabs() throws Exception {
        LoginNewActivity login = loginScreen();
        type(login, "13800000001", "abc123");
        MainActivity main = AppHost.follow(login, MainActivity.class);
        assertTrue(firstTab(main) instanceof HomeFragment_V1_2);
    }

    @Test
    public void dealerLogsInToTheDealersTabs() throws Exception {
        LoginNewActivity login = loginScreen();
        type(login, "13900000001", "dealer888");
        MainActivity main = AppHost.follow(login, MainActivity.class);
        assertTrue(firstTab(main) instanceof DealerVehicleLocationCusFragment);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        LoginNewActivity login = loginScreen();
        type(login, "13800000001", "wrong");
        // The server rejects the wrong password, so the toast appears only after its reply; the
        // test waits for any toast before comparing it.
        AppHost.waitFor(() -> AppHost.toast() != null);
        assertEquals(login.getString(R.string.pwd_error), AppHost.toast());
    }

    @Test
    public void emptyAccountShowsTheScreensMessage() throws Exception {
        LoginNewActivity login = loginScreen();
        type(login, "", "abc123");
        // There is no waiting here, because the empty account is caught on the screen before any
        // request and the toast is already set right after the click.
        assertEquals(login.getString(R.string.please_input_account), AppHost.toast());
    }
}
