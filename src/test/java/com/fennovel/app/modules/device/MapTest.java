/*
 * Covers the location tab's map, the older single-vehicle location screen, the offline map
 * download and the electronic fence screens, all against the host server's store. Helpers log an
 * owner in and reach each tab's fragment through MainActivity's PAGE_TAGS. They wait until the map
 * has markers or a panel has text before returning. The phone's position is injected through the
 * shadow LocationManager, and map state is read straight from BaiduMap. The store's private fence
 * list is reached by reflection so tests can seed fences and check what was saved.
 * DisturbWindowTest reuses fromMine.
 */
package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.service.ProxyTest;
import com.fennovel.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The owner's location tab, the older location screen and the map screens they open. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    /**
     * The box runs from -85 to 85 latitude and -180 to 180 longitude, about all the Mercator map
     * draws, so any vehicle marker counts.
     */
    static List<Marker> markers(BaiduMap map) {
        return map.getMarkersInRect(new LatLngBounds.Builder().include(new LatLng(-85, -180)).include(new LatLng(85, 180)).build());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Puts the phone at a place, as its GPS reports it. */
    static void phoneAt(double lat, double lng) {
        // Enables the GPS provider on the shadow LocationManager and feeds it this fix; tests call
        // it before opening a screen that centres on the phone.
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(lat);
        phone.setLongitude(lng);
        phone.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(phone);
    }

    /** Logs the owner in and opens the location tab, once his vehicles are drawn. */
    static DeviceLocationV3Fragment locationTab(String account, String password) throws Exception {
        MainActivity main = AppHost.login(account, password);
        main.findViewById(R.id.main_rb_list).performClick();
        // PAGE_TAGS index 1 is the location tab. Its fragment appears only after the tab click is
        // processed, so the wait comes before the lookup.
        AppHost.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(main.PAGE_TAGS.get(1)) != null);
        DeviceLocationV3Fragment tab = (DeviceLocationV3Fragment) main.getSupportFragmentManager().findFragmentByTag(main.PAGE_TAGS.get(1));
        // Both the map view and at least one marker are awaited. A marker shows that the vehicle
        // list reply has been drawn.
        AppHost.waitFor(() -> tab.mMapView != null && !markers(((MapView) tab.mMapView).getMap()).isEmpty());
        // idleFor advances the main looper clock by one second so tasks the tab posts with a delay
        // also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the tab finishes its set-up
        return tab;
    }

    /** Taps the marker of the vehicle with that imei and waits for the popup's details. */
    static void tapVehicle(DeviceLocationV3Fragment tab, String imei) {
        BaiduMap map = ((MapView) tab.mMapView).getMap();
        // Markers carry the IMEI under the extra-info key "marker" and every match is clicked.
        // With no match nothing is clicked, and the wait below cannot end.
        for (Marker m : markers(map)) {
            if (imei.equals(m.getExtraInfo().getString("marker"))) {
                map.performMarkerClick(m);
            }
        }
        // tab.view holds the popup content; a non-empty address means the details reply has
        // arrived.
        AppHost.waitFor(() -> tab.view != null && text(tab.view, R.id.tv_veh_addr).length() > 0);
    }

    /** Opens the home tab's "车辆定位" (the older single-vehicle location screen), once its panel is filled. */
    static DeviceSingleActivity singleVehicle() throws Exception {
        MainActivity main = AppHost.login("13800000001", "abc123");
        // PAGE_TAGS index 0 is the home tab, which is shown right after login.
        HomeFragment_V1_2 home = (HomeFragment_V1_2) main.getSupportFragmentManager().findFragmentByTag(main.PAGE_TAGS.get(0));
        AppHost.waitFor(() -> home.getView() != null && text(home.getView(), R.id.tvSelectCar).length() > 0);
        home.getView().findViewById(R.id.ivCarLocation).performClick();
        DeviceSingleActivity single = (DeviceSingleActivity) AppHost.next(main);
        // The screen counts as ready once the communicate-time field has text; it is read through
        // the decor view.
        AppHost.waitFor(() -> text(single.getWindow().getDecorView(), R.id.main_home_foot_communicate_time).length() > 0);
        return single;
    }

    /** Logs the owner in and opens an entry of the "我的" tab. */
    public static Activity fromMine(int entry) throws Exception {
        // Uses the first owner's account, which most tests in these classes log in with.
        return fromMine("13800000001", "abc123", entry);
    }

    /** Logs the given user in and opens an entry of his "我的" tab. */
    static Activity fromMine(String account, String password, int entry) throws Exception {
        MainActivity main = AppHost.login(account, password);
        main.findViewById(R.id.main_rb_me).performClick();
        // PAGE_TAGS index 3 is the 我的 tab. The entry is looked up in that fragment's view,
        // clicked, and the next started activity is returned.
        AppHost.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(main.PAGE_TAGS.get(3)) != null);
        main.getSupportFragmentManager().findFragmentByTag(main.PAGE_TAGS.get(3)).getView().findViewById(entry).performClick();
        return AppHost.next(main);
    }

    @Test
    public void ownerSeesAllHisVehiclesOnTheMap() throws Exception {
        BaiduMap map = ((MapView) locationTab("13800000001", "abc123").mMapView).getMap();
        // The first owner has exactly two vehicles with positions.
        assertEquals(2, markers(map).size());
        // the first load fits both vehicles (30.2592,120.1305 and 30.2421,120.1698) into view
        assertEquals((30.2592 + 30.2421) / 2, map.getMapStatus().target.latitude, 1e-6);
        assertEquals((120.1305 + 120.1698) / 2, map.getMapStatus().target.longitude, 1e-6);
        // The two points are about 4 km apart, so fitting them into view zooms in past level 12.
        assertTrue(map.getMapStatus().zoom > 12);
    }

    @Test
    public void anOwnerWhoseOnlyVehicleIsNotYetActivatedSeesAnEmptyMap() throws Exception {
        // Moving the only vehicle's activation date a week ahead leaves the third owner with
        // nothing to draw.
        AppHost.server().store().vehicle("868688000000113").activationDate = java.time.LocalDate.now().plusDays(7).toString();
        MainActivity main = AppHost.login("13800000003", "e520key");
        // Listening starts after login but before the tab opens, so crashes while the tab handles
        // the empty list are recorded.
        ProxyTest.Bus bus = ProxyTest.listen();
        main.findViewById(R.id.main_rb_list).performClick();
        AppHost.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(main.PAGE_TAGS.get(1)) != null);
        DeviceLocationV3Fragment tab = (DeviceLocationV3Fragment) main.getSupportFragmentManager().findFragmentByTag(main.PAGE_TAGS.get(1));
        // No marker ever appears to wait for, so the host is settled and the looper run for one
        // second instead.
        AppHost.settle(); // the tab's vehicle list has come back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(bus.crashes.toString(), bus.crashes.isEmpty());
        assertFalse(main.isFinishing());
        assertTrue(markers(((MapView) tab.mMapView).getMap()).isEmpty());
    }

    @Test
    public void tappingAVehicleShowsItsPopup() throws Exception {
        DeviceLocationV3Fragment tab = locationTab("13800000001", "abc123");
        tapVehicle(tab, "868688000000101");
        assertTrue(tab.mPopWindow.isShowing());
        assertEquals("小蓝", text(tab.view, R.id.tv_veh_name));
        assertEquals("静止中", text(tab.view, R.id.tv_veh_status));
        assertTrue(text(tab.view, R.id.tv_veh_addr).startsWith("浙江省杭州市"));
        // turn_track_parent is in the tab's own layout, not in the popup's tab.view.
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.turn_track_parent).getVisibility());
    }

    @Test
    public void streetViewOpensAtTheVehicle() throws Exception {
        DeviceLocationV3Fragment tab = locationTab("13800000001", "abc123");
        tapVehicle(tab, "868688000000101");
        tab.getView().findViewById(R.id.id_turn_panorama).performClick();
        // The street view screen is started from the tab's activity, so AppHost.next is given that
        // activity.
        PanoramaActivity street = (PanoramaActivity) AppHost.next(tab.getActivity());
        assertFalse(street.isFinishing());
        assertEquals(View.VISIBLE, street.findViewById(R.id.panorama_view).getVisibility());
    }

    @Test
    public void streetViewClosesWhereThereIsNone() throws Exception {
        // The report moves 小蓝 before login, so the tab and the popup use the new position.
        AppHost.server().store().report("868688000000101", 35.0, 110.0, 0); // far from any city with street view
        DeviceLocationV3Fragment tab = locationTab("13800000001", "abc123");
        tapVehicle(tab, "868688000000101");
        tab.getView().findViewById(R.id.id_turn_panorama).performClick();
        PanoramaActivity street = (PanoramaActivity) AppHost.next(tab.getActivity());
        // With no street view there, the screen finishes itself and shows the localized
        // no_fullview text.
        assertTrue(street.isFinishing());
        assertEquals(LanguageUtil.getInstance().getString("no_fullview"), AppHost.toast());
    }

    @Test
    public void mapControlsSwitchLayersZoomAndFindThePhone() throws Exception {
        phoneAt(30.2741, 120.1551);
        DeviceLocationV3Fragment tab = locationTab("13800000001", "abc123");
        BaiduMap map = ((MapView) tab.mMapView).getMap();
        View controls = tab.getView().findViewById(R.id.control_view);
        // One tap each: traffic on, and the layer button switches to the satellite map.
        controls.findViewById(R.id.id_traffic).performClick();
        controls.findViewById(R.id.id_change).performClick();
        assertTrue(map.isTrafficEnabled());
        assertEquals(BaiduMap.MAP_TYPE_SATELLITE, map.getMapType());
        float zoom = map.getMapStatus().zoom;
        controls.findViewById(R.id.id_zoom_in).performClick();
        // One zoom-in tap raises the zoom by exactly one level.
        assertEquals(zoom + 1, map.getMapStatus().zoom, 1e-3);
        // The locate button centres the map on the fix set by phoneAt.
        controls.findViewById(R.id.id_location).performClick();
        assertEquals(30.2741, map.getMapStatus().target.latitude, 1e-6);
        assertEquals(120.1551, map.getMapStatus().target.longitude, 1e-6);
    }

    @Test
    public void navigationGuidesToTheVehicleAndHandsOverToAMapApp() throws Exception {
        // Registering the package makes the map app count as installed, so the picker can offer
        // it; item 0 is expected to be this app, as the qqmap scheme check shows.
        PackageInfo tencent = new PackageInfo();
        tencent.packageName = "com.tencent.map";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(tencent);
        phoneAt(30.27, 120.15);
        // Mounted external storage is set before the tab opens, since the navigation engine needs
        // it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the navigation engine keeps its files there
        DeviceLocationV3Fragment tab = locationTab("13800000001", "abc123");
        tapVehicle(tab, "868688000000101");
        tab.view.findViewById(R.id.tv_navgation).performClick();
        // The navigation tap goes through one intermediate screen before the guidance activity,
        // hence two next calls.
        Activity guide = AppHost.next(AppHost.next(tab.getActivity()));
        assertTrue(guide instanceof BaiduNavigationActivity);
        // The guidance screen receives 小蓝's latitude, 30.2592, as the lat extra.
        assertEquals(30.2592, guide.getIntent().getDoubleExtra("lat", 0), 1e-6);
        // the icon at the top right offers the installed map apps
        ViewGroup frame = (ViewGroup) guide.findViewById(android.R.id.content);
        ((ViewGroup) frame.getChildAt(0)).getChildAt(1).performClick();
        ListView apps = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.map_select_list);
        // getNextStartedActivity removes one recorded intent per call; the loop ends once the
        // queue is empty.
        while (shadowOf(guide).getNextStartedActivity() != null) {
            // forget the screens started before
        }
        apps.performItemClick(null, 0, 0);
        // peekNextStartedActivity leaves the intent in the queue for the read below.
        AppHost.waitFor(() -> shadowOf(guide).peekNextStartedActivity() != null);
        Uri route = shadowOf(guide).getNextStartedActivity().getData();
        assertEquals("qqmap", route.getScheme());
        // Tencent takes the vehicle (30.2592,120.1305; one datum on the stand-in map) converted to its own datum
        String[] to = route.getQueryParameter("tocoord").split(",");
        // The converted point differs from 30.2592,120.1305 by about -0.0064 in each coordinate:
        // 30.2592 - 30.252844 = 0.006356, and 120.1305 - 120.124076 = 0.006424.
        assertEquals(30.252844, Double.parseDouble(to[0]), 1e-6);
        assertEquals(120.124076, Double.parseDouble(to[1]), 1e-6);
    }

    @Test
    public void offlineMapOfTheCurrentCityDownloads() throws Exception {
        phoneAt(30.2741, 120.1551);
        // The offline map screen is opened from the 我的 tab, after phoneAt has placed the phone at
        // 30.2741,120.1551.
        OfflineMapActivity offline = (OfflineMapActivity) fromMine(R.id.mine_offline_map_layout);
        View screen = offline.getWindow().getDecorView();
        // The phone fix is expected to resolve to 杭州市, marked as the current city, before download
        // is tapped.
        TrackTest.passTimeUntil(() -> text(screen, R.id.tvLocalCityName).equals("杭州市（当前城市）"));
        offline.findViewById(R.id.download_btn).performClick();
        TrackTest.passTimeUntil(() -> offline.findViewById(R.id.tvLocalFinish).getVisibility() == View.VISIBLE);
        ((ViewPager) offline.findViewById(R.id.vp_offline_map)).setCurrentItem(1);
        // The second pager page lists downloaded cities. Its row views exist only once that page
        // is built, so the wait checks for the view itself.
        TrackTest.passTimeUntil(() -> offline.findViewById(R.id.tv_offline_city_state) != null);
        assertEquals("杭州市", text(screen, R.id.tv_offline_city_name));
        assertEquals("已完成", text(screen, R.id.tv_offline_city_state));
    }

    @Test
    public void theOlderLocationPanelFollowsTheVehicleInUse() throws Exception {
        DeviceSingleActivity single = singleVehicle();
        View screen = single.getWindow().getDecorView();
        assertEquals("小蓝", text(screen, R.id.main_home_foot_title));
        // The address appears only after the see-address tap.
        single.findViewById(R.id.main_home_foot_see_addr).performClick();
        assertEquals("杭州市西湖区文三路", text(screen, R.id.main_home_foot_addr));
    }

    @Test
    public void theOlderLocationScreenShowsTheHomeCardsVehicle() throws Exception {
        MainActivity main = AppHost.login("13800000001", "abc123");
        HomeFragment_V1_2 home = (HomeFragment_V1_2) main.getSupportFragmentManager().findFragmentByTag(main.PAGE_TAGS.get(0));
        AppHost.waitFor(() -> home.getView() != null && "小蓝".equals(text(home.getView(), R.id.tvSelectCar)));
        home.getView().findViewById(R.id.ivHomeRight).performClick();
        AppHost.waitFor(() -> "老黑".equals(text(home.getView(), R.id.tvSelectCar)));
        // One right-arrow tap made 老黑 current, and the older screen must show 老黑 rather than the
        // owner's first vehicle.
        home.getView().findViewById(R.id.ivCarLocation).performClick();
        DeviceSingleActivity single = (DeviceSingleActivity) AppHost.next(main);
        AppHost.waitFor(() -> "老黑".equals(text(single.getWindow().getDecorView(), R.id.main_home_foot_title)));
    }

    /** 我的, 电子围栏, then 添加围栏 or a fence's row: the fence screen. */
    static FenceEditActivity openFence(FenceManagerActivity fences, int row) throws Exception {
        // A negative row means add a new fence through the nav bar button; otherwise that list row
        // is opened for editing.
        if (row < 0) {
            fences.findViewById(R.id.views_nav_right_btn).performClick();
        } else {
            ListView list = fences.findViewById(R.id.lv_fence);
            list.performItemClick(null, row, row);
        }
        FenceEditActivity fence = (FenceEditActivity) AppHost.next(fences);
        RecyclerView vehicles = fence.findViewById(R.id.rv_fence_vehicle);
        // The first owner's fence screen lists two vehicles, and callers read both rows, so the
        // wait is for exactly two drawn children.
        AppHost.waitFor(() -> vehicles.getChildCount() == 2);
        return fence;
    }

    /** Saves or deletes on the fence screen and waits for the list to show the given rows. */
    static void finish(FenceEditActivity fence, int button, FenceManagerActivity fences, int rows) {
        fence.findViewById(button).performClick();
        AppHost.waitFor(fence::isFinishing);
        // Delivers the fence screen's result to the list screen through its shadow. The fence
        // screen's own intent serves as the request and its result code is passed on, after which
        // the list is expected to reload to the given row count.
        shadowOf(fences).receiveResult(fence.getIntent(), shadowOf(fence).getResultCode(), null);
        AppHost.waitFor(() -> ((ListView) fences.findViewById(R.id.lv_fence)).getCount() == rows);
    }

    @Test
    public void aFenceIsAddedAroundTheVehicleInUseEditedAndDeleted() throws Exception {
        FenceManagerActivity fences = (FenceManagerActivity) fromMine(R.id.mine_fence_layout);
        // The empty-list hint shows the first owner starts with no fences.
        AppHost.waitFor(() -> fences.findViewById(R.id.tv_fence_empty).getVisibility() == View.VISIBLE);
        FenceEditActivity added = openFence(fences, -1);
        RecyclerView vehicles = added.findViewById(R.id.rv_fence_vehicle);
        assertEquals("老黑", text(vehicles.getChildAt(1), R.id.tv_veh_name));
        assertEquals(added.getString(R.string.offline), text(vehicles.getChildAt(1), R.id.tv_status));
        // The save waits until the screen has set its fence centre, mCenter.
        AppHost.waitFor(() -> added.mCenter != null);
        ((TextView) added.findViewById(R.id.et_fence_name)).setText("公司");
        ((TextView) added.findViewById(R.id.et_fence_radius)).setText("800");
        // Only 老黑 is ticked, so the row below reads one vehicle.
        vehicles.getChildAt(1).findViewById(R.id.cb_device_fence).performClick();
        finish(added, R.id.bt_fence_save, fences, 1);
        ListView list = fences.findViewById(R.id.lv_fence);
        // The row joins name, radius in metres and vehicle count with ideographic spaces.
        assertEquals("公司　半径800米　1辆车", list.getAdapter().getItem(0));
        Store.Fence saved = savedFences().get(0);
        // The centre follows 小蓝 even though only 老黑 is ticked.
        assertEquals(30.2592, Double.parseDouble(saved.lat), 0.01); // around 小蓝, the vehicle in use
        assertEquals(120.1305, Double.parseDouble(saved.lng), 0.01);

        FenceEditActivity edited = openFence(fences, 0);
        vehicles = edited.findViewById(R.id.rv_fence_vehicle);
        assertEquals("公司", text(edited.getWindow().getDecorView(), R.id.et_fence_name));
        assertTrue(((android.widget.CheckBox) vehicles.getChildAt(1).findViewById(R.id.cb_device_fence)).isChecked());
        // Ticking 小蓝 as well brings the fence to two vehicles.
        vehicles.getChildAt(0).findViewById(R.id.cb_device_fence).performClick();
        finish(edited, R.id.bt_fence_save, fences, 1);
        AppHost.waitFor(() -> "公司　半径800米　2辆车".equals(list.getAdapter().getItem(0)));

        // Deleting leaves no rows and an empty fence list in the store.
        finish(openFence(fences, 0), R.id.bt_fence_delete, fences, 0);
        assertTrue(savedFences().isEmpty());
    }

    @Test
    public void savingAFenceKeepsItsVehiclesWhoseRowsWereNeverDrawn() throws Exception {
        // Seeds a fence owned by the dealer straight into the store's list, before the dealer logs
        // in.
        Store.Fence depot = new Store.Fence();
        depot.id = "9001";
        depot.owner = "2001"; // the dealer's
        depot.name = "仓库";
        depot.lat = "30.25";
        depot.lng = "120.15";
        depot.radius = "2000";
        depot.imeis = new ArrayList<>(Arrays.asList("868688000000112")); // the last row
        savedFences().add(depot);
        FenceManagerActivity fences = (FenceManagerActivity) fromMine("13900000001", "dealer888", R.id.mine_fence_layout);
        AppHost.waitFor(() -> ((ListView) fences.findViewById(R.id.lv_fence)).getCount() == 1);
        ((ListView) fences.findViewById(R.id.lv_fence)).performItemClick(null, 0, 0);
        FenceEditActivity edited = (FenceEditActivity) AppHost.next(fences);
        RecyclerView vehicles = edited.findViewById(R.id.rv_fence_vehicle);
        // Waits for some rows, not all, so the save runs while the fence's vehicle row may still
        // be undrawn.
        AppHost.waitFor(() -> vehicles.getChildCount() > 0);
        ((TextView) edited.findViewById(R.id.et_fence_name)).setText("仓库北");
        finish(edited, R.id.bt_fence_save, fences, 1);
        assertEquals("仓库北", savedFences().get(0).name);
        // The save must keep the stored IMEI list unchanged, even though that vehicle's box was
        // never shown ticked.
        assertEquals(Arrays.asList("868688000000112"), savedFences().get(0).imeis);
    }

    @Test
    public void aFenceWithoutANameIsRefused() throws Exception {
        FenceManagerActivity fences = (FenceManagerActivity) fromMine(R.id.mine_fence_layout);
        FenceEditActivity fence = openFence(fences, -1);
        fence.findViewById(R.id.bt_fence_save).performClick();
        // The refusal is a toast and the screen stays open.
        assertEquals("请输入围栏名称", AppHost.toast());
        assertFalse(fence.isFinishing());
    }

    @SuppressWarnings("unchecked")
    static List<Store.Fence> savedFences() throws Exception {
        // The reflected value is the store's own list object, so adding to it seeds the server and
        // reading it shows what was saved.
        java.lang.reflect.Field f = Store.class.getDeclaredField("fences");
        f.setAccessible(true);
        return (List<Store.Fence>) f.get(AppHost.server().store());
    }
}
