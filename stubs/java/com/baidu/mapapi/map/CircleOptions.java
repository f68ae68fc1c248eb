// Stand-in for the Baidu map SDK's CircleOptions: centre, radius (metres), fill and stroke of a
// circle.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class CircleOptions extends OverlayOptions {

    private LatLng mCenter;
    private int mRadius;
    private int mFillColor = 0xFF000000;
    private Stroke mStroke;

    public CircleOptions center(LatLng center) {
        mCenter = center;
        return this;
    }

    public CircleOptions radius(int radius) {
        mRadius = radius;
        return this;
    }

    public CircleOptions fillColor(int fillColor) {
        mFillColor = fillColor;
        return this;
    }

    public CircleOptions stroke(Stroke stroke) {
        mStroke = stroke;
        return this;
    }

    @Override
    Overlay createOverlay() {
        if (mCenter == null) {
            return null;
        }
        return new Circle(mCenter, mRadius, mFillColor, mStroke);
    }
}
