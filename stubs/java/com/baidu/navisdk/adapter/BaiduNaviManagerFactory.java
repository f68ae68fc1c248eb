// Stand-in for the Baidu navigation SDK's BaiduNaviManagerFactory and the managers it hands out.
// No engine: init succeeds at once (callbacks on the main thread), route planning with a start and
// an end reports start, success and "to navi" to the caller's Handler (fewer points: failed), and
// the guide is a plain view; leaving it (back, forced quit) ends the guide for its listener.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import java.util.List;

/**
 * Hands out one process-wide instance of each manager, so state such as the init flag and the
 * guide's listener is shared by all callers. initStart runs on the caller's thread, but the init
 * flag is set only in a later main-thread post; until that post runs, isInited is false.
 */
public final class BaiduNaviManagerFactory {

    private static final NaviManager sNaviManager = new NaviManager();
    private static final RoutePlanManager sRoutePlanManager = new RoutePlanManager();
    private static final TTSManager sTTSManager = new TTSManager();
    private static final RouteGuideManager sRouteGuideManager = new RouteGuideManager();
    private static final NaviSetting sNaviSetting = new NaviSetting();

    private BaiduNaviManagerFactory() {
    }

    public static IBaiduNaviManager getBaiduNaviManager() {
        return sNaviManager;
    }

    public static IBNRoutePlanManager getRoutePlanManager() {
        return sRoutePlanManager;
    }

    public static IBNTTSManager getTTSManager() {
        return sTTSManager;
    }

    public static IBNRouteGuideManager getRouteGuideManager() {
        return sRouteGuideManager;
    }

    public static IBNProfessionalNaviSetting getProfessionalNaviSettingManager() {
        return sNaviSetting;
    }

    private static final class NaviManager implements IBaiduNaviManager {
        private boolean mInited;

        @Override
        public boolean isInited() {
            return mInited;
        }

        @Override
        public void init(Activity activity, String sdcardRoot, String appFolderName, final INaviInitListener listener) {
            if (listener != null) {
                listener.initStart();
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mInited = true;
                    if (listener != null) {
                        listener.onAuthResult(0, "");
                        listener.initSuccess();
                    }
                }
            });
        }
    }

    private static final class RoutePlanManager implements IBNRoutePlanManager {
        @Override
        public void routeplanToNavi(List<BNRoutePlanNode> nodes, int preference, Bundle bundle, Handler handler) {
            if (handler == null) {
                return;
            }
            // Preference and bundle are ignored and all four messages are queued before this
            // method returns, so the outcome never depends on the chosen preference.
            handler.sendEmptyMessage(MSG_NAVI_ROUTE_PLAN_START);
            if (nodes == null || nodes.size() < 2) {
                handler.sendEmptyMessage(MSG_NAVI_ROUTE_PLAN_FAILED);
                return;
            }
            handler.sendEmptyMessage(MSG_NAVI_ROUTE_PLAN_SUCCESS);
            handler.sendEmptyMessage(MSG_NAVI_ROUTE_PLAN_TO_NAVI);
        }

        @Override
        public void removeRequestByHandler(Handler handler) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }
    }

    private static final class TTSManager implements IBNTTSManager {
        /**
         * Does nothing in this stub, so the guide never speaks, whereas the SDK sets up its speech
         * engine here.
         */
        @Override
        public void initTTS(Context context, String sdcardDir, String appFolderName, String appId) {
        }
    }

    private static final class NaviSetting implements IBNProfessionalNaviSetting {
        private boolean mStartByFullView;

        @Override
        public void setStartByFullView(boolean startByFullView) {
            mStartByFullView = startByFullView;
        }
    }

    private static final class RouteGuideManager implements IBNRouteGuideManager {
        private OnNavigationListener mListener;
        private BNRoutePlanNode mEndNode;

        @Override
        public View onCreate(Activity activity, OnNavigationListener listener) {
            mListener = listener;
            View guide = new View(activity);
            guide.setBackgroundColor(0xFF2B3440);
            return guide;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onDestroy(boolean isNeedQuit) {
            mListener = null;
        }

        @Override
        public void onBackPressed(boolean isNeedQuit, boolean isEnableExit) {
            endGuide();
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            return false;
        }

        @Override
        public void forceQuitNaviWithoutDialog() {
            endGuide();
        }

        @Override
        public boolean resetEndNodeInNavi(BNRoutePlanNode endNode) {
            mEndNode = endNode;
            return true;
        }

        private void endGuide() {
            OnNavigationListener listener = mListener;
            if (listener != null) {
                listener.onNaviGuideEnd();
            }
        }
    }
}
