/*
 * Robolectric tests of how the splash and main screens react when permissions are refused. deny
 * plays the system dialog's refusal by passing the result through the activity's own dispatch
 * method, with looper runs before and after. One test checks that the splash screen stays with a
 * toast. The other checks that the main screen asks for storage again and that, after a second
 * refusal and exit, it finishes with no user left in memory.
 */
package com.fennovel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.fennovel.app.common.SharedPre;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;

/** The permissions the app asks for, and what it does when one is refused. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts with a fresh test server and cleared app statics.
        AppHost.reset();
    }

    /** Answers "Deny" to the system's permission dialog that the activity opened last; returns what it asked for. */
    static String[] deny(Activity activity) {
        // Runs pending main-thread work first, so that a request made from a posted task has been
        // recorded.
        AppHost.idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // One PERMISSION_DENIED entry for each permission asked for.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        // the system hands the dialog's answer to the activity this way
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results)));
        // Lets the activity's reaction, such as a toast or a dialog, run before the caller checks
        // it.
        AppHost.idle();
        return request.requestedPermissions;
    }

    @Test
    public void splashStaysUntilItsPermissionsAreGranted() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Built directly rather than through AppHost.start, so no "Allow" is answered before deny.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        String[] asked = deny(splash);
        assertTrue(Arrays.asList(asked).containsAll(Arrays.asList(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE)));
        assertEquals("请允许相关权限", AppHost.toast());
        // Drains the started-activity queue. A null component is the system's permission dialog;
        // any real next screen fails here.
        for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) {
            assertNull(next.getComponent()); // only the system's permission dialog, no next screen
        }
    }

    @Test
    public void mainScreenAsksForStorageAgainOrLeaves() throws Exception {
        // Logs in first so that a user exists; the last assertion shows that leaving clears it.
        AppHost.login("13800000001", "abc123");
        // storage turned off in the system settings; the main screen opens again without auto-login
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SharedPre.getInstance(RuntimeEnvironment.getApplication()).saveAutoLogin(false);
        // Also built directly, so that AppHost does not grant the permission.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, deny(main)[0]);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("需要存储权限，请允许", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Kept so the test can show that the positive button issues a new request object.
        ShadowActivity.PermissionsRequest first = shadowOf(main).getLastRequestedPermission();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertNotSame(first, shadowOf(main).getLastRequestedPermission()); // asked again
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, deny(main)[0]);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // exit
        AppHost.idle();
        assertTrue(main.isFinishing());
        assertNull(GlobalData.getUser());
    }
}
