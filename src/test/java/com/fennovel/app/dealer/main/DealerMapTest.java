package com.fennovel.app.dealer.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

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

import java.util.List;

@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class DealerMapTest {

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    static MapView mapView(View root) {
        if (root instanceof MapView) return (MapView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                MapView m = mapView(((ViewGroup) root).getChildAt(i));
                if (m != null) return m;
            }
        }
        return null;
    }

    static List<Marker> markers(BaiduMap map) {
        return map.getMarkersInRect(new LatLngBounds.Builder().include(new LatLng(-80, -179)).include(new LatLng(80, 179)).build());
    }

    static void dump(String tag, BaiduMap map) {
        System.out.println(tag + " ZOOM " + map.getMapStatus().zoom + " target " + map.getMapStatus().target.latitude + "," + map.getMapStatus().target.longitude + " markers " + markers(map).size());
        for (Marker m : markers(map)) System.out.println("  M " + m.getPosition().latitude + "," + m.getPosition().longitude + " icon " + m.getIcon().getBitmap().getWidth() + "x" + m.getIcon().getBitmap().getHeight());
    }

    static void settle() throws Exception {
        for (int i = 0; i < 20; i++) { AppHost.idle(); Thread.sleep(50); }
    }

    static android.view.View count(String c) {
        com.fennovel.app.views.ClusterMarkerView v = new com.fennovel.app.views.ClusterMarkerView(org.robolectric.RuntimeEnvironment.getApplication());
        v.setMarkerCount(c);
        return v;
    }

    static android.widget.PopupWindow popup() {
        return org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void exploreSearch() throws Exception {
        MainActivity main = AppHost.login("13900000001", "dealer888");
        AppHost.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(main.PAGE_TAGS.get(0)) != null);
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(main.PAGE_TAGS.get(0));
        BaiduMap map = mapView(f.getView()).getMap();
        settle();
        android.widget.EditText et = f.getView().findViewById(R.id.et_search_veh);
        et.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        settle();
        System.out.println("TOAST1 " + AppHost.toast());
        et.setText("陈刚");
        et.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        settle();
        android.widget.PopupWindow pw = popup();
        android.support.v7.widget.RecyclerView rv = pw.getContentView().findViewById(R.id.rv_search_veh);
        System.out.println("POPS " + pw.isShowing() + " count " + rv.getAdapter().getItemCount() + " children " + rv.getChildCount());
        rv.getChildAt(0).performClick();
        settle();
        dump("picked", map);
        pw = popup();
        System.out.println("POP " + pw.isShowing() + " " + ((android.widget.TextView) pw.getContentView().findViewById(R.id.tv_veh_name)).getText());
        et.setText("");
        settle();
        dump("cleared", map);
        et.setText("0109");
        et.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        settle();
        pw = popup();
        rv = pw.getContentView().findViewById(R.id.rv_search_veh);
        rv.getChildAt(0).performClick();
        settle();
        System.out.println("TOAST2 " + AppHost.toast());
        et.setText("nobody");
        et.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        settle();
        System.out.println("TOAST3 " + AppHost.toast());
    }

    @Test
    public void explore() throws Exception {
        com.fennovel.server.Store.Vehicle v = AppHost.server().store().vehicle("868688000000107");
        v.lat = "30.2600"; v.lng = "120.1310";
        MainActivity main = AppHost.login("13900000001", "dealer888");
        AppHost.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(main.PAGE_TAGS.get(0)) != null);
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(main.PAGE_TAGS.get(0));
        BaiduMap map = mapView(f.getView()).getMap();
        settle();
        dump("start", map);
        android.graphics.Bitmap b10 = com.baidu.mapapi.map.BitmapDescriptorFactory.fromView(count("10")).getBitmap();
        android.graphics.Bitmap b2 = com.baidu.mapapi.map.BitmapDescriptorFactory.fromView(count("2")).getBitmap();
        System.out.println("SAME10-2 " + b10.sameAs(b2) + " m0=10 " + markers(map).get(0).getIcon().getBitmap().sameAs(b10) + " m0=2 " + markers(map).get(0).getIcon().getBitmap().sameAs(b2)+ " m1=10 " + markers(map).get(1).getIcon().getBitmap().sameAs(b10));
        System.out.println("MODE " + org.robolectric.annotation.GraphicsMode.class + " " + org.robolectric.shadows.ShadowView.class);
        map.setMapStatus(com.baidu.mapapi.map.MapStatusUpdateFactory.newLatLngZoom(new LatLng(30.26, 120.15), 9));
        settle(); dump("z9", map);
        map.setMapStatus(com.baidu.mapapi.map.MapStatusUpdateFactory.newLatLngZoom(new LatLng(30.26, 120.15), 12));
        settle(); dump("z12", map);
        map.setMapStatus(com.baidu.mapapi.map.MapStatusUpdateFactory.newLatLngZoom(new LatLng(30.2596, 120.1307), 15));
        settle(); dump("z15", map);
        f.getView().findViewById(R.id.id_zoom_in).performClick();
        settle(); dump("z16", map);
        f.getView().findViewById(R.id.id_zoom_in).performClick();
        settle(); dump("z17", map);
        map.performMarkerClick(markers(map).get(0));
        settle(); dump("click", map);
        android.widget.PopupWindow pw = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        System.out.println("POP " + pw + " " + (pw == null ? "" : pw.isShowing() + " " + ((android.widget.TextView) pw.getContentView().findViewById(R.id.tv_veh_name)).getText()
          + " / " + ((android.widget.TextView) pw.getContentView().findViewById(R.id.tv_veh_status)).getText()
          + " / " + ((android.widget.TextView) pw.getContentView().findViewById(R.id.tv_gps_time)).getText()
          + " / " + ((android.widget.TextView) pw.getContentView().findViewById(R.id.tv_veh_addr)).getText()));
    }
}
