// Stand-in for the Baidu map SDK's Marker: an icon at a position, with rotation, anchor and extra
// info.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

    private LatLng mPosition;
    private transient BitmapDescriptor mIcon;
    private float mRotate;
    private float mAnchorX = 0.5f;
    private float mAnchorY = 1.0f;

    Marker(LatLng position, BitmapDescriptor icon) {
        mPosition = position;
        setIcon(icon);
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    /** The marker keeps its own descriptor of the bitmap, so recycling the given one keeps it. */
    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon == null ? null : new BitmapDescriptor(icon.getBitmap());
    }

    public float getRotate() {
        return mRotate;
    }

    public void setRotate(float rotate) {
        mRotate = rotate;
    }

    public void setAnchor(float anchorX, float anchorY) {
        mAnchorX = anchorX;
        mAnchorY = anchorY;
    }

    public float getAnchorX() {
        return mAnchorX;
    }

    public float getAnchorY() {
        return mAnchorY;
    }

    /** Puts the marker above the other overlays. */
    public void setToTop() {
        if (mMap != null) {
            mMap.toTop(this);
        }
    }
}
