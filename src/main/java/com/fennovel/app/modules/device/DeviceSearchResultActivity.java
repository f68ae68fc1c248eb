/*
 * Fetches the whole vehicle list once on creation and filters it on the device by the keyword
 * extra, instead of asking the server to search. The reply arrives on the EventBus and is filtered
 * through matches into mResults. ResultAdapter reads mResults directly, so every change to that
 * list must be followed by notifyDataSetChanged. Tapping a row opens the vehicle detail screen
 * with that row's IMEI.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 设备搜索结果：取自己的车辆列表（GetCarDetailList），留下 IMEI 以关键字结尾或名称包含关键字的车辆。
 * 点一行打开车辆详情。extra "KeyWord"（IMEI 后 5 位或设备名称）。
 */
@ContentView(R.layout.activity_device_search_result)
public class DeviceSearchResultActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.lv_search_result)
    ListView lvResult;
    @ViewInject(R.id.tv_search_result_empty)
    TextView tvEmpty;

    private String mKeyWord;
    /**
     * Filled only by onEventMainThread and cleared first on every success reply, so a repeated
     * reply replaces the results rather than adding to them.
     */
    private List<Device> mResults = new ArrayList<>();
    private ResultAdapter mAdapter = new ResultAdapter();

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(getString(R.string.screens_device_search_result));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mKeyWord = getIntent().getStringExtra("KeyWord");
        lvResult.setAdapter(mAdapter);
        lvResult.setOnItemClickListener(this);
        // Hidden until the first reply, so the empty text does not appear while the list is still
        // loading.
        tvEmpty.setVisibility(View.GONE);
        getCarDetailList();
    }

    private void getCarDetailList() {
        showProgressDialog("");
        mSProxy.Method("GetCarDetailList");
    }

    @SuppressWarnings("unchecked")
    public void onEventMainThread(EventBusModel em) {
        if (em.flag == null || !"DeviceSearchResultActivity.getCarDetailList".equals(em.caller)) {
            return;
        }
        if (em.flag.equals(C.message.getSuccessFlag("GetCarDetailList"))) {
            closeProgressDialog();
            // Cleared before the code check, so an error reply empties the list and shows the
            // empty text alongside the error toast.
            mResults.clear();
            if (em.getCode() == 0) {
                PackageModel pm = em.getData();
                if (pm != null && pm.getData() != null) {
                    // The cast relies on the GetCarDetailList package holding a List of Device.
                    for (Device device : (List<Device>) pm.getData()) {
                        if (matches(device)) {
                            mResults.add(device);
                        }
                    }
                }
            } else {
                showToast(RetCode.getCodeMsg(getApplication(), em.getCode()));
            }
            mAdapter.notifyDataSetChanged();
            tvEmpty.setVisibility(mResults.isEmpty() ? View.VISIBLE : View.GONE);
        } else if (em.flag.equals(C.message.getFailureFlag("GetCarDetailList"))) {
            closeProgressDialog();
            showToast(getString(R.string.protocol_send_failure_and_error_code));
        }
    }

    /**
     * For example, keyword "12345" matches IMEI "860000012345" by suffix and name "Car12345A" by
     * substring. Matching is case-sensitive. An empty keyword matches every device that has a
     * non-null IMEI or name.
     */
    private boolean matches(Device device) {
        return (device.imei != null && device.imei.endsWith(mKeyWord))
                || (device.vehicleName != null && device.vehicleName.contains(mKeyWord));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        bundle.putString("imei", mResults.get(position).imei);
        startActivity(VehicleDetailActivity.class, bundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private class ResultAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mResults.size();
        }

        @Override
        public Device getItem(int position) {
            return mResults.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView but looks up the two text views again on every call instead of
         * caching them.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_device_search_result, parent, false);
            }
            Device device = mResults.get(position);
            ((TextView) convertView.findViewById(R.id.tv_result_name)).setText(device.getVehicleName());
            ((TextView) convertView.findViewById(R.id.tv_result_imei)).setText("IMEI:" + device.imei);
            return convertView;
        }
    }
}
