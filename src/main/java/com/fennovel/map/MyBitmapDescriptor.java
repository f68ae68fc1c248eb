/*
 * Holds a Baidu marker icon made from a drawable resource or by rendering a View. Map code reads
 * the package-private field, and recycle frees the icon unless it is null.
 */
package com.fennovel.map;

import android.view.View;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;

//代理类 marker 图标
public class MyBitmapDescriptor {
    BitmapDescriptor mBitmapDescriptor;

    public MyBitmapDescriptor(int resourceId) {
        mBitmapDescriptor = BitmapDescriptorFactory.fromResource(resourceId);
    }

    public MyBitmapDescriptor(View view) {
        mBitmapDescriptor = BitmapDescriptorFactory.fromView(view);
    }

    public void recycle() {
        if (mBitmapDescriptor != null) {
            mBitmapDescriptor.recycle();
        }
    }
}
