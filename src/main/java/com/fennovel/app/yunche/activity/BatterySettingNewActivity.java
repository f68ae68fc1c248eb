/*
 * Lets the user pick a battery type, voltage and capacitance for the device named by the "imei"
 * extra, shows the resulting range in kilometres, and saves all four values. Each server call goes
 * through mSProxy.Method by request name, and its answer comes back as an EventBus event to
 * onEventMainThread, which branches on the event flag. The requests form a chain: the type list,
 * then the saved settings, then voltages for the selected type, then capacitances for type and
 * voltage, and last the kilometres for all three. Each response selects an entry and fires the
 * next request. Taps in the three grids restart the chain at their own level, and mBatterySetting
 * holds the current choice that Save sends.
 */
package com.fennovel.app.yunche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.CommonEtDialogActivity;
import com.fennovel.app.yunche.adapter.BatteryParmsAdapter;
import com.fennovel.app.yunche.entity.BatterySetting;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_battery_settings)
public class BatterySettingNewActivity extends BaseActivity {

    @ViewInject(R.id.rvBatteryF)
    RecyclerView rvBatteryF;

    @ViewInject(R.id.rvBatteryV)
    RecyclerView rvBatteryV;

    @ViewInject(R.id.rvBatteryType)
    RecyclerView rvBatteryType;

    private String mImei;

    @ViewInject(R.id.btn_save)
    Button btnSave;

    @ViewInject(R.id.btn_skip)
    Button btnSkip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // The adapters are created before the first request goes out, so the response handlers
        // always find them set when they call notifyDataSetChanged.
        initView();
        mImei = getIntent().getStringExtra("imei");
        // Starts the chain by asking for the type list; the saved settings are queried only after
        // that list arrives, so setBatteryInfo has entries to match against.
        getSettingInfo();
    }

    private void getSettingInfo() {
        mSProxy.Method("Query_Battery_Type", mImei);
    }

    @Override
    public void initNavigationBar() {

    }

    /**
     * Working selection: replaced by the query_Battery_Type_Info answer, then changed by taps and
     * by the voltage and capacitance responses; its fields are what Save sends.
     */
    BatterySetting mBatterySetting = new BatterySetting();

    private BatteryParmsAdapter batteryTypeAdapter;
    private BatteryParmsAdapter batteryVAdapter;
    private BatteryParmsAdapter batteryFAdapter;
    private BatteryParmsAdapter batteryKMAdapter;


    /**
     * Backing lists for the grids; the response handlers clear and refill these same instances, so
     * the list given to each adapter in initView stays the one being edited.
     */
    private List<BatterySetting> batteryTypeList = new ArrayList<>();
    private List<BatterySetting> batteryVList = new ArrayList<>();
    private List<BatterySetting> batteryFList = new ArrayList<>();

    private List<BatterySetting> batteryKMList = new ArrayList<>();

    private void initView() {
        // The type grid has 3 columns and the voltage and capacitance grids have 4; the third
        // constructor argument differs per grid (0, 1, 2).
        batteryTypeAdapter = new BatteryParmsAdapter(getBaseContext(), batteryTypeList, 0);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getBaseContext(), 3);
        rvBatteryType.setLayoutManager(gridLayoutManager);
        rvBatteryType.setAdapter(batteryTypeAdapter);

        batteryTypeAdapter.setCallBack(new BatteryParmsAdapter.CallBack() {
            @Override
            public void changeBtyType(int postion) {
                BatterySetting entity = batteryTypeList.get(postion);

                // Only the type changes on the working selection; voltage and capacitance keep
                // their old values, so setBatteryV and setBatteryF can reselect them if the new
                // type still offers them.
                mBatterySetting.setBatteryType(entity.getBatteryType());
                setBatteryInfo(mBatterySetting);
                // 获取电压
                getBatteryVType(entity.getBatteryType());
            }

            @Override
            public void changeBtyV(int postion) {
            }

            @Override
            public void changeBtyF(int postion, int position) {

            }
        });
        batteryVAdapter = new BatteryParmsAdapter(getBaseContext(), batteryVList, 1);
        GridLayoutManager gridLayoutManager1 = new GridLayoutManager(getBaseContext(), 4);
        rvBatteryV.setLayoutManager(gridLayoutManager1);
        rvBatteryV.setAdapter(batteryVAdapter);
        batteryVAdapter.setCallBack(new BatteryParmsAdapter.CallBack() {
            @Override
            public void changeBtyType(int postion) {
            }

            @Override
            public void changeBtyV(int postion) {
                BatterySetting batterySetting = batteryVList.get(postion);

                String typeName = batterySetting.getTypeName();
                mBatterySetting.setTypeName(typeName);
                // setBatteryV marks the entry whose name equals the tapped value and then requests
                // capacitances for the current type and that voltage.
                setBatteryV(batteryVList);
            }

            @Override
            public void changeBtyF(int postion, int position) {

            }
        });


        batteryFAdapter = new BatteryParmsAdapter(getBaseContext(), batteryFList, 2);
        GridLayoutManager gridLayoutManager2 = new GridLayoutManager(getBaseContext(), 4);
        rvBatteryF.setLayoutManager(gridLayoutManager2);
        rvBatteryF.setAdapter(batteryFAdapter);
        batteryFAdapter.setCallBack(new BatteryParmsAdapter.CallBack() {
            @Override
            public void changeBtyType(int postion) {
            }

            @Override
            public void changeBtyV(int postion) {
            }

            @Override
            public void changeBtyF(int tempPostion, int tempPosition) {
                // Only the second index is used to pick the entry; the selection flags are set
                // here directly rather than through setBatteryF.
                int batteryFCount = batteryFList.size();
                for (int i = 0; i < batteryFCount; i++) {
                    if (i == tempPosition) {
                        batteryFList.get(i).setSelected(true);
                    } else {
                        batteryFList.get(i).setSelected(false);
                    }
                }
                int capacitance = batteryFList.get(tempPosition).getCapacitance();
                mBatterySetting.setCapacitance(capacitance);
                batteryFAdapter.notifyDataSetChanged();

                // The kilometre answer to this request updates the label once the first kilometre
                // response has been passed over.
                getBatteryKMType(mBatterySetting.getBatteryType(), mBatterySetting.getTypeName(), mBatterySetting.getCapacitance());
            }
        });

    }

    /**
     * Parameters of the latest voltage and capacitance requests, written back into mBatterySetting
     * when the matching response arrives.
     */
    private String mBatteryType;
    private String mBatteryV;

    @OnClick({R.id.btn_skip, R.id.btn_save, R.id.tv_edit_batteryKM})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_edit_batteryKM:
                // Opens an input screen with request code 2000; the entered text comes back in
                // onActivityResult.
                Intent intent = new Intent(this, CommonEtDialogActivity.class);
                intent.putExtra("title", "修改里程");
                intent.putExtra("content", "手动输入里程");
                intent.putExtra("hint", "请输入里程");
                startActivityForResult(intent, 2000);
                break;
            case R.id.btn_skip:
                JumpToHome();
                break;
            case R.id.btn_save:
                // Capacitance and kilometre are ints turned into text by concatenation, for
                // example 20 becomes "20"; the reply is handled in the
                // Save_Battery_Type_For_Vehicle branch of onEventMainThread.
                mSProxy.Method("Save_Battery_Type_For_Vehicle", mImei, mBatterySetting.getBatteryType(), mBatterySetting.getTypeName(), mBatterySetting.getCapacitance() + "", mBatterySetting.getKilometre() + "");
                break;
        }
    }

    /**
     * EventBus calls this on the main thread for every posted EventBusModel; each block compares
     * the flag with the success or failure flag built from one request name. Only the
     * saved-settings and save requests handle failures; a failed list or kilometre query ends the
     * chain at that step.
     */
    public void onEventMainThread(EventBusModel event) {
        if (event.flag.equals(C.message.getSuccessFlag("query_Battery_Type_Info"))) {
            closeProgressDialog();
            PackageModel packageModel = event.getData();
            if (event.getCode() == 0) {
                // The loaded settings replace the working selection, and setBatteryInfo marks the
                // stored type and requests its voltages, which carries the chain on down to
                // kilometres.
                mBatterySetting = (BatterySetting) packageModel.getData();
                setBatteryInfo((BatterySetting) packageModel.getData());
            } else {
                showToast(event.getData().msg);
            }
        } else if (event.flag.equals(C.message.getFailureFlag("query_Battery_Type_Info"))) {
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(BatterySettingNewActivity.this, event.getCode()));
        }
        if (event.flag.equals(C.message.getSuccessFlag("Query_Battery_Type"))) {
            if (event.getCode() == 0) {
                PackageModel packageModel = event.getData();
                List<BatterySetting> mData = (List<BatterySetting>) packageModel.getData();
                batteryTypeList.clear();
                batteryTypeList.addAll(mData);
                batteryTypeAdapter.notifyDataSetChanged();
                // The settings query is sent only after the type list is filled, so the stored
                // type can be matched in it.
                getDefalutBatteryType();
            }
        }
        if (event.flag.equals(C.message.getSuccessFlag("Query_Voltage_By_Type"))) {
            if (event.getCode() == 0) {
                PackageModel packageModel = event.getData();
                List<BatterySetting> mData = (List<BatterySetting>) packageModel.getData();
                // mBatteryType holds the type of the last voltage request, so writing it back
                // keeps the selection's type in step with the voltages just received.
                mBatterySetting.setBatteryType(mBatteryType);
                batteryVList.clear();
                batteryVList.addAll(mData);
                setBatteryV(batteryVList);

            }
        }
        if (event.flag.equals(C.message.getSuccessFlag("QueryCapacitanceByTypeAndVoltage"))) {
            if (event.getCode() == 0) {
                PackageModel packageModel = event.getData();
                List<BatterySetting> mData = (List<BatterySetting>) packageModel.getData();
                // mBatteryV holds the voltage of the last capacitance request and is written back
                // for the same reason.
                mBatterySetting.setTypeName(mBatteryV);
                batteryFList.clear();
                batteryFList.addAll(mData);
                setBatteryF(batteryFList);
            }
        }

        if (event.flag.equals(C.message.getSuccessFlag("QueryKilometreByOtherParams"))) {
            if (event.getCode() == 0) {
                PackageModel packageModel = event.getData();
                BatterySetting mData = (BatterySetting) packageModel.getData();
                // the first response keeps the kilometre loaded with the device settings
                if (!isFirstTimeInto) {
                    tvBatteryKM.setText(mData.getKilometre() + "KM");
                    mBatterySetting.setKilometre(mData.getKilometre());
                } else {
                    isFirstTimeInto = false;
                }

            }
        }
        // On success the device list is told to refresh and the screen closes; a non-zero code or
        // the failure flag keeps the screen open with a toast.
        if (event.flag.equals(C.message.getSuccessFlag("Save_Battery_Type_For_Vehicle"))) {
            closeProgressDialog();
            if (event.getCode() == 0) {
                showToast("操作成功");
                JumpToHome();
            } else {
                showToast("操作失败");
            }
        } else if (event.flag.equals(C.message.getFailureFlag("Save_Battery_Type_For_Vehicle"))) {
            closeProgressDialog();
            showToast("操作失败");
        }
    }

    /**
     * Both Skip and a successful save end here; Skip sends nothing to the server, so the stored
     * settings stay as they were.
     */
    private void JumpToHome() {
        EventBusModel eventBusModel
                = new EventBusModel();
        eventBusModel.flag = "refreshDeviceList";
        eventBusModel.caller = "refreshDeviceList";
        EventBus.getDefault().post(eventBusModel);

        finish();
    }

    private void getDefalutBatteryType() {
        mSProxy.Method("query_Battery_Type_Info", mImei);
    }

    /**
     * Storing the type before the request lets the Query_Voltage_By_Type handler know which type
     * the answer belongs to.
     */
    private void getBatteryVType(String typeId) {
        mBatteryType = typeId;
        // 获取电压
        mSProxy.Method("Query_Voltage_By_Type", mImei, typeId);
    }

    private void getBatteryFType(String batteryType, String voltage) {
        mBatteryV = voltage;
        mSProxy.Method("QueryCapacitanceByTypeAndVoltage", mImei, batteryType, voltage);
    }

    /**
     * The voltage argument carries the voltage entry's typeName, and capacitance is sent as text.
     */
    private void getBatteryKMType(String type, String voltage, int capacitance) {
        mSProxy.Method("QueryKilometreByOtherParams", mImei, type, voltage, capacitance + "");
    }

    @ViewInject(R.id.tvBatteryKM)
    TextView tvBatteryKM;

    @ViewInject(R.id.tv_edit_batteryKM)
    TextView tvEditBatteryKM;

    /**
     * Marks the entry whose type equals the given one and clears the others; if none matches,
     * nothing is selected but voltages are still requested. The kilometre of the given setting is
     * shown too, e.g. 60 displays "60KM".
     */
    private void setBatteryInfo(BatterySetting mData) {
        String batteryType = mData.getBatteryType();
        for (BatterySetting entity : batteryTypeList) {
            if (entity.getBatteryType().equals(batteryType)) {
                entity.setSelected(true);
            } else {
                entity.setSelected(false);
            }
        }
        getBatteryVType(batteryType);
        batteryTypeAdapter.notifyDataSetChanged();
        tvBatteryKM.setText(mData.getKilometre() + "KM");
    }


    /**
     * Selects the voltage entry whose name matches the working selection. When none matches, for
     * example after switching to a type without the previous voltage, the first entry is chosen
     * and written back. Capacitances are then requested for the type and that voltage.
     */
    private void setBatteryV(List<BatterySetting> datas) {
        String batteryType = mBatterySetting.getTypeName();
        boolean isFindBatteryV = false;
        for (BatterySetting entity : datas) {
            if (entity.getTypeName().equals(batteryType)) {
                entity.setSelected(true);
                isFindBatteryV = true;
            } else {
                entity.setSelected(false);
            }
        }

        if (!isFindBatteryV) {
            datas.get(0).setSelected(true);
            mBatterySetting.setTypeName(datas.get(0).getTypeName());
        }
        getBatteryFType(mBatterySetting.getBatteryType(), mBatterySetting.getTypeName());
        batteryVAdapter.notifyDataSetChanged();
    }


    /**
     * Same pattern for capacitance: with a stored 20 and offered entries 12 and 15, entry 12 is
     * selected, the capacitance becomes 12, and kilometres are requested for 12.
     */
    private void setBatteryF(List<BatterySetting> mData) {
        int capacitance = mBatterySetting.getCapacitance();
        boolean isFindMatch = false;
        for (BatterySetting entity : mData) {
            if (entity.getCapacitance() == capacitance) {
                entity.setSelected(true);
                isFindMatch = true;
            } else {
                entity.setSelected(false);
            }
        }

        if (!isFindMatch) {
            mData.get(0).setSelected(true);
            mBatterySetting.setCapacitance(mData.get(0).getCapacitance());
        }
        getBatteryKMType(mBatterySetting.getBatteryType(), mBatterySetting.getTypeName(), mBatterySetting.getCapacitance());
        batteryFAdapter.notifyDataSetChanged();
    }

    /**
     * Only the QueryKilometreByOtherParams handler reads this flag, and its first successful
     * response sets it to false.
     */
    private boolean isFirstTimeInto = true;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so a destroyed activity receives no more
        // events.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from the mileage input (request 2000) with RESULT_OK are used. Empty text
        // leaves the kilometre unchanged, text that is not an integer shows a toast and also
        // leaves it unchanged, and "80" stores 80 and shows "80KM".
        if (requestCode == 2000) {
            if (resultCode == RESULT_OK) {
                String kmStr = data.getStringExtra("data");
                if (!TextUtils.isEmpty(kmStr)) {
                    try {
                        mBatterySetting.setKilometre(Integer.valueOf(kmStr));
                    } catch (NumberFormatException e) {
                        showToast("请输入续航里程");
                        return;
                    }
                    tvBatteryKM.setText(kmStr + "KM");
                }
            }
        }
    }
}
