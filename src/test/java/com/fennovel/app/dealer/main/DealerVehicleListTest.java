/*
 * Logs in as the dealer, opens the main screen's second page and checks the company vehicle list:
 * the count text, the rows shown under each status tab, keyword search, and a row leading to the
 * vehicle's location page and on to its track page. openVehicleTab sets the shared fields page,
 * list and count, which row, rows, tapRow, tapStatusTab and search all read, so each test calls it
 * before any of them. Row indexes passed to the helpers count from the first data row; the helpers
 * add the list's header count to get adapter positions. Map markers are counted inside a box from
 * latitude -80 to 80 and longitude -179 to 179.
 */
package com.fennovel.app.dealer.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.dealer.DealerVehicleLocationActivity;
import com.fennovel.app.modules.device.DeviceTrackActivity;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.fennovel.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The company vehicle list by status, one vehicle's location page. */
@RunWith(RobolectricTestRunner.class)
public class DealerVehicleListTest {

    /**
     * These four fields stay null until openVehicleTab has run in the current test.
     */
    private MainActivity main;
    private View page;
    private ListView list;
    private TextView count;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.drain();
    }

    private void openVehicleTab() throws Exception {
        main = AppHost.login("13900000001", "dealer888");
        main.findViewById(R.id.main_rb_list).performClick();
        AppHost.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(main.PAGE_TAGS.get(1)) != null);
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag(main.PAGE_TAGS.get(1));
        page = tab.getView();
        // The pull-to-refresh widget wraps the real ListView; getRefreshableView returns that
        // inner list, whose adapter and header counts the helpers use.
        list = ((PullToRefreshListView) page.findViewById(R.id.common_listview)).getRefreshableView();
        count = page.findViewById(R.id.tv_veh_count);
        // The count text reads 全部车辆数12 only once the full list has loaded, so the tests begin from
        // all twelve vehicles.
        AppHost.waitFor(() -> count.getText().toString().equals("全部车辆数12"));
    }

    /**
     * Header and footer views are included in getCount, so they are subtracted: a count of 14 with
     * one header and one footer gives 12 data rows.
     */
    private int rows() {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private String row(int i, int id) {
        // Builds a fresh row view from the adapter instead of reading on-screen children, so rows
        // outside the visible area can be read too; for i = 0 with one header the position is 1.
        View v = list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private void tapRow(int i) {
        int position = list.getHeaderViewsCount() + i;
        // performItemClick gets the header-inclusive position, the same one the list's click
        // listener receives, and an id of 0.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    private void tapStatusTab(int index) {
        // The first child of the TabLayout holds the tab views; in these tests index 0 is the 全部
        // tab and 1 to 4 are 行驶中, 静止中, 已离线 and 未激活.
        TabLayout tabs = page.findViewById(R.id.tab_veh_status);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(index).performClick();
    }

    private void search(String text) {
        EditText box = page.findViewById(R.id.et_keyword);
        box.setText(text);
        // Sending IME_ACTION_SEARCH to the box runs the same search the keyboard's search key
        // would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void vehicleTabListsEveryCompanyVehicleWithItsStatus() throws Exception {
        openVehicleTab();
        assertEquals(12, rows());
        assertEquals("张伟", row(0, R.id.tv_owner_name));
        assertEquals("868688000000101", row(0, R.id.tv_dev_imei));
        assertEquals("静止中", row(0, R.id.tv_veh_status));
        assertEquals("行驶中", row(2, R.id.tv_veh_status));
    }

    @Test
    public void statusTabsCountTheVehiclesOfEachStatus() throws Exception {
        openVehicleTab();
        // The four status counts 3 + 5 + 3 + 1 add up to the 12 vehicles of the 全部 tab.
        String[] expected = {"行驶中车辆数3", "静止中车辆数5", "已离线车辆数3", "未激活车辆数1"};
        String[] label = {"行驶中", "静止中", "已离线", "未激活"};
        for (int i = 0; i < expected.length; i++) {
            tapStatusTab(i + 1);
            final String want = expected[i];
            AppHost.waitFor(() -> count.getText().toString().equals(want));
            // Stripping every non-digit turns the count text into the expected row count, for
            // example 行驶中车辆数3 into 3.
            assertEquals(Integer.parseInt(want.replaceAll("\\D", "")), rows());
            for (int r = 0; r < rows(); r++) {
                assertEquals(label[i], row(r, R.id.tv_veh_status));
            }
        }
        // After the loop the 未激活 tab is still selected, so row 0 is its single vehicle.
        tapRow(0); // the one vehicle not activated
        assertEquals("当前车辆未激活", AppHost.toast());
    }

    @Test
    public void keywordFindsByOwnerNameOrImeiAndClearingListsAllAgain() throws Exception {
        openVehicleTab();
        tapStatusTab(3);
        AppHost.waitFor(() -> count.getText().toString().equals("已离线车辆数3"));
        search("刘洋"); // searching goes back to the 全部 tab
        AppHost.waitFor(() -> count.getText().toString().equals("全部车辆数1"));
        assertEquals("868688000000105", row(0, R.id.tv_dev_imei));
        // A fragment of an IMEI also matches, here the one vehicle owned by 郑凯.
        search("0000111");
        AppHost.waitFor(() -> rows() == 1 && row(0, R.id.tv_owner_name).equals("郑凯"));
        page.findViewById(R.id.iv_clear_et).performClick();
        // Clearing the box must bring back both the 全部 count and all twelve rows.
        AppHost.waitFor(() -> count.getText().toString().equals("全部车辆数12") && rows() == 12);
    }

    @Test
    public void rowOpensTheVehiclesLocationPage() throws Exception {
        openVehicleTab();
        tapRow(4); // 刘洋, 868688000000105
        Activity location = AppHost.next(main);
        assertTrue(location instanceof DealerVehicleLocationActivity);
        assertEquals("刘洋", ((TextView) location.findViewById(R.id.views_nav_title)).getText().toString());
        // The GPS time shown on the location page is compared with the vehicle's value in the
        // server store.
        assertEquals(AppHost.server().store().vehicle("868688000000105").gpsTime,
                ((TextView) location.findViewById(R.id.tv_gps_time)).getText().toString());
        TextView addr = location.findViewById(R.id.tv_addr);
        // The address is filled in after the page opens, so the test waits for any text before
        // checking it is not the no-location message.
        AppHost.waitFor(() -> addr.getText().length() > 0);
        assertNotEquals("暂无定位信息", addr.getText().toString());
        List<Marker> markers = markers(location);
        assertEquals(1, markers.size());
        // The marker's latitude is compared with a tolerance of 1e-6 because it is a double.
        assertEquals(30.1924, markers.get(0).getPosition().latitude, 1e-6);

        // tv_catch_veh opens DeviceTrackActivity, which must carry the vehicle's IMEI in its imei
        // extra.
        location.findViewById(R.id.tv_catch_veh).performClick();
        Activity track = AppHost.next(location);
        assertTrue(track instanceof DeviceTrackActivity);
        assertEquals("868688000000105", track.getIntent().getStringExtra("imei"));
    }

    @Test
    public void vehicleWithoutPositionShowsNoLocation() throws Exception {
        // The store is changed before logging in, so the list and the location page load the
        // vehicle with empty coordinates.
        Store.Vehicle v = AppHost.server().store().vehicle("868688000000105");
        v.lat = "";
        v.lng = "";
        openVehicleTab();
        tapRow(4);
        Activity location = AppHost.next(main);
        assertEquals("暂无定位信息", ((TextView) location.findViewById(R.id.tv_addr)).getText().toString());
        assertEquals(0, markers(location).size());
    }

    private static List<Marker> markers(Activity activity) {
        // The map view is the first child of the R.id.map container, which is why getChildAt(0) is
        // cast to MapView.
        MapView map = (MapView) ((ViewGroup) activity.findViewById(R.id.map)).getChildAt(0);
        // A box spanning latitude -80 to 80 and longitude -179 to 179 covers the positions these
        // tests use, so every marker placed on the map is counted.
        return map.getMap().getMarkersInRect(new LatLngBounds.Builder().include(new LatLng(-80, -179)).include(new LatLng(80, 179)).build());
    }
}
