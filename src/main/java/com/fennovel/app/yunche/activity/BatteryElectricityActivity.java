/*
 * Lists capacity options for the battery type and voltage in the incoming BatterySetting and
 * returns the one chosen. onCreate binds an adapter to an initially empty list and requests
 * QueryCapacitanceByTypeAndVoltage; a successful reply appends the results and refreshes the list.
 * Tapping a row posts updateBatterySetting with that row and finishes. The viewDiv entry opens
 * BatteryDivSettingActivity with flag 0 for a custom value. Any updateBatterySetting event seen
 * here, including the one that screen posts, also finishes this activity.
 */
package com.fennovel.app.yunche.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.yunche.adapter.BatteryTypeAdapter;
import com.fennovel.app.yunche.entity.BatterySetting;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.battery_type_activity)
public class BatteryElectricityActivity extends BaseActivity {
    @ViewInject(R.id.listView)
    ListView listView;
    private List<BatterySetting> mBatterySettings;
    private BatterySetting mBatterySetting;
    private BatteryTypeAdapter mBatteryTypeAdapter;
    @ViewInject(R.id.viewDiv)
    View viewDiv;

    private String mImei;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("额定电容");
        getNavigation().getRightButton().setTextColor(Color.parseColor("#868686"));
        getNavigation().getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BatteryElectricityActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mImei = getIntent().getStringExtra("imei");
        // The adapter shares this list, so the list must exist before the adapter is built and is
        // afterwards only added to, never replaced.
        mBatterySettings = new ArrayList<>();
        mBatterySetting = (BatterySetting) getIntent().getSerializableExtra("mBatterySetting");
        mBatteryTypeAdapter = new BatteryTypeAdapter(mBatterySettings, BatteryElectricityActivity.this, 2);
        listView.setAdapter(mBatteryTypeAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row replaces the incoming setting entirely, so the server's object is
                // posted, not the one from the intent.
                mBatterySetting = mBatterySettings.get(position);
                JumpFinish();
            }
        });
        getInfo();
    }

    private void getInfo() {
        // The query uses the battery type and type name from the setting that came with the
        // intent.
        mSProxy.Method("QueryCapacitanceByTypeAndVoltage", mImei, mBatterySetting.getBatteryType(), mBatterySetting.getTypeName());
    }

    @OnClick(R.id.viewDiv)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.viewDiv:
                JumpDiv();
                break;
        }
    }

    private void JumpDiv() {
        Intent intent = new Intent(BatteryElectricityActivity.this, BatteryDivSettingActivity.class);
        // Passes the incoming setting, or the last tapped one; flag 0 puts the next screen in
        // capacity mode.
        intent.putExtra("mBatterySetting", mBatterySetting);
        intent.putExtra("flag", 0);
        startActivity(intent);
    }

    private void JumpFinish() {
        EventBusModel<BatterySetting> mEventBusModel = new EventBusModel<>();
        mEventBusModel.flag = "updateBatterySetting";
        mEventBusModel.caller = "updateBatterySetting";
        mEventBusModel.data = mBatterySetting;
        EventBus.getDefault().post(mEventBusModel);
        finish();
    }

    private void setBatteryInfo(BatterySetting batterySetting) {
    }

    public void onEventMainThread(EventBusModel model) {
        if (model.flag.equals(C.message.getSuccessFlag("QueryCapacitanceByTypeAndVoltage"))) {
            closeProgressDialog();
            PackageModel packageModel = model.getData();
            if (model.getCode() == 0) {
                // Results are appended to the list the adapter holds, and notifyDataSetChanged
                // then redraws the rows.
                mBatterySettings.addAll((List<BatterySetting>) packageModel.getData());
                mBatteryTypeAdapter.notifyDataSetChanged();
            } else {
                showToast(model.getData().msg);
            }
        } else if (model.flag.equals(C.message.getFailureFlag("QueryCapacitanceByTypeAndVoltage"))) {
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this, model.getCode()));
        } else if (model.flag.equals("updateBatterySetting") || model.caller.equals("updateBatterySetting")) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
