/*
 * Exercises pull-to-refresh on the alarm tab with real touch events. The test logs in, opens the
 * alarm tab and waits for the four listed alarms, then raises a new alarm in the server store. It
 * drags the list down and expects a fifth row on top once the refresh ends. rows is
 * package-visible for other tests that count list items the same way.
 */
package com.fennovel.app.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.modules.message.VehicleAlarmFragment;
import com.fennovel.app.modules.message.VehicleAlarmTest;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pull-to-refresh, as the screens use it. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    static int rows(ListView list) {
        // The adapter count includes a header and a footer, so 6 items mean 4 rows; a list with no
        // adapter yet counts as 0.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 2; // less the header and footer
    }

    @Test
    public void pullingDownTheAlarmTabReloadsItWithTheNewAlarmOnTop() throws Exception {
        MainActivity main = AppHost.login("13800000001", "abc123");
        main.findViewById(R.id.main_rb_alarm).performClick();
        AppHost.waitFor(() -> VehicleAlarmTest.page(main, VehicleAlarmFragment.class) != null);
        PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.common_listview);
        ListView list = ptr.getRefreshableView();
        AppHost.waitFor(() -> rows(list) == 4);
        AppHost.server().store().raiseAlarm("868688000000101", "6");
        // a finger pulls the list down from its top
        long t = SystemClock.uptimeMillis();
        float x = ptr.getWidth() / 2f;
        // The finger goes down at y 10, moves 60 pixels per step ten times to y 610, and lifts at
        // 610 after 200 ms, a pull of 600 pixels.
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 60, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, 610, 0));
        // The refresh must already be running once the UP event is handled, before any reply has
        // come back.
        assertTrue(ptr.isRefreshing());
        AppHost.waitFor(() -> rows(list) == 5);
        // Position 1 is the first row after the header, so this checks that the new alarm is on
        // top.
        assertEquals("车辆超速", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_alarm_type)).getText().toString());
        assertFalse(ptr.isRefreshing());
    }
}
