/*
 * Lists the device's battery types from Query_Battery_Type and hands the tapped one to other
 * screens by posting it in an updateBatterySetting event, then closes. The request is sent from
 * onCreate, and the answer comes back through EventBus into onEventMainThread, which appends it to
 * the list the adapter shows. The right navigation button closes the screen without posting
 * anything.
 */
package com.fennovel.app.yunche.activity;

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

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：电池类型参数
 */
@ContentView(R.layout.battery_type_activity)
public class BatteryTypeActivity extends BaseActivity {
    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("电池类型");
        getNavigation().getRightButton().setTextColor(Color.parseColor("#868686"));
        // Closing through this button posts no event, so subscribers see no change.
        getNavigation().getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @ViewInject(R.id.listView)
    ListView listView;

    @ViewInject(R.id.viewDiv)
    View viewDiv;

    private String mImei;
    private List<BatterySetting> mBatterySettings;
    private BatteryTypeAdapter mBatteryTypeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        viewDiv.setVisibility(View.GONE);

        mImei = getIntent().getStringExtra("imei");

        mBatterySettings = new ArrayList<>();
        mBatteryTypeAdapter = new BatteryTypeAdapter(mBatterySettings, this, 0);
        listView.setAdapter(mBatteryTypeAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped entry is stored in mBatterySetting because JumpFinish reads it from
                // there.
                mBatterySetting = mBatterySettings.get(position);
                JumpFinish();
            }
        });

        getInfo();
    }

    private void getInfo() {
        mSProxy.Method("Query_Battery_Type", mImei);
    }

    private BatterySetting mBatterySetting;

    private void setBatteryInfo(BatterySetting setting) {

    }

    private void JumpFinish() {
        // Posts the chosen BatterySetting object itself as data, then finishes.
        EventBusModel updateBatterySetting = new EventBusModel();
        updateBatterySetting.flag = "updateBatterySetting";
        updateBatterySetting.caller = "updateBatterySetting";
        updateBatterySetting.data = mBatterySetting;
        EventBus.getDefault().post(updateBatterySetting);

        finish();
    }

    public void onEventMainThread(EventBusModel event) {
        if (event.flag.equals(C.message.getSuccessFlag("Query_Battery_Type"))) {
            closeProgressDialog();
            PackageModel packageModel = event.getData();
            if (event.getCode() == 0) {
                // Entries are appended without clearing; the request is sent only once, from
                // onCreate, so the list is filled only once.
                mBatterySettings.addAll((List<BatterySetting>) packageModel.getData());
                mBatteryTypeAdapter.notifyDataSetChanged();
            } else {
                showToast(event.getData().msg);
            }
        } else if (event.flag.equals(C.message.getFailureFlag("Query_Battery_Type"))) {
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(BatteryTypeActivity.this, event.getCode()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
