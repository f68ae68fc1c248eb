/*
 * Supplies the shared parts of a ListView adapter (data storage, counting and row recycling) and
 * leaves the three row hooks to subclasses. A new row runs createItemView and
 * createAndBindViewHolder once, while bindDataToView runs every time a position is shown, on fresh
 * and recycled rows alike.
 */
package com.fennovel.app.modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.LanguageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：数据放在 mDatas（setData 替换，addData 追加），每行用 ViewHolder。
 * getView 在没有可复用的行时调用 createItemView 和 createAndBindViewHolder，把 holder 存进行的
 * tag，然后调用 bindDataToView。
 *
 * @param <T>  一行的数据
 * @param <VH> 一行的 ViewHolder
 */
public abstract class BaseViewHolderAdapter<T, VH> extends BaseAdapter {
    protected Context mCtx;
    protected LayoutInflater mInflater;
    protected ImageHelper mImageHelper;
    protected LanguageUtil mLanguageUtil = LanguageUtil.getInstance();
    /** setData 之前为 null */
    protected List<T> mDatas;

    /**
     * @param imageHelper 可以为 null
     */
    public BaseViewHolderAdapter(Context ctx, ImageHelper imageHelper) {
        mCtx = ctx;
        mInflater = LayoutInflater.from(ctx);
        mImageHelper = imageHelper;
    }

    public abstract View createItemView(LayoutInflater inflater, int position);

    public abstract VH createAndBindViewHolder(View row, int position);

    public abstract void bindDataToView(VH holder, T item, int position);

    /**
     * 替换全部数据并刷新。
     */
    public void setData(List<T> datas) {
        // The caller's list is kept by reference, not copied, so addData later appends into that
        // same list object.
        mDatas = datas;
        notifyDataSetChanged();
    }

    /**
     * 追加一页数据并刷新。
     */
    public void addData(List<T> datas) {
        // A first page can arrive through addData alone; a null page adds nothing but still
        // refreshes.
        if (mDatas == null) {
            mDatas = new ArrayList<T>();
        }
        if (datas != null) {
            mDatas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    /**
     * 当前数据，setData 之前为 null。
     */
    public List<T> getList() {
        return mDatas;
    }

    @Override
    public int getCount() {
        // Returns 0 until data is set, so no rows are requested while mDatas is null.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when rows are inserted or removed.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        VH holder;
        if (row == null) {
            row = createItemView(mInflater, position);
            holder = createAndBindViewHolder(row, position);
            row.setTag(holder);
        } else {
            // A recycled row carries the holder it got when created, so the cast holds as long as
            // only this adapter built the row.
            holder = (VH) row.getTag();
        }
        bindDataToView(holder, mDatas.get(position), position);
        return row;
    }
}
