// Stand-in for the Baidu map SDK's Circle: a filled circle of a radius in metres around a centre.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Circle extends Overlay {

    final LatLng mCenter;
    final int mRadius;
    final int mFillColor;
    final Stroke mStroke;

    Circle(LatLng center, int radius, int fillColor, Stroke stroke) {
        mCenter = center;
        mRadius = radius;
        mFillColor = fillColor;
        mStroke = stroke;
    }
}
