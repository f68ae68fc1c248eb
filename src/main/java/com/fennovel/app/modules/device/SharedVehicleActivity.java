/*
 * Lists the vehicles that have been shared and lets the user cancel a share. getData asks the
 * proxy for "GetShareCarList" while LoadingView shows progress. The reply fills mMyCarBeanList,
 * the list given to the adapter. An adapter callback opens a confirm dialog, then cancelShare
 * sends "CancelShareVehicle" for that row. A successful cancel fetches the list again and posts
 * "unshare_success". Both replies arrive through the single onEventMainThread handler.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.ShareVehDetailBean;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.VehicleShareDetailAdapter;
import com.fennovel.app.utils.CalcUtils;
import com.fennovel.app.views.AlertDialog;
import com.fennovel.app.views.LoadingView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 被授权车辆
 */
@ContentView(R.layout.activity_shared_vehicle_list)
public class SharedVehicleActivity extends BaseActivity implements LoadingView.onNetworkRetryListener {

    private VehicleShareDetailAdapter vehicleShareDeAdapter;
    /**
     * Backing list for the adapter; the positions passed to the unshare callback index into this
     * same list.
     */
    private List<ShareVehDetailBean> mMyCarBeanList = new ArrayList<ShareVehDetailBean>();
    private String mImei;

    @ViewInject(R.id.lv_vehicle)
    ListView lvMyCar;
    @ViewInject(R.id.common_loadingview)
    LoadingView mCommonLoadingView;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(getString(R.string.is_empower));
        getNavigation().getMenuBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        initView();
        getData();
    }

    private void initView() {
        // The retry button on the loading view calls onNetworkRetryEvent, which simply runs
        // getData again.
        mCommonLoadingView.setNetworkRetryListener(this);

        vehicleShareDeAdapter = new VehicleShareDetailAdapter(getBaseContext(), mMyCarBeanList, new VehicleShareDetailAdapter.ShareClickCallBack() {
            @Override
            public void unshare(final int position) {
                final AlertDialog alertDialog = new AlertDialog(SharedVehicleActivity.this);
                alertDialog.createDialog();
                alertDialog.setMsg("是否取消授权?");
                alertDialog.setWarnIconVisibity(true);
                alertDialog.setOkOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        cancelShare(position);
                    }
                });
                alertDialog.show();
            }
        });
        // A white colour resource is used as the divider drawable, with a 10dp gap between rows.
        lvMyCar.setDivider(getResources().getDrawable(R.color.c_white));
        lvMyCar.setDividerHeight(CalcUtils.dp2px(getBaseContext(), 10));
        lvMyCar.setAdapter(vehicleShareDeAdapter);
    }

    private void getData() {
        // The loading view covers the list during every fetch, including the refresh after a
        // cancel.
        mCommonLoadingView.setVisibility(View.VISIBLE);
        mCommonLoadingView.showLoadingView();
        mSProxy.Method("GetShareCarList");
    }

    public void onEventMainThread(EventBusModel model) {
        if (model.flag.equals(C.message.getSuccessFlag("GetShareCarList"))) {
            if (model.getCode() == 0) {
                List<ShareVehDetailBean> goodCountBeanList = (List<ShareVehDetailBean>) model.getData().getData();
                // Only a non-empty result hides the loading view. An empty list switches it to its
                // no-result state instead.
                if (goodCountBeanList.size() > 0) {
                    mCommonLoadingView.setVisibility(View.GONE);
                    mMyCarBeanList.clear();
                    mMyCarBeanList.addAll(goodCountBeanList);
                    vehicleShareDeAdapter.notifyDataSetChanged();
                } else {
                    mCommonLoadingView.showNoResultData();
                }
            } else {
                mCommonLoadingView.showNetworkError();
            }
        } else if (model.flag.equals(C.message.getFailureFlag("GetShareCarList"))) {
            mCommonLoadingView.showNetworkError();
        }

        // This is a separate check from the list reply above, so one handler serves both requests.
        // Each event matches at most one flag.
        if (model.flag.equals(C.message.getSuccessFlag("CancelShareVehicle"))) {
            // Only replies to this screen's cancelShare are acted on.
            if (model.caller.equals("SharedVehicleActivity.cancelShare")) {
                closeProgressDialog();
                if (model.getCode() == 0) {
                    // 成功后重新获取列表数据
                    getData();
                    // The list is fetched again first, and the event is posted only after that.
                    unShareSucces();
                } else {
                    String msg = model.getData().msg;
                    showToast(msg);
                }
            }
        } else if (model.flag.equals(C.message.getFailureFlag("CancelShareVehicle"))) {
            // A failed cancel only closes the dialog; no message is shown.
            closeProgressDialog();
        }
    }

    private void cancelShare(int position) {
        showProgressDialog("");
        ShareVehDetailBean shareVehDetailBean = mMyCarBeanList.get(position);
        String imei = shareVehDetailBean.getImei();
        String phone = shareVehDetailBean.getPhone();
        String deviceName = shareVehDetailBean.getPlateNum();
        // With no plate number, the name becomes the device type, "-", and the imei from index 10
        // on. For example, a 15-character imei contributes its last five characters.
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = shareVehDetailBean.getDeviceType() + "-" + shareVehDetailBean.getImei().substring(10);
        }
        mSProxy.Method("CancelShareVehicle", imei, phone, deviceName);
    }

    private void unShareSucces() {
        EventBusModel model = new EventBusModel();
        model.flag = "unshare_success";
        EventBus.getDefault().post(model);
    }

    @Override
    public void onNetworkRetryEvent() {
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
