/*
 * Backs a RecyclerView of vehicle search results and shows each bean's driver name and IMEI. It
 * keeps the caller's list by reference, so getItemCount and binding read that list directly. A tap
 * on a row reports its adapter position through the CallBack registered with setOnItemClick.
 */
package com.fennovel.app.dealer.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.dealer.entitys.DealerVehicleBean;

import java.util.List;

public class DealerVehicleSearchAdapter extends RecyclerView.Adapter<DealerVehicleSearchAdapter.VehSearchHolder> {

    private Context mCtx;
    private List<DealerVehicleBean> mVehBean;
    private LayoutInflater inflater;
    private CallBack callBack;

    public DealerVehicleSearchAdapter(Context ctx, List<DealerVehicleBean> systemMsgBeans) {
        mCtx = ctx;
        mVehBean = systemMsgBeans;
        inflater = LayoutInflater.from(mCtx);
    }

    @NonNull
    @Override
    public VehSearchHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated against the parent for its layout params but not attached, because
        // RecyclerView adds it itself.
        View inflate = inflater.inflate(R.layout.item_rv_dealer_veh_search, parent, false);
        VehSearchHolder holder = new VehSearchHolder(inflate);
        holder.tvDriverName = (TextView) inflate.findViewById(R.id.tv_driver_name);
        holder.tvImei = (TextView) inflate.findViewById(R.id.tv_imei);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull VehSearchHolder holder, final int position) {

        DealerVehicleBean bean = mVehBean.get(position);
        String driverName = bean.driverName;
        String imei = bean.imei;

        // A null or empty driver name is shown as an empty string; the IMEI is set as-is.
        String name = TextUtils.isEmpty(driverName) ? "" : driverName;

        holder.tvDriverName.setText(name);
        holder.tvImei.setText(imei);

        // The listener captures the position from this bind and is replaced each time the holder
        // is rebound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until a callback has been registered.
                if (callBack != null) {
                    callBack.onClick(position);
                }
            }
        });
    }

    public interface CallBack {
        public void onClick(int position);
    }

    /**
     * Existing listeners read the field when clicked, so a callback set later also applies to rows
     * that are already bound.
     */
    public void setOnItemClick(CallBack callback) {
        callBack = callback;
    }

    @Override
    public int getItemCount() {
        return mVehBean.size();
    }

    class VehSearchHolder extends RecyclerView.ViewHolder {
        TextView tvDriverName;
        TextView tvImei;

        public VehSearchHolder(View itemView) {
            super(itemView);
        }
    }
}
