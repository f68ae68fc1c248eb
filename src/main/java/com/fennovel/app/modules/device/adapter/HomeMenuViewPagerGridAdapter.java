/*
 * Fills one page of a paged menu grid from a list of maps, each map giving a cell's text under
 * NAME and its icon resource under ICON. The page is set by currentIndex and pageSize. getView,
 * getItem and getItemId all add curIndex * pageSize to the grid position, so each adapter covers
 * only its slice while sharing the list passed in. Cell heights are recomputed from the GridView
 * every time a cell is bound.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LanguageUtil;

import java.util.HashMap;
import java.util.List;

public class HomeMenuViewPagerGridAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    Context mContext;
    private List<HashMap<String, Object>> mDatas;
    private int curIndex;
    private int pageSize;
    private GridView mGridView;
    /**
     * Map keys every entry must use: a String under NAME and an Integer drawable id under ICON.
     */
    public static final String NAME = "text";
    public static final String ICON = "icon";

    public HomeMenuViewPagerGridAdapter(List<HashMap<String, Object>> datas, Context context, GridView gridView, int currentIndex, int pageSize) {
        mDatas = datas;
        mContext = context;
        mGridView = gridView;
        curIndex = currentIndex;
        this.pageSize = pageSize;
        mInflater = LayoutInflater.from(context);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Five dp in pixels, subtracted from the grid height below.
        int dpDelta = Functions.dip2px(mContext, 5);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.main_home_foot_grid_item, null);
            holder.mMenuIcon = (ImageView) convertView.findViewById(R.id.main_home_foot_item_img);
            holder.mMenuName = (TextView) convertView.findViewById(R.id.main_home_foot_item_text);
            holder.mMenuName.setText(LanguageUtil.getInstance().getString("home_foot_alarm"));
            // A cell takes the full width and the grid's height minus 5 dp.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    mGridView.getHeight() / 1 - dpDelta);
            convertView.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Layout parameters are set again on reuse, so a recycled cell matches the grid's
            // height at this moment.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    mGridView.getHeight() / 1 - dpDelta);
            convertView.setLayoutParams(params);
        }
        // Maps the page-local position to the full list: page 2 with pageSize 8 and position 0
        // reads index 16.
        int pos = position + curIndex * pageSize;
        // The casts throw ClassCastException if a map holds another type, and a missing ICON entry
        // throws NullPointerException when unboxed.
        holder.mMenuName.setText((String) mDatas.get(pos).get(NAME));
        holder.mMenuIcon.setImageResource((Integer) mDatas.get(pos).get(ICON));
        return convertView;
    }

    class ViewHolder {
        ImageView mMenuIcon;
        TextView mMenuName;
    }

    // 清空已有的数据
    public void clear() {
        // Clears the caller's list itself, which every adapter sharing that list will see.
        mDatas.clear();
    }

    @Override
    public int getCount() {
        // With 20 items and pageSize 8, pages 0 and 1 get 8 each, and page 2 gets 20 - 16 = 4.
        return mDatas.size() <= (curIndex + 1) * pageSize ? mDatas.size() - curIndex * pageSize : pageSize;
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position + curIndex * pageSize);
    }

    @Override
    public long getItemId(int position) {
        // Returns the item's index in the full list and not its position on the page.
        return position + curIndex * pageSize;
    }
}
