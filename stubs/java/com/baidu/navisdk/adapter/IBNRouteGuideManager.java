// Stand-in for the Baidu navigation SDK's IBNRouteGuideManager: the turn-by-turn guide screen (its
// view and the lifecycle calls of the activity that shows it).
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;

public interface IBNRouteGuideManager {

    View onCreate(Activity activity, OnNavigationListener listener);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy(boolean isNeedQuit);

    void onBackPressed(boolean isNeedQuit, boolean isEnableExit);

    void onConfigurationChanged(Configuration newConfig);

    boolean onKeyDown(int keyCode, KeyEvent event);

    void forceQuitNaviWithoutDialog();

    boolean resetEndNodeInNavi(BNRoutePlanNode endNode);

    interface OnNavigationListener {
        void onNaviGuideEnd();

        void notifyOtherAction(int actionType, int arg1, int arg2, Object obj);
    }
}
