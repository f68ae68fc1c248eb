/*
 * Shows search keywords newest first without copying or reversing the list: row p reads mDatas at
 * size - 1 - p.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseViewHolderAdapter;

/**
 * 设备搜索的历史关键字。列表里最新的关键字在最后，显示时倒过来，最新的在最上面
 * （DeviceSearchActivity 点击第 p 行时取 mList.get(size - 1 - p)）。
 */
public class HistroyAdapter extends BaseViewHolderAdapter<String, HistroyAdapter.ViewHolder> {

    public HistroyAdapter(Context context) {
        super(context, null);
    }

    @Override
    public View createItemView(LayoutInflater inflater, int position) {
        return inflater.inflate(R.layout.item_search_history, null);
    }

    @Override
    public ViewHolder createAndBindViewHolder(View row, int position) {
        ViewHolder holder = new ViewHolder();
        holder.tvKeyWord = (TextView) row.findViewById(R.id.tv_history_keyword);
        return holder;
    }

    @Override
    public void bindDataToView(ViewHolder holder, String item, int position) {
        // The item argument is not used. Example: with [a, b, c], row 0 shows c and row 2 shows a;
        // a click handler has to apply the same reversal.
        holder.tvKeyWord.setText(mDatas.get(mDatas.size() - 1 - position));
    }

    static class ViewHolder {
        TextView tvKeyWord;
    }
}
