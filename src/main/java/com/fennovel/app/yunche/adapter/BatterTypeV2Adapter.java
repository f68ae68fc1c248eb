/*
 * A RecyclerView adapter that shows one row per BatteryTypes entry, displaying its battery type
 * text. A tap on a row's content area is reported to an optional CallBack with the row's position.
 * onCreateViewHolder looks up the text and container views once and stores them on the holder, so
 * onBindViewHolder only sets text and a listener.
 */
package com.fennovel.app.yunche.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.BatteryTypes;

import java.util.List;

public class BatterTypeV2Adapter extends RecyclerView.Adapter<BatterTypeV2Adapter.BatteryViewHolder> {

    private Context mCtx;

    private LayoutInflater layoutInflater;
    /**
     * The caller's list is kept as passed, and getItemCount reads its size on every call. Changes
     * the caller makes show up only after the usual RecyclerView notify calls.
     */
    private List<BatteryTypes> mBatteryTypesList;
    private CallBack callBack;


    public BatterTypeV2Adapter(Context mCtx,List<BatteryTypes> mBatteryTypesList) {
        this.mCtx = mCtx;
        this.mBatteryTypesList = mBatteryTypesList;
        layoutInflater = LayoutInflater.from(mCtx);
    }

    @NonNull
    @Override
    public BatteryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = layoutInflater.inflate(R.layout.item_rv_battery_type_v2, parent, false);
        BatteryViewHolder batteryViewHolder = new BatteryViewHolder(inflate);
        batteryViewHolder.tvBatteryType = (TextView) inflate.findViewById(R.id.tv_battery_type);
        batteryViewHolder.llContent = (LinearLayout) inflate.findViewById(R.id.ll_content);
        return batteryViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull BatteryViewHolder holder, int position) {

        String batteryType = mBatteryTypesList.get(position).getBatteryType();
        holder.tvBatteryType.setText(batteryType);
        // Each bind replaces the listener, so a reused holder reports the position it was most
        // recently bound to.
        holder.llContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until setCallBack has been given a non-null callback.
                if(callBack != null){
                    callBack.onItemClickListenter(position);
                }
            }
        });
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public int getItemCount() {
        return mBatteryTypesList.size();
    }


    class BatteryViewHolder extends RecyclerView.ViewHolder{
        public TextView tvBatteryType;
        public LinearLayout llContent;

        public BatteryViewHolder(View itemView) {
            super(itemView);
        }
    }
    /**
     * Receives the adapter position of the tapped row.
     */
    public interface CallBack{
        void onItemClickListenter(int position);
    }
}
