/*
 * Runs named backend calls off the UI thread and broadcasts each outcome. Method() captures the
 * calling frame and turns its arguments into strings. A pooled daemon thread then invokes the
 * same-named String[] method on a reflectively created service object, and call() turns the
 * returned Response or any exception into one EventBusModel posted on the default EventBus. TYPES
 * tells subscribers which type to parse json into. getInstance() must succeed before Method() can
 * be used, and one instance with one service object serves every call.
 */
package com.fennovel.app.service;

import com.fennovel.app.common.C;
import com.fennovel.app.common.ZipUtils;
import com.fennovel.app.dealer.entitys.DealerDevClusterInfo;
import com.fennovel.app.dealer.entitys.DealerVehicleInfo;
import com.fennovel.app.entitys.AlarmBean;
import com.fennovel.app.entitys.AlarmInfo;
import com.fennovel.app.entitys.AlarmReceiveEntity;
import com.fennovel.app.entitys.AlarmTypeEntity;
import com.fennovel.app.entitys.AppVersionInfo;
import com.fennovel.app.entitys.AutoSetting;
import com.fennovel.app.entitys.BatteryTypes;
import com.fennovel.app.entitys.BindDeviceResBean;
import com.fennovel.app.entitys.Configure;
import com.fennovel.app.entitys.DealerDeviceGpsInfo;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.DeviceDetail;
import com.fennovel.app.entitys.DeviceInfoDetail;
import com.fennovel.app.entitys.DeviceLocation;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.FailureListData;
import com.fennovel.app.entitys.Fence;
import com.fennovel.app.entitys.FilterVehicleInfo;
import com.fennovel.app.entitys.ImageCode;
import com.fennovel.app.entitys.InstructResponse;
import com.fennovel.app.entitys.LoginUser;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.SegmentPageList;
import com.fennovel.app.entitys.Segments;
import com.fennovel.app.entitys.ServiceProvider;
import com.fennovel.app.entitys.ShareVehDetailBean;
import com.fennovel.app.entitys.SystemMessage;
import com.fennovel.app.entitys.Track;
import com.fennovel.app.entitys.TrackDetails;
import com.fennovel.app.entitys.TrackMonSummary;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.entitys.VehBasicSettingInfo;
import com.fennovel.app.entitys.VehicleBatteryAndKilome;
import com.fennovel.app.entitys.VehicleBean;
import com.fennovel.app.entitys.VehicleType;
import com.fennovel.app.entitys.Version;
import com.fennovel.app.entitys.WebBean;
import com.fennovel.app.modules.device.BluetoothPairModel;
import com.fennovel.app.yunche.entity.AfterSaleInfo;
import com.fennovel.app.yunche.entity.BatterySetting;
import com.fennovel.app.yunche.entity.MineInfo;
import com.fennovel.app.yunche.entity.QiNiuToken;
import com.fennovel.app.yunche.entity.ReportResponse;
import com.fennovel.app.yunche.entity.UpdateVehicleStartupWay;
import com.fennovel.app.yunche.entity.VehicleName;
import com.fennovel.app.yunche.entity.VibrateSetting;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import de.greenrobot.event.EventBus;
import okhttp3.Response;

/**
 * 接口调用代理（与界面同一进程）。Method(接口名, 参数...) 在后台线程上反射调用
 * ConnectServiceImpl 的同名方法，结果作为 EventBusModel 发到 EventBus：
 * flag 收到 HTTP 应答时为 getSuccessFlag(接口名)（业务 code 不论），否则为 getFailureFlag(接口名)；
 * json 为原样的应答体（失败时为 {code: HTTP 状态或 -1, msg, data: null}）；
 * caller 为调用 Method 的 "类名.方法名"；cls 为该接口的 PackageModel&lt;T&gt; 类型；msg 为应答的 msg。
 */
public class ServiceProcessProxy {

    /**
     * Set on the first successful getInstance(). If construction throws, it stays null and the
     * next call tries again.
     */
    private static ServiceProcessProxy sInstance;

    /** 接口名 → EventBusModel.cls；没有列出的接口只读 code/msg，用不带类型参数的 PackageModel */
    private static final Map<String, Type> TYPES = new HashMap<>();

    static {
        // The only entry stored as a bare class rather than wrapped by pm(), so BluetoothPair
        // subscribers get BluetoothPairModel itself as cls. Keys must match the endpoint name
        // exactly, case included, because call() looks them up with the same string passed to
        // Method().
        TYPES.put("BluetoothPair", BluetoothPairModel.class);
        TYPES.put("EditSystemUserInfo", pm(MineInfo.class));
        TYPES.put("forget_ToUpdatePw", pm(LoginUser.class));
        TYPES.put("Get_VehicleBattery_And_Kilometre", pm(VehicleBatteryAndKilome.class));
        TYPES.put("GetAlarmInfo", pm(list(AlarmInfo.class)));
        TYPES.put("GetAlarmType", pm(list(AlarmTypeEntity.class)));
        TYPES.put("GetAppSet", pm(list(AlarmReceiveEntity.class)));
        TYPES.put("GetAppVersionInfo", pm(AppVersionInfo.class));
        TYPES.put("GetBasicSettingInfo", pm(VehBasicSettingInfo.class));
        TYPES.put("GetCarDetail", pm(DeviceDetail.class));
        TYPES.put("GetConfigure", pm(Configure.class));
        TYPES.put("GetCarDetailList", pm(list(Device.class)));
        TYPES.put("GetDesUserInfo", pm(String.class));
        TYPES.put("GetDeviceAlarmInfo", pm(AlarmBean.class));
        TYPES.put("GetDeviceInfo", pm(DeviceInfoDetail.class));
        TYPES.put("GetDeviceinfoDes", pm(String.class));
        TYPES.put("GetFailureList", pm(FailureListData.class));
        TYPES.put("GetFenceList", pm(list(Fence.class)));
        TYPES.put("GetLocation", pm(DeviceLocation.class));
        TYPES.put("GetLostCarReportList", pm(list(ReportResponse.class)));
        TYPES.put("GetloginValidCode", pm(ImageCode.class));
        TYPES.put("GetMyServiceProvider", pm(ServiceProvider.class));
        TYPES.put("GetQinNiuToken", pm(QiNiuToken.class));
        TYPES.put("GetSegmentPageList", pm(list(SegmentPageList.class)));
        TYPES.put("GetSensorInstructionInfo", pm(list(VibrateSetting.class)));
        TYPES.put("GetShareCarList", pm(list(ShareVehDetailBean.class)));
        TYPES.put("GetSimInfoPage", pm(WebBean.class));
        TYPES.put("GetSimpleCarList", pm(list(VehicleBean.class)));
        TYPES.put("GetSystemUserInfo", pm(MineInfo.class));
        TYPES.put("getVehicle_StartupWay", pm(AutoSetting.class));
        TYPES.put("GetVehicleInfoByImei", pm(list(VehicleName.class)));
        TYPES.put("GetVehicleType", pm(list(FilterVehicleInfo.class)));
        TYPES.put("ListBatteryTypes", pm(list(BatteryTypes.class)));
        TYPES.put("PhoneLogin", pm(UserInfo.class));
        TYPES.put("Query_Battery_Type", pm(list(BatterySetting.class)));
        TYPES.put("query_Battery_Type_Info", pm(BatterySetting.class));
        TYPES.put("Query_Voltage_By_Type", pm(list(BatterySetting.class)));
        TYPES.put("QueryAllDevicePoint", pm(list(DealerDeviceGpsInfo.class)));
        TYPES.put("QueryCapacitanceByTypeAndVoltage", pm(list(BatterySetting.class)));
        TYPES.put("QueryCompanyVehicleList", pm(DealerVehicleInfo.class));
        TYPES.put("QueryKilometreByOtherParams", pm(BatterySetting.class));
        TYPES.put("QuerySaleAfterInfo", pm(AfterSaleInfo.class));
        TYPES.put("QueryTotalMileageByTime", pm(Double.class));
        TYPES.put("QueryTrackDetailPage", pm(list(TrackDetails.class)));
        TYPES.put("QueryTrackSummary", pm(TrackMonSummary.class));
        TYPES.put("QueryVehicleNumOrPoint", pm(list(DealerDevClusterInfo.class)));
        TYPES.put("QueryVehiclePoints", pm(list(DealerDeviceGpsInfo.class)));
        TYPES.put("QueryVehicleType", pm(list(VehicleType.class)));
        TYPES.put("QueryVersionList", pm(list(Version.class)));
        TYPES.put("reg_login", pm(UserInfo.class));
        TYPES.put("SaveInsLog", pm(InstructResponse.class));
        TYPES.put("SegmentByDay", pm(Segments.class));
        TYPES.put("send_Custom_Instruct_New_FindCar", pm(InstructResponse.class));
        TYPES.put("send_Custom_Instruct_New_Lock", pm(InstructResponse.class));
        TYPES.put("send_Custom_Instruct_New_Mute", pm(InstructResponse.class));
        TYPES.put("Send_Custom_Instruct_New_Seat", pm(InstructResponse.class));
        TYPES.put("send_Custom_Instruct_New_StarACC", pm(InstructResponse.class));
        TYPES.put("send_Custom_Instruct_New_UnLock", pm(InstructResponse.class));
        TYPES.put("SystemMessageList", pm(list(SystemMessage.class)));
        TYPES.put("TrackByDate", pm(list(String.class)));
        TYPES.put("TrackByTime", pm(list(Track.class)));
        TYPES.put("update_VehicleStartupWay", pm(UpdateVehicleStartupWay.class));
        TYPES.put("YuncheBindDevice", pm(BindDeviceResBean.class));
    }

    /**
     * Loaded by name from C.message.CONNECTSERVICE_PACKGENAME through its public no-argument
     * constructor. call() depends on it exposing one public String[] method per endpoint.
     */
    private final Object mService;
    /**
     * Cached pool: idle threads are reused and a new one starts whenever all are busy, with no
     * upper limit. Concurrent calls therefore run in parallel, and their events can be posted in
     * any order. Daemon threads do not keep the process alive.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ServiceProcessProxy");
            t.setDaemon(true);
            return t;
        }
    });

    private ServiceProcessProxy() throws Exception {
        // A missing class or constructor throws here, and getInstance() passes that on to its
        // caller.
        mService = Class.forName(C.message.CONNECTSERVICE_PACKGENAME).getConstructor().newInstance();
    }

    public static synchronized ServiceProcessProxy getInstance() throws Exception {
        if (sInstance == null) {
            sInstance = new ServiceProcessProxy();
        }
        return sInstance;
    }

    /**
     * 异步调用接口 name，参数按位置传给服务端；结果经 EventBus 送达。
     */
    public void Method(final String name, Object... args) {
        // The stack is captured on the caller's thread before the work moves to the executor;
        // taken inside the runnable, it would only show pool frames.
        final String caller = caller(new Throwable().getStackTrace());
        // A null args array gives zero parameters. Null elements become "" and others use
        // String.valueOf, so 42 becomes "42" and true becomes "true", and each value keeps its
        // position.
        final String[] params = new String[args == null ? 0 : args.length];
        for (int i = 0; i < params.length; i++) {
            params[i] = args[i] == null ? "" : String.valueOf(args[i]);
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // post() runs on the pool thread, so the thread a subscriber receives on depends
                // on that subscriber's EventBus thread mode. call() catches every Exception, so
                // each invocation posts one model.
                EventBus.getDefault().post(call(name, params, caller));
            }
        });
    }

    private EventBusModel call(String name, String[] params, String caller) {
        EventBusModel model = new EventBusModel();
        model.caller = caller;
        model.cls = TYPES.containsKey(name) ? TYPES.get(name) : PackageModel.class;
        try {
            // getMethod needs a public method with exactly this name whose only parameter is
            // String[]; the varargs wrappers qualify. An unknown name throws
            // NoSuchMethodException, which is caught below as a -1 failure.
            Method method = mService.getClass().getMethod(name, String[].class);
            // The cast to Object passes the array as the single argument. Without it, invoke would
            // spread the Strings as separate arguments and fail with a wrong-argument-count error.
            Response response = (Response) method.invoke(mService, (Object) params);
            try {
                // isSuccessful covers status 200–299. The business code inside the body is not
                // checked, so a server-side error reply still gets the success flag.
                if (response.isSuccessful()) {
                    model.json = response.body().string();
                    model.flag = C.message.getSuccessFlag(name);
                } else {
                    // For status 500 the json becomes {"code":500,"msg":"未知错误(HTTP
                    // 500)","data":null}.
                    model.json = failure(response.code(), "未知错误(HTTP " + response.code() + ")");
                    model.flag = C.message.getFailureFlag(name);
                }
            } finally {
                // The response is closed even when string() throws; that IOException reaches the
                // generic catch and becomes a -1 failure.
                response.close();
            }
        } catch (InvocationTargetException e) {
            // Exceptions thrown inside the service method, such as timeouts or no network, arrive
            // wrapped. The cause is printed and the call is reported as code -1.
            e.getCause().printStackTrace();
            model.json = failure(-1, "网络连接失败");
            model.flag = C.message.getFailureFlag(name);
        } catch (Exception e) {
            e.printStackTrace();
            model.json = failure(-1, "网络连接失败");
            model.flag = C.message.getFailureFlag(name);
        }
        // msg is filled for both outcomes, so on failure it is the text placed in the failure
        // envelope.
        model.msg = msg(model.json);
        return model;
    }

    /** 调用 Method 的那一帧："简单类名.方法名"（内部类保留 Outer$1 形式） */
    private static String caller(StackTraceElement[] stack) {
        // Frames are walked from the innermost outward. The first frame is Method() itself, which
        // is skipped by class name, so a call from HomeActivity.onResume yields
        // "HomeActivity.onResume".
        for (StackTraceElement e : stack) {
            if (!e.getClassName().equals(ServiceProcessProxy.class.getName())) {
                String cls = e.getClassName();
                return cls.substring(cls.lastIndexOf('.') + 1) + "." + e.getMethodName();
            }
        }
        return "";
    }

    /**
     * Builds the failure envelope with a JSON null data. If JSONObject rejects a value, a
     * hand-written string keeps the code but leaves msg empty.
     */
    private static String failure(int code, String msg) {
        try {
            return new JSONObject().put("code", code).put("msg", msg).put("data", JSONObject.NULL).toString();
        } catch (JSONException e) {
            return "{\"code\":" + code + ",\"msg\":\"\",\"data\":null}";
        }
    }

    /** 应答信封里的 msg（压缩过的先解压）；不是 JSON 时为 null */
    private static String msg(String json) {
        String text = json;
        try {
            // Decompression is tried first, and any failure keeps the original text, the same way
            // TObserver handles bodies.
            text = ZipUtils.uncompress(json);
        } catch (Exception e) {
            // 未压缩
        }
        try {
            JSONObject jo = new JSONObject(text);
            // isNull is true for an absent or JSON-null msg, giving null. Other values are
            // returned as strings, so {"msg":"ok"} gives "ok" and {"msg":0} gives "0". Non-JSON
            // text, such as an HTML error page, also gives null.
            return jo.isNull("msg") ? null : jo.optString("msg");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds a parameterised type during class initialisation; pm(list(Fence.class)) yields
     * PackageModel<List<Fence>>, which is what subscribers receive as cls.
     */
    private static Type pm(Type t) {
        return TypeToken.getParameterized(PackageModel.class, t).getType();
    }

    private static Type list(Type t) {
        return TypeToken.getParameterized(List.class, t).getType();
    }
}
