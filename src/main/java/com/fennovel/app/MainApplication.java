/*
 * onCreate stores the singleton instance and the screen width that other code reads from
 * GlobalData. exit() closes screens in a fixed order: first the list/search set, then the general
 * set, then whatever AppManager still holds. It empties both local sets, so a later exit()
 * finishes only screens registered after this one.
 */
package com.fennovel.app;

import android.app.Activity;
import android.app.Application;

import com.fennovel.app.common.AppManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 应用入口。界面都登记在 AppManager 的栈里；这里另记下通过 addActivity/addListActivitys
 * 登记的界面（弱引用，不阻止回收），exit() 一并关闭它们，但不结束进程。
 */
public class MainApplication extends Application {

    private static MainApplication instance;

    private final Set<Activity> mActivitys = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    private final Set<Activity> mListActivitys = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        GlobalData.mScreenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    public void addActivity(Activity activity) {
        mActivitys.add(activity);
    }

    /** 列表/搜索流程中的界面 */
    public void addListActivitys(Activity activity) {
        mListActivitys.add(activity);
    }

    /**
     * 关闭登记过的所有界面，进程保留（会话过期时刚启动的登录页不受影响）。
     */
    public void exit() {
        // List/search screens are finished before the others, and AppManager runs last to catch
        // screens that were never registered here.
        finish(mListActivitys);
        finish(mActivitys);
        AppManager.finishAllActivity();
    }

    private static void finish(Set<Activity> activitys) {
        // Works on a list copy, which also keeps each activity strongly reachable during the loop.
        // Screens that are already finishing are skipped, so finish() is not requested twice.
        for (Activity activity : new ArrayList<>(activitys)) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activitys.clear();
    }
}
