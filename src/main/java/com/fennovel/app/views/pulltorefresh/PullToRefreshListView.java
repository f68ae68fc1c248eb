/*
 * ListView that can be pulled at either end, with the pull drawn by changing the height of one
 * inflated loading row at the top and another at the bottom. The base class decides when a pull
 * starts, how far it goes and when it refreshes. This class only sets the row heights, texts and
 * the spinner. setAutoPullUpLoading lets a caller show the bottom row as loading without a pull
 * and without a callback.
 */
package com.fennovel.app.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.R;

/**
 * 可下拉刷新、上拉加载的 ListView。刷新头部和加载尾部是 ListView 的第一个 header 和最后一个
 * footer 行（平时高 0），所以列表的点击位置比数据下标大 1。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    /**
     * Assigned inside createRefreshableView, which the base constructor calls. They must have no
     * initializer, or it would run afterwards and clear them.
     */
    private View mHeaderLayout;
    private View mFooterLayout;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshListView(Context context, Mode mode) {
        super(context, mode);
    }

    public PullToRefreshListView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        // Gives the ListView the framework list id.
        listView.setId(android.R.id.list);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);

        // The ListView puts its own layout params on the frame. The loading view's height is
        // changed through its FrameLayout params inside it, and the frame wraps to that height.
        FrameLayout headerFrame = new FrameLayout(context);
        mHeaderLayout = LayoutInflater.from(context).inflate(R.layout.view_ptr_loading, headerFrame, false);
        headerFrame.addView(mHeaderLayout);
        // Not selectable, so the row cannot be clicked or selected. It still takes position 0,
        // which shifts data positions by one.
        listView.addHeaderView(headerFrame, null, false);

        FrameLayout footerFrame = new FrameLayout(context);
        mFooterLayout = LayoutInflater.from(context).inflate(R.layout.view_ptr_loading, footerFrame, false);
        footerFrame.addView(mFooterLayout);
        // Added during construction, so it stays the last footer; any footer added later sits
        // before it.
        listView.addFooterView(footerFrame, null, false);
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        // canScrollVertically(-1) is false only when the list cannot scroll further up, meaning
        // the first row is fully visible.
        return !getRefreshableView().canScrollVertically(-1);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return !getRefreshableView().canScrollVertically(1);
    }

    @Override
    protected int getRefreshingHeight() {
        // Read from a dimension each time. It serves both as the release threshold and as the row
        // height while refreshing.
        return getResources().getDimensionPixelSize(R.dimen.views_ptr_height);
    }

    @Override
    protected void onPull(boolean fromStart, int distance, boolean released) {
        int text;
        if (fromStart) {
            text = released ? R.string.views_ptr_release : R.string.views_ptr_pull;
        } else {
            text = released ? R.string.views_ptr_release_up : R.string.views_ptr_pull_up;
        }
        // The row height follows the pull distance, with no spinner, while the prompt text
        // switches at the threshold.
        show(fromStart ? mHeaderLayout : mFooterLayout, distance, false, text);
        if (!fromStart) {
            ListView listView = getRefreshableView();
            // getCount includes header and footer rows, so the last index is the loading footer.
            // Selecting it keeps the growing footer on screen.
            listView.setSelection(listView.getCount() - 1);
        }
    }

    @Override
    protected void onRefreshing(boolean fromStart) {
        // Held at the threshold height with the spinner visible until onRefreshComplete.
        show(fromStart ? mHeaderLayout : mFooterLayout, getRefreshingHeight(), true,
                fromStart ? R.string.views_ptr_refreshing : R.string.views_ptr_loading);
    }

    @Override
    protected void onReset() {
        // Both rows collapse to zero height, whichever end was active.
        setHeight(mHeaderLayout, 0);
        setHeight(mFooterLayout, 0);
    }

    private void show(View layout, int height, boolean progress, int text) {
        layout.findViewById(R.id.views_ptr_progress).setVisibility(progress ? View.VISIBLE : View.GONE);
        ((TextView) layout.findViewById(R.id.views_ptr_text)).setText(text);
        setHeight(layout, height);
    }

    private void setHeight(View layout, int height) {
        ViewGroup.LayoutParams lp = layout.getLayoutParams();
        // Only changes the params when the height differs, so repeated moves at the same distance
        // do not trigger a relayout.
        if (lp.height != height) {
            lp.height = height;
            layout.setLayoutParams(lp);
        }
    }

    /**
     * 列表滑到底、还有下一页时由调用方调用：true 显示尾部"正在加载"（不回调监听，
     * 调用方自己去取下一页），false 收起尾部。onRefreshComplete 也会收起它。
     */
    public void setAutoPullUpLoading(boolean loading) {
        if (loading) {
            // Enters refreshing from the bottom with notify false, so the refresh listener is not
            // called for this load.
            setRefreshing(false, false);
        } else if (isFooterShown()) {
            onRefreshComplete();
        }
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    /** 加在刷新头部之后。 */
    public void addHeaderView(View view) {
        // ListView adds headers in order, so this view comes after the refresh row, which stays
        // first.
        getRefreshableView().addHeaderView(view);
    }
}
