/*
 * Tests the do-not-disturb window opened from the settings screen. Helpers open it, pick hours
 * from its hour list and read its labels. A saved choice is checked in three places: the user's
 * configure array in the server store, the window's result intent, and the labels when the window
 * is opened again from the same settings screen. The other tests cover how outside taps first
 * close the hour list and then the window, and a save that fails because the server is stopped.
 */
package com.fennovel.app.modules.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.AppHost;
import com.fennovel.app.R;
import com.fennovel.app.modules.setting.NewSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Do-not-disturb hours, from the owner's settings (我的, the gear, 免打扰). */
@RunWith(RobolectricTestRunner.class)
public class DisturbWindowTest {

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    /**
     * Reuses MapTest.fromMine, which logs the first owner in and taps the gear entry on the 我的
     * tab; the cast fails if another screen comes up.
     */
    static NewSettingActivity settings() throws Exception {
        return (NewSettingActivity) MapTest.fromMine(R.id.iv_setting);
    }

    /**
     * Takes the settings screen as a parameter so a test can reopen the window from the same
     * settings screen after saving.
     */
    static DisturbWindow open(NewSettingActivity settings) throws Exception {
        settings.findViewById(R.id.ll_setting_disturb).performClick();
        return (DisturbWindow) AppHost.next(settings);
    }

    static DisturbWindow open() throws Exception {
        return open(settings());
    }

    /**
     * Tapping a time label opens the hour list. The row view is built from the adapter so the
     * click carries a real view, and the hour is used as both position and id. The tests expect
     * row n to show hour n: 23 gives "23", 6 gives "6".
     */
    static void pickHour(DisturbWindow w, int field, int hour) {
        w.findViewById(field).performClick();
        ListView hours = (ListView) w.findViewById(R.id.time_listview);
        hours.performItemClick(hours.getAdapter().getView(hour, null, hours), hour, hour);
    }

    static String text(DisturbWindow w, int id) {
        return ((TextView) w.findViewById(id)).getText().toString();
    }

    @Test
    public void chosenHoursAreSavedAndShownWhenOpenedAgain() throws Exception {
        NewSettingActivity settings = settings();
        DisturbWindow w = open(settings);
        // Defaults before any save: start 22, end 7, first notice box unchecked.
        assertEquals("22", text(w, R.id.common_msg_time_tv1));
        assertEquals("7", text(w, R.id.common_msg_time_tv2));
        assertFalse(((CheckBox) w.findViewById(R.id.common_msg_notice1_cb)).isChecked());

        w.findViewById(R.id.common_msg_notice1_cb).performClick();
        pickHour(w, R.id.common_msg_time_tv1, 23);
        pickHour(w, R.id.common_msg_time_tv2, 6);
        assertEquals("6", text(w, R.id.common_msg_time_tv2));
        w.findViewById(R.id.confirm).performClick();

        // Confirm sends the choice to the server, and the window finishes once the answer arrives,
        // hence the wait rather than an immediate check.
        AppHost.waitFor(w::isFinishing);
        // Three flag values come first, then the two hours as zero-padded "HH:00" strings, so
        // hours 23 and 6 become "23:00" and "06:00".
        String[] saved = {"1", "1", "0", "23:00", "06:00"};
        assertArrayEquals(saved, AppHost.server().store().user("13800000001").configure);
        assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());
        assertArrayEquals(saved, shadowOf(w).getResultIntent().getStringArrayExtra("arg"));

        DisturbWindow again = open(settings);
        assertEquals("23", text(again, R.id.common_msg_time_tv1));
        assertEquals("6", text(again, R.id.common_msg_time_tv2));
        assertTrue(((CheckBox) again.findViewById(R.id.common_msg_notice1_cb)).isChecked());
    }

    @Test
    public void aTapOutsideClosesTheHourListFirstThenTheWindow() throws Exception {
        DisturbWindow w = open();
        w.findViewById(R.id.common_msg_time_tv1).performClick();
        // The first outside tap only hides the open hour list; the window must stay.
        w.findViewById(R.id.other_layout).performClick();
        assertEquals(View.GONE, w.findViewById(R.id.time_listview).getVisibility());
        assertFalse(w.isFinishing());
        w.findViewById(R.id.other_layout).performClick();
        assertTrue(w.isFinishing());
    }

    @Test
    public void hoursThatCannotBeSavedLeaveTheWindowOpen() throws Exception {
        DisturbWindow w = open();
        // With the server stopped, confirm must show the custom failure toast and leave the window
        // open.
        AppHost.server().stop();
        w.findViewById(R.id.confirm).performClick();
        AppHost.waitFor(() -> ShadowToast.showedCustomToast("设置失败", R.id.tvToastText));
        assertFalse(w.isFinishing());
    }
}
