// Stand-in for the Baidu map SDK's PolylineOptions: points, width, colour and textures of a line.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Only points, width and colour reach the Polyline; the texture and dotted-line settings are
 * stored but ignored, unlike the SDK, which draws with them.
 */
public final class PolylineOptions extends OverlayOptions {

    private List<LatLng> mPoints = new ArrayList<>();
    private int mWidth = 5;
    private int mColor = 0xFF000000;
    private List<BitmapDescriptor> mTextureList;
    private List<Integer> mTextureIndex;
    private BitmapDescriptor mCustomTexture;
    private boolean mDottedLine;

    public PolylineOptions points(List<LatLng> points) {
        mPoints = new ArrayList<>(points);
        return this;
    }

    public PolylineOptions width(int width) {
        mWidth = width;
        return this;
    }

    public PolylineOptions color(int color) {
        mColor = color;
        return this;
    }

    public PolylineOptions customTextureList(List<BitmapDescriptor> textureList) {
        mTextureList = textureList;
        return this;
    }

    public PolylineOptions textureIndex(List<Integer> textureIndex) {
        mTextureIndex = textureIndex;
        return this;
    }

    public PolylineOptions customTexture(BitmapDescriptor customTexture) {
        mCustomTexture = customTexture;
        return this;
    }

    public PolylineOptions dottedLine(boolean dottedLine) {
        mDottedLine = dottedLine;
        return this;
    }

    @Override
    Overlay createOverlay() {
        return new Polyline(mPoints, mWidth, mColor);
    }
}
