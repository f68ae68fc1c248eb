/*
 * Edits a fence's name, radius and linked vehicles, then sends AddFence, UpdateFence or
 * DeleteFence through the service proxy. All replies are handled in one EventBus method. On
 * creation it loads GetSimpleCarList; that reply preselects vehicles and records their IMEIs in
 * the adapter's selection. For a new fence with no passed center, the same reply then fires
 * GetCarDetail to obtain one. A non-null mFence switches the title, the delete button, the
 * preselection and the save call to edit mode. A successful save or delete returns RESULT_OK and
 * finishes.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.DeviceDetail;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.Fence;
import com.fennovel.app.entitys.MyCarBean;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.VehicleBean;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.FenceRelateVehicleAdapter;
import com.fennovel.app.utils.GsonUtil;
import com.fennovel.map.MyLatLng;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 添加（C.key.TYPE_ADD_FENCE）或编辑（C.key.TYPE_EDIT_FENCE，围栏在 C.key.FROM_FENCE_EDIT）一个电子围栏：
 * 名称、半径（米）和用 FenceRelateVehicleAdapter 勾选的车辆（GetSimpleCarList）；编辑时可删除。
 * 新围栏以带来的 "latlng" 为中心，没有时以使用中车辆（没有时为第一辆）的位置（GetCarDetail）为中心；带来的 "imei" 预先勾选。
 */
@ContentView(R.layout.activity_fence_edit)
public class FenceEditActivity extends BaseActivity {

    @ViewInject(R.id.et_fence_name)
    EditText etName;
    @ViewInject(R.id.et_fence_radius)
    EditText etRadius;
    @ViewInject(R.id.rv_fence_vehicle)
    RecyclerView rvVehicle;
    @ViewInject(R.id.tv_fence_empty)
    TextView tvEmpty;
    @ViewInject(R.id.bt_fence_delete)
    Button btDelete;

    /**
     * Null for a new fence; otherwise set once from the extra and never reassigned.
     */
    private Fence mFence;
    private String mImei;
    /**
     * The center of a new fence is the passed latlng, or else the converted position from the
     * GetCarDetail reply. If neither arrives it stays null, and save sends empty coordinates.
     */
    LatLng mCenter;
    /**
     * Handed to mAdapter at construction and afterwards only cleared and refilled in place, never
     * reassigned.
     */
    private List<MyCarBean> mCars = new ArrayList<>();
    private FenceRelateVehicleAdapter mAdapter;

    @Override
    public void initNavigationBar() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mFence = (Fence) getIntent().getSerializableExtra(C.key.FROM_FENCE_EDIT);
        mImei = getIntent().getStringExtra("imei");
        mCenter = getIntent().getParcelableExtra("latlng");
        getNavigation().setNavTitle(getString(mFence == null ? R.string.screens_device_fence_add : R.string.screens_device_fence_edit));
        if (mFence != null) {
            etName.setText(mFence.name);
            etRadius.setText(mFence.radius);
            btDelete.setVisibility(View.VISIBLE);
        }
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

    /**
     * No progress dialog here: the lookup runs quietly after the car list reply, and if it fails
     * mCenter stays null.
     */
    private void getCenter(String imei) {
        mSProxy.Method("GetCarDetail", imei);
    }

    @OnClick({R.id.bt_fence_save, R.id.bt_fence_delete})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_fence_save:
                save();
                break;
            case R.id.bt_fence_delete:
                delete();
                break;
        }
    }

    private void save() {
        String name = etName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast(getString(R.string.screens_device_fence_name_empty));
            return;
        }
        // Selected IMEIs are joined as comma-separated text, e.g. ["111","222"] becomes "111,222";
        // with none selected the string is empty.
        String imeis = TextUtils.join(",", mAdapter.getSelectImei());
        String radius = etRadius.getText().toString().trim();
        showProgressDialog("");
        if (mFence == null) {
            // Coordinates are sent as decimal strings; with no center, both go as empty strings.
            String lat = mCenter == null ? "" : "" + mCenter.latitude;
            String lng = mCenter == null ? "" : "" + mCenter.longitude;
            mSProxy.Method("AddFence", name, radius, imeis, lat, lng);
        } else {
            mSProxy.Method("UpdateFence", mFence.id, name, radius, imeis);
        }
    }

    private void delete() {
        showProgressDialog("");
        mSProxy.Method("DeleteFence", mFence.id);
    }

    @SuppressWarnings("unchecked")
    public void onEventMainThread(EventBusModel em) {
        if (em.flag == null) {
            return;
        }
        if ("FenceEditActivity.getCarList".equals(em.caller)) {
            if (em.flag.equals(C.message.getSuccessFlag("GetSimpleCarList"))) {
                closeProgressDialog();
                // Cleared before the code check, so an error reply leaves an empty list and shows
                // the empty text.
                mCars.clear();
                if (em.getCode() == 0) {
                    PackageModel pm = em.getData();
                    if (pm != null && pm.getData() != null) {
                        String center = null; // 使用中的车辆；没有时（如经销商）为第一辆
                        // Each VehicleBean is converted to a MyCarBean by serializing it to JSON
                        // and parsing that back.
                        for (VehicleBean vehicle : (List<VehicleBean>) pm.getData()) {
                            // MyCarBean 的字段与 VehicleBean 同名（imei、vehicleName、brandName、vehicleKindValue、status）
                            MyCarBean car = GsonUtil.GsonToBean(GsonUtil.GsonString(vehicle), MyCarBean.class);
                            // For a new fence, only the vehicle whose IMEI equals the imei extra
                            // is ticked; when editing, each vehicle whose IMEI is in mFence.imeis
                            // is ticked.
                            car.setSelected(mFence == null ? vehicle.imei != null && vehicle.imei.equals(mImei)
                                    : mFence.imeis.contains(vehicle.imei));
                            mCars.add(car);
                            if (car.isSelected()) { // 未滚动到的行不会绑定，勾选也要记下
                                mAdapter.getSelectImei().add(car.getImei() + "");
                            }
                            // The first vehicle is the fallback, and any vehicle with usageState 1
                            // overwrites it, so the last in-use vehicle wins; e.g. states
                            // [0,1,0,1] pick the fourth vehicle.
                            if (center == null || Integer.valueOf(1).equals(vehicle.usageState)) {
                                center = vehicle.imei;
                            }
                        }
                        // The lookup runs only for a new fence with no passed center and at least
                        // one vehicle.
                        if (mFence == null && mCenter == null && center != null) {
                            getCenter(center);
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
        } else if ("FenceEditActivity.getCenter".equals(em.caller)) {
            // Only a success with code 0 and a non-empty record updates mCenter; any other reply
            // to this lookup is dropped without a message.
            if (em.flag.equals(C.message.getSuccessFlag("GetCarDetail")) && em.getCode() == 0 && !em.getData().isNullRecord) {
                DeviceDetail detail = (DeviceDetail) em.getData().getData();
                MyLatLng position = new MyLatLng(detail.latitudeAsDouble(), detail.longitudeAsDouble());
                // The device position goes through gpsConversion, and its mLatLng becomes the
                // center that AddFence sends.
                mCenter = position.gpsConversion(position).mLatLng;
            }
        } else if (em.flag.equals(C.message.getSuccessFlag("AddFence")) || em.flag.equals(C.message.getSuccessFlag("UpdateFence"))
                || em.flag.equals(C.message.getSuccessFlag("DeleteFence"))) {
            // Add, update and delete share this branch. The server message is always shown, and
            // only code 0 sets RESULT_OK and closes the screen.
            closeProgressDialog();
            showToast(em.getData().msg);
            if (em.getCode() == 0) {
                setResult(RESULT_OK);
                finish();
            }
        } else if (em.flag.equals(C.message.getFailureFlag("AddFence")) || em.flag.equals(C.message.getFailureFlag("UpdateFence"))
                || em.flag.equals(C.message.getFailureFlag("DeleteFence"))) {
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
