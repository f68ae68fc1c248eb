package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.MyCarBean;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.VehicleBean;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.FenceRelateVehicleAdapter;
import com.fennovel.app.utils.GsonUtil;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 电子围栏：列出可关联围栏的车辆（GetSimpleCarList），用 FenceRelateVehicleAdapter 勾选。
 * 从车辆菜单进来时带 "imei"（该车预先勾选）、"latlng"、"ActivationFlag"、"ExpireFlag"；从"我的"进来不带 extras。
 */
@ContentView(R.layout.activity_fence_manager)
public class FenceManagerActivity extends BaseActivity {

    @ViewInject(R.id.rv_fence_vehicle)
    RecyclerView rvVehicle;
    @ViewInject(R.id.tv_fence_empty)
    TextView tvEmpty;

    private String mImei;
    private List<MyCarBean> mCars = new ArrayList<>();
    private FenceRelateVehicleAdapter mAdapter;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("common_fence"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mImei = getIntent().getStringExtra("imei");
        mAdapter = new FenceRelateVehicleAdapter(this, mCars);
        rvVehicle.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvVehicle.setAdapter(mAdapter);
        tvEmpty.setVisibility(View.GONE);
        getCarList();
    }

    private void getCarList() {
        showProgressDialog("");
        mSProxy.Method("GetSimpleCarList");
    }

    @SuppressWarnings("unchecked")
    public void onEventMainThread(EventBusModel em) {
        if (em.flag == null || !"FenceManagerActivity.getCarList".equals(em.caller)) {
            return;
        }
        if (em.flag.equals(C.message.getSuccessFlag("GetSimpleCarList"))) {
            closeProgressDialog();
            mCars.clear();
            if (em.getCode() == 0) {
                PackageModel pm = em.getData();
                if (pm != null && pm.getData() != null) {
                    for (VehicleBean vehicle : (List<VehicleBean>) pm.getData()) {
                        // MyCarBean 的字段与 VehicleBean 同名（imei、vehicleName、brandName、vehicleKindValue、status）
                        MyCarBean car = GsonUtil.GsonToBean(GsonUtil.GsonString(vehicle), MyCarBean.class);
                        car.setSelected(vehicle.imei != null && vehicle.imei.equals(mImei));
                        mCars.add(car);
                    }
                }
            } else {
                showToast(RetCode.getCodeMsg(getApplication(), em.getCode()));
            }
            mAdapter.notifyDataSetChanged();
            tvEmpty.setVisibility(mCars.isEmpty() ? View.VISIBLE : View.GONE);
        } else if (em.flag.equals(C.message.getFailureFlag("GetSimpleCarList"))) {
            closeProgressDialog();
            showToast(getString(R.string.protocol_send_failure_and_error_code));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
