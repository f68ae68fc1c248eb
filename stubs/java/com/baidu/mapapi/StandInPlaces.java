// Stand-in support for the Baidu geocoder, location, panorama and offline-map SDKs (not an SDK
// class): the small table of places they share, where the real SDKs ask Baidu's servers. A point
// belongs to the nearest listed city when it lies within one degree of it.
package com.baidu.mapapi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class StandInPlaces {

    /** Offline-map id and name of the national base package. */
    public static final int BASE_ID = 1;
    public static final String BASE_NAME = "全国基础包";
    public static final long BASE_SIZE = 41943040L;

    public static final class City {
        /** 0 for a municipality, which has no province record. */
        public final int provinceId;
        public final String province;
        public final int id;
        public final String name;
        public final double latitude;
        public final double longitude;
        public final long dataSize;

        City(int provinceId, String province, int id, String name, double latitude, double longitude, long dataSize) {
            this.provinceId = provinceId;
            this.province = province;
            this.id = id;
            this.name = name;
            this.latitude = latitude;
            this.longitude = longitude;
            this.dataSize = dataSize;
        }
    }

    public static final List<City> CITIES;

    static {
        List<City> c = new ArrayList<>();
        c.add(new City(0, "", 131, "北京市", 39.9042, 116.4074, 31457280L));
        c.add(new City(0, "", 289, "上海市", 31.2304, 121.4737, 29360128L));
        c.add(new City(0, "", 332, "天津市", 39.0842, 117.2010, 18874368L));
        c.add(new City(0, "", 132, "重庆市", 29.5630, 106.5516, 22020096L));
        c.add(new City(19, "广东省", 257, "广州市", 23.1291, 113.2644, 25165824L));
        c.add(new City(19, "广东省", 340, "深圳市", 22.5431, 114.0579, 23068672L));
        c.add(new City(19, "广东省", 119, "东莞市", 23.0207, 113.7518, 12582912L));
        c.add(new City(19, "广东省", 138, "佛山市", 23.0215, 113.1214, 13631488L));
        c.add(new City(29, "浙江省", 179, "杭州市", 30.2741, 120.1551, 20971520L));
        c.add(new City(29, "浙江省", 180, "宁波市", 29.8683, 121.5440, 14680064L));
        c.add(new City(16, "江苏省", 315, "南京市", 32.0603, 118.7969, 19922944L));
        c.add(new City(16, "江苏省", 224, "苏州市", 31.2989, 120.5853, 17825792L));
        c.add(new City(15, "湖北省", 218, "武汉市", 30.5928, 114.3055, 18874368L));
        c.add(new City(32, "四川省", 75, "成都市", 30.5728, 104.0668, 19922944L));
        CITIES = Collections.unmodifiableList(c);
    }

    private StandInPlaces() {
    }

    /** The nearest listed city within one degree, or null. */
    public static City nearestCity(double latitude, double longitude) {
        City best = null;
        double bestDist = 1.0;
        for (City city : CITIES) {
            double d = Math.hypot(city.latitude - latitude, city.longitude - longitude);
            if (d <= bestDist) {
                best = city;
                bestDist = d;
            }
        }
        return best;
    }

    /** The address of a point: its province and city when it has one, then its coordinates. */
    public static String address(double latitude, double longitude) {
        String coords = String.format(Locale.US, "%.6f,%.6f", latitude, longitude);
        City city = nearestCity(latitude, longitude);
        return city == null ? coords : city.province + city.name + " " + coords;
    }
}
