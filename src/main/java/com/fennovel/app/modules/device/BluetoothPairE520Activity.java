/*
 * Asks the user to turn Bluetooth on when the screen opens and, when the button is tapped, sends a
 * BluetoothPair command through the service proxy for the device whose imei came in the intent.
 * The reply arrives through EventBus on the main thread, which closes the progress dialog opened
 * for the request and shows the returned message.
 */
package com.fennovel.app.modules.device;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

/**
 * 蓝牙配对
 * 
 */
@ContentView(R.layout.activity_bluetooth_pair_e520)
public class BluetoothPairE520Activity extends BaseActivity {

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("蓝牙配对");
    }

    @ViewInject(R.id.btn_bluetooth_pair)
    Button btnBluetoothPair;

    private String mImei = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // getStringExtra returns null when the imei extra is absent, replacing the "" default.
        mImei = getIntent().getStringExtra("imei");
        checkBluetooth();
    }

    private void checkBluetooth() {
        // Shows the system prompt to enable Bluetooth, using request code 1.
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(intent, 1);
    }

    @OnClick({ R.id.btn_bluetooth_pair })
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.btn_bluetooth_pair:
                openBluetoothPair();
                break;

            default:
                break;
        }
    }

    /**
     * 开始配对
     */
    private void openBluetoothPair() {
        // The dialog stays open until a BluetoothPair success or failure event closes it in
        // onEventMainThread.
        showProgressDialog("开启配对模式中");
        mSProxy.Method("BluetoothPair", mImei);
    }

    /**
     * Unlike the navigation screen, there is no caller check, so any BluetoothPair reply closes
     * the dialog. Code 0 shows the reply's msg through showToast, any other code shows the same
     * field through ToastUtil, and a failure event only closes the dialog.
     */
    public void onEventMainThread(EventBusModel eventbus) {
        if (eventbus.flag.equals(C.message.getSuccessFlag("BluetoothPair"))) {
            closeProgressDialog();
            if (eventbus.getCode() == 0) {
                showToast(eventbus.getData().msg);
            } else {
                String errorMsg = eventbus.getData().msg;
                ToastUtil.showToast(getBaseContext(), errorMsg);
            }
        } else if (eventbus.flag.equals(C.message.getFailureFlag("BluetoothPair"))) {
            closeProgressDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
