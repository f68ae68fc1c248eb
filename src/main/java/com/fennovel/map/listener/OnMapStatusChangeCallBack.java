/*
 * Start, progress and end of a map status change, each reported with a MapChange.
 */
package com.fennovel.map.listener;

import com.fennovel.map.MapChange;

//地图状态（中心点、缩放级别）改变的回调
public interface OnMapStatusChangeCallBack {
    void onMapStatusChangeStart(MapChange mapChange);

    void onMapStatusChange(MapChange mapChange);

    void onMapStatusChangeFinish(MapChange mapChange);
}
