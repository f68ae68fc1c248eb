package com.fennovel.app.dealer.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.dealer.DealerAlarmReceiveSettingActivity;
import com.fennovel.app.entitys.AlarmInfo;
import com.fennovel.app.modules.message.AlarmDetailv2Activity;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.fennovel.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The dealer's alarm tab with its search, the dealer's alarm-receive settings. */
@RunWith(RobolectricTestRunner.class)
public class DealerAlarmTest {

    private MainActivity main;
    private View page;
    private ListView list;
    private Activity settings;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, including failed ones, and before the next test's reset.
        AppHost.drain();
    }

    private void openAlarmTab(int alarms) throws Exception {
        main = AppHost.login("13900000001", "dealer888");
        main.findViewById(R.id.main_rb_alarm).performClick();
        // The tab's fragment is added after the click, so it is awaited by tag before its view is
        // read.
        AppHost.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(main.PAGE_TAGS.get(2)) != null);
        page = main.getSupportFragmentManager().findFragmentByTag(main.PAGE_TAGS.get(2)).getView();
        // getRefreshableView returns the inner ListView, whose getCount includes header and footer
        // views as well as data rows.
        list = ((PullToRefreshListView) page.findViewById(R.id.common_listview)).getRefreshableView();
        // Waiting for the exact count ensures the list has been filled from the server, not merely
        // created empty.
        AppHost.waitFor(() -> rows() == alarms);
    }

    private int rows() {
        // Headers and footers are subtracted so that only data rows count; for example, 11 items
        // with one header and one footer give 9.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private void search(String text) {
        EditText box = page.findViewById(R.id.et_search_veh);
        box.setText(text);
        // The search is started with the search editor action, as the keyboard's search key would
        // send it, not by the text change alone.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private void tapRow(int i) {
        // performItemClick takes adapter positions, which include headers, so data row i is offset
        // by the header count; a fresh row view is built from the adapter because the child may
        // not be laid out.
        int position = list.getHeaderViewsCount() + i;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    @Test
    public void alarmTabListsTheCompanyAlarmsAndFindsThoseOfOneVehicle() throws Exception {
        openAlarmTab(9); // all 9 alarms of the organisation's vehicles
        search("周杰");
        // The search narrows the nine rows to one; the row's IMEI label and the detail's alarm
        // extra must name the same vehicle.
        AppHost.waitFor(() -> rows() == 1);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("IMEI：868688000000108", ((TextView) row.findViewById(R.id.tv_alarm_imei)).getText().toString());
        tapRow(0);
        Activity detail = AppHost.next(main);
        assertTrue(detail instanceof AlarmDetailv2Activity);
        assertEquals("868688000000108", ((AlarmInfo) detail.getIntent().getSerializableExtra("alarm")).imei);
    }

    @Test
    public void alarmWithoutPositionOpensNothing() throws Exception {
        Store.Vehicle v = AppHost.server().store().vehicle("868688000000108");
        // Blanking the vehicle's coordinates and raising an alarm for it adds a tenth alarm with
        // no position, so the tab holds 10 rows and a search for this IMEI gives 2.
        v.lat = "";
        v.lng = "";
        AppHost.server().store().raiseAlarm(v.imei, "6"); // an alarm from a vehicle without a fix
        openAlarmTab(10);
        search("868688000000108");
        AppHost.waitFor(() -> rows() == 2);
        tapRow(0);
        AppHost.idle();
        Intent started = shadowOf(main).peekNextStartedActivity();
        // The tap may start nothing or some other activity, but never the alarm detail.
        assertTrue(started == null || !started.getComponent().getClassName().equals(AlarmDetailv2Activity.class.getName()));
    }

    /** The alarm-receive settings, opened from the alarm tab, once they show the 8 alarm types. */
    private ListView openSettings() throws Exception {
        openAlarmTab(9);
        page.findViewById(R.id.iv_setting_alarm_rec).performClick();
        settings = AppHost.next(main);
        assertTrue(settings instanceof DealerAlarmReceiveSettingActivity);
        ListView types = ((PullToRefreshListView) settings.findViewById(R.id.common_listview)).getRefreshableView();
        // The alarm types arrive from the server after the screen opens, so 8 data rows are
        // awaited before the list is returned.
        AppHost.waitFor(() -> types.getCount() - types.getHeaderViewsCount() - types.getFooterViewsCount() == 8);
        return types;
    }

    private static View rowOf(ListView types, int row) {
        // getChildAt indexes only the children currently shown, so the row is shifted by the
        // header count and by the first visible position; row 0 with one header and no scrolling
        // is child 1.
        return types.getChildAt(types.getHeaderViewsCount() + row - types.getFirstVisiblePosition());
    }

    private static CheckBox switchOf(ListView types, int row) {
        return rowOf(types, row).findViewById(R.id.alarm_receive_setting_item_cb);
    }

    /** Taps the switch and waits until the screen has read the settings back from the server. */
    private static void tapAndReload(ListView types, CheckBox box) {
        // The object at the first data row is compared by identity; a different object there is
        // taken as the sign that the list was reloaded after the tap.
        Object shown = types.getItemAtPosition(types.getHeaderViewsCount());
        box.performClick();
        AppHost.waitFor(() -> types.getItemAtPosition(types.getHeaderViewsCount()) != shown);
    }

    @Test
    public void receiveSettingsSwitchOneAlarmTypeOrAll() throws Exception {
        ListView types = openSettings();
        CheckBox all = settings.findViewById(R.id.alarm_receive_setting_item_cb);
        assertTrue(all.isChecked());
        // The user's map in the store is read after each tap to see which setting reached the
        // server.
        Map<String, String> received = AppHost.server().store().user("13900000001").alarmReceive;

        assertEquals("断电报警", ((TextView) rowOf(types, 0).findViewById(R.id.alarm_receive_setting_item_tv)).getText().toString());
        tapAndReload(types, switchOf(types, 0)); // stop receiving power-cut alarms
        // The first row's type is stored under key "2", and switching it off stores "0".
        assertEquals("0", received.get("2"));
        AppHost.waitFor(() -> !switchOf(types, 0).isChecked() && switchOf(types, 1).isChecked());
        assertTrue(all.isChecked()); // the others still come

        tapAndReload(types, all); // none at all
        // Switching all types off is stored under key "192" with "0".
        assertEquals("0", received.get("192"));
        AppHost.waitFor(() -> !switchOf(types, 1).isChecked());
        assertFalse(all.isChecked());
    }

    @Test
    public void receiveSettingGoesBackWhenTheServerCannotBeReached() throws Exception {
        ListView types = openSettings();
        AppHost.server().stop();
        // With the server stopped the write fails: the switch must return to checked, the network
        // toast must show, and the store must keep no entry for key "2".
        switchOf(types, 0).performClick();
        AppHost.waitFor(() -> switchOf(types, 0).isChecked()); // back on
        assertEquals("网络不给力", AppHost.toast()); // protocol_network_none as the toast shows it
        assertEquals(null, AppHost.server().store().user("13900000001").alarmReceive.get("2"));
    }
}
