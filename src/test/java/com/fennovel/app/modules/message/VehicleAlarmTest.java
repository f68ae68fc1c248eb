/*
 * Robolectric tests for the owner's alarm tab on the home screen, its two detail screens, its
 * paging and the system-message page beside it. The shared static helpers, also used by
 * AlarmFilterTest, find a page fragment even when it is nested one level inside another, wait for
 * a pull-to-refresh list's first rows, and read or tap data row r at list position r + 1 because a
 * header takes position 0. data() unwraps the header adapter so that counts and items cover only
 * the real rows, and pullUp() mimics the scroll and the drag that load the next page.
 */
package com.fennovel.app.modules.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.entitys.AlarmInfo;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The owner's alarm tab, system messages, where an alarm happened; the tab's reload. */
@RunWith(RobolectricTestRunner.class)
public class VehicleAlarmTest {

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    /**
     * Returns the first fragment of the class whose view exists, searching the top-level fragments
     * and then the children of each added one; it returns null if none is shown yet, which lets
     * callers poll it.
     */
    public static <T extends Fragment> T page(MainActivity main, Class<T> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f) && f.getView() != null) return cls.cast(f);
            // The children of a fragment that is not added are skipped.
            if (!f.isAdded()) continue;
            for (Fragment c : f.getChildFragmentManager().getFragments()) { // pages nested in MessageFragment
                if (cls.isInstance(c) && c.getView() != null) return cls.cast(c);
            }
        }
        return null;
    }

    /** The list of a page, once its first reply has filled it. */
    public static PullToRefreshListView list(View page) {
        PullToRefreshListView ptr = (PullToRefreshListView) page.findViewById(R.id.common_listview);
        // Blocks until the first reply has filled the list, so this helper only suits pages
        // expected to have at least one row.
        AppHost.waitFor(() -> rows(ptr) > 0);
        return ptr;
    }

    static ListAdapter data(PullToRefreshListView ptr) {
        ListAdapter a = ptr.getRefreshableView().getAdapter();
        // The pull-to-refresh list wraps its adapter to hold a header and a footer; unwrapping
        // gives the counts and items of the data alone, so a list with four alarms reports four.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    public static int rows(PullToRefreshListView ptr) {
        // No adapter yet counts as zero rows, so polling can start before the first reply.
        return data(ptr) == null ? 0 : data(ptr).getCount();
    }

    static String text(PullToRefreshListView ptr, int row, int id) {
        ListView lv = ptr.getRefreshableView();
        // The header takes position 0, so data row r is built at list position r + 1; the view is
        // built anew each time, so it shows the current data.
        return ((TextView) lv.getAdapter().getView(row + 1, null, lv).findViewById(id)).getText().toString();
    }

    static void tap(PullToRefreshListView ptr, int row) {
        ListView lv = ptr.getRefreshableView();
        lv.performItemClick(lv.getAdapter().getView(row + 1, null, lv), row + 1, row + 1);
        // Lets queued work, such as starting an activity, run before the caller inspects the
        // result.
        AppHost.idle();
    }

    /** Scrolls to the end and pulls the list up past its footer, as a finger does. */
    public static void pullUp(PullToRefreshListView ptr) {
        ListView lv = ptr.getRefreshableView();
        lv.setSelection(lv.getCount() - 2); // the last row (the footer cannot be selected)
        // the frame that scrolls it there
        lv.measure(View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(lv.getHeight(), View.MeasureSpec.EXACTLY));
        // Measuring and laying out again applies the selection's scroll, so the list is at its end
        // when the drag starts.
        lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom());
        long t = SystemClock.uptimeMillis();
        // The drag starts in the middle across, 10 px above the bottom edge.
        float x = ptr.getWidth() / 2f, y = ptr.getHeight() - 10;
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 60 px each carry the finger 600 px up over 100 ms, and the up event at
            // that same point comes 200 ms after the down.
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 600, 0));
    }

    public static PullToRefreshListView alarmTab(MainActivity main) {
        // Clicking the bottom bar's alarm button shows the message page; its alarm fragment may be
        // nested, which page() handles.
        main.findViewById(R.id.main_rb_alarm).performClick();
        AppHost.waitFor(() -> page(main, VehicleAlarmFragment.class) != null);
        return list(page(main, VehicleAlarmFragment.class).getView());
    }

    @Test
    public void alarmTabListsMyVehiclesAlarmsNewestFirst() throws Exception {
        PullToRefreshListView alarms = alarmTab(AppHost.login("13800000001", "abc123"));
        // Four alarms, newest first: row 0 is the vibration alarm on 00101 and row 3 is the
        // power-cut alarm.
        assertEquals(4, rows(alarms));
        assertEquals("车辆异常震动", text(alarms, 0, R.id.tv_alarm_type));
        assertEquals("IMEI：868688000000101", text(alarms, 0, R.id.tv_alarm_imei));
        assertEquals("设备断电", text(alarms, 3, R.id.tv_alarm_type));
    }

    @Test
    public void tappingAnAlarmShowsWhereItHappened() throws Exception {
        MainActivity main = AppHost.login("13800000001", "abc123");
        tap(alarmTab(main), 0);
        // Tapping row 0 starts the newer detail screen, which shows the alarm's address at once;
        // the vehicle name arrives from a later reply.
        Activity detail = AppHost.next(main);
        assertEquals(AlarmDetailv2Activity.class, detail.getClass());
        assertEquals("杭州市西湖区文三路", ((TextView) detail.findViewById(R.id.track_hint_device_name)).getText().toString());
        AppHost.waitFor(() -> detail.findViewById(R.id.common_gt_tv) != null
                && "小蓝".equals(((TextView) detail.findViewById(R.id.common_gt_tv)).getText().toString()));
        assertEquals("震动报警", ((TextView) detail.findViewById(R.id.device_command_title_tv)).getText().toString());
        assertEquals("868688000000101", ((TextView) detail.findViewById(R.id.common_imei_tv2)).getText().toString());
    }

    @Test
    public void theOlderDetailScreenNamesTheVehicleFromTheAlarm() throws Exception {
        MainActivity main = AppHost.login("13800000001", "abc123");
        AlarmInfo alarm = (AlarmInfo) data(alarmTab(main)).getItem(0);
        // Starts the older detail screen directly, with the AlarmInfo item taken from the list as
        // the "alarm" extra.
        Activity detail = AppHost.start(AlarmDetailActivity.class, new Intent().putExtra("alarm", alarm));
        AppHost.waitFor(() -> detail.findViewById(R.id.common_gt_tv) != null);
        assertEquals("小蓝-杭州D12345", ((TextView) detail.findViewById(R.id.common_gt_tv)).getText().toString());
    }

    @Test
    public void aNewAlarmWithoutAPositionIsListedOnReturnButNotOpened() throws Exception {
        MainActivity main = AppHost.login("13800000001", "abc123");
        alarmTab(main);
        // An empty latitude leaves the alarm raised next without a position.
        AppHost.server().store().vehicle("868688000000101").lat = "";
        AppHost.server().store().raiseAlarm("868688000000101", "6");
        // Leaving for the Mine tab and coming back reloads the alarm tab, which then lists five
        // rows with the new alarm first.
        main.findViewById(R.id.main_rb_me).performClick();
        PullToRefreshListView alarms = alarmTab(main);
        AppHost.waitFor(() -> rows(alarms) == 5);
        assertEquals("车辆超速", text(alarms, 0, R.id.tv_alarm_type));
        while (shadowOf(main).getNextStartedActivity() != null) ;
        tap(alarms, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void pullingUpLoadsTheNextPageOfThirtyUntilNoneRemain() throws Exception {
        // Thirty extra alarms on 00102 plus the four existing ones make 34, so the first page of
        // thirty is full and the second page holds four.
        for (int i = 0; i < 30; i++) AppHost.server().store().raiseAlarm("868688000000102", "2");
        PullToRefreshListView alarms = alarmTab(AppHost.login("13800000001", "abc123"));
        assertEquals(30, rows(alarms));
        pullUp(alarms);
        AppHost.waitFor(() -> rows(alarms) == 34);
        // Row 30, the first row of the second page, is the newest of the original four alarms.
        assertEquals("车辆异常震动", text(alarms, 30, R.id.tv_alarm_type));
        pullUp(alarms);
        // With all 34 loaded, another pull asks for more and gets only the end-of-data toast.
        assertEquals("没有更多数据了", AppHost.toast());
    }

    @Test
    public void systemMessagesPageShowsMyNotices() throws Exception {
        MainActivity main = AppHost.login("13800000001", "abc123");
        alarmTab(main);
        ((TabLayout) main.findViewById(R.id.tl_alarm)).getTabAt(0).select();
        PullToRefreshListView messages = list(page(main, SystemMessageFragment.class).getView());
        assertEquals(1, rows(messages));
        assertEquals("流量不足，请及时充值！", text(messages, 0, R.id.tv_msg_title));
        assertEquals("车辆 老黑 的流量余额不足，请及时续费。", text(messages, 0, R.id.tv_msg));
    }
}
