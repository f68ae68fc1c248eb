/*
 * Lets the user choose which alarm types and which vehicles filter their messages, on two tabs
 * that each have their own list, adapter, loading view, select-all checkbox and confirm button.
 * getNetData asks mSProxy for the list of the active tab, and the reply comes back through
 * onEventMainThread, which fills the adapter and recounts the selection in excuAllSelect or
 * excuAllSelect2. Item clicks and the select-all control flip "0"/"1" flags on the loaded entries
 * in place. Confirm sends those flags back as comma-joined strings, and a save answered with code
 * 0 closes the screen. EventBus is registered in onCreate before the first request and
 * unregistered in onDestroy.
 */
package com.fennovel.app.modules.message;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.AlarmTypeEntity;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.FilterVehicleInfo;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.message.adapter.FillAdapter;
import com.fennovel.app.modules.setting.adapter.VehicleAlarmSettingAdapter;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 消息过滤器界面
 */
@ContentView(R.layout.activity_filtrate)
public class FiltrateActivity extends BaseActivity implements AdapterView.OnItemClickListener, LoadingView.onNetworkRetryListener {

    @ViewInject(R.id.listView1)
    View listView1;
    @ViewInject(R.id.listView2)
    View listView2;
    @ViewInject(R.id.lineAlarm)
    View lineAlarm;
    @ViewInject(R.id.lineVehicle)
    View lineVehicle;
    @ViewInject(R.id.tvAlarm)
    TextView tvAlarm;
    @ViewInject(R.id.tvVehicle)
    TextView tvVehicle;
    /**
     * Chooses which request getNetData sends and which list onItemClick edits; it starts true, so
     * the first load fetches alarm types.
     */
    private boolean currentIsFilterAlarm = true;

    @ViewInject(R.id.common_loadingview)
    LoadingView mLoadingView;
    @ViewInject(R.id.common_loadingview2)
    LoadingView mLoadingView2;

    @ViewInject(R.id.common_listview)
    PullToRefreshListView mRefreshListView;
    @ViewInject(R.id.common_listview2)
    PullToRefreshListView mRefreshListView2;
    @ViewInject(R.id.ibFlag1)
    CheckBox ibFlag1;
    @ViewInject(R.id.ibFlag2)
    CheckBox ibFlag2;

    private FillAdapter mAdapter;
    private VehicleAlarmSettingAdapter mAdapter2;

    private List<AlarmTypeEntity> mList;
    private List<FilterVehicleInfo> mList2;
    private List<AlarmTypeEntity> mCopyList;
    private List<FilterVehicleInfo> mCopyList2;

    /**
     * Number of entries flagged "1", shown in the confirm label as, for example, "OK(3)".
     */
    private int mSelected;
    private int mSelected2;

    @ViewInject(R.id.fill_select_all)
    TextView mSelectAll;

    @ViewInject(R.id.fill_confirm)
    TextView mConfirm;

    @ViewInject(R.id.fill_select_all2)
    TextView mSelectAll2;

    @ViewInject(R.id.fill_confirm2)
    TextView mConfirm2;
    /**
     * "1" when every entry of its list is selected and "0" otherwise; it stays null until the
     * first list has loaded, and the select-all cases do nothing while it is null.
     */
    private String config;
    private String config2;

    @Override
    protected void onCreate(Bundle instance) {
        super.onCreate(instance);
        // Registration happens before initview because initview sends the first request, and its
        // reply only reaches this screen through onEventMainThread.
        EventBus.getDefault().register(this);
        initview();
    }

    private void initview() {
        mConfirm.setText(getString(R.string.common_ok));

        mAdapter = new FillAdapter(this);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.setNetworkRetryListener(this);
        mRefreshListView.getRefreshableView().setDividerHeight(1);
        mRefreshListView.setOnItemClickListener(this);

        mAdapter2 = new VehicleAlarmSettingAdapter(this);
        // The vehicle tab's loading view stays hidden until that tab is chosen and its request is
        // sent.
        mLoadingView2.setVisibility(View.INVISIBLE);
        mLoadingView2.setNetworkRetryListener(this);
        mRefreshListView2.getRefreshableView().setDividerHeight(1);
        mRefreshListView2.setOnItemClickListener(this);

        getNetData();
    }

    /**
     * Sends one request for the active tab; the result arrives later as an EventBusModel, not as a
     * return value.
     */
    private void getNetData() {
        if(currentIsFilterAlarm){
            mSProxy.Method("GetAlarmType");
        }else{
            mSProxy.Method("GetVehicleType");
        }
    }

    /**
     * Dispatches on event.flag, and each of the four requests has a success flag and a failure
     * flag. The alarm-type success case also requires the caller "FiltrateActivity.getNetData".
     * For a load, code 0 with records stores and renders the list, code 0 with a null record shows
     * the no-data view, and any other code shows the network error view.
     */
    public void onEventMainThread(EventBusModel event) {
        if (event.flag.equals(C.message.getSuccessFlag("GetAlarmType")) && event.caller.equals("FiltrateActivity.getNetData")) {
            PackageModel<List<AlarmTypeEntity>> model = event.getData();

            if (model.code == 0) {
                if (!model.isNullRecord) {
                    mList = model.getData();
                    mCopyList = model.getData();
                    doOnSucc();
                } else {
                    doOnFail(model);
                }

            } else {
                doOnFail(null);
            }

        } else if (event.flag.equals(C.message.getFailureFlag("GetAlarmType"))) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showNetworkError();
        }

        if (event.flag.equals(C.message.getSuccessFlag("GetVehicleType"))) {
            PackageModel<List<FilterVehicleInfo>> model = event.getData();

            if (model.code == 0) {
                if (!model.isNullRecord) {
                    mList2 = model.getData();
                    mCopyList2 = model.getData();
                    doOnSucc2();
                } else {
                    doOnFail2(model);
                }

            } else {
                doOnFail2(null);
            }

        } else if (event.flag.equals(C.message.getFailureFlag("GetVehicleType"))) {
            mLoadingView2.setVisibility(View.VISIBLE);
            mLoadingView2.showNetworkError();
        }

        // Save replies show the message that RetCode maps from the code; only code 0 closes the
        // screen, and any other code leaves the user's edits in place.
        if (event.flag.equals(C.message.getSuccessFlag("SetAlarmType"))) {
            PackageModel model = event.getData();
            showToast(RetCode.getCodeMsg(this, model.code));
            mLoadingView.setVisibility(View.GONE);

            if (model.code == 0) {
                mCopyList = mList;
                finish();
            }

        } else if (event.flag.equals(C.message.getFailureFlag("SetAlarmType"))) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showNetworkError();
        }

        if (event.flag.equals(C.message.getSuccessFlag("SetVehicleType"))) {
            PackageModel model = event.getData();
            showToast(RetCode.getCodeMsg(this, model.code));
            mLoadingView2.setVisibility(View.GONE);

            if (model.code == 0) {
                mCopyList2 = mList2;
                finish();
            }

        } else if (event.flag.equals(C.message.getFailureFlag("SetVehicleType"))) {
            mLoadingView2.setVisibility(View.VISIBLE);
            mLoadingView2.showNetworkError();
        }

    }

    /**
     * Binds the freshly loaded list, then recounts so the confirm label and select-all state match
     * the server flags.
     */
    private void doOnSucc() {
        mLoadingView.setVisibility(View.GONE);
        mAdapter.setData(mList);
        mRefreshListView.setAdapter(mAdapter);
        excuAllSelect();
    }

    private void doOnSucc2() {
        mLoadingView2.setVisibility(View.GONE);
        mAdapter2.setData(mList2);
        mRefreshListView2.setAdapter(mAdapter2);
        excuAllSelect2();
    }

    /**
     * Counts entries flagged "1" and sets the select-all state from that count. For example, with
     * 5 entries and 3 flagged, the label reads "OK(3)", the flag is hidden and config is "0". With
     * all 5 flagged, the flag is checked and visible and config is "1". An empty list gives 0 ==
     * 0, so config becomes "1".
     */
    private void excuAllSelect() {
        int count = 0;

        for (AlarmTypeEntity data : mList) {
            if ("1".equals(data.getAlarmConfig()))
                count++;
        }

        mSelected = count;
        mConfirm.setText(mLanguageUtil.getString("common_ok") + "(" + mSelected + ")");

        if (count == mList.size()) {
            ibFlag1.setChecked(true);
            ibFlag1.setVisibility(View.VISIBLE);
            config = "1";
        } else {
            config = "0";
            ibFlag1.setVisibility(View.GONE);
        }
    }

    private void excuAllSelect2() {
        int count = 0;

        for (FilterVehicleInfo data : mList2) {
            if ("1".equals(data.getSetFlag()))
                count++;
        }

        mSelected2 = count;
        mConfirm2.setText(mLanguageUtil.getString("common_ok") + "(" + mSelected2 + ")");

        if (count == mList2.size()) {
            config2 = "1";
            ibFlag2.setChecked(true);
            ibFlag2.setVisibility(View.VISIBLE);
        } else {
            config2 = "0";
            ibFlag2.setVisibility(View.GONE);
        }
    }

    /**
     * A null model stands for a non-zero reply code and gives the network error view; a model with
     * a null record gives the no-data view.
     */
    private void doOnFail(PackageModel<List<AlarmTypeEntity>> model) {
        mLoadingView.setVisibility(View.VISIBLE);
        if (model == null) {
            mLoadingView.showNetworkError();
        } else {
            mLoadingView.showNoResultData();
        }
    }

    private void doOnFail2(PackageModel<List<FilterVehicleInfo>> model) {
        mLoadingView2.setVisibility(View.VISIBLE);
        if (model == null) {
            mLoadingView2.showNetworkError();
        } else {
            mLoadingView2.showNoResultData();
        }
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(false);
        getNavigation().setShowRightImage(true);
        getNavigation().getLeftView().setText(mLanguageUtil.getString("common_cancel_text"));
        getNavigation().setNavTitle(mLanguageUtil.getString("common_filtrate_text"));
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The clicked position is reduced by one before indexing, so position 1 edits the first entry.
     * "0" becomes "1", and any other value, including null, becomes "0". The count is redone after
     * each click so the label and select-all state follow.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(currentIsFilterAlarm){
            String config = mList.get(position - 1).getAlarmConfig();
            String each = "0".equals(config) ? "1" : "0";

            mList.get(position - 1).setAlarmConfig(each);
            mAdapter.setData(mList);
            excuAllSelect();
        }else{
            String config = mList2.get(position - 1).getSetFlag();
            String each = "0".equals(config) ? "1" : "0";

            mList2.get(position - 1).setSetFlag(each);
            mAdapter2.setData(mList2);
            excuAllSelect2();
        }
    }

    @OnClick({2131299208, 2131298263, 2131299804, 2131299664, 2131297935, 2131298104, 2131298479, 2131298480})
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ibBack:
                FiltrateActivity.this.finish();
                break;
            // Flips every entry at once. From config "0", all flags become "1" and the count
            // equals the list size. From "1", all flags become "0" and the count is 0. The
            // checkbox is set to the new state before config changes.
            case R.id.ll_cbox:
                if (config == null)
                    break;
                ibFlag1.setChecked(!config.equals("1"));
                if (config.equals("0")) {
                    config = "1";
                    mSelected = mList.size();
                    ibFlag1.setVisibility(View.VISIBLE);
                    mConfirm.setText(mLanguageUtil.getString("common_ok") + "(" + mSelected + ")");
                } else {
                    config = "0";
                    mSelected = 0;
                    ibFlag1.setVisibility(View.GONE);
                    mConfirm.setText(mLanguageUtil.getString("common_ok") + "(" + mSelected + ")");
                }
                for (AlarmTypeEntity vo : mList) {
                    vo.setAlarmConfig(config);
                }
                mAdapter.setData(mList);
                break;
            // Builds two parallel strings from the alarm list, the types and their flags. For
            // example, types A, B, C flagged 1, 0, 1 give "A,B,C" and "1,0,1". Trimming the last
            // character removes the trailing comma, and an empty list sends two empty strings. The
            // local buffers named config and config2 shadow the fields, so the select-all state is
            // not changed here.
            case R.id.fill_confirm: {
                if (mList == null)
                    break;
                StringBuffer config = new StringBuffer();
                StringBuffer config2 = new StringBuffer();
                for (AlarmTypeEntity vo : mList) {
                    config.append(vo.getAlarmType());
                    config.append(",");
                    config2.append(vo.getAlarmConfig());
                    config2.append(",");
                }
                if (config.length() > 0)
                    config.deleteCharAt(config.length() - 1);
                if (config2.length() > 0)
                    config2.deleteCharAt(config2.length() - 1);

                mSProxy.Method("SetAlarmType", config.toString(), config2.toString());
                // The loading view stays up until the SetAlarmType reply hides it or shows a
                // network error.
                mLoadingView.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.ll_cbox2:
                if (config2 == null)
                    break;
                ibFlag2.setChecked(!config2.equals("1"));
                if (config2.equals("0")) {
                    config2 = "1";
                    mSelected2 = mList2.size();
                    ibFlag2.setVisibility(View.VISIBLE);
                    mConfirm2.setText(mLanguageUtil.getString("common_ok") + "(" + mSelected2 + ")");
                } else {
                    config2 = "0";
                    mSelected2 = 0;
                    ibFlag2.setVisibility(View.GONE);
                    mConfirm2.setText(mLanguageUtil.getString("common_ok") + "(" + mSelected2 + ")");
                }
                for (FilterVehicleInfo vo : mList2) {
                    vo.setSetFlag(config2);
                }
                mAdapter2.setData(mList2);
                break;
            // Same as the alarm confirm, but joins vehicle ids with their set flags and sends
            // SetVehicleType.
            case R.id.fill_confirm2: {
                if (mList2 == null)
                    break;
                StringBuffer config3 = new StringBuffer();
                StringBuffer config4 = new StringBuffer();
                for (FilterVehicleInfo vo : mList2) {
                    config3.append(vo.getId());
                    config3.append(",");
                    config4.append(vo.getSetFlag());
                    config4.append(",");
                }
                if (config3.length() > 0)
                    config3.deleteCharAt(config3.length() - 1);
                if (config4.length() > 0)
                    config4.deleteCharAt(config4.length() - 1);

                mSProxy.Method("SetVehicleType", config3.toString(), config4.toString());
                mLoadingView2.setVisibility(View.VISIBLE);
                break;
            }
            // Switching tabs moves the underline and shadow highlight, shows the matching list and
            // fetches that list again each time, replacing any unsaved changes once the reply
            // arrives.
            case R.id.tvAlarm:
                currentIsFilterAlarm = true;
                lineVehicle.setVisibility(View.INVISIBLE);
                lineAlarm.setVisibility(View.VISIBLE);
                listView1.setVisibility(View.VISIBLE);
                listView2.setVisibility(View.GONE);
                tvAlarm.setShadowLayer(3,0,2, Color.parseColor("#B0CDF1"));
                tvVehicle.setShadowLayer(0,0,0,Color.parseColor("#ffffff"));
                getNetData();
                break;
            case R.id.tvVehicle:
                currentIsFilterAlarm = false;
                lineVehicle.setVisibility(View.VISIBLE);
                lineAlarm.setVisibility(View.INVISIBLE);
                listView1.setVisibility(View.GONE);
                listView2.setVisibility(View.VISIBLE);
                tvVehicle.setShadowLayer(3,0,2, Color.parseColor("#B0CDF1"));
                tvAlarm.setShadowLayer(0,0,0,Color.parseColor("#ffffff"));
                getNetData();
                break;
        }
    }

    /**
     * Both loading views share this listener, so a retry reloads whichever tab is active.
     */
    @Override
    public void onNetworkRetryEvent() {
        getNetData();
    }
}
