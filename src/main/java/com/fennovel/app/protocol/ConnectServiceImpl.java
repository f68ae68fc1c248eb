/*
 * Turns each backend call into one blocking HTTP POST. Every public wrapper passes its own name
 * and its string arguments to post(), which builds a URL-encoded form of method, accessToken and
 * positional p0…pN and executes it on the shared OkHttp3Utils client. The wrappers differ only in
 * the method string, so the server picks the operation from that field alone. Returned responses
 * are open and must be closed by whoever reads them, and transport failures surface as
 * IOException. DynamicUrl is separate: it fetches an arbitrary URL asynchronously and hands the
 * buffered body to an rx Observer on the main thread.
 */
package com.fennovel.app.protocol;

import android.os.Handler;
import android.os.Looper;

import com.fennovel.app.MainApplication;
import com.fennovel.app.common.C;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.utils.Constant;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import rx.Observer;

/**
 * 后台接口。ServiceProcessProxy 按接口名反射调用同名方法（参数个数随调用处而变，都用可变参数）。
 * 每个接口都是同一种请求：POST Constant.API_HOST + "api"，表单字段 method = 接口名，
 * accessToken = 登录时保存的 token（未登录为 ""），以及按位置排列的参数 p0、p1 …
 * 返回 HTTP 应答，由调用方读取并关闭。
 */
public class ConnectServiceImpl {

    /**
     * The declared UTF-8 charset matches the encoding field() applies to every value, so
     * multi-byte characters are decoded the same way they were encoded.
     */
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8");

    /**
     * Each wrapper forwards its own name verbatim as the form's method value and its arguments in
     * order. Callers that look these up by name must use the exact Java spelling, including case
     * and underscores, so renaming one changes what callers and the server see. Zero arguments is
     * allowed and sends only method and accessToken.
     */
    public Response AddFence(String... p) throws IOException { return post("AddFence", p); }
    public Response BluetoothPair(String... p) throws IOException { return post("BluetoothPair", p); }
    public Response CancelAccount(String... p) throws IOException { return post("CancelAccount", p); }
    public Response CancelInstruction(String... p) throws IOException { return post("CancelInstruction", p); }
    public Response CancelShareVehicle(String... p) throws IOException { return post("CancelShareVehicle", p); }
    public Response CancelToSendValidCode(String... p) throws IOException { return post("CancelToSendValidCode", p); }
    public Response DeleteFence(String... p) throws IOException { return post("DeleteFence", p); }
    public Response EditSystemUserInfo(String... p) throws IOException { return post("EditSystemUserInfo", p); }
    public Response GetAlarmInfo(String... p) throws IOException { return post("GetAlarmInfo", p); }
    public Response GetAlarmType(String... p) throws IOException { return post("GetAlarmType", p); }
    public Response GetAppOnlineUserNum(String... p) throws IOException { return post("GetAppOnlineUserNum", p); }
    public Response GetAppSet(String... p) throws IOException { return post("GetAppSet", p); }
    public Response GetAppVersionInfo(String... p) throws IOException { return post("GetAppVersionInfo", p); }
    public Response GetBasicSettingInfo(String... p) throws IOException { return post("GetBasicSettingInfo", p); }
    public Response GetConfigure(String... p) throws IOException { return post("GetConfigure", p); }
    public Response GetCarDetail(String... p) throws IOException { return post("GetCarDetail", p); }
    public Response GetCarDetailList(String... p) throws IOException { return post("GetCarDetailList", p); }
    public Response GetDefaultBatteryTypeInfo(String... p) throws IOException { return post("GetDefaultBatteryTypeInfo", p); }
    public Response GetDesUserInfo(String... p) throws IOException { return post("GetDesUserInfo", p); }
    public Response GetDeviceAlarmInfo(String... p) throws IOException { return post("GetDeviceAlarmInfo", p); }
    public Response GetDeviceInfo(String... p) throws IOException { return post("GetDeviceInfo", p); }
    public Response GetDeviceinfoDes(String... p) throws IOException { return post("GetDeviceinfoDes", p); }
    public Response GetFailureList(String... p) throws IOException { return post("GetFailureList", p); }
    public Response GetFenceList(String... p) throws IOException { return post("GetFenceList", p); }
    public Response GetLocation(String... p) throws IOException { return post("GetLocation", p); }
    public Response GetLostCarReportList(String... p) throws IOException { return post("GetLostCarReportList", p); }
    public Response GetMyServiceProvider(String... p) throws IOException { return post("GetMyServiceProvider", p); }
    public Response GetPhoneLoginPwd(String... p) throws IOException { return post("GetPhoneLoginPwd", p); }
    public Response GetQinNiuToken(String... p) throws IOException { return post("GetQinNiuToken", p); }
    public Response GetSegmentPageList(String... p) throws IOException { return post("GetSegmentPageList", p); }
    public Response GetSensorInstructionInfo(String... p) throws IOException { return post("GetSensorInstructionInfo", p); }
    public Response GetShareCarList(String... p) throws IOException { return post("GetShareCarList", p); }
    public Response GetSimInfoPage(String... p) throws IOException { return post("GetSimInfoPage", p); }
    public Response GetSimpleCarList(String... p) throws IOException { return post("GetSimpleCarList", p); }
    public Response GetSystemUserInfo(String... p) throws IOException { return post("GetSystemUserInfo", p); }
    public Response GetVehicleInfoByImei(String... p) throws IOException { return post("GetVehicleInfoByImei", p); }
    public Response GetVehicleType(String... p) throws IOException { return post("GetVehicleType", p); }
    /**
     * The mixed underscores and capitalisation in names like this are part of the method string
     * sent to the server, not only Java identifiers, so they cannot be normalised here alone.
     */
    public Response Get_VehicleBattery_And_Kilometre(String... p) throws IOException { return post("Get_VehicleBattery_And_Kilometre", p); }
    public Response GetloginValidCode(String... p) throws IOException { return post("GetloginValidCode", p); }
    public Response ListBatteryTypes(String... p) throws IOException { return post("ListBatteryTypes", p); }
    public Response PhoneLogin(String... p) throws IOException { return post("PhoneLogin", p); }
    public Response QueryAllDevicePoint(String... p) throws IOException { return post("QueryAllDevicePoint", p); }
    public Response QueryCapacitanceByTypeAndVoltage(String... p) throws IOException { return post("QueryCapacitanceByTypeAndVoltage", p); }
    public Response QueryCompanyVehicleList(String... p) throws IOException { return post("QueryCompanyVehicleList", p); }
    public Response QueryKilometreByOtherParams(String... p) throws IOException { return post("QueryKilometreByOtherParams", p); }
    public Response QuerySaleAfterInfo(String... p) throws IOException { return post("QuerySaleAfterInfo", p); }
    public Response QueryTotalMileageByTime(String... p) throws IOException { return post("QueryTotalMileageByTime", p); }
    public Response QueryTrackDetailPage(String... p) throws IOException { return post("QueryTrackDetailPage", p); }
    public Response QueryTrackSummary(String... p) throws IOException { return post("QueryTrackSummary", p); }
    public Response QueryVehicleNumOrPoint(String... p) throws IOException { return post("QueryVehicleNumOrPoint", p); }
    public Response QueryVehiclePoints(String... p) throws IOException { return post("QueryVehiclePoints", p); }
    public Response QueryVehicleType(String... p) throws IOException { return post("QueryVehicleType", p); }
    public Response QueryVersionList(String... p) throws IOException { return post("QueryVersionList", p); }
    public Response Query_Battery_Type(String... p) throws IOException { return post("Query_Battery_Type", p); }
    public Response Query_Voltage_By_Type(String... p) throws IOException { return post("Query_Voltage_By_Type", p); }
    public Response RemoveCart(String... p) throws IOException { return post("RemoveCart", p); }
    public Response RemoveShareCart(String... p) throws IOException { return post("RemoveShareCart", p); }
    public Response SaveFeedback(String... p) throws IOException { return post("SaveFeedback", p); }
    public Response SaveInsLog(String... p) throws IOException { return post("SaveInsLog", p); }
    public Response SaveLostCarReport(String... p) throws IOException { return post("SaveLostCarReport", p); }
    public Response Save_Battery_Type_For_Vehicle(String... p) throws IOException { return post("Save_Battery_Type_For_Vehicle", p); }
    public Response SegmentByDay(String... p) throws IOException { return post("SegmentByDay", p); }
    public Response SendCustomInstructDeviceBle(String... p) throws IOException { return post("SendCustomInstructDeviceBle", p); }
    public Response SendEditPhoneValidationCode(String... p) throws IOException { return post("SendEditPhoneValidationCode", p); }
    public Response Send_Custom_Instruct_New_Seat(String... p) throws IOException { return post("Send_Custom_Instruct_New_Seat", p); }
    public Response SetAlarmType(String... p) throws IOException { return post("SetAlarmType", p); }
    public Response SetAppSet(String... p) throws IOException { return post("SetAppSet", p); }
    public Response SetAppSetAll(String... p) throws IOException { return post("SetAppSetAll", p); }
    public Response SetConfigure(String... p) throws IOException { return post("SetConfigure", p); }
    public Response SetVehicleType(String... p) throws IOException { return post("SetVehicleType", p); }
    public Response ShareVehicle(String... p) throws IOException { return post("ShareVehicle", p); }
    public Response SystemMessageList(String... p) throws IOException { return post("SystemMessageList", p); }
    public Response TrackByDate(String... p) throws IOException { return post("TrackByDate", p); }
    public Response TrackByTime(String... p) throws IOException { return post("TrackByTime", p); }
    public Response UpdateBatteryType(String... p) throws IOException { return post("UpdateBatteryType", p); }
    public Response UpdateFence(String... p) throws IOException { return post("UpdateFence", p); }
    public Response UpdatePhoneByValidationCode(String... p) throws IOException { return post("UpdatePhoneByValidationCode", p); }
    public Response UpdatePwdSendValidcode(String... p) throws IOException { return post("UpdatePwdSendValidcode", p); }
    public Response UpdateSensorFroVehicle(String... p) throws IOException { return post("UpdateSensorFroVehicle", p); }
    public Response UpdateUsageState(String... p) throws IOException { return post("UpdateUsageState", p); }
    public Response UpdateVehicleByParam(String... p) throws IOException { return post("UpdateVehicleByParam", p); }
    public Response UpdateVehicleInfoV2(String... p) throws IOException { return post("UpdateVehicleInfoV2", p); }
    public Response YuncheBindDevice(String... p) throws IOException { return post("YuncheBindDevice", p); }
    public Response forget_ToSendValidCode(String... p) throws IOException { return post("forget_ToSendValidCode", p); }
    public Response forget_ToUpdatePw(String... p) throws IOException { return post("forget_ToUpdatePw", p); }
    public Response getVehicle_StartupWay(String... p) throws IOException { return post("getVehicle_StartupWay", p); }
    public Response push_haiwei(String... p) throws IOException { return post("push_haiwei", p); }
    public Response query_Battery_Type_Info(String... p) throws IOException { return post("query_Battery_Type_Info", p); }
    public Response reg_Logout(String... p) throws IOException { return post("reg_Logout", p); }
    public Response reg_checkVerifyCode(String... p) throws IOException { return post("reg_checkVerifyCode", p); }
    public Response reg_login(String... p) throws IOException { return post("reg_login", p); }
    public Response reg_registerEmailValid(String... p) throws IOException { return post("reg_registerEmailValid", p); }
    public Response reg_sendEmailValidCode(String... p) throws IOException { return post("reg_sendEmailValidCode", p); }
    public Response reg_sendRegisterValidCode(String... p) throws IOException { return post("reg_sendRegisterValidCode", p); }
    public Response register_ToSendValidCode(String... p) throws IOException { return post("register_ToSendValidCode", p); }
    public Response register_ToSetPw(String... p) throws IOException { return post("register_ToSetPw", p); }
    public Response send_Custom_Instruct_New_FindCar(String... p) throws IOException { return post("send_Custom_Instruct_New_FindCar", p); }
    public Response send_Custom_Instruct_New_Lock(String... p) throws IOException { return post("send_Custom_Instruct_New_Lock", p); }
    public Response send_Custom_Instruct_New_Mute(String... p) throws IOException { return post("send_Custom_Instruct_New_Mute", p); }
    public Response send_Custom_Instruct_New_StarACC(String... p) throws IOException { return post("send_Custom_Instruct_New_StarACC", p); }
    public Response send_Custom_Instruct_New_UnLock(String... p) throws IOException { return post("send_Custom_Instruct_New_UnLock", p); }
    public Response update_VehicleStartupWay(String... p) throws IOException { return post("update_VehicleStartupWay", p); }

    /**
     * Builds and sends one request synchronously. OkHttp's execute() blocks the calling thread
     * until headers arrive or the client timeouts (15s connect, 30s read/write) expire, so this
     * must run off the main thread. A non-2xx status still returns a Response rather than
     * throwing.
     */
    private Response post(String method, String[] p) throws IOException {
        // Field order in the body is fixed: method, then accessToken, then p0 upward. For
        // GetLocation with arguments "42" and "a b" and token T, the body is
        // method=GetLocation&accessToken=T&p0=42&p1=a+b.
        StringBuilder form = new StringBuilder();
        field(form, "method", method);
        // The token is read afresh on every call, so a login or logout takes effect on the next
        // request without rebuilding anything; a null token is sent as an empty value by field().
        field(form, "accessToken", SharedPre.getInstance(MainApplication.getInstance()).getToken());
        // Parameter names come from array position, so p[i] is always sent as "p"+i. A null
        // element becomes an empty value rather than being skipped, which keeps later positions
        // from shifting.
        for (int i = 0; i < p.length; i++) {
            field(form, "p" + i, p[i]);
        }
        // Removes one trailing slash from Constant.API_HOST before the path from
        // C.message.CONNECTSETVICEIMPL_CONNECT is appended; a host ending in two slashes keeps one
        // of them.
        String host = Constant.API_HOST.endsWith("/")
                ? Constant.API_HOST.substring(0, Constant.API_HOST.length() - 1) : Constant.API_HOST;
        // The body string is encoded with FORM's charset when the RequestBody is created.
        Request request = new Request.Builder()
                .url(host + C.message.CONNECTSETVICEIMPL_CONNECT)
                .post(RequestBody.create(FORM, form.toString()))
                .build();
        // The returned Response holds an open connection until its body is read and closed or
        // close() is called. IOException covers timeouts, unreachable hosts and cancelled calls.
        return OkHttp3Utils.getOkHttpClient().newCall(request).execute();
    }

    /**
     * Appends name=value, with '&' before every field after the first. URLEncoder uses form
     * encoding, so a space becomes '+', '&' becomes %26 and '=' becomes %3D, which keeps a value
     * from splitting into extra fields; for example "x&p9=1" is sent as x%26p9%3D1.
     */
    private static void field(StringBuilder form, String name, String value) throws UnsupportedEncodingException {
        if (form.length() > 0) {
            form.append('&');
        }
        form.append(name).append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
    }

    /**
     * GET arg.get("url")（不走 /api 的统一格式），在后台线程请求，结果回到主线程：
     * 成功时 onNext(应答体) 再 onCompleted，失败时 onError。
     */
    public static void DynamicUrl(Map<String, String> arg, final Observer<ResponseBody> observer) {
        // All observer callbacks, including errors raised before the request starts, are posted
        // through this main-looper Handler, so the observer always runs on the UI thread and never
        // inside this method's own stack.
        final Handler main = new Handler(Looper.getMainLooper());
        Request request;
        try {
            // A null arg map, or a null, malformed or non-HTTP(S) url, makes this throw a
            // RuntimeException. It is reported through onError instead of escaping to the caller,
            // and no request is made.
            request = new Request.Builder().url(arg.get("url")).get().build();
        } catch (final RuntimeException e) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    observer.onError(e);
                }
            });
            // On this path onError is the only callback; onCompleted is not called.
            return;
        }
        // enqueue runs the call on OkHttp's dispatcher threads and returns at once; either
        // onFailure or onResponse runs later for this call.
        OkHttp3Utils.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Transport errors such as timeouts arrive here on a background thread and are
                // forwarded to the UI thread.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        observer.onError(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx reply is treated as a failure. The thrown IOException carries the
                    // status, e.g. "HTTP 404 Not Found" when the server sends that reason phrase,
                    // and is routed through onFailure below.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    // The body is read fully here, on the background thread, and copied into a new
                    // in-memory ResponseBody with the same content type. This is needed because
                    // the finally block closes the network response before the main-thread
                    // runnable can run, and reading the original body there would fail.
                    final ResponseBody body = ResponseBody.create(response.body().contentType(), response.body().bytes());
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // onNext and onCompleted run in the same runnable, so a subscriber
                            // sees them back to back with nothing queued between them.
                            observer.onNext(body);
                            observer.onCompleted();
                        }
                    });
                } catch (final IOException e) {
                    // A failed read or a failed status check both end here, so the observer gets
                    // one onError and no onNext.
                    onFailure(call, e);
                } finally {
                    // Closing in finally releases the connection on every path, including after
                    // the error forward. The copied body stays readable because it no longer
                    // depends on the response.
                    response.close();
                }
            }
        });
    }
}
