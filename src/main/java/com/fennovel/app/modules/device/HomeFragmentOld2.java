/*
 * Shows one selected vehicle from a server-fetched list, with its battery, mileage, motion and
 * lock state, and buttons for lock, unlock, remote start, find car and mute or seat. Each command
 * goes over Bluetooth when the link is verified (mConnected), otherwise as a server instruction
 * through mSProxy; server replies come back as EventBus events in onEventMainThread, and Bluetooth
 * events arrive through the OnBleManagerListener callbacks. One Handler sequences the Bluetooth
 * work: a repeating scan, a delayed connect after a vehicle switch, a delayed address-verification
 * frame after connecting, a verification timeout that forces a reconnect, and a per-command
 * timeout. mDevices and currentIndex hold the selection, and setCurrentCar updates them before it
 * requests status, sets up the menu and connects.
 */
package com.fennovel.app.modules.device;

import android.annotation.SuppressLint;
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

public class HomeFragmentOld2 extends BaseFragment implements OnBleManagerListener {

    /**
     * Created empty in initData, then cleared and refilled on each successful GetCarDetailList
     * reply; every read in this class indexes it with currentIndex.
     */
    private ArrayList<Device> mDevices;
    /**
     * Index into mDevices of the vehicle on screen; changed by the arrows, the popup and
     * setCurrentCar, and clamped to the last element when a reloaded list is shorter.
     */
    private int currentIndex =0 ;
    private int tempIndex =0;
    private boolean isFirstInit=true;
    /**
     * Rebuilt each time showPopupWindow opens the vehicle menu.
     */
    private HomeAdapter mHomeAdaper;
    /**
     * Assigned in showPopupWindow before the popup is shown, so its item and add-vehicle listeners
     * can dismiss it.
     */
    private PopupWindow mPopupWindow;
    private int mSelectIndex;

    public Toast toast;
    @ViewInject(R.id.ivMessage1)
    private ImageView ivMessage1; //消息
    @ViewInject(R.id.ivMessage2)
    private ImageView ivMessage2; //消息
    @ViewInject(R.id.rlTopSelect)
    private View rlTopSelect;//顶部车辆选择
    @ViewInject(R.id.tvSelectCar)
    private TextView tvSelectCar;
    @ViewInject(R.id.ivDown)
    private ImageView ivDown;// 向下箭头指示

    @ViewInject(R.id.ivHomeLeft)
    private ImageView ivHomeLeft;// 上一项
    @ViewInject(R.id.ivHomeRight)
    private ImageView ivHomeRight;// 下一项
    @ViewInject(R.id.llLockState)
    private View llLockState; //锁车状态
    @ViewInject(R.id.tvBattery)
    private TextView tvBattery;//电量
    @ViewInject(R.id.tvTotalKm)
    private TextView tvTotalKm;//总公里
    @ViewInject(R.id.tvLockStatus)
    private TextView tvLockStatus;//锁车状态

    @ViewInject(R.id.ivUnLock)
    private ImageView ivUnLock;// 解锁
    @ViewInject(R.id.ivLockStatus)
    private ImageView ivLockStatus;// 锁车


    @ViewInject(R.id.tvUnLock)
    private TextView tvUnLock;//解锁 … 打开座桶
    @ViewInject(R.id.tvMute)
    private TextView tvMute;//静音 … 座桶

    @ViewInject(R.id.ivStart)
    private ImageView ivStart;//远程启动
    @ViewInject(R.id.ivFindCar)
    private ImageView ivFindCar;//寻车
    @ViewInject(R.id.ivMute)
    private ImageView ivMute;//静音 … 座桶

    @ViewInject(R.id.ivRedPoint)
    private ImageView ivRedPoint;//推送时出现的小红点

    @ViewInject(R.id.llRootDevice)
    private View llRootDevice;

    @ViewInject(R.id.ivLock)
    private ImageView ivLock;//上锁

    @ViewInject(R.id.viewForYunChe)
    private View viewForYunChe; //菜单，仅 云车服务  设备时显示

    @ViewInject(R.id.viewForTailingCloud)
    private View viewForTailingCloud; //菜单，仅 Tailing 云 设备时显示

    @ViewInject(R.id.llRootAddDevice)
    private View llRootAddDevice;
    @ViewInject(R.id.btvAdDevice)
    private Button btvAdDevice;
    @ViewInject(R.id.btvDeviceStatus)
    private ButtonTextView btvDeviceStatus;
    @ViewInject(R.id.btvDeviceBluetooth)
    private ButtonTextView btvDeviceBluetooth;

    public static final int REQUESTCODE = 66;
    public static final int RESULTCODE = 55;
    public static final String USER_CAN_CHANGE_ACCOUNT ="1";
    public static final String USER_CAN_ADD_DEVICE ="3";


    private static final String TAG = "BL====>>>";
    // 发送指令 延迟时间 10秒
    private static final int MSG_SEND_TIME_OUT_DELAY = 10000;
    // 地址验证超时 延迟时间 5秒
    private static final int TIME_MSG_SEND_MAC_TYIME_OUT = 5000;
    // 每次指令发送时间 10秒后，去掉发送中状态 队列
    private static final int MSG_SEND_TIME_OUT = 1001;
    // 地址验证 超时时间,超时去掉 发送中状态 ，并检验是否需要重连蓝牙
    private static final int MSG_SEND_MAC_TYIME_OUT = 2001;
    // 蓝牙开始连接 2秒后，再发蓝牙连接命令
    private static final int MSG_SEND_DELAY_SEND_MAC_TIME = 2000;

    // 自动发登陆帧消息
    private static final int MSG_SEND_DELAY_SEND_MAC = 1007;
    // 更新蓝牙状态间隔时间
    private static int TIME_DELAY_UPDATA_BL_STATUS_TIME = 5000;
    /**
     * Both status codes go to doChangeBleConnectionStatus; they are kept separate so that a loss
     * of link can cancel a pending "connected" update without cancelling itself.
     */
    private static final int MSG_SEND_DELAY_UPDATA_BL_STATUS_CONNECTED = 1005;
    private static final int MSG_SEND_DELAY_UPDATA_BL_STATUS_DISCONNECTED = 1006;
    /**
     * The scan message reschedules itself each time it runs, so scanning repeats every
     * MSG_SEND_TIME_OUT_DELAY (10 s) until onDestroy clears the queue.
     */
    private static final int MSG_SEND_SCAN = 1004;
    /**
     * Sent MSG_SEND_DELAY_SEND_MAC_TIME (2 s) after doConnectBleByMac starts a scan, and connects
     * to whatever mDeviceAddress holds when it runs.
     */
    private static final int MSG_CONNECT_FIRST_TIME_DELAY =1010;

    /**
     * Set only by doChangeBleConnectionStatus, so on connect it turns true
     * TIME_DELAY_UPDATA_BL_STATUS_TIME after the physical link, and the command buttons use
     * Bluetooth only while it is true.
     */
    private boolean mConnected = false;//蓝牙操作时的标识，每次操作指令时，需要确保此标识为可用状态
    /**
     * Set at once by updateMenuStation; doConnectBleByMac reads it together with the MAC below to
     * skip reconnecting to the vehicle already linked.
     */
    private boolean mCurrentDeviceRealConneonnected =false; //物理链路连接的标识，不等于  mConnected

    /**
     * The MAC string exactly as stored on the Device, recorded for the last vehicle
     * doConnectBleByMac tried to reach.
     */
    private String mCurrentDeviceRealConneonnectedMac="";

    /**
     * Set when address verification times out so the next doConnectBleByMac bypasses the same-MAC
     * shortcut; cleared when a verification frame is sent.
     */
    private boolean mSendMacTimeOutShouldReconnect = false; //地址验证超时时，应该强制重连

    /**
     * These hex command strings go to doSendCmd, which turns them into bytes and encodes them
     * before sending; dealResoponse passes the same constants to doSavaLog so the server log shows
     * the raw command.
     */
    private static String CMD_SEND_UNLOCK = "2324010200000D0A";  //开锁
    private static String CMD_SEND_LOCK = "2324010100000D0A";    //锁车
    private static String CMD_SEND_FIND_CAR = "2324010500000D0A";   //远程找车
    private static String CMD_SEND_REMOT_FIRE = "2324010300000D0A";//远程点火
    /**
     * Rebuilt by doSendMac before every verification; doSendCmd compares against it to tell the
     * verification frame from user commands.
     */
    private static String CMD_SEND_MAC = "";// 蓝牙地址验证帧

    // 消息管理
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // All delayed Bluetooth steps run here on the main thread, so they can touch views and the
        // state fields without locking.
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what){
                case REFRESH_DEVICE_STATUS:
                    // Requests status for the current vehicle; it indexes mDevices directly, so it
                    // assumes the list is not empty.
                    getDeviceStatus(mDevices.get(currentIndex).imei);
                    break;
                case MSG_SEND_TIME_OUT:
                    // Fires only if dealResoponse did not remove this message first, that is, no
                    // matching reply arrived within 10 s.
                    closeProgressDialogForBle();
                    showCustomToast("指令发送超时");
                    break;
                case MSG_SEND_MAC_TYIME_OUT:
                    // Forces a full reconnect: with the flag set, setCurrentCar reaches
                    // doConnectBleByMac, which disconnects and reconnects even to the same MAC,
                    // and updateMenuStation(false) drops mConnected.
                    handler.removeMessages(MSG_SEND_MAC_TYIME_OUT);
                    mSendMacTimeOutShouldReconnect =true;
                    LogToFile.e("蓝牙 ", "地址验证超时，主动断开连接，重连");
                    setCurrentCar(currentIndex);

                    break;
                case MSG_SEND_DELAY_SEND_MAC:
                    // Clears the force flag, sends the verification frame, then arms a 5 s
                    // timeout; dealResoponse removes it when the verification reply arrives, and a
                    // link loss removes it in updateMenuStation.
                    mSendMacTimeOutShouldReconnect =false;
                    doSendMac();
                    handler.removeMessages(MSG_SEND_MAC_TYIME_OUT);
                    Message msg = new Message();
                    msg.what = MSG_SEND_MAC_TYIME_OUT;
                    handler.sendMessageDelayed(msg, TIME_MSG_SEND_MAC_TYIME_OUT);
                    break;
                case MSG_SEND_DELAY_UPDATA_BL_STATUS_CONNECTED:
                case MSG_SEND_DELAY_UPDATA_BL_STATUS_DISCONNECTED:
                    // obj is the Boolean that updateMenuStation boxed into the message.
                    boolean connected = (boolean) message.obj;
                    doChangeBleConnectionStatus(connected);
                    break;
                case MSG_SEND_SCAN:
                    // Scanning runs only while not verified, but the message is re-posted either
                    // way, so the loop keeps checking.
                    if( !mConnected ) {
                        BleManager.getInstance(getActivity()).searchDevice();
                        LogUtil.e(" BL=== 开始扫描:===searchDevice===");
                    }else{
                        LogUtil.e("BL=== mConnected 不扫描:===searchDevice===");
                    }

                    //扫描蓝牙
                    handler.removeMessages(MSG_SEND_SCAN);
                    Message msgScan = handler.obtainMessage();
                    msgScan.what = MSG_SEND_SCAN;
                    handler.sendMessageDelayed(msgScan, MSG_SEND_TIME_OUT_DELAY);
                    break;
                case MSG_CONNECT_FIRST_TIME_DELAY:
                    LogToFile.e("蓝牙", "BL=====蓝牙连接中...mDeviceAddress:"+mDeviceAddress);
                    // Because mDeviceAddress is read when the message runs, the target is whatever
                    // vehicle was last chosen; doConnectBleByMac also removes older pending
                    // connects.
                    BleManager.getInstance(getActivity()).connect(mDeviceAddress);
                    break;

            }
        }
    };

    public void restartApp() {
        // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK; the
        // process is then killed, so the splash screen starts in a fresh process.
        Intent intent = new Intent(MainApplication.getInstance(), SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainApplication.getInstance().startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout_ parameters are not applied against the
        // container.
        return inflater.inflate(R.layout.fragment_home, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registering before getCarDetailList ensures the list reply is received; initData must
        // precede initBle, which reads mDevices.
        EventBus.getDefault().register(this);
        showProgressDialog("请稍后");
        initData();
        // At this point mDevices is still empty, so initBle skips the TL310 check and both toasts,
        // registers the listener and schedules the first scan.
        initBle();
        btvDeviceBluetooth.setText("未连接");
        btvDeviceBluetooth.setTextColor(Color.parseColor("#ffffff"));
        btvDeviceBluetooth.setBackGround(Color.parseColor("#cccccc"), Color.parseColor("#cccccc"));
        getCarDetailList();
    }

    /**
     * 初始化蓝牙
     */
    private void initBle() {
        // With a non-empty list and a TL310 vehicle, both branches return before the listener is
        // added and the scan loop starts; otherwise only the toast depends on the adapter state.
        if (BleManager.getInstance(getActivity()).cheakBluetoothOpen()) {
            if(mDevices!=null&& mDevices.size()>0) {
                if ("TL310".equals(mDevices.get(currentIndex).mcType)) {
                    return;
                } else {
                    Toast.makeText(getActivity(), "蓝牙已打开", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            if(mDevices!=null&& mDevices.size()>0) {
                if ("TL310".equals(mDevices.get(currentIndex).mcType)) {
                    return;
                } else {
                    Toast.makeText(getActivity(), "蓝牙未打开", Toast.LENGTH_LONG).show();
                }
            }
        }
        BleManager.getInstance(getActivity()).addOnBleManagerListener(this);
        Message msg = handler.obtainMessage();
        msg.what = MSG_SEND_SCAN;
        // First scan after MSG_SEND_TIME_OUT_DELAY*2 = 20 000 ms; later scans follow every 10 s
        // from the handler.
        handler.sendMessageDelayed(msg, MSG_SEND_TIME_OUT_DELAY*2);
    }

    private void initData() {
        mDevices = new ArrayList<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus and the Bluetooth manager, then drops every pending message
        // and runnable, which stops the scan loop and the status refresh.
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

    /**
     * 获取车辆信息
     */
    private void getCarDetailList() {
        // The reply arrives in onEventMainThread under the GetCarDetailList success or failure
        // flag.
        mSProxy.Method("GetCarDetailList");
    }

    @OnClick({R.id.ivHomeLeft, R.id.ivHomeRight, R.id.tvSetting,R.id.ivLock, R.id.ivUnLock, R.id.ivFindCar, R.id.ivStart, R.id.ivMute, R.id.rlTopSelect, R.id.ivMessage1, R.id.ivMessage2,
            R.id.btvAdDevice,R.id.llSettingTaiLing,
            R.id.ivCarLocation
            ,R.id.llLocationTaiLing
            ,R.id.llTiJianTaiLing})
    public void onClick(View view) {
        switch (view.getId()) {
            //跳转体检
            case R.id.llTiJianTaiLing:
                Intent intent5 = new Intent(getActivity(), PhysicalExaminationActivity.class);
                // Passes only the current vehicle's imei.
                intent5.putExtra("imei", mDevices.get(currentIndex).imei);
                getActivity().startActivity(intent5);
                break;
            case R.id.btvAdDevice:
                //跳转添加车辆
                Intent intent3 = new Intent(getActivity(), DeviceAddActivity.class);
                getActivity().startActivity(intent3);
                break;
            case R.id.ivCarLocation:
            case R.id.llLocationTaiLing:
                //跳转定位页
                if (mDevices != null && mDevices.size()!=0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("device", mDevices.get(currentIndex));
                    // Passes the current Device and the whole list as Serializable extras.
                    bundle.putSerializable("arraylist", mDevices);
                    Intent intent = new Intent(getActivity(), DeviceSingleActivity.class);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.llSettingTaiLing:
            case R.id.tvSetting:
                //跳转设置
                if (mDevices != null && mDevices.size()!=0) {
                    Intent intent2 = new Intent(getActivity(), VehicleSettingActivity.class);
                    intent2.putExtra("imei", mDevices.get(currentIndex).imei);
                    intent2.putExtra("icon", mDevices.get(currentIndex).icon);
                    intent2.putExtra("isFromHone", true);
                    getActivity().startActivity(intent2);
                }
                break;
            case R.id.ivMessage1:
            case R.id.ivMessage2:
                // true means read, so this hides the red dot before opening the message list.
                setHasNews(true);
                //跳转消息
                Intent intent1 = new Intent(getActivity(), AlarmActivity.class);
                getActivity().startActivity(intent1);
                break;
            case R.id.rlTopSelect:
                if(mDevices.size()==0){
                    return;
                }
                showPopupWindow();
                break;
            case R.id.ivHomeLeft:
                if(mDevices.size()==0){
                    return;
                }
                LogUtil.e("点击响应:==ivHomeLeft=1="+currentIndex);
                // At index 0 the left arrow greys itself out and, with more than two vehicles, the
                // right arrow is enabled; otherwise it steps back and setCurrentCar recomputes
                // both arrows, e.g. three vehicles at index 2 go to index 1 with both enabled.
                if(currentIndex==0){
                    setClickAble(ivHomeLeft,false);
                    if(mDevices.size()>2){
                        setClickAble(ivHomeRight,true);
                    }
                }else{
                    setClickAble(ivHomeLeft,true);
                    currentIndex--;
                    setCurrentCar(currentIndex);
                }
                break;
            case R.id.ivHomeRight:
                if(mDevices.size()==0){
                    return;
                }
                LogUtil.e("点击响应:==ivHomeRight=2="+currentIndex);
                // At the last index the right arrow greys itself out; otherwise it steps forward,
                // e.g. two vehicles at index 0 move to index 1 and setCurrentCar enables left and
                // disables right.
                if(currentIndex>=mDevices.size()-1){
                    setClickAble(ivHomeRight,false);
                    //车辆总数大于两项时，才可起左
                    if(mDevices.size()>2) {
                        setClickAble(ivHomeLeft, true);
                    }
                }else{
                    setClickAble(ivHomeRight,true);
                    currentIndex++;
                    setCurrentCar(currentIndex);
                }
                break;
            case R.id.ivLock: //锁
                if(mDevices.size()==0){
                    return;
                }
                // A verified Bluetooth link takes priority; the server path below is used only
                // when mConnected is false.
                if (mConnected) {
                    doSendCmd(CMD_SEND_LOCK);
                    return;
                }
                showProgressDialog("请稍后");
                String insLock = "";
                // The instruction text depends on mcType; for any other type the string stays
                // empty and is still sent.
                if("ET500".equals(mDevices.get(currentIndex).mcType)) {
                    insLock = "111#";
                }else if("ET210".equals(mDevices.get(currentIndex).mcType)) {
                    insLock = "UART1TC,c20100c3#";
                }else if("TL310".equals(mDevices.get(currentIndex).mcType)) {
                    insLock = "UART1TC,c20100c3#";
                }
                mSProxy.Method("send_Custom_Instruct_New_Lock", mDevices.get(currentIndex).imei, insLock);
                break;
            case R.id.ivUnLock://解锁
                if(mDevices.size()==0){
                    return;
                }

                // Unlock is refused only when startupType is "0" and Bluetooth is verified; with
                // mConnected false the server unlock still goes out.
                if("0".equals(mDevices.get(currentIndex).startupType)&&mConnected){
                    showToast("感应模式不可此操作");
                    return;
                }

                if (mConnected) {
                    doSendCmd(CMD_SEND_UNLOCK);
                    return;
                }
                showProgressDialog("请稍后");
                String insUnLock = "";
                if("ET500".equals(mDevices.get(currentIndex).mcType)) {
                    insUnLock = "000#";
                }else if("ET210".equals(mDevices.get(currentIndex).mcType)) {
                    insUnLock = "UART1TC,c20500c7#";
                }else if("TL310".equals(mDevices.get(currentIndex).mcType)) {
                    insUnLock = "UART1TC,c20200c0#";
                }
                mSProxy.Method("send_Custom_Instruct_New_UnLock", mDevices.get(currentIndex).imei, insUnLock);
                break;

            // Same routing as lock: Bluetooth when verified, otherwise a server instruction chosen
            // by mcType.
            case R.id.ivStart: //远程启动
                if(mDevices.size()==0){
                    return;
                }

                if (mConnected) {
                    doSendCmd(CMD_SEND_REMOT_FIRE);
                    return;
                }
                showProgressDialog("请稍后");
                String insStarACC = "";
                if("ET500".equals(mDevices.get(currentIndex).mcType)) {
                    insStarACC = "StarACC,ON#";
                }else if("ET210".equals(mDevices.get(currentIndex).mcType)) {
                    insStarACC = "UART1TC,c20200c0#";
                }else if("TL310".equals(mDevices.get(currentIndex).mcType)) {
                    insStarACC = "UART1TC,c20600c4#";
                }
                mSProxy.Method("send_Custom_Instruct_New_StarACC", mDevices.get(currentIndex).imei, insStarACC);
                break;

            // Same routing as lock: Bluetooth when verified, otherwise a server instruction chosen
            // by mcType.
            case R.id.ivFindCar://远程找车
                if(mDevices.size()==0){
                    return;
                }

                if (mConnected) {
                    doSendCmd(CMD_SEND_FIND_CAR);
                    return;
                }
                showProgressDialog("请稍后");
                String insZhaoChe = "";
                if("ET500".equals(mDevices.get(currentIndex).mcType)) {
                    insZhaoChe = "Find#";
                }else if("ET210".equals(mDevices.get(currentIndex).mcType)) {
                    insZhaoChe = "UART1TC,c20300c1#";
                }else if("TL310".equals(mDevices.get(currentIndex).mcType)) {
                    insZhaoChe = "UART1TC,c20800ca#";
                }
                mSProxy.Method("send_Custom_Instruct_New_FindCar", mDevices.get(currentIndex).imei, insZhaoChe);
                break;
            case R.id.ivMute:// 静音
                // Mute has no Bluetooth command and always goes through the server.
                if(mDevices == null || mDevices.size()==0){
                    return;
                }

                showProgressDialog("请稍后");
                String cusIns = "";
                if("ET500".equals(mDevices.get(currentIndex).mcType)) {
                    cusIns = "ling,0#";
                }else if("ET210".equals(mDevices.get(currentIndex).mcType)) {
                    cusIns = "";
                }else if("TL310".equals(mDevices.get(currentIndex).mcType)) {
                    cusIns = "UART1TC,c20500c7#";
                }

                mSProxy.Method("send_Custom_Instruct_New_Mute", mDevices.get(currentIndex).imei, cusIns);

                break;

        }
    }

    //startupType 为 0 时，是感应模式   1远程模式
    @SuppressWarnings("deprecation")
    public void onEventMainThread(EventBusModel messageModel) {

        // 收到推送时显示小红点
        if (messageModel.type == 3 && messageModel.flag.equals("com.fennovel.app.modules.message.jpush.JPushReceiver") && messageModel.caller.equals("com.fennovel.app.modules.message.jpush.JPushReceiver")) {
            // Type 3 events whose flag and caller both name the push receiver mark unread
            // messages; false shows the red dot.
            setHasNews(false);
        }

        // Each event runs through every block below; a block matches only the flag C.message
        // builds for one method name, with separate success and failure flags.
        if (messageModel.flag.equals(C.message.getSuccessFlag("GetCarDetailList"))) {
            closeProgressDialog();
            PackageModel packageModel = messageModel.getData();
            // Code 0 is success; null data means the account has no vehicles, so the add-vehicle
            // view replaces the device view.
            if (messageModel.getCode() == 0) {
                //没车辆?
                if (packageModel.getData() == null) {
                    llRootDevice.setVisibility(View.GONE);
                    llRootAddDevice.setVisibility(View.VISIBLE);
                    return;
                }
                llRootDevice.setVisibility(View.VISIBLE);
                llRootAddDevice.setVisibility(View.GONE);
                mDevices.clear();
                // Unchecked cast: the reply data must be a collection of Device.
                mDevices.addAll((Collection<? extends Device>) packageModel.getData());
                if(mDevices.size()<=1){
                    ivHomeLeft.setVisibility(View.GONE);
                    ivHomeRight.setVisibility(View.GONE);
                }else{
                    ivHomeLeft.setVisibility(View.VISIBLE);
                    ivHomeRight.setVisibility(View.VISIBLE);
                }
                //车辆总数发生变化时删除车辆操作，置为最后一项
                if (currentIndex>mDevices.size()-1){
                    // E.g. with index 2 and a reloaded list of two vehicles, index becomes 1;
                    // Math.max keeps it at 0 for an empty list.
                    currentIndex=Math.max(0, mDevices.size()-1);
                }
                // Runs before setCurrentCar, which replaces these states for two or more vehicles.
                setClickAble(ivHomeLeft,false);

                // Under two vehicles the arrows are also hidden above; for two or more,
                // setCurrentCar below sets the final states.
                if(mDevices.size()<2){
                    setClickAble(ivHomeRight,false);
                }else if(mDevices.size()==2){
                    setClickAble(ivHomeRight,true);
                }else {
                    setClickAble(ivHomeLeft, true);
                    setClickAble(ivHomeRight, true);
                }
                if (mDevices.size()>0) {
                    // setCurrentCar requests status, sets the menu and starts the Bluetooth
                    // connect for the chosen vehicle.
                    setCurrentCar(currentIndex);
                    tvSelectCar.setText(mDevices.get(currentIndex).vehicleName);
                }
                //15秒后刷新设备状态
                handler.postDelayed(refreshDeviceStatusRunnable,REFRESH_DEVICE_STATUS_DELAY_TIME);
            } else {
                showCustomToast(messageModel.getData().msg);
            }
        } else if (messageModel.flag.equals(C.message.getFailureFlag("GetCarDetailList"))) {
            closeProgressDialog();
            showCustomToast(RetCode.getCodeMsg(getActivity(), messageModel.getCode()));
        }

        //启动
        if (messageModel.flag.equals(C.message.getSuccessFlag("send_Custom_Instruct_New_StarACC"))) {
            // On code 0 the lock text comes from the InstructResponse vehicle status via
            // getCarStaus; the server message is shown whether or not it succeeded.
            closeProgressDialog();
            PackageModel packageModel = messageModel.getData();
            LogUtil.e("成功响应:当前设备:" + messageModel.getData().msg);
            if (messageModel.getCode() == 0) {
                showCustomToast(messageModel.getData().msg);
                tvLockStatus.setText(getCarStaus(((InstructResponse) packageModel.getData()).getVehicleStatus()));
            } else {
                showCustomToast(messageModel.getData().msg);
            }
        } else if (messageModel.flag.equals(C.message.getFailureFlag("send_Custom_Instruct_New_StarACC"))) {
            closeProgressDialog();
            // Failure flags carry only a code, which RetCode turns into text.
            showCustomToast(RetCode.getCodeMsg(getMainActivity(), messageModel.getCode()));
        }

        //解锁
        if (messageModel.flag.equals(C.message.getSuccessFlag("send_Custom_Instruct_New_UnLock"))) {
            // Same handling as remote start: lock text from the InstructResponse on code 0, server
            // message shown either way.
            closeProgressDialog();
            PackageModel packageModel = messageModel.getData();
            if (messageModel.getCode() == 0) {
                showCustomToast(messageModel.getData().msg);
                tvLockStatus.setText(getCarStaus(((InstructResponse) packageModel.getData()).getVehicleStatus()));

            } else {
                showCustomToast(messageModel.getData().msg);
            }

        } else if (messageModel.flag.equals(C.message.getFailureFlag("send_Custom_Instruct_New_UnLock"))) {
            closeProgressDialog();
            showCustomToast(RetCode.getCodeMsg(getMainActivity(), messageModel.getCode()));
        }

        //上锁
        if (messageModel.flag.equals(C.message.getSuccessFlag("send_Custom_Instruct_New_Lock"))) {
            // Same handling as remote start.
            closeProgressDialog();
            PackageModel packageModel = messageModel.getData();
            LogUtil.e("成功响应:当前设备:" + messageModel.getData().msg);
            if (messageModel.getCode() == 0) {
                tvLockStatus.setText(getCarStaus(((InstructResponse) packageModel.getData()).getVehicleStatus()));
                showCustomToast(messageModel.getData().msg);
            } else {
                showCustomToast(messageModel.getData().msg);
            }

        } else if (messageModel.flag.equals(C.message.getFailureFlag("send_Custom_Instruct_New_Lock"))) {
            closeProgressDialog();
            showCustomToast(RetCode.getCodeMsg(getMainActivity(), messageModel.getCode()));
        }

        //寻车
        if (messageModel.flag.equals(C.message.getSuccessFlag("send_Custom_Instruct_New_FindCar"))) {
            // Same handling as remote start.
            closeProgressDialog();
            PackageModel packageModel = messageModel.getData();
            LogUtil.e("成功响应:当前设备:" + messageModel.getData().msg);
            if (messageModel.getCode() == 0) {
                tvLockStatus.setText(getCarStaus(((InstructResponse) packageModel.getData()).getVehicleStatus()));
                showCustomToast(messageModel.getData().msg);
            } else {
                showCustomToast(messageModel.getData().msg);
            }

        } else if (messageModel.flag.equals(C.message.getFailureFlag("send_Custom_Instruct_New_FindCar"))) {
            closeProgressDialog();
            showCustomToast(RetCode.getCodeMsg(getMainActivity(), messageModel.getCode()));
        }

        // 静音 座桶 指令
        if (messageModel.flag.equals(C.message.getSuccessFlag("send_Custom_Instruct_New_Mute"))) {
            // Same handling as remote start.
            closeProgressDialog();
            PackageModel packageModel = messageModel.getData();
            LogUtil.e("成功响应:当前设备:" + messageModel.getData().msg);
            if (messageModel.getCode() == 0) {
                tvLockStatus.setText(getCarStaus(((InstructResponse) packageModel.getData()).getVehicleStatus()));
                    showCustomToast(messageModel.getData().msg);

            } else {
                showCustomToast(messageModel.getData().msg);
            }

        } else if (messageModel.flag.equals(C.message.getFailureFlag("send_Custom_Instruct_New_Mute"))) {
            closeProgressDialog();
            showCustomToast(RetCode.getCodeMsg(getMainActivity(), messageModel.getCode()));
        }

        //获取车辆电池等状态信息
        if (messageModel.flag.equals(C.message.getSuccessFlag("Get_VehicleBattery_And_Kilometre"))) {
            closeProgressDialog();
            PackageModel packageModel = messageModel.getData();
            LogUtil.e("成功响应:当前设备:" + messageModel.getData().msg);
            // Codes 0 and 4006 both take the data path; any other code shows the server message.
            if (messageModel.getCode() == 0 || messageModel.getCode() == 4006) {
                // The imei check keeps a late reply for a previously selected vehicle from
                // overwriting the battery and mileage shown.
                if (((VehicleBatteryAndKilome) packageModel.getData()).imei.equals(mDevices.get(currentIndex).imei)) {
                    tvBattery.setText(((VehicleBatteryAndKilome) packageModel.getData()).getElectricity()+"%");
                    tvTotalKm.setText(((VehicleBatteryAndKilome) packageModel.getData()).getKilometre() + "km");
                }
                if (((VehicleBatteryAndKilome) packageModel.getData()).btWaitTime!=null&&!"".equals(((VehicleBatteryAndKilome) packageModel.getData()).btWaitTime)){
                    // btWaitTime is in seconds, e.g. "3" gives 3000 ms of delay before a new link
                    // is shown as connected; Integer.parseInt throws NumberFormatException on
                    // non-numeric text. The field is static, so the value is shared by all
                    // instances.
                    TIME_DELAY_UPDATA_BL_STATUS_TIME = Integer.parseInt(((VehicleBatteryAndKilome) packageModel.getData()).btWaitTime)*1000;
                }
                changeStatus(((VehicleBatteryAndKilome) packageModel.getData()));
            } else {
                showCustomToast(messageModel.getData().msg);
            }

        } else if (messageModel.flag.equals(C.message.getFailureFlag("Get_VehicleBattery_And_Kilometre"))) {
            closeProgressDialog();
            showCustomToast(RetCode.getCodeMsg(getActivity(), messageModel.getCode()));
        }

        //指令日志保存后更新锁车状态
        if (messageModel.flag.equals(C.message.getSuccessFlag("SaveInsLog"))) {
            // SaveInsLog is sent by doSavaLog after each Bluetooth command reply, so this keeps
            // the lock text current for commands that did not go through the server.
            PackageModel packageModel = messageModel.getData();
            if (messageModel.getCode() == 0) {
                tvLockStatus.setText(getCarStaus(((InstructResponse) packageModel.getData()).getVehicleStatus()));

            }

        }

        // 添加车辆成功后更新列表
        if (messageModel.flag.equals("add_device_success") && messageModel.caller.equals("add_device_success")) {
            // These three checks are chained with else, so at most one of them runs per event.
            getCarDetailList();
        } else
        // 模式切换成功后更新状态
        if (messageModel.flag.equals("mode_change_success") && messageModel.caller.equals("mode_change_success")) {
            if (messageModel.data!=null){
                // Updates only the current vehicle; setStatusByMcType then greys the unlock icon
                // when the value is "0".
                mDevices.get(currentIndex).startupType = (String) messageModel.data; //1 远程模式 0 感应模式
                if ("0".equals(mDevices.get(currentIndex).startupType)) {
                    //感应模式
                } else if ("1".equals(mDevices.get(currentIndex).startupType)) {
                    //远程模式
                }
                setStatusByMcType();
            }
        }else
            if (messageModel.flag.equals("refreshDeviceList")
                && messageModel.caller.equals("refreshDeviceList")) {
            //点击了tab 刷新 车辆列表
            getCarDetailList();
            LogUtil.e("点击了tab，刷新数据");
        }

    }

    /**
     * Each status reply re-posts the refresh runnable, which keeps status polling every 15 s while
     * replies keep coming.
     */
    private void changeStatus(VehicleBatteryAndKilome vbk){
        //更新蓝牙状态开关
        btvDeviceBluetooth.setVisibility(View.VISIBLE);
        //15秒后更新当前设备状态
        handler.postDelayed(refreshDeviceStatusRunnable,REFRESH_DEVICE_STATUS_DELAY_TIME);
                // Only INVISIBLE views are revealed; a view set to GONE stays hidden.
                if (btvDeviceStatus.getVisibility() == View.INVISIBLE) {
                    btvDeviceStatus.setVisibility(View.VISIBLE);
                }
                if (llLockState.getVisibility()== View.INVISIBLE){
                    llLockState.setVisibility(View.VISIBLE);
                }
                // Status fields change only when the reply is for the current vehicle.
                if (vbk.imei.equals(mDevices.get(currentIndex).imei)) {
                    // Starts with the offline text and grey colours; status "MOVE" switches to
                    // green and "STATIC" to red, and any other value keeps the offline look.
                    String moveStatus = "设备离线";
                    btvDeviceStatus.setBackGround(Color.parseColor("#eeeeee"),Color.parseColor("#eeeeee"));
                    btvDeviceStatus.setTextColor(Color.parseColor("#a4a4a4"));
                    if ("MOVE".equals(vbk.status)) {
                        moveStatus = "设备运动";
                        btvDeviceStatus.setBackGround(Color.GREEN,Color.GREEN);
                        btvDeviceStatus.setTextColor(Color.parseColor("#FFFFFF"));
                    } else if ("STATIC".equals(vbk.status)) {
                        moveStatus = "设备静止";
                        btvDeviceStatus.setBackGround(Color.parseColor("#FF4444"),Color.parseColor("#FF4444"));
                        btvDeviceStatus.setTextColor(Color.parseColor("#FFFFFF"));
                    }
                    btvDeviceStatus.setText(moveStatus);
                    // Only the label follows mConnected here; the button colours are set in
                    // doChangeBleConnectionStatus.
                    if (mConnected) {
                        btvDeviceBluetooth.setText("已连接");
                    } else {
                        btvDeviceBluetooth.setText("未连接");
                    }
                    tvLockStatus.setText(getCarStaus(vbk.vehicleDeviceStatus));
                }
    }


    /**
     * position must be a valid index into mDevices; currentIndex is set first because
     * setStatusByMcType and doConnectBleByMac read it.
     */
    private void setCurrentCar(int position) {
        if(mDevices.size() ==0){
            return;
        }
        currentIndex=position;
        tvSelectCar.setText(mDevices.get(position).vehicleName);
        // A status request per switch; the reply is shown only if its imei still matches the
        // current vehicle.
        getDeviceStatus(mDevices.get(position).imei);
        LogUtil.e("setCurrentCar 响应:当前设备:" + mDevices.get(position).imei);
        // Arrow states by list size: with more than two they follow the position, with exactly two
        // one arrow is always enabled, and with one vehicle they are left alone because the list
        // reply hid them.
        if (mDevices.size()>2) {
            //在第一项
            if (currentIndex ==0) {
                setClickAble(ivHomeLeft, false);
                setClickAble(ivHomeRight, true);
            } else if (currentIndex ==mDevices.size() - 1) {
                setClickAble(ivHomeLeft, true);
                setClickAble(ivHomeRight, false);
            }else {
                setClickAble(ivHomeLeft, true);
                setClickAble(ivHomeRight, true);
            }
        }else if(mDevices.size()==2){
            if (currentIndex ==1) {
                setClickAble(ivHomeLeft, true);
                setClickAble(ivHomeRight, false);
            } else {
                setClickAble(ivHomeLeft, false);
                setClickAble(ivHomeRight, true);
            }
        }
        setStatusByMcType();
        // Connecting comes last so the menu and currentIndex already reflect the new vehicle.
        doConnectBleByMac(mDevices.get(position).mac);
    }

    /**
     * Colon-separated uppercase form of the current vehicle's MAC, read by the delayed connect and
     * by doSendMac.
     */
    private String mDeviceAddress="";
    private void doConnectBleByMac(String mac) {
        // TL310 drops any link to the previous vehicle and returns before any connect.
        if("TL310".equals(mDevices.get(currentIndex).mcType)){
            LogToFile.e("蓝牙","TL310 蓝牙功能未开放");
            handler.removeMessages(MSG_CONNECT_FIRST_TIME_DELAY);
            updateMenuStation(false);
            BleManager.getInstance(getActivity()).disconnect();
            return;
        }
        if (mac == null) {
            mac = "";
            showCustomToast("蓝牙地址为空");
        }

        // A forced reconnect falls through even for the same MAC; otherwise a live link to the
        // same MAC returns with nothing changed.
        if(mSendMacTimeOutShouldReconnect){
            LogUtil.e("BL==地址验证超时，重连=="+mac);

        } else if (mCurrentDeviceRealConneonnected && mac.equals(mCurrentDeviceRealConneonnectedMac)) {
            // 连接了此设备，且设备地址相同，无动作
            LogUtil.e("BL==蓝牙连接 doConnectBleByMac= 已连接 return=="+mac);
            return;
        }
        // Marks the link down at once, which clears mConnected and pending verification timers,
        // and drops any old link before reaching the new vehicle.
        mCurrentDeviceRealConneonnectedMac = mac;
        updateMenuStation(false);
        BleManager.getInstance(getActivity()).disconnect();
        // With the adapter off, nothing is scheduled; bluetoothOn later calls this again for the
        // current vehicle.
        if (BleManager.getInstance(getActivity()).isEnabled()) {
            startScan();//蓝牙开启
            mDeviceAddress = getMac(mac);
            //每次切换车辆连接，需要清除上一次未执行的连接消息
            handler.removeMessages(MSG_CONNECT_FIRST_TIME_DELAY);
            Message message = handler.obtainMessage();
            message.what = MSG_CONNECT_FIRST_TIME_DELAY;
            handler.sendMessageDelayed(message, MSG_SEND_DELAY_SEND_MAC_TIME);
            LogUtil.e("BL==doConnectBleByMac==="+mac);
        } else {
            LogToFile.e("蓝牙", "BL=====蓝牙关闭或者不可用");
            LogUtil.e("BL==not doConnectBleByMac==="+mac);
        }
    }

    private String getMac(String source) {
        String destin = "";
        // AABBCCDDEEFF 转为 AA:BB:CC:DD:EE:FF 格式
        if (source != null && !source.equals("")) {
            // A colon follows each odd offset except the last, e.g. "aabbccddeeff" gives
            // "AA:BB:CC:DD:EE:FF"; an odd length like "ABC" gives "AB:C".
            for (int offset = 0; offset < source.length(); offset++) {
                destin += source.substring(offset, offset + 1);
                if (offset % 2 == 1 && offset != source.length() - 1) {
                    destin += ":";
                }
            }
            // mac转大写
            destin = (destin).toUpperCase();
        } else {
            destin = "";
        }
        return destin;
    }


    //根据车型设置相关内容
    private void setStatusByMcType() {
        // Returns when the list is empty or currentIndex is past its end.
        if (mDevices == null ||mDevices.size() == 0 || currentIndex >mDevices.size() - 1) {
            return;
        }
        // Defaults are restored first so that moving from a TL310 to another type resets the mute
        // label, icon and menu group.
        ivMute.setImageResource(R.drawable.ic_home_menu_mute);
        tvMute.setText("静音");
        viewForYunChe.setVisibility(View.VISIBLE);
        viewForTailingCloud.setVisibility(View.GONE);
        // ET500 and ET210 differ only in the unlock label; any other type keeps the defaults.
        if ("ET500".equals(mDevices.get(currentIndex).mcType)) {
            tvUnLock.setText("解锁");
        }else if ("ET210".equals(mDevices.get(currentIndex).mcType)) {
            tvUnLock.setText("打开座桶");
        }else if ("TL310".equals(mDevices.get(currentIndex).mcType)) {
            viewForYunChe.setVisibility(View.GONE);
            viewForTailingCloud.setVisibility(View.VISIBLE);
            tvUnLock.setText("解锁");
            tvMute.setText("座桶");
            ivMute.setImageResource(R.drawable.icon_seat);
        }
        // startupType "0" shows a grey unlock icon; any other value, null included, shows the
        // normal one.
        if ("0".equals(mDevices.get(currentIndex).startupType)) {
            ivUnLock.setImageResource(R.drawable.ic_home_menu_unlock_grew);
        }else{
            ivUnLock.setImageResource(R.drawable.ic_home_menu_unlock);
        }
    }


    public void getDeviceStatus(String imei){
        // The reply is handled under the Get_VehicleBattery_And_Kilometre flags in
        // onEventMainThread.
        mSProxy.Method("Get_VehicleBattery_And_Kilometre",imei);
    }


    /**
     * Interval for the status refresh loop, 15 000 ms.
     */
    public static final int REFRESH_DEVICE_STATUS_DELAY_TIME = 15000;
    public static final int REFRESH_DEVICE_STATUS = -1;
    private Runnable refreshDeviceStatusRunnable=new Runnable() {
        @Override
        public void run() {
            // Removes any other queued copies of itself, so the posts from the list reply and from
            // changeStatus collapse into one request.
            handler.removeCallbacks(refreshDeviceStatusRunnable);
            if (mDevices.size()>0) {
                getDeviceStatus(mDevices.get(currentIndex).imei);
            }
        }
    };
    /**
     * 显示车辆选择菜单
     */
    public void showPopupWindow() {
        // The arrow points up while the popup is open; onDismiss restores it.
        ivDown.setImageResource(R.drawable.ic_home_up);
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentLayout = layoutInflater.inflate(R.layout.pop_home_fragment, null);
        ListView ivMoreBt = (ListView) contentLayout.findViewById(R.id.mListView);
        TextView tvAddDevice = (TextView) contentLayout.findViewById(R.id.tvAddDevice);

        // Built from mDevices on each opening, so the menu reflects the latest list.
        mHomeAdaper = new HomeAdapter(getActivity(),mDevices,true);
        ivMoreBt.setAdapter(mHomeAdaper);
        ivMoreBt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPopupWindow.dismiss();
                //点击选项时，切换当前车辆
                setCurrentCar(position);

            }
        });
        tvAddDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                //跳转添加车辆
                Intent intent3 = new Intent(getActivity(), DeviceAddActivity.class);
                // Also passes a RegisterSuccessActivity extra set to "MainActivity".
                intent3.putExtra("RegisterSuccessActivity", "MainActivity");
                startActivity(intent3);
            }
        });
        //创建并显示popWindow
        mPopupWindow = new PopupWindow(contentLayout, Functions.dip2px(getActivity(), 150), ViewGroup.LayoutParams.WRAP_CONTENT);
        //点击PopupWindow以外的时候，也能销毁PopupWindow
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.update();
        // The x offset of minus half the width centres the popup on the anchor's left edge; y
        // drops it 5 px.
        mPopupWindow.showAsDropDown(findViewById(R.id.viewForPopCenter),  -Functions.dip2px(getActivity(), 150)/2, 5);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivDown.setImageResource(R.drawable.ic_home_down);
            }
        });
    }

    /**
     * Disabled views are also drawn at half opacity so the state is visible.
     */
    private void setClickAble(View view,boolean clickAble){
        view.setClickable(clickAble);
        if(clickAble) {
            view.setAlpha(1.0f);
        }else{
            view.setAlpha(0.5f);
        }
    }

    /**
     * Maps status "1", "2" and "3" to started, locked and unlocked text; anything else, null
     * included, gives an empty string.
     */
    private String getCarStaus(String status){
        String statusStr ="";
        if("1".equals(status)){
            statusStr="已启动";
        }else  if("2".equals(status)){
            statusStr="已上锁";
        }else  if("3".equals(status)){
            statusStr="已解锁";
        }
        return statusStr;
    }

    //----------------- 蓝牙 --------------------------------------------------------
    @Override
    public void searchBleDevice(BluetoothDevice bluetoothDevice) {
    }

    /**
     * Turning the adapter on retries the connection for the current vehicle when not verified; for
     * a TL310 it returns before connecting, and with an empty list nothing happens.
     */
    @Override
    public void bluetoothOn() {
        LogToFile.e("蓝牙", "蓝牙已打开 bluetoothOn");
        LogUtil.e("BL蓝牙===蓝牙已打开");
        if(mDevices!=null&& mDevices.size()>0) {
            if ("TL310".equals(mDevices.get(currentIndex).mcType)) {
                return;
            }else {
                showCustomToast("蓝牙已打开");
            }
        }
        if(!mConnected){
            if(mDevices.size()>0) {
                doConnectBleByMac(mDevices.get(currentIndex).mac);
            }
        }
    }
    @Override
    public void bluetoothOff() {
        LogToFile.e("蓝牙", "蓝牙已关闭 bluetoothOff");
        updateMenuStation(false);
        LogUtil.e("BL蓝牙===蓝牙已关闭");
        if(mDevices!=null&& mDevices.size()>0) {
            if ("TL310".equals(mDevices.get(currentIndex).mcType)) {
                return;
            }else {
                showCustomToast("蓝牙未打开");
            }
        }
    }
    @Override
    public void connectionSuccess() {
        LogToFile.e("蓝牙", "蓝牙连接成功 connectionSuccess");
        LogUtil.e("BL====蓝牙连接成功");
        updateMenuStation(true);
        setStatusByMcType(); // 连接成功时，更新状态

        // Removing first keeps at most one verification frame pending when the link comes up twice
        // in quick succession.
        handler.removeMessages(MSG_SEND_DELAY_SEND_MAC);
        Message message = handler.obtainMessage();
        message.what = MSG_SEND_DELAY_SEND_MAC;
        handler.sendMessageDelayed(message, MSG_SEND_DELAY_SEND_MAC_TIME);

    }
    @Override
    public void disconnect(boolean isDeviceDisconnect) {
        LogToFile.e("蓝牙", "蓝牙断开 disconnect");
        LogUtil.e("BL蓝牙====蓝牙断开");
        updateMenuStation(false);
    }
    @Override
    public void getData(String data) {

        // The received string goes to dealResoponse, which compares it whole against fixed
        // replies.
        LogToFile.e("蓝牙", "蓝牙收到数据 getData "+data);
        dealResoponse(data);
    }
    @Override
    public void connectionFailed(boolean isTimeout) {
        LogToFile.e("蓝牙", "connectionFailed");

        LogUtil.e("BL====蓝牙连接失败");
        // Marking the link down also cancels any pending connected update and verification
        // timeout.
        updateMenuStation(false);
        // A failed connection only marks the link down.
    }

    /**
     * Scan and timeout callbacks do nothing here; the connection goes straight to mDeviceAddress.
     */
    @Override
    public void startScanDevice() { }
    @Override
    public void endScanDevice() {

    }
    @Override
    public void scanTimeOut() {
    }
    @Override
    public void cmdTimeTimeOut(int cmd) {
    }

    @Override
    public void initNavigationBar() {
    }



    private void doSendMac() { //登录 发送验证
        // 发送蓝牙物理链路建立时的登陆验证数据，地址按字节倒序
        String[] sourceStrArray = mDeviceAddress.split(":");
        String newMac = "";
        for (int i = 0; i < sourceStrArray.length; i++) {
            newMac += sourceStrArray[sourceStrArray.length - 1 - i];
        }
        CMD_SEND_MAC = "2324060" + "0" + mDeviceAddress.replaceAll(":", "") + "0D0A";
        CMD_SEND_MAC = "2324060" + "0" + newMac + "0D0A";
        doSendCmd(CMD_SEND_MAC);
    }

    private void doSendCmd(String cmd) {
        // Only user commands show the progress dialog and arm the 10 s timeout; the verification
        // frame has its own timeout in the handler.
        if (!CMD_SEND_MAC.equals(cmd)) {
            handler.sendEmptyMessageDelayed(MSG_SEND_TIME_OUT, MSG_SEND_TIME_OUT_DELAY);
            showProgressDialogForBle("请稍后",false);
        }
        if (!CMD_SEND_MAC .equals(cmd)) {
            LogToFile.e("蓝牙", "蓝牙  发送指令，原始数据:" + cmd);
        }else{
            LogToFile.e("蓝牙", "蓝牙 发送地址验证，原始数据:" + cmd);
        }
        // 加密后发送
        byte[] temp =TypeConvert.hexStringToBytes(cmd);
        String value = NativeController.encode8String(temp);
        LogUtil.e("BL===发送指令，加密后数据:" + value);
        BleManager.getInstance(getActivity()).sendHexStringCmd(value);
    }

    // 更新物理链路连接状态；连接时延迟更新界面状态，断开时立即更新
    private void updateMenuStation(boolean connect) {
        mCurrentDeviceRealConneonnected = connect;
        // Connecting only posts a delayed update, so mConnected stays false until the delay
        // passes.
        if (connect) {
            Message message = handler.obtainMessage();
            message.obj = connect;
            message.what = MSG_SEND_DELAY_UPDATA_BL_STATUS_CONNECTED;
            handler.sendMessageDelayed(message, TIME_DELAY_UPDATA_BL_STATUS_TIME);
        } else {
            // On loss, the pending verification timeout and any pending connected update are
            // removed so a stale "connected" cannot follow the disconnect.
            handler.removeMessages(MSG_SEND_MAC_TYIME_OUT);
            handler.removeMessages(MSG_SEND_DELAY_UPDATA_BL_STATUS_CONNECTED);
            Message message = handler.obtainMessage();
            message.obj = connect;
            message.what = MSG_SEND_DELAY_UPDATA_BL_STATUS_DISCONNECTED;
            handler.sendMessageDelayed(message, 0);
        }
    }

    private void doChangeBleConnectionStatus(boolean connectStatus) {
        // The only place mConnected changes; it also recolours the Bluetooth button and reapplies
        // the model-dependent menu.
        mConnected = connectStatus;
        if(mConnected) {
            btvDeviceBluetooth.setText("已连接");
            btvDeviceBluetooth.setTextColor(Color.parseColor("#FFFFFF"));
            btvDeviceBluetooth.setBackGround(Color.parseColor("#05abfc"),Color.parseColor("#05abfc"));
        }else{
            btvDeviceBluetooth.setText("未连接");
            btvDeviceBluetooth.setTextColor(Color.parseColor("#ffffff"));
            btvDeviceBluetooth.setBackGround(Color.parseColor("#cccccc"),Color.parseColor("#cccccc"));
        }
        setStatusByMcType();
    }



    private void dealResoponse(String data){
        //地址验证返回 特殊处理，直接清除超时消息
        if("23240200010D0A".equals(data)){
            handler.removeMessages(MSG_SEND_MAC_TYIME_OUT);
        }else if("23240201010D0A".equals(data)){ //锁车
            closeProgressDialogForBle();
            handler.removeMessages(MSG_SEND_TIME_OUT);
            showCustomToast("指令发送成功");
            doSavaLog(CMD_SEND_LOCK, "成功");
        }else if("23240201000D0A".equals(data)){
            handler.removeMessages(MSG_SEND_TIME_OUT);
             closeProgressDialogForBle();
            showCustomToast("指令发送失败");
            doSavaLog(CMD_SEND_LOCK,"失败");
        }else if("23240202010D0A".equals(data)){ //开锁
            handler.removeMessages(MSG_SEND_TIME_OUT);
            closeProgressDialogForBle();
            showCustomToast("指令发送成功");
            doSavaLog(CMD_SEND_UNLOCK, "成功");
        }else if("23240202000D0A".equals(data)){
            handler.removeMessages(MSG_SEND_TIME_OUT);
            closeProgressDialogForBle();
            showCustomToast("指令发送失败");
            doSavaLog(CMD_SEND_UNLOCK,"失败");
        }else if("23240203010D0A".equals(data)){ //远程点火
            handler.removeMessages(MSG_SEND_TIME_OUT);
            closeProgressDialogForBle();
            showCustomToast("指令发送成功");
            doSavaLog(CMD_SEND_REMOT_FIRE, "成功");
        }else if("23240203000D0A".equals(data)){
            handler.removeMessages(MSG_SEND_TIME_OUT);
            closeProgressDialogForBle();
            showCustomToast("指令发送失败");
            doSavaLog(CMD_SEND_REMOT_FIRE,"失败");
        }else if("23240205010D0A".equals(data)){ //远程找车
            handler.removeMessages(MSG_SEND_TIME_OUT);
            closeProgressDialogForBle();
            showCustomToast("指令发送成功");
            doSavaLog(CMD_SEND_FIND_CAR, "成功");
        }else if("23240205000D0A".equals(data)){
            handler.removeMessages(MSG_SEND_TIME_OUT);
            closeProgressDialogForBle();
            showCustomToast("指令发送失败");
            doSavaLog(CMD_SEND_FIND_CAR,"失败");
        }
    }

    void doSavaLog(String cmd ,String result){

        // Logs against the current vehicle's imei with the raw hex command and the result text;
        // the reply updates the lock text in onEventMainThread.
        mSProxy.Method("SaveInsLog",mDevices.get(currentIndex).imei,cmd, result);
    }

    private void destroyBluetooth() {
        // After removal no Bluetooth callbacks reach this fragment, so none of them touch its
        // destroyed views.
        BleManager.getInstance(getActivity()).removeOnBleManagerListener(this);
    }

    private void startScan() {
        // Starts an LE scan before the delayed connect in doConnectBleByMac.
        BleManager.getInstance(getActivity()).scanLeDevice(true);
    }

    public void setHasNews(boolean isRead){
        // true means messages are read and hides the dot; false shows it.
        if(isRead){
            ivRedPoint.setVisibility(View.GONE);
        }else{
            ivRedPoint.setVisibility(View.VISIBLE);
        }
    }

    public void showCustomToast(String toastStr) {
        Toast toast = Toast.makeText(getActivity(), toastStr, Toast.LENGTH_LONG);
        //设置toast在中间显示
        toast.setGravity(Gravity.CENTER, 0, Functions.getScreenHeight(MainApplication.getInstance()) / 2 / 2);
        //设置toast显示文本
        toast.setText(toastStr);
        //显示toast
        toast.show();
    }
}
