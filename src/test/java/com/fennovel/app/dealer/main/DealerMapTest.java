package com.fennovel.app.dealer.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.modules.device.VehicleDetailActivity;
import com.fennovel.app.views.ClusterMarkerView;
import com.fennovel.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The dealer's first tab, all company vehicles on a clustered map, search and the info popup. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the count bubbles are compared as drawn
@RunWith(RobolectricTestRunner.class)
public class DealerMapTest {

    private MainActivity main;
    private Fragment tab;
    private BaiduMap map;
    /**
     * Bubble bitmaps cached by count; slot 0 stays unused, so counts from 1 to 12 can be
     * recognised and higher counts never match.
     */
    private final Bitmap[] drawn = new Bitmap[13];

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.drain();
    }

    private void loginAsDealer() throws Exception {
        main = AppHost.login("13900000001", "dealer888");
        AppHost.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(main.PAGE_TAGS.get(0)) != null);
        tab = main.getSupportFragmentManager().findFragmentByTag(main.PAGE_TAGS.get(0));
        map = mapView(tab.getView()).getMap();
        // The starting view shows the company's vehicles as two city bubbles, so two markers mean
        // the map has been filled.
        AppHost.waitFor(() -> markers().size() == 2);
    }

    private static MapView mapView(View view) {
        // A depth-first search of the view tree that returns the first MapView found, or null when
        // the tree holds none.
        if (view instanceof MapView) {
            return (MapView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MapView found = mapView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private List<Marker> markers() {
        // The bounds from -80,-179 to 80,179 cover nearly every position, so this returns every
        // marker placed, not only those on screen.
        return map.getMarkersInRect(new LatLngBounds.Builder().include(new LatLng(-80, -179)).include(new LatLng(80, 179)).build());
    }

    /** The single-vehicle marker at this latitude, or null. */
    private Marker vehicleAt(double lat) {
        for (Marker m : markers()) {
            // A vehicle marker must match the latitude within 1e-6 and must not be a count bubble,
            // so a bubble at the same latitude is skipped.
            if (Math.abs(m.getPosition().latitude - lat) < 1e-6 && bubble(m) == -1) {
                return m;
            }
        }
        return null;
    }

    /** The number drawn on a count bubble (as the map draws it), or -1 when the marker is no bubble. */
    private int bubble(Marker marker) {
        // Counts are tried from 1 upward; each bitmap is drawn once on first use and then reused,
        // and the first one equal to the marker's icon gives the count.
        for (int n = 1; n < drawn.length; n++) {
            if (drawn[n] == null) {
                ClusterMarkerView view = new ClusterMarkerView(RuntimeEnvironment.getApplication());
                view.setMarkerCount("" + n);
                drawn[n] = BitmapDescriptorFactory.fromView(view).getBitmap();
            }
            if (drawn[n].sameAs(marker.getIcon().getBitmap())) {
                return n;
            }
        }
        return -1;
    }

    private List<Integer> bubbles() {
        List<Integer> counts = new ArrayList<>();
        for (Marker m : markers()) {
            counts.add(bubble(m));
        }
        // Sorted so that tests can compare against a fixed list whatever the marker order; markers
        // that are not bubbles sort first as -1.
        Collections.sort(counts);
        return counts;
    }

    /** The dealer pinches and drags the map to this place. */
    private void moveMap(double lat, double lng, float zoom) {
        // Centre and zoom change in one update; tests then wait for the markers to be redrawn for
        // the new status.
        map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom));
    }

    private void search(String text) {
        EditText box = tab.getView().findViewById(R.id.et_search_veh);
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static PopupWindow popup() {
        // Only the most recently created popup is returned, so once a new popup opens the earlier
        // one is no longer seen here.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String popupText(int id) {
        return ((TextView) popup().getContentView().findViewById(id)).getText().toString();
    }

    @Test
    public void companyVehiclesShowAsOneCountBubblePerCity() throws Exception {
        loginAsDealer();
        assertEquals(5f, map.getMapStatus().zoom, 0f); // the whole of China
        for (Marker m : markers()) {
            // 杭州 10 vehicles, 宁波 2
            assertEquals(m.getPosition().longitude < 121 ? 10 : 2, bubble(m));
        }
    }

    @Test
    public void bubblesSplitAsTheMapZoomsIn() throws Exception {
        Store.Vehicle v107 = AppHost.server().store().vehicle("868688000000107");
        v107.lat = "30.260900"; // 190 m north of 868688000000101 (30.2592, 120.1305)
        v107.lng = "120.130500";
        loginAsDealer();
        moveMap(30.27, 120.16, 9); // districts
        // At zoom 9 the vehicles split into four bubbles holding 2, 2, 3 and 3.
        AppHost.waitFor(() -> markers().size() == 4);
        assertEquals(Arrays.asList(2, 2, 3, 3), bubbles());
        moveMap(30.2600, 120.1305, 15); // single vehicles, the two close ones drawn as one
        // At zoom 15 the two vehicles 190 m apart still share one marker that is not a count
        // bubble.
        AppHost.waitFor(() -> markers().size() == 1 && bubble(markers().get(0)) == -1);
        map.performMarkerClick(markers().get(0));
        // Clicking that marker zooms the map to 16, where the two vehicles show as separate
        // markers.
        AppHost.waitFor(() -> markers().size() == 2);
        assertEquals(16f, map.getMapStatus().zoom, 0f);
    }

    @Test
    public void searchByOwnerNameShowsTheVehicleAlone() throws Exception {
        loginAsDealer();
        search("陈刚");
        AppHost.waitFor(() -> popup() != null && popup().isShowing());
        RecyclerView rows = popup().getContentView().findViewById(R.id.rv_search_veh);
        assertEquals(1, rows.getAdapter().getItemCount());
        rows.getChildAt(0).performClick();
        AppHost.waitFor(() -> popupText(R.id.tv_veh_name).equals("陈刚"));
        // Choosing the single search result leaves only that vehicle's marker at its latitude,
        // with the map at zoom 17.
        assertEquals(1, markers().size());
        assertEquals(30.2081, markers().get(0).getPosition().latitude, 1e-6);
        assertEquals(17f, map.getMapStatus().zoom, 0f);

        ((EditText) tab.getView().findViewById(R.id.et_search_veh)).setText(""); // back to the count bubbles
        // Emptying the box is enough to bring back the bubbles: two markers whose sorted counts
        // are 2 and 10.
        AppHost.waitFor(() -> markers().size() == 2 && bubbles().equals(Arrays.asList(2, 10)));
    }

    @Test
    public void pickingAVehicleWithoutPositionShowsNoMarker() throws Exception {
        Store.Vehicle v = AppHost.server().store().vehicle("868688000000105");
        v.lat = "";
        v.lng = "";
        loginAsDealer();
        search("刘洋");
        AppHost.waitFor(() -> popup() != null && popup().isShowing());
        ((RecyclerView) popup().getContentView().findViewById(R.id.rv_search_veh)).getChildAt(0).performClick();
        AppHost.idle();
        // With the vehicle's coordinates blanked, choosing it closes the result list and places no
        // marker at all.
        assertFalse(popup().isShowing()); // the result list closes
        assertEquals(0, markers().size());
    }

    @Test
    public void searchTakesANameOrImeiAndSaysWhatItCannotShow() throws Exception {
        loginAsDealer();
        search(" ");
        // A blank query is answered with a toast at once; the assertion needs no wait.
        assertEquals("请输入车主姓名或IMEI", AppHost.toast());
        search("nobody");
        AppHost.waitFor(() -> main.getString(R.string.search_veh_empty).equals(AppHost.toast()));
        // Part of an IMEI is enough to find the vehicle.
        search("000000111");
        AppHost.waitFor(() -> popup() != null && popup().isShowing());
        RecyclerView rows = popup().getContentView().findViewById(R.id.rv_search_veh);
        assertEquals("郑凯", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_driver_name)).getText().toString());
        search("0109"); // not activated
        // Waits for a list with exactly one row whose IMEI ends in 109, so the earlier result is
        // gone.
        AppHost.waitFor(() -> ((RecyclerView) popup().getContentView().findViewById(R.id.rv_search_veh)).getChildCount() == 1
                && ((TextView) popup().getContentView().findViewById(R.id.tv_imei)).getText().toString().endsWith("109"));
        ((RecyclerView) popup().getContentView().findViewById(R.id.rv_search_veh)).getChildAt(0).performClick();
        // Choosing a vehicle that is not activated only shows a toast.
        assertEquals(main.getString(R.string.cur_device_not_active), AppHost.toast());
        AppHost.server().stop();
        search("陈刚");
        // With the server stopped, a search that found a vehicle before now ends in the failure
        // toast.
        AppHost.waitFor(() -> main.getString(R.string.search_fail).equals(AppHost.toast()));
    }

    @Test
    public void tappingAVehicleShowsItsInfoAndOpensItsDetail() throws Exception {
        loginAsDealer();
        moveMap(30.2081, 120.2113, 15);
        // Centred at zoom 15 the vehicle shows as a single marker, so vehicleAt can find it.
        AppHost.waitFor(() -> vehicleAt(30.2081) != null);
        map.performMarkerClick(vehicleAt(30.2081));
        AppHost.waitFor(() -> popup() != null && popupText(R.id.tv_veh_name).equals("陈刚"));
        assertEquals("静止中", popupText(R.id.tv_veh_status));
        assertEquals(AppHost.server().store().vehicle("868688000000104").gpsTime, popupText(R.id.tv_gps_time));
        // The address fills in after the other fields, so its text is awaited rather than asserted
        // at once.
        AppHost.waitFor(() -> popupText(R.id.tv_veh_addr).length() > 0);

        popup().getContentView().findViewById(R.id.tv_veh_detail).performClick();
        Activity detail = AppHost.next(main);
        assertTrue(detail instanceof VehicleDetailActivity);
        // The popup's detail link opens VehicleDetailActivity with this vehicle's IMEI as the
        // "imei" extra.
        assertEquals("868688000000104", detail.getIntent().getStringExtra("imei"));
    }
}
