/*
 * Wraps one Baidu MapView and its BaiduMap, plus an optional PanoramaView, behind methods that
 * take the app's My* wrapper types and unwrap their package-private Baidu objects. getMap must run
 * first: most methods return early while mBaiduMap is null, but the zoom, traffic and map-type
 * methods use it directly. The host forwards onResume, onPause and onDestroy. onDestroy sets
 * mDestroyed, which drops pending ready callbacks and late location results. Location results can
 * place a single phone marker, tracked in mPhoneMarker and shared by showPhone and clear.
 */
package com.fennovel.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.lbsapi.panoramaview.PanoramaRequest;
import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.fennovel.map.clusterutil.clustering.ClusterItem;
import com.fennovel.map.clusterutil.clustering.ClusterManager;
import com.fennovel.map.listener.OnGetAddressCallback;
import com.fennovel.map.listener.OnLocationListener;
import com.fennovel.map.listener.OnMapLoadedCallback;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.fennovel.map.listener.OnMapStatusChangeCallBack;
import com.fennovel.map.listener.OnMarkerClickListener;
import com.fennovel.map.listener.OnPanoramaReadyCallback;

//地图门面：持有百度 MapView、BaiduMap 以及可选的街景 PanoramaView，界面只通过它操作地图
public class Map {
    private static final int LBS_CIRCLE_RADIUS = 500;         //LBS 定位误差圈半径（米）
    private static final String PHONE_MARKER_TAG = "1";       //手机位置 marker 的 extra "marker"

    /**
     * Set by getMap and null before that; the lifecycle and control methods check for null.
     */
    public MapView mMapView;
    /**
     * Read when the phone marker is built, so a change shows up only at the next location result.
     */
    public String locationString;                             //手机位置 marker 上的文字

    /**
     * Bound to the main looper so posted callbacks run on the UI thread; onDestroy removes
     * everything still queued.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    private BaiduMap mBaiduMap;
    /**
     * Null until initPanorama receives a real PanoramaView; showPanorama and showPanoramaView do
     * nothing until then.
     */
    private PanoramaView mPanoramaView;
    /**
     * Kept so that a callback set before initPanorama is still attached when the view arrives.
     */
    private OnPanoramaReadyCallback mPanoramaCallback;
    private OnLocationListener mOnLocationListener;
    private boolean mIsShowPhone;
    /**
     * The single phone marker on the map, or null; showPhone replaces it and clear forgets it.
     */
    private Marker mPhoneMarker;
    /**
     * Set once in onDestroy and never reset, so ready callbacks and location results stay blocked
     * after destroy.
     */
    private boolean mDestroyed;

    /**
     * 创建地图：container 是布局中的地图位置，是 MapView 时直接使用，是 ViewGroup 时把新建的 MapView 铺满放进去
     */
    public View getMap(Activity context, View container, Bundle savedInstanceState) {
        // Also the context for location, the phone label and street-view checks; initPanorama
        // fills it only if this method has not run.
        mContext = context;
        if (container instanceof MapView) {
            mMapView = (MapView) container;
        } else {
            // When container is neither a MapView nor a ViewGroup, the new MapView is not attached
            // anywhere, and the caller must place the returned view itself.
            mMapView = new MapView(context);
            if (container instanceof ViewGroup) {
                ((ViewGroup) container).addView(mMapView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        // From here on isNull() is false and the overlay and listener methods work.
        mBaiduMap = mMapView.getMap();
        return mMapView;
    }

    public void onResume() {
        if (mMapView != null) {
            mMapView.onResume();
        }
        if (mPanoramaView != null) {
            mPanoramaView.onResume();
        }
    }

    public void onPause() {
        if (mMapView != null) {
            mMapView.onPause();
        }
        if (mPanoramaView != null) {
            mPanoramaView.onPause();
        }
    }

    public void onDestroy() {
        mDestroyed = true;
        // Drops queued ready callbacks. The flag set above also covers location results, which do
        // not pass through this handler.
        mHandler.removeCallbacksAndMessages(null);
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        if (mPanoramaView != null) {
            mPanoramaView.destroy();
        }
    }

    public boolean isNull() {
        return mBaiduMap == null;
    }

    public BaiduMap getMainMap() {
        return mBaiduMap;
    }

    /**
     * 地图创建后回调（下一次主线程循环），所以回调里注册的监听不会错过之后的事件
     */
    public void setOnMapReadyCallback(final OnMapReadyCallback callback) {
        // Without a map the callback is never called, not even later.
        if (callback == null || mBaiduMap == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed) {
                    callback.onMapReady();
                }
            }
        });
    }

    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (mBaiduMap == null) {
            return;
        }
        // A null callback passes null to Baidu and so removes the listener set before; the other
        // listener setters behave the same way.
        mBaiduMap.setOnMapLoadedCallback(callback == null ? null : new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                callback.onMapLoaded();
            }
        });
    }

    // ---------------- 地图控件 ----------------

    public void hideZoomControls() {
        if (mMapView != null) {
            mMapView.showZoomControls(false);
        }
    }

    public void showScaleControl(boolean show) {
        if (mMapView != null) {
            mMapView.showScaleControl(show);
        }
    }

    /**
     * This method and the zoom, traffic and map-type methods after it have no null check and need
     * getMap to have run.
     */
    public float getZoom() {
        return mBaiduMap.getMapStatus().zoom;
    }

    public float getMaxZoomLevel() {
        return mBaiduMap.getMaxZoomLevel();
    }

    public float getMinZoomLevel() {
        return mBaiduMap.getMinZoomLevel();
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        mBaiduMap.setMaxAndMinZoomLevel(max, min);
    }

    public void zoomIn() {
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomIn());
    }

    public void zoomOut() {
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomOut());
    }

    //打开路况
    public void openTmc() {
        mBaiduMap.setTrafficEnabled(true);
    }

    //关闭路况
    public void closeTmc() {
        mBaiduMap.setTrafficEnabled(false);
    }

    //2 卫星图，其它 普通地图
    public void setMapType(int type) {
        // Example: 2 gives the satellite map, while 1, 0 or any other value gives the normal map.
        mBaiduMap.setMapType(type == 2 ? BaiduMap.MAP_TYPE_SATELLITE : BaiduMap.MAP_TYPE_NORMAL);
    }

    public void clear() {
        if (mBaiduMap != null) {
            mBaiduMap.clear();
        }
        // BaiduMap.clear removes every overlay, the phone marker included, so the reference is
        // dropped and showPhone will not call remove on it again.
        mPhoneMarker = null;
    }

    // ---------------- 视角和覆盖物 ----------------

    //地图中心移到该点，null 时不动
    public void location(MyLatLng latLng) {
        if (latLng == null || mBaiduMap == null) {
            return;
        }
        // Only the centre changes; the zoom stays as it is.
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng.mLatLng));
    }

    //不为 null；地图还未布局时其中的 mProjection 为 null
    public MyProjection getProjection() {
        MyProjection projection = new MyProjection();
        projection.mProjection = mBaiduMap == null ? null : mBaiduMap.getProjection();
        return projection;
    }

    public void animateCamera(MyCameraUpdate update) {
        if (mBaiduMap != null && update != null && update.mMapStatusUpdate != null) {
            mBaiduMap.animateMapStatus(update.mMapStatusUpdate);
        }
    }

    //zoom 为缩放级别：移到 update 的中心点并缩放到该级别
    public void animateCamera(MyCameraUpdate update, int zoom) {
        // Uses only mTarget and the zoom given here; any zoom stored in the update's
        // mMapStatusUpdate is ignored.
        if (mBaiduMap != null && update != null && update.mTarget != null) {
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(update.mTarget.mLatLng, zoom));
        }
    }

    public void moveCamera(MyCameraUpdate update) {
        if (mBaiduMap != null && update != null && update.mMapStatusUpdate != null) {
            // Jumps to the new view without animation, unlike animateCamera.
            mBaiduMap.setMapStatus(update.mMapStatusUpdate);
        }
    }

    public void moveCamera(MapStatusUpdate update) {
        if (mBaiduMap != null) {
            // Takes a raw Baidu update and passes it on without checking it for null.
            mBaiduMap.setMapStatus(update);
        }
    }

    public MyLatLng getTarget() {
        if (mBaiduMap == null) {
            return null;
        }
        LatLng target = mBaiduMap.getMapStatus().target;
        return target == null ? null : new MyLatLng(target.latitude, target.longitude);
    }

    //位置或图标缺失时返回 null
    public MyMarker addMarker(MyMarkerOptions options) {
        if (mBaiduMap == null || options == null) {
            return null;
        }
        // Any overlay that comes back as something other than a Marker yields null instead of a
        // wrapper.
        Overlay overlay = mBaiduMap.addOverlay(options.mMarkerOptions);
        if (!(overlay instanceof Marker)) {
            return null;
        }
        MyMarker marker = new MyMarker((Marker) overlay);
        // The wrapper keeps the caller's MyLatLng, with its address and indexes, rather than
        // rebuilding one from the Baidu marker.
        marker.mMyLatLng = options.mPosition;
        return marker;
    }

    public MyPolyline addPolyline(MyPolylineOptions options) {
        if (mBaiduMap == null || options == null) {
            return null;
        }
        return new MyPolyline((Polyline) mBaiduMap.addOverlay(options.getPolylineOptions()));
    }

    //LBS 定位误差圈
    public MyCircleOverlay drawCircle(MyLatLng center) {
        if (mBaiduMap == null || center == null) {
            // A wrapper around null lets callers call remove() without checking, since
            // MyCircleOverlay.remove skips a null overlay.
            return new MyCircleOverlay(null);
        }
        // Fill and stroke share one colour; the alpha byte makes the fill (0x30) fainter than the
        // width-2 outline (0x80).
        return new MyCircleOverlay(mBaiduMap.addOverlay(new CircleOptions()
                .center(center.mLatLng)
                .radius(LBS_CIRCLE_RADIUS)
                .fillColor(0x303385FF)
                .stroke(new Stroke(2, 0x803385FF))));
    }

    //显示信息窗口，view 为 null 时隐藏；yOffset 为窗口相对该点在 y 轴的偏移
    public void showWindowInfo(MyLatLng latLng, View view, int yOffset) {
        if (mBaiduMap == null) {
            return;
        }
        // A null point also hides the window, so callers can pass whatever they have without
        // checking it first.
        if (view == null || latLng == null) {
            mBaiduMap.hideInfoWindow();
        } else {
            mBaiduMap.showInfoWindow(new InfoWindow(view, latLng.mLatLng, yOffset));
        }
    }

    // ---------------- 监听 ----------------

    public void setOnMarkerClickListener(final OnMarkerClickListener listener) {
        if (mBaiduMap == null) {
            return;
        }
        mBaiduMap.setOnMarkerClickListener(listener == null ? null : new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Each click gets a new MyMarker, so it is not the same object addMarker returned;
                // the boolean result goes straight back to Baidu.
                return listener.onMarkerClick(new MyMarker(marker));
            }
        });
    }

    //同时只有一个监听，后设置的替换先设置的
    public void setOnMapStatusChangeCallBack(final OnMapStatusChangeCallBack callBack) {
        if (mBaiduMap == null) {
            return;
        }
        mBaiduMap.setOnMapStatusChangeListener(callBack == null ? null : new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus status) {
                // Each event gets its own MapChange snapshot of zoom and centre.
                callBack.onMapStatusChangeStart(new MapChange(status));
            }

            @Override
            public void onMapStatusChange(MapStatus status) {
                callBack.onMapStatusChange(new MapChange(status));
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus status) {
                callBack.onMapStatusChangeFinish(new MapChange(status));
            }
        });
    }

    public void setOnLocationListener(OnLocationListener listener) {
        // Only stored here; results reach it through myLocation.
        mOnLocationListener = listener;
    }

    //定位到手机后是否在地图上标出手机位置
    public void setIsShowPhone(boolean isShowPhone) {
        mIsShowPhone = isShowPhone;
    }

    //手机定位，结果交给 setOnLocationListener 设置的监听
    public void myLocation() {
        if (mContext == null) {
            return;
        }
        // A new MyLocation is made for each call. Its result first places the phone marker, if
        // that is enabled, then reaches the listener, so the listener sees the marker already in
        // place.
        new MyLocation(mContext, new OnLocationListener() {
            @Override
            public void onLocationResult(MyLatLng latLng, String address) {
                if (mDestroyed) {
                    return;
                }
                if (mIsShowPhone) {
                    showPhone(latLng);
                }
                if (mOnLocationListener != null) {
                    mOnLocationListener.onLocationResult(latLng, address);
                }
            }
        }).onLocation();
    }

    private void showPhone(MyLatLng latLng) {
        if (mBaiduMap == null) {
            return;
        }
        if (mPhoneMarker != null) {
            // Removing the old marker first keeps at most one phone marker on the map.
            mPhoneMarker.remove();
        }
        TextView label = new TextView(mContext);
        label.setText(locationString == null ? "" : locationString);
        label.setTextColor(Color.WHITE);
        label.setBackgroundColor(0xFF3385FF);
        label.setPadding(12, 6, 12, 6);
        // fromView renders the label into the icon bitmap, so the text stays fixed until the next
        // call.
        mPhoneMarker = (Marker) mBaiduMap.addOverlay(new MarkerOptions()
                .position(latLng.mLatLng)
                .icon(BitmapDescriptorFactory.fromView(label)));
        Bundle extra = new Bundle();
        extra.putString("marker", PHONE_MARKER_TAG);
        mPhoneMarker.setExtraInfo(extra);
    }

    public <T extends ClusterItem> ClusterManager<T> getClusterManager(Context context) {
        // Each call makes a new ClusterManager bound to this map wrapper.
        return new ClusterManager<>(context, this);
    }

    /**
     * 逆地理编码，结果在主线程回调；address 不为 null，失败时为 ""
     */
    public static void getAddress(Context context, MyLatLng latLng, final OnGetAddressCallback callback) {
        // One GeoCoder is made per call and destroyed first thing in its result callback, so it is
        // released even when callback is null.
        final GeoCoder geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                geoCoder.destroy();
                if (callback == null) {
                    return;
                }
                // Example: a failed search, a null result or a null address all give ("", ""). The
                // second argument is "" on every path.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR || result.getAddress() == null) {
                    callback.onGetAddress("", "");
                } else {
                    callback.onGetAddress(result.getAddress(), "");
                }
            }
        });
        // A null point still starts a search, with a null location in the option.
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng == null ? null : latLng.mLatLng));
    }

    // ---------------- 街景 ----------------

    //panoramaView 是布局中的街景 View（百度 PanoramaView）
    public void initPanorama(Activity activity, View panoramaView, Bundle savedInstanceState) {
        if (mContext == null) {
            mContext = activity;
        }
        // Any other view type leaves mPanoramaView null, which turns the panorama view methods
        // into no-ops.
        mPanoramaView = panoramaView instanceof PanoramaView ? (PanoramaView) panoramaView : null;
        // Attaches a callback set earlier, so setOnPanoramaReadyCallback and this method work in
        // either order.
        if (mPanoramaView != null && mPanoramaCallback != null) {
            mPanoramaView.setPanoramaViewListener(mPanoramaCallback);
        }
    }

    public void setOnPanoramaReadyCallback(OnPanoramaReadyCallback callback) {
        mPanoramaCallback = callback;
        if (mPanoramaView != null) {
            mPanoramaView.setPanoramaViewListener(callback);
        }
    }

    //该点是否有街景（同步）
    public boolean isHavePanorama(MyLatLng latLng) {
        if (latLng == null || mContext == null) {
            return false;
        }
        // The request takes longitude first, matching showPanorama.
        return PanoramaRequest.getInstance(mContext)
                .getPanoramaInfoByLatLon(latLng.longitude, latLng.latitude).hasStreetPano();
    }

    //注意参数顺序：经度在前
    public void showPanorama(double longitude, double latitude) {
        if (mPanoramaView != null) {
            mPanoramaView.setPanorama(longitude, latitude);
        }
    }

    public void showPanoramaView() {
        if (mPanoramaView != null) {
            // Only shows the view; the place shown is set by showPanorama.
            mPanoramaView.setVisibility(View.VISIBLE);
        }
    }
}
