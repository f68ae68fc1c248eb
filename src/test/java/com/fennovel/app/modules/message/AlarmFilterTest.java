/*
 * Robolectric tests for the alarm list reached from the home message icon, and for its filter
 * screen. The static helpers chain together: alarms() logs in and opens the list, list() waits for
 * the first rows, and filter() opens the filter screen, lets a lambda make the choices, waits for
 * the screen to close and then hands its result back to the list by hand, after which the list
 * reloads. Filter rows sit one position below their data index because of the list's header. The
 * last test checks that taps made before the choices arrive neither close the screen nor change
 * the choices.
 */
package com.fennovel.app.modules.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The alarm list opened from the home screen, filtering it by alarm type and by vehicle. */
@RunWith(RobolectricTestRunner.class)
public class AlarmFilterTest {

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    /** Home screen → message icon. */
    static AlarmActivity alarms() throws Exception {
        MainActivity main = AppHost.login("13800000001", "abc123");
        // The message icon is only present once the home layout is up, so the click waits for it.
        AppHost.waitFor(() -> main.findViewById(R.id.ivMessage1) != null);
        main.findViewById(R.id.ivMessage1).performClick();
        return (AlarmActivity) AppHost.next(main);
    }

    static PullToRefreshListView list(Activity a) {
        // Reuses the alarm tab's helper, which waits until the list under fl_alarm_content holds
        // at least one row.
        return VehicleAlarmTest.list(a.findViewById(R.id.fl_alarm_content));
    }

    /** 筛选 → the filter screen, where `edit` chooses; on its return the list reloads. */
    static void filter(AlarmActivity alarms, Filter edit) throws Exception {
        // The navigation bar's right button opens the filter screen as the next started activity.
        alarms.getNavigation().getRightButton().performClick();
        FiltrateActivity filter = (FiltrateActivity) AppHost.next(alarms);
        edit.on(filter);
        // Confirming finishes the filter screen; the success toast is checked only once the screen
        // is finishing.
        AppHost.waitFor(filter::isFinishing);
        assertEquals("成功", AppHost.toast());
        // Robolectric does not deliver activity results on its own, so the result is fed to
        // AlarmActivity by hand; receiveResult matches the filter screen's intent to its request
        // code, and the list reloads on this return even with RESULT_CANCELED and no data.
        shadowOf(alarms).receiveResult(filter.getIntent(), Activity.RESULT_CANCELED, null);
    }

    /**
     * Lambda target that makes the choices on the open filter screen, including pressing its
     * confirm button.
     */
    interface Filter {
        void on(FiltrateActivity filter);
    }

    static void tapRow(FiltrateActivity filter, int listId, int row) {
        ListView lv = ((PullToRefreshListView) filter.findViewById(listId)).getRefreshableView();
        // Waits until the adapter holds the header plus the wanted row, so position row + 1 exists
        // before it is clicked.
        AppHost.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > row + 1);
        // The row's view is built fresh from the adapter and clicked at position row + 1, skipping
        // the header's slot.
        lv.performItemClick(lv.getAdapter().getView(row + 1, null, lv), row + 1, row + 1);
    }

    static String confirm(FiltrateActivity filter, int id) {
        return ((TextView) filter.findViewById(id)).getText().toString();
    }

    @Test
    public void homeMessageIconListsAllMyAlarms() throws Exception {
        // All four of the owner's alarms are listed, each row naming the vehicle together with its
        // plate.
        PullToRefreshListView list = list(alarms());
        assertEquals(4, VehicleAlarmTest.rows(list));
        assertEquals("震动报警", VehicleAlarmTest.text(list, 0, R.id.device_alarm_title_tv));
        assertEquals("小蓝-杭州D12345", VehicleAlarmTest.text(list, 0, R.id.device_alarm_device_tv));
    }

    @Test
    public void onlyTheAlarmTypesLeftChosenAreListed() throws Exception {
        AlarmActivity alarms = alarms();
        // Waits for the first load before filtering, so the row count read later comes from the
        // reload and not from the first reply.
        list(alarms);
        filter(alarms, f -> {
            tapRow(f, R.id.common_listview, 0);          // 断电报警 off
            // All eight types start chosen, so turning one off leaves seven in the confirm count.
            assertEquals("确定(7)", confirm(f, R.id.fill_confirm));
            f.findViewById(R.id.ll_cbox).performClick();   // select all: every type on
            assertEquals("确定(8)", confirm(f, R.id.fill_confirm));
            f.findViewById(R.id.ll_cbox).performClick();   // again: every type off
            tapRow(f, R.id.common_listview, 1);          // 震动报警 on
            // With every type cleared, one tap on row 1 leaves exactly one type chosen.
            assertEquals("确定(1)", confirm(f, R.id.fill_confirm));
            f.findViewById(R.id.fill_confirm).performClick();
        });
        PullToRefreshListView list = list(alarms);
        // Only alarms of the one chosen type remain, so the four rows fall to one.
        AppHost.waitFor(() -> VehicleAlarmTest.rows(list) == 1);
        assertEquals("震动报警", VehicleAlarmTest.text(list, 0, R.id.device_alarm_title_tv));
    }

    @Test
    public void aVehicleLeftOutHasNoAlarmsListed() throws Exception {
        AlarmActivity alarms = alarms();
        list(alarms);
        filter(alarms, f -> {
            // Switches the filter screen to its vehicle list, which has its own list and its own
            // confirm button.
            f.findViewById(R.id.tvVehicle).performClick();
            tapRow(f, R.id.common_listview2, 1);         // 老黑 off
            assertEquals("确定(1)", confirm(f, R.id.fill_confirm2));
            f.findViewById(R.id.fill_confirm2).performClick();
        });
        PullToRefreshListView list = list(alarms);
        // Leaving one vehicle out drops its alarm, so four rows become three, and the last
        // remaining row belongs to vehicle 00101.
        AppHost.waitFor(() -> VehicleAlarmTest.rows(list) == 3);
        assertEquals("868688000000101", VehicleAlarmTest.text(list, 2, R.id.device_alarm_imei_tv2));
    }

    @Test
    public void tapsBeforeTheChoicesHaveArrivedAreIgnored() throws Exception {
        AlarmActivity alarms = alarms();
        list(alarms);
        FiltrateActivity f;
        // All six taps below are made while the store's lock is held, so each one lands before the
        // filter choices have been received.
        synchronized (AppHost.server().store()) {        // the stand-in answers nothing meanwhile
            alarms.getNavigation().getRightButton().performClick();
            f = (FiltrateActivity) AppHost.next(alarms);
            f.findViewById(R.id.ll_cbox).performClick();
            f.findViewById(R.id.fill_confirm).performClick();
            f.findViewById(R.id.tvVehicle).performClick();
            f.findViewById(R.id.ll_cbox2).performClick();
            f.findViewById(R.id.fill_confirm2).performClick();
        }
        AppHost.waitFor(() -> "确定(2)".equals(confirm(f, R.id.fill_confirm2)));   // both vehicles listed, still chosen
        // The confirm taps made too early did not close the screen.
        assertFalse(f.isFinishing());
    }
}
