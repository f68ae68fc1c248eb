package com.fennovel.app.modules.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.AppHost;
import com.fennovel.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** MSG-07: do-not-disturb hours (no screen of the app starts the window; it is started as its caller would). */
@RunWith(RobolectricTestRunner.class)
public class DisturbWindowTest {
    private static final String[] SAVED = {"1", "1", "1", "22:00", "07:00"};

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    static DisturbWindow open() throws Exception {
        AppHost.login("13800000001", "abc123");
        return AppHost.start(DisturbWindow.class, new Intent().putExtra("arg", SAVED.clone()));
    }

    static void pickHour(DisturbWindow w, int field, int hour) {
        w.findViewById(field).performClick();
        ListView hours = (ListView) w.findViewById(R.id.time_listview);
        hours.performItemClick(hours.getAdapter().getView(hour, null, hours), hour, hour);
    }

    static String text(DisturbWindow w, int id) {
        return ((TextView) w.findViewById(id)).getText().toString();
    }

    @Test
    public void chosenHoursAreSavedAndHandedBack() throws Exception {
        DisturbWindow w = open();
        assertEquals("22", text(w, R.id.common_msg_time_tv1));
        assertEquals("7", text(w, R.id.common_msg_time_tv2));
        assertFalse(((CheckBox) w.findViewById(R.id.common_msg_notice1_cb)).isChecked());

        w.findViewById(R.id.common_msg_notice1_cb).performClick();
        pickHour(w, R.id.common_msg_time_tv1, 23);
        pickHour(w, R.id.common_msg_time_tv2, 6);
        assertEquals("6", text(w, R.id.common_msg_time_tv2));
        w.findViewById(R.id.confirm).performClick();

        AppHost.waitFor(w::isFinishing);
        String[] saved = {"1", "1", "0", "23:00", "06:00"};
        assertArrayEquals(saved, AppHost.server().store().user("13800000001").configure);
        assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());
        assertArrayEquals(saved, shadowOf(w).getResultIntent().getStringArrayExtra("arg"));
    }

    @Test
    public void aTapOutsideClosesTheHourListFirstThenTheWindow() throws Exception {
        DisturbWindow w = open();
        w.findViewById(R.id.common_msg_time_tv1).performClick();
        w.findViewById(R.id.other_layout).performClick();
        assertEquals(View.GONE, w.findViewById(R.id.time_listview).getVisibility());
        assertFalse(w.isFinishing());
        w.findViewById(R.id.other_layout).performClick();
        assertTrue(w.isFinishing());
    }

    @Test
    public void hoursThatCannotBeSavedLeaveTheWindowOpen() throws Exception {
        DisturbWindow w = open();
        AppHost.server().stop();
        w.findViewById(R.id.confirm).performClick();
        AppHost.waitFor(() -> ShadowToast.showedCustomToast("设置失败", R.id.tvToastText));
        assertFalse(w.isFinishing());
    }
}
