/*
 * Groups ClusterItems into Baidu markers by their screen distance and routes taps on those markers
 * to the cluster or item listener. Items can be added or cleared at any time, but markers are
 * redrawn only in onMapStatusChangeFinish, after a zoom change or an item change. mMarkers links
 * each drawn marker to its cluster so that onMarkerClick can find it. Each pass projects every
 * item to Web Mercator pixels at the current zoom and then groups the items greedily.
 */
package com.fennovel.map.clusterutil.clustering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.fennovel.map.Map;
import com.fennovel.map.MapChange;
import com.fennovel.map.MyMarker;
import com.fennovel.map.listener.OnMapStatusChangeCallBack;
import com.fennovel.map.listener.OnMarkerClickListener;
import com.fennovel.map.listener.OnZoomChangeCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * 点聚合：当前缩放级别下屏幕距离不超过 MAX_DISTANCE_DP 的点合成一个聚合点。
 * 设为地图的状态监听和 marker 点击监听后，地图状态改变结束时（点有变化或缩放级别变化）重新聚合并画出 marker；
 * 缩放级别变化时还会回调 OnZoomChangeCallback。单个点用它自己的图标，聚合点画成带数量的圆。
 */
public class ClusterManager<T extends ClusterItem> implements OnMapStatusChangeCallBack, OnMarkerClickListener {
    /**
     * Grouping radius in dp, turned into pixels with the display density. For example, 60 dp at
     * density 2 is 120 px.
     */
    private static final int MAX_DISTANCE_DP = 60;
    /**
     * Side of the drawn cluster circle, in dp.
     */
    private static final int CLUSTER_ICON_DP = 40;

    private final Context mContext;
    private final Map mMap;
    private final List<T> mItems = new ArrayList<>();
    /**
     * The markers drawn by the last pass, each with its cluster. All of them are removed from the
     * map before every redraw.
     */
    private final HashMap<Marker, StaticCluster<T>> mMarkers = new HashMap<>();
    /**
     * NaN means no zoom has been seen yet, so the first finished status change is not counted as a
     * zoom change.
     */
    private float mPreviousZoom = Float.NaN;
    /**
     * Set by addItems and clearItems so that the next finished status change reclusters even when
     * the zoom is unchanged.
     */
    private boolean mItemsChanged;

    private OnClusterClickListener<T> mOnClusterClickListener;
    private OnClusterItemClickListener<T> mOnClusterItemClickListener;
    private OnZoomChangeCallback mOnZoomChangeCallback;

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    public ClusterManager(Context context, Map map) {
        mContext = context;
        mMap = map;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        mOnClusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        mOnClusterItemClickListener = listener;
    }

    public void setOnZoomCallBack(OnZoomChangeCallback callback) {
        mOnZoomChangeCallback = callback;
    }

    /**
     * Nothing is drawn here. The new items appear at the next onMapStatusChangeFinish.
     */
    public void addItems(Collection<T> items) {
        mItems.addAll(items);
        mItemsChanged = true;
    }

    //清除所有点和它们的 marker
    public void clearItems() {
        mItems.clear();
        // The markers leave the map at once. The NaN zoom makes the next status change count as a
        // first sighting rather than a zoom change.
        removeMarkers();
        mItemsChanged = true;
        mPreviousZoom = Float.NaN;
    }

    @Override
    public void onMapStatusChangeStart(MapChange mapChange) {
    }

    @Override
    public void onMapStatusChange(MapChange mapChange) {
    }

    @Override
    public void onMapStatusChangeFinish(MapChange mapChange) {
        // For example, a previous zoom of 15 and a new zoom of 16 give true. A previous NaN gives
        // false, so the first callback only redraws when items changed.
        boolean zoomChanged = !Float.isNaN(mPreviousZoom) && mPreviousZoom != mapChange.zoom;
        mPreviousZoom = mapChange.zoom;
        if (zoomChanged || mItemsChanged) {
            cluster(mapChange.zoom);
        }
        // The zoom callback runs after the redraw, and only for a real zoom change, never for an
        // item change alone.
        if (zoomChanged && mOnZoomChangeCallback != null) {
            mOnZoomChangeCallback.zoomCallBack(mapChange);
        }
    }

    @Override
    public boolean onMarkerClick(MyMarker marker) {
        // The lookup uses the wrapped Baidu marker, so any MyMarker around the same Marker finds
        // its cluster. Markers not drawn here return false.
        StaticCluster<T> cluster = mMarkers.get(marker.mMarker);
        if (cluster == null) {
            return false;
        }
        // A one-item cluster counts as a tap on that item. The listener's answer is returned, and
        // false when no listener is set.
        if (cluster.getSize() == 1) {
            return mOnClusterItemClickListener != null
                    && mOnClusterItemClickListener.onClusterItemClick(cluster.mItems.get(0));
        }
        return mOnClusterClickListener != null && mOnClusterClickListener.onClusterClick(cluster);
    }

    /**
     * 按顺序取一个未聚合的点，把与它屏幕距离不超过 MAX_DISTANCE_DP 的未聚合点并入，位置取这个点的位置
     */
    private void cluster(float zoom) {
        // The flag is cleared before the map check, so a pass skipped for a missing map is not
        // retried until the items or the zoom change again.
        mItemsChanged = false;
        removeMarkers();
        BaiduMap baiduMap = mMap.getMainMap();
        if (baiduMap == null) {
            return;
        }
        // Width of the world in pixels at this zoom. At zoom 0 it is 256; at zoom 15 it is 256 ×
        // 2^15 = 8,388,608. The Mercator fractions below, multiplied by this width, give pixel
        // coordinates.
        double worldSize = 256 * Math.pow(2, zoom);
        double maxDistance = MAX_DISTANCE_DP * mContext.getResources().getDisplayMetrics().density;
        int n = mItems.size();
        double[] xs = new double[n];
        double[] ys = new double[n];
        for (int i = 0; i < n; i++) {
            LatLng p = mItems.get(i).getPosition();
            xs[i] = mercatorX(p.longitude) * worldSize;
            ys[i] = mercatorY(p.latitude) * worldSize;
        }
        boolean[] done = new boolean[n];
        // Greedy pass in list order. Item i seeds a cluster at its own position, and every untaken
        // item j ≥ i within maxDistance of the seed joins it. For example, with a 120 px radius,
        // items at x = 0, 100 and 200 on one row give {0, 100} and {200}.
        for (int i = 0; i < n; i++) {
            if (done[i]) {
                continue;
            }
            StaticCluster<T> cluster = new StaticCluster<>(mItems.get(i).getPosition());
            // Starting at j = i adds the seed itself at distance 0, so every cluster has at least
            // one item.
            for (int j = i; j < n; j++) {
                if (!done[j] && Math.hypot(xs[j] - xs[i], ys[j] - ys[i]) <= maxDistance) {
                    done[j] = true;
                    cluster.mItems.add(mItems.get(j));
                }
            }
            // A single item keeps its own icon. Larger clusters get a new circle drawn with their
            // count.
            BitmapDescriptor icon = cluster.getSize() == 1
                    ? cluster.mItems.get(0).getBitmapDescriptor()
                    : clusterIcon(cluster.getSize());
            Overlay overlay = baiduMap.addOverlay(new MarkerOptions().position(cluster.getPosition()).icon(icon));
            // Only Marker overlays are recorded for taps and later removal.
            if (overlay instanceof Marker) {
                mMarkers.put((Marker) overlay, cluster);
            }
        }
    }

    private void removeMarkers() {
        for (Marker marker : mMarkers.keySet()) {
            marker.remove();
        }
        mMarkers.clear();
    }

    //聚合点图标：带数量的圆
    private BitmapDescriptor clusterIcon(int count) {
        // For example, at density 3 the 40 dp side becomes a 120 px bitmap.
        float density = mContext.getResources().getDisplayMetrics().density;
        int size = (int) (CLUSTER_ICON_DP * density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xE03385FF);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(14 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative, so subtracting half of descent plus ascent lowers the baseline and
        // centres the digits vertically.
        canvas.drawText(String.valueOf(count), size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Maps longitude −180..180 to 0..1, from left to right.
     */
    private static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double mercatorY(double latitude) {
        // The latitude is clamped to the Web Mercator limit; at ±90 the logarithm would be
        // infinite. The result is 0.5 at the equator and falls toward 0 at the northern limit.
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    /**
     * The fixed result of one pass, anchored at its seed item's position. cluster() appends to its
     * item list.
     */
    private static class StaticCluster<T extends ClusterItem> implements Cluster<T> {
        private final LatLng mCenter;
        private final List<T> mItems = new ArrayList<>();

        StaticCluster(LatLng center) {
            mCenter = center;
        }

        @Override
        public LatLng getPosition() {
            return mCenter;
        }

        @Override
        public Collection<T> getItems() {
            // Returns the live list, the same one cluster() fills.
            return mItems;
        }

        @Override
        public int getSize() {
            return mItems.size();
        }
    }
}
