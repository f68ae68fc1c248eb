package com.fennovel.map.listener;

import com.baidu.lbsapi.panoramaview.PanoramaViewListener;

//街景加载的回调，与百度 PanoramaViewListener 相同
public interface OnPanoramaReadyCallback extends PanoramaViewListener {
}
