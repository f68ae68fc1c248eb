/*
 * Builds a Baidu PolylineOptions through chainable methods. Each method changes one shared options
 * object and returns this, and getPolylineOptions hands the result to the map. The two
 * multi-colour loaders drop consecutive duplicate positions and keep one texture index per
 * remaining point. They fall back to a plain solid-colour line when fewer than two distinct points
 * remain. Later calls overwrite earlier settings; for example, the texture methods force the width
 * to 8.
 */
package com.fennovel.map;

import android.graphics.Color;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MyPolylineOptions {
    PolylineOptions mPolylineOptions = new PolylineOptions();
    /**
     * Solid colour used by the fallback path when a coloured track can't be drawn.
     */
    private int color_0 = Color.parseColor("#1BC700");

    public MyPolylineOptions() {
    }

    public MyPolylineOptions width(float width) {
        // The float is truncated toward zero, so 7.9 becomes width 7.
        mPolylineOptions.width((int) width);
        return this;
    }

    public MyPolylineOptions color(int color) {
        mPolylineOptions.color(color);
        return this;
    }

    public MyPolylineOptions addAll(List<MyLatLng> mLatLngs) {
        List<LatLng> latLngs = new ArrayList<>();
        for (MyLatLng mLatLng : mLatLngs) {
            latLngs.add(mLatLng.mLatLng);
        }
        mPolylineOptions.points(latLngs);
        return this;
    }

    /**
     * 绘制彩色轨迹
     *
     * @param mLatLngs        位置信息
     * @param textureList     颜色资源信息
     * @param textureIndexs   每个位置对应的颜色索引
     */
    public MyPolylineOptions addAll(List<MyLatLng> mLatLngs, List<BitmapDescriptor> textureList,
                                    List<Integer> textureIndexs) {
        // Points and indexes stay in step: there is one index per kept point, and each index is
        // looked up in textureIndexs by the point's track index.
        List<LatLng> latLngs = new ArrayList<>();
        List<Integer> newTextureIndexs = new ArrayList<>();

        //优化：绘制轨迹，如果经纬度相同，则不绘制并且textureIndex=上一个位置的textureIndex
        for (int i = 0; i < mLatLngs.size(); i++) {
            MyLatLng mLatLng = mLatLngs.get(i);
            if (i != 0) {
                // A point equal to its predecessor is not added; instead, the last kept point
                // takes this point's texture index. For points A, A, B with track indexes 0, 1, 2
                // and textureIndexs [5, 6, 7], the result is points [A, B] with indexes [6, 7].
                // The comparison is exact, so any nonzero difference counts as a new point.
                MyLatLng preMyLatLng = mLatLngs.get(i - 1);
                //如果相同经纬度
                if (Math.abs(mLatLng.latitude - preMyLatLng.latitude) == 0f && Math.abs(mLatLng.longitude - preMyLatLng.longitude) == 0f) {
                    //修改上一个节点的 texturIndex
                    newTextureIndexs.set(newTextureIndexs.size() - 1, textureIndexs.get(mLatLng.getTrackIndex()));
                    //非当前经纬度
                } else {
                    latLngs.add(mLatLng.mLatLng);
                    newTextureIndexs.add(textureIndexs.get(mLatLng.getTrackIndex()));
                }
                //第一个经纬度
            } else {
                latLngs.add(mLatLng.mLatLng);
                newTextureIndexs.add(textureIndexs.get(mLatLng.getTrackIndex()));
            }
        }
        //如果去重后的点不足两个，则绘制默认轨迹
        if (latLngs.size() <= 1) {
            // With zero or one distinct point, every original point is drawn, duplicates included,
            // in the solid colour and with no textures. An empty input list gives an empty point
            // list.
            latLngs.clear();
            for (int i = 0; i < mLatLngs.size(); i++) {
                latLngs.add(mLatLngs.get(i).mLatLng);
            }
            mPolylineOptions.points(latLngs)
                    .color(color_0);
        } else {
            // Each entry of the index list pairs with the kept point at the same position.
            mPolylineOptions.points(latLngs)
                    .customTextureList(textureList)
                    .textureIndex(newTextureIndexs);
        }
        return this;
    }


    /**
     * 绘制彩色轨迹
     *
     * @param mLatLngs      位置信息
     * @param textureList   颜色资源信息
     */
    public MyPolylineOptions addAllPoints(List<MyLatLng> mLatLngs, ArrayList<BitmapDescriptor> textureList) {
        // Uses the same duplicate collapsing and fallback as addAll, but takes each point's own
        // textureIndexs field directly as its index instead of looking it up by track index.
        List<LatLng> latLngs = new ArrayList<>();
        List<Integer> textureIndexs = new ArrayList<>();

        //优化：绘制轨迹，如果经纬度相同，则不绘制并且textureIndex=上一个位置的textureIndex
        for (int i = 0; i < mLatLngs.size(); i++) {
            MyLatLng mLatLng = mLatLngs.get(i);
            if (i != 0) {
                MyLatLng preMyLatLng = mLatLngs.get(i - 1);
                //如果相同经纬度
                if (Math.abs(mLatLng.latitude - preMyLatLng.latitude) == 0f && Math.abs(mLatLng.longitude - preMyLatLng.longitude) == 0f) {
                    //修改上一个节点的 texturIndex
                    textureIndexs.set(textureIndexs.size() - 1, mLatLng.textureIndexs);
                    //非当前经纬度
                } else {
                    latLngs.add(mLatLng.mLatLng);
                    textureIndexs.add(mLatLng.textureIndexs);
                }
                //第一个经纬度
            } else {
                latLngs.add(mLatLng.mLatLng);
                textureIndexs.add(mLatLng.textureIndexs);
            }
        }
        //如果去重后的点不足两个，则绘制默认轨迹
        if (latLngs.size() <= 1) {
            latLngs.clear();
            for (int i = 0; i < mLatLngs.size(); i++) {
                latLngs.add(mLatLngs.get(i).mLatLng);
            }
            mPolylineOptions.points(latLngs)
                    .color(color_0);
        } else {
            mPolylineOptions.points(latLngs)
                    .customTextureList(textureList)
                    .textureIndex(textureIndexs);
        }
        return this;
    }







    /**
     * 设置颜色
     * @param textureList     填充的颜色集合
     * @param textureIndexs   填充的颜色索引
     */
    public MyPolylineOptions customTextureList(List<BitmapDescriptor> textureList, List<Integer> textureIndexs) {
        // Turns on dotted-line mode and fixes the width at 8, overriding any earlier width call.
        // The indexes are passed as given, with no duplicate removal.
        mPolylineOptions.dottedLine(true)
                .width(8)
                .customTextureList(textureList)
                .textureIndex(textureIndexs);
        return this;
    }

    public MyPolylineOptions customTexture(BitmapDescriptor customTexture) {
        // Single-texture variant with the same dotted mode and width 8, using one bitmap for the
        // whole line.
        mPolylineOptions.dottedLine(true)
                .width(8)
                .customTexture(customTexture);
        return this;
    }

    /**
     * 获取百度 PolylineOptions
     */
    public PolylineOptions getPolylineOptions() {
        // Returns the live field rather than a copy, so later chained calls still change what the
        // map receives.
        return mPolylineOptions;
    }


}
