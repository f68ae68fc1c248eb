/*
 * Takes a custom battery value typed by the user and stores it in the BatterySetting passed in the
 * intent: a capacity in AH when the "flag" extra is 0, or a range in KM when it is 1. On confirm,
 * the text is parsed as an int and written to the setting's capacitance or kilometre. The setting
 * is then posted on EventBus as updateBatterySetting, tagged toBatteryKilometreActivity, and the
 * screen finishes. Empty or non-numeric input shows a prompt and keeps the screen open.
 */
package com.fennovel.app.yunche.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.yunche.adapter.BatteryTypeAdapter;
import com.fennovel.app.yunche.entity.BatterySetting;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.List;

@ContentView(R.layout.battery_div_setting_activity)
public class BatteryDivSettingActivity extends BaseActivity {
    @ViewInject(R.id.listView)
    ListView listView;
    private List<BatterySetting> mBatterySettings;
    private BatterySetting mBatterySetting;
    private BatteryTypeAdapter mBatteryTypeAdapter;

    @ViewInject(R.id.tvRight)
    TextView tvRight;
    private String mImei;
    private int mFlag;//0-自定义电容，1-自定义续航里程
    @ViewInject(R.id.tvValue)
    EditText tvValue;

    @Override
    public void initNavigationBar() {
        // The right navigation button only closes this screen and posts nothing.
        getNavigation().getRightButton().setTextColor(Color.parseColor("#868686"));
        getNavigation().getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BatteryDivSettingActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // The default 0 selects capacity mode when the caller passes no flag. Any other value than
        // 0 or 1 leaves hint, unit and title unset and posts the setting unchanged.
        mFlag=getIntent().getIntExtra("flag",0);
        if(mFlag==0) {
            tvValue.setHint("额定电容");
            tvRight.setText("AH");
            getNavigation().setNavTitle("自定义电容");
        }else if(mFlag==1) {
            tvValue.setHint("续航里程");
            tvRight.setText("KM");
            getNavigation().setNavTitle("自定义里程");
        }
        mImei = getIntent().getStringExtra("imei");
        // The object sent by the previous screen is changed in place, and that same object is
        // posted back.
        mBatterySetting = (BatterySetting) getIntent().getSerializableExtra("mBatterySetting");
    }

    private void getInfo() {
        mSProxy.Method("Query_Battery_Type", mImei);
    }

    @OnClick(R.id.btSure)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btSure:
                JumpFinish();
                break;
        }
    }

    private void JumpFinish() {
        // Trimming makes input of only spaces count as empty.
        String itemValue=tvValue.getText().toString().trim();
        if(itemValue.equals("")){
            if(mFlag==0) {
                showToast("请输入额定电容");
            }else if(mFlag==1) {
                showToast("请输入续航里程");
            }
            return;
        }
        // Integer.parseInt throws NumberFormatException for non-digits or for values past the int
        // range, e.g. "3000000000"; the catch below shows the prompt instead.
        try {
        if(mFlag==0) {
            mBatterySetting.setCapacitance(Integer.parseInt(itemValue));
        }else if(mFlag==1) {
            mBatterySetting.setKilometre(Integer.parseInt(itemValue));
        }
        } catch (NumberFormatException e) {
            if(mFlag==0) {
                showToast("请输入额定电容");
            }else if(mFlag==1) {
                showToast("请输入续航里程");
            }
            return;
        }
        // BatteryElectricityActivity finishes on an updateBatterySetting event, so that screen
        // closes along with this one.
        EventBusModel<BatterySetting> mEventBusModel = new EventBusModel<>();
        mEventBusModel.flag = "updateBatterySetting";
        mEventBusModel.caller = "updateBatterySetting";
        mEventBusModel.tag = "toBatteryKilometreActivity";
        mEventBusModel.data = mBatterySetting;
        EventBus.getDefault().post(mEventBusModel);
        finish();
    }

    /**
     * Left empty on purpose: greenrobot EventBus throws on register when the subscriber has no
     * onEvent method, so this keeps the register call in onCreate working.
     */
    public void onEventMainThread(EventBusModel model) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
