/*
 * Backs an expandable list of offline-map cities built from two lists supplied by the caller that
 * share an index, so group g's rows are mChildren.get(g). Group and child rows both go through
 * bindRecord for name, formatted size and state text. getState asks MKOfflineMap on every bind, so
 * notifyDataSetChanged is enough to show new progress. Group rows whose record has childCities
 * then replace the state with an expand or collapse label.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.fennovel.app.R;
import com.fennovel.app.utils.CalcUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线地图城市列表：组为省份或单个城市，子项与组一一对应（有下属城市的组，子项 0 是该组本身）。
 * 每行显示名称、包大小和下载状态，状态从 MKOfflineMap 的下载信息中取；点击由列表所在界面处理。
 */
public class CityExpandableAdapter extends BaseExpandableListAdapter {
    private LayoutInflater mInflater;
    private ArrayList<MKOLSearchRecord> mGroups;
    /**
     * Must have one entry per group; getChildrenCount and getChild index it by group position with
     * no bounds check.
     */
    private ArrayList<List<MKOLSearchRecord>> mChildren;
    private MKOfflineMap mOffline;

    public CityExpandableAdapter(Context context, ArrayList<MKOLSearchRecord> groups,
                                 ArrayList<List<MKOLSearchRecord>> children, MKOfflineMap offline) {
        mInflater = LayoutInflater.from(context);
        mGroups = groups;
        mChildren = children;
        mOffline = offline;
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mChildren.get(groupPosition).size();
    }

    @Override
    public MKOLSearchRecord getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public MKOLSearchRecord getChild(int groupPosition, int childPosition) {
        return mChildren.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as ids and hasStableIds is false, so ids follow list order rather than
        // cities.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_city_group, parent, false);
        }
        MKOLSearchRecord record = mGroups.get(groupPosition);
        bindRecord(convertView, record);
        // 有下属城市的组显示展开/收起，单个城市组显示下载状态
        TextView tvState = (TextView) convertView.findViewById(R.id.tv_city_state);
        // Order matters: bindRecord has already written the download state, and only groups with
        // childCities overwrite it, with 展开 when collapsed and 收起 when expanded.
        if (record.childCities != null) {
            tvState.setText(isExpanded ? "收起" : "展开");
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_city_child, parent, false);
        }
        bindRecord(convertView, getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Used for both group and child layouts, so each must contain tv_city_name, tv_city_size and
     * tv_city_state.
     */
    private void bindRecord(View row, MKOLSearchRecord record) {
        ((TextView) row.findViewById(R.id.tv_city_name)).setText(record.cityName);
        ((TextView) row.findViewById(R.id.tv_city_size)).setText(CalcUtils.formatDataSize(record.dataSize));
        ((TextView) row.findViewById(R.id.tv_city_state)).setText(getState(record.cityID));
    }

    /**
     * 下载状态文字：未在下载列表中为"下载"。
     */
    private String getState(int cityID) {
        MKOLUpdateElement element = mOffline.getUpdateInfo(cityID);
        if (element == null) {
            return "下载";
        }
        // Example: DOWNLOADING with ratio 45 shows 45%; status 10 is shown the same as FINISHED;
        // any status not listed shows 已暂停.
        switch (element.status) {
            case MKOLUpdateElement.DOWNLOADING:
                return element.ratio + "%";
            case MKOLUpdateElement.WAITING:
                return "等待中";
            case MKOLUpdateElement.FINISHED:
            case 10:
                return "已下载";
            default:
                return "已暂停";
        }
    }
}
