// Stand-in for the Baidu map SDK's MKOfflineMapListener: offline-map events (for download progress
// the state is the city id).
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener {
    void onGetOfflineMapState(int type, int state);
}
