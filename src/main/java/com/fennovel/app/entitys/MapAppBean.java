package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * 导航地图 App：id 1 百度，2 高德，3 谷歌，4 腾讯；drawable 为图标资源
 */
public class MapAppBean implements Serializable {

    public int id;
    public String name;
    public int drawable;
}
