/*
 * Lists the offline map packages held by an MKOfflineMap instance, refreshes that list once a
 * second through a Handler loop, pauses and restarts downloads with the fragment's lifecycle, and
 * lets the user remove a city from a popup. initView, run from onActivityCreated, creates the
 * MKOfflineMap, fills mkolUpdateElementList and passes that same list to the adapter, so every
 * refresh clears and refills it in place and then notifies the adapter. The adapter's delete
 * callback opens the popup for a row position. The checkbox's state is stored as a boolean under
 * the key "atuoUpdateMap" in SharedPre.
 */
package com.fennovel.app.modules.device;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.fennovel.app.R;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.device.adapter.OfflineMapDownloadManagerAdapter;
import com.fennovel.app.modules.device.adapter.PopAdapter;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class OfflineMapDownloadManagerFragment extends BaseFragment implements MKOfflineMapListener {
    /**
     * Root view kept so showPopwindowCartype has a view to anchor the popup to.
     */
    private View vInflate;
    @ViewInject(R.id.rvCity)
    RecyclerView rvCity;
    @ViewInject(R.id.cb_wifi_auto_update_map)
    CheckBox cbWifiAutoUpdateMap;
    private MKOfflineMap mkOfflineMap;
    /**
     * The adapter holds this list by reference, so it is always cleared and refilled, never
     * replaced; a new list would leave the adapter showing stale rows.
     */
    private ArrayList<MKOLUpdateElement> mkolUpdateElementList = new ArrayList<>();
    private OfflineMapDownloadManagerAdapter mapDownloadManagerAdapter;

    //1s刷新一次下载进度
    private static final int REFRESH_CITY_LIST_TIME = 1 * 1000;
    //请求刷新城市列表
    private static final int REFRESH_CITY_LIST = 10001;

    @Override
    public void initNavigationBar() {

    }

    private void initView() {
        // Destroys any earlier instance before creating a new one, so repeated calls keep only one
        // alive.
        if (mkOfflineMap != null) {
            mkOfflineMap.destroy();
        }
        mkOfflineMap = new MKOfflineMap();
        /**
         * 初始化离线地图管理类
         */
        mkOfflineMap.init(this);
        //这里初始化adapter数据
        ArrayList<MKOLUpdateElement> allUpdateInfo = mkOfflineMap.getAllUpdateInfo();
        // getAllUpdateInfo can return null; the list then keeps its previous contents, which are
        // empty on the first call.
        if (allUpdateInfo != null) {
            mkolUpdateElementList.clear();
            mkolUpdateElementList.addAll(allUpdateInfo);
        }
        mapDownloadManagerAdapter = new OfflineMapDownloadManagerAdapter(this.getContext(), mkolUpdateElementList, mkOfflineMap);
        //新建一个线性布局器
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this.getContext(), LinearLayoutManager.VERTICAL, false);
        //给RecyclerView添加适配器
        rvCity.setAdapter(mapDownloadManagerAdapter);
        //给RecyclerView设置一个布局管理器
        rvCity.setLayoutManager(mLinearLayoutManager);
        // The adapter reports a row position, and showPopwindowCartype uses it as an index into
        // mkolUpdateElementList.
        mapDownloadManagerAdapter.setCallBack(new OfflineMapDownloadManagerAdapter.CallBack() {
            @Override
            public void delete(int positon) {
                showPopwindowCartype(positon);
            }
        });
        //发送一个请求，刷新列表
        handler.sendEmptyMessage(REFRESH_CITY_LIST);

        boolean atuoUpdateMap = SharedPre.getInstance(this.getContext()).getBoolean("atuoUpdateMap");
        cbWifiAutoUpdateMap.setChecked(atuoUpdateMap);
        //自动更新地图 设置点击回调
        cbWifiAutoUpdateMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox toggles before its click listener runs, so isChecked already gives
                // the new state to store.
                if (cbWifiAutoUpdateMap.isChecked()) {
                    //选中
                    SharedPre.getInstance(getContext()).putBoolean("atuoUpdateMap", true);
                } else {
                    //未选中
                    SharedPre.getInstance(getContext()).putBoolean("atuoUpdateMap", false);
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        vInflate = inflater.inflate(R.layout.fragment_offline_map_manager, container, false);
        return vInflate;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    /**
     * Each REFRESH_CITY_LIST message refreshes the list and then schedules the next message
     * REFRESH_CITY_LIST_TIME (1000 ms) later, so the refresh repeats until onDestroy clears the
     * queue.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == REFRESH_CITY_LIST) {
                // Without an offline map the refresh is skipped, but the next tick is still
                // scheduled.
                if (mkOfflineMap != null) {
                    getNewDownloadCity();
                }
                // Dropping any pending copy first keeps at most one refresh queued, even if
                // initView sends another start message.
                handler.removeMessages(REFRESH_CITY_LIST);
                handler.sendEmptyMessageDelayed(REFRESH_CITY_LIST, REFRESH_CITY_LIST_TIME);
            }

        }
    };

    /**
     * 获取最新的下载数据
     */
    private void getNewDownloadCity() {
        // When null is returned the old rows stay, yet the adapter is still notified.
        ArrayList<MKOLUpdateElement> allUpdateInfo = mkOfflineMap.getAllUpdateInfo();
        if (allUpdateInfo != null) {
            mkolUpdateElementList.clear();
            mkolUpdateElementList.addAll(allUpdateInfo);
        }
        mapDownloadManagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onGetOfflineMapState(int i, int i1) {

    }

    @Override
    public void onPause() {
        //待下载的直接暂停就好
        pauseAllUnDownLoadCity();
        super.onPause();
    }

    @Override
    public void onResume() {
        //恢复暂停的和出错的下载
        startDownLoadAllCitys();
        super.onResume();
    }

    /**
     * 暂停所有为待下载和正在下载状态的城市
     */
    private void pauseAllUnDownLoadCity() {
        ArrayList<MKOLUpdateElement> allUpdateInfo = mkOfflineMap.getAllUpdateInfo();
        if (allUpdateInfo != null && !allUpdateInfo.isEmpty()) {
            for (MKOLUpdateElement element :
                    allUpdateInfo) {
                // Only elements with status codes 1 and 2 are paused; all other codes are left
                // alone.
                if (element.status == 1 || element.status == 2) {
                    mkOfflineMap.pause(element.cityID);
                }
            }
        }
    }

    /**
     * 恢复暂停状态城市的下载，出错的城市删除后重新下载
     */
    private void startDownLoadAllCitys() {
        ArrayList<MKOLUpdateElement> allUpdateInfo = mkOfflineMap.getAllUpdateInfo();
        // A null result becomes an empty list, so the loop below is simply skipped.
        if (allUpdateInfo == null) {
            allUpdateInfo = new ArrayList<>();
        }
        if (!allUpdateInfo.isEmpty()) {
            for (MKOLUpdateElement element :
                    allUpdateInfo) {
                // Status 3 is restarted as is; codes 5 through 9 are removed and then started
                // again; any other code is left alone.
                switch (element.status) {
                    case 3:
                        mkOfflineMap.start(element.cityID);
                        break;
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                        // Removing first means the following start begins that city's download
                        // afresh rather than continuing the existing one.
                        mkOfflineMap.remove(element.cityID);
                        mkOfflineMap.start(element.cityID);
                        break;
                }
            }
        }
    }

    /**
     * 删除离线地图
     */
    private void showPopwindowCartype(int position) {
        // Option index 0 deletes the city; index 1 only closes the popup.
        List<String> content = new ArrayList<>();
        content.add("删除");
        content.add("取消");
        final View contentView = View.inflate(getContext(), R.layout.camera_pop_menu, null);
        ListView mListView = (ListView) contentView.findViewById(R.id.mListView);
        mListView.setAdapter(new PopAdapter(content, getContext()));
        //创建PopupWindow
        final PopupWindow popWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // With focus, outside touch and the background drawable set below, a tap outside the
        // content or the back key dismisses the popup.
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
                if (p == 0) {
                    //删除
                    //删除时需要停止掉对应城市ID
                    int cityID = mkolUpdateElementList.get(position).cityID;
                    // If remove returns false the list stays as it is, but the popup is still
                    // dismissed.
                    if (mkOfflineMap.remove(cityID)) {
                        //删除成功 刷新列表
                        ArrayList<MKOLUpdateElement> allUpdateInfo = mkOfflineMap.getAllUpdateInfo();
                        if (allUpdateInfo != null) {
                            mkolUpdateElementList.clear();
                            mkolUpdateElementList.addAll(allUpdateInfo);
                            mapDownloadManagerAdapter.notifyDataSetChanged();
                        } else {
                            mkolUpdateElementList.clear();
                            mapDownloadManagerAdapter.notifyDataSetChanged();
                        }
                    }
                }
                //关闭
                popWindow.dismiss();
            }
        });
        //设置半透明背景
        popWindow.setBackgroundDrawable(new ColorDrawable(0x30000000));
        // Sized MATCH_PARENT both ways, so the popup covers the whole window while the menu sits
        // at the bottom centre.
        popWindow.showAtLocation(vInflate, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onDestroy() {
        // A null token clears every queued message, which ends the one-second refresh loop.
        handler.removeCallbacksAndMessages(null);
        if (mkOfflineMap != null) {
            mkOfflineMap.destroy();
        }
        super.onDestroy();
    }
}
