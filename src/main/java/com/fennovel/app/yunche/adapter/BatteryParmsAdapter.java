/*
 * A RecyclerView adapter for a list of BatterySetting options, shown in one of three modes fixed
 * by the flag passed at construction. Mode 0 shows the battery type, mode 1 the type name, and
 * mode 2 the capacitance followed by "AH". Each row holds a selected and an unselected TextView
 * for each mode, and binding shows one of them based on isSelected. Only unselected rows get a
 * click listener, which sends the row position to the CallBack method that matches the mode. The
 * adapter itself never changes isSelected.
 */
package com.fennovel.app.yunche.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.yunche.entity.BatterySetting;

import java.util.List;

public class BatteryParmsAdapter extends RecyclerView.Adapter {

    private Context mCtx;
    private LayoutInflater layoutInflater;
    private List<BatterySetting> batteryParamsList;
    private CallBack callBack;


    /**
     * Any value other than 0, 1 or 2 makes onBindViewHolder set nothing, so rows keep their
     * inflated appearance.
     */
    private int mFlag = 0; // 0,1,2


    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack{
        void changeBtyType(int position);
        void changeBtyV(int position);
        /**
         * The adapter always passes 0 as flag.
         */
        void changeBtyF(int flag ,int position);

    }



    public BatteryParmsAdapter(Context context, List<BatterySetting> batterySettings,int flag) {
        mCtx = context;
        layoutInflater = LayoutInflater.from(mCtx);
        batteryParamsList = batterySettings;
        mFlag = flag;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View parmItem = layoutInflater.inflate(R.layout.item_rv_battery_parm_setting, viewGroup, false);
        ViewHolder holder = new ViewHolder(parmItem);

        // Mode 0 uses only the two type views; modes 1 and 2 share the plain selected and
        // unselected pair.
        holder.tvSelected = (TextView) parmItem.findViewById(R.id.tv_select);
        holder.tvUnSelectd = (TextView) parmItem.findViewById(R.id.tv_unseleted);
        holder.tvTypeSelected = (TextView) parmItem.findViewById(R.id.tv_type_select);
        holder.tvTypeUnSelected = (TextView) parmItem.findViewById(R.id.tv_type_unseleted);
        return holder;
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        TextView tvSelected,tvUnSelectd,tvTypeSelected,tvTypeUnSelected;

        public ViewHolder(View itemView) {
            super(itemView);

        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        BatterySetting batterySetting = batteryParamsList.get(position);
        if(mFlag == 0){
            String batteryType = batterySetting.getBatteryType();
            String tvStr = "";
            // Only these two type codes have a label. Any other value, including null, leaves the
            // text empty.
            if("LEAD_ACID_BATTERY".equals(batteryType)){
                tvStr = "铅酸电池";
            }else if("LI_BATTERY".equals(batteryType)){
                tvStr = "锂电池";
            }

            // Both views are set on every bind, one shown and the other hidden, so a recycled
            // holder never keeps the visibility of the row it showed before.
            if(batterySetting.isSelected()){
                holder.tvTypeSelected.setVisibility(View.VISIBLE);
                holder.tvTypeSelected.setText(tvStr);
                holder.tvTypeUnSelected.setVisibility(View.GONE);
            }else{
                holder.tvTypeUnSelected.setVisibility(View.VISIBLE);
                holder.tvTypeUnSelected.setText(tvStr);
                holder.tvTypeSelected.setVisibility(View.GONE);
                holder.tvTypeUnSelected.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(callBack != null){
                            callBack.changeBtyType(position);
                        }
                    }
                });
            }
        }else if(mFlag == 1){
            if(batterySetting.isSelected()){
                holder.tvSelected.setVisibility(View.VISIBLE);
                holder.tvSelected.setText(batterySetting.getTypeName());

                holder.tvUnSelectd.setVisibility(View.GONE);
            }else{
                holder.tvUnSelectd.setVisibility(View.VISIBLE);
                holder.tvUnSelectd.setText(   batterySetting.getTypeName());
                holder.tvSelected.setVisibility(View.GONE);

                holder.tvUnSelectd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(callBack != null){
                            callBack.changeBtyV(position);
                        }
                    }
                });
            }
        }else if( mFlag == 2 ){
            if(batterySetting.isSelected()){
                holder.tvSelected.setVisibility(View.VISIBLE);
                // The capacitance is joined to the unit, so 12 is shown as "12AH".
                holder.tvSelected.setText( batterySetting.getCapacitance() + "AH");

                holder.tvUnSelectd.setVisibility(View.GONE);
            }else{
                holder.tvUnSelectd.setVisibility(View.VISIBLE);
                holder.tvUnSelectd.setText(  batterySetting.getCapacitance() + "AH");
                holder.tvSelected.setVisibility(View.GONE);

                holder.tvUnSelectd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(callBack != null){
                            // Mode 2 reports through changeBtyF with a fixed first argument of 0.
                            callBack.changeBtyF(0,position);
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return batteryParamsList.size();
    }
}
