/*
 * Serves as a cluster item for the map clustering utility. It pairs a position with a dealer
 * device GPS record, and each call to getBitmapDescriptor builds a fresh car-icon bitmap from the
 * record's s field.
 */
package com.fennovel.app.dealer;

import android.view.View;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.model.LatLng;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.entitys.DealerDeviceGpsInfo;
import com.fennovel.app.views.MarkerView;
import com.fennovel.map.clusterutil.clustering.ClusterItem;

public class MyItem implements ClusterItem {

    public LatLng mPosition;

    public DealerDeviceGpsInfo mDealerVehicleBean;

    /**
     * 自定义层级图标
     *
     * @param lat
     * @param deviceGpsInfo
     */
    public MyItem(LatLng lat, DealerDeviceGpsInfo deviceGpsInfo) {
        mPosition = lat;
        mDealerVehicleBean = deviceGpsInfo;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    @Override
    public BitmapDescriptor getBitmapDescriptor() {
        // The application base context is used because the item has no activity to inflate the
        // view with.
        MarkerView markerView = new MarkerView((MainApplication.getInstance().getBaseContext()));
        String tag = "";
        // s 0 gives the offline icon, s 1 the stationary icon, and any other value, such as 2, the
        // moving icon.
        if (mDealerVehicleBean.s == 0) {
            tag = "offline";
        } else if (mDealerVehicleBean.s == 1) {
            tag = "static";
        } else {
            tag = "online";
        }
        // The text label is hidden, so clustered markers show only the car icon.
        markerView.setmTvVisiable(View.GONE);
        markerView.setIcon(getIconRes(tag));

        return BitmapDescriptorFactory.fromView(markerView);
    }

    /**
     * Any unmatched tag falls back to the offline icon.
     */
    private int getIconRes(String tag) {
        int iconRes = R.drawable.icon_map_car_offline;
        switch (tag) {
            case "offline":
                iconRes = R.drawable.icon_map_car_offline;
                break;
            case "static":
                iconRes = R.drawable.icon_map_car_static;
                break;
            case "online":
                iconRes = R.drawable.icon_map_car_move;
                break;
        }
        return iconRes;
    }
}
