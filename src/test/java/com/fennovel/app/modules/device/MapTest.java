package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.List;

/** MAP-01..07: the owner's location tab and the map screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    static List<Marker> markers(BaiduMap map) {
        return map.getMarkersInRect(new LatLngBounds.Builder().include(new LatLng(-85, -180)).include(new LatLng(85, 180)).build());
    }

    /** Logs the owner in and opens the location tab, once its vehicles are drawn. */
    static DeviceLocationV3Fragment locationTab(String account, String password) throws Exception {
        MainActivity main = AppHost.login(account, password);
        main.findViewById(R.id.main_rb_list).performClick();
        AppHost.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(main.PAGE_TAGS.get(1)) != null);
        DeviceLocationV3Fragment tab = (DeviceLocationV3Fragment) main.getSupportFragmentManager().findFragmentByTag(main.PAGE_TAGS.get(1));
        AppHost.waitFor(() -> tab.mMapView != null && !markers(((MapView) tab.mMapView).getMap()).isEmpty());
        return tab;
    }

    @Test
    public void ownerSeesAllHisVehiclesOnTheMap() throws Exception {
        DeviceLocationV3Fragment tab = locationTab("13800000001", "abc123");
        BaiduMap map = ((MapView) tab.mMapView).getMap();
        List<Marker> markers = markers(map);
        assertEquals(2, markers.size());
        assertTrue(map.getMapStatus().zoom > 12);
    }

    /** Taps the marker of the vehicle with that imei and waits for the popup's details. */
    static void tapVehicle(DeviceLocationV3Fragment tab, String imei) {
        BaiduMap map = ((MapView) tab.mMapView).getMap();
        for (Marker m : markers(map)) {
            if (imei.equals(m.getExtraInfo().getString("marker"))) {
                map.performMarkerClick(m);
            }
        }
        AppHost.waitFor(() -> tab.view != null && ((TextView) tab.view.findViewById(R.id.tv_veh_addr)).getText().length() > 0);
    }

    @Test
    public void tappingAVehicleShowsItsPopup() throws Exception {
        DeviceLocationV3Fragment tab = locationTab("13800000001", "abc123");
        tapVehicle(tab, "868688000000101");
        assertTrue(tab.mPopWindow.isShowing());
        assertEquals("小蓝", ((TextView) tab.view.findViewById(R.id.tv_veh_name)).getText().toString());
        assertEquals("静止中", ((TextView) tab.view.findViewById(R.id.tv_veh_status)).getText().toString());
        assertTrue(((TextView) tab.view.findViewById(R.id.tv_veh_addr)).getText().toString().startsWith("浙江省杭州市"));
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.turn_track_parent).getVisibility());
    }

    @Test
    public void streetViewOpensAtTheVehicle() throws Exception {
        DeviceLocationV3Fragment tab = locationTab("13800000001", "abc123");
        tapVehicle(tab, "868688000000101");
        tab.getView().findViewById(R.id.id_turn_panorama).performClick();
        PanoramaActivity street = (PanoramaActivity) AppHost.next(tab.getActivity());
        assertFalse(street.isFinishing());
        assertEquals(View.VISIBLE, street.findViewById(R.id.panorama_view).getVisibility());
    }

    @Test
    public void navigationGuidesToTheVehicle() throws Exception {
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(30.27);
        phone.setLongitude(120.15);
        phone.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(phone);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DeviceLocationV3Fragment tab = locationTab("13800000001", "abc123");
        tapVehicle(tab, "868688000000101");
        tab.view.findViewById(R.id.tv_navgation).performClick();
        NavigationActivity navigation = (NavigationActivity) AppHost.next(tab.getActivity());
        Activity guide = AppHost.next(navigation);
        assertTrue(guide.getClass() + " " + AppHost.toast(), guide instanceof BaiduNavigationActivity);
        assertEquals(30.2592, guide.getIntent().getDoubleExtra("lat", 0), 1e-6);
    }
}
