/*
 * Lists the user's vehicles and keeps that list in step with the server over the event bus. Each
 * resume sends GetSimpleCarList through mSProxy, and onEventMainThread refills mDevices from the
 * reply. mDevices is the same list the adapter was built on. A missing or empty reply sends the
 * user to the add-device screen instead. The adapter also gets the handler, and a 0x42 message on
 * it asks the server to switch the vehicle in use; a successful switch triggers another list
 * request.
 */
package com.fennovel.app.yunche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fennovel.app.R;
import com.fennovel.app.common.AppManager;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.VehicleBean;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.DeviceAddActivity;
import com.fennovel.app.yunche.adapter.MyCarsAdapter;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.acticity_my_cars)
public class MyCarsActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.mListView)
    private ListView mListView;

    private MyCarsAdapter mAdapter;
    private List<VehicleBean> mDevices;
    private int mCurrentCarIndex;

    /**
     * A 0x42 message carries a row index in arg1. The IMEI at that index in mDevices is sent with
     * UpdateUsageState, so the index must still be valid for the current list.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0x42:
                    mSProxy.Method("UpdateUsageState", mDevices.get(msg.arg1).imei);
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before any request is sent means the replies handled by onEventMainThread
        // are not missed; onDestroy unregisters.
        EventBus.getDefault().register(this);
        initData();
    }

    private void initData() {
        mDevices = new ArrayList<>();
        // The adapter and this activity share the mDevices instance, so later code changes the
        // list in place with clear and addAll rather than replacing it.
        mAdapter = new MyCarsAdapter(mDevices, this, handler);

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent mIntent = new Intent(MyCarsActivity.this, MyCarDetailsActivity.class);
                mIntent.putExtra("position", i);
                // The row's vehicle is passed as a Serializable extra, so the cast only holds if
                // VehicleBean is serializable.
                mIntent.putExtra("device", (Serializable) mDevices.get(i));
                startActivity(mIntent);
            }
        });

        // The dialog stays up until a GetSimpleCarList reply of either kind, or an
        // UpdateUsageState failure, closes it. The request itself is sent from onResume, which
        // runs after onCreate.
        showProgressDialog("请稍后");
    }

    private void getCarDetailList() {
        mSProxy.Method("GetSimpleCarList");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to this screen reloads the list, so changes made on other screens show up
        // here.
        getCarDetailList();
    }

    public void onEventMainThread(EventBusModel em) {
        if (em.flag.equals(C.message.getSuccessFlag("GetSimpleCarList"))) {
            closeProgressDialog();
            PackageModel pm = em.getData();
            if (em.getCode() == 0) {
                // A successful reply with no vehicles clears the whole activity stack and opens
                // the add-device screen with shouldGoLogin set. The return keeps the current rows
                // untouched.
                if (pm.getData() == null || ((List<VehicleBean>)pm.getData()).size() == 0) {
                    AppManager.finishAllActivity();
                    Intent mIntent = new Intent(this, DeviceAddActivity.class);
                    mIntent.putExtra("shouldGoLogin", true);
                    startActivity(mIntent);
                    return;
                }

                mDevices.clear();
                mDevices.addAll((List<VehicleBean>)pm.getData());
                mAdapter.notifyDataSetChanged();
            }
        } else if (em.flag.equals(C.message.getFailureFlag("GetSimpleCarList"))) {
            closeProgressDialog();
            ToastUtil.showToast(this, RetCode.getCodeMsg(this, em.getCode()));
        } else if (em.flag.equals(C.message.getSuccessFlag("UpdateUsageState"))) {
            em.getData();
            // Only a zero code reloads the list; a non-zero code under the success flag does
            // nothing here.
            if (em.getCode() == 0) {
                mSProxy.Method("GetSimpleCarList");
            }
        } else if (em.flag.equals(C.message.getFailureFlag("UpdateUsageState"))) {
            closeProgressDialog();
            ToastUtil.showToast(this, RetCode.getCodeMsg(this, em.getCode()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initNavigationBar() {

    }

    @Override
    @OnClick({R.id.views_nav_menu_btn, R.id.viewRight})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.views_nav_menu_btn:
                finish();
                break;
            case R.id.viewRight:
                startActivity(new Intent(this, MipcaActivityCapture.class));
                break;
        }
    }

    /**
     * Marks the row whose IMEI matches d's, ignoring case, with usageState 0 and every other row
     * with 1, then redraws. A null device leaves the list as it is.
     */
    public void setCurrentCarUsing(Device d) {
        if (d == null)
            return;

        for (int i = 0; i < mDevices.size(); i++) {
            if (d.imei.equalsIgnoreCase(mDevices.get(i).imei)) {
                mDevices.get(i).usageState = (0);
            } else {
                mDevices.get(i).usageState = (1);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Splits str into groups of four characters separated by single spaces. For "123456789", count
     * is 9/4+1 = 3, giving "1234", " 5678" and " 9", so the result is "1234 5678 9". Null input
     * gives an empty string.
     */
    public static String addComma(String str) {
        if (str == null) return "";

        String strTemp = "";//定义一个新字符串保存添加好空格的字符串

        int count = (str.length() % 4 == 0) ? (str.length() / 4) : (str.length() / 4 + 1);//将字符串按每4个字符切分后的段数
        for (int i = 0, j; i < count; i++) {
            j = i * 4 + 4;//本段在字符串中的结束位置
            // The last group may be shorter than four characters, and clamping j keeps substring
            // inside the string.
            if (j >= str.length()) {
                j = str.length();
            }//最后一段取到字符串末尾
            if (i == 0)//第一段不添加空格
            {
                strTemp += str.substring(i, j);
            } else {//其他段前添加空格
                strTemp += " " + str.substring(i * 4, j);
            }
        }

        return strTemp;

    }
}
