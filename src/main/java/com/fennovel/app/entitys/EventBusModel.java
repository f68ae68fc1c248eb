/*
 * Carries an event-bus message and, for network replies, a compressed JSON response that is
 * decoded on demand. decode runs first in both getCode and getData. The isDecode flag makes the
 * decompression happen at most once, so the two methods can be called on the same instance in
 * either order. A "relogin_erro" reply instead ends the session: the user is returned to the login
 * screen and the app exits. getData parses the JSON into a PackageModel of type cls and marks
 * replies with empty data as null records.
 */
package com.fennovel.app.entitys;

import android.content.Intent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennovel.app.MainApplication;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.common.ZipUtils;
import com.fennovel.app.modules.user.LoginNewActivity;

import java.io.IOException;
import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件Bus 实体
 */
public class EventBusModel<T> {

    /**
     * 去掉一次解压缩
     */
    private boolean isDecode = false;

    public EventBusModel() {
    }

    /**
     * Event object set by the (tag, event) constructor.
     */
    public Object event;

    public String tag;
    /**
     * Target type for the Gson parse in getData; it must be set before getData is called.
     */
    public Type cls;
    public String json;
    public String caller;
    public T data;
    public String msg;
    public int type;
    public String flag;

    public EventBusModel(String tag, Object event) {
        flag = "";
        this.tag = tag;
        this.event = event;
    }

    public EventBusModel(int type){
        this.type = type;
    }

    /**
     * The argument is stored in flag; the caller field is not set here.
     */
    public EventBusModel(String caller) {
        this.flag = caller;
    }

    /**
     * If decompression throws, json keeps its raw value and isDecode stays false, so the next call
     * tries again.
     */
    private void decode() {
        if ("relogin_erro".equals(json)) {//此字符串 登陆中心 校验 中心返回 硬编码
            ToastUtil.showToast(MainApplication.getInstance(), LanguageUtil.getInstance().getString("protocol_session_overdue"), Toast.LENGTH_LONG);
            SharedPre.getInstance(MainApplication.getInstance()).putString("login_type", "");
            SharedPre.getInstance(MainApplication.getInstance()).saveAutoLogin(false);
            Intent intent = new Intent(MainApplication.getInstance(), LoginNewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            MainApplication.getInstance().startActivity(intent);
            MainApplication.getInstance().exit();
            return;
        }
        try {
            if (!isDecode) {
                json = ZipUtils.uncompress(json);
                isDecode = true;
                LogUtil.e("Api", String.format("响应内容 response长度：%d  %s", json.length(), json));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing "code" key gives 0 through optInt, while JSON that cannot be parsed gives -1 and
     * shows a data-error toast.
     */
    public int getCode() {
        decode();
        int code = 0;
        JSONObject jo;
        try {
            jo = new JSONObject(json);
            code = jo.optInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
            code = -1;
            ToastUtil.showToast(MainApplication.getInstance(), LanguageUtil.getInstance().getString("protocol_data_error"), Toast.LENGTH_LONG);
        }
        return code;
    }

    /**
     * Returns null only when the JSON itself cannot be parsed. len measures the data value: the
     * member count for an object or array, and the text length for a string or number. For example
     * {"code":0,"data":[]} gives len 0 and isNullRecord true.
     */
    public PackageModel getData() {
        decode();
        PackageModel packageModel = null;
        Gson gson = new Gson();
        boolean isString = false;
        boolean isLong = false;
        boolean isInteger = false;
        boolean isDouble = false;
        int code = 0;
        int len = 0;
        JSONObject jo = null;
        try {
            jo = new JSONObject(json);
            code = jo.optInt("code");
            packageModel = gson.fromJson(json, cls);
            packageModel.msg = jo.optString("msg", packageModel.msg);
            Object data = jo.get("data");

            if(data instanceof  JSONObject){
                len = ((JSONObject) data).length();
            }else if(data instanceof  JSONArray){
                len = ((JSONArray) data).length();
            }else if (data instanceof String) {
                isString = true;
                len = ((String) data).length();
            } else if (data instanceof Long) {
                isLong = true;
                len = String.valueOf(data).length();
            } else if (data instanceof Integer) {
                isInteger = true;
                len = String.valueOf(data).length();
            } else if (data instanceof Double) {
                isDouble = true;
                len = String.valueOf(data).length();
            }else{
                len = ((String) data).length();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 只有 json 本身无法解析时才视为失败，已取得的 code 保留
            if (jo == null) {
                code = -1;
            } else if (packageModel == null) {
                // data does not fit cls: the code and msg are still given, without data
                packageModel = new PackageModel();
                packageModel.code = code;
            }
            try {
                packageModel.msg = jo.getString("msg");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        //json数据 外部已处理
        if (code == -1) {
            return null;
        }
        if(isString){
            cls = new TypeToken<PackageModel<String>>(){}.getType();
        }else if(isLong){
            cls = new TypeToken<PackageModel<Long>>(){}.getType();
        }else if(isInteger){
            cls = new TypeToken<PackageModel<Integer>>(){}.getType();
        }else if(isDouble){
            cls = new TypeToken<PackageModel<Double>>(){}.getType();
        }else if(code != 0 || len == 0){
            cls = new TypeToken<PackageModel>(){}.getType();
        }
        // isNullRecord is set on every returned model, because a model may come from an earlier
        // parse.
        packageModel.isNullRecord = false;
        if (len == 0){
            packageModel.isNullRecord = true;
        }
        return packageModel;
    }

    public final static int TYPE_NOTIFICATION = 1;// 通知
    public final static int TYPE_INFO_CENTER = 2; // 消息中心
    public final static int TYPE_WARRING = 3; // 报警提醒
    public final static int TYPE_WARRING_CLOSE = 4; // 关闭报警设置
    public final static int TYPE_SOUND = 5; // 开关声音
    public final static int TYPE_SORT = 6; // 刷新表
    public final static int TYPE_REFRESH_DATE = 7; // 刷新数据
}
