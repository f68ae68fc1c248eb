// Stand-in for the Baidu map SDK's MKOLUpdateElement: the download state of one offline package.
package com.baidu.mapapi.map.offline;

public class MKOLUpdateElement {

    public static final int DOWNLOADING = 1;
    public static final int WAITING = 2;
    public static final int SUSPENDED = 3;
    public static final int FINISHED = 4;

    public int cityID;
    public String cityName;
    public int status;
    /** Percent downloaded. */
    public int ratio;
    /** Bytes downloaded and bytes in all. */
    public long size;
    public long serversize;

    MKOLUpdateElement copy() {
        MKOLUpdateElement e = new MKOLUpdateElement();
        e.cityID = cityID;
        e.cityName = cityName;
        e.status = status;
        e.ratio = ratio;
        e.size = size;
        e.serversize = serversize;
        return e;
    }
}
