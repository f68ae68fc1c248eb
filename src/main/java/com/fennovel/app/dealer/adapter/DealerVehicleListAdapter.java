/*
 * Backs a list of dealer vehicles through BaseViewHolderAdapter, whose hooks inflate each row,
 * gather its views into a ViewHolder and bind one bean per position. bindDataToView loads the
 * vehicle image with Glide, writes the driver name and IMEI, and picks a status label and badge
 * background from the status code.
 */
package com.fennovel.app.dealer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.dealer.entitys.DealerVehicleBean;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.views.CircleImageView;

/**
 * 经销商车辆列表适配器
 */

public class DealerVehicleListAdapter extends BaseViewHolderAdapter<DealerVehicleBean, DealerVehicleListAdapter.ViewHolder> {

    /**
     * These are the getStatus codes; -1 marks a vehicle that has not been activated.
     */
    private static final int NOT_ACTIVE = -1;
    private static final int OFFLINE = 0;
    private static final int STATIC = 1;
    private static final int MOVE = 2;

    public DealerVehicleListAdapter(Context context, ImageHelper mImageHelper) {
        super(context, mImageHelper);
    }

    @Override
    public View createItemView(LayoutInflater inflater, int type) {
        // With a null parent, the row root's own layout_ attributes are not applied when it is
        // inflated.
        return inflater.inflate(R.layout.item_lv_dealer_vehicle, null, false);
    }

    @Override
    public ViewHolder createAndBindViewHolder(View view, int type) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.civ_veh_img = (CircleImageView) view.findViewById(R.id.civ_veh_img);
        viewHolder.tv_owner_name = (TextView) view.findViewById(R.id.tv_owner_name);
        viewHolder.tv_imei = (TextView) view.findViewById(R.id.tv_dev_imei);
        viewHolder.tv_veh_status = (TextView) view.findViewById(R.id.tv_veh_status);
        return viewHolder;
    }

    @Override
    public void bindDataToView(ViewHolder holder, DealerVehicleBean data, int position) {
        // A null or empty driver name becomes "", so the row never shows "null" for the name.
        String name = TextUtils.isEmpty(data.getDriverName()) ? "" : data.getDriverName();
        String imei = data.getImei();
        String icon = data.getIcon();
        int status = data.getStatus();

        String stateName = "";
        // The default grey badge stays in place for OFFLINE and for any unmatched status; an
        // unmatched status also gets an empty label.
        int bgColor = R.drawable.common_radius_3_grey_999999;

        // Without an icon URL the default vehicle drawable is loaded. Otherwise the URL is loaded,
        // with the same drawable as placeholder and error image, so a recycled row never keeps
        // another vehicle's picture.
        if (TextUtils.isEmpty(icon)) {
            Glide.with(mCtx).
                    load(R.drawable.icon_my_vehicle_img).
                    asBitmap().
                    into(holder.civ_veh_img);
        } else {
            Glide.with(mCtx).
                    load(icon).
                    asBitmap().
                    placeholder(R.drawable.icon_my_vehicle_img).
                    error(R.drawable.icon_my_vehicle_img).
                    into(holder.civ_veh_img);
        }

        holder.tv_owner_name.setText(name + "");
        // A null IMEI is shown as the text "null".
        holder.tv_imei.setText(imei + "");

        // For example, status 1 gives the stationary label on the red badge and status 5 leaves a
        // blank label on the grey badge.
        switch (status) {
            case NOT_ACTIVE:
                stateName = "未激活";
                bgColor = R.drawable.common_radius_3_grey_cacaca;
                break;
            case OFFLINE:
                stateName = "已离线";
                break;
            case STATIC:
                stateName = "静止中";
                bgColor = R.drawable.common_radius_3_red_e80000;
                break;
            case MOVE:
                stateName = "行驶中";
                bgColor = R.drawable.common_radius_3_green_28c200;
                break;
            default:
                break;
        }

        holder.tv_veh_status.setText(stateName);
        // bgColor holds a drawable resource, so it is applied with setBackgroundResource.
        holder.tv_veh_status.setBackgroundResource(bgColor);
    }

    class ViewHolder {
        CircleImageView civ_veh_img;
        TextView tv_owner_name;
        TextView tv_imei;
        TextView tv_veh_status;
    }
}
