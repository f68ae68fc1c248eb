/*
 * Shows the user's vehicles with actions to switch the vehicle in use, return a shared vehicle or
 * share one with a friend. All of these go through mSProxy requests, with replies arriving on the
 * event bus. The adapter gets a handler for switch requests and a callback for the return and
 * share buttons. A switch request stores the new and previous row positions, and the
 * UpdateUsageState reply uses them to flip usageState on those two rows locally. The list loads on
 * create and again when one of three named events arrives.
 */
package com.fennovel.app.yunche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import com.alipay.android.phone.mrpc.core.NetworkUtils;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.AppManager;
import com.fennovel.app.common.C;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.VehicleBean;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.DeviceAddActivity;
import com.fennovel.app.modules.device.DeviceSearchActivity;
import com.fennovel.app.modules.device.ShareVehicleActivity;
import com.fennovel.app.views.AlertDialog;
import com.fennovel.app.yunche.adapter.MyVehicleAdapter;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的车辆界面
 */
@ContentView(R.layout.activity_my_vehicle)
public class MyVehicleActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.mListView)
    private ListView mListView;

    private MyVehicleAdapter mAdapter;
    private ArrayList<VehicleBean> mDevices;
    private int mCurrentCarIndex;
    private String selectImei;
    private int lastPosition;
    private int curPosition;

    /**
     * For a 0x42 message, arg1 is the row to put in use and arg2 the row that was in use; both are
     * kept until the UpdateUsageState reply arrives. Without a network no request is sent and the
     * stored positions stay unchanged.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0x42:
                    if (NetworkUtils.isNetworkAvailable(MainApplication.getInstance())) {
                        showToast("启用中");
                        curPosition = msg.arg1;
                        lastPosition = msg.arg2;
                        mSProxy.Method("UpdateUsageState", mDevices.get(msg.arg1).imei);
                    } else {
                        showToast(getString(R.string.net_error));
                    }
                    break;
            }
        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        initView();
        initData();
    }

    private void initView() {
        // mDevices is built before the adapter because the adapter receives this same list, which
        // setDevices later refills in place.
        mDevices = new ArrayList<>();
        mAdapter = new MyVehicleAdapter(mDevices, this, handler, new MyVehicleAdapter.CallBack() {
            @Override
            public void returnVehicle(int position) {
                // The dialog's listener captures this VehicleBean, so the request uses the vehicle
                // from the row tapped, even if the list is refilled before OK is pressed.
                VehicleBean device = mDevices.get(position);
                if (device != null) {
                    AlertDialog alertDialog = new AlertDialog(MyVehicleActivity.this);
                    alertDialog.createDialog();
                    alertDialog.setMsg("确定归还？");
                    alertDialog.setWarnIconVisibity(true);
                    alertDialog.setOkOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            showProgressDialog("请稍后");
                            // The progress dialog opened here is closed by either kind of
                            // RemoveShareCart reply.
                            mSProxy.Method("RemoveShareCart", device.imei, device.vehicleName);
                        }
                    });
                    alertDialog.show();
                }
            }

            @Override
            public void empowerVehicle(int position) {
                Intent intent = new Intent(MyVehicleActivity.this, ShareVehicleActivity.class);
                // Only the IMEI goes to the sharing screen, along with shareFriend set to true.
                intent.putExtra("imei", mDevices.get(position).imei);
                intent.putExtra("shareFriend", true);
                startActivity(intent);
            }
        });
    }

    private void initData() {
        // The GetSimpleCarList replies handled in onEventMainThread close this dialog.
        showProgressDialog("请稍后");
        getSimpleCarList();
    }

    private void getSimpleCarList() {
        mSProxy.Method("GetSimpleCarList");
    }

    private void getCarDetailList() {
        if (NetworkUtils.isNetworkAvailable(MainApplication.getInstance())) {
            mSProxy.Method("GetCarDetailList");
        }
    }

    /**
     * Resuming does not reload the list. Reloads come only from onCreate and the
     * modify_vehicle_img, remove_vehicle_success and go_mycar_activity events.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    public void onEventMainThread(EventBusModel em) {
        // Replies whose caller is HomeFragment.getSimpleCarList carry the same flag but answer a
        // request sent from elsewhere. Skipping them means only this screen's requests update its
        // list and close its dialog.
        if (em.flag.equals(C.message.getSuccessFlag("GetSimpleCarList")) && !em.caller.equals("HomeFragment.getSimpleCarList")) {
            closeProgressDialog();
            PackageModel pm = em.getData();
            if (em.getCode() == 0) {
                // Null data clears the activity stack and opens the add-device screen with
                // shouldGoLogin. A present but empty list goes on to setDevices, which empties the
                // view.
                if (pm.getData() == null) {
                    AppManager.finishAllActivity();
                    Intent mIntent = new Intent(this, DeviceAddActivity.class);
                    mIntent.putExtra("shouldGoLogin", true);
                    startActivity(mIntent);
                    return;
                }

                setDevices((List<VehicleBean>) pm.getData());
            }
        } else if (em.flag.equals(C.message.getFailureFlag("GetSimpleCarList")) && !em.caller.equals("HomeFragment.getSimpleCarList")) {
            closeProgressDialog();
            ToastUtil.showToast(this, RetCode.getCodeMsg(this, em.getCode()));
        } else if (em.flag.equals(C.message.getSuccessFlag("UpdateUsageState"))) {
            if (em.getCode() == 0) {
                // Updates the rows locally instead of reloading. If the last 0x42 message had arg1
                // = 2 and arg2 = 0, row 0 drops to state 0 and row 2 becomes 1. Any other row
                // still marked 1 keeps that mark.
                mDevices.get(lastPosition).usageState=0;
                mDevices.get(curPosition).usageState=1;
                mAdapter.notifyDataSetChanged();
                showToast(getString(R.string.common_setting_success));
            } else {
                showToast(getString(R.string.common_setting_failed));
            }
        } else if (em.flag.equals(C.message.getFailureFlag("UpdateUsageState"))) {
            closeProgressDialog();
            showToast(getString(R.string.common_setting_failed));
        }

        // Both the success and failure replies show pack.msg, so each must carry a PackageModel.
        if (em.flag.equals(C.message.getSuccessFlag("RemoveShareCart"))) {
            closeProgressDialog();
            if (em.getCode() == 0) {
                PackageModel pack = em.getData();
                showToast(pack.msg);
                // Other subscribers listen for remove_vehicle_success. This activity receives the
                // event back too and reloads its list below.
                EventBusModel eventBusModel = new EventBusModel();
                eventBusModel.flag = "remove_vehicle_success";
                eventBusModel.caller = "remove_vehicle_success";
                EventBus.getDefault().post(eventBusModel);
            } else {
                PackageModel pack = em.getData();
                showToast(pack.msg);
            }
        } else if (em.flag.equals(C.message.getFailureFlag("RemoveShareCart"))) {
                closeProgressDialog();
                PackageModel pack = em.getData();
                showToast(pack.msg);
        }

        // 车辆图片修改、车辆解绑（或归还）、绑定新车后回到本界面时，重新加载列表
        if (em.flag.equals("modify_vehicle_img") || em.flag.equals("remove_vehicle_success") || em.flag.equals("go_mycar_activity")) {
            getSimpleCarList();
        }
    }

    /**
     * Null or empty input clears the list and redraws it without resetting the divider or adapter.
     * Otherwise the rows are replaced and the first row with usageState 1 becomes the current one.
     * With rows A(1) and B(1), the pass at A sets B to 0, so B is skipped and only A stays marked.
     */
    private void setDevices(List<VehicleBean> devices) {
        if (devices == null || devices.size() == 0) {
            mDevices.clear();
            mAdapter.notifyDataSetChanged();
            return;
        }
        mDevices.clear();
        mDevices.addAll(devices);
        mListView.setDivider(null);
        mListView.setAdapter(mAdapter);

        // Setting the adapter above redraws the rows. setCurrentCarUsing sets the adapter again
        // for the row in use.
        for (int i = 0; i < mDevices.size(); i++) {
            if (mDevices.get(i).usageState == 1) {
                selectImei=mDevices.get(i).imei;
                setCurrentCarUsing(selectImei);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops any 0x42 message still queued, so none can send a request or read mDevices after
        // the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void initNavigationBar() {

    }

    @Override
    @OnClick({R.id.views_nav_menu_btn, R.id.viewRight, R.id.viewSearch})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.views_nav_menu_btn:
                finish();
                break;
            case R.id.viewRight:
                Intent intent=new Intent(MyVehicleActivity.this,MipcaActivityCapture.class);
                intent.putExtra("hadOtherVehicle",true);
                startActivity(intent);
                break;
            case R.id.viewSearch:
                startActivity(new Intent(MyVehicleActivity.this, DeviceSearchActivity.class));
                break;
        }
    }

    /**
     * IMEIs are compared case-insensitively: matching rows get usageState 1 and the rest get 0.
     * The list view receives its adapter here and in setDevices, and setting it redraws every row.
     */
    public void setCurrentCarUsing(String imei) {
        LogUtil.e("CCSS===setCurrentCarUsing： " + imei);
        // imei must not be null, since equalsIgnoreCase is called on it; the callers here take it
        // from a row of the list.
        for (int i = 0; i < mDevices.size(); i++) {
            if (imei.equalsIgnoreCase(mDevices.get(i).imei)) {
                mDevices.get(i).usageState = (1);
            } else {
                mDevices.get(i).usageState = (0);
            }
        }
        mListView.setDivider(null);
        mListView.setAdapter(mAdapter);
    }
}
