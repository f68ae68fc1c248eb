/*
 * Robolectric tests for the alarm-receive settings screen, reached through the Mine tab, the
 * vehicle list and a vehicle's management page. The screen holds two fragments, one listing eight
 * alarm types and one listing vehicles, each row with its own switch. A test flips a switch and
 * waits until both the server's stored setting and the adapter's item hold the new value. It then
 * checks the redrawn switches and, through the pushes the server records when an alarm is raised,
 * that the change takes effect. A save that fails is expected to put the switch back.
 */
package com.fennovel.app.modules.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.entitys.AlarmReceiveEntity;
import com.fennovel.app.entitys.FilterVehicleInfo;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.fennovel.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Which alarms the owner receives, by alarm type and by vehicle. */
@RunWith(RobolectricTestRunner.class)
public class AlarmSettingTest {
    private static final String OWNER = "13800000001";

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    /** Mine tab → my vehicles → a vehicle's management page → alarm settings. */
    static AlarmSettingActivity open() throws Exception {
        MainActivity main = AppHost.login(OWNER, "abc123");
        main.findViewById(R.id.main_rb_me).performClick();
        AppHost.waitFor(() -> main.findViewById(R.id.viewMyCars) != null);
        main.findViewById(R.id.viewMyCars).performClick();
        Activity vehicles = AppHost.next(main);
        ListView lv = (ListView) vehicles.findViewById(R.id.mListView);
        AppHost.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        // Opens the first vehicle's management page through the detail link in its row, not
        // through a row click.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_veh_detail).performClick();
        Activity details = AppHost.next(vehicles);
        details.findViewById(R.id.viewAlarmSetting).performClick();
        // Each step takes the activity that the previous click started.
        return (AlarmSettingActivity) AppHost.next(details);
    }

    static <T extends Fragment> View page(Activity a, Class<T> cls) {
        // Polls until a fragment of the class has a view, then looks the fragment up again to
        // return that view.
        AppHost.waitFor(() -> {
            for (Fragment f : ((AlarmSettingActivity) a).getSupportFragmentManager().getFragments()) {
                if (cls.isInstance(f) && f.getView() != null) return true;
            }
            return false;
        });
        for (Fragment f : ((AlarmSettingActivity) a).getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return f.getView();
        }
        return null;
    }

    static ListAdapter data(View page) {
        ListAdapter a = ((PullToRefreshListView) page.findViewById(R.id.common_listview)).getRefreshableView().getAdapter();
        // The cast assumes the list wraps its adapter to hold a header; the wrapped adapter holds
        // the data items.
        return ((HeaderViewListAdapter) a).getWrappedAdapter();
    }

    /** The switch of a row, as the list shows it now. */
    static CheckBox rowSwitch(View page, int row) {
        ListView lv = ((PullToRefreshListView) page.findViewById(R.id.common_listview)).getRefreshableView();
        // Builds the row's view anew at position row + 1, past the header, so the switch reflects
        // the current item rather than a view drawn earlier.
        return (CheckBox) lv.getAdapter().getView(row + 1, null, lv).findViewById(R.id.alarm_receive_setting_item_cb);
    }

    static String rowName(View page, int row) {
        ListView lv = ((PullToRefreshListView) page.findViewById(R.id.common_listview)).getRefreshableView();
        return ((TextView) lv.getAdapter().getView(row + 1, null, lv).findViewById(R.id.alarm_receive_setting_item_tv)).getText().toString();
    }

    static boolean pushedTo(String tag, String title) {
        // True if any recorded push went to this tag with this title; a push's other fields are
        // not checked.
        for (Store.Push p : AppHost.server().store().pushes()) if (p.tag.equals(tag) && p.title.equals(title)) return true;
        return false;
    }

    @Test
    public void anAlarmTypeSwitchedOffStaysOffAndIsNoLongerPushed() throws Exception {
        View types = page(open(), AlarmReceiveSettingFragment.class);
        // Waits for all eight alarm types before touching a row.
        AppHost.waitFor(() -> data(types).getCount() == 8);
        assertEquals("震动报警", rowName(types, 1));
        rowSwitch(types, 1).performClick();
        // Waiting on both sides shows that the server saved "0" under key "3" for this row and
        // that the adapter's item was updated, so the redrawn switch is off.
        AppHost.waitFor(() -> "0".equals(AppHost.server().store().user(OWNER).alarmReceive.get("3"))
                && "0".equals(((AlarmReceiveEntity) data(types).getItem(1)).getAlarmConfig()));
        assertFalse(rowSwitch(types, 1).isChecked());
        // The neighbouring row is left untouched.
        assertTrue(rowSwitch(types, 2).isChecked());

        // With the vibration type off, raising that alarm pushes nothing, while the speeding alarm
        // raised next is still pushed.
        AppHost.server().store().raiseAlarm("868688000000101", "3");
        AppHost.server().store().raiseAlarm("868688000000101", "6");
        assertFalse(pushedTo("1001_" + OWNER, "震动报警"));
        assertTrue(pushedTo("1001_" + OWNER, "超速报警"));
    }

    @Test
    public void theMasterSwitchTurnsEveryTypeOff() throws Exception {
        View types = page(open(), AlarmReceiveSettingFragment.class);
        AppHost.waitFor(() -> data(types).getCount() == 8);
        // The master switch sits in the layout above the list and reuses the row's checkbox id.
        CheckBox all = (CheckBox) types.findViewById(R.id.alarm_receive_setting_layout).findViewById(R.id.alarm_receive_setting_item_cb);
        assertTrue(all.isChecked());
        all.performClick();
        // Waits until the last of the eight items reads "0".
        AppHost.waitFor(() -> "0".equals(((AlarmReceiveEntity) data(types).getItem(7)).getAlarmConfig()));
        assertFalse(all.isChecked());
        // No type is left at "1" in the server's settings.
        assertFalse(AppHost.server().store().user(OWNER).alarmReceive.containsValue("1"));
    }

    @Test
    public void aSwitchThatCannotBeSavedIsPutBack() throws Exception {
        View types = page(open(), AlarmReceiveSettingFragment.class);
        AppHost.waitFor(() -> data(types).getCount() == 8);
        // With the server stopped, the save fails and the custom network toast is shown.
        AppHost.server().stop();
        rowSwitch(types, 0).performClick();
        AppHost.waitFor(() -> ShadowToast.showedCustomToast("网络不给力", R.id.tvToastText));
        // The switch reads checked again, as it did before the click.
        assertTrue(rowSwitch(types, 0).isChecked());
    }

    @Test
    public void aVehicleSwitchedOffNoLongerSendsItsAlarms() throws Exception {
        AlarmSettingActivity settings = open();
        ((TabLayout) settings.findViewById(R.id.tab_alarm_veh)).getTabAt(1).select();
        View vehicles = page(settings, VehicleAlarmSettingFragment.class);
        AppHost.waitFor(() -> data(vehicles).getCount() == 2);
        assertEquals("老黑", rowName(vehicles, 1));
        rowSwitch(vehicles, 1).performClick();
        // Waits for the server to store "0" for 00102 and for the adapter item's flag to match.
        AppHost.waitFor(() -> "0".equals(AppHost.server().store().user(OWNER).vehicleFilter.get("868688000000102"))
                && "0".equals(((FilterVehicleInfo) data(vehicles).getItem(1)).getSetFlag()));
        assertFalse(rowSwitch(vehicles, 1).isChecked());
        // A power-cut alarm on the excluded vehicle is no longer pushed to the owner.
        AppHost.server().store().raiseAlarm("868688000000102", "2");
        assertFalse(pushedTo("1001_" + OWNER, "断电报警"));
    }
}
