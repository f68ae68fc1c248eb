/*
 * Runs a single phone location request with the Baidu location client and passes the coordinates
 * and address to the listener. Each onLocation call stops any client still held and builds a new
 * one that asks for bd09ll coordinates with an address. That client stops on its first fix, so
 * each request gives the listener at most one result.
 */
package com.fennovel.map;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.fennovel.map.listener.OnLocationListener;

//手机单次定位，结果通过 OnLocationListener 回调（主线程）
public class MyLocation {
    private final Context mContext;
    private final OnLocationListener mListener;
    private LocationClient mClient;

    public MyLocation(Context context, OnLocationListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void onLocation() {
        // Stopping the earlier client means a second call made before a fix arrives does not leave
        // two clients reporting.
        if (mClient != null) {
            mClient.stop();
        }
        final LocationClient client = new LocationClient(mContext);
        mClient = client;
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        client.setLocOption(option);
        client.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // The captured client is stopped rather than mClient, so this request ends even if
                // a later call has replaced mClient. A null address reaches the listener as "".
                client.stop();
                if (mListener != null) {
                    String address = location.getAddrStr();
                    mListener.onLocationResult(new MyLatLng(location.getLatitude(), location.getLongitude()),
                            address == null ? "" : address);
                }
            }
        });
        client.start();
    }
}
