/*
 * Shows one row per Device. It inflates item_query_flux, finds its three text views once into a
 * ViewHolder, then fills them from the item, so all per-item logic lives in bindDataToView.
 */
package com.fennovel.app.yunche.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.modules.BaseViewHolderAdapter;

/**
 * 流量查询的车辆列表（QeryFluxActivity）：车辆名称（没有时用 IMEI）、IMEI、SIM 卡号。
 */
public class QueryFluxAdapter extends BaseViewHolderAdapter<Device, QueryFluxAdapter.ViewHolder> {

    public QueryFluxAdapter(Context ctx, ImageHelper imageHelper) {
        super(ctx, imageHelper);
    }

    @Override
    public View createItemView(LayoutInflater inflater, int position) {
        return inflater.inflate(R.layout.item_query_flux, null);
    }

    @Override
    public ViewHolder createAndBindViewHolder(View row, int position) {
        ViewHolder vh = new ViewHolder();
        vh.tvName = (TextView) row.findViewById(R.id.tv_flux_name);
        vh.tvImei = (TextView) row.findViewById(R.id.tv_flux_imei);
        vh.tvSim = (TextView) row.findViewById(R.id.tv_flux_sim);
        return vh;
    }

    @Override
    public void bindDataToView(ViewHolder vh, Device item, int position) {
        // An empty or null vehicleName falls back to the IMEI, so a device without a name shows
        // its IMEI as the title.
        vh.tvName.setText(TextUtils.isEmpty(item.vehicleName) ? item.imei : item.vehicleName);
        vh.tvImei.setText(mLanguageUtil.getString("common_imei_i") + item.imei);
        // A device with no SIM hides the SIM line. The else branch sets VISIBLE again, so a row
        // view hidden for an earlier item shows the line if it is reused.
        if (TextUtils.isEmpty(item.sim)) {
            vh.tvSim.setVisibility(View.GONE);
        } else {
            vh.tvSim.setVisibility(View.VISIBLE);
            vh.tvSim.setText("SIM：" + item.sim);
        }
    }

    public class ViewHolder {
        public TextView tvName;
        public TextView tvImei;
        public TextView tvSim;
    }
}
