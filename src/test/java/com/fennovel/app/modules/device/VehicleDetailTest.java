/*
 * Robolectric tests that drive the vehicle detail screen and the device search through the app's
 * own screens, with AppHost resetting state, logging in and handing over each newly started
 * activity. Screens fill from server replies that arrive later, so each test waits on one field
 * that only a reply can set before it reads the rest. The search test opens the search screen
 * twice in one run, so the second opening can show the keyword the first one saved.
 */
package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.AppHost;
import com.fennovel.app.R;
import com.fennovel.app.yunche.activity.MyCarDetailsActivity;
import com.fennovel.app.yunche.activity.MyVehicleActivity;
import com.fennovel.app.yunche.activity.MyVehicleTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The full detail sheet; device search with history, from 我的车辆's 搜索. */
@RunWith(RobolectricTestRunner.class)
public class VehicleDetailTest {

    @Before
    public void setUp() throws Exception {
        // Tests here change server data such as a vehicle's status, so the shared host is reset
        // before each one.
        AppHost.reset();
    }

    /**
     * Reads a view's shown text by id; it throws ClassCastException if the id names another kind
     * of view, and NullPointerException if the view is not in the layout.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void detailSheetShowsTheVehicleFromTheManagementPage() throws Exception {
        // Logs in, opens the vehicle list and then the management page of the vehicle named 小蓝,
        // whose detail link is tapped next.
        MyCarDetailsActivity page = MyVehicleTest.details(MyVehicleTest.myVehicles("13800000001", "abc123"), "小蓝");
        page.findViewById(R.id.viewCarDetails).performClick();
        VehicleDetailActivity detail = (VehicleDetailActivity) AppHost.next(page);
        // Once the name matches, the vehicle reply has been applied, so the remaining fields can
        // be read directly without waiting.
        AppHost.waitFor(() -> "小蓝".equals(text(detail, R.id.tvCarName)));
        assertEquals("张伟", text(detail, R.id.tvOwnerName));
        assertEquals("13800000001", text(detail, R.id.tvOwnerPhone));
        // Only the prefix is checked, so any text the screen appends after the state is allowed.
        assertTrue(text(detail, R.id.tvVehStatus).startsWith("静止"));
        assertEquals("78%", text(detail, R.id.tvSurplusEle));
        assertEquals("已接通", text(detail, R.id.tvBatteryStatus));
        assertEquals("关闭", text(detail, R.id.tvAcc));
        assertEquals("49.6v", text(detail, R.id.tvVoltage));
        assertEquals("杭州市西湖区文三路", text(detail, R.id.tvLocationAddr));
        assertEquals("1440012345101", text(detail, R.id.tvSimNum));
        assertEquals("356.5M", text(detail, R.id.tvSurplusFlow));
    }

    @Test
    public void statusTextFollowsTheVehicleState() throws Exception {
        AppHost.login("13800000001", "abc123");
        // Status "2" on vehicle 00101 is expected to read as driving, while 00102 is left
        // unchanged and reads as offline.
        AppHost.server().store().vehicle("868688000000101").status = "2";
        assertEquals("行驶中", status("868688000000101"));
        assertTrue(status("868688000000102").startsWith("已离线"));
    }

    private static String status(String imei) {
        // Starts the detail screen directly with the IMEI as the "imei" extra, skipping the
        // management page.
        VehicleDetailActivity detail = AppHost.start(VehicleDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VehicleDetailActivity.class).putExtra("imei", imei));
        // The IMEI field matching shows that this vehicle's reply has arrived, so the status read
        // next belongs to it.
        AppHost.waitFor(() -> imei.equals(text(detail, R.id.tvDevImei)));
        return text(detail, R.id.tvVehStatus);
    }

    @Test
    public void searchFindsMyVehicleByImeiTailAndKeepsTheKeyword() throws Exception {
        MyVehicleActivity vehicles = MyVehicleTest.myVehicles("13800000001", "abc123");
        vehicles.findViewById(R.id.viewSearch).performClick();
        DeviceSearchActivity search = (DeviceSearchActivity) AppHost.next(vehicles);
        EditText box = search.findViewById(R.id.common_search_text);
        // Blank-only input counts as empty: the button reports the missing keyword in a toast and
        // opens nothing.
        box.setText("  ");
        search.findViewById(R.id.common_search_button).performClick();
        assertEquals("请输入搜索内容", AppHost.toast());

        box.setText("00102");
        // The keyboard's search action starts the search the same way the button does.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        DeviceSearchResultActivity result = (DeviceSearchResultActivity) AppHost.next(search);
        ListView found = result.findViewById(R.id.lv_search_result);
        // Only the 00102 vehicle matches this tail, so the list settles at one row, and tapping it
        // opens that vehicle's detail.
        AppHost.waitFor(() -> found.getAdapter().getCount() == 1);
        found.performItemClick(null, 0, 0);
        VehicleDetailActivity detail = (VehicleDetailActivity) AppHost.next(result);
        AppHost.waitFor(() -> "老黑".equals(text(detail, R.id.tvCarName)));

        vehicles.findViewById(R.id.viewSearch).performClick();
        // A second opening of the search screen lists the saved keyword first in its history.
        DeviceSearchActivity again = (DeviceSearchActivity) AppHost.next(vehicles);
        ListView history = again.findViewById(R.id.device_search_listview);
        assertEquals("00102", history.getAdapter().getItem(0));
        history.getAdapter().getView(1, null, history).performClick(); // the clear-history footer
        assertEquals("清除成功", AppHost.toast());
        // After clearing, the adapter holds a single entry, down from at least the keyword plus
        // the footer.
        assertEquals(1, history.getAdapter().getCount());
    }
}
