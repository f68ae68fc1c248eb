// Stand-in for the Baidu map SDK's BitmapDescriptor: the bitmap of a marker icon or line texture.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private Bitmap mBitmap;

    BitmapDescriptor(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /** Lets go of the bitmap; markers made from this descriptor keep theirs. */
    public void recycle() {
        mBitmap = null;
    }
}
