/*
 * A plain BaseAdapter for popup menus: each row is one string from the caller's list, held by
 * reference, and a row's id is its position.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennovel.app.R;

import java.util.List;

/**
 * 弹出菜单的文字列表（如 "删除"/"取消"、车辆类型），一行一个文字。
 */
public class PopAdapter extends BaseAdapter {
    private List<String> mItems;
    private LayoutInflater mInflater;

    public PopAdapter(List<String> items, Context context) {
        mItems = items;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getItem and getView are never asked for a row.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public String getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows get only their text reset, so all rows must look alike apart from the
        // text.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_pop_text, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_pop_text)).setText(mItems.get(position));
        return convertView;
    }
}
