/*
 * Holds the circle drawCircle added, or null when none was drawn, in which case remove() does
 * nothing.
 */
package com.fennovel.map;

import com.baidu.mapapi.map.Overlay;

//代理类 圆形覆盖物（LBS 定位误差圈）
public class MyCircleOverlay {
    Overlay mOverlay;

    public MyCircleOverlay(Overlay overlay) {
        mOverlay = overlay;
    }

    public void remove() {
        if (mOverlay != null) {
            mOverlay.remove();
        }
    }
}
