/*
 * Shows the list of alarm types, each with its own receive switch, plus one master switch, and
 * keeps them in step with the server through mSProxy requests whose results arrive as EventBus
 * events. Loading starts in initview with a GetAppSet request. onEventMainThread matches the
 * result flag, fills the adapter and derives the master checkbox from the list. Tapping a row
 * sends SetAppSet for that entry, and tapping the master checkbox sends SetAppSetAll. A success of
 * either triggers a fresh GetAppSet, while a failure reverts the local toggle, with
 * currentPosition and tempHolder carrying the tapped row from the click to its possible failure
 * event.
 */
package com.fennovel.app.modules.setting;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.AlarmReceiveEntity;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.setting.adapter.AlarmRecSettingAdapter;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Acts as click listener only for the master checkbox, and as retry listener for the loading
 * view's network-error state.
 */
public class AlarmReceiveSettingFragment extends BaseFragment implements View
        .OnClickListener, LoadingView.onNetworkRetryListener {

    @ViewInject(R.id.tv_alert_notify)
    TextView tvAlertNotify;
    @ViewInject(R.id.alarm_receive_setting_item_tv)
    TextView tvSettingsItem;
    @ViewInject(R.id.alarm_receive_setting_item_cb)
    CheckBox mAlarmCB;
    @ViewInject(R.id.common_loadingview)
    LoadingView mLoadingView;
    @ViewInject(R.id.common_listview)
    PullToRefreshListView mRefreshListView;
    @ViewInject(R.id.alarm_receive_setting_layout)
    View layoutView;
    private AlarmRecSettingAdapter mAdapter;
    /**
     * Last list received from GetAppSet; it is null until the first successful load and is
     * replaced on every reload.
     */
    private ArrayList<AlarmReceiveEntity> mList;
    private AlarmReceiveEntity mEntity;
    /**
     * Index into mList of the row whose SetAppSet request is pending; -1 means none, which
     * resetClick checks before restoring anything.
     */
    private int currentPosition = -1;
    /**
     * Holder of the tapped row, whose checkbox state tells resetClick which value to restore.
     */
    private AlarmRecSettingAdapter.ViewHolder tempHolder;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alarm_receive_setting, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registering before initview sends GetAppSet lets the reply reach onEventMainThread;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        initview();
    }

    @Override
    public void initNavigationBar() {

    }

    private void initview() {

        tvAlertNotify.setText(getString(R.string.setting_alarm_notifh));
        tvSettingsItem.setText(getString(R.string.common_msg_alarm_text));
        mAlarmCB.setOnClickListener(this);
        mAdapter = new AlarmRecSettingAdapter(getContext());
        mRefreshListView.setAdapter(mAdapter);
        // Pull-to-refresh is off, so the list reloads only through the retry listener or after a
        // successful set request.
        mRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mRefreshListView.getRefreshableView().setDividerHeight(0);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
        mLoadingView.setNetworkRetryListener(this);
        mAdapter.setCallBasck(new AlarmRecSettingAdapter.CallBack() {
            @Override
            public void onAlarmClick(AlarmReceiveEntity entity, int position, AlarmRecSettingAdapter.ViewHolder tempHolder) {
                onAlarmClicks(entity, position, tempHolder);
            }
        });
        getNetData();
    }

    /**
     * 获取数据
     */
    private void getNetData() {

        mSProxy.Method("GetAppSet");
    }

    /**
     * EventBus calls this on the main thread for each posted EventBusModel; the flag decides which
     * request it answers, and every event first closes the progress dialog.
     */
    public void onEventMainThread(EventBusModel pEvent) {
        closeProgressDialog();


        if (pEvent.flag.equals(C.message.getSuccessFlag("GetAppSet"))) {

            PackageModel m = pEvent.getData();

            // Code 0 means the list is usable; any other code shows the no-result state and hides
            // the settings layout.
            if (m.code == 0) {
                mList = (ArrayList<AlarmReceiveEntity>) m.getData();
                mAdapter.setData(mList);
                changeMCB();
                mLoadingView.setVisibility(View.GONE);
                layoutView.setVisibility(View.VISIBLE);
                //初始化
                tempHolder = null;
                currentPosition = -1;

            } else {

                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNoResultData();
                layoutView.setVisibility(View.GONE);
            }
            closeProgressDialog();
        } else if (pEvent.flag.equals(C.message.getFailureFlag("GetAppSet"))) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showNetworkError();
            layoutView.setVisibility(View.GONE);
        }

        // A successful single-row update is not applied locally; the whole list is reloaded so
        // both the rows and the master checkbox reflect the server.
        if (pEvent.flag.equals(C.message.getSuccessFlag("SetAppSet"))) {
            getNetData();
        } else if (pEvent.flag.equals(C.message.getFailureFlag("SetAppSet"))) {
            resetClick();
            showToast(getString(R.string.protocol_network_none));
            closeProgressDialog();
        }
        if (pEvent.flag.equals(C.message.getSuccessFlag("SetAppSetAll"))) {
            // This success flag still carries a return code; a non-zero code is shown through
            // RetCode and the master checkbox is flipped back.
            if (pEvent.getCode() == 0) {
                getNetData();
            } else {
                showToast(RetCode.getCodeMsg(getContext(), pEvent.getCode()));
                resetAll();
            }
            closeProgressDialog();
        } else if (pEvent.flag.equals(C.message.getFailureFlag("SetAppSetAll"))) {
            closeProgressDialog();
            resetAll();
            showToast(getString(R.string.protocol_network_none));
        }
    }

    /**
     * 遍历list
     */
    private void changeMCB() {
        // The master checkbox is checked if any entry has alarm config "1", otherwise unchecked;
        // e.g. configs 0,1,0 check it at index 1 and stop, while 0,0 reach the last index and
        // uncheck it. An empty list leaves the checkbox as it was.
        for (int i = 0; i < mList.size(); i++) {
            if ("1".equals(mList.get(i).getAlarmConfig())) {
                mAlarmCB.setChecked(true);
                break;
            } else if (i == mList.size() - 1) {
                mAlarmCB.setChecked(false);
            }
        }
    }

    /**
     * adapter的回调
     *
     * @param entity
     * @param currentPosition
     */
    public void onAlarmClicks(AlarmReceiveEntity entity, int currentPosition,
                              AlarmRecSettingAdapter.ViewHolder holder) {

        showProgressDialog(
                getString(R.string.common_sending_request));
        // The parameter shadows the field, so this.currentPosition is needed to record the row for
        // resetClick.
        this.currentPosition = currentPosition;

        // The row's checkbox has already toggled when this runs, so its current state is the
        // requested value, written into both flag and alarm config.
        if (holder.alarmStatu.isChecked()) {
            entity.setFlag("1");
            entity.setAlarmConfig("1");
        } else {
            entity.setFlag("0");
            entity.setAlarmConfig("0");
        }

        //保存Holder，用于请求失败后的纠正操作
        tempHolder = holder;
        setAppSet(entity);
    }

    public void resetClick() {
        if (currentPosition != -1 && tempHolder != null) {
            // The stored holder's checkbox still shows the value that failed, so its negation is
            // the value before the tap; e.g. a tap that checked the box restores "0".
            mList.get(currentPosition).setAlarmConfig(getFlag(!tempHolder.alarmStatu.isChecked()));
            mList.get(currentPosition).setFlag(getFlag(!tempHolder.alarmStatu.isChecked()));
        }
        // Re-binding the list redraws the rows so their checkboxes match the restored values.
        mAdapter.setData(mList);
    }

    public void resetAll() {
        // The click has already flipped the master checkbox before SetAppSetAll was sent, so
        // inverting it restores the state before the tap.
        if (mAlarmCB.isChecked()) {
            mAlarmCB.setChecked(false);
        } else {
            mAlarmCB.setChecked(true);
        }
    }

    /**
     * 实时更新设置
     *
     * @param entity
     */
    private void setAppSet(AlarmReceiveEntity entity) {

        // Only the entry's alarm type and new config are sent; the reply is handled under the
        // SetAppSet flags in onEventMainThread.
        mSProxy.Method("SetAppSet", entity.getAlarmType(), entity.getAlarmConfig());

    }

    @Override
    public void onClick(View v) {
        String allflag;
        // Read after the click has toggled the box, so this is the new value requested for every
        // alarm type at once.
        allflag = mAlarmCB.isChecked() ? "1" : "0";
        showProgressDialog(
                getString(R.string.common_sending_request), false);
        mSProxy.Method("SetAppSetAll", allflag);

    }

    @Override
    public void onNetworkRetryEvent() {
        getNetData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private String getFlag(boolean flag) {
        return flag ? "1" : "0";
    }
}
