/*
 * Covers the owner's vehicle list, picking the vehicle in use, the per-vehicle management page and
 * unbinding, and also an older list screen doing the same. myVehicles logs in and opens the list
 * from the Mine tab. rows measures and lays out the ListView at a fixed 480 by 1600 before
 * returning it, since a ListView has child views only after layout; getChildCount and row then
 * work on those children. details opens a named row's page. Server state, such as the user's
 * current vehicle or a vehicle's owner, is read back from the store to confirm each change.
 */
package com.fennovel.app.yunche.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** My vehicle list, the vehicle in use, its management page, unbinding. */
@RunWith(RobolectricTestRunner.class)
public class MyVehicleTest {

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    /** Mine tab → 我的车辆, as an owner opens it; waits for the rows. */
    public static MyVehicleActivity myVehicles(String account, String password) throws Exception {
        MainActivity main = AppHost.login(account, password);
        main.findViewById(R.id.main_rb_me).performClick();
        // Lets the Mine tab be set up so that viewMyCars exists before it is clicked.
        AppHost.idle();
        main.findViewById(R.id.viewMyCars).performClick();
        MyVehicleActivity list = (MyVehicleActivity) AppHost.next(main);
        // Waits until at least one row has been laid out, which means the vehicle list has
        // arrived.
        AppHost.waitFor(() -> rows(list).getChildCount() > 0);
        return list;
    }

    public static ListView rows(MyVehicleActivity list) {
        ListView lv = list.findViewById(R.id.mListView);
        // Measuring and laying out at exactly 480x1600 on each call makes the ListView build child
        // views for its current adapter data. Rows that fall below 1600 pixels would not be
        // children.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 1600);
        return lv;
    }

    public static View row(MyVehicleActivity list, String name) {
        ListView lv = rows(list);
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (name.equals(((TextView) lv.getChildAt(i).findViewById(R.id.tv_vehicel_name)).getText().toString())) {
                return lv.getChildAt(i);
            }
        }
        // Returns null when no laid-out row has that name; callers that chain findViewById on the
        // result expect the name to be present.
        return null;
    }

    /** Opens a row's management page. */
    public static MyCarDetailsActivity details(MyVehicleActivity list, String name) throws Exception {
        row(list, name).findViewById(R.id.tv_veh_detail).performClick();
        return (MyCarDetailsActivity) AppHost.next(list);
    }

    @Test
    public void listShowsEachVehicleWithItsStateAndTheOneInUse() throws Exception {
        MyVehicleActivity list = myVehicles("13800000001", "abc123");
        assertEquals(2, rows(list).getChildCount());
        View blue = row(list, "小蓝");
        assertEquals("868688000000101", ((TextView) blue.findViewById(R.id.tv_dev_imei)).getText().toString());
        assertEquals(View.VISIBLE, blue.findViewById(R.id.tv_dev_online).getVisibility());
        assertEquals(View.VISIBLE, blue.findViewById(R.id.usingLayout).getVisibility());
        View black = row(list, "老黑");
        assertEquals(View.VISIBLE, black.findViewById(R.id.tv_dev_offline).getVisibility());
        assertEquals(View.GONE, black.findViewById(R.id.usingLayout).getVisibility());
    }

    @Test
    public void choosingAnotherVehicleMakesItTheOneInUse() throws Exception {
        MyVehicleActivity list = myVehicles("13800000001", "abc123");
        row(list, "老黑").findViewById(R.id.tv_use_veh).performClick();
        AppHost.waitFor(() -> list.getString(R.string.common_setting_success).equals(AppHost.toast()));
        // The store's current vehicle for this user becomes 老黑's IMEI, and the list then marks
        // only that row as in use.
        assertEquals("868688000000102", AppHost.server().store().user("13800000001").current);
        assertEquals(View.VISIBLE, row(list, "老黑").findViewById(R.id.usingLayout).getVisibility());
        assertEquals(View.GONE, row(list, "小蓝").findViewById(R.id.usingLayout).getVisibility());
    }

    @Test
    public void managementPageShowsTheVehicleAndItsBattery() throws Exception {
        MyCarDetailsActivity page = details(myVehicles("13800000001", "abc123"), "小蓝");
        // The page groups the IMEI in fours, so 868688000000101 is shown as 8686 8800 0000 101.
        assertEquals("8686 8800 0000 101", ((TextView) page.findViewById(R.id.tv_dev_imei)).getText().toString());
        assertEquals("小蓝", ((TextView) page.findViewById(R.id.tv_veh_name)).getText().toString());
        // The battery text arrives after the page opens, so the test waits for it instead of
        // reading it at once.
        AppHost.waitFor(() -> "铅酸电池 48V20Ah".equals(((TextView) page.findViewById(R.id.tv_battery_type)).getText().toString()));
    }

    @Test
    public void aSharedVehicleHasNoManagementPage() throws Exception {
        // This account has 小蓝 shared with it, so tapping its detail link only shows a refusal
        // toast.
        MyVehicleActivity list = myVehicles("13800000002", "qwe456");
        row(list, "小蓝").findViewById(R.id.tv_veh_detail).performClick();
        assertEquals("被分享车辆无法操作", AppHost.toast());
    }

    @Test
    public void unbindingAfterConfirmRemovesTheVehicleFromTheList() throws Exception {
        MyVehicleActivity list = myVehicles("13800000001", "abc123");
        MyCarDetailsActivity page = details(list, "老黑");
        page.findViewById(R.id.btCurrentCarUnbind).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.views_alert_ok).performClick();
        // Confirming finishes the page and shows a toast. The list is then expected to reload down
        // to one row, and the store shows the unbound vehicle with no owner.
        AppHost.waitFor(() -> page.isFinishing() && "解绑车辆成功".equals(AppHost.toast()));
        AppHost.waitFor(() -> rows(list).getChildCount() == 1);
        assertEquals(null, AppHost.server().store().vehicle("868688000000102").owner);
        assertFalse(row(list, "小蓝") == null);
    }

    @Test
    public void olderVehicleListSwitchesTheVehicleInUseAndOpensItsPage() throws Exception {
        AppHost.login("13800000001", "abc123");
        // Started directly with an intent after login, not through the Mine tab.
        MyCarsActivity cars = AppHost.start(MyCarsActivity.class, new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), MyCarsActivity.class));
        ListView lv = cars.findViewById(R.id.mListView);
        AppHost.waitFor(() -> lv.getAdapter().getCount() == 2);
        // getView builds a fresh view for position 1 instead of reading a laid-out child, so no
        // layout is needed here.
        View black = lv.getAdapter().getView(1, null, lv);
        assertEquals("老黑", ((TextView) black.findViewById(R.id.tvName)).getText().toString());
        black.findViewById(R.id.btCurrentCarUse).performClick();
        // Waits for both the store change and a rebuilt row 1 that shows its in-use mark.
        AppHost.waitFor(() -> "868688000000102".equals(AppHost.server().store().user("13800000001").current)
                && lv.getAdapter().getView(1, null, lv).findViewById(R.id.tvCurrentCarUsing).getVisibility() == View.VISIBLE);
        // A click on position 0 with no view opens the first vehicle's page, the one for 小蓝.
        lv.performItemClick(null, 0, 0);
        MyCarDetailsActivity page = (MyCarDetailsActivity) AppHost.next(cars);
        assertEquals("小蓝", ((TextView) page.findViewById(R.id.tv_veh_name)).getText().toString());
    }
}
