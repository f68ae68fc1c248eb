// Stand-in for the Baidu map SDK's OverlayOptions: the options BaiduMap.addOverlay turns into an
// Overlay.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    /** The overlay these options describe, or null when they are incomplete. */
    abstract Overlay createOverlay();
}
