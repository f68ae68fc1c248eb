// Stand-in for the Baidu map SDK's BaiduMap: the map object of a MapView. It keeps the overlays
// (markers, polylines, circles), the info window, the camera status with its zoom limits, the map
// type and traffic flag, and the listeners. Camera changes apply at once (no animation); the
// status-change listener hears of them once per main-loop turn, start, change and finish in a row,
// with the status at that time. onMapLoaded comes once the view has been laid out, and only then is
// there a projection. Taps are not detected: performMarkerClick stands for a tap on a marker.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final MapView mMapView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Overlay> mOverlays = new ArrayList<>();
    /** The SDK opens on Beijing at zoom 12. */
    private MapStatus mStatus = new MapStatus(new LatLng(39.915, 116.404), 12f);
    private float mMaxZoom = 21f;
    private float mMinZoom = 4f;
    private InfoWindow mInfoWindow;
    private int mMapType = MAP_TYPE_NORMAL;
    private boolean mTrafficEnabled;
    private OnMarkerClickListener mMarkerClickListener;
    private OnMapStatusChangeListener mStatusChangeListener;
    private OnMapLoadedCallback mLoadedCallback;
    private OnMapLoadedCallback mLoadedDelivered;
    private boolean mLoaded;
    private boolean mStatusChangePending;
    boolean mDestroyed;

    BaiduMap(MapView mapView) {
        mMapView = mapView;
    }

    // ---- camera ----

    public MapStatus getMapStatus() {
        return mStatus;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update == null) {
            return;
        }
        MapStatus next = update.apply(mStatus, getWidth(), getHeight());
        LatLng target = next.target != null ? next.target : mStatus.target;
        float zoom = Float.isNaN(next.zoom) ? mStatus.zoom : next.zoom;
        changeStatus(target, zoom);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public float getMaxZoomLevel() {
        return mMaxZoom;
    }

    public float getMinZoomLevel() {
        return mMinZoom;
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        if (min > max) {
            return;
        }
        mMaxZoom = max;
        mMinZoom = min;
        if (mStatus.zoom > max || mStatus.zoom < min) {
            changeStatus(mStatus.target, mStatus.zoom);
        }
    }

    /** Null until the map view has been laid out. */
    public Projection getProjection() {
        return mLoaded ? new Projection(this) : null;
    }

    private void changeStatus(LatLng target, float zoom) {
        mStatus = new MapStatus(target, Math.max(mMinZoom, Math.min(mMaxZoom, zoom)));
        mMapView.requestLayout();
        if (mStatusChangePending) {
            return;
        }
        mStatusChangePending = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mStatusChangePending = false;
                OnMapStatusChangeListener listener = mStatusChangeListener;
                if (listener == null || mDestroyed) {
                    return;
                }
                MapStatus status = mStatus;
                listener.onMapStatusChangeStart(status);
                listener.onMapStatusChange(status);
                listener.onMapStatusChangeFinish(status);
            }
        });
    }

    // ---- layers ----

    public void setMapType(int mapType) {
        mMapType = mapType;
        mMapView.onMapTypeChanged();
    }

    public int getMapType() {
        return mMapType;
    }

    public void setTrafficEnabled(boolean enabled) {
        mTrafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return mTrafficEnabled;
    }

    // ---- overlays ----

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options == null ? null : options.createOverlay();
        if (overlay == null) {
            return null;
        }
        overlay.mMap = this;
        mOverlays.add(overlay);
        return overlay;
    }

    /** Removes every overlay and the info window. */
    public void clear() {
        for (Overlay overlay : mOverlays) {
            overlay.mMap = null;
        }
        mOverlays.clear();
        hideInfoWindow();
    }

    /** The markers whose position lies in the bounds, lowest first. */
    public List<Marker> getMarkersInRect(LatLngBounds bounds) {
        List<Marker> markers = new ArrayList<>();
        for (Overlay overlay : mOverlays) {
            if (overlay instanceof Marker && bounds.contains(((Marker) overlay).getPosition())) {
                markers.add((Marker) overlay);
            }
        }
        return markers;
    }

    void removeOverlay(Overlay overlay) {
        mOverlays.remove(overlay);
    }

    void toTop(Overlay overlay) {
        if (mOverlays.remove(overlay)) {
            mOverlays.add(overlay);
        }
    }

    public void showInfoWindow(InfoWindow infoWindow) {
        mInfoWindow = infoWindow;
        mMapView.setInfoWindow(infoWindow);
    }

    public void hideInfoWindow() {
        if (mInfoWindow != null) {
            mInfoWindow = null;
            mMapView.setInfoWindow(null);
        }
    }

    // ---- listeners ----

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mStatusChangeListener = listener;
    }

    /** Called once the map view has been laid out, also when it is set afterwards. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mLoadedCallback = callback;
        if (mLoaded) {
            deliverLoaded();
        }
    }

    /**
     * Not an SDK method: the stand-in's tap on a marker of this map. Hands the marker to the click
     * listener and returns its answer (false without a listener or for a marker not on this map).
     */
    public boolean performMarkerClick(Marker marker) {
        OnMarkerClickListener listener = mMarkerClickListener;
        if (listener == null || !mOverlays.contains(marker)) {
            return false;
        }
        return listener.onMarkerClick(marker);
    }

    // ---- from the MapView ----

    int getWidth() {
        return mMapView.getWidth();
    }

    int getHeight() {
        return mMapView.getHeight();
    }

    InfoWindow getInfoWindow() {
        return mInfoWindow;
    }

    void onLaidOut() {
        if (!mLoaded) {
            mLoaded = true;
            deliverLoaded();
        }
    }

    private void deliverLoaded() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                OnMapLoadedCallback callback = mLoadedCallback;
                if (callback != null && callback != mLoadedDelivered && !mDestroyed) {
                    mLoadedDelivered = callback;
                    callback.onMapLoaded();
                }
            }
        });
    }
}
