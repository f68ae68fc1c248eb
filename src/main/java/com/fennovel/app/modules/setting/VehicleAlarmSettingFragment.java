/*
 * Lists vehicles with one alarm switch each, and saves every toggle at once. initView sets up the
 * list and loading view, installs the adapter callback and sends GetVehicleType; the reply fills
 * mList and the adapter. A toggle writes the new flag into the row object, remembers the row in
 * mClicked and sends SetVehicleType. Success triggers a fresh GetVehicleType, while a server or
 * network failure flips the flag back through resetClick. One bus handler serves both requests,
 * and each branch requires both the flag and the caller name of the sending method to match.
 */
package com.fennovel.app.modules.setting;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.FilterVehicleInfo;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.setting.adapter.VehicleAlarmSettingAdapter;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 筛选车辆（AlarmSettingActivity 的第二页）：每辆车一个开关，决定是否接收这辆车的告警。
 * 列表由 GetVehicleType 读取；点开关立即用 SetVehicleType(车辆id, "1"|"0") 保存，成功后重新读取，
 * 失败时把开关改回去。
 */
public class VehicleAlarmSettingFragment extends BaseFragment implements LoadingView.onNetworkRetryListener {

    @ViewInject(R.id.common_loadingview)
    LoadingView mLoadingView;
    @ViewInject(R.id.common_listview)
    PullToRefreshListView mRefreshListView;

    private VehicleAlarmSettingAdapter mAdapter;
    /**
     * The last list loaded. resetClick redraws from it, and it is kept unchanged when a reload
     * returns no records.
     */
    private List<FilterVehicleInfo> mList;
    /** 正在保存的那一行，保存失败时据此改回 */
    private FilterVehicleInfo mClicked;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vehicle_alarm_setting, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered before initView, because initView sends the first request.
        EventBus.getDefault().register(this);
        initView();
    }

    @Override
    public void initNavigationBar() {
    }

    private void initView() {
        mAdapter = new VehicleAlarmSettingAdapter(getContext());
        mRefreshListView.setAdapter(mAdapter);
        // Pull-to-refresh is disabled, so the list reloads only through retry or after a save.
        mRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mRefreshListView.getRefreshableView().setDividerHeight(0);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
        mLoadingView.setNetworkRetryListener(this);
        mAdapter.setCallBasck(new VehicleAlarmSettingAdapter.CallBack() {
            @Override
            public void onAlarmClick(FilterVehicleInfo entity, int index, VehicleAlarmSettingAdapter.ViewHolder vh) {
                // 点击时勾选框已经切换，按它的新状态保存
                mClicked = entity;
                // For example, a switch that is now on gives "1". The row object changes before
                // the server answers, so the list already shows the new state.
                entity.setSetFlag(vh.alarmStatu.isChecked() ? "1" : "0");
                showProgressDialog(getString(R.string.common_sending_request));
                setVehicleType(entity);
            }
        });
        getNetData();
    }

    private void getNetData() {
        mSProxy.Method("GetVehicleType");
    }

    private void setVehicleType(FilterVehicleInfo entity) {
        // Sends the vehicle id and the "1" or "0" flag set in the callback.
        mSProxy.Method("SetVehicleType", entity.getId(), entity.getSetFlag());
    }

    public void onEventMainThread(EventBusModel event) {
        // The two blocks are separate ifs, so each event is checked against both requests.
        if (event.flag.equals(C.message.getSuccessFlag("GetVehicleType"))
                && "VehicleAlarmSettingFragment.getNetData".equals(event.caller)) {
            PackageModel<List<FilterVehicleInfo>> m = event.getData();
            if (m.code == 0 && !m.isNullRecord) {
                mList = m.getData();
                mAdapter.setData(mList);
                mLoadingView.setVisibility(View.GONE);
            } else {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNoResultData();
            }
            // Any successful load clears the pending row, since its state now comes from the
            // server.
            mClicked = null;
        } else if (event.flag.equals(C.message.getFailureFlag("GetVehicleType"))
                && "VehicleAlarmSettingFragment.getNetData".equals(event.caller)) {
            mLoadingView.setVisibility(View.VISIBLE);
            // The error view offers retry, which calls onNetworkRetryEvent.
            mLoadingView.showNetworkError();
        }

        if (event.flag.equals(C.message.getSuccessFlag("SetVehicleType"))
                && "VehicleAlarmSettingFragment.setVehicleType".equals(event.caller)) {
            closeProgressDialog();
            if (event.getCode() == 0) {
                // On code 0 the list is read again from the server instead of relying on the local
                // flag.
                getNetData();
            } else {
                showToast(RetCode.getCodeMsg(getContext(), event.getCode()));
                resetClick();
            }
        } else if (event.flag.equals(C.message.getFailureFlag("SetVehicleType"))
                && "VehicleAlarmSettingFragment.setVehicleType".equals(event.caller)) {
            closeProgressDialog();
            showToast(getString(R.string.protocol_network_none));
            resetClick();
        }
    }

    /**
     * 保存失败：把点过的那一行改回原来的状态
     */
    private void resetClick() {
        if (mClicked != null) {
            // Inverts the flag: "1" becomes "0", and any other value, including null, becomes "1".
            mClicked.setSetFlag("1".equals(mClicked.getSetFlag()) ? "0" : "1");
            mClicked = null;
        }
        // Redraws even when mClicked is null, so each switch again shows its stored flag.
        mAdapter.setData(mList);
    }

    @Override
    public void onNetworkRetryEvent() {
        // Retry only reloads the list and sends no pending save.
        getNetData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
