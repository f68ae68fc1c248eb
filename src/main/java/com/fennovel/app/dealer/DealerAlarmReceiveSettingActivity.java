/*
 * Lets the user choose which alarm types are received. It fetches the per-type settings with
 * GetAppSet, lists them, and keeps a master checkbox that is checked when any type is on. Toggling
 * a row sends SetAppSet for that one type, and toggling the master box sends SetAppSetAll. Every
 * server reply arrives through the EventBus handler. After a change it refetches the list, and on
 * failure it reverts the row or master box just flipped. currentPosition and tempHolder remember
 * the last clicked row between a request and its reply.
 */
package com.fennovel.app.dealer;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.AlarmReceiveEntity;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.setting.adapter.AlarmRecSettingAdapter;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 描述：告警接收
 */
@ContentView(value = R.layout.activity_dealer_alarm_recevice_setting)
public class DealerAlarmReceiveSettingActivity extends BaseActivity implements View.OnClickListener, LoadingView.onNetworkRetryListener {

    @ViewInject(R.id.common_loadingview)
    LoadingView mLoadingView;

    @ViewInject(R.id.common_listview)
    PullToRefreshListView mRefreshListView;

    @ViewInject(R.id.alarm_receive_setting_item_cb)
    CheckBox mAlarmCB;

    @ViewInject(R.id.alarm_receive_setting_layout)
    View layoutView;

    @ViewInject(R.id.tv_alert_notify)
    TextView tvAlertNotify;
    @ViewInject(R.id.alarm_receive_setting_item_tv)
    TextView tvSettingsItem;

    private AlarmReceiveEntity mEntity;

    private AlarmRecSettingAdapter mAdapter;

    private ArrayList<AlarmReceiveEntity> mList;

    /**
     * -1 means no single-row change is pending; resetClick reverts a row only when this and
     * tempHolder are both set.
     */
    private int currentPosition = -1;
    private AlarmRecSettingAdapter.ViewHolder tempHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this registration no reply to the requests below reaches onEventMainThread; it
        // is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        initview();

    }


    private void initview() {
        tvAlertNotify.setText(getString(R.string.setting_alarm_notifh));
        tvSettingsItem.setText(getString(R.string.common_msg_alarm_text));
        mAlarmCB.setOnClickListener(this);
        mAdapter = new AlarmRecSettingAdapter(this);
        mRefreshListView.setAdapter(mAdapter);
        // Pull to refresh is off, so reloading happens only through getNetData: on start, after a
        // change, or on the loading view's retry.
        mRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mRefreshListView.getRefreshableView().setDividerHeight(0);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
        mLoadingView.setNetworkRetryListener(this);
        mAdapter.setCallBasck(new AlarmRecSettingAdapter.CallBack() {
            @Override
            public void onAlarmClick(AlarmReceiveEntity entity, int currentPosition, AlarmRecSettingAdapter.ViewHolder holder) {
                onAlarmClicks(entity, currentPosition, holder);
            }
        });
        getNetData();
    }

    /**
     * 网络获取数据
     */
    private void getNetData() {
        mSProxy.Method("GetAppSet");
    }

    /**
     * Each reply is matched on its flag against the three request names. The three if chains are
     * separate, so one event passes through all of them but matches at most one branch. Posts from
     * sendAlarmRecChangeNotify also land here, since this activity is registered, and fall through
     * every branch.
     */
    public void onEventMainThread(EventBusModel event) {
        closeProgressDialog();
        if (event.flag.equals(C.message.getSuccessFlag("GetAppSet"))) {
            PackageModel packageModel = event.getData();
            // Code 0 means the list came back; any other code shows the no-data state and hides
            // the settings layout.
            if (packageModel.code == 0) {
                mList = (ArrayList) packageModel.getData();
                mAdapter.setData(mList);
                changeMCB();
                mLoadingView.setVisibility(View.GONE);
                layoutView.setVisibility(View.VISIBLE);
                // The list was rebuilt, so the remembered row and holder no longer match what is
                // shown; clearing them keeps a later failure from reverting a stale row.
                currentPosition = -1;
                tempHolder = null;
            } else {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNoResultData();
                layoutView.setVisibility(View.GONE);
            }
            closeProgressDialog();
        } else if (event.flag.equals(C.message.getFailureFlag("GetAppSet"))) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showNetworkError();
            layoutView.setVisibility(View.GONE);
        }


        if (event.flag.equals(C.message.getSuccessFlag("SetAppSet"))) {
            // The list is refetched whether or not the server accepted the change, so the rows end
            // up showing the server's state; only an accepted change is announced.
            if (event.getCode() == 0) {
                sendAlarmRecChangeNotify();
            }
            getNetData();
        } else if (event.flag.equals(C.message.getFailureFlag("SetAppSet"))) {
            // The checkbox already shows the new state but the request failed, so the row's stored
            // value is flipped back before rebinding.
            resetClick();
            showToast(getString(R.string.protocol_network_none));
            closeProgressDialog();
        }

        if (event.flag.equals(C.message.getSuccessFlag("SetAppSetAll"))) {
            if (event.getCode() == 0) {
                getNetData();
                sendAlarmRecChangeNotify();
            } else {
                showToast(RetCode.getCodeMsg(this, event.getCode()));
                // A rejected bulk change is undone by toggling the master box back; onClick
                // changed no rows locally, so only the box needs reverting.
                resetAll();
            }
            closeProgressDialog();
        } else if (event.flag.equals(C.message.getFailureFlag("SetAppSetAll"))) {
            closeProgressDialog();
            resetAll();
            showToast(getString(R.string.protocol_network_none));
        }
    }

    /**
     * Announces the change to other EventBus subscribers under flag and caller "alarm_change".
     */
    private void sendAlarmRecChangeNotify() {
        EventBusModel eventBusModel = new EventBusModel();
        eventBusModel.caller = "alarm_change";
        eventBusModel.flag = "alarm_change";
        EventBus.getDefault().post(eventBusModel);
    }

    /**
     * Checks the master box if any entry's alarm config is "1", and clears it only when the scan
     * reaches the last entry without one. For configs "0","1","0" it stops checked at index 1; for
     * "0","0" it clears at index 1. An empty list leaves the box as it was.
     */
    private void changeMCB() {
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
     * Called by the adapter after a row's checkbox changed. The entity's flag and config become
     * "1" or "0" from the holder's new checked state. The position and holder are kept so
     * resetClick can undo this if the request fails.
     */
    public void onAlarmClicks(AlarmReceiveEntity entity, int currentPosition, AlarmRecSettingAdapter.ViewHolder tempHolder) {
        showProgressDialog(getString(R.string.common_sending_request));
        this.currentPosition = currentPosition;
        if (tempHolder.alarmStatu.isChecked()) {
            entity.setFlag("1");
            entity.setAlarmConfig("1");
        } else {
            entity.setFlag("0");
            entity.setAlarmConfig("0");
        }
        this.tempHolder = tempHolder;
        setAppSet(entity);
    }

    /**
     * Sets the remembered row to the opposite of what its checkbox now shows: a box checked by the
     * click sent "1", so getFlag(false) restores "0". The list is rebound even when no row is
     * remembered.
     */
    public void resetClick() {
        if (currentPosition != -1 && tempHolder != null) {
            mList.get(currentPosition).setAlarmConfig(getFlag(!tempHolder.alarmStatu.isChecked()));
            mList.get(currentPosition).setFlag(getFlag(!tempHolder.alarmStatu.isChecked()));
        }
        mAdapter.setData(mList);
    }

    /**
     * Flips the master box back, because the click had already changed it by the time the reply
     * arrives.
     */
    public void resetAll() {
        if (mAlarmCB.isChecked()) {
            mAlarmCB.setChecked(false);
        } else {
            mAlarmCB.setChecked(true);
        }
    }


    private void setAppSet(AlarmReceiveEntity entity) {
        mSProxy.Method("SetAppSet", entity.getAlarmType(), entity.getAlarmConfig());
    }

    @Override
    public void onClick(View view) {
        // The box has already toggled when onClick runs, so its current state is the value
        // requested for every type: checked sends "1", unchecked "0".
        String allCode;
        if (mAlarmCB.isChecked()) {
            allCode = "1";
        } else {
            allCode = "0";
        }
        showProgressDialog(getString(R.string.common_sending_request), false);
        mSProxy.Method("SetAppSetAll", allCode);
    }

    @Override
    public void onNetworkRetryEvent() {
        getNetData();
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("筛选告警");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private String getFlag(boolean status) {
        return status ? "1" : "0";
    }
}
