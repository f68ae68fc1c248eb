/*
 * Lists vehicles in a RecyclerView with a checkbox on each row, and keeps a list of the IMEIs of
 * the checked vehicles. Binding reads each MyCarBean's selected flag, sets the box from it and
 * adds the IMEI of a selected bean to the list. A click writes the new box state back to the bean
 * and adds or removes the IMEI. IMEIs enter the list only when a row is bound or clicked, so a
 * selected bean whose row was never bound is not in it.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.MyCarBean;

import java.util.ArrayList;
import java.util.List;

public class FenceRelateVehicleAdapter extends RecyclerView.Adapter<FenceRelateVehicleAdapter.Holder> {
    private Context mCtx;
    /**
     * Holds the selected IMEIs without duplicates, as the same strings shown in the rows;
     * getSelectImei hands out this list itself.
     */
    private List<String> mImeis = new ArrayList<>();
    private LayoutInflater inflater;
    private List<MyCarBean> myCarBeans;

    public FenceRelateVehicleAdapter(Context ctx, List<MyCarBean> beans) {
        this.myCarBeans = beans;
        this.mCtx = ctx;
        this.inflater = LayoutInflater.from(mCtx);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_rv_fence_relate_vehicle, parent, false);
        Holder holder = new Holder(view);
        holder.tvVehName = view.findViewById(R.id.tv_veh_name);
        holder.tvVehStatus = view.findViewById(R.id.tv_status);
        holder.tvImei = view.findViewById(R.id.tv_imei);
        holder.cbVehSelect = view.findViewById(R.id.cb_device_fence);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, final int position) {
        MyCarBean data = myCarBeans.get(position);
        // Appending "" turns a null name or IMEI into the text "null" instead of failing, and that
        // same string is the key used in mImeis.
        final String vehName = data.getVehicleName() + "";
        final String imei = data.getImei() + "";
        boolean isSel = data.isSelected();
        holder.tvImei.setText(imei);
        holder.tvVehName.setText(vehName);
        if (isSel) { // 如果选中,则选中 且这个车辆对象新增至集合中
            holder.cbVehSelect.setChecked(true);
            // The contains check keeps each IMEI once, even when the same row is bound many times
            // while scrolling.
            if (!mImeis.contains(imei)) {
                mImeis.add(imei);
            }
        } else {
            // Unchecking during binding does not remove the IMEI from mImeis; only a click removes
            // it.
            holder.cbVehSelect.setChecked(false);
        }
        // A status of 0 shows the grey offline badge; any other value shows the green online
        // badge.
        if (data.getStatus() == 0) { // 离线
            holder.tvVehStatus.setBackgroundResource(R.drawable.common_grey_radius_10);
            holder.tvVehStatus.setText(mCtx.getResources().getString(R.string.offline));
        } else {
            holder.tvVehStatus.setBackgroundResource(R.drawable.common_green_radius_10);
            holder.tvVehStatus.setText(mCtx.getResources().getString(R.string.online));
        }
        // A new listener is set on every bind, so a recycled holder acts on the bean it now shows
        // and not on an earlier one.
        holder.cbVehSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A CheckBox toggles itself before onClick runs, so isChecked already gives the
                // state after the click.
                boolean isSelected = holder.cbVehSelect.isChecked();
                holder.cbVehSelect.setChecked(isSelected);
                // Uses the position captured when this row was bound.
                MyCarBean bean = myCarBeans.get(position);
                bean.setSelected(isSelected);
                if (isSelected) {  // 被选中,则记录imei
                    if (!mImeis.contains(imei)) {
                        mImeis.add(imei);
                    }
                } else {
                    if (mImeis.contains(imei)) {  // 被取消选中,删除这个imei
                        mImeis.remove(imei);
                    }
                }

            }
        });

    }

    /**
     * Returns the field itself, not a copy, so the caller sees later clicks and can change the
     * adapter's list.
     */
    public List<String> getSelectImei() {
        return mImeis;
    }


    /**
     * Its fields are filled once in onCreateViewHolder and reused on every bind.
     */
    class Holder extends RecyclerView.ViewHolder {
        TextView tvVehName;
        TextView tvVehStatus;
        TextView tvImei;
        CheckBox cbVehSelect;

        public Holder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        return myCarBeans.size();
    }

}
