/*
 * Drives the home screen for the user's vehicles: it loads the vehicle list, shows the selected
 * vehicle's battery, mileage and lock state, and sends lock, unlock, start, find, mute and seat
 * commands. When mConnected is true, most commands go over the BLE link through BleManager;
 * otherwise they go as mSProxy requests, whose replies are handled in onEventMainThread under
 * success and failure flags built from the request name. One Handler serialises the timed work: a
 * rescan loop, a status poll every 15 seconds, a delayed connect after each scan, a delayed
 * address verification after connect, and timeouts for commands and verification. setCurrentCar is
 * the hub for a vehicle switch: it updates the arrows and labels, requests status, reconnects BLE
 * and rebuilds the paged bottom menu from per-model command lists. The listener and EventBus
 * registration made in onActivityCreated are undone in onDestroy, which also drops every pending
 * handler message.
 */
package com.fennovel.app.modules.device;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.fennovel.app.common.AppManager;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.InstructResponse;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.VehicleBatteryAndKilome;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.device.adapter.HomeAdapter;
import com.fennovel.app.modules.device.adapter.HomeMenuViewPagerForYunCheGridAdapter;
import com.fennovel.app.modules.message.AlarmActivity;
import com.fennovel.app.tailing.cloud.PhysicalExaminationActivity;
import com.fennovel.app.utils.LogToFile;
import com.fennovel.app.views.slide.ViewPagerAdapter;
import com.fennovel.app.views.widget.ButtonTextView;
import com.fennovel.app.yunche.activity.VehicleSettingActivity;
import com.fennovel.app.yunche.entity.CmdBean;
import com.fennovel.app.yunche.entity.UpdateVehicleStartupWay;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment_V1_2 extends BaseFragment implements OnBleManagerListener {

    private static final String TAG = "BL====>>>";

    /**
     * Posted by doSendCmd for every BLE command except address verification; a matching reply in
     * dealResoponse removes it, otherwise after 10 s it closes the BLE dialog and shows a timeout
     * toast.
     */
    private static final int MSG_SEND_TIME_OUT = 1001;
    /**
     * Serves both as the BLE command timeout and as the period of the MSG_SEND_SCAN rescan loop.
     */
    private static final int MSG_SEND_TIME_OUT_DELAY = 10000;
    /**
     * Both status messages carry the new connection flag as a Boolean in msg.obj. The connected
     * one is posted after TIME_DELAY_UPDATA_BL_STATUS_TIME, while the disconnected one is posted
     * with no delay and cancels a pending connected one.
     */
    private static final int MSG_SEND_DELAY_UPDATA_BL_STATUS_CONNECTED = 1005;
    private static final int MSG_SEND_DELAY_UPDATA_BL_STATUS_DISCONNECTED = 1006;

    private static final int MSG_SEND_DELAY_SEND_MAC = 1007;  //发送地址验证 （延迟）
    /**
     * Delay in ms between connectionSuccess and sending the address verification.
     */
    private static final int MSG_SEND_DELAY_SEND_MAC_TIME = 2000;

    private static final int MSG_SEND_MAC_TYIME_OUT = 2001; //地址验证超时（指令暂时无法发送）
    /**
     * If no verification reply cancels this within 5000 ms, the handler forces a reconnect of the
     * current vehicle.
     */
    private static final int TIME_MSG_SEND_MAC_TYIME_OUT = 5000;

    /**
     * Fired 3000 ms after doConnectBleByMac starts a scan; it connects to mDeviceAddress, which
     * holds the colon-formatted MAC.
     */
    private static final int MSG_CONNECT_FIRST_TIME_DELAY = 1010;


    /**
     * The first scan tick is posted by initBle after 20 s, and each tick re-posts itself every
     * MSG_SEND_TIME_OUT_DELAY until onDestroy clears the handler.
     */
    private static final int MSG_SEND_SCAN = 1004;

    /**
     * Static and non-final, so every instance shares it: the delay in ms before a BLE connection
     * is shown as connected. Defaults to 5000 and is overwritten by the server's btWaitTime in
     * seconds, so "8" gives 8000.
     */
    private static  int TIME_DELAY_UPDATA_BL_STATUS_TIME = 5000;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without a parent, so the layout root's own layout params are not applied
        // against a container.
        return inflater.inflate(R.layout.fragment_home, null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registration must come before getCarDetailList below, otherwise that request's reply
        // event could not reach onEventMainThread.
        EventBus.getDefault().register(this);
        showProgressDialog("请稍后");
        // initData runs first because it creates mDevices and mGridViewDatas, which initBle and
        // the event handler read.
        initData();

        initBle();
        // Starts with the grey "not connected" badge; doChangeBleConnectionStatus repaints it when
        // the link state changes.
        btvDeviceBluetooth.setText("未连接");
        btvDeviceBluetooth.setTextColor(Color.parseColor("#ffffff"));
        btvDeviceBluetooth.setBackGround(Color.parseColor("#cccccc"), Color.parseColor("#cccccc"));
        getCarDetailList();

    }

    /**
     * Chooses the bluetooth icon only for the exact string "蓝牙", gives the network icon for any
     * other value, and sets the drawable bounds to its minimum size.
     */
    private void setNetOrBluetoothState(String methodStr) {
        Drawable drawable;
        if ("蓝牙".equals(methodStr)) {
            drawable = getResources().getDrawable(R.drawable.icon_homepage_bluetooth);
        } else {
            drawable = getResources().getDrawable(R.drawable.icon_homepage_network);
        }

        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
    }


    /**
     * 重启App
     */
    public void restartApp() {
        // Starts SplashActivity from the application context, which needs FLAG_ACTIVITY_NEW_TASK
        // because there is no activity task to join, then kills this process so the app starts
        // fresh.
        Intent intent = new Intent(MainApplication.getInstance(), SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainApplication.getInstance().startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 初始化蓝牙
     */
    private void initBle() {

        // Both branches leave early only when the current vehicle is TL310. Called from
        // onActivityCreated right after initData, mDevices is still empty there, so the listener
        // is always registered on that path.
        if (BleManager.getInstance(getActivity()).cheakBluetoothOpen()) {

            if (mDevices != null && mDevices.size() > 0 && "TL310".equals(mDevices.get(currentIndex).mcType)) {
                return;
            }

        } else {    //蓝牙未开启

            if (mDevices != null && mDevices.size() > 0 && "TL310".equals(mDevices.get(currentIndex).mcType)) {
                return;
            }
        }
        // Registers this fragment for BLE callbacks; destroyBluetooth removes it in onDestroy.
        BleManager.getInstance(getActivity()).addOnBleManagerListener(this);
        //扫描设备...
        Message message = handler.obtainMessage();
        message.what = MSG_SEND_SCAN;
        // The first scan tick waits 20 s; after that the MSG_SEND_SCAN case reschedules itself
        // every 10 s.
        handler.sendMessageDelayed(message, 20 * 1000);


    }


    /**
     * Command menus per model; only mGridViewDatas is filled and passed to initBottomSlideMenu by
     * getDataByType.
     */
    private List mGridViewDataFortET500;
    private List mGridViewDataFortTL310;
    private List mGridViewDatas;
    /**
     * Vehicles from the last GetCarDetailList reply; currentIndex points into it and most handlers
     * read mDevices.get(currentIndex).
     */
    private ArrayList<Device> mDevices;

    private List<View> mPagerList;

    @ViewInject(R.id.homeViewpPager)
    ViewPager mPager;
    @ViewInject(R.id.ll_dot)
    LinearLayout mLlDot;

    private HomeMenuViewPagerForYunCheGridAdapter homeMenuViewPagerForYunCheGridAdapter;
    private LayoutInflater inflater;

    /**
     * Number of menu pages, computed as ceil(items / pageSize) in initBottomSlideMenu.
     */
    private int pageCount;
    /**
     * Page currently shown in the bottom menu; onPageSelected updates it and the grid click
     * handler uses it to map a position back into the full item list.
     */
    private int curIndex = 0;
    /**
     * Items per menu page, so a five-item menu spans two pages.
     */
    private int pageSize = 4;
    private HomeAdapter mHomeAdaper;
    private PopupWindow mPopupWindow;
    private int mSelectIndex;
    private boolean isFirstInit = true;

    /**
     * 初始化数据，底部Menu
     */
    private void initData() {
        // The menu starts as an empty three-column layout until a vehicle is selected and its
        // model's commands are loaded.
        mDevices = new ArrayList<>();
        mGridViewDatas = new ArrayList<>();
        initBottomSlideMenu(mGridViewDatas, 3);    //默认显示3个

    }

    @Override
    public void initNavigationBar() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //反注册
        EventBus.getDefault().unregister(this);
        // Removes the BLE listener so callbacks stop reaching a destroyed fragment.
        destroyBluetooth();

        // A null token removes every pending message and runnable, which ends the scan loop, the
        // status poll and all pending timeouts.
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

    /**
     * Created on the main thread with no explicit Looper, so all cases run on the UI thread and
     * can touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_DEVICE_STATUS:     //获取设备状态
                    getDeviceStatus(mDevices.get(currentIndex).imei);
                    break;

                case MSG_SEND_TIME_OUT:
                    closeProgressDialogForBle();
                    showCustomToast("指令发送超时");
                    break;

                // Searches only while no BLE link is confirmed, but always reschedules, so
                // scanning resumes on its own after a disconnect.
                case MSG_SEND_SCAN:   //扫描设备
                    if (!mConnected) {
                        BleManager.getInstance(getActivity()).searchDevice();
                        LogUtil.e(" BL=== 开始扫描:===searchDevice===");

                    } else {
                        LogUtil.e("BL=== mConnected 不扫描:===searchDevice===");
                    }
                    // Removing first keeps at most one scan tick queued even if another path
                    // posted one.
                    handler.removeMessages(MSG_SEND_SCAN);
                    Message scanMsg = handler.obtainMessage();
                    scanMsg.what = MSG_SEND_SCAN;
                    handler.sendMessageDelayed(scanMsg, MSG_SEND_TIME_OUT_DELAY);
                    break;

                case MSG_SEND_DELAY_UPDATA_BL_STATUS_CONNECTED:  //延迟刷新状态
                case MSG_SEND_DELAY_UPDATA_BL_STATUS_DISCONNECTED:
                    // The Boolean was boxed into msg.obj by updateMenuStation; both message kinds
                    // go through the same status update.
                    boolean connected = (boolean) msg.obj;
                    doChangeBleConnectionStatus(connected);
                    break;

                case MSG_SEND_DELAY_SEND_MAC:
                    //延迟发送 发送地址验证
                    mSendMacTimeOutShouldReconnect = false;
                    doSendMac();

                    handler.removeMessages(MSG_SEND_MAC_TYIME_OUT);
                    Message macTimeoutMsg = new Message();
                    macTimeoutMsg.what = MSG_SEND_MAC_TYIME_OUT;
                    // Arms the verification timeout; a verification-success reply in dealResoponse
                    // or any disconnect in updateMenuStation cancels it.
                    handler.sendMessageDelayed(macTimeoutMsg, TIME_MSG_SEND_MAC_TYIME_OUT);
                    break;

                case MSG_SEND_MAC_TYIME_OUT:   //地址验证发送超时
                    handler.removeMessages(MSG_SEND_MAC_TYIME_OUT);
                    // Setting the flag before setCurrentCar makes doConnectBleByMac skip its
                    // already-connected early return, so it disconnects, rescans and reconnects.
                    mSendMacTimeOutShouldReconnect = true;

                    LogToFile.e("蓝牙 ", "地址验证超时，主动断开连接，重连");
                    setCurrentCar(currentIndex);
                    break;

                case MSG_CONNECT_FIRST_TIME_DELAY:    //延迟连接

                    LogToFile.e("蓝牙", "BL=====蓝牙连接中..." + "mDeviceAddress:" + mDeviceAddress);
                    // Runs after the scan has had 3000 ms to find the device; the outcome arrives
                    // through connectionSuccess or connectionFailed.
                    BleManager.getInstance(getActivity()).connect(mDeviceAddress);

                    break;

            }
        }
    };
    /**
     * 刷新车辆状态，定时15秒
     */
    public static final int REFRESH_DEVICE_STATUS = -1;  //刷新
    /**
     * 15000 ms between status requests.
     */
    public static final int REFRESH_DEVICE_STATUS_DELAY_TIME = 1000 * 15;
    /**
     * Removes any queued copy of itself before requesting status. The next run is posted by
     * changeStatus, so polling goes on only while status replies keep coming back with code 0 or
     * 4006.
     */
    private Runnable refreshDeviceStatusRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(refreshDeviceStatusRunnable);
            getDeviceStatus(mDevices.get(currentIndex).imei);
        }
    };

    private void getCarDetailList() {
        // The reply is handled in onEventMainThread, which fills mDevices and selects
        // currentIndex.
        mSProxy.Method("GetCarDetailList");
    }

    /**
     * Index into mDevices of the selected vehicle; clamped in onEventMainThread when a shorter
     * list arrives and changed through setCurrentCar.
     */
    private int currentIndex = 0;
    public static final int REQUESTCODE = 66;
    public static final int RESULTCODE = 55;
    public static final String USER_CAN_CHANGE_ACCOUNT = "1";
    public static final String USER_CAN_ADD_DEVICE = "3";
    public Toast toast;

    @OnClick({R.id.btvAdDevice, R.id.llSettingTaiLing, R.id.llLocationTaiLing, R.id.rlTopSelect, R.id.tvSetting, R.id.ivLock, R.id.ivUnLock, R.id.ivMute, R.id.llTiJianTaiLing,
            R.id.ivStart, R.id.ivFindCar, R.id.ivCarLocation, R.id.ivMessage1, R.id.ivMessage2, R.id.ivHomeLeft, R.id.ivHomeRight})
    public void onClick(View v) {
        // The lock, unlock, start and find buttons use BLE when mConnected is true. Otherwise they
        // show a dialog and send a network command whose string is chosen by the current mcType;
        // an unlisted mcType sends an empty string.
        switch (v.getId()) {
            case R.id.llTiJianTaiLing:
                Intent intent = new Intent(getActivity(), PhysicalExaminationActivity.class);
                intent.putExtra("imei",mDevices.get(currentIndex).imei);
                getActivity().startActivity(intent);
                break;
            case R.id.btvAdDevice: //添加车辆
                Intent intent1 = new Intent(getActivity(), DeviceAddActivity.class);
                getActivity().startActivity(intent1);
                break;
            case R.id.llLocationTaiLing: //车辆定位
            case R.id.ivCarLocation: //车辆定位
                if (mDevices == null || mDevices.size() == 0)
                    return;
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("device", mDevices.get(currentIndex));
                mBundle.putSerializable("arraylist", mDevices);
                Intent mIntent = new Intent(getActivity(), DeviceSingleActivity.class);
                mIntent.putExtras(mBundle);
                getActivity().startActivity(mIntent);
                break;

            case R.id.ivFindCar: //寻车
                // Only checks for an empty list; the location and settings cases also check for
                // null.
                if (mDevices.size() == 0) return;
                if (mConnected) {
                    doSendCmd(CMD_SEND_FIND_CAR);
                    return;
                }
                showProgressDialog("请稍后");
                final String cmdFindCar;
                // ET500 takes a plain text command and ET210 or TL310 take a UART1TC string; the
                // response flag send_Custom_Instruct_New_FindCar is handled in onEventMainThread.
                cmdFindCar = "ET500".equals(mDevices.get(currentIndex).mcType) ? "Find#" : "ET210".equals(mDevices.get(currentIndex).mcType) ? "UART1TC,c20300c1#" : "TL310".equals(mDevices.get(currentIndex).mcType) ? "UART1TC,c20800ca#" : "";
                mSProxy.Method("send_Custom_Instruct_New_FindCar", mDevices.get(currentIndex).imei, cmdFindCar);
                break;
            case R.id.ivLock:
                if (mDevices.size() == 0) return;
                if (mConnected) {
                    doSendCmd(CMD_SEND_LOCK);
                    return;
                }
                //上锁
                showProgressDialog("请稍后");
                final String cmdLock;
                cmdLock = "ET500".equals(mDevices.get(currentIndex).mcType) ? "111#" : "ET210".equals(mDevices.get(currentIndex).mcType) ? "UART1TC,c20100c3#" : "TL310".equals(mDevices.get(currentIndex).mcType) ? "UART1TC,c20100c3#" : "";


                mSProxy.Method("send_Custom_Instruct_New_Lock", mDevices.get(currentIndex).imei, cmdLock);
                break;
            case R.id.ivUnLock:
                if (mDevices.size() == 0) return;
                //解锁
                if ("0".equals(mDevices.get(currentIndex).startupType) && mConnected) {
                    showToast("感应模式不可此操作");
                    return;
                }

                if (mConnected) {
                    doSendCmd(CMD_SEND_UNLOCK);
                    return;
                }
                showProgressDialog("请稍后");

                final String cmdUnlock;
                cmdUnlock = "ET500".equals(mDevices.get(currentIndex).mcType) ? "000#" : "ET210".equals(mDevices.get(currentIndex).mcType) ? "UART1TC,c20500c7#" : "TL310".equals(mDevices.get(currentIndex).mcType) ? "UART1TC,c20200c0#" : "";


                mSProxy.Method("send_Custom_Instruct_New_UnLock", mDevices.get(currentIndex).imei, cmdUnlock);
                break;
            case R.id.ivStart:
                if (mDevices.size() == 0) return;
                //启动
                if (mConnected) {
                    doSendCmd(CMD_SEND_REMOT_FIRE);
                    return;
                }
                showProgressDialog("请稍后");
                final String cmdStart;
                cmdStart = "ET500".equals(mDevices.get(currentIndex).mcType) ? "StarACC,ON#" : "ET210".equals(mDevices.get(currentIndex).mcType) ? "UART1TC,c20200c0#" : "TL310".equals(mDevices.get(currentIndex).mcType) ? "UART1TC,c20600c4#" : "";


                mSProxy.Method("send_Custom_Instruct_New_StarACC", mDevices.get(currentIndex).imei, cmdStart);
                break;
            case R.id.llSettingTaiLing:
            case R.id.tvSetting:
                if (mDevices == null || mDevices.size() == 0) {
                    return;
                }

                Intent mIntentSetting = new Intent(getActivity(), VehicleSettingActivity.class);
                mIntentSetting.putExtra("mcType", mDevices.get(currentIndex).mcType);
                mIntentSetting.putExtra("imei", mDevices.get(currentIndex).imei);
                mIntentSetting.putExtra("icon", mDevices.get(currentIndex).icon);
                mIntentSetting.putExtra("isFromHone",true);
                getActivity().startActivity(mIntentSetting);


                break;
            case R.id.ivMute: //静音
                if (mDevices == null || mDevices.size() == 0) {
                    return;
                }
                showProgressDialog("请稍后");
                final String cmdLing;

                // For ET210 the chosen command is an empty string; TL310 gets a UART1TC string.
                cmdLing = "ET500".equals(mDevices.get(currentIndex).mcType) ? "ling,0#" : "ET210".equals(mDevices.get(currentIndex).mcType) ? "" : "TL310".equals(mDevices.get(currentIndex).mcType) ? "UART1TC,c20500c7#" : "";

                mSProxy.Method("send_Custom_Instruct_New_Mute", mDevices.get(currentIndex).imei, cmdLing);
                break;

            case R.id.ivMessage1: //消息
            case R.id.ivMessage2: //消息
                // Passing true hides the red dot, since the user is about to open the alarm list.
                setHasNews(true);
                Intent mAlarmIntent = new Intent(getActivity(), AlarmActivity.class);
                getActivity().startActivity(mAlarmIntent);
                break;

            case R.id.ivHomeLeft: //箭头左
                if (mDevices.size() == 0) {
                    return;
                }
                LogUtil.e("点击响应:==ivHomeLeft=1=" + currentIndex);
                // At the first vehicle the left arrow is greyed and nothing moves; with more than
                // two vehicles the right arrow is re-enabled. Otherwise it steps to currentIndex -
                // 1, and setCurrentCar recomputes both arrows.
                if (currentIndex == 0) {
                    setClickAble(ivHomeLeft, false);
                    if (mDevices.size() > 2) {
                        setClickAble(ivHomeRight, true);
                    }
                    return;
                } else {
                    setClickAble(ivHomeLeft, true);
                }
                setCurrentCar(currentIndex - 1);
                break;
            case R.id.ivHomeRight: //箭头右

                if (mDevices.size() == 0) {
                    return;
                }

                LogUtil.e("点击响应:==ivHomeRight=2=" + currentIndex);
                // At the last vehicle the right arrow is greyed and nothing moves. With three
                // vehicles at index 2, pressing right only disables it and enables the left.
                if (currentIndex >= mDevices.size() - 1) {
                    setClickAble(ivHomeRight, false);
                    if (mDevices.size() > 2) {
                        setClickAble(ivHomeLeft, true);
                    }
                    return;
                } else {
                    setClickAble(ivHomeRight, true);
                }
                setCurrentCar(currentIndex + 1);
                break;
            case R.id.rlTopSelect: //弹出车辆列表
                if (mDevices.size() == 0) {
                    return;
                }
                // Opens the vehicle picker; choosing an item calls setCurrentCar with its
                // position.
                showPopupWindow();
                break;

            default:
                break;
        }
    }

    private void destroyBluetooth() {
        BleManager.getInstance(getActivity()).removeOnBleManagerListener(this);
    }

    /**
     * 开始扫描
     */
    private void startScan() {
        LogUtil.e(" BL=== 开始扫描:===startScan ===searchDevice ");
        // Calls searchDevice with false and then with true back to back.
        BleManager.getInstance(getActivity()).searchDevice(false);
        BleManager.getInstance(getActivity()).searchDevice(true);
    }

    /**
     * EventBus接收事件
     *
     * @param model
     */
    public void onEventMainThread(EventBusModel model) {
        // Every branch is a separate check on model.flag, so one event can match only the branch
        // for its own flag, but all checks run in order.
        PackageModel pm = null;

        // A push event from the receiver class shows the unread red dot, since setHasNews(false)
        // makes it visible.
        if (model.type == 3 && model.flag.equals("com.fennovel.app.modules.message.jpush.JPushReceiver")) {
            if (model.caller.equals("com.fennovel.app.modules.message.jpush.JPushReceiver"))
                setHasNews(false);
        }
        if (model.flag.equals(C.message.getSuccessFlag("GetCarDetailList"))) {

            closeProgressDialog();
            pm = model.getData();
            if (model.getCode() == 0) {

                //如果没有设备，直接跳到添加设备页面
                if (pm.getData() == null || ((List) (pm.getData())).size() == 0) {

                    AppManager.finishAllActivity();

                    Intent mIntentAdDevice = new Intent(getActivity(), DeviceAddActivity.class);
                    mIntentAdDevice.putExtra("shouldGoLogin",true);
                    startActivity(mIntentAdDevice);
                    return;
                }



                llRootDevice.setVisibility(View.VISIBLE);

                llRootAddDevice.setVisibility(View.GONE);

                mDevices.clear();
                // The raw Collection from the reply is added unchecked, so its elements must be
                // Device objects for the later gets to work.
                mDevices.addAll((Collection) pm.getData());

                if (mDevices.size() <= 1) {
                    ivHomeLeft.setVisibility(View.GONE);
                    ivHomeRight.setVisibility(View.GONE);
                } else {
                    ivHomeLeft.setVisibility(View.VISIBLE);
                    ivHomeRight.setVisibility(View.VISIBLE);
                }

                // Keeps the selection valid when the list shrinks: index 2 with a new two-vehicle
                // list becomes 1.
                if (currentIndex > mDevices.size() - 1) {
                    currentIndex = mDevices.size() - 1;
                }

                // Initial arrow states; setCurrentCar below recomputes them for the clamped index.
                setClickAble(ivHomeLeft, false);


                if (mDevices.size() < 2)
                    setClickAble(ivHomeRight, false);

                else if (mDevices.size() == 2) {
                    setClickAble(ivHomeRight, true);
                } else {
                    setClickAble(ivHomeLeft, true);
                    setClickAble(ivHomeRight, true);
                }
                //初始化选中车显示
                if (mDevices.size() > 0) {
                    setCurrentCar(currentIndex);
                    tvSelectCar.setText(mDevices.get(currentIndex).vehicleName);
                }
                //定时刷新车辆状态 15S后
                handler.postDelayed(refreshDeviceStatusRunnable, REFRESH_DEVICE_STATUS_DELAY_TIME);
            } else {
                showCustomToast(model.getData().msg);
            }
        } else if (model.flag.equals(C.message.getFailureFlag("GetCarDetailList"))) {
            closeProgressDialog();
            showCustomToast("请检查网络连接");
        }


        // 指令页（CommandActivity）发的指令，回复归指令页
        if ("CommandActivity.sendCommand".equals(model.caller)) {
            return;
        }
        //启动 指令
        if (model.flag.equals(C.message.getSuccessFlag("send_Custom_Instruct_New_StarACC"))) {
            closeProgressDialog();
            pm = model.getData();
            LogUtil.e("成功响应:当前设备:" + model.getData().msg);
            if (model.getCode() == 0) {
                showCustomToast("启动成功");
                //状态
                getCarStaus(((InstructResponse) pm.getData()).getVehicleStatus());
            } else {
                showCustomToast("启动失败");
            }
        } else if (model.flag.equals(C.message.getFailureFlag("send_Custom_Instruct_New_StarACC"))) {
            closeProgressDialog();
            showCustomToast("请检查网络连接");
        }

        //解锁
        if (model.flag.equals(C.message.getSuccessFlag("send_Custom_Instruct_New_UnLock"))) {
            closeProgressDialog();
            pm = model.getData();
            if (model.getCode() == 0) {
                showCustomToast("解锁成功");
                //状态
                getCarStaus(((InstructResponse) pm.getData()).getVehicleStatus());
            } else {
                showCustomToast("解锁失败");
            }
        } else if (model.flag.equals(C.message.getFailureFlag("send_Custom_Instruct_New_UnLock"))) {
            closeProgressDialog();
            showCustomToast("请检查网络连接");
        }

        //上锁
        if (model.flag.equals(C.message.getSuccessFlag("send_Custom_Instruct_New_Lock"))) {
            closeProgressDialog();
            pm = model.getData();
            LogUtil.e("成功响应:当前设备:" + model.getData().msg);
            if (model.getCode() == 0) {
                //状态
                getCarStaus(((InstructResponse) pm.getData()).getVehicleStatus());
                showCustomToast("上锁成功");
            } else {
                showCustomToast("上锁失败");
            }

        } else if (model.flag.equals(C.message.getFailureFlag("send_Custom_Instruct_New_Lock"))) {
            closeProgressDialog();
            showCustomToast("请检查网络连接");
        }

        //寻车
        if (model.flag.equals(C.message.getSuccessFlag("send_Custom_Instruct_New_FindCar"))) {
            closeProgressDialog();
            pm = model.getData();
            LogUtil.e("成功响应:当前设备:" + model.getData().msg);
            if (model.getCode() == 0) {
                //状态
                getCarStaus(((InstructResponse) pm.getData()).getVehicleStatus());
                showCustomToast("寻车成功");
            } else {
                showCustomToast("寻车失败");
            }
        } else if (model.flag.equals(C.message.getFailureFlag("send_Custom_Instruct_New_FindCar"))) {
            closeProgressDialog();
            showCustomToast("请检查网络连接");
        }

        //开座桶

        if (model.flag.equals(C.message.getSuccessFlag("Send_Custom_Instruct_New_Seat"))) {
            closeProgressDialog();
            pm = model.getData();
            LogUtil.e("成功响应:当前设备:" + model.getData().msg);
            if (model.getCode() == 0) {
                //状态
                getCarStaus(((InstructResponse) pm.getData()).getVehicleStatus());
                showCustomToast("打开成功");
            } else {
                showCustomToast("打开失败");
            }
        } else if (model.flag.equals(C.message.getFailureFlag("Send_Custom_Instruct_New_Seat"))) {
            closeProgressDialog();
            showCustomToast("请检查网络连接");
        }

        //静音
        if (model.flag.equals(C.message.getSuccessFlag("send_Custom_Instruct_New_Mute"))) {
            closeProgressDialog();
            pm = model.getData();
            LogUtil.e("成功响应:当前设备:" + model.getData().msg);
            if (model.getCode() == 0) {
                //状态
                getCarStaus(((InstructResponse) pm.getData()).getVehicleStatus());
                showCustomToast("静音成功");
            } else {
                showCustomToast("静音失败");
            }
        } else if (model.flag.equals(C.message.getFailureFlag("send_Custom_Instruct_New_Mute"))) {
            closeProgressDialog();
            showCustomToast("请检查网络连接");
        }

        //app定时获取设备状态
        if (model.flag.equals(C.message.getSuccessFlag("Get_VehicleBattery_And_Kilometre"))) {

            pm = model.getData();
            LogUtil.e("成功响应:当前设备:" + model.getData().msg);
            // Code 4006 is accepted like 0; any other code only shows the server message and does
            // not re-post the poll.
            if (model.getCode() != 0 && model.getCode() != 4006) {
                showCustomToast(model.getData().msg);
            } else {
                // Battery and mileage are shown only when the reply's imei matches the selected
                // vehicle, so a late reply for a vehicle the user switched away from is ignored.
                if (((VehicleBatteryAndKilome) pm.getData()).imei.equals(mDevices.get(currentIndex).imei)) {
                    tvBattery.setText(((VehicleBatteryAndKilome) pm.getData()).getElectricity() + "%");
                    tvTotalKm.setText(((VehicleBatteryAndKilome) pm.getData()).getKilometre() + "km");
                }
                // Converts btWaitTime from seconds to ms; a non-numeric value makes
                // Integer.parseInt throw.
                if (((VehicleBatteryAndKilome) pm.getData()).btWaitTime != null && !"".equals(((VehicleBatteryAndKilome) pm.getData()).btWaitTime)) {
                    TIME_DELAY_UPDATA_BL_STATUS_TIME = Integer.parseInt(((VehicleBatteryAndKilome) pm.getData()).btWaitTime) * 1000;    //延时断开蓝牙，秒
                }
                changeStatus((VehicleBatteryAndKilome) pm.getData());
            }
        } else if (model.flag.equals(C.message.getFailureFlag("Get_VehicleBattery_And_Kilometre"))) {
            showCustomToast("请检查网络连接");
        }

        //设置启动方式
        if (model.flag.equals(C.message.getSuccessFlag("update_VehicleStartupWay"))) {
            closeProgressDialog();
            // With no parsed data, the message is read straight from the raw JSON; a JSON error is
            // only printed.
            if (model.getData() == null) {
                try {
                    JSONObject jb = new JSONObject(model.json);
                    showToast(jb.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                pm = model.getData();
                if (model.getCode() == 0) {
                    // On success the new startup type is stored on the matching vehicle and its
                    // menu is rebuilt through updateListData.
                    updateListData(((UpdateVehicleStartupWay) pm.getData()).getImei(), ((UpdateVehicleStartupWay) pm.getData()).getStartupType());
                } else {
                    showToast(model.getData().msg);
                }
            }

        } else if (model.flag.equals(C.message.getFailureFlag("update_VehicleStartupWay"))) {
            closeProgressDialog();
            showCustomToast("请检查网络连接");
        }

        if (model.flag.equals(C.message.getSuccessFlag("SaveInsLog"))) {
            pm = model.getData();
            if (model.getCode() == 0) {
                // The reply to doSavaLog carries the vehicle status after a BLE command, which
                // refreshes the lock label.
                getCarStaus(((InstructResponse) pm.getData()).getVehicleStatus());
            }
        }

        if (model.flag.equals("add_device_success") && model.caller.equals("add_device_success")) { //添加设备成功
            getCarDetailList();
        } else if (model.flag.equals("mode_change_success") && model.caller.equals("mode_change_success")) {    //手动自动模式切换
            if (model.data != null) {
                // model.data must be a String here; it becomes the selected vehicle's startup
                // type, and setStatusByMcType regreys or restores the unlock icon.
                mDevices.get(currentIndex).startupType = (String) model.data;
                if ("0".equals(mDevices.get(currentIndex).startupType)) {
                } else if ("1".equals(mDevices.get(currentIndex).startupType)) {
                }
                setStatusByMcType();
            }

        }else if (model.flag.equals("refreshDeviceList") && model.caller.equals("refreshDeviceList")) {    //刷新设备列表
            // Reloads the list, which may clamp currentIndex and reselects the current vehicle.
            getCarDetailList();
            LogUtil.e("点击了tab，刷新数据");
        }
    }

    /**
     * 更新列表中的手动、自动标识
     * @param imei
     * @param startupType
     */
    private void updateListData(String imei, String startupType) {
        // Updates every vehicle with the given imei. Each match rebuilds the grid from that
        // vehicle's model, even when it is not the selected one.
        if (mDevices == null) {
            return;
        }
        for (int i = 0; i < mDevices.size(); i++) {
            if (imei.equals(mDevices.get(i).imei)) {    //更新点击项
                mDevices.get(i).startupType = startupType;
                //重新生成菜单
                getDataByType(mDevices.get(i));
            }
        }
    }

    /**
     * 刷新当前设备状态
     *
     * @param vehicleStatus
     */
    private void changeStatus(VehicleBatteryAndKilome vehicleStatus) {

        // TL310 hides the BLE badge with INVISIBLE, which keeps its layout space.
        if("TL310".equals(mDevices.get(currentIndex).mcType)){
            btvDeviceBluetooth.setVisibility(View.INVISIBLE);
        }else {
            btvDeviceBluetooth.setVisibility(View.VISIBLE);
        }

        //定时获取设备状态
        handler.postDelayed(refreshDeviceStatusRunnable, REFRESH_DEVICE_STATUS_DELAY_TIME);

        // Status text defaults to offline in red with the badge visible; MOVE and STATIC switch to
        // white text and hide the badge.
        if (vehicleStatus.imei.equals(mDevices.get(currentIndex).imei)) {//当前设备
            String status = "设备离线";
            btvDeviceStatus.setTextColor(Color.parseColor("#FF0000"));
            btvDeviceStatus.setVisibility(View.VISIBLE);
            if ("MOVE".equals(vehicleStatus.status)) {
                status = "设备运动";
                btvDeviceStatus.setTextColor(Color.parseColor("#FFFFFF"));
                btvDeviceStatus.setVisibility(View.GONE);
            } else if ("STATIC".equals(vehicleStatus.status)) {
                status = "设备静止";
                btvDeviceStatus.setTextColor(Color.parseColor("#FFFFFF"));
                btvDeviceStatus.setVisibility(View.GONE);
            }
            //设备状态
            btvDeviceStatus.setText(status);

            if(mConnected){
                btvDeviceBluetooth.setText("已连接");
                setNetOrBluetoothState("蓝牙");
            }else {
                btvDeviceBluetooth.setText("未连接");
                setNetOrBluetoothState("网络");
            }


            // Sets the lock background for codes "2" and "3" only; "1" and unknown codes leave it
            // unchanged.
            getCarStaus(vehicleStatus.vehicleDeviceStatus); //1已启动 2已上锁 3已解锁

        }

    }

    /**
     * 设置当前车辆
     *
     * @param index
     */
    private void setCurrentCar(int index) {

        // Does not check the index against the list size; callers pass values within 0..size-1.
        if (mDevices.size() == 0) {
            return;
        }
        currentIndex = index;
        tvSelectCar.setText(mDevices.get(index).vehicleName);
        // Status is requested right away instead of waiting for the next 15 s poll.
        getDeviceStatus(mDevices.get(index).imei);
        LogUtil.e("setCurrentCar 响应:当前设备:" + mDevices.get(index).imei);

        // With more than two vehicles the arrow at an end is greyed. With exactly two, index 1
        // enables only left and index 0 only right; with one vehicle the arrows were hidden by the
        // list handler.
        if (mDevices.size() > 2) {
            if (currentIndex == 0) {
                setClickAble(ivHomeLeft, false);
                setClickAble(ivHomeRight, true);
            } else if (currentIndex == mDevices.size() - 1) {
                setClickAble(ivHomeLeft, true);
                setClickAble(ivHomeRight, false);
            } else {

                setClickAble(ivHomeLeft, true);
                setClickAble(ivHomeRight, true);
            }
        } else if (mDevices.size() == 2) {

            if (currentIndex == 1) {
                setClickAble(ivHomeLeft, true);
                setClickAble(ivHomeRight, false);
            } else {
                setClickAble(ivHomeLeft, false);
                setClickAble(ivHomeRight, true);
            }
        }


        if("TL310".equals(mDevices.get(currentIndex).mcType)){
            btvDeviceBluetooth.setVisibility(View.INVISIBLE);
        }else {
            btvDeviceBluetooth.setVisibility(View.VISIBLE);
        }

        setStatusByMcType();

        // Runs after setStatusByMcType so the labels match the new model even if no BLE connection
        // follows.
        doConnectBleByMac(mDevices.get(index).mac);

        // Rebuilds the bottom menu for the new vehicle's model and startup type.
        setGridDataByType(mDevices.get(currentIndex));

    }

    private void setGridDataByType(Device device) {
        if (device == null) {
            return;
        }

        getDataByType(device);
    }

    /**
     * ET500 and TL310 get five items over two four-item pages. Any other model gets three items in
     * the three-column layout on one page.
     */
    private void getDataByType(Device device) {

        String mcType = device.mcType;
        mGridViewDatas.clear();
        if ("ET500".equals(mcType)) {
            getET500cmd(mcType);
            initBottomSlideMenu(mGridViewDatas, 4);
        } else if ("TL310".equals(mcType)) {
            getTL310cmd(mcType);
            initBottomSlideMenu(mGridViewDatas, 4);
        } else {
            getOtherTypeCmd(mcType, device.startupType);
            initBottomSlideMenu(mGridViewDatas, 3);
        }
    }

    private void doConnectBleByMac(String mac) {
        // TL310 cars never start a BLE connection. Any link to the previous car is dropped and
        // marked as down.
        if("TL310".equals(mDevices.get(currentIndex).mcType)){
            LogToFile.e("蓝牙", "TL310 蓝牙功能未开放");
            handler.removeMessages(MSG_CONNECT_FIRST_TIME_DELAY);
            updateMenuStation(false);
            BleManager.getInstance(getActivity()).disconnect();
            return;
        }

        // A null MAC becomes "", which getMac also turns into "".
        if (mac == null && "ET500".equals(mDevices.get(currentIndex).mcType)) {
           mac= "";
        }
        if (mac == null) {
            mac = "";
        }

        // After a verification timeout, the already-connected early return is skipped so the link
        // is rebuilt even to the same MAC.
        if(mSendMacTimeOutShouldReconnect) {
            //地址验证超时，应该重连
            LogUtil.e("BL==地址验证超时，重连=="+mac);
        }else if(mCurrentDeviceRealConneonnected && mac.equals(this.mCurrentDeviceRealConneonnectedMac)) {
            //当前设备真实已连接 且地址相等
            LogUtil.e("BL==蓝牙连接 doConnectBleByMac= 已连接 return=="+mac);
            return;
        }

        // Stores the unformatted MAC, so the comparison above stays valid on the next call with
        // the same vehicle.
        this.mCurrentDeviceRealConneonnectedMac = mac; //记录当前设备地址
        updateMenuStation(false);

        // Any existing link is dropped before a new scan and connect, including a link to the
        // previous vehicle.
        BleManager.getInstance(getActivity()).disconnect();
        if (BleManager.getInstance(getActivity()).isEnabled()) {

            startScan();
            mDeviceAddress = getMac(mac);


            // Only the latest selection's connect stays queued; switching vehicles quickly cancels
            // the earlier pending connect.
            handler.removeMessages(MSG_CONNECT_FIRST_TIME_DELAY);
            Message message = handler.obtainMessage();
            message.what = MSG_CONNECT_FIRST_TIME_DELAY;
            handler.sendMessageDelayed(message, 2000+500+500);


            LogUtil.e("BL==doConnectBleByMac===" + mac);

        } else {

            //蓝牙关闭或者不可用
            LogToFile.e("蓝牙", "BL=====蓝牙关闭或者不可用");
            LogUtil.e("BL==not doConnectBleByMac===" + mac);
        }
    }

    /**
     * 计算地址
     *
     * @param mac
     */
    private String getMac(String mac) {
        // Inserts a colon after every second character except the last and uppercases the result:
        // "a1b2c3" gives "A1:B2:C3", and an odd length such as "abc" gives "AB:C".
        if (mac == null || mac.equals("")) {
            return "";
        }
        String deviceAddress = "";
        int len = mac.length();
        for (int i = 0; i < len; i++) {
            deviceAddress += mac.substring(i, i + 1);
            if (i % 2 == 1 && i != (len - 1)) {
                deviceAddress += ":";
            }
        }
        return deviceAddress.toUpperCase();
    }

    /**
     * Resets to the shared layout first, then applies per-model labels; TL310 swaps the button
     * panel and turns the mute button into a seat button.
     */
    private void setStatusByMcType() {
        if (mDevices == null || mDevices.size() == 0 || currentIndex > mDevices.size() - 1) {
            return;
        }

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

        if ("0".equals(mDevices.get(currentIndex).startupType)) { //感应模式，解锁置灰
            ivUnLock.setImageResource(R.drawable.ic_home_menu_unlock_grew);
        } else {
            ivUnLock.setImageResource(R.drawable.ic_home_menu_unlock);
        }
    }

    /**
     * 获取设备状态
     *
     * @param imei
     */
    public void getDeviceStatus(String imei) {
        // The reply arrives as the Get_VehicleBattery_And_Kilometre success flag and ends in
        // changeStatus.
        mSProxy.Method("Get_VehicleBattery_And_Kilometre", imei);
    }

    /**
     * A new adapter and popup are built on each open, so the list always reflects the current
     * mDevices.
     */
    public void showPopupWindow() {
        ivDown.setImageResource(R.drawable.ic_home_up);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.pop_home_fragment, null);
        ListView mListView = (ListView) contentView.findViewById(R.id.mListView);

        TextView mTextView = (TextView) contentView.findViewById(R.id.tvAddDevice);


        mHomeAdaper = new HomeAdapter(getActivity(), mDevices, true);

        mListView.setAdapter(mHomeAdaper);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Dismissing first fires the dismiss listener, which restores the down arrow
                // before the switch.
                mPopupWindow.dismiss();
                setCurrentCar(position);
            }
        });
        mTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                Intent intent = new Intent(getActivity(), DeviceAddActivity.class);
                intent.putExtra("RegisterSuccessActivity", "MainActivity");
                startActivity(intent);
            }
        });
        // The popup is 150 dp wide and is shifted left by half that width, so it centres under
        // viewForPopCenter.
        mPopupWindow = new PopupWindow(contentView,
                Functions.dip2px(getActivity(), 150), ViewGroup.LayoutParams.WRAP_CONTENT);

        // Focus plus outside touch lets a tap outside or the back key dismiss it.
        mPopupWindow.setFocusable(true);// 取得焦点

        mPopupWindow.setOutsideTouchable(true);

        mPopupWindow.update();
        mPopupWindow.showAsDropDown(findViewById(R.id.viewForPopCenter), -Functions.dip2px(getActivity(), 150) / 2,
                5);

        // 设置回调监听
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                ivDown.setImageResource(R.drawable.ic_home_down);
            }
        });
    }

    /**
     * A disabled view stays visible at half opacity and ignores taps.
     */
    private void setClickAble(View view, boolean clickable) {
        view.setClickable(clickable);
        if (clickable) {
            view.setAlpha(1.0F);
        } else {
            view.setAlpha(0.5F);
        }
    }

    /**
     * 车辆状态：1已启动 2已上锁 3已解锁
     */
    private String getCarStaus(String vehicleStatus) {
        // "1" sets only the returned text, while "2" and "3" also switch the lock background.
        // Callers use the side effect.
        String statusText = "";
        if ("1".equals(vehicleStatus)) {
            statusText = "已启动";
        } else if ("2".equals(vehicleStatus)) {
            statusText = "已上锁";
            tvLockStatus.setBackgroundResource(R.drawable.home_device_lock);
        } else if ("3".equals(vehicleStatus)) {
            statusText = "已解锁";
            tvLockStatus.setBackgroundResource(R.drawable.home_device_un_lock);
        }
        return statusText;
    }


    @ViewInject(R.id.tvSelectCar)
    private TextView tvSelectCar;   //选择的车辆
    @ViewInject(R.id.rlTopSelect)
    private View rlTopSelect;       //选择车辆的View
    @ViewInject(R.id.ivDown)
    private ImageView ivDown;       //选择车辆 下拉

    @ViewInject(R.id.tvLockStatus)
    private TextView tvLockStatus;  //锁的状态
    @ViewInject(R.id.tvBattery)
    private TextView tvBattery;     //电池图标控件
    @ViewInject(R.id.tvTotalKm)
    private TextView tvTotalKm;     //总里程

    @ViewInject(R.id.ivMessage1)
    private ImageView ivMessage1;

    @ViewInject(R.id.ivMessage2)
    private ImageView ivMessage2;   //报警信息

    @ViewInject(R.id.ivHomeLeft)
    private ImageView ivHomeLeft;

    @ViewInject(R.id.ivHomeRight)
    private ImageView ivHomeRight;  //车辆列表 左右箭头

    @ViewInject(R.id.btvDeviceBluetooth)
    private ButtonTextView btvDeviceBluetooth;  //连接蓝牙

    @ViewInject(R.id.btvDeviceStatus)
    private ButtonTextView btvDeviceStatus;  //设备状态

    @ViewInject(R.id.btvAdDevice)
    private Button btvAdDevice;

    @ViewInject(R.id.llLockState)
    private View llLockState;

    @ViewInject(R.id.llRootAddDevice)
    private View llRootAddDevice;

    @ViewInject(R.id.llRootDevice)
    private View llRootDevice;

    @ViewInject(R.id.viewForTailingCloud)
    private View viewForTailingCloud; //泰灵Menu

    @ViewInject(R.id.viewForYunChe)
    private View viewForYunChe; //云车Menu


    /**
     * 上锁、解锁
     */
    @ViewInject(R.id.ivLock)
    private ImageView ivLock;
    @ViewInject(R.id.ivUnLock)
    private ImageView ivUnLock;
    @ViewInject(R.id.ivMute)
    private ImageView ivMute;

    @ViewInject(R.id.tvUnLock)
    private TextView tvUnLock;
    @ViewInject(R.id.tvMute)
    private TextView tvMute;

    @ViewInject(R.id.ivStart)
    private ImageView ivStart;

    @ViewInject(R.id.ivFindCar)
    private ImageView ivFindCar;

    @ViewInject(R.id.ivRedPoint)
    private ImageView ivRedPoint; //消息的小红点

    private int tempIndex = 0;

    /**
     * true hides the red dot and false shows it, the opposite of what the parameter name suggests.
     */
    public void setHasNews(boolean hasNews) {
        if (hasNews) {
            ivRedPoint.setVisibility(View.GONE);
        } else {
            ivRedPoint.setVisibility(View.VISIBLE);
        }
    }

    public void showCustomToast(String msg) {
        ToastUtil.showToast(getActivity(), msg);
    }


    /**
     * Rebuilds the menu pager from scratch: clears old pages, resets to the first page, and gives
     * each GridView the same list with its page index and pageSize.
     */
    private void initBottomSlideMenu(final List<CmdBean> mDatas, int checkBoxCount) {


        mPager.removeAllViews();
        curIndex = 0;
        inflater = LayoutInflater.from(getActivity());
        // For example 5 items with pageSize 4 gives 2 pages, and 3 items gives 1.
        pageCount = (int) Math.ceil(mDatas.size() * 1.0 / pageSize);


        //Viewpager
        mPagerList = new ArrayList<>();

        for (int i = 0; i < pageCount; i++) {
            GridView gv;
            if (checkBoxCount == 3) { //默认显示3个
                gv = (GridView) inflater.inflate(R.layout.main_home_menu_gridview_3, mPager, false);
            } else {
                gv = (GridView) inflater.inflate(R.layout.main_home_menu_gridview, mPager, false);
            }

            homeMenuViewPagerForYunCheGridAdapter = new HomeMenuViewPagerForYunCheGridAdapter(mDatas, getActivity(), gv, i,
                    pageSize);

            gv.setAdapter(homeMenuViewPagerForYunCheGridAdapter);
            mPagerList.add(gv);
            // 设置item的点击监听
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Maps a cell back to the full list: position 0 on page 1 is item 4.
                    int index = position + curIndex * pageSize;
                    CmdBean cmdBean = mDatas.get(index);

                    // Dispatch is by the item's mcType, not the selected vehicle, so each item
                    // keeps the model it was built for.
                    if ("ET500".equals(cmdBean.mcType)) {

                        doClickItemET500(cmdBean);

                    } else if ("TL310".equals(cmdBean.mcType)) {

                        doClickItemTL310(cmdBean);
                    } else {
                        // Other models' items can be disabled by getOtherTypeCmd according to
                        // startupType; taps on them do nothing.
                        if(!cmdBean.itemClickable)
                            return;
                        doClickItemOtherTypes(cmdBean);
                    }


                }

            });
        }
        mPager.setAdapter(new ViewPagerAdapter(mPagerList));
        // 添加点点
        if (pageCount > 1) {
            setOvalLayout();
        } else {
            if (mLlDot.getChildCount() > 0) {
                mLlDot.removeAllViews();
            }
        }
    }

    /**
     * These models always use network commands, never BLE. Unlock and lock send the item's command
     * string, while the mode item sends update_VehicleStartupWay.
     */
    private void doClickItemOtherTypes(CmdBean cmdBean) {
        if (cmdBean == null) {

            return;
        }


        if (mDevices.size() == 0) {
            return;
        }



        String showMsg = "请稍后";


        if ("解锁".equals(cmdBean.name)) {
            showMsg = "正在解锁中...";
            mSProxy.Method("send_Custom_Instruct_New_UnLock", mDevices.get(currentIndex).imei, cmdBean.cmd);

        } else if ("上锁".equals(cmdBean.name)) {
            showMsg = "正在上锁中...";
            mSProxy.Method("send_Custom_Instruct_New_Lock", mDevices.get(currentIndex).imei, cmdBean.cmd);

        } else if ("手动".equals(cmdBean.name)){
            // The item named "手动" sends startup way "2" and "自动" sends "1"; getOtherTypeCmd names
            // the item by the current mode.
            mSProxy.Method("update_VehicleStartupWay", mDevices.get(currentIndex).imei,"2");
        } else if ("自动".equals(cmdBean.name)) {
            mSProxy.Method("update_VehicleStartupWay", mDevices.get(currentIndex).imei,"1");
        }
        // Shown for every branch; each reply handler closes it.
        showProgressDialog(showMsg);

    }


    /**
     * Colon-formatted MAC to connect to, from getMac; doSendMac derives the verification command
     * from it.
     */
    private String mDeviceAddress = "";
    /**
     * Link state used to route commands to BLE. It is set only by doChangeBleConnectionStatus, so
     * it turns true TIME_DELAY_UPDATA_BL_STATUS_TIME after connecting and false at once on
     * disconnect.
     */
    private boolean mConnected = false;
    //真实的设备连接状态
    private boolean mCurrentDeviceRealConneonnected = false;
    /**
     * Set at once by updateMenuStation, unlike mConnected; with the MAC it lets doConnectBleByMac
     * skip reconnecting to the vehicle already linked.
     */
    private String mCurrentDeviceRealConneonnectedMac = "";

    /**
     * Set by the verification timeout and cleared when verification is next sent.
     */
    private boolean mSendMacTimeOutShouldReconnect =false;  //地址验证 超时之后 是否应该重连

    /**
     * When linked, unlock, lock, start and find go over BLE and return before any network dialog;
     * mute always goes to the network.
     */
    private  void  doClickItemET500( CmdBean cmdBean) {

        if (cmdBean == null) {
            return;
        }

        if (mDevices.size() == 0) {
            return;
        }


        String showMsg = "请稍后";


        if ("解锁".equals(cmdBean.name)) {
            if (mConnected) {
                doSendCmd(CMD_SEND_UNLOCK);
                return;
            }
            showMsg = "正在解锁中...";
            mSProxy.Method("send_Custom_Instruct_New_UnLock", mDevices.get(currentIndex).imei, cmdBean.cmd);

        } else if ("上锁".equals(cmdBean.name)) {

            if (mConnected) {
                doSendCmd(CMD_SEND_LOCK);
                return;
            }

            showMsg = "正在上锁中...";
            mSProxy.Method("send_Custom_Instruct_New_Lock", mDevices.get(currentIndex).imei, cmdBean.cmd);

        } else if ("启动".equals(cmdBean.name)) {
            if (mConnected) {
                doSendCmd(CMD_SEND_REMOT_FIRE);
                return;
            }

            showMsg = "正在启动中...";
            mSProxy.Method("send_Custom_Instruct_New_StarACC", mDevices.get(currentIndex).imei, cmdBean.cmd);

        } else if ("寻车".equals(cmdBean.name)) {
            if (mConnected) {
                doSendCmd(CMD_SEND_FIND_CAR);
                return;
            }

            mSProxy.Method("send_Custom_Instruct_New_FindCar", mDevices.get(currentIndex).imei, cmdBean.cmd);
            showMsg = "寻车中...";
        } else if ("静音".equals(cmdBean.name)) {
            showMsg = "静音中...";
            mSProxy.Method("send_Custom_Instruct_New_Mute", mDevices.get(currentIndex).imei, cmdBean.cmd);
        }
        showProgressDialog(showMsg);
    }



    /**
     * TL310 never uses BLE here, and its fifth item sends the seat command instead of mute.
     */
    private void  doClickItemTL310(CmdBean cmdBean) {

        if (cmdBean == null) {
            return;
        }

        if (mDevices.size() == 0) {
            return;
        }


        String showMsg = "请稍后";

        if ("解锁".equals(cmdBean.name)) {
            showMsg = "正在解锁中...";
            mSProxy.Method("send_Custom_Instruct_New_UnLock", mDevices.get(currentIndex).imei, cmdBean.cmd);

        } else if ("上锁".equals(cmdBean.name)) {
            showMsg = "正在上锁中...";
            mSProxy.Method("send_Custom_Instruct_New_Lock", mDevices.get(currentIndex).imei, cmdBean.cmd);

        } else if ("启动".equals(cmdBean.name)) {
            showMsg = "正在启动中...";
            mSProxy.Method("send_Custom_Instruct_New_StarACC", mDevices.get(currentIndex).imei, cmdBean.cmd);

        } else if ("寻车".equals(cmdBean.name)) {
            showMsg = "正在寻车中...";
            mSProxy.Method("send_Custom_Instruct_New_FindCar", mDevices.get(currentIndex).imei, cmdBean.cmd);
        } else if ("座桶".equals(cmdBean.name)) {
            showMsg = "打开座桶中...";
            mSProxy.Method("Send_Custom_Instruct_New_Seat", mDevices.get(currentIndex).imei, cmdBean.cmd);
        }
        showProgressDialog(showMsg);
    }

    /**
     * Needs inflater and pageCount set by initBottomSlideMenu, and at least one page, since it
     * selects child 0.
     */
    public void setOvalLayout() {
        mLlDot.removeAllViews();
        for (int i = 0; i < pageCount; i++) {
            mLlDot.addView(inflater.inflate(R.layout.main_home_menu_dot, null));
        }
        mLlDot.getChildAt(0).findViewById(R.id.v_dot)
                .setBackgroundResource(R.drawable.main_home_menu_dot_selected);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                // Clears the old page's dot and marks the new one; curIndex must be updated here
                // because the grid click mapping reads it.
                mLlDot.getChildAt(curIndex).findViewById(R.id.v_dot)
                        .setBackgroundResource(R.drawable.main_home_menu_dot_normal);
                mLlDot.getChildAt(position).findViewById(R.id.v_dot)
                        .setBackgroundResource(R.drawable.main_home_menu_dot_selected);
                curIndex = position;
            }

            @Override
            public void onPageScrolled(int state, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }


    /**
     * Five ET500 items in menu order; their cmd strings match the ones onClick sends for ET500
     * over the network.
     */
    public void getET500cmd(String mcType) {
        mGridViewDatas.clear();
        CmdBean cmd1 = new CmdBean();
        cmd1.name = "解锁";
        cmd1.icon = R.drawable.icon_homepage_unlock;
        cmd1.cmd = "000#";
        cmd1.mcType = mcType;
        mGridViewDatas.add(cmd1);


        CmdBean cmd2 = new CmdBean();
        cmd2.name = "上锁";
        cmd2.icon = R.drawable.icon_homepage_lock;
        cmd2.cmd = "111#";
        cmd2.mcType = mcType;
        mGridViewDatas.add(cmd2);


        CmdBean cmd3 = new CmdBean();
        cmd3.name = "启动";
        cmd3.icon = R.drawable.icon_homepage_start;
        cmd3.cmd = "StarACC,ON#";
        cmd3.mcType = mcType;
        mGridViewDatas.add(cmd3);

        CmdBean cmd4 = new CmdBean();
        cmd4.name = "寻车";
        cmd4.icon = R.drawable.icon_homepage_lock;
        cmd4.cmd = "Find#";
        cmd4.mcType = mcType;
        mGridViewDatas.add(cmd4);

        CmdBean cmd5 = new CmdBean();
        cmd5.name = "静音";
        cmd5.icon = R.drawable.icon_homepage_sound_off;
        cmd5.cmd = "ling,0#";
        cmd5.mcType = mcType;
        mGridViewDatas.add(cmd5);
    }

    /**
     * Five TL310 items, the last being the seat command handled by doClickItemTL310.
     */
    private void getTL310cmd(String mcType) {
        mGridViewDatas.clear();
        CmdBean cmd1 = new CmdBean();
        cmd1.name = "解锁";
        cmd1.icon = R.drawable.icon_homepage_unlock;
        cmd1.cmd = "UART1TC,c20200c0#";
        cmd1.mcType = mcType;
        mGridViewDatas.add(cmd1);
        CmdBean cmd2 = new CmdBean();
        cmd2.name = "上锁";
        cmd2.icon = R.drawable.icon_homepage_lock;
        cmd2.cmd = "UART1TC,c20100c3#";
        cmd2.mcType = mcType;
        mGridViewDatas.add(cmd2);
        CmdBean cmd3 = new CmdBean();
        cmd3.name = "启动";
        cmd3.icon = R.drawable.icon_homepage_start;
        cmd3.cmd = "UART1TC,c20600c4#";
        cmd3.mcType = mcType;
        mGridViewDatas.add(cmd3);
        CmdBean cmd4 = new CmdBean();
        cmd4.name = "寻车";
        cmd4.icon = R.drawable.icon_homepage_lock;
        cmd4.cmd = "UART1TC,c20800ca#";
        cmd4.mcType = mcType;
        mGridViewDatas.add(cmd4);
        CmdBean cmd5 = new CmdBean();
        cmd5.name = "座桶";
        cmd5.icon = R.drawable.icon_homepage_seat;
        cmd5.cmd = "UART1TC,c20500c7#";
        cmd5.mcType = mcType;
        mGridViewDatas.add(cmd5);
    }

    /**
     * Three items. The middle one is a mode toggle whose name flips with startupType, and its cmd
     * is never sent because doClickItemOtherTypes only reads its name.
     */
    private void getOtherTypeCmd(String mcType, String startupType) {
        mGridViewDatas.clear();

        //解锁
        CmdBean cmd1 = new CmdBean();
        cmd1.name = "解锁";


        // Only startup type "1" makes unlock and lock clickable; anything else, including null,
        // gives greyed icons and disabled items.
        if ("1".equals(startupType)) {    //自动 则解锁可用
            cmd1.icon = R.drawable.icon_homepage_unlock;
            cmd1.itemClickable = true;
        } else {
            cmd1.icon = R.drawable.icon_homepage_unlock_dis;
            cmd1.itemClickable = false;
        }

        cmd1.cmd = "000#";
        cmd1.mcType = mcType;


        mGridViewDatas.add(cmd1);





        //手动或 自动
        CmdBean cmd2 = new CmdBean();

        if ("1".equals(startupType)) {    //自动
            cmd2.name = "手动";
            cmd2.icon = R.drawable.icon_homepage_selfmotion_nor;
        } else {
            cmd2.name = "自动";
            cmd2.icon = R.drawable.icon_homepage_selfmotion_sel;
        }

        cmd2.cmd = "UART1TC,c20600c4#";
        cmd2.mcType = mcType;
        cmd2.startupType = startupType;


        mGridViewDatas.add(cmd2);




        //上锁
        CmdBean cmd3 = new CmdBean();
        cmd3.name = "上锁";

        if ("1".equals(startupType)) {    //自动
            cmd3.icon = R.drawable.icon_homepage_lock;
            cmd3.itemClickable = true;
        } else {
            cmd3.icon = R.drawable.icon_homepage_lock_dis;
            cmd3.itemClickable = false;
        }

        cmd3.cmd = "111#";
        cmd3.mcType = mcType;
        mGridViewDatas.add(cmd3);
    }



    /**
     * Reports a BLE command and its result to the server. Its reply, the SaveInsLog success flag,
     * refreshes the lock state.
     */
    void doSavaLog(String instructJson, String Status) {
        mSProxy.Method("SaveInsLog", mDevices.get(currentIndex).imei, instructJson, Status);
    }

    /**
     * Scan lifecycle callbacks need no handling; scan results are only logged in searchBleDevice.
     */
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
    public void bluetoothOn() {
        LogToFile.e("蓝牙", "蓝牙已打开 bluetoothOn");
        LogUtil.e("BL蓝牙===蓝牙已打开");

        if(mDevices != null && mDevices.size() > 0&& "TL310".equals(mDevices.get(currentIndex).mcType)){
            return;
        }


        if (!mConnected) {
            if(mDevices.size() > 0) {
                doConnectBleByMac(mDevices.get(currentIndex).mac);
            }
        }
    }


    @Override
    public void bluetoothOff() {
        LogToFile.e("蓝牙", "蓝牙已关闭 bluetoothOff");
        updateMenuStation(false);
        LogUtil.e("BL蓝牙===蓝牙已关闭");

        if(mDevices != null && mDevices.size() > 0&& "TL310".equals(mDevices.get(currentIndex).mcType)){
            return;
        }

    }

    @Override
    public void disconnect(boolean isActive) {
        LogToFile.e("蓝牙", "蓝牙断开 disconnect");
        LogUtil.e("BL蓝牙====蓝牙断开");
        updateMenuStation(false);
    }

    @Override
    public void connectionFailed(boolean isActive) {
        LogUtil.e("BL====蓝牙连接失败");
        updateMenuStation(false);
        // A failed connection only marks the link as down.
    }

    /**
     * 延迟发送 发送地址验证
     */
    private void doSendMac() {


        // Reverses the MAC's byte groups, "A1:B2:C3" giving "C3B2A1", and wraps the result in the
        // fixed hex header and trailer.
        String[] str = mDeviceAddress.split(":");
        String newMac = "";
        for (int i = 0; i < str.length; i++) {
            newMac += str[str.length - 1 - i];
        }

        CMD_SEND_MAC = "23240600" + mDeviceAddress.replaceAll(":", "") + "0D0A";
        CMD_SEND_MAC = "23240600" + newMac + "0D0A";

        doSendCmd(CMD_SEND_MAC);
    }

    /**
     * Address verification skips the timeout and progress dialog. All other commands arm the 10 s
     * timeout, then every command is turned from hex into bytes, passed through
     * NativeController.encode8String and sent over BLE.
     */
    private void doSendCmd(String doSendCmd_TEXT) {


        // Comparing to CMD_SEND_MAC works because doSendMac stores the verification command there
        // just before this call.
        if (!CMD_SEND_MAC.equals(doSendCmd_TEXT)) {  //地址验证，不执行等待
            handler.sendEmptyMessageDelayed(MSG_SEND_TIME_OUT, MSG_SEND_TIME_OUT_DELAY);
            showProgressDialogForBle("请稍后", false);
        }

        String mCrc_new = "";
        if (!CMD_SEND_MAC.equals(doSendCmd_TEXT)) {  //地址验证，提示“发送指令，原始数据:地址验证”
            mCrc_new = doSendCmd_TEXT;
            LogToFile.e("蓝牙", "蓝牙  发送指令，原始数据:" + doSendCmd_TEXT);
        } else {
            mCrc_new = doSendCmd_TEXT;
            LogToFile.e("蓝牙", "蓝牙 发送地址验证，原始数据:" + doSendCmd_TEXT);
        }
        String bDataEncode = NativeController.encode8String(TypeConvert.hexStringToBytes(mCrc_new));
        LogUtil.e("BL===发送指令，加密后数据:" + bDataEncode);
        BleManager.getInstance(getActivity()).sendHexStringCmd(bDataEncode);
    }

    /**
     * 更新菜单状态
     *
     * @param b 是否已连接
     */
    private void updateMenuStation(boolean b) {

        // The real link flag changes at once, while mConnected and the badge change through the
        // handler.
        mCurrentDeviceRealConneonnected =b;

        if(b) { //延迟刷新状态
            Message message = handler.obtainMessage();
            message.obj = b;
            message.what = MSG_SEND_DELAY_UPDATA_BL_STATUS_CONNECTED;
            handler.sendMessageDelayed(message,  TIME_DELAY_UPDATA_BL_STATUS_TIME);
        }else {
            // On disconnect the verification timeout and any pending connected update are
            // cancelled, so a link lost during the delay is never shown as connected.
            handler.removeMessages(MSG_SEND_MAC_TYIME_OUT);
            handler.removeMessages(MSG_SEND_DELAY_UPDATA_BL_STATUS_CONNECTED);

            Message message = handler.obtainMessage();
            message.obj = b;
            message.what = MSG_SEND_DELAY_UPDATA_BL_STATUS_DISCONNECTED;
            handler.sendMessageDelayed(message, 0);
        }

    }

    /**
     * Sets the flag that routes commands to BLE and repaints the badge blue or grey to match.
     */
    private void doChangeBleConnectionStatus(boolean b) {
        mConnected = b;

        if (mConnected) {
            setNetOrBluetoothState("蓝牙");
            btvDeviceBluetooth.setText("已连接");
            btvDeviceBluetooth.setTextColor(Color.parseColor("#FFFFFF"));
            btvDeviceBluetooth.setBackGround(Color.parseColor("#05abfc"), Color.parseColor("#05abfc"));
        } else {
            setNetOrBluetoothState("网络");
            btvDeviceBluetooth.setText("未连接");
            btvDeviceBluetooth.setTextColor(Color.parseColor("#ffffff"));
            btvDeviceBluetooth.setBackGround(Color.parseColor("#cccccc"), Color.parseColor("#cccccc"));
        }

        setStatusByMcType();
    }

    @Override
    public void connectionSuccess() {
        LogToFile.e("蓝牙", "蓝牙连接成功 connectionSuccess");
        LogUtil.e("BL====蓝牙连接成功");

        // Only schedules the connected update; commands keep going to the network until it fires.
        updateMenuStation(true);
        setStatusByMcType();


        // Address verification is sent 2 s after connecting; that handler case also arms the 5 s
        // verification timeout.
        handler.removeMessages(MSG_SEND_DELAY_SEND_MAC);
        Message message = handler.obtainMessage();
        message.what = MSG_SEND_DELAY_SEND_MAC;
        handler.sendMessageDelayed(message, MSG_SEND_DELAY_SEND_MAC_TIME);
    }

    /**
     * 接收数据
     *
     * @param jsonTxt
     */
    @Override
    public void getData(String jsonTxt) {
        // Every received payload is matched by exact string in dealResoponse.
        LogToFile.e("蓝牙", "蓝牙收到数据 getData " + jsonTxt);
        dealResoponse(jsonTxt);
    }
    /**
     * 扫描到蓝牙设备
     *
     * @param device 收到的广播对象
     */
    @Override
    public void searchBleDevice(BluetoothDevice device) {
        // Matching only logs; the connect itself is driven by MSG_CONNECT_FIRST_TIME_DELAY, not by
        // this result. The + "" turns a null address into "null" instead of throwing.
        if ((mDeviceAddress + "").equals(device.getAddress())) {
            LogUtil.e(" BL=== 扫描到设备:===searchBleDevice === "+mDeviceAddress);
        }

    }


    @Override
    public void cmdTimeTimeOut(int count) {
    }


    /**
     * 解析
     *
     * @param jsonTxt
     */
    private void dealResoponse(String jsonTxt) {


        // The verification reply only cancels its timeout. Each command reply cancels the command
        // timeout, closes the dialog, toasts, and logs the command and result through doSavaLog;
        // payloads not listed are ignored.
        if ("23240200010D0A".equals(jsonTxt)) { //地址验证成功
            handler.removeMessages(MSG_SEND_MAC_TYIME_OUT);

        } else if ("23240201010D0A".equals(jsonTxt)) { //发送上锁指令成功

            closeProgressDialogForBle();
            handler.removeMessages(MSG_SEND_TIME_OUT);
            showCustomToast("指令发送成功");

            doSavaLog(CMD_SEND_LOCK, "成功");
        } else if ("23240201000D0A".equals(jsonTxt)) { //发送上锁指令失败

            handler.removeMessages(MSG_SEND_TIME_OUT);
            closeProgressDialogForBle();
            showCustomToast("指令发送失败");

            doSavaLog(CMD_SEND_LOCK, "失败");
        } else if ("23240202010D0A".equals(jsonTxt)) { //发送解锁指令成功

            handler.removeMessages(MSG_SEND_TIME_OUT);
            closeProgressDialogForBle();
            showCustomToast("指令发送成功");

            doSavaLog(CMD_SEND_UNLOCK, "成功");
        } else if ("23240202000D0A".equals(jsonTxt)) { //发送解锁指令失败

            handler.removeMessages(MSG_SEND_TIME_OUT);
            closeProgressDialogForBle();
            showCustomToast("指令发送失败");

            doSavaLog(CMD_SEND_UNLOCK, "失败");
        } else if ("23240203010D0A".equals(jsonTxt)) { //发送远程启动指令成功


            handler.removeMessages(MSG_SEND_TIME_OUT);
            closeProgressDialogForBle();
            showCustomToast("指令发送成功");

            doSavaLog(CMD_SEND_REMOT_FIRE, "成功");
        } else if ("23240203000D0A".equals(jsonTxt)) { //发送远程启动指令失败

            handler.removeMessages(MSG_SEND_TIME_OUT);
            closeProgressDialogForBle();
            showCustomToast("指令发送失败");

            doSavaLog(CMD_SEND_REMOT_FIRE, "失败");
        } else if ("23240205010D0A".equals(jsonTxt)) { //发送寻车指令成功

            handler.removeMessages(MSG_SEND_TIME_OUT);
            closeProgressDialogForBle();
            showCustomToast("指令发送成功");

            doSavaLog(CMD_SEND_FIND_CAR, "成功");
        } else if ("23240205000D0A".equals(jsonTxt)) { //发送寻车指令失败

            handler.removeMessages(MSG_SEND_TIME_OUT);
            closeProgressDialogForBle();
            showCustomToast("指令发送失败");

            doSavaLog(CMD_SEND_FIND_CAR, "失败");
        }
    }


    /**
     * 蓝牙指令
     */
    private static String CMD_SEND_LOCK = "2324010100000D0A";   //上锁
    /**
     * Fixed BLE command payloads as hex strings; doSendCmd turns them into bytes and encodes them
     * before sending.
     */
    private static String CMD_SEND_UNLOCK = "2324010200000D0A"; //解锁
    private static String CMD_SEND_REMOT_FIRE = "2324010300000D0A";   //远程点火
    private static String CMD_SEND_FIND_CAR = "2324010500000D0A";   //寻车


    /**
     * Empty until doSendMac fills it; doSendCmd compares against it to tell verification from
     * ordinary commands.
     */
    private static String CMD_SEND_MAC = "";//地址验证


}
