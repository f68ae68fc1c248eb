/*
 * Lists offline-map downloads from the caller's MKOLUpdateElement list, which is held by
 * reference. Each bind sets the state text from the element's status and ratio and attaches two
 * click handlers: the row pauses or starts the download through mOffline, and the delete label
 * reports the holder's current position to the CallBack set with setCallBack. Without a CallBack,
 * delete taps do nothing.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.fennovel.app.R;

import java.util.ArrayList;

/**
 * 离线地图下载管理：一行一个已加入下载的城市，显示名称和进度。点一行暂停或继续下载，
 * 点"删除"交给 CallBack（由界面弹出确认）。列表是调用方的同一个实例，调用方原地刷新。
 */
public class OfflineMapDownloadManagerAdapter extends RecyclerView.Adapter<OfflineMapDownloadManagerAdapter.Holder> {
    private Context mCtx;
    private ArrayList<MKOLUpdateElement> mList;
    private MKOfflineMap mOffline;
    private CallBack mCallBack;

    public interface CallBack {
        /**
         * Gets the adapter position read at click time.
         */
        void delete(int position);
    }

    public OfflineMapDownloadManagerAdapter(Context context, ArrayList<MKOLUpdateElement> list, MKOfflineMap offline) {
        mCtx = context;
        mList = list;
        mOffline = offline;
    }

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mCtx).inflate(R.layout.item_offline_map_download, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final MKOLUpdateElement element = mList.get(position);
        holder.tvName.setText(element.cityName);
        String state;
        switch (element.status) {
            case MKOLUpdateElement.DOWNLOADING:
                // Example: DOWNLOADING with ratio 30 shows 下载中 30%; status 10 is shown like
                // FINISHED; any status not listed shows 已暂停 with its ratio.
                state = "下载中 " + element.ratio + "%";
                break;
            case MKOLUpdateElement.WAITING:
                state = "等待中";
                break;
            case MKOLUpdateElement.FINISHED:
            case 10:
                state = "已完成";
                break;
            default:
                state = "已暂停 " + element.ratio + "%";
                break;
        }
        holder.tvState.setText(state);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the status from the element bound to this row: downloading or waiting
                // pauses it, FINISHED or 10 does nothing, and any other status starts it.
                if (element.status == MKOLUpdateElement.DOWNLOADING || element.status == MKOLUpdateElement.WAITING) {
                    mOffline.pause(element.cityID);
                } else if (element.status != MKOLUpdateElement.FINISHED && element.status != 10) {
                    mOffline.start(element.cityID);
                }
            }
        });
        holder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null) {
                    // The position is read at click time instead of using the bind position, so it
                    // stays right after rows above are removed; RecyclerView returns NO_POSITION
                    // (-1) while the holder has no current position.
                    mCallBack.delete(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mList == null ? 0 : mList.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvState;
        TextView tvDelete;

        Holder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_offline_city_name);
            tvState = (TextView) itemView.findViewById(R.id.tv_offline_city_state);
            tvDelete = (TextView) itemView.findViewById(R.id.tv_offline_city_delete);
        }
    }
}
