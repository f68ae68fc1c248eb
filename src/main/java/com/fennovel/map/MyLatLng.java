/*
 * A point holding latitude and longitude doubles plus the Baidu LatLng made from them, an address
 * and two track indexes. It can be parcelled and converted between coordinate systems, and both
 * converters carry the address and indexes over to the new point.
 */
package com.fennovel.map;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

//代理类 经纬度
public class MyLatLng implements Parcelable {

    public double latitude;
    public double longitude;
    /**
     * Built once in the constructor; assigning latitude or longitude later does not change it.
     */
    public LatLng mLatLng;          //百度经纬度
    public String address;          //地址
    public int textureIndexs;       //轨迹颜色索引
    private int trackIndex;         //在轨迹点列表中的下标

    public MyLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.mLatLng = new LatLng(latitude, longitude);
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public MyLatLng setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
        return this;
    }

    /**
     * GPS 坐标转百度坐标，src 为 null 或转换失败时返回 null（静态：调用方常写作 p.gpsConversion(p)，p 可为 null）
     */
    public static MyLatLng gpsConversion(MyLatLng src) {
        if (src == null) {
            return null;
        }
        LatLng latLng = new CoordinateConverter()
                .from(CoordinateConverter.CoordType.GPS)
                .coord(src.mLatLng)
                .convert();
        // The result's three coordinate fields all come from the converted point; the address and
        // indexes come from src.
        if (latLng == null) {
            return null;
        }
        return copyExtras(src, new MyLatLng(latLng.latitude, latLng.longitude));
    }

    /**
     * 百度坐标（BD-09）转火星坐标（GCJ-02）
     */
    public MyLatLng convertBaiduToHX(MyLatLng src) {
        // Removes the fixed BD-09 offsets, goes to polar form, trims radius and angle by small
        // sine and cosine terms, and maps back: latitude is z·sin(theta) and longitude is
        // z·cos(theta). Uses only src, which must not be null.
        double xPi = Math.PI * 3000.0 / 180.0;
        double x = src.longitude - 0.0065;
        double y = src.latitude - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
        return copyExtras(src, new MyLatLng(z * Math.sin(theta), z * Math.cos(theta)));
    }

    private static MyLatLng copyExtras(MyLatLng from, MyLatLng to) {
        to.address = from.address;
        to.textureIndexs = from.textureIndexs;
        to.trackIndex = from.trackIndex;
        return to;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match createFromParcel. mLatLng is not written because the
        // constructor rebuilds it.
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(address);
        dest.writeInt(textureIndexs);
        dest.writeInt(trackIndex);
    }

    public static final Creator<MyLatLng> CREATOR = new Creator<MyLatLng>() {
        @Override
        public MyLatLng createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so latitude is read before longitude,
            // matching the write order.
            MyLatLng latLng = new MyLatLng(source.readDouble(), source.readDouble());
            latLng.address = source.readString();
            latLng.textureIndexs = source.readInt();
            latLng.trackIndex = source.readInt();
            return latLng;
        }

        @Override
        public MyLatLng[] newArray(int size) {
            return new MyLatLng[size];
        }
    };
}
