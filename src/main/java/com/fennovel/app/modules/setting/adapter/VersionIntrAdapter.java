/*
 * Adapter for version history rows: the row layout is inflated, its name TextView is held in a
 * ViewHolder, and binding writes the Version's name into that view. The rows have no click
 * handling here.
 */
package com.fennovel.app.modules.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.entitys.Version;
import com.fennovel.app.modules.BaseViewHolderAdapter;

/**
 * 版本历史列表（VersionIntroductionActivity）：每行一个版本名，点一行看该版本介绍。
 */
public class VersionIntrAdapter extends BaseViewHolderAdapter<Version, VersionIntrAdapter.ViewHolder> {

    public VersionIntrAdapter(Context ctx, ImageHelper imageHelper) {
        super(ctx, imageHelper);
    }

    @Override
    public View createItemView(LayoutInflater inflater, int position) {
        return inflater.inflate(R.layout.item_version_intr, null);
    }

    @Override
    public ViewHolder createAndBindViewHolder(View row, int position) {
        ViewHolder vh = new ViewHolder();
        vh.tvVersionName = (TextView) row.findViewById(R.id.tv_version_intr_name);
        return vh;
    }

    @Override
    public void bindDataToView(ViewHolder vh, Version item, int position) {
        // Only the version name is bound, and the other Version fields are not shown.
        vh.tvVersionName.setText(item.getVersionName());
    }

    public class ViewHolder {
        public TextView tvVersionName;
    }
}
