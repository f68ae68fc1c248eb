/*
 * Shows the user's bound vehicles one at a time and controls the selected one either through
 * server requests or over a Bluetooth LE link. On creation it registers with EventBus, registers
 * as the BleManager listener, schedules a repeating scan and requests the vehicle list. The list
 * response picks the current vehicle through setCurrentCar, which asks for its battery and mileage
 * status and starts a BLE connection to its MAC. Lock, unlock, start and find-car clicks send a
 * hex command over BLE when mConnected is true, and otherwise send a model-specific instruction
 * string to the server. One Handler orders the BLE steps: delayed connect, address verification
 * and its timeout, delayed connected or disconnected badge updates, command timeouts and rescans,
 * all sharing currentIndex, mDevices, mConnected and mDeviceAddress.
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
 * 主页展示
 */

public class HomeFragment_before_V1_1 extends BaseFragment implements OnBleManagerListener {





    /**
     * The view fields below are bound to layout ids by the xUtils ViewInject annotation; the ids
     * must exist in fragment_home or the injected field stays empty.
     */
    @ViewInject(R.id.btvAdDevice)
    private Button btvAdDevice;
    @ViewInject(R.id.ivMessage1)
    private ImageView ivMessage1;
    @ViewInject(R.id.ivMessage2)
    private ImageView ivMessage2;
    @ViewInject(R.id.ivRedPoint)
    private ImageView ivRedPoint;
    @ViewInject(R.id.tvSelectCar)
    private TextView tvSelectCar;
    @ViewInject(R.id.ivDown)
    private ImageView ivDown;
    @ViewInject(R.id.btvDeviceStatus)
    private ButtonTextView btvDeviceStatus;
    @ViewInject(R.id.tvLockStatus)
    private TextView tvLockStatus;
    @ViewInject(R.id.ivMute)
    private ImageView ivMute;
    @ViewInject(R.id.ivLock)
    private ImageView ivLock;
    @ViewInject(R.id.ivUnLock)
    private ImageView ivUnLock;
    @ViewInject(R.id.ivStart)
    private ImageView ivStart;
    @ViewInject(R.id.ivFindCar)
    private ImageView ivFindCar;
    @ViewInject(R.id.ivHomeLeft)
    private ImageView ivHomeLeft;
    @ViewInject(R.id.ivHomeRight)
    private ImageView ivHomeRight;
    @ViewInject(R.id.tvBattery)
    private TextView tvBattery;
    @ViewInject(R.id.tvTotalKm)
    private TextView tvTotalKm;
    @ViewInject(R.id.ivLockStatus)
    private ImageView ivLockStatus;
    @ViewInject(R.id.rlTopSelect)
    private View rlTopSelect;
    @ViewInject(R.id.tvUnLock)
    private TextView tvUnLock;
    @ViewInject(R.id.tvMute)
    private TextView tvMute;
    @ViewInject(R.id.llRootDevice)
    private View llRootDevice;
    @ViewInject(R.id.llRootAddDevice)
    private View llRootAddDevice;
    @ViewInject(R.id.llLockState)
    private View llLockState;
    @ViewInject(R.id.viewForYunChe)
    private View viewForYunChe;
    @ViewInject(R.id.viewForTailingCloud)
    private View viewForTailingCloud;    @ViewInject(R.id.btvDeviceBluetooth)
	private ButtonTextView btvDeviceBluetooth;
    public static final String USER_CAN_CHANGE_ACCOUNT = "1";
    public static final String USER_CAN_ADD_DEVICE = "3";
    /**
     * Message code handled by case -1 in handler, which requests the status of the vehicle at
     * currentIndex.
     */
    public static final int REFRESH_DEVICE_STATUS = -1;
    /**
     * 15 * 1000 = 15000 ms between status polls; refreshDeviceStatusRunnable is posted with this
     * delay after the list loads and again after each status response.
     */
    public static final int REFRESH_DEVICE_STATUS_DELAY_TIME = 15 * 1000;
    public static final int REQUESTCODE = 66;
    public static final int RESULTCODE = 55;



    private PopupWindow mPopupWindow;// 单选弹框

    private HomeAdapter mHomeAdaper;

    private int mSelectIndex;
    private ArrayList<Device> mDevices;
    public Toast toast;
    /**
     * Index into mDevices of the shown vehicle; every action reads mDevices.get(currentIndex), so
     * it must stay within 0 to size - 1, which the list response enforces by clamping.
     */
    private int currentIndex = 0;  //当前下标
    private int tempIndex = 0;
    private boolean isFirstInit = true; // 是不是第一次进入本界面

    private static final String TAG ="BL====>>>";
	/**
	 * Upper-case, colon-separated form of the current vehicle's MAC built by getMac; the delayed
	 * connect reads it when it fires, scan results are matched against it, and doSendMac reverses
	 * it.
	 */
	private String mDeviceAddress = "";
	/**
	 * Chooses between the BLE path and the server path in onClick; it changes only in
	 * doChangeBleConnectionStatus, so it lags the real link by the delay that updateMenuStation
	 * applies.
	 */
	private boolean mConnected=false;
	// 是否要重连
	private boolean mSendMacTimeOutShouldReconnect=false;

	private static final int MSG_SEND_DELAY_SEND_MAC=1007;
	// 当前连接的设备的实际连接状态
    private boolean mCurrentDeviceRealConneonnected=false;
    /**
     * MAC of the last connection attempt; with the real-connection flag above it lets
     * doConnectBleByMac skip reconnecting when the same vehicle is already linked.
     */
    private String mCurrentDeviceRealConneonnectedMac="";
	private static final int	MSG_SEND_TIME_OUT=1001;
	private static final int	MSG_SEND_SCAN=1004;
	private static final int	MSG_CONNECT_FIRST_TIME_DELAY=1010;
	/**
	 * 10 * 1000 = 10000 ms, used both as the wait for a BLE command reply and as the interval
	 * between scans.
	 */
	private static final int 	MSG_SEND_TIME_OUT_DELAY=10*1000;
	private static final int	MSG_SEND_MAC_TYIME_OUT=2001;
	/**
	 * 2000 ms between a successful connection and sending the address verification command.
	 */
	private static final int	MSG_SEND_DELAY_SEND_MAC_TIME=2000;
	/**
	 * 5000 ms allowed for the verification reply before the link is torn down and rebuilt.
	 */
	private static final int	TIME_MSG_SEND_MAC_TYIME_OUT=5000;
	private static final int	MSG_SEND_DELAY_UPDATA_BL_STATUS_CONNECTED=1005;
	private static final int	MSG_SEND_DELAY_UPDATA_BL_STATUS_DISCONNECTED=1006;
	/**
	 * Delay before a new connection is shown as connected, 5000 ms by default; a status response
	 * with btWaitTime in seconds replaces it, so "3" gives 3000 ms. Being static, the value is
	 * shared by every instance of this class.
	 */
	private static int		TIME_DELAY_UPDATA_BL_STATUS_TIME=5000;

    /**
     * Hex command strings; doSendCmd turns them into bytes before sending, and doSavaLog records
     * them as sent.
     */
    private static  String CMD_SEND_LOCK ="2324010100000D0A";
    private static  String CMD_SEND_UNLOCK ="2324010200000D0A";
    private static  String CMD_SEND_REMOT_FIRE ="2324010300000D0A";
    private static  String CMD_SEND_FIND_CAR ="2324010500000D0A";
    /**
     * Filled by doSendMac; doSendCmd compares each command with it to tell the address
     * verification from user commands.
     */
    private static  String CMD_SEND_MAC ="";
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void initNavigationBar() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the returned view is attached by the fragment manager.
        return inflater.inflate(R.layout.fragment_home, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration is paired with the unregister in onDestroy; without it onEventMainThread
        // gets no results.
        EventBus.getDefault().register(this);                         //订阅EventBus

		showProgressDialog("请稍后");
        // initData must run first so mDevices is an empty list; initBle then finds no vehicle,
        // skips its toasts, registers the listener and schedules the first scan.
        initData();
        initBle();
		// The Bluetooth badge starts grey and disconnected until doChangeBleConnectionStatus
		// reports a link.
		btvDeviceBluetooth.setText("未连接");
		btvDeviceBluetooth.setTextColor(Color.parseColor("#ffffff"));
		btvDeviceBluetooth.setBackGround(Color.parseColor("#cccccc"), Color.parseColor("#cccccc"));

        // The result comes back through onEventMainThread, which also closes the progress dialog
        // shown above.
        getCarDetailList();
    }

    /**
     * 重启APP
     */
    public void restartApp() {
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context; the process is then killed so the app starts again from the splash screen.
        Intent intent = new Intent(MainApplication.getInstance(), SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainApplication.getInstance().startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void initBle() {

        /**  判断蓝牙开关，提示蓝牙是否打开 */
        if (BleManager.getInstance(getActivity()).cheakBluetoothOpen()) {
        	// When the current vehicle is a TL310 the method returns before registering the
        	// listener or scheduling a scan; the list check only matters when vehicles are already
        	// loaded.
        	if(mDevices!=null	&&	mDevices.size()>0){
				if("TL310".equals(mDevices.get(currentIndex).mcType)){
					return;
				}else{
					Toast.makeText(getActivity(),"蓝牙已打开",Toast.LENGTH_LONG).show();

				}		
        	}
        } else {
        	if(mDevices!=null	&&	mDevices.size()>0){
				if("TL310".equals(mDevices.get(currentIndex).mcType)){
					return;
				}else{
					Toast.makeText(getActivity(),"蓝牙未打开",Toast.LENGTH_LONG).show();
				}
        	}		
        }
		// Registration routes the BleManager callbacks below to this fragment; destroyBluetooth
		// removes it.
		BleManager.getInstance(getActivity()).addOnBleManagerListener(this);

		// The first scan runs after 20000 ms; the MSG_SEND_SCAN case then reschedules itself every
		// 10000 ms.
		Message message =handler.obtainMessage();
		message.what=MSG_SEND_SCAN;		
		handler.sendMessageDelayed(message, 20000);

    }


    private void initData() {

        mDevices = new ArrayList<>();



    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown order: stop event delivery, detach from BleManager, then drop every pending
        // message and runnable, since a null token clears them all, so no scan, connect or status
        // poll fires after destruction.
        EventBus.getDefault().unregister(this);        // 注销事件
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
     * 获取用户绑定的车辆列表数据
     */

    private void getCarDetailList() {
        // The response is matched in onEventMainThread against the GetCarDetailList success and
        // failure flags.
        mSProxy.Method("GetCarDetailList");

    }


    /**
     * xUtils binds each listed id to this method; ids missing from the layout are not bound.
     */
    @OnClick({R.id.btvAdDevice, R.id.ivUnLock, R.id.ivLock, R.id.ivStart, R.id.ivMessage1, R.id.ivMessage2,
            R.id.ivMute, R.id.ivFindCar, R.id.rlTopSelect, R.id.ivHomeLeft, R.id.ivHomeRight, R.id.tvSetting,
            R.id.ivCarLocation, R.id.llSettingTaiLing, R.id.llTiJianTaiLing, R.id.llLocationTaiLing
    })
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btvAdDevice:
                //添加设备
                Intent intent = new Intent(getActivity(), DeviceAddActivity.class);
                getActivity().startActivity(intent);
                break;         //跳转到设备添加界面
            case R.id.ivMessage1:
            case R.id.ivMessage2:
                // Passing true hides the red dot before the alarm list opens.
                setHasNews(true);
                Intent intent0 = new Intent(getActivity(), AlarmActivity.class);
                getActivity().startActivity(intent0);
                break;

            case R.id.rlTopSelect:   //展示车辆下拉集合
                // Each action returns early on an empty list because the code after it reads
                // mDevices.get(currentIndex).
                if (mDevices.size() == 0) return;
                showPopupWindow();
                break;
            case R.id.ivHomeLeft:         //向左滑
                if (mDevices.size() == 0) return;
                LogUtil.e("点击响应:==ivHomeLeft=1=" + currentIndex);
                // At the first vehicle the left arrow is only disabled; otherwise the index moves
                // and setCurrentCar recomputes both arrows. With 3 vehicles at index 2, a left
                // click moves to 1 and setCurrentCar enables both arrows.
                if (currentIndex == 0) {
                    setClickAble(ivHomeLeft, false);
                    if (mDevices.size() > 2)
                        setClickAble(ivHomeRight, true);
                } else {
                    setClickAble(ivHomeLeft, true);
                    currentIndex--;
                    setCurrentCar(currentIndex);
                }

                break;
            case R.id.ivHomeRight:

                // Mirror of the left arrow: at the last index the right arrow is disabled,
                // otherwise the index grows and setCurrentCar refreshes the view.
                if (mDevices.size() == 0) return;
                LogUtil.e("点击响应:==ivHomeRight=2=" + currentIndex);
                //向右滑动
                if (currentIndex >= mDevices.size() - 1) {
                    setClickAble(ivHomeRight, false);
                    if (mDevices.size() > 2)
                        setClickAble(ivHomeLeft, true);
                } else {
                    setClickAble(ivHomeRight, true);
                    currentIndex++;
                    setCurrentCar(currentIndex);
                }
                break;
            case R.id.ivUnLock:  //执行解锁发射指令

				if (mDevices.size() == 0) return;

				// In induction start mode, startupType "0", unlock is refused while BLE is
				// connected; only the BLE path has this check.
				if("0".equals(mDevices.get(currentIndex).startupType)&&mConnected){
					showToast("感应模式不可此操作");
					return;
				}
				// With a BLE link the command goes out directly and the method returns before the
				// server dialog; doSendCmd shows its own dialog and arms its own timeout.
				if(mConnected){
					doSendCmd(CMD_SEND_UNLOCK);
					return;
				}
                showProgressDialog("请稍后");
                String datas = "";

				// The server instruction string depends on mcType; the result is matched in
				// onEventMainThread under the send_Custom_Instruct_New_UnLock flags.
				if("ET500".equals(mDevices.get(currentIndex).mcType)){
					datas  = "000#";
				}else if("ET210".equals(mDevices.get(currentIndex).mcType)){
					datas = "UART1TC,c20500c7#";
				}else if("TL310".equals(mDevices.get(currentIndex).mcType)){
					datas  = "UART1TC,c20200c0#";
				}
                mSProxy.Method("send_Custom_Instruct_New_UnLock", mDevices.get(currentIndex).imei, datas);


                break;
            case R.id.ivLock:   //执行上锁发射指令
				if (mDevices.size() == 0) return;
				if(mConnected){
					doSendCmd(CMD_SEND_LOCK);
					return;
				}
                showProgressDialog("请稍后");
                String datas2 = "";
				if("ET500".equals(mDevices.get(currentIndex).mcType)){
					datas2  = "111#";
				}else if("ET210".equals(mDevices.get(currentIndex).mcType)){
					datas2 = "UART1TC,c20100c3#";
				}else if("TL310".equals(mDevices.get(currentIndex).mcType)){
					datas2  = "UART1TC,c20100c3#";
				}
                mSProxy.Method("send_Custom_Instruct_New_Lock", mDevices.get(currentIndex).imei, datas2);

                break;
            case R.id.ivStart:   //执行启动发射指令
				
				if (mDevices.size() == 0) return;
				if(mConnected){
					doSendCmd(CMD_SEND_REMOT_FIRE);
					return;
				}

                showProgressDialog("请稍后");
                String datas3 = "";
				if("ET500".equals(mDevices.get(currentIndex).mcType)){
					datas3  = "StarACC,ON#";
				}else if("ET210".equals(mDevices.get(currentIndex).mcType)){
					datas3 = "UART1TC,c20200c0#";
				}else if("TL310".equals(mDevices.get(currentIndex).mcType)){
					datas3  = "UART1TC,c20600c4#";
				}
                mSProxy.Method("send_Custom_Instruct_New_StarACC", mDevices.get(currentIndex).imei, datas3);
                break;

            case R.id.ivMute:  //执行静音发射指令
				
				

				// Mute has no BLE command, so it always goes through the server, whether or not a
				// link is up.
				if (mDevices == null|| mDevices.size() == 0) return;
				showProgressDialog("请稍后");
					String datas4 = "";
					if("ET500".equals(mDevices.get(currentIndex).mcType)){
						datas4  = "ling,0#";
					}else if("ET210".equals(mDevices.get(currentIndex).mcType)){
						datas4 = "";
					}else if("TL310".equals(mDevices.get(currentIndex).mcType)){
						datas4  = "UART1TC,c20500c7#";
					}
				mSProxy.Method("send_Custom_Instruct_New_Mute", mDevices.get(currentIndex).imei, datas4);
				
				
                break;
            case R.id.ivFindCar:
                if (mDevices.size() == 0) return;
				if(mConnected){
					doSendCmd(CMD_SEND_FIND_CAR);
					return;
				}
                showProgressDialog("请稍后");
                String datas5 = "";
				if("ET500".equals(mDevices.get(currentIndex).mcType)){
					datas5  = "Find#";
				}else if("ET210".equals(mDevices.get(currentIndex).mcType)){
					datas5  = "UART1TC,c20300c1#";
				}else if("TL310".equals(mDevices.get(currentIndex).mcType)){
					datas5  = "UART1TC,c20800ca#";
				}
                mSProxy.Method("send_Custom_Instruct_New_FindCar", mDevices.get(currentIndex).imei, datas5);

                break;
            case R.id.ivCarLocation:  //车辆定位以及所有车辆的展示
            case R.id.llLocationTaiLing:  //车辆定位以及所有车辆的展示

                // The selected vehicle and the whole list are passed as Serializable extras to the
                // location screen.
                if (mDevices == null || mDevices.size() == 0) return;
                Bundle bundle = new Bundle();
                bundle.putSerializable("device", mDevices.get(currentIndex));
                bundle.putSerializable("arraylist", mDevices);
                Intent intent1 = new Intent(getActivity(), DeviceSingleActivity.class);
                intent1.putExtras(bundle);
                getActivity().startActivity(intent1);

                break;

            case R.id.tvSetting:  //设备设置
            case R.id.llSettingTaiLing:  //设备设置

                if (mDevices == null || mDevices.size() == 0) return;
                // The settings screen receives the current vehicle's imei and icon plus a flag
                // marking the home screen as caller.
                Intent intent3 = new Intent(getActivity(), VehicleSettingActivity.class);
                intent3.putExtra("imei", mDevices.get(currentIndex).imei);
                intent3.putExtra("icon", mDevices.get(currentIndex).icon);
                intent3.putExtra("isFromHone", true);//从首页跳转
                getActivity().startActivity(intent3);
                break;
            case R.id.llTiJianTaiLing:  //设备体检

                Intent intent4 = new Intent(getActivity(), PhysicalExaminationActivity.class);
                intent4.putExtra("imei", mDevices.get(currentIndex).imei);
                getActivity().startActivity(intent4);
                break;

        }

    }


    /**
     * 系统事件回调
     * @param eventModel
     */

    public void onEventMainThread(EventBusModel eventModel) {

        // A type 3 event whose flag and caller both name the push receiver shows the red dot,
        // since setHasNews(false) makes it visible.
        if (eventModel.type == 3) {

            if (eventModel.flag.equals("com.fennovel.app.modules.message.jpush.JPushReceiver") && eventModel.caller.equals("com.fennovel.app.modules.message.jpush.JPushReceiver")) {
                setHasNews(false);
            }

        }

        // List success with code 0: null data switches to the add-device panel; otherwise the list
        // is replaced, currentIndex clamped, the vehicle selected, arrows set and a status poll
        // scheduled.
        if (eventModel.flag.equals(C.message.getSuccessFlag("GetCarDetailList"))) {   //设备列表获取成功

            closeProgressDialog();
            final PackageModel pkgModel = eventModel.getData();
            if (eventModel.getCode() == 0) {
                if (pkgModel.getData() == null) {
                    llRootDevice.setVisibility(View.GONE);
                    llRootAddDevice.setVisibility(View.VISIBLE);
                } else {
                    llRootDevice.setVisibility(View.VISIBLE);
                    llRootAddDevice.setVisibility(View.GONE);

                    mDevices.clear();
                    mDevices.addAll((Collection<? extends Device>) pkgModel.getData());

                    if (mDevices.size() <= 1) {
                        ivHomeLeft.setVisibility(View.GONE);
                        ivHomeRight.setVisibility(View.GONE);
                    } else {
                        ivHomeLeft.setVisibility(View.VISIBLE);
                        ivHomeRight.setVisibility(View.VISIBLE);
                    }

                    // Clamping keeps the index valid after a vehicle is removed: index 3 with a
                    // new list of 2 becomes 1, and an empty list gives 0.
                    if (currentIndex > mDevices.size() - 1) {
                        currentIndex = Math.max(mDevices.size() - 1, 0);
                    }
                    if (mDevices.size() > 0) {
                        setCurrentCar(currentIndex);
                        tvSelectCar.setText(mDevices.get(currentIndex).vehicleName);
                    }
                    // With exactly two vehicles the right arrow is enabled only at index 0; with
                    // three or more each arrow is enabled unless the index sits at that end.
                    setClickAble(ivHomeLeft, currentIndex > 0);
                    if (mDevices.size() < 2) {
                        setClickAble(ivHomeRight, false);
                    } else if (mDevices.size() == 2) {
                        setClickAble(ivHomeRight, currentIndex < 1);
                    } else {
                        setClickAble(ivHomeLeft, currentIndex > 0);
                        setClickAble(ivHomeRight, currentIndex < mDevices.size() - 1);
                    }



                    if (mDevices.size() > 0) {
                        // The poll runs refreshDeviceStatusRunnable, whose status response calls
                        // changeStatus, which posts the runnable again, so polling repeats every
                        // 15000 ms.
                        handler.postDelayed(refreshDeviceStatusRunnable,REFRESH_DEVICE_STATUS_DELAY_TIME);
                    }

                }
            } else {
                showCustomToast(eventModel.getData().msg);
            }


        } else if (eventModel.flag.equals(C.message.getFailureFlag("GetCarDetailList"))) {
            closeProgressDialog();
            showCustomToast(RetCode.getCodeMsg(getActivity(),eventModel.getCode()));

        }

        if (eventModel.flag.equals(C.message.getSuccessFlag("send_Custom_Instruct_New_StarACC"))) {

            closeProgressDialog();
            final PackageModel pkgModel = eventModel.getData();

            LogUtil.e("成功响应:当前设备:"+eventModel.getData().msg);
            if (eventModel.getCode() == 0) {
                showCustomToast(eventModel.getData().msg);
                // The response data is cast to InstructResponse and its vehicle status code is
                // mapped to text by getCarStaus.
                tvLockStatus.setText(getCarStaus(((InstructResponse) pkgModel.getData()).getVehicleStatus()));
            }else{
                showCustomToast(eventModel.getData().msg);
            }


        } else if (eventModel.flag.equals(C.message.getFailureFlag("send_Custom_Instruct_New_StarACC"))) {
            closeProgressDialog();
            showCustomToast(RetCode.getCodeMsg(getMainActivity(),eventModel.getCode()));

        }

        if (eventModel.flag.equals(C.message.getSuccessFlag("send_Custom_Instruct_New_UnLock"))) {

            closeProgressDialog();
            final PackageModel pkgModel = eventModel.getData();

            if (eventModel.getCode() == 0) {
                showCustomToast(eventModel.getData().msg);
                tvLockStatus.setText(getCarStaus(((InstructResponse) pkgModel.getData()).getVehicleStatus()));
            } else {
                showCustomToast(eventModel.getData().msg);
            }


        } else if (eventModel.flag.equals(C.message.getFailureFlag("send_Custom_Instruct_New_UnLock"))) {
            closeProgressDialog();
            showCustomToast(RetCode.getCodeMsg(getMainActivity(),eventModel.getCode()));

        }

        if (eventModel.flag.equals(C.message.getSuccessFlag("send_Custom_Instruct_New_Lock"))) {

            closeProgressDialog();
            final PackageModel pkgModel = eventModel.getData();

            LogUtil.e("成功响应:当前设备:"+eventModel.getData().msg);
            if (eventModel.getCode() == 0) {

                tvLockStatus.setText(getCarStaus(((InstructResponse) pkgModel.getData()).getVehicleStatus()));

                showCustomToast(eventModel.getData().msg);
            } else {
                showCustomToast(eventModel.getData().msg);
            }


        } else if (eventModel.flag.equals(C.message.getFailureFlag("send_Custom_Instruct_New_Lock"))) {
            closeProgressDialog();
            showCustomToast(RetCode.getCodeMsg(getMainActivity(),eventModel.getCode()));

        }
        if (eventModel.flag.equals(C.message.getSuccessFlag("send_Custom_Instruct_New_FindCar"))) {

            closeProgressDialog();
            final PackageModel pkgModel = eventModel.getData();

            LogUtil.e("成功响应:当前设备:"+eventModel.getData().msg);
            if (eventModel.getCode() == 0) {

                tvLockStatus.setText(getCarStaus(((InstructResponse) pkgModel.getData()).getVehicleStatus()));

                showCustomToast(eventModel.getData().msg);
            } else {
                showCustomToast(eventModel.getData().msg);
            }


        } else if (eventModel.flag.equals(C.message.getFailureFlag("send_Custom_Instruct_New_FindCar"))) {
            closeProgressDialog();
            showCustomToast(RetCode.getCodeMsg(getMainActivity(),eventModel.getCode()));

        }

        if (eventModel.flag.equals(C.message.getSuccessFlag("send_Custom_Instruct_New_Mute"))) {

            closeProgressDialog();
            final PackageModel pkgModel = eventModel.getData();

            LogUtil.e("成功响应:当前设备:"+eventModel.getData().msg);
            if (eventModel.getCode() == 0) {

                tvLockStatus.setText(getCarStaus(((InstructResponse) pkgModel.getData()).getVehicleStatus()));

                showCustomToast(eventModel.getData().msg);
            } else {
                showCustomToast(eventModel.getData().msg);
            }


        } else if (eventModel.flag.equals(C.message.getFailureFlag("send_Custom_Instruct_New_Mute"))) {
            closeProgressDialog();
            showCustomToast(RetCode.getCodeMsg(getMainActivity(),eventModel.getCode()));
        }

        if (eventModel.flag.equals(C.message.getSuccessFlag("Get_VehicleBattery_And_Kilometre"))) {

            closeProgressDialog();
            final PackageModel pkgModel = eventModel.getData();

            LogUtil.e("成功响应:当前设备:"+eventModel.getData().msg);
            // Code 4006 is handled the same as 0.
            if (eventModel.getCode() == 0 || eventModel.getCode() == 4006) {


			// Battery and mileage are written only when the response imei matches the current
			// vehicle, so a reply for a vehicle the user has since switched away from does not
			// overwrite the display.
			if (((VehicleBatteryAndKilome) pkgModel.getData()).imei.equals(mDevices.get(currentIndex).imei)) {
				tvBattery.setText(((VehicleBatteryAndKilome) pkgModel.getData()).getElectricity() + "%");
				tvTotalKm.setText(((VehicleBatteryAndKilome) pkgModel.getData()).getKilometre() + "km");
			}
			if(((VehicleBatteryAndKilome) pkgModel.getData()).btWaitTime!=null&&!"".equals(((VehicleBatteryAndKilome) pkgModel.getData()).btWaitTime)){
				// btWaitTime is in seconds and becomes the delay updateMenuStation waits before
				// showing a new connection as connected.
				TIME_DELAY_UPDATA_BL_STATUS_TIME=Integer.parseInt(((VehicleBatteryAndKilome) pkgModel.getData()).btWaitTime)*1000;
			}
			// changeStatus also schedules the next status poll.
			changeStatus(((VehicleBatteryAndKilome) pkgModel.getData()));

            } else {
                showCustomToast(eventModel.getData().msg);
            }


        } else if (eventModel.flag.equals(C.message.getFailureFlag("Get_VehicleBattery_And_Kilometre"))) {
            closeProgressDialog();
            showCustomToast(RetCode.getCodeMsg(getActivity(),eventModel.getCode()));

        }

        if (eventModel.flag.equals(C.message.getSuccessFlag("SaveInsLog"))) {

            final PackageModel pkgModel = eventModel.getData();
            if (eventModel.getCode() == 0) {

                // A SaveInsLog response carries the vehicle status and refreshes the lock text;
                // its failure is ignored.
                tvLockStatus.setText(getCarStaus(((InstructResponse) pkgModel.getData()).getVehicleStatus()));

            }
        } else if (eventModel.flag.equals(C.message.getFailureFlag("SaveInsLog"))) {

        }else if (eventModel.flag.equals("add_device_success") && eventModel.caller.equals("add_device_success")) {       //添加设备成功

            // A newly added device is picked up by reloading the whole list.
            getCarDetailList();

        }

        else if (eventModel.flag.equals("mode_change_success") && eventModel.caller.equals("mode_change_success")) {       //启动模式切换成功

            if(eventModel.data!=null){
                // The event data is the new startupType of the current vehicle; setStatusByMcType
                // then switches the unlock icon between grey and normal.
                mDevices.get(currentIndex).startupType =(String) eventModel.data;
                if(!"0".equals(mDevices.get(currentIndex).startupType)){
                }
				setStatusByMcType();
            }

        }

        else if (eventModel.flag.equals("refreshDeviceList") && eventModel.caller.equals("refreshDeviceList")) {       //刷新设备列表

            getCarDetailList();

            LogUtil.e("点击了tab，刷新数据");
        }

    }


/**
 * Removing its own pending copies first keeps a single poll in the queue; the next one is
 * scheduled by changeStatus when the status response arrives.
 */
private Runnable  refreshDeviceStatusRunnable=new Runnable() {
    @Override
    public void run() {

        handler.removeCallbacks(refreshDeviceStatusRunnable);
        if (mDevices.size() > 0) {
            getDeviceStatus(mDevices.get(currentIndex).imei);
        }
    }
};


	

    /**
     * 更新设备状态显示
     */

    private void changeStatus(VehicleBatteryAndKilome vehicleBatteryAndKilome) {


		// The Bluetooth badge is hidden for TL310 vehicles and shown for every other type.
		if("TL310".equals(mDevices.get(currentIndex).mcType)){
			btvDeviceBluetooth.setVisibility(View.INVISIBLE);
		}else{
			btvDeviceBluetooth.setVisibility(View.VISIBLE);
		}

        // The next poll is scheduled even when the response belongs to another vehicle, so polling
        // continues after a switch.
        handler.postDelayed(refreshDeviceStatusRunnable,REFRESH_DEVICE_STATUS_DELAY_TIME);

        if(btvDeviceStatus.getVisibility()==View.INVISIBLE ){
            btvDeviceStatus.setVisibility(View.VISIBLE);
        }
        if(llLockState.getVisibility()==View.INVISIBLE ){
            llLockState.setVisibility(View.VISIBLE);
        }
        if(vehicleBatteryAndKilome.imei.equals(mDevices.get(currentIndex).imei)){



            // Any status other than MOVE or STATIC, including null, leaves the grey offline label.
            String status="";
            status="设备离线";

            btvDeviceStatus.setBackGround(Color.parseColor("#eeeeee"), Color.parseColor("#eeeeee"));
            btvDeviceStatus.setTextColor(Color.parseColor("#a4a4a4"));

            if("MOVE".equals(vehicleBatteryAndKilome.status)){
                status="设备运动";
                btvDeviceStatus.setBackGround(Color.GREEN, Color.GREEN);
                btvDeviceStatus.setTextColor(Color.parseColor("#FFFFFF"));

            }else if("STATIC".equals(vehicleBatteryAndKilome.status)){
                status="设备静止";
                btvDeviceStatus.setBackGround(Color.parseColor("#FF4444"), Color.parseColor("#FF4444"));
                btvDeviceStatus.setTextColor(Color.parseColor("#FFFFFF"));
            }


            btvDeviceStatus.setText(status);
			if(mConnected){
				btvDeviceBluetooth.setText("已连接");
			}else{
				btvDeviceBluetooth.setText("未连接");
			}

		   // vehicleDeviceStatus goes through getCarStaus, so unknown codes blank the lock text.
		   tvLockStatus.setText(getCarStaus(vehicleBatteryAndKilome.vehicleDeviceStatus));

        }

    }

    /**
     * 设置显示的车辆
     *
     * @param index
     */

    private void setCurrentCar(int index) {

        // Selecting a vehicle requests its status at once, sets the arrows for the new index,
        // updates the badge and menu, and finally starts the BLE connection. With 3 vehicles at
        // index 1 both arrows are enabled; with one vehicle the arrows are left as they were.
        if (mDevices.size() == 0) return;
        currentIndex = index;
        tvSelectCar.setText(mDevices.get(currentIndex).vehicleName);
        getDeviceStatus(mDevices.get(currentIndex).imei);
        LogUtil.e("setCurrentCar 响应:当前设备:" + mDevices.get(index).imei);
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

		// 如果是TL310设备则不显示蓝牙
		if("TL310".equals(mDevices.get(currentIndex).mcType)){
			btvDeviceBluetooth.setVisibility(View.INVISIBLE);
		}else{
			btvDeviceBluetooth.setVisibility(View.VISIBLE);
		}
		// 设置设备状态显示内容
		setStatusByMcType();
		// 连接设备蓝牙
		doConnectBleByMac(mDevices.get(index).mac);  
		
    }


    /**
     * 连接到此设备
     * @param mac
     */
    private void doConnectBleByMac(String mac){
		// TL310
		if("TL310".equals(mDevices.get(currentIndex).mcType)){
			// A TL310 gets no BLE: any pending connect is cancelled, the link is marked down and
			// dropped.
			LogToFile.e("蓝牙","TL310 蓝牙功能未开放");
			handler.removeMessages(MSG_CONNECT_FIRST_TIME_DELAY);
			updateMenuStation(false);
			BleManager.getInstance(getActivity()).disconnect();
			return;
		}
		// A null MAC becomes an empty string with a toast so the comparisons below work.
		if(mac==null){
			mac="";
			showCustomToast("蓝牙地址为空");
		}
		// After a verification timeout the flag forces a full reconnect even when the same MAC is
		// already linked; otherwise an existing link to the same MAC is kept.
		if(mSendMacTimeOutShouldReconnect){
			LogUtil.e("BL==地址验证超时，重连=="+mac);
		}else	if(mCurrentDeviceRealConneonnected&&mac.equals(mCurrentDeviceRealConneonnectedMac)){
			LogUtil.e("BL==蓝牙连接 doConnectBleByMac= 已连接 return=="+mac);
			return;		
		}
		mCurrentDeviceRealConneonnectedMac=mac;
		// Marking the link down first cancels any pending verification timeout and connected
		// update before the disconnect.
		updateMenuStation(false);
		BleManager.getInstance(getActivity()).disconnect();		
		if(BleManager.getInstance(getActivity()).isEnabled()){
			startScan();
			mDeviceAddress=getMac(mac);
			// The connect message carries no address and reads mDeviceAddress when it fires 3000
			// ms later, so removing the earlier message means quick switching connects only to the
			// last selected vehicle.
			handler.removeMessages(MSG_CONNECT_FIRST_TIME_DELAY);
			Message message =handler.obtainMessage();
			message.what=MSG_CONNECT_FIRST_TIME_DELAY;
			handler.sendMessageDelayed(message, 3000);
			
			LogUtil.e("BL==doConnectBleByMac==="+mac);
		}else{
			LogToFile.e("蓝牙","BL=====蓝牙关闭或者不可用");
			LogUtil.e("BL==not doConnectBleByMac==="+mac);
		}

	}
	
	// 每两个字符之间插入冒号并转为大写
	private String getMac(String mac){
		// Inserts a colon after each odd index except the last and upper-cases the result:
		// "a1b2c3d4e5f6" gives "A1:B2:C3:D4:E5:F6", and an odd-length "abc" gives "AB:C".
		if(mac==null||mac.equals("")){
			return "";
		}
		String temp="";
		for (int index = 0; index < mac.length(); index++) {
			
			temp=temp+mac.substring(index,index+1);
			if(index%2==1&&index!=mac.length()-1){
				temp=temp+":";
			}
			
		}
		temp=temp.toUpperCase();
		return temp;		
	}
	
    /**
     * 根据mc类型指定不同的显示样式
     */
    private void setStatusByMcType(){
        // Returns when the index is out of range; otherwise the defaults are set first so a switch
        // from a TL310 to another type undoes its seat label and panel swap.
        if(mDevices==null||	mDevices.size()==0||currentIndex>mDevices.size()-1)
            return;
        ivMute.setImageResource(R.drawable.ic_home_menu_mute);
        tvMute.setText("静音");
		viewForYunChe.setVisibility(View.VISIBLE);
		viewForTailingCloud.setVisibility(View.GONE);
        if("ET500".equals(mDevices.get(currentIndex).mcType)){
            tvUnLock.setText("解锁");


        }else if("ET210".equals(mDevices.get(currentIndex).mcType)){
            tvUnLock.setText("打开座桶");

        }else if("TL310".equals(mDevices.get(currentIndex).mcType)){
			viewForYunChe.setVisibility(View.GONE);
			viewForTailingCloud.setVisibility(View.VISIBLE);

			tvUnLock.setText("解锁");
            tvMute.setText("座桶");
            ivMute.setImageResource(R.drawable.icon_seat);

        }
		
		// Induction start mode, startupType "0", shows the greyed unlock icon to match the refusal
		// in onClick.
		if ("0".equals(mDevices.get(currentIndex).startupType)) {    //感应启动模式
						ivUnLock.setImageResource(R.drawable.ic_home_menu_unlock_grew);
					}else{
						ivUnLock.setImageResource(R.drawable.ic_home_menu_unlock);
					}
		
    }




    /**
     * 获取设备状态
	 * @param imei
     */

    public void getDeviceStatus(String imei) {

        // The response is handled in onEventMainThread under the Get_VehicleBattery_And_Kilometre
        // flags and ends in changeStatus.
        mSProxy.Method("Get_VehicleBattery_And_Kilometre", imei);
    }

    /**
     * 下拉选择车辆PopupWindow
     */

    public void showPopupWindow() {
        // A new adapter over mDevices is built on each opening; choosing row i dismisses the popup
        // and calls setCurrentCar(i), so the row index must match the list index.
        ivDown.setImageResource(R.drawable.ic_home_up);
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.pop_home_fragment, null);
        ListView mListView = (ListView) contentView.findViewById(R.id.mListView);
        TextView tvAddDevice = (TextView) contentView.findViewById(R.id.tvAddDevice);
        mHomeAdaper = new HomeAdapter(getActivity(), mDevices, true);
        mListView.setAdapter(mHomeAdaper);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                mPopupWindow.dismiss();
                setCurrentCar(i);

            }
        });

        /**
         * 添加设备
         */
        tvAddDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
                Intent intent = new Intent(getActivity(), DeviceAddActivity.class);
                intent.putExtra("RegisterSuccessActivity", "MainActivity");
                startActivity(intent);
            }
        });


        // The popup is 150 dp wide; setFocusable is needed for its list to get clicks, and
        // setOutsideTouchable lets a tap outside dismiss it.
        mPopupWindow = new PopupWindow(contentView, Functions.dip2px(getActivity(), 150),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true); // 使其聚集 ，要想监听菜单里控件的事件就必须要调用此方法
        mPopupWindow.setOutsideTouchable(true); // 设置允许在外点击消失
        /** 刷新一下PopupWindow */
        mPopupWindow.update();
        // The x offset of minus half the width, 75 dp, moves the popup left so its middle lines up
        // with the anchor's left edge, 5 px below the anchor.
        mPopupWindow.showAsDropDown(findViewById(R.id.viewForPopCenter), -Functions.dip2px(getActivity(), 150) / 2, 5);


        // The dismiss listener restores the down arrow that was switched to the up arrow on
        // opening.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {//消失监听
            @Override
            public void onDismiss() {
                ivDown.setImageResource(R.drawable.ic_home_down);
            }
        });

    }


    /**
     * Disabled views also drop to alpha 0.5 so the state is visible; enabled views return to full
     * opacity.
     */
    private void setClickAble(View view, boolean flag) {

        view.setClickable(flag);
        if (flag) {
            view.setAlpha(1.0f);
        } else {
            view.setAlpha(0.5f);
        }
    }

    /**
     * 1：已启动
     * 2：已上锁
     * 3：已解锁
     *
     * @param key
     * @return
     */
    private String getCarStaus(String key) {
        // Any other key, including null, returns an empty string, which blanks the lock status
        // text.
        String str = "";
        if ("1".equals(key)) {
            str = "已启动";
        } else if ("2".equals(key)) {
            str = "已上锁";
        } else if ("3".equals(key)) {
            str = "已解锁";
        }

        return str;
    }


	/**
	 * Only the listener is removed; the link held by the BleManager instance is left untouched.
	 */
	private void destroyBluetooth(){

		BleManager.getInstance(getActivity()).removeOnBleManagerListener(this);
		
	}
	

	/**
	 * The scan and timeout callbacks are part of OnBleManagerListener and do nothing here.
	 */
	@Override
	public void cmdTimeTimeOut(int timeOut) {
	}

	@Override
	public void endScanDevice() {
	}

	@Override
	public void scanTimeOut() {
	}

	@Override
	public void startScanDevice() {
	}

	@Override
	public void bluetoothOn() {
		// When Bluetooth is turned on and the current vehicle is not a TL310, a connection is
		// started unless one is already shown as connected.
		LogToFile.e("蓝牙","蓝牙已打开 bluetoothOn");
		LogUtil.e("BL蓝牙===蓝牙已打开");
		
		if(mDevices!=null	&&	mDevices.size()>0){
			if("TL310".equals(mDevices.get(currentIndex).mcType)){
				return;
			}else{
				showCustomToast("蓝牙已打开");
			}		
		}
		if(!mConnected&&mDevices.size()>0){
			  doConnectBleByMac(mDevices.get(currentIndex).mac);
		}
	}

	@Override
	public void bluetoothOff() {
		LogToFile.e("蓝牙","蓝牙已关闭 bluetoothOff");
		// Marking the link down schedules the disconnected badge at once; TL310 vehicles get no
		// toast.
		updateMenuStation(false);

		LogUtil.e("BL蓝牙===蓝牙已关闭");
		
		
		if(mDevices!=null	&&	mDevices.size()>0){
			if("TL310".equals(mDevices.get(currentIndex).mcType)){
				return;
			}else{
				showCustomToast("蓝牙未打开");
			}		
		}		
		
	}

	@Override
	public void disconnect(boolean b) {
		LogToFile.e("蓝牙","蓝牙断开 disconnect");

		LogUtil.e("BL蓝牙====蓝牙断开");
		// A dropped link cancels the pending verification timeout and connected update through
		// updateMenuStation.
		updateMenuStation(false);
	}

	/**
	 * On connection the real flag is set at once while the badge waits for
	 * TIME_DELAY_UPDATA_BL_STATUS_TIME; address verification is sent 2000 ms later, replacing any
	 * pending one.
	 */
	@Override
	public void connectionSuccess() {
		LogToFile.e("蓝牙","蓝牙连接成功 connectionSuccess");
		LogUtil.e("BL====蓝牙连接成功");
    	updateMenuStation(true);					
		setStatusByMcType();
		handler.removeMessages(MSG_SEND_DELAY_SEND_MAC);
    	Message message = handler.obtainMessage();
    	message.what=MSG_SEND_DELAY_SEND_MAC;
    	handler.sendMessageDelayed(message, MSG_SEND_DELAY_SEND_MAC_TIME);
	}

	@Override
	public void getData(String responseData) {
		LogToFile.e("蓝牙","蓝牙收到数据 getData "+responseData);
		// Each reply from the device goes to dealResoponse, which matches it against the known
		// reply strings.
		dealResoponse(responseData);
	}

	@Override
	public void searchBleDevice(BluetoothDevice device) {
		// Concatenation with "" avoids a null receiver; a match is only logged, since the connect
		// itself is driven by the delayed MSG_CONNECT_FIRST_TIME_DELAY message.
		if((""+mDeviceAddress).equals(device.getAddress())){
			LogUtil.e(" BL=== 扫描到设备:===searchBleDevice === "+mDeviceAddress);
		}
	}

	@Override
	public void connectionFailed(boolean b) {
		LogUtil.e("BL====蓝牙连接失败");
		updateMenuStation(false);
		// A failed connection only marks the link down.
	}




    private Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		switch (msg.what) {
    		// Value -1 is REFRESH_DEVICE_STATUS.
    		case -1:
    			getDeviceStatus(mDevices.get(currentIndex).imei);
    			break;
			// Fires 10000 ms after a BLE user command unless a matching reply in dealResoponse
			// removed it first.
			case MSG_SEND_TIME_OUT:
				closeProgressDialogForBle();
				showCustomToast("指令发送超时");
				break;
			// mDeviceAddress is read when the message fires, not when it was queued.
			case MSG_CONNECT_FIRST_TIME_DELAY:
				//尝试连接到设备			
				LogToFile.e("蓝牙","BL=====蓝牙连接中...mDeviceAddress:"+mDeviceAddress);
				BleManager.getInstance(getActivity()).connect(mDeviceAddress);
				break;     
			// Scans only while not connected, then reschedules itself after removing duplicates,
			// so one chain of scans every 10000 ms runs until onDestroy clears the handler.
			case MSG_SEND_SCAN:
				if(!mConnected){
					BleManager.getInstance(getActivity()).searchDevice();
					LogUtil.e(" BL=== 开始扫描:===searchDevice===");
				}else{
					LogUtil.e("BL=== mConnected 不扫描:===searchDevice===");				
				}
				handler.removeMessages(MSG_SEND_SCAN);
				Message message =handler.obtainMessage();
				message.what=MSG_SEND_SCAN;		
				handler.sendMessageDelayed(message, MSG_SEND_TIME_OUT_DELAY);
				break;
			// The flag makes the following setCurrentCar reconnect even to the same MAC; it also
			// requests the vehicle status again.
			case MSG_SEND_MAC_TYIME_OUT:
				handler.removeMessages(MSG_SEND_MAC_TYIME_OUT);
				mSendMacTimeOutShouldReconnect=true;
				LogToFile.e("蓝牙 ","地址验证超时，主动断开连接，重连");
				setCurrentCar(currentIndex);		
				break;
			// The reconnect flag is cleared before sending, and a 5000 ms timeout is armed;
			// dealResoponse's verification reply or updateMenuStation(false) removes it.
			case MSG_SEND_DELAY_SEND_MAC:
				mSendMacTimeOutShouldReconnect=false;
				doSendMac();

					handler.removeMessages(MSG_SEND_MAC_TYIME_OUT);
					Message messageTimeOutSendMac =new Message();
					messageTimeOutSendMac.what=MSG_SEND_MAC_TYIME_OUT;	
					handler.sendMessageDelayed(messageTimeOutSendMac, TIME_MSG_SEND_MAC_TYIME_OUT);
				break;
			case MSG_SEND_DELAY_UPDATA_BL_STATUS_CONNECTED:
			case MSG_SEND_DELAY_UPDATA_BL_STATUS_DISCONNECTED:
				// msg.obj holds the Boolean set in updateMenuStation and is unboxed for the badge
				// update.
				boolean flag=	(boolean) msg.obj;
				doChangeBleConnectionStatus(flag);
			default:
    		}
    	}
   	
    };


	
	/**
	 * User commands arm the 10000 ms reply timeout and show a dialog; the verification command
	 * skips both because MSG_SEND_MAC_TYIME_OUT covers it. The hex text becomes bytes via
	 * TypeConvert, then passes through NativeController.encode8String, and that result is sent.
	 */
	private void doSendCmd(final String cmd) {

		if(!CMD_SEND_MAC.equals(cmd)){
			handler.sendEmptyMessageDelayed(MSG_SEND_TIME_OUT, MSG_SEND_TIME_OUT_DELAY);

			showProgressDialogForBle("请稍后", false);
		}
			
		if(!CMD_SEND_MAC.equals(cmd)){
			LogToFile.e("蓝牙","蓝牙  发送指令，原始数据:"+cmd);
		}else{
			LogToFile.e("蓝牙","蓝牙 发送地址验证，原始数据:"+cmd);
		}
		String temp=NativeController.encode8String(TypeConvert.hexStringToBytes(cmd));

		LogUtil.e("BL===发送指令，加密后数据:"+temp);
		BleManager.getInstance(getActivity()).sendHexStringCmd(temp);
	}
	
	
	
	/**
	 *更新BLE车辆状态
	 * @param flag
	 */
	private void updateMenuStation(boolean flag){
		// The real flag changes at once; the badge and mConnected change only through the delayed
		// messages below.
		mCurrentDeviceRealConneonnected=flag;
		// 发送状态方法 
		if(flag){
			// Connected is shown after TIME_DELAY_UPDATA_BL_STATUS_TIME, 5000 ms by default; if
			// the link drops first, the false branch removes this message so the badge never shows
			// connected.
			Message message =handler.obtainMessage();
			message.obj=flag;
			message.what=MSG_SEND_DELAY_UPDATA_BL_STATUS_CONNECTED;
			handler.sendMessageDelayed(message, TIME_DELAY_UPDATA_BL_STATUS_TIME);
		}else{
			handler.removeMessages(MSG_SEND_MAC_TYIME_OUT);
			handler.removeMessages(MSG_SEND_DELAY_UPDATA_BL_STATUS_CONNECTED);
			// The disconnected update is queued with 1 * 0 = 0 ms delay, so it runs on the next
			// handler pass after the pending timeouts are removed.
			Message message =handler.obtainMessage();
			message.obj=flag;
			message.what=MSG_SEND_DELAY_UPDATA_BL_STATUS_DISCONNECTED;
			handler.sendMessageDelayed(message, 1*0);
		}
	}
	/**
	 * 更新蓝牙连接状态
	 * @param connected
	 */
	private void doChangeBleConnectionStatus(boolean connected){
		// mConnected decides in onClick whether commands use BLE or the server; the badge turns
		// blue when connected and grey otherwise, and the menu is refreshed.
		mConnected=connected;
		if(mConnected){
			btvDeviceBluetooth.setText("已连接");
			btvDeviceBluetooth.setTextColor(Color.parseColor("#FFFFFF"));
			btvDeviceBluetooth.setBackGround(Color.parseColor("#05abfc"), Color.parseColor("#05abfc"));
		}else{
			btvDeviceBluetooth.setText("未连接");
			btvDeviceBluetooth.setTextColor(Color.parseColor("#ffffff"));
			btvDeviceBluetooth.setBackGround(Color.parseColor("#cccccc"), Color.parseColor("#cccccc"));
		}
		setStatusByMcType();
		
	}
	// 处理蓝牙设备返回的数据：地址验证结果及锁车、解锁、启动、闪灯的执行结果
	private void dealResoponse(String temp){
		// 地址验证成功
		if("23240200010D0A".equals(temp)){
    		// The verification reply only cancels the verification timeout; replies not matched by
    		// any branch are ignored.
    		handler.removeMessages(MSG_SEND_MAC_TYIME_OUT);
		}
		// 锁车成功
		else if("23240201010D0A".equals(temp)){
    		// Each command reply removes the 10000 ms timeout, closes the BLE dialog, shows the
    		// result and records it on the server with the command string and the result text.
    		closeProgressDialogForBle();
			handler.removeMessages(MSG_SEND_TIME_OUT);
			showCustomToast("指令发送成功");
			doSavaLog(CMD_SEND_LOCK,"成功");
		} 
		//	锁车失败
		else if("23240201000D0A".equals(temp)){
			handler.removeMessages(MSG_SEND_TIME_OUT);
			closeProgressDialogForBle();
			showCustomToast("指令发送失败");
			doSavaLog(CMD_SEND_LOCK,"失败");

		} else if("23240202010D0A".equals(temp)){
			handler.removeMessages(MSG_SEND_TIME_OUT);
			closeProgressDialogForBle();
			showCustomToast("指令发送成功");
			doSavaLog(CMD_SEND_UNLOCK,"成功");

		}
		else if("23240202000D0A".equals(temp)){
			handler.removeMessages(MSG_SEND_TIME_OUT);
			closeProgressDialogForBle();
			showCustomToast("指令发送失败");
			doSavaLog(CMD_SEND_UNLOCK,"失败");

		}
		else if("23240203010D0A".equals(temp)){
			handler.removeMessages(MSG_SEND_TIME_OUT);
			closeProgressDialogForBle();
			showCustomToast("指令发送成功");
			doSavaLog(CMD_SEND_REMOT_FIRE,"成功");

		}
		else if("23240203000D0A".equals(temp)){

			handler.removeMessages(MSG_SEND_TIME_OUT);
			closeProgressDialogForBle();
			showCustomToast("指令发送失败");
			doSavaLog(CMD_SEND_REMOT_FIRE,"失败");

		}

		else if("23240205010D0A".equals(temp)){

			handler.removeMessages(MSG_SEND_TIME_OUT);
			closeProgressDialogForBle();
			showCustomToast("指令发送成功");
			doSavaLog(CMD_SEND_FIND_CAR,"成功");

		}

		else if("23240205000D0A".equals(temp)){

			handler.removeMessages(MSG_SEND_TIME_OUT);
			closeProgressDialogForBle();
			showCustomToast("指令发送失败");
			doSavaLog(CMD_SEND_FIND_CAR,"失败");

		}
	}
	// 以倒序的地址字节组成地址验证指令并发送
	private void doSendMac(){
		// The address groups are joined in reverse order: "A1:B2:C3:D4:E5:F6" gives
		// "F6E5D4C3B2A1". The second assignment to CMD_SEND_MAC replaces the first, so the
		// reversed form is what doSendCmd receives.
		String str="";
		String[] strs=mDeviceAddress.split(":");
		
		for (int index = 0; index < strs.length; index++) {
			str=str+strs[strs.length-1-index];
		}
		
		CMD_SEND_MAC ="23240600"+mDeviceAddress.replaceAll(":", "")+"0D0A";		
		CMD_SEND_MAC ="23240600"+str+"0D0A";
		doSendCmd(CMD_SEND_MAC);
	}

    /**
     * 保存指令执行记录
     */
    void doSavaLog(String cmd, String result) {

        // The log goes out under the current vehicle's imei; its response is handled in the
        // SaveInsLog branch, which refreshes the lock text.
        mSProxy.Method("SaveInsLog",mDevices.get(currentIndex).imei,cmd,result);
    }

	private void startScan(){
		LogUtil.e(" BL=== 开始扫描:===startScan ===searchDevice ");
	    BleManager.getInstance(getActivity()).searchDevice(false);
	    BleManager.getInstance(getActivity()).searchDevice(true);
	}


    /**
     * True hides the red dot and false shows it.
     */
    public void setHasNews(boolean flag) {

        if (flag) {
            ivRedPoint.setVisibility(View.GONE);
        } else {
            ivRedPoint.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 设置自定义Toast
     *
     * @param text
     */
    public void showCustomToast(String text) {

        // The toast is centred and then moved down by a quarter of the screen height: on a 1920 px
        // screen the y offset is 1920 / 2 / 2 = 480 px.
        Toast toast = Toast.makeText(getActivity(), text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, Functions.getScreenHeight(MainApplication.getInstance()) / 2 / 2);//下移，不挡住仪表盘
        toast.setText(text);
        toast.show();

    }


}
