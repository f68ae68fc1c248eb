/*
 * Lists vehicle faults, one text row per FailureList item: the row layout is inflated, its name
 * TextView is kept in a ViewHolder, and each item writes its name and time into that view.
 */
package com.fennovel.app.modules.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.entitys.FailureList;
import com.fennovel.app.modules.BaseViewHolderAdapter;

/**
 * 车辆故障列表（DeviceMalfunctionActivity）：每条故障一行。
 */
public class DeviceMaifunctionAdapter extends BaseViewHolderAdapter<FailureList, DeviceMaifunctionAdapter.ViewHolder> {

    public DeviceMaifunctionAdapter(Context ctx, ImageHelper imageHelper) {
        super(ctx, imageHelper);
    }

    @Override
    public View createItemView(LayoutInflater inflater, int position) {
        return inflater.inflate(R.layout.item_device_malfunction, null);
    }

    @Override
    public ViewHolder createAndBindViewHolder(View row, int position) {
        ViewHolder vh = new ViewHolder();
        vh.tvName = (TextView) row.findViewById(R.id.tv_malfunction_name);
        return vh;
    }

    @Override
    public void bindDataToView(ViewHolder vh, FailureList item, int position) {
        // Name and time are joined with two spaces, for example "Low battery  08:30". A null field
        // prints as the word null.
        vh.tvName.setText(item.failureName + "  " + item.failureTime);
    }

    public class ViewHolder {
        public TextView tvName;
    }
}
