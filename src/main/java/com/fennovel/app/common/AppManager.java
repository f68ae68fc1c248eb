/*
 * Tracks the app's open activities in one static stack and provides the app's exit, logout and
 * user-agreement navigation helpers. Activities are pushed and removed by callers, and the finish
 * methods walk that stack or a copy of it. exitApp and logout each blank stored user fields,
 * finish the main activity, cancel all notifications and clear the HTTP session. They then start
 * the login screen in a fresh task and end with GlobalData.logout. goUserAgreementAct builds a
 * signed agreement URL and opens it in the app's web view activity.
 */
package com.fennovel.app.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.modules.user.LoginNewActivity;
import com.fennovel.app.protocol.OkHttp3Utils;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.yunche.activity.MyWebViewActivity;
import com.fennovel.httpcrypt.utils.HttpCrypto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * 应用程序Activity管理类：用于Activity的管理和应用程序的退出
 */
public class AppManager {
    /**
     * Shared by every static method here and not synchronized; the top is the most recently pushed
     * activity, and an entry stays until it is removed or a finish method clears it.
     */
    private static Stack<Activity> activityStack = new Stack<>();

    /**
     * 添加Activity到堆栈
     */
    public static void addActivity(Activity activity) {
        activityStack.push(activity);
    }

    /**
     * 移除监控 activity
     */
    public static void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 获取当前Activity（堆栈中最后一个压入的）
     */
    public static Activity currentActivity() {
        // Stack.lastElement throws NoSuchElementException on an empty stack, so at least one
        // activity must have been pushed.
        return activityStack.lastElement();
    }

    /**
     * 结束当前Activity（堆栈中最后一个压入的）
     */
    public static void finishCurrentActivity() {
        // pop removes and returns the top in one step, and throws EmptyStackException when the
        // stack is empty.
        Activity activity = activityStack.pop();
        activity.finish();
    }

    /**
     * 结束指定的Activity(重载)
     */
    public static void finishActivity(Activity activity) {
        if (activity != null) {
            // The entry is removed even if the activity is already finishing; the isFinishing
            // check only avoids a second finish call.
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 结束指定类名的Activity
     */
    public static void finishActivity(Class<?> cls) {
        // Iterates a copy because finishActivity(Activity) removes from the stack, which would
        // break direct iteration; matching is by exact class, so subclasses of cls are kept.
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    /**
     * 结束所有Activity
     */
    public static void finishAllActivity() {
        // Direct iteration is fine here because nothing is removed inside the loop; clear then
        // drops every reference at once.
        for (Activity activity : activityStack) {
            if (null != activity) {
                activity.finish();
            }
        }
        activityStack.clear();

    }

    /**
     * 结束除指定类名外的SActivity
     */
    public static void finishAllActivityExcept(Class<?> cls) {
        // Every instance of cls survives, e.g. a stack of [A, B, A] with cls A ends as [A, A].
        for (Activity activity : new ArrayList<>(activityStack)) {

            if (null != activity && !activity.getClass().equals(cls)) {
                activity.finish();
                activityStack.remove(activity);
            }
        }
    }

    /**
     * 退出应用程序
     */
    public static void AppExit(Context context) {
        try {

            // Order: finish activities, kill this package's background processes, then
            // System.exit(0); if an earlier step throws, the exception is printed and exit is
            // skipped.
            finishAllActivity();
            ActivityManager activityMgr = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            activityMgr.killBackgroundProcesses(context.getPackageName());

            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike logout, this also blanks login_type but leaves the saved token, cur_device and imei
     * in place.
     */
    public static void exitApp(Context context) {
        SharedPre.getInstance(context).putString("login_type", "");
        SharedPre.getInstance(context).saveUserID("");
        SharedPre.getInstance(context).saveUserName("");
        SharedPre.getInstance(context).saveUserCompany("");
        SharedPre.getInstance(context).saveUserType("");
        SharedPre.getInstance(context).saveUserParentFlag("");
        SharedPre.getInstance(context).saveUserInfo("");
        SharedPre.getInstance(context).saveUserHeadImage("");
        SharedPre.getInstance(context).saveAutoLogin(false);
        SharedPre.getInstance(context).setShowpanorama(true);
        MainActivity.instance.finish();
        NotificationManager mNotificationManager =
                (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
        OkHttp3Utils.clearSession();
        Intent intent = new Intent(context, LoginNewActivity.class);
        // NEW_TASK lets a non-activity context start the screen, and CLEAR_TASK removes the
        // existing activities of that task so Back cannot return to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        // Runs after the login screen has been requested, as the last step.
        GlobalData.logout();

    }

    /**
     * Blanks the same user fields as exitApp except login_type, and additionally the token,
     * cur_device and imei.
     */
    public static void logout(Context context) {
        SharedPre.getInstance(context).saveUserID("");
        SharedPre.getInstance(context).saveUserName("");
        SharedPre.getInstance(context).saveUserCompany("");
        SharedPre.getInstance(context).saveUserType("");
        SharedPre.getInstance(context).saveUserParentFlag("");
        SharedPre.getInstance(context).saveUserInfo("");
        SharedPre.getInstance(context).saveUserHeadImage("");
        SharedPre.getInstance(context).saveAutoLogin(false);
        SharedPre.getInstance(context).setShowpanorama(true);
        SharedPre.getInstance(context).saveToken("");
        SharedPre.getInstance(context).putString("cur_device","");
        SharedPre.getInstance(context).putString("imei","");
        MainActivity.instance.finish();
        NotificationManager mNotificationManager =
                (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
        OkHttp3Utils.clearSession();
        Intent intent = new Intent(context, LoginNewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        GlobalData.logout();
    }


    public static void goUserAgreementAct(Activity activity){
        Intent  intent = new Intent(activity, MyWebViewActivity.class);
        intent.putExtra("title",activity.getString(R.string.user_agreement_and_privacy_policy_title));
        // These three parameters are signed with md5 and also written into the URL by hand, so
        // changing one side without the other makes the sign no longer cover the URL's values.
        Map<String, String> commonRequestParams = new HashMap<>();
        commonRequestParams.put("ver", "1");
        commonRequestParams.put("method", "getUserAgreement");
        commonRequestParams.put("appType", "YUNCHE");

        String sign = HttpCrypto.getInstance(activity).signRequest(commonRequestParams, "YOUR_SIGN_KEY", "md5");
        // The parameters sit after the # fragment, so they are read by the page's client-side
        // routing and are not sent to the host in the HTTP request.
        String url = Constant.API_HOST + "static/public/introduceVersion/index.html#/richText?method=getUserAgreement" + "&appType=YUNCHE"
                + "&sign=" + sign + "&ver=1";
        LogUtil.e("用户协议" + url);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

}
