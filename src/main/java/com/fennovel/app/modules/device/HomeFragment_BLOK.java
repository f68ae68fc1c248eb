/*
 * Runs the home screen for the user's vehicles: it shows one selected car at a time with its name,
 * battery, mileage, motion and lock state, and offers lock, unlock, start, find-car and mute
 * buttons. Requests go out through mSProxy, and their results come back as EventBus events handled
 * in onEventMainThread. Selecting a car (setCurrentCar) asks for its status and starts a BLE
 * connection to the MAC stored on the device. A single Handler orders the BLE steps: scan, delayed
 * connect, a MAC verification frame with a timeout, and a delayed switch of the connected badge.
 * While mConnected is true, control buttons send hex frames over BLE; otherwise they send a
 * model-specific instruction string through mSProxy.
 */
package com.fennovel.app.modules.device;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.c.NativeController;
import com.csy.bl.ble.BleManager;
import com.csy.bl.ble.common.utils.TypeConvert;
import com.csy.bl.ble.listener.OnBleManagerListener;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.SplashActivity;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.InstructResponse;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.VehicleBatteryAndKilome;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.device.adapter.HomeAdapter;
import com.fennovel.app.modules.message.AlarmActivity;
import com.fennovel.app.tailing.cloud.PhysicalExaminationActivity;
import com.fennovel.app.utils.LogToFile;
import com.fennovel.app.views.widget.ButtonTextView;
import com.fennovel.app.yunche.activity.VehicleSettingActivity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Receives BleManager callbacks as a listener. initBle registers it and destroyBluetooth removes
 * it. All fields are shared between the click handlers, the event handler and the Handler queue,
 * and all of these run on the main thread.
 */
public class HomeFragment_BLOK extends BaseFragment implements OnBleManagerListener {

    /**
     * Handler code that performs the actual connect to mDeviceAddress. doConnectBleByMac posts it
     * MSG_SEND_DELAY_SEND_MAC_TIME (2000 ms) after it starts scanning.
     */
    private static final int MSG_CONNECT_FIRST_TIME_DELAY = 1010;
    public static final int REFRESH_DEVICE_STATUS = -1;
    /**
     * Delay for refreshDeviceStatusRunnable. Each status response reposts the runnable through
     * changeStatus, so the status is polled about every 15 seconds for as long as responses keep
     * arriving.
     */
    public static final int REFRESH_DEVICE_STATUS_DELAY_TIME = 15000;

    public static final String USER_CAN_CHANGE_ACCOUNT = "1";
    public static final String USER_CAN_ADD_DEVICE = "3";
    @ViewInject(R.id.llRootAddDevice)
    private View llRootAddDevice;
    @ViewInject(R.id.llRootDevice)
    private View llRootDevice;
    @ViewInject(R.id.btvAdDevice)
    private Button btvAdDevice;
    @ViewInject(R.id.ivHomeLeft)
    private ImageView ivHomeLeft;
    @ViewInject(R.id.ivHomeRight)
    private ImageView ivHomeRight;
    @ViewInject(R.id.tvSelectCar)
    private TextView tvSelectCar;
    @ViewInject(R.id.rlTopSelect)
    private View rlTopSelect;
    @ViewInject(R.id.ivMessage1)
    private ImageView ivMessage1;
    @ViewInject(R.id.ivMessage2)
    private ImageView ivMessage2;
    @ViewInject(R.id.ivRedPoint)
    private ImageView ivRedPoint;//红点
    @ViewInject(R.id.tvBattery)
    private TextView tvBattery;
    @ViewInject(R.id.tvTotalKm)
    private TextView tvTotalKm;
    @ViewInject(R.id.btvDeviceStatus)
    private ButtonTextView btvDeviceStatus;
    @ViewInject(R.id.tvLockStatus)
    private TextView tvLockStatus;
    @ViewInject(R.id.ivLockStatus)
    private ImageView ivLockStatus;
    @ViewInject(R.id.btvDeviceBluetooth)
    private ButtonTextView btvDeviceBluetooth;
    @ViewInject(R.id.llLockState)
    private View llLockState;
    @ViewInject(R.id.ivLock)
    private ImageView ivLock;//车锁
    @ViewInject(R.id.ivUnLock)
    private ImageView ivUnLock;//车锁开
    @ViewInject(R.id.ivMute)
    private ImageView ivMute;//静音
    @ViewInject(R.id.ivStart)
    private ImageView ivStart;//启动
    @ViewInject(R.id.ivFindCar)
    private ImageView ivFindCar;//寻车
    @ViewInject(R.id.tvMute)
    private TextView tvMute;
    @ViewInject(R.id.tvUnLock)
    private TextView tvUnLock;//车锁开
    @ViewInject(R.id.ivDown)
    private ImageView ivDown;
    @ViewInject(R.id.viewForTailingCloud)
    private View viewForTailingCloud;
    @ViewInject(R.id.viewForYunChe)
    private View viewForYunChe;


    /**
     * Index into mDevices of the selected car. Almost every handler reads
     * mDevices.get(currentIndex), so it must stay below mDevices.size(). A list reload clamps it.
     */
    private int currentIndex = 0;//默认选择第一辆车
    private int tempIndex = 0;
    private boolean isFirstInit = true;
    private ArrayList<Device> mDevices;
    private HomeAdapter mHomeAdaper;
    private PopupWindow mPopupWindow;
    private int mSelectIndex;

    private static final String TAG = "BL====>>>";
    //连接设备蓝牙
    private String mDeviceAddress = "";
    //连接状态
    private boolean mConnected = false;
    /**
     * Set at once by updateMenuStation. mConnected is different: it changes only when the delayed
     * handler message runs. doConnectBleByMac reads this flag to skip reconnecting to the MAC it
     * is already linked to.
     */
    private boolean mCurrentDeviceRealConneonnected = false;
    /**
     * Holds the MAC in the form stored on the Device, before getMac adds colons. doConnectBleByMac
     * compares the next requested MAC against it.
     */
    private String mCurrentDeviceRealConneonnectedMac = "";
    /**
     * Set when MAC verification times out. It makes doConnectBleByMac reconnect even to the same
     * MAC. It is cleared each time a new verification frame is sent.
     */
    private boolean mSendMacTimeOutShouldReconnect = false;
    private static final int MSG_SEND_MAC_TYIME_OUT = 2001;
    /**
     * Milliseconds allowed for the verification reply. The reply "23240200010D0A" in dealResoponse
     * cancels the timeout message.
     */
    private static final int TIME_MSG_SEND_MAC_TYIME_OUT = 5000;
    private static final int MSG_SEND_DELAY_UPDATA_BL_STATUS_CONNECTED = 1005;
    private static final int MSG_SEND_DELAY_UPDATA_BL_STATUS_DISCONNECTED = 1006;
    /**
     * Static and not final, so a value parsed from btWaitTime carries over to later instances of
     * this fragment. Example: btWaitTime "3" makes it 3000 ms.
     */
    private static int TIME_DELAY_UPDATA_BL_STATUS_TIME = 5000;
    /**
     * Posted by doSendCmd for every command except the MAC frame. A matched reply in dealResoponse
     * removes it. If it fires first, the BLE progress dialog closes and a timeout toast is shown.
     */
    private static final int MSG_SEND_TIME_OUT = 1001;
    private static final int MSG_SEND_DELAY_SEND_MAC = 1007;
    /**
     * Used for two delays: from scan start to connect, and from connectionSuccess to sending the
     * MAC frame.
     */
    private static final int MSG_SEND_DELAY_SEND_MAC_TIME = 2000;
    private static final int MSG_SEND_SCAN = 1004;
    /**
     * Doubles as the interval of the repeating scan loop. The first scan is posted 20000 ms after
     * initBle.
     */
    private static final int MSG_SEND_TIME_OUT_DELAY = 10000;

    /**
     * Hex frames for the BLE control commands. doSendCmd turns each into bytes and passes them
     * through NativeController.encode8String before writing. dealResoponse also passes these
     * constants to doSavaLog to identify the command.
     */
    private static String CMD_SEND_LOCK = "2324010100000D0A";
    private static String CMD_SEND_UNLOCK = "2324010200000D0A";
    private static String CMD_SEND_REMOT_FIRE = "2324010300000D0A";
    private static String CMD_SEND_FIND_CAR = "2324010500000D0A";
    /**
     * Empty until doSendMac builds it. doSendCmd compares against it to recognise the verification
     * frame, which is sent without a timeout or progress dialog.
     */
    private static String CMD_SEND_MAC = "";


    public static final int REQUESTCODE = 66;
    public static final int RESULTCODE = 55;


    public Toast toast;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Created with the default constructor on the main thread, so every BLE timing step runs
     * serially on the UI thread. Each step can be cancelled by its message code through
     * removeMessages.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_DEVICE_STATUS:
                    // Reads mDevices.get(currentIndex) with no size check, so this code must only
                    // be posted while the list is non-empty.
                    getDeviceStatus(mDevices.get(currentIndex).imei);
                    break;
                case MSG_SEND_MAC_TYIME_OUT:
                    handler.removeMessages(MSG_SEND_MAC_TYIME_OUT);
                    // With the flag set, setCurrentCar on the same index reaches
                    // doConnectBleByMac. That method then disconnects and reconnects instead of
                    // returning early because the MAC matches.
                    mSendMacTimeOutShouldReconnect = true;
                    LogToFile.e("蓝牙 ", "地址验证超时，主动断开连接，重连");
                    setCurrentCar(currentIndex);
                    break;
                case MSG_SEND_TIME_OUT:
                    closeProgressDialogForBle();
                    showCustomToast("指令发送超时");
                    break;
                case MSG_SEND_DELAY_UPDATA_BL_STATUS_CONNECTED:
                case MSG_SEND_DELAY_UPDATA_BL_STATUS_DISCONNECTED:
                    // Both codes carry the Boolean that updateMenuStation put in msg.obj, so they
                    // share one path. The codes differ only so that a pending "connected" update
                    // can be removed on its own.
                    boolean connectSessus = (boolean) msg.obj;
                    doChangeBleConnectionStatus(connectSessus);
                    break;
                case MSG_CONNECT_FIRST_TIME_DELAY:
                    LogToFile.e("蓝牙", "BL=====蓝牙连接中...mDeviceAddress:" + mDeviceAddress);
                    // mDeviceAddress is read when the message fires, not when it was posted. If
                    // the user switched cars quickly, the connect goes to the latest address.
                    BleManager.getInstance(getActivity()).connect(mDeviceAddress);
                    break;
                case MSG_SEND_DELAY_SEND_MAC:
                    mSendMacTimeOutShouldReconnect = false;
                    // The 5-second timeout is armed after the frame is sent. The earlier
                    // removeMessages keeps only one timeout pending. A timeout starts a reconnect
                    // through the MSG_SEND_MAC_TYIME_OUT case.
                    doSendMac();
                    handler.removeMessages(MSG_SEND_MAC_TYIME_OUT);
                    Message msg02 = new Message();
                    msg02.what = MSG_SEND_MAC_TYIME_OUT;
                    handler.sendMessageDelayed(msg02, TIME_MSG_SEND_MAC_TYIME_OUT);
                    break;
                case MSG_SEND_SCAN:
                    // The scan loop always reschedules itself, but calls searchDevice only while
                    // mConnected is false. removeMessages first keeps a single pending scan even
                    // if another copy was queued.
                    if (!mConnected) {
                        BleManager.getInstance(getActivity()).searchDevice();
                        LogUtil.e(" BL=== 开始扫描:===searchDevice===");
                    } else {
                        LogUtil.e("BL=== mConnected 不扫描:===searchDevice===");
                    }
                    this.removeMessages(MSG_SEND_SCAN);
                    Message msgScan = handler.obtainMessage();
                    msgScan.what = MSG_SEND_SCAN;
                    handler.sendMessageDelayed(msgScan, MSG_SEND_TIME_OUT_DELAY);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout parameters are not applied from a
        // container.
        return inflater.inflate(R.layout.fragment_home, null);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered before getCarDetailList, so the list response event is delivered to this
        // fragment.
        EventBus.getDefault().register(this);
        // Closed when the GetCarDetailList success or failure event arrives.
        showProgressDialog("请稍后");
        initData();
        initBle();
        // Starts with the same grey "not connected" badge that doChangeBleConnectionStatus(false)
        // draws.
        btvDeviceBluetooth.setText("未连接");
        btvDeviceBluetooth.setTextColor(Color.parseColor("#ffffff"));
        btvDeviceBluetooth.setBackGround(Color.parseColor("#cccccc"), Color.parseColor("#cccccc"));
        getCarDetailList();
    }

    /**
     * Cancels itself at the start of each run because both onEventMainThread and changeStatus post
     * it. This drops duplicate queued copies so only one poll cycle stays active.
     */
    private Runnable refreshDeviceStatusRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(refreshDeviceStatusRunnable);
            if (mDevices.size() > 0) {
                getDeviceStatus(mDevices.get(currentIndex).imei);
            }
        }
    };

    /**
     * The activity is started from the application context, which requires FLAG_ACTIVITY_NEW_TASK.
     * The process is then killed so the app starts over from the splash screen.
     */
    public void restartApp() {
        Intent i = new Intent(MainApplication.getInstance(), SplashActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainApplication.getInstance().startActivity(i);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void initBle() {
        boolean bluetoothIsOpen = BleManager.getInstance(getActivity()).cheakBluetoothOpen();
        if (bluetoothIsOpen) {
            // When called from onActivityCreated, initData has just made an empty list, so neither
            // type branch runs there and only the listener and scan setup below apply.
            if (mDevices != null && mDevices.size() > 0) {//判断是否是TL310
                if ("TL310".equals(mDevices.get(currentIndex).mcType)) {
                    return;
                } else {
                    Toast.makeText(getActivity(), "蓝牙已打开", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            if (mDevices != null && mDevices.size() > 0) {//判断是否是TL310
                if ("TL310".equals(mDevices.get(currentIndex).mcType)) {
                    return;
                } else {
                    Toast.makeText(getActivity(), "蓝牙未打开", Toast.LENGTH_LONG).show();
                }
            }
        }
        // When a check above returns early, the listener is not added and no scan loop is started
        // for this call.
        BleManager.getInstance(getActivity()).addOnBleManagerListener(this);
        Message msg = handler.obtainMessage();
        msg.what = MSG_SEND_SCAN;
        handler.sendMessageDelayed(msg, 20000);
    }

    private void initData() {
        // Starts empty and is never replaced. The list response clears and refills this same
        // instance.
        mDevices = new ArrayList<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the BLE listener and every pending message and runnable, so no delayed connect,
        // scan, timeout or status poll runs after the fragment is destroyed.
        EventBus.getDefault().unregister(this);
        destroyBluetooth();
       handler.removeCallbacksAndMessages(null);
    }


    @Override
    public void onPause() {
        super.onPause();
        LogUtil.e("BL==== hoem fragment onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.e("BL==== hoem fragment onResume");
    }

    private void getCarDetailList() {
        // The response is handled in onEventMainThread under the GetCarDetailList success and
        // failure flags.
        mSProxy.Method("GetCarDetailList");
    }

    /**
     * xUtils binds this method to all the listed view ids. For lock, start and find-car, a
     * connected BLE link sends the fixed frame. Otherwise a progress dialog is shown and a string
     * matching the car's mcType goes through mSProxy; the matching event in onEventMainThread
     * closes the dialog.
     */
    @OnClick({R.id.llSettingTaiLing, R.id.btvAdDevice, R.id.ivHomeLeft, R.id.ivCarLocation, R.id.ivLock, R.id.ivUnLock, R.id.ivMute, R.id.ivStart, R.id.tvSetting,
            R.id.ivFindCar, R.id.rlTopSelect, R.id.ivMessage1, R.id.ivMessage2, R.id.ivHomeRight, R.id.llTiJianTaiLing, R.id.llLocationTaiLing})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llSettingTaiLing://跳转到云车设置
            case R.id.tvSetting:
                if (mDevices == null || mDevices.size() == 0) {
                    return;
                }
                Intent vehicleIntent = new Intent(getActivity(), VehicleSettingActivity.class);
                vehicleIntent.putExtra("imei", mDevices.get(currentIndex).imei);
                vehicleIntent.putExtra("icon", mDevices.get(currentIndex).icon);
                vehicleIntent.putExtra("isFromHone", true);
                getActivity().startActivity(vehicleIntent);
                break;
            case R.id.llLocationTaiLing://跳转到云车位置
            case R.id.ivCarLocation://跳转到云车位置
                if (mDevices == null || mDevices.size() == 0) {
                    return;
                }
                Bundle bundle = new Bundle();
                // Passes both the selected device and the whole list to DeviceSingleActivity.
                bundle.putSerializable("device", mDevices.get(currentIndex));
                bundle.putSerializable("arraylist", mDevices);
                Intent intentToLocation = new Intent(getActivity(), DeviceSingleActivity.class);
                intentToLocation.putExtras(bundle);
                getActivity().startActivity(intentToLocation);
                break;
            case R.id.llTiJianTaiLing://跳转到体检
                Intent intent = new Intent(getActivity(), PhysicalExaminationActivity.class);
                intent.putExtra("imei", mDevices.get(currentIndex).imei);
                getActivity().startActivity(intent);
                break;
            case R.id.btvAdDevice://添加设备
                Intent addDeviceIntent = new Intent(getActivity(), DeviceAddActivity.class);
                getActivity().startActivity(addDeviceIntent);
                break;
            case R.id.ivHomeLeft:
                // At index 0 the left arrow only greys itself out. Otherwise the index steps back
                // and setCurrentCar recomputes both arrows. Example: with 3 cars at index 2, the
                // index becomes 1 and both arrows are enabled.
                if (mDevices.size() == 0) {
                    return;
                }
                LogUtil.e("点击响应:==ivHomeLeft=1=" + currentIndex);
                if (currentIndex == 0) {//index为0，向左⬅️，不能点
                    setClickAble(ivHomeLeft, false);
                    if (mDevices.size() > 2) {
                        setClickAble(ivHomeRight, true);
                    }

                } else {//不为0，向左，可点
                    setClickAble(ivHomeLeft, true);
                    currentIndex = currentIndex - 1;
                    setCurrentCar(currentIndex);

                }
                break;
            case R.id.ivHomeRight:
                if (mDevices.size() == 0) {
                    return;
                }
                LogUtil.e("点击响应:==ivHomeRight=2=" + currentIndex);
                // At the last index, the right arrow only disables itself. Example: with 3 cars at
                // index 1, a tap moves to index 2 and setCurrentCar disables the right arrow.
                if (currentIndex >= mDevices.size() - 1) {//最右
                    setClickAble(ivHomeRight, false);
                    //判断左边能否可使用
                    if (mDevices.size() > 2) {
                        setClickAble(ivHomeLeft, true);
                    }
                } else {//还能向右
                    setClickAble(ivHomeRight, true);
                    currentIndex = currentIndex + 1;
                    setCurrentCar(currentIndex);
                }
                break;
            case R.id.ivLock://上锁
                if (mDevices.size() == 0) {
                    return;
                }
                if (mConnected) {
                    doSendCmd(CMD_SEND_LOCK);
                } else {
                    showProgressDialog("请稍后");
                    // Stays empty when the mcType matches none of the three checked values, and
                    // the empty string is still sent.
                    String lockCMD = "";
                    if ("ET500".equals(mDevices.get(currentIndex).mcType)) {
                        lockCMD = "111#";
                    } else if ("ET210".equals(mDevices.get(currentIndex).mcType)) {
                        lockCMD = "UART1TC,c20100c3#";
                    } else if ("TL310".equals(mDevices.get(currentIndex).mcType)) {
                        lockCMD = "UART1TC,c20100c3#";
                    }
                    mSProxy.Method("send_Custom_Instruct_New_Lock", mDevices.get(currentIndex).imei, lockCMD);
                }
                break;
            case R.id.ivUnLock://开锁
                if (mDevices.size() == 0) {
                    return;
                }
                // A startupType of "0" marks sensing mode, and unlock is refused only while BLE is
                // connected. When not connected, the request still goes through mSProxy.
                if ("0".equals(mDevices.get(currentIndex).startupType) && mConnected) {
                    showToast("感应模式不可此操作");
                } else {
                    if (mConnected) {
                        doSendCmd(CMD_SEND_UNLOCK);
                    } else {
                        showProgressDialog("请稍后");
                        String unlockCMD = "";
                        if ("ET500".equals(mDevices.get(currentIndex).mcType)) {
                            unlockCMD = "000#";
                        } else if ("ET210".equals(mDevices.get(currentIndex).mcType)) {
                            unlockCMD = "UART1TC,c20500c7#";
                        } else if ("TL310".equals(mDevices.get(currentIndex).mcType)) {
                            unlockCMD = "UART1TC,c20200c0#";
                        }
                        mSProxy.Method("send_Custom_Instruct_New_UnLock", mDevices.get(currentIndex).imei, unlockCMD);
                    }
                }
                break;
            case R.id.ivMute://静音
                if (mDevices == null || mDevices.size() == 0) {
                    return;
                }
                // Mute never uses BLE. It always goes through mSProxy with a string chosen by
                // mcType, and one type gets an empty string.
                showProgressDialog("请稍后");
                String muteCMD = "";
                if ("ET500".equals(mDevices.get(currentIndex).mcType)) {
                    muteCMD = "ling,0#";
                } else if ("ET210".equals(mDevices.get(currentIndex).mcType)) {
                    muteCMD = "";
                } else if ("TL310".equals(mDevices.get(currentIndex).mcType)) {
                    muteCMD = "UART1TC,c20500c7#";
                }
                mSProxy.Method("send_Custom_Instruct_New_Mute", mDevices.get(currentIndex).imei, muteCMD);
                break;
            case R.id.ivStart://启动
                if (mDevices.size() == 0) {
                    return;
                }
                if (mConnected) {
                    doSendCmd(CMD_SEND_REMOT_FIRE);
                } else {
                    showProgressDialog("请稍后");
                    String startCMD = "";
                    if ("ET500".equals(mDevices.get(currentIndex).mcType)) {
                        startCMD = "StarACC,ON#";
                    } else if ("ET210".equals(mDevices.get(currentIndex).mcType)) {
                        startCMD = "UART1TC,c20200c0#";
                    } else if ("TL310".equals(mDevices.get(currentIndex).mcType)) {
                        startCMD = "UART1TC,c20600c4#";
                    }
                    mSProxy.Method("send_Custom_Instruct_New_StarACC", mDevices.get(currentIndex).imei, startCMD);
                }
                break;
            case R.id.ivFindCar://寻车
                if (mDevices.size() == 0) {
                    return;
                }
                if (mConnected) {
                    doSendCmd(CMD_SEND_FIND_CAR);
                } else {
                    showProgressDialog("请稍后");
                    String findCMD = "";
                    if ("ET500".equals(mDevices.get(currentIndex).mcType)) {
                        findCMD = "Find#";
                    } else if ("ET210".equals(mDevices.get(currentIndex).mcType)) {
                        findCMD = "UART1TC,c20300c1#";
                    } else if ("TL310".equals(mDevices.get(currentIndex).mcType)) {
                        findCMD = "UART1TC,c20800ca#";
                    }
                    mSProxy.Method("send_Custom_Instruct_New_FindCar", mDevices.get(currentIndex).imei, findCMD);
                }
                break;
            case R.id.rlTopSelect:
                if (mDevices.size() == 0) {
                    return;
                }
                showPopupWindow();
                break;
            case R.id.ivMessage1:
            case R.id.ivMessage2:
                // Hides the red dot before opening the alarm list. Only a push event in
                // onEventMainThread shows the dot again.
                setHasNews(true);
                Intent intentToMessage = new Intent(getActivity(), AlarmActivity.class);
                getActivity().startActivity(intentToMessage);
                break;

        }
    }

    /**
     * EventBus delivers every EventBusModel here on the main thread. Each if-block compares the
     * event's flag with the success or failure flag for one request name and handles it on its
     * own. Success results with a non-zero code show the server message; failure flags map the
     * code through RetCode.
     */
    public void onEventMainThread(EventBusModel eventBusModel) {
        // A type 3 event whose flag and caller both name the push receiver shows the unread red
        // dot.
        if (eventBusModel.type == 3
                && eventBusModel.flag.equals("com.fennovel.app.modules.message.jpush.JPushReceiver")
                && eventBusModel.caller.equals("com.fennovel.app.modules.message.jpush.JPushReceiver")) {
            setHasNews(false);
        }


        if (eventBusModel.flag.equals(C.message.getSuccessFlag("GetCarDetailList"))) {
            closeProgressDialog();
            PackageModel<ArrayList<Device>> packageModel = eventBusModel.getData();
            if (eventBusModel.getCode() == 0) {
                // A zero code with null data means the user has no cars, so the add-device panel
                // replaces the car panel.
                if (packageModel.getData() == null) {
                    llRootDevice.setVisibility(View.GONE);
                    llRootAddDevice.setVisibility(View.VISIBLE);
                } else {
                    llRootDevice.setVisibility(View.VISIBLE);
                    llRootAddDevice.setVisibility(View.GONE);
                    // Refills the existing list object rather than assigning a new one, so holders
                    // of mDevices keep seeing the current cars.
                    mDevices.clear();
                    mDevices.addAll(packageModel.getData());
                    // Arrows are hidden for zero or one car. setCurrentCar only adjusts them for
                    // two or more.
                    if (mDevices.size() <= 1) {
                        ivHomeLeft.setVisibility(View.GONE);
                        ivHomeRight.setVisibility(View.GONE);
                    } else {
                        ivHomeLeft.setVisibility(View.VISIBLE);
                        ivHomeRight.setVisibility(View.VISIBLE);
                    }
                    // Clamps a stale index after the list shrank. For example, index 3 with a new
                    // list of 2 becomes 1. An empty list makes it 0, and the size check below
                    // then skips setCurrentCar.
                    if (currentIndex > mDevices.size() - 1) {
                        currentIndex = Math.max(0, mDevices.size() - 1);
                    }
                    // A first guess at the arrow states for index 0. setCurrentCar just below
                    // recomputes them for the actual index whenever there are two or more cars.
                    setClickAble(ivHomeLeft, false);
                    if (mDevices.size() < 2) {
                        setClickAble(ivHomeRight, false);
                    } else if (mDevices.size() == 2) {
                        setClickAble(ivHomeRight, true);
                    } else {
                        setClickAble(ivHomeLeft, true);
                        setClickAble(ivHomeRight, true);
                    }
                    if (mDevices.size() > 0) {
                        setCurrentCar(currentIndex);
                        tvSelectCar.setText(mDevices.get(currentIndex).vehicleName);
                    }
                    // Starts the 15-second status poll after a successful list load.
                    handler.postDelayed(refreshDeviceStatusRunnable, REFRESH_DEVICE_STATUS_DELAY_TIME);
                }
            } else {
                showCustomToast(eventBusModel.getData().msg);
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("GetCarDetailList"))) {
            closeProgressDialog();
            showCustomToast(RetCode.getCodeMsg(getActivity(), eventBusModel.getCode()));
        }
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("send_Custom_Instruct_New_StarACC"))) {
            closeProgressDialog();
            PackageModel<InstructResponse> packageModel = eventBusModel.getData();
            LogUtil.e("成功响应:当前设备:" + eventBusModel.getData().msg);
            if (eventBusModel.getCode() == 0) {
                showCustomToast(eventBusModel.getData().msg);
                tvLockStatus.setText(getCarStaus(packageModel.getData().getVehicleStatus()));
            } else {
                showCustomToast(eventBusModel.getData().msg);
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("send_Custom_Instruct_New_StarACC"))) {
            closeProgressDialog();
            showCustomToast(RetCode.getCodeMsg(getMainActivity(), eventBusModel.getCode()));
        }
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("send_Custom_Instruct_New_UnLock"))) {
            closeProgressDialog();
            PackageModel<InstructResponse> packageModel = eventBusModel.getData();
            if (eventBusModel.getCode() == 0) {
                showCustomToast(eventBusModel.getData().msg);
                tvLockStatus.setText(getCarStaus(packageModel.getData().getVehicleStatus()));
            } else {
                showCustomToast(eventBusModel.getData().msg);
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("send_Custom_Instruct_New_UnLock"))) {
            closeProgressDialog();
            showCustomToast(RetCode.getCodeMsg(getMainActivity(), eventBusModel.getCode()));
        }
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("send_Custom_Instruct_New_Lock"))) {
            closeProgressDialog();
            PackageModel<InstructResponse> packageModel = eventBusModel.getData();
            LogUtil.e("成功响应:当前设备:" + eventBusModel.getData().msg);
            if (eventBusModel.getCode() == 0) {
                tvLockStatus.setText(getCarStaus(packageModel.getData().getVehicleStatus()));
                showCustomToast(eventBusModel.getData().msg);
            } else {
                showCustomToast(eventBusModel.getData().msg);
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("send_Custom_Instruct_New_Lock"))) {
            closeProgressDialog();
            showCustomToast(RetCode.getCodeMsg(getMainActivity(), eventBusModel.getCode()));
        }
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("send_Custom_Instruct_New_FindCar"))) {
            closeProgressDialog();
            PackageModel<InstructResponse> packageModel = eventBusModel.getData();
            LogUtil.e("成功响应:当前设备:" + eventBusModel.getData().msg);
            if (eventBusModel.getCode() == 0) {
                tvLockStatus.setText(getCarStaus(packageModel.getData().getVehicleStatus()));
                showCustomToast(eventBusModel.getData().msg);
            } else {
                showCustomToast(eventBusModel.getData().msg);
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("send_Custom_Instruct_New_FindCar"))) {
            closeProgressDialog();
            showCustomToast(RetCode.getCodeMsg(getMainActivity(), eventBusModel.getCode()));
        }
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("send_Custom_Instruct_New_Mute"))) {
            closeProgressDialog();
            PackageModel<InstructResponse> packageModel = eventBusModel.getData();
            LogUtil.e("成功响应:当前设备:" + eventBusModel.getData().msg);
            if (eventBusModel.getCode() == 0) {
                tvLockStatus.setText(getCarStaus(packageModel.getData().getVehicleStatus()));
                showCustomToast(eventBusModel.getData().msg);
            } else {
                showCustomToast(eventBusModel.getData().msg);
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("send_Custom_Instruct_New_Mute"))) {
            closeProgressDialog();
            showCustomToast(RetCode.getCodeMsg(getMainActivity(), eventBusModel.getCode()));
        }
        // Codes 0 and 4006 are both treated as carrying usable data.
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("Get_VehicleBattery_And_Kilometre"))) {
            closeProgressDialog();
            PackageModel<VehicleBatteryAndKilome> packageModel = eventBusModel.getData();
            LogUtil.e("成功响应:当前设备:" + eventBusModel.getData().msg);
            if (eventBusModel.getCode() == 0 || eventBusModel.getCode() == 4006) {
                // Responses may arrive for a car that is no longer selected after a switch, so
                // battery and mileage are shown only when the imei matches the current car.
                if (packageModel.getData().imei.equals(mDevices.get(currentIndex).imei)) {
                    tvBattery.setText(packageModel.getData().getElectricity() + "%");
                    tvTotalKm.setText(packageModel.getData().getKilometre() + "km");
                }
                if ((packageModel.getData().btWaitTime != null && !"".equals(packageModel.getData().btWaitTime))) {
                    // btWaitTime is in seconds and is stored in milliseconds. It sets how long
                    // updateMenuStation waits before showing the connected badge.
                    TIME_DELAY_UPDATA_BL_STATUS_TIME = Integer.parseInt(packageModel.getData().btWaitTime) * 1000;
                }
                // changeStatus also reposts the status poll, which keeps the polling loop alive.
                changeStatus(packageModel.getData());
            } else {
                showCustomToast(eventBusModel.getData().msg);
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("Get_VehicleBattery_And_Kilometre"))) {
            closeProgressDialog();
            showCustomToast(RetCode.getCodeMsg(getActivity(), eventBusModel.getCode()));
        }
        // SaveInsLog is sent after each BLE command reply, so its success refreshes the lock text
        // from the server's view.
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("SaveInsLog"))) {
            PackageModel<InstructResponse> packageModel = eventBusModel.getData();
            if (eventBusModel.getCode() == 0) {
                tvLockStatus.setText(getCarStaus(packageModel.getData().getVehicleStatus()));
            }
        }

        if (eventBusModel.flag.equals("add_device_success") && eventBusModel.caller.equals("add_device_success")) {
            getCarDetailList();
        } else if (eventBusModel.flag.equals("mode_change_success") && eventBusModel.caller.equals("mode_change_success")) {
            // Stores the new startupType on the selected car. setStatusByMcType then switches the
            // unlock icon between the grey sensing-mode icon and the normal one.
            if (eventBusModel.data != null) {
                mDevices.get(currentIndex).startupType = (String) eventBusModel.data;
                if (!"0".equals(mDevices.get(currentIndex).startupType)) {
                } else if ("1".equals(mDevices.get(currentIndex).startupType)) {
                }
                setStatusByMcType();
            }
        }else if (eventBusModel.flag.equals("refreshDeviceList") && eventBusModel.caller.equals("refreshDeviceList")) {
            getCarDetailList();
            LogUtil.e("点击了tab，刷新数据");
        }
    }

    /**
     * Makes the status and lock badges visible, reposts the poll, then redraws the badges only
     * when the response's imei is the selected car. MOVE shows green, STATIC shows red, and any
     * other value shows the grey offline state.
     */
    private void changeStatus(VehicleBatteryAndKilome packageModel) {

        btvDeviceBluetooth.setVisibility(View.VISIBLE);
        handler.postDelayed(refreshDeviceStatusRunnable, REFRESH_DEVICE_STATUS_DELAY_TIME);
        if (btvDeviceStatus.getVisibility() == View.INVISIBLE) {
            btvDeviceStatus.setVisibility(View.VISIBLE);
        }
        if (llLockState.getVisibility() == View.INVISIBLE) {
            llLockState.setVisibility(View.VISIBLE);
        }
        if (packageModel.imei.equals(mDevices.get(currentIndex).imei)) {
            String status = "设备离线";
            btvDeviceStatus.setBackGround(Color.parseColor("#eeeeee"), Color.parseColor("#eeeeee"));
            btvDeviceStatus.setTextColor(Color.parseColor("#a4a4a4"));
            if ("MOVE".equals(packageModel.status)) {
                status = "设备运动";
                btvDeviceStatus.setBackGround(Color.GREEN, Color.GREEN);
                btvDeviceStatus.setTextColor(Color.parseColor("#FFFFFF"));
            } else if ("STATIC".equals(packageModel.status)) {
                status = "设备静止";
                btvDeviceStatus.setBackGround(Color.parseColor("#FF4444"), Color.parseColor("#FF4444"));
                btvDeviceStatus.setTextColor(Color.parseColor("#FFFFFF"));
            }
            btvDeviceStatus.setText(status);
            // The Bluetooth badge text follows mConnected, which lags the real link by the
            // connected-status delay.
            if (mConnected) {
                btvDeviceBluetooth.setText("已连接");
            } else {
                btvDeviceBluetooth.setText("未连接");
            }
            // vehicleDeviceStatus goes through the same mapping as command responses, so an
            // unknown value clears the lock text.
            tvLockStatus.setText(getCarStaus(packageModel.vehicleDeviceStatus));

        }


    }

    /**
     * The central selection routine. In order, it sets the index and name, requests the status,
     * fixes the arrows, applies model-specific labels, and then starts the BLE connection. The
     * arrows are left untouched for a single car, because the list handler hides them. Example:
     * with 3 cars at index 2, left is enabled and right is disabled.
     */
    private void setCurrentCar(int index) {
        if (mDevices.size() == 0) {
            return;
        }
        currentIndex = index;
        tvSelectCar.setText(mDevices.get(currentIndex).vehicleName);
        getDeviceStatus(mDevices.get(currentIndex).imei);
        LogUtil.e("setCurrentCar 响应:当前设备:" + mDevices.get(currentIndex).imei);
        if (mDevices.size() > 2) {
            if (index == 0) {//左边不可点
                setClickAble(ivHomeLeft, false);
                //右边可以点
                setClickAble(ivHomeRight, true);


            } else if (index == mDevices.size() - 1) {//右边不可点
                setClickAble(ivHomeLeft, true);
                setClickAble(ivHomeRight, false);

            } else {//两边都可点击
                setClickAble(ivHomeLeft, true);
                setClickAble(ivHomeRight, true);
            }
        } else if (mDevices.size() == 2) {
            if (currentIndex == 1) {//当前是第二条，向右不可点，向左可点
                setClickAble(ivHomeLeft, true);
                setClickAble(ivHomeRight, false);
            } else {//当前是第一条，向左不可点，向右可点
                setClickAble(ivHomeLeft, false);
                setClickAble(ivHomeRight, true);
            }
        }
        setStatusByMcType();
        //开始连接
        doConnectBleByMac(mDevices.get(currentIndex).mac);
    }

    /**
     * The TL310 has no BLE path: it drops any existing connection and returns before scanning.
     */
    private void doConnectBleByMac(String mac) {
        if ("TL310".equals(mDevices.get(currentIndex).mcType)) {
            LogToFile.e("蓝牙", "TL310 蓝牙功能未开放");
            handler.removeMessages(MSG_CONNECT_FIRST_TIME_DELAY);
            updateMenuStation(false);
            BleManager.getInstance(getActivity()).disconnect();
            return;
        }


        // A null MAC becomes "" so the equals check below works. getMac then returns "", and the
        // delayed connect targets an empty address.
        if (mac == null) {
            mac = "";
            showCustomToast("蓝牙地址为空");
        }

        // An already linked car with the same MAC is left alone. After a verification timeout the
        // early return is skipped, which forces a full reconnect.
        if (mSendMacTimeOutShouldReconnect) {
            LogUtil.e("BL==地址验证超时，重连==" + mac);
        } else if (mCurrentDeviceRealConneonnected && mac.equals(mCurrentDeviceRealConneonnectedMac)) {
            LogUtil.e("BL==蓝牙连接 doConnectBleByMac= 已连接 return==" + mac);
            return;
        }

        // Marks the link down before disconnecting. This cancels any pending verification timeout
        // and connected-badge update and queues the grey badge.
        mCurrentDeviceRealConneonnectedMac = mac;
        updateMenuStation(false);

        // Drops any current link before scanning, so at most one car is connected.
        BleManager.getInstance(getActivity()).disconnect();
        boolean isBleOpen = BleManager.getInstance(getActivity()).isEnabled();
        if (isBleOpen) {
            startScan();
            mDeviceAddress = getMac(mac);

            // Any earlier pending connect is removed, so after quick switches only the last
            // selection is connected, 2000 ms after its scan starts.
            handler.removeMessages(MSG_CONNECT_FIRST_TIME_DELAY);
            Message msg = handler.obtainMessage();
            msg.what = MSG_CONNECT_FIRST_TIME_DELAY;
            handler.sendMessageDelayed(msg, MSG_SEND_DELAY_SEND_MAC_TIME);
            LogUtil.e("BL==doConnectBleByMac===" + mac);
        } else {
            LogToFile.e("蓝牙", "BL=====蓝牙关闭或者不可用");
            LogUtil.e("BL==not doConnectBleByMac===" + mac);
        }
    }

    /**
     * Inserts a colon after every second character except at the end, then uppercases. Example:
     * "a1b2c3d4e5f6" becomes "A1:B2:C3:D4:E5:F6". An odd length such as "abc" gives "AB:C".
     */
    private String getMac(String mac) {
        if (mac == null || mac.equals("")) return "";
        String newStr = "";
        for (int i = 0; i < mac.length(); i++) {
            newStr += mac.substring(i, i + 1);
            if (i % 2 == 1 && i != mac.length() - 1) {
                newStr += ":";
            }
        }

        return newStr.toUpperCase();
    }

    private void setStatusByMcType() {
        // Guards against an empty list or a stale index, because this runs from BLE callbacks and
        // events that may arrive around a list reload.
        if (mDevices == null || mDevices.size() == 0 || currentIndex > mDevices.size() - 1) {
            return;
        }
        // Resets the mute label, icon and panel visibility to the defaults first. Only the third
        // mcType branch overrides them, so switching between cars never leaves another model's
        // layout showing.
        ivMute.setImageResource(R.drawable.ic_home_menu_mute);
        tvMute.setText("静音");
        viewForYunChe.setVisibility(View.VISIBLE);
        viewForTailingCloud.setVisibility(View.GONE);
        if ("ET500".equals(mDevices.get(currentIndex).mcType)) {
            tvUnLock.setText("解锁");
        } else if ("ET210".equals(mDevices.get(currentIndex).mcType)) {
            tvUnLock.setText("打开座桶");
        } else if ("TL310".equals(mDevices.get(currentIndex).mcType)) {
            viewForYunChe.setVisibility(View.GONE);
            viewForTailingCloud.setVisibility(View.VISIBLE);
            tvUnLock.setText("解锁");
            tvMute.setText("座桶");
            ivMute.setImageResource(R.drawable.icon_seat);
        }
        if ("0".equals(mDevices.get(currentIndex).startupType)) {//感应模式
            ivUnLock.setImageResource(R.drawable.ic_home_menu_unlock_grew);
        } else {
            ivUnLock.setImageResource(R.drawable.ic_home_menu_unlock);
        }
    }

    /**
     * Get_VehicleBattery_And_Kilometre：根据设备imei获取车辆电量、里程
     *
     * @param imei
     */
    public void getDeviceStatus(String imei) {
        // The reply is handled in onEventMainThread under the Get_VehicleBattery_And_Kilometre
        // flags and updates battery, mileage and status there.
        mSProxy.Method("Get_VehicleBattery_And_Kilometre", imei);
    }

    /**
     * 显示弹框
     */
    public void showPopupWindow() {
        // Builds a new adapter and window on each call. Tapping an item dismisses the window and
        // selects the car at that position, which matches its index in mDevices. Dismissing the
        // window restores the down arrow.
        ivDown.setImageResource(R.drawable.ic_home_up);
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.pop_home_fragment, null);
        ListView mListView = (ListView) popupView.findViewById(R.id.mListView);
        TextView tvAddDeivce = (TextView) popupView.findViewById(R.id.tvAddDevice);
        mHomeAdaper = new HomeAdapter(getActivity(), mDevices, true);
        mListView.setAdapter(mHomeAdaper);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPopupWindow.dismiss();
                setCurrentCar(position);
            }
        });
        tvAddDeivce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
                Intent intentToAdd = new Intent(getActivity(), DeviceAddActivity.class);
                intentToAdd.putExtra("RegisterSuccessActivity", "MainActivity");
                startActivity(intentToAdd);
            }
        });
        mPopupWindow = new PopupWindow(popupView, Functions.dip2px(getActivity(), 150), ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable together with outside-touchable lets a tap outside the window dismiss it.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.update();
        // The window is 150 dp wide, and the x offset of minus half that width centres it under
        // the anchor view.
        mPopupWindow.showAsDropDown(findViewById(R.id.viewForPopCenter), -Functions.dip2px(getActivity(), 150) / 2, 5);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivDown.setImageResource(R.drawable.ic_home_down);

            }
        });
    }

    /**
     * A disabled view ignores taps and is drawn at half opacity. An enabled view is fully opaque.
     */
    private void setClickAble(View view, boolean isAble) {
        view.setClickable(isAble);
        if (isAble) {
            view.setAlpha(1.0f);
        } else {
            view.setAlpha(0.5f);
        }
    }

    /**
     * Maps "1", "2" and "3" to started, locked and unlocked. Any other value, including null,
     * gives an empty string, which clears the lock text.
     */
    private String getCarStaus(String status) {

        String currentStat = "";
        if ("1".equals(status)) {
            currentStat = "已启动";
        } else if ("2".equals(status)) {
            currentStat = "已上锁";
        } else if ("3".equals(status)) {
            currentStat = "已解锁";
        }
        return currentStat;
    }

    @Override
    public void bluetoothOn() {
        LogToFile.e("蓝牙", "蓝牙已打开 bluetoothOn");
        LogUtil.e("BL蓝牙===蓝牙已打开");
        if (mDevices != null && mDevices.size() > 0) {//判断是否是TL310
            if ("TL310".equals(mDevices.get(currentIndex).mcType)) {
                return;
            } else {
                showCustomToast("蓝牙已打开");
            }
        }

        // Reconnects the selected car when Bluetooth comes back, unless a link is already marked
        // connected.
        if (!mConnected && mDevices.size() > 0) {
            doConnectBleByMac(mDevices.get(currentIndex).mac);
        }
    }

    @Override
    public void bluetoothOff() {
        LogToFile.e("蓝牙", "蓝牙已关闭 bluetoothOff");
        // Marks the link down at once, which cancels verification and shows the grey badge.
        updateMenuStation(false);
        LogUtil.e("BL蓝牙===蓝牙已关闭");
        if (mDevices != null && mDevices.size() > 0) {//判断是否是TL310
            if ("TL310".equals(mDevices.get(currentIndex).mcType)) {
            } else {
                showCustomToast("蓝牙未打开");
            }
        }
    }

    @Override
    public void disconnect(boolean flag) {
        LogToFile.e("蓝牙", "蓝牙断开 disconnect");
        LogUtil.e("BL蓝牙====蓝牙断开");
        // Resets the connection state and badge the same way for every disconnect.
        updateMenuStation(false);
    }

    @Override
    public void connectionSuccess() {
        LogToFile.e("蓝牙", "蓝牙连接成功 connectionSuccess");
        LogUtil.e("BL====蓝牙连接成功");
        // updateMenuStation(true) delays the connected badge by TIME_DELAY_UPDATA_BL_STATUS_TIME.
        // The MAC frame is sent after 2000 ms. Example with defaults: the frame goes at 2 s, the
        // badge turns blue at 5 s, and without a reply the timeout triggers a reconnect at 7 s.
        updateMenuStation(true);
        setStatusByMcType();
        //通知TL做验证
        handler.removeMessages(MSG_SEND_DELAY_SEND_MAC);
        Message msg = handler.obtainMessage();
        msg.what = MSG_SEND_DELAY_SEND_MAC;
        handler.sendMessageDelayed(msg, MSG_SEND_DELAY_SEND_MAC_TIME);
    }

    @Override
    public void getData(String msg) {
        LogToFile.e("蓝牙", "蓝牙收到数据 getData " + msg);
        // The raw received frame is matched as a whole string in dealResoponse.
        dealResoponse(msg);
    }

    @Override
    public void connectionFailed(boolean flag) {
        LogUtil.e("BL====蓝牙连接失败");
        updateMenuStation(false);
        // A failed connection is shown as disconnected. Selecting the car again reconnects.
    }

    @Override
    public void searchBleDevice(BluetoothDevice bluetoothDevice) {

    }

    @Override
    public void startScanDevice() {
    }

    @Override
    public void endScanDevice() {
    }

    @Override
    public void scanTimeOut() {

    }

    @Override
    public void cmdTimeTimeOut(int which) {

    }

    @Override
    public void initNavigationBar() {

    }

    private void doSendMac() {
        String[] finalMac = mDeviceAddress.split(":");
        String findMac = "";
        int length = finalMac.length;
        // Reverses the order of the colon-separated pairs. Example: "A1:B2:C3" gives "C3B2A1".
        for (int i = 0; i < finalMac.length; i++) {
            findMac = findMac + finalMac[length - 1 - i];
        }
        CMD_SEND_MAC = "23240600" + mDeviceAddress.replaceAll(":", "") + "0D0A";
        // The frame sent is the fixed prefix, then the reversed address, then the fixed suffix.
        // The result is also stored in CMD_SEND_MAC so that doSendCmd can recognise it.
        CMD_SEND_MAC = "23240600" + findMac + "0D0A";
        doSendCmd(CMD_SEND_MAC);
    }

    private void doSendCmd(String itemCmd) {
        // Every command except the verification frame arms the 10-second timeout and shows the BLE
        // progress dialog, which dealResoponse or the timeout closes.
        if (!CMD_SEND_MAC.equals(itemCmd)) {
            handler.sendEmptyMessageDelayed(MSG_SEND_TIME_OUT, MSG_SEND_TIME_OUT_DELAY);
            showProgressDialogForBle("请稍后", false);
        }

        if (!CMD_SEND_MAC.equals(itemCmd)) {
            LogToFile.e("蓝牙", "蓝牙  发送指令，原始数据:" + itemCmd);
        } else {
            LogToFile.e("蓝牙", "蓝牙 发送地址验证，原始数据:" + itemCmd);
        }

        // The hex text becomes bytes, which are passed through NativeController.encode8String. The
        // resulting string is what BleManager writes.
        String enCryptStr = NativeController.encode8String(TypeConvert.hexStringToBytes(itemCmd));
        LogUtil.e("BL===发送指令，加密后数据:" + enCryptStr);
        BleManager.getInstance(getActivity()).sendHexStringCmd(enCryptStr);
    }


    /**
     * The raw flag changes at once, but the badge and mConnected follow through the handler. A
     * connect waits TIME_DELAY_UPDATA_BL_STATUS_TIME. A disconnect cancels the pending connected
     * update and the verification timeout, then queues the grey badge with no delay.
     */
    private void updateMenuStation(boolean isConneonnected) {
        mCurrentDeviceRealConneonnected = isConneonnected;
        Message msg;
        if (isConneonnected) {
            msg = handler.obtainMessage();
            msg.obj = isConneonnected;
            msg.what = MSG_SEND_DELAY_UPDATA_BL_STATUS_CONNECTED;
            handler.sendMessageDelayed(msg, TIME_DELAY_UPDATA_BL_STATUS_TIME);
        } else {
            handler.removeMessages(MSG_SEND_MAC_TYIME_OUT);
            handler.removeMessages(MSG_SEND_DELAY_UPDATA_BL_STATUS_CONNECTED);
            msg = handler.obtainMessage();
            msg.obj = isConneonnected;
            msg.what = MSG_SEND_DELAY_UPDATA_BL_STATUS_DISCONNECTED;
            handler.sendMessageDelayed(msg, 0);
        }
    }

    private void doChangeBleConnectionStatus(boolean isConneonnected) {
        // The only place mConnected changes. It decides whether buttons use BLE frames or mSProxy.
        mConnected = isConneonnected;

        if (mConnected) {
            btvDeviceBluetooth.setText("已连接");
            btvDeviceBluetooth.setTextColor(Color.parseColor("#FFFFFF"));
            btvDeviceBluetooth.setBackGround(Color.parseColor("#05abfc"), Color.parseColor("#05abfc"));
        } else {
            btvDeviceBluetooth.setText("未连接");
            btvDeviceBluetooth.setTextColor(Color.parseColor("#ffffff"));
            btvDeviceBluetooth.setBackGround(Color.parseColor("#cccccc"), Color.parseColor("#cccccc"));
        }
        setStatusByMcType();
    }

    /**
     * Compares the whole received string with fixed reply frames. A verification success only
     * cancels the timeout. Each command reply closes the dialog, cancels the timeout, shows a
     * toast and logs the command with its result. Any other string is ignored, so the pending
     * timeout still fires.
     */
    private void dealResoponse(String jsonObject) {
        if ("23240200010D0A".equals(jsonObject)) {//MAC地址验证成功
            handler.removeMessages(MSG_SEND_MAC_TYIME_OUT);
        } else if ("23240201010D0A".equals(jsonObject)) {//锁车控制成功
            closeProgressDialogForBle();
            handler.removeMessages(MSG_SEND_TIME_OUT);
            showCustomToast("指令发送成功");
            doSavaLog(CMD_SEND_LOCK, "成功");
        } else if ("23240201000D0A".equals(jsonObject)) {//锁车控制失败
            handler.removeMessages(MSG_SEND_TIME_OUT);
            closeProgressDialogForBle();
            showCustomToast("指令发送失败");
            doSavaLog(CMD_SEND_LOCK, "失败");
        } else if ("23240202010D0A".equals(jsonObject)) {//解锁控制成功
            handler.removeMessages(MSG_SEND_TIME_OUT);
            closeProgressDialogForBle();
            showCustomToast("指令发送成功");
            doSavaLog(CMD_SEND_UNLOCK, "成功");
        } else if ("23240202000D0A".equals(jsonObject)) {//解锁控制失败
            handler.removeMessages(MSG_SEND_TIME_OUT);
            closeProgressDialogForBle();
            showCustomToast("指令发送失败");
            doSavaLog(CMD_SEND_UNLOCK, "失败");
        } else if ("23240203010D0A".equals(jsonObject)) {//点火指令成功
            handler.removeMessages(MSG_SEND_TIME_OUT);
            closeProgressDialogForBle();
            showCustomToast("指令发送成功");
            doSavaLog(CMD_SEND_REMOT_FIRE, "成功");
        } else if ("23240203000D0A".equals(jsonObject)) {//点火指令失败
            handler.removeMessages(MSG_SEND_TIME_OUT);
            closeProgressDialogForBle();
            showCustomToast("指令发送失败");
            doSavaLog(CMD_SEND_REMOT_FIRE, "失败");
        } else if ("23240205010D0A".equals(jsonObject)) {//寻车成功
            handler.removeMessages(MSG_SEND_TIME_OUT);
            closeProgressDialogForBle();
            showCustomToast("指令发送成功");
            doSavaLog(CMD_SEND_FIND_CAR, "成功");
        } else if ("23240205000D0A".equals(jsonObject)) {//寻车失败
            handler.removeMessages(MSG_SEND_TIME_OUT);
            closeProgressDialogForBle();
            showCustomToast("指令发送失败");
            doSavaLog(CMD_SEND_FIND_CAR, "失败");
        }
    }

    void doSavaLog(String cmd, String exerting) {
        // Logs against the currently selected car's imei. The SaveInsLog success event then
        // refreshes the lock text.
        mSProxy.Method("SaveInsLog", mDevices.get(currentIndex).imei, cmd, exerting);
    }


    private void destroyBluetooth() {
        BleManager.getInstance(getActivity()).removeOnBleManagerListener(this);
    }

    private void startScan() {
        // Starts the BleManager LE scan, which doConnectBleByMac runs before each delayed connect.
        BleManager.getInstance(getActivity()).scanLeDevice(true);
    }

    /**
     * 设置小红点是否显示
     *
     * @param isRead true 不显示  false 显示
     */
    public void setHasNews(boolean isRead) {
        if (isRead) {
            ivRedPoint.setVisibility(View.GONE);
        } else {
            ivRedPoint.setVisibility(View.VISIBLE);
        }
    }
    public void showCustomToast(String msg) {
            Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG);
            // Centred, then shifted down by a quarter of the screen height. Example: on a
            // 1920-pixel-high screen the toast sits 480 pixels below centre.
            toast.setGravity(Gravity.CENTER, 0, Functions.getScreenHeight(MainApplication.getInstance()) / 2 / 2);
            toast.setText(msg);
            toast.show();
    }
}
