/*
 * Supplies a list of vehicle labels to a list view, each row showing a vehicle's name. One
 * constructor builds new VehicleBean entries from Device objects, copying only name, type and
 * IMEI. The other keeps the given VehicleBean list itself, so later changes to it appear once the
 * view refreshes. When a vehicle has no name, the row falls back to the type plus the end of the
 * IMEI.
 */
package com.fennovel.app.modules.device.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.VehicleBean;

import java.util.ArrayList;

public class HomeAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<VehicleBean> mDevices;

    public HomeAdapter(Context mContext, ArrayList<Device> mDevices, boolean isYunche) {
        this.mContext = mContext;
        // Builds a separate list, so later changes to the Device list do not reach this adapter.
        this.mDevices = new ArrayList<>();
        for (Device device : mDevices) {
            VehicleBean bean = new VehicleBean();
            bean.vehicleName = device.vehicleName;
            bean.mcType = device.mcType;
            bean.imei = device.imei;
            this.mDevices.add(bean);
        }
    }

    public HomeAdapter(Context context, ArrayList<VehicleBean> devices) {
        this.mContext = context;
        this.mDevices = devices;
    }


    @Override
    public int getCount() {
        // A null list gives a count of zero and getItem returns null instead of throwing.
        return mDevices == null ? 0 : mDevices.size();
    }

    @Override
    public VehicleBean getItem(int position) {
        return mDevices == null ? null : mDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list is reordered.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pop_home_fragment, null);
        TextView textView = convertView.findViewById(R.id.textName);
        VehicleBean d = mDevices.get(position);
        String name = d.vehicleName;
        if (TextUtils.isEmpty(name)) {
            // Uses the IMEI from index 10 onward: type "A" with IMEI "123456789012345" gives
            // "A-12345". An IMEI shorter than 10 characters throws
            // StringIndexOutOfBoundsException.
            name = d.mcType + "-" + d.imei.substring(10);
            textView.setText(name);
        } else {
            textView.setText(name);
        }
        return convertView;
    }
}
