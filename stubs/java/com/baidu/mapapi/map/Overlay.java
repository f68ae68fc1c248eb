// Stand-in for the Baidu map SDK's Overlay: something drawn on a BaiduMap (marker, polyline,
// circle), kept in the map's overlay list until removed.
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class Overlay {

    transient BaiduMap mMap;
    boolean mVisible = true;
    int mZIndex;
    transient Bundle mExtraInfo;

    public void remove() {
        if (mMap != null) {
            mMap.removeOverlay(this);
            mMap = null;
        }
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public void setZIndex(int zIndex) {
        mZIndex = zIndex;
    }

    public void setExtraInfo(Bundle extraInfo) {
        mExtraInfo = extraInfo;
    }

    public Bundle getExtraInfo() {
        return mExtraInfo;
    }
}
