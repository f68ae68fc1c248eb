// Stand-in for the Baidu map SDK's MapView: a plain view (no tiles) that draws a flat background
// in the colour of the map type, takes the size it is given (the whole display when unbounded),
// owns a BaiduMap and shows its info window as a child view placed over the window's position.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private static final int COLOR_NORMAL = 0xFFF2EFE9;
    private static final int COLOR_SATELLITE = 0xFF4A5A48;

    private final BaiduMap mBaiduMap;
    private View mInfoView;
    private boolean mZoomControlsShown = true;
    private boolean mScaleControlShown = true;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBaiduMap = new BaiduMap(this);
        setBackgroundColor(COLOR_NORMAL);
    }

    public BaiduMap getMap() {
        return mBaiduMap;
    }

    /**
     * Empty in this stub, since nothing is rendered; the SDK's MapView resumes its map drawing on
     * this call.
     */
    public void onResume() {
    }

    /**
     * Empty in this stub; the SDK's MapView pauses its map drawing on this call.
     */
    public void onPause() {
    }

    public void onDestroy() {
        mBaiduMap.mDestroyed = true;
        mBaiduMap.clear();
    }

    /**
     * Only stored; this stub draws no zoom buttons, whereas the SDK's MapView shows or hides them.
     */
    public void showZoomControls(boolean show) {
        mZoomControlsShown = show;
    }

    /**
     * Only stored; no scale bar is drawn, unlike the SDK's MapView.
     */
    public void showScaleControl(boolean show) {
        mScaleControlShown = show;
    }

    void onMapTypeChanged() {
        setBackgroundColor(mBaiduMap.getMapType() == BaiduMap.MAP_TYPE_SATELLITE ? COLOR_SATELLITE : COLOR_NORMAL);
    }

    void setInfoWindow(InfoWindow infoWindow) {
        if (mInfoView != null) {
            removeView(mInfoView);
            mInfoView = null;
        }
        if (infoWindow == null || infoWindow.getView() == null) {
            return;
        }
        View view = infoWindow.getView();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        mInfoView = view;
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        super.onMeasure(fill(widthMeasureSpec, dm.widthPixels), fill(heightMeasureSpec, dm.heightPixels));
    }

    /** Takes all the room offered; without a bound, the display size. */
    private static int fill(int spec, int displaySize) {
        int size = MeasureSpec.getSize(spec);
        switch (MeasureSpec.getMode(spec)) {
            case MeasureSpec.EXACTLY:
                return spec;
            case MeasureSpec.AT_MOST:
                return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
            default:
                return MeasureSpec.makeMeasureSpec(displaySize, MeasureSpec.EXACTLY);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getWidth() > 0 && getHeight() > 0) {
            mBaiduMap.onLaidOut();
        }
        InfoWindow infoWindow = mBaiduMap.getInfoWindow();
        Projection projection = mBaiduMap.getProjection();
        if (mInfoView != null && infoWindow != null && projection != null) {
            Point p = projection.toScreenLocation(infoWindow.getPosition());
            int w = mInfoView.getMeasuredWidth();
            int h = mInfoView.getMeasuredHeight();
            int l = p.x - w / 2;
            int t = p.y + infoWindow.mYOffset - h;
            mInfoView.layout(l, t, l + w, t + h);
        }
    }
}
