/*
 * Lets the user choose auto or manual arming for the device named by the "imei" extra, switch the
 * phone's Bluetooth, and switch the device's own Bluetooth. onCreate reads the extras, hides the
 * device Bluetooth row for two model types, queries the current mode and adds a BLE listener. Each
 * request goes through the service proxy, and its reply returns through onEventMainThread, matched
 * by success or failure flags for getVehicle_StartupWay, SendCustomInstructDeviceBle and
 * update_VehicleStartupWay. startupType holds the pending choice and confirmedStartupType holds
 * the last one the server accepted, so a failed update rolls back. On destroy the listener is
 * removed, and if hasChnanged is set, a mode_change_success event carries startupType to other
 * subscribers.
 */
package com.fennovel.app.yunche.activity;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.csy.bl.ble.BleManager;
import com.csy.bl.ble.common.utils.BleUtil;
import com.csy.bl.ble.listener.OnBleManagerListener;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.AutoSetting;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.yunche.entity.UpdateVehicleStartupWay;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_auto_lock)
public class AutoLockActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.ivAuto)
    ImageView ivAuto;
    @ViewInject(R.id.ivHand)
    ImageView ivHand;
    @ViewInject(R.id.cbBle)
    CheckBox cbBle;
    @ViewInject(R.id.cbDeviceBle)
    CheckBox cbDeviceBle;
    /**
     * Mode code: "0" is auto and "1" is manual. It is set on tap, before the server answers.
     */
    private String startupType;
    /**
     * Last mode the server confirmed; it is copied back into startupType when an update fails.
     */
    private String confirmedStartupType;
    private String mImei;
    @ViewInject(R.id.rl_dev_ble)
    RelativeLayout rlDevBle;
    /**
     * Model type from the "mcType" extra. E520 and ET505 (case-insensitive) hide the device
     * Bluetooth row and trigger ble_model_change after a successful update.
     */
    private String mcType="";
    /**
     * Checked state of the device box right after the tap; a rejected or failed reply sets the box
     * to its opposite, which is the state before the tap.
     */
    private boolean curentDeviceStatus=false;
    /**
     * Kept so that onDestroy can remove this same listener instance from the BleManager returned
     * by getInstance.
     */
    private OnBleManagerListener mBleListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mImei = getIntent().getStringExtra("imei");
        mcType = getIntent().getStringExtra("mcType");
        initView();
        getStatus();
        // Of all the callbacks, only bluetoothOn and bluetoothOff do anything; both refresh the
        // phone Bluetooth box.
        initBleListener();
    }

    private void initBleListener() {
        BleManager.getInstance(this).addOnBleManagerListener(mBleListener = new OnBleManagerListener() {
            @Override
            public void searchBleDevice(BluetoothDevice device) {

            }

            @Override
            public void disconnect(boolean isActiveDisConnected) {

            }

            @Override
            public void connectionSuccess() {

            }

            @Override
            public void connectionFailed(boolean isNeedReconnect) {

            }

            @Override
            public void startScanDevice() {

            }

            @Override
            public void endScanDevice() {

            }

            @Override
            public void getData(String data) {

            }

            @Override
            public void scanTimeOut() {

            }

            @Override
            public void bluetoothOn() {
                // Reads the adapter's actual state rather than assuming it is on, so the box
                // matches what BleUtil reports.
                cbBle.setChecked(BleUtil.isBleEnable(getApplicationContext()));
            }

            @Override
            public void bluetoothOff() {
                cbBle.setChecked(BleUtil.isBleEnable(getApplicationContext()));
            }

            @Override
            public void cmdTimeTimeOut(int cmdId) {

            }
        });
    }

    private void initView() {
        // The phone Bluetooth box starts from the adapter's current state, not from the layout.
        cbBle.setChecked(BleUtil.isBleEnable(this));
        getNavigation().setNavTitle("自动设防");
        // Calling equalsIgnoreCase on the constant keeps this check working when the mcType extra
        // is absent and mcType is null.
        if("E520".equalsIgnoreCase(mcType)||"ET505".equalsIgnoreCase(mcType)){
            rlDevBle.setVisibility(View.GONE);
        }
    }

    @Override
    public void initNavigationBar() {

    }

    @Override
    @OnClick({R.id.flAuto, R.id.flHand,R.id.cbBle,R.id.cbDeviceBle})
    public void onClick(View v) {
        switch (v.getId()) {
            // Only startupType changes here; the check images move only after a successful update
            // reply.
            case R.id.flAuto:
                showProgressDialog("请稍后");
                startupType = "0";
                mSProxy.Method("update_VehicleStartupWay", mImei, startupType);
                break;
            case R.id.flHand:
                showProgressDialog("请稍后");
                startupType = "1";
                mSProxy.Method("update_VehicleStartupWay", mImei, startupType);
                break;
            case R.id.cbBle:
                if(cbBle.isChecked()){
                    // The click has already flipped the box, and this puts it back. The box then
                    // changes only when bluetoothOn or bluetoothOff reports the new adapter state.
                    // Example: box off, tap, click checks it, this unchecks it, enable() runs, and
                    // bluetoothOn checks it again.
                    cbBle.setChecked(false);
                    BleManager.getInstance(AutoLockActivity.this).enable();
                }else{
                    cbBle.setChecked(true);
                    BleManager.getInstance(AutoLockActivity.this).disable();
                }
                break;
            case R.id.cbDeviceBle:
                showProgressDialog("请稍后");
                // The state is read after the click, so true means the user asked to turn device
                // Bluetooth on.
                curentDeviceStatus=cbDeviceBle.isChecked();
                if(cbDeviceBle.isChecked()){
                    mSProxy.Method("SendCustomInstructDeviceBle", mImei, "BLE,ON#");
                }else{
                    mSProxy.Method("SendCustomInstructDeviceBle", mImei, "BLE,OFF#");
                }
                break;
        }
    }

    /**
     * Exactly one of the two images carries the check mark; any value other than "1", including
     * null, marks auto.
     */
    private void setImage() {
        if ("1".equals(startupType)) {
            ivHand.setImageResource(R.drawable.password_choose_icon_big);
            ivAuto.setImageDrawable(null);
        } else {
            ivAuto.setImageResource(R.drawable.password_choose_icon_big);
            ivHand.setImageDrawable(null);
        }
    }

    /**
     * The three request names are checked in turn in separate if blocks, so one event can match at
     * most one flag in each block.
     */
    public void onEventMainThread(EventBusModel model) {
        if (model.flag.equals(C.message.getSuccessFlag("getVehicle_StartupWay"))) {
            closeProgressDialog();
            PackageModel packageModel = model.getData();
            if (model.getCode() == 0) {
                AutoSetting autoSetting = (AutoSetting) packageModel.getData();
                this.startupType = autoSetting.startupType;
                confirmedStartupType = startupType;
                setImage();
                // The device Bluetooth box follows bluetoothStatus, and only "1" checks it.
                if("1".equals(autoSetting.bluetoothStatus)){
                    cbDeviceBle.setChecked(true);
                }else{
                    cbDeviceBle.setChecked(false);
                }
            } else {
                showToast(model.getData().msg);
            }
        } else if (model.flag.equals(C.message.getFailureFlag("getVehicle_StartupWay"))) {
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this, model.getCode()));
        }

        if (model.flag.equals(C.message.getSuccessFlag("SendCustomInstructDeviceBle"))) {
            closeProgressDialog();
            Object data=model.getData();
            LogUtil.e("成功响应:当前设备:"+model.getData().msg);
            if (model.getCode() == 0) {
                showToast(model.getData().msg);

            } else {
                // A nonzero code puts the box back to its state before the tap.
                cbDeviceBle.setChecked(!curentDeviceStatus);
                showToast(model.getData().msg);
            }
        } else if (model.flag.equals(C.message.getFailureFlag("SendCustomInstructDeviceBle"))) {
            closeProgressDialog();
            cbDeviceBle.setChecked(!curentDeviceStatus);
            showToast("设置失败，请稍后再试");
        }

        if (model.flag.equals(C.message.getSuccessFlag("update_VehicleStartupWay"))) {
            closeProgressDialog();
            // With no parsed package, the message is read straight from the raw JSON; a parse
            // error is only printed and no toast appears.
            if (model.getData() == null) {
                try {
                    showToast(new JSONObject(model.json).getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                UpdateVehicleStartupWay updateVehicleStartupWay = (UpdateVehicleStartupWay) model.getData().getData();
                // The box is set from the reply's bluetoothStatus before the code is checked.
                // hasChnanged, changed only on success, decides whether onDestroy announces the
                // mode change.
                if("1".equals(updateVehicleStartupWay.getBluetoothStatus())){
                    cbDeviceBle.setChecked(true);
                    if (model.getCode() == 0) {
                        hasChnanged=true;
                    }
                }else if (model.getCode() == 0) {
                    hasChnanged=false;
                }
               if (model.getCode() == 0) {
                   // For these two model types, other subscribers are told through
                   // ble_model_change, which carries the IMEI.
                   if("E520".equalsIgnoreCase(mcType)||"ET505".equalsIgnoreCase(mcType)){
                       sendE520BleModelChange();
                   }
                    // On success the pending mode becomes confirmed and the check mark moves to
                    // it.
                    confirmedStartupType = startupType;
                    setImage();
                    showToast(model.getData().msg);

                } else {
                    // On a rejected update the pending mode reverts. The images were never
                    // changed, so they need no reset.
                    startupType = confirmedStartupType;
                    showToast(model.getData().msg);
                }
            }
        } else if (model.flag.equals(C.message.getFailureFlag("update_VehicleStartupWay"))) {
            closeProgressDialog();
            // A transport failure rolls back the same way and shows a message looked up from the
            // error code.
            startupType = confirmedStartupType;
            showToast(RetCode.getCodeMsg(this, model.getCode()));
        }
    }

    private void sendE520BleModelChange() {
        EventBusModel<String> mEventBusModel2 = new EventBusModel<>();
        mEventBusModel2.flag = "ble_model_change";
        mEventBusModel2.data = mImei;
        EventBus.getDefault().post(mEventBusModel2);
    }

    /**
     * Defaults to false, so leaving without a successful update posts nothing from onDestroy.
     */
    private boolean hasChnanged;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener added in initBleListener so the manager stops calling back into
        // this destroyed activity.
        BleManager.getInstance(this).removeOnBleManagerListener(mBleListener);
        if(hasChnanged) {
            EventBusModel<String> mEventBusModel = new EventBusModel<>();
            mEventBusModel.flag = "mode_change_success";
            mEventBusModel.caller = "mode_change_success";
            // Carries the last chosen mode; after a rejected update it has already been reset to
            // the confirmed one.
            mEventBusModel.data = startupType;
            EventBus.getDefault().post(mEventBusModel);
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * 查询设备状态
     */
    public void getStatus() {
        showProgressDialog("请稍后");
        // Sends the IMEI from the intent. The reply sets both startupType fields and the device
        // Bluetooth box.
        mSProxy.Method("getVehicle_StartupWay", mImei);
    }


}
