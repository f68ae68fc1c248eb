/*
 * Lists nearby Bluetooth devices whose names contain "E5", lets the user pick one, and pairs and
 * connects it after the server accepts a "BluetoothPair" request for the IMEI. A tap stores the
 * chosen device and sends the request. The success event then either starts bonding or connects at
 * once through HidUtil. BlueBroadcastReceiver finishes the flow by watching bond-state and
 * input-profile connection broadcasts for the MAC passed in the intent. mBluetoothDevices backs
 * the adapter, and isClickConnectBle gates what the receiver reacts to. initBle must run before
 * searchBle so found devices and state changes are delivered, and onDestroy undoes both
 * registrations.
 */
package com.fennovel.app.modules.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.csy.bl.ble.BleManager;
import com.csy.bl.ble.hid.HidUtil;
import com.csy.bl.ble.listener.OnBleManagerListener;
import com.gyf.immersionbar.ImmersionBar;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.BluetoothDeviceAdapter;
import com.fennovel.app.utils.Functions;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * onCreate uses the injected views right after super.onCreate, so they must already be bound from
 * this layout by then.
 */
@ContentView(R.layout.activity_bluetooth_pair_e520_v3)
public class BluetoothPairE520V2Activity extends BaseActivity implements OnBleManagerListener {
    @ViewInject(R.id.ll_search_ble)
    LinearLayout llSearchBle;//搜索蓝牙的属性区
    @ViewInject(R.id.ll_open_bluetooth)
    LinearLayout llOpenBluetooth;//打开蓝牙的属性区
    /**
     * Passed to the adapter in onCreate and only changed in place (clear and add), followed by
     * notifyDataSetChanged, so the list and the adapter stay in step.
     */
    private List<BluetoothDevice> mBluetoothDevices = new ArrayList<>();
    private BluetoothDeviceAdapter bluetoothDeviceAdpt;//蓝牙设备adapter
    private Context mCtx;
    private BlueBroadcastReceiver mBroadcastReceiver;
    @ViewInject(R.id.iv_back)
    ImageView ivBack;
    @ViewInject(R.id.rl_top)
    RelativeLayout rlTop;
    @ViewInject(R.id.rv_bluetooth)
    RecyclerView rvBluetooth;
    @ViewInject(R.id.tv_skip)
    TextView tvSkip;
    private String mImei = "";//设备imei
    /**
     * Compared case-insensitively with a device address stripped of colons, so "AA:BB:CC:DD:EE:FF"
     * matches a stored "aabbccddeeff".
     */
    private String mMac = "";//设备mac
    /**
     * When true, the back arrow is hidden, the skip link is shown and the back key is swallowed,
     * so skip is the only way out.
     */
    private boolean isFromAddDev = false;
    /**
     * Chooses which of the two exits turnToHome takes after a successful connection.
     */
    private boolean hasOtherDev = false;
    /**
     * Set once a list item is tapped; the receiver ignores bond and connection broadcasts while it
     * is false, and it is cleared again after a connected or disconnected outcome.
     */
    private boolean isClickConnectBle = false;
    /**
     * The device picked from the list; pairAndConnectDev acts on it once the server reply arrives.
     */
    private BluetoothDevice mBluetoothDevice;
    private HidUtil mHidUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is what the BleManager and HidUtil singletons and the adapter
        // receive.
        mCtx = getApplicationContext();
        EventBus.getDefault().register(this);
        mImei = getIntent().getStringExtra("imei");
        mMac = getIntent().getStringExtra("action_mac");
        isFromAddDev = getIntent().getBooleanExtra("action_is_add_device", false);
        hasOtherDev = getIntent().getBooleanExtra("hadOtherVehicle", false);
        mHidUtil = HidUtil.getInstance(mCtx);
        bluetoothDeviceAdpt = new BluetoothDeviceAdapter(mCtx, mBluetoothDevices);
        LinearLayoutManager mLm = new LinearLayoutManager(mCtx, LinearLayoutManager.VERTICAL, false);
        rvBluetooth.setAdapter(bluetoothDeviceAdpt);
        rvBluetooth.setLayoutManager(mLm);
        setSwipeBackEnable(false);
        initView();
        // With Bluetooth off, only the "open Bluetooth" panel is shown; receiver registration and
        // discovery wait for bluetoothOn or a successful enable result.
        if (!BleManager.getInstance(mCtx).isEnabled()) {
            showBleDevListView(false);
        } else {
            showBleDevListView(true);
            initBle();
            searchBle();
        }
        initClick();
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this).transparentStatusBar().fitsSystemWindows(false).keyboardEnable(false).init();
    }

    private void initView() {
        // Pushes the top bar down by the status bar height, because initImmersionBar makes the
        // status bar transparent and does not fit system windows.
        int statusbarHeight = Functions.getstatusBarHeight(getApplicationContext());
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rlTop.getLayoutParams();
        params.setMargins(0, statusbarHeight, 0, 0);
        if (isFromAddDev) {
            ivBack.setVisibility(View.GONE);
            tvSkip.setVisibility(View.VISIBLE);
            tvSkip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(BluetoothPairE520V2Activity.this, MainActivity.class);
                    startActivity(intent);
                    EventBusModel model = new EventBusModel();
                    // caller and flag both carry the same string.
                    model.caller = model.flag = "switch_to_index";
                    EventBus.getDefault().post(model);
                    finish();
                }
            });
        } else {
            ivBack.setVisibility(View.VISIBLE);
            tvSkip.setVisibility(View.GONE);
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    //显示查找蓝牙设备的view;
    private void showBleDevListView(boolean isOpen) {
        if (isOpen) {
            llSearchBle.setVisibility(View.VISIBLE);
            llOpenBluetooth.setVisibility(View.GONE);
        } else {
            llSearchBle.setVisibility(View.GONE);
            llOpenBluetooth.setVisibility(View.VISIBLE);
        }
    }

    private void initClick() {
        bluetoothDeviceAdpt.setClickCallBack(new BluetoothDeviceAdapter.ClickCallBack() {
            @Override
            public void onItemClick(int pos) {
                // The progress dialog stays up across the server round trip and the pairing; every
                // success and failure path below closes it.
                showProgressDialog("蓝牙配对中，请稍等", true);
                mBluetoothDevice = mBluetoothDevices.get(pos);
                openBluetoothPair();
                isClickConnectBle = true;
            }
        });
    }

    @OnClick(value = {R.id.tv_open_bluetooth, R.id.tv_search_veh})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_open_bluetooth:
                // Request code 1 is what onActivityResult checks before starting the scan.
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
                break;
            case R.id.tv_search_veh:
                mBluetoothDevices.clear();
                searchBle();
                break;
            default:
                break;
        }
    }

    /**
     * Reached both from onCreate and from startBleScanDevice, so the null check keeps the receiver
     * from being registered twice.
     */
    private void initBle() {
        //注册广播监听蓝牙配对状态     注册广播接收
        IntentFilter filter = new IntentFilter();
        //每搜索到个设备广播一次
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        //状态改变广播一次
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // The input-device profile's connection-state action, given as a literal string; its
        // broadcast carries the HID connect result.
        filter.addAction("android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED");
        if (mBroadcastReceiver == null) {
            mBroadcastReceiver = new BlueBroadcastReceiver();
            registerReceiver(mBroadcastReceiver, filter);
        }
        BleManager.getInstance(mCtx).addOnBleManagerListener(this);
    }

    /**
     * With another vehicle already present, it posts "add_device_success" and then
     * "go_mycar_activity" and just finishes. Otherwise it opens MainActivity and posts
     * "switch_to_index", as the skip link does.
     */
    private void turnToHome() {
        if (hasOtherDev) {
            EventBusModel eModelNoCar = new EventBusModel();
            eModelNoCar.caller = eModelNoCar.flag = "add_device_success";
            EventBus.getDefault().post(eModelNoCar);
            EventBusModel eModel = new EventBusModel();
            eModel.caller = eModel.flag = "go_mycar_activity";
            EventBus.getDefault().post(eModel);
            finish();
        } else {
            startActivity(new Intent(this, MainActivity.class));
            EventBusModel model = new EventBusModel();
            model.caller = model.flag = "switch_to_index";
            EventBus.getDefault().post(model);
            finish();
        }
    }

    /**
     * Clears the old results, then cancels any running discovery before starting a new one, so
     * each search is a fresh scan whose hits arrive through searchBleDevice.
     */
    private void searchBle() {
        mBluetoothDevices.clear();
        bluetoothDeviceAdpt.notifyDataSetChanged();
        BleManager.getInstance(mCtx).cancelDiscovery();
        BleManager.getInstance(mCtx).startDiscovery();
    }

    private void openBluetoothPair() {
        // Sends the IMEI to the server; the reply comes back as an EventBusModel in
        // onEventMainThread.
        mSProxy.Method("BluetoothPair", mImei);
    }

    /**
     * Delivered on the main thread for every EventBusModel posted, including those this activity
     * posts itself, which match neither flag. On success code 0 it goes on to pairing. On a
     * nonzero code it closes the dialog and shows the server message. The failure flag only closes
     * the dialog.
     */
    public void onEventMainThread(EventBusModel eModel) {
        if (eModel.flag.equals(C.message.getSuccessFlag("BluetoothPair"))) {
            if (eModel.getCode() == 0) {
                BluetoothPairModel model = (BluetoothPairModel) eModel.getData();
                String mac = model.msg;
                pairAndConnectDev();
            } else {
                closeProgressDialog();
                String msg = eModel.msg;
                ToastUtil.showToast(getBaseContext(), msg);
            }
        } else if (eModel.flag.equals(C.message.getFailureFlag("BluetoothPair"))) {
            closeProgressDialog();
        }
    }

    /**
     * An unbonded device starts bonding and the dialog stays open until the receiver sees the bond
     * and connection broadcasts. A bonded device is connected at once and the dialog closes here,
     * leaving the connection result to the receiver. Any exception is logged and the dialog
     * closed.
     */
    private void pairAndConnectDev() {
        try {
            if (!mHidUtil.isBonded(mBluetoothDevice)) {
                mHidUtil.pair(mBluetoothDevice);
            } else {
                mHidUtil.connect(mBluetoothDevice);
                closeProgressDialog();
            }
        } catch (Exception e) {
            LogUtil.e("pairAndConnectDev", e.getMessage());
            closeProgressDialog();
        }
    }

    @Override
    protected void onDestroy() {
        // Mirrors initBle and onCreate registration; the receiver is unregistered only if initBle
        // ever created it.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        BleManager.getInstance(mCtx).cancelDiscovery();
        BleManager.getInstance(mCtx).removeOnBleManagerListener(this);
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
    }


    @Override
    public void bluetoothOn() {
        // Bluetooth turned on while this screen is open takes the same path as a successful enable
        // request.
        startBleScanDevice();
    }

    @Override
    public void bluetoothOff() {
        showBleDevListView(false);
        BleManager.getInstance(mCtx).cancelDiscovery();
    }

    @Override
    public void startScanDevice() {
        LogUtil.e("BluetoothPairE520V2Activity---startScanDevice");
    }

    @Override
    public void endScanDevice() {
        LogUtil.e("BluetoothPairE520V2Activity---endScanDevice");
    }

    @Override
    public void scanTimeOut() {

    }

    @Override
    public synchronized void searchBleDevice(BluetoothDevice device) {
        Log.e("bluetooth-found", device.getName() + "");

        //过滤到符合条件的并且要没添加过的设备
        String name = device.getName();
        if (!TextUtils.isEmpty(name) && name.contains("E5") && !mBluetoothDevices.contains(device)) {
            mBluetoothDevices.add(device);
            bluetoothDeviceAdpt.notifyDataSetChanged();
        }
    }

    @Override
    public void initNavigationBar() {
    }

    @Override
    public void disconnect(boolean isDisUser) {
    }

    @Override
    public void getData(String data) {
    }

    @Override
    public void connectionSuccess() {
    }

    @Override
    public void connectionFailed(boolean i) {
    }

    @Override
    public void cmdTimeTimeOut(int cmd) {
    }

    @Override
    protected void onActivityResult(int i, int i1, Intent intent) {
        super.onActivityResult(i, i1, intent);
        // Only the enable request started with code 1, and only when the user accepted, starts the
        // scan.
        if (i == 1 && i1 == RESULT_OK) {
            startBleScanDevice();
        }
    }

    private void startBleScanDevice() {
        showBleDevListView(true);
        initBle();
        searchBle();
    }

    @Override
    public void onBackPressed() {
        //从添加设备流程进入时屏蔽返回键
        if (isFromAddDev) {

        } else {
            super.onBackPressed();
        }
    }

    class BlueBroadcastReceiver extends BroadcastReceiver {
        private static final String TAG = "E520V2Activity";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "onReceive:" + action);
            if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    // Colons are stripped so the address can be compared with mMac.
                    String deviceAddress = device.getAddress().replace(":", "");
                    if (isClickConnectBle) {
                        //匹配上了绑定过的设备
                        if (mMac.equalsIgnoreCase(deviceAddress)) {
                            // Only BOND_BONDED triggers the connect; other bond states wait for a
                            // later broadcast. Any bond change on a different address while a tap
                            // is pending closes the dialog with a mismatch toast, and the flag
                            // stays set.
                            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                                mHidUtil.connect(device);
                            }
                        } else {
                            //服务器数据匹配上了,蓝牙设备不匹配
                            closeProgressDialog();
                            showToast("配对失败,蓝牙设备不匹配");
                        }
                    }
                }
            } else if (action.equals("android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED")) {
                // A missing state extra counts as disconnected.
                int state = intent.getIntExtra("android.bluetooth.profile.extra.STATE", BluetoothProfile.STATE_DISCONNECTED);
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.i(TAG, "state=" + state + ",device=" + device);
                String deviceAddress = device.getAddress().replace(":", "");

                // Success needs all three: connected state, matching MAC and a pending tap.
                // turnToHome finishes the activity before the flag is cleared.
                if (state == BluetoothProfile.STATE_CONNECTED && mMac.equalsIgnoreCase(deviceAddress) && isClickConnectBle) {

                    closeProgressDialog();
                    showToast("配对成功");
                    //跳转到首页面
                    turnToHome();
                    isClickConnectBle = false;
                } else if (state == BluetoothProfile.STATE_DISCONNECTED && mMac.equalsIgnoreCase(deviceAddress) && isClickConnectBle) {
                    closeProgressDialog();
                    showToast("配对失败");
                    isClickConnectBle = false;
                }
            }
        }
    }
}
