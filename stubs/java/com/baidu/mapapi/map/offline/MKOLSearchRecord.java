// Stand-in for the Baidu map SDK's MKOLSearchRecord: an offline-map package (the national base
// package, a city, or a province with its cities).
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;

public class MKOLSearchRecord {

    public int cityID;
    public String cityName;
    /** 0 = national base package, 1 = province, 2 = city. */
    public int cityType;
    /** Bytes. */
    public long dataSize;
    /** The cities of a province, null otherwise. */
    public ArrayList<MKOLSearchRecord> childCities;
}
