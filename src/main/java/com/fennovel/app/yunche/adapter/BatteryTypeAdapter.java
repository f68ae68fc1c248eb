/*
 * A list adapter for an AdapterView that shows one line of text per BatterySetting. The field
 * shown depends on the flag fixed at construction: 0 shows the battery type label, 1 the type
 * name, 2 the capacitance and 3 the kilometre value. getCount and getItem treat a null list as
 * empty.
 */
package com.fennovel.app.yunche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.yunche.entity.BatterySetting;

import java.util.List;

public class BatteryTypeAdapter extends BaseAdapter {

    private Context mContext;
    private List<BatterySetting> mBatterySetting;
    private int mFlag = 0;

    public BatteryTypeAdapter(List<BatterySetting> setting, Context context,int flag) {
        mContext = context;
        mBatterySetting = setting;
        mFlag = flag;
    }

    @Override
    public int getCount() {
        // A null list reports zero items, so getView is not asked for any rows.
        return mBatterySetting==null ? 0 : mBatterySetting.size();
    }

    @Override
    public Object getItem(int i) {
        return mBatterySetting==null ? null : mBatterySetting.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call; the view argument passed in is not used.
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_battery_type, null);
        TextView tvName = (TextView) v.findViewById(R.id.tvName);
        if(mFlag == 0){
            String batteryType = mBatterySetting.get(i).getBatteryType();
            tvName.setText(getBatteryType(batteryType));
        }else if(mFlag == 1){
            tvName.setText(mBatterySetting.get(i).getTypeName());
        }else if(mFlag == 2){
            // Joining the value to "" turns it into its string form, so 48 is shown as "48".
            tvName.setText("" + mBatterySetting.get(i).getCapacitance());
        }else if(mFlag == 3){
            tvName.setText("" + mBatterySetting.get(i).getKilometre());
        }
        return v;
    }

    /**
     * Maps the two known type codes to display labels. Any other value, including null, is
     * returned unchanged.
     */
    String getBatteryType(String type){
        if("LEAD_ACID_BATTERY".equals(type)){
            return "铅酸电池";
        }else if("LI_BATTERY".equals(type)){
            return "锂电池";
        }
        return type;
    }
}
