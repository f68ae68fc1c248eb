/*
 * Sets up Baidu turn-by-turn navigation and starts route-planned navigation between two points.
 * Outcomes are reported as integer codes to one optional OnNaviErrorListener. Construction first
 * makes a working folder on mounted external storage and only then starts the asynchronous SDK
 * initialisation. When that succeeds, text-to-speech is initialised and code 2 is reported.
 * routeplanToNavi plans only when the SDK reports itself initialised, and otherwise reports code 1
 * at once.
 */
package com.fennovel.map;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.baidu.navisdk.adapter.IBaiduNaviManager;
import com.fennovel.map.listener.OnNaviErrorListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NaviManager {
    private static final String APP_FOLDER_NAME = "tuqiang_navi";

    private Activity mContext;
    private String mSDCardPath;

    private boolean isNavi;

    private OnNaviErrorListener onNaviErrorListener; //api 初始化 和 路径规划的 回调

    /**
     * Read only when initialisation succeeds, so setTTSAppID takes effect only if it is called
     * before then.
     */
    private String TTSAppID = "YOUR_TTS_APP_ID";

    public NaviManager(Activity context) {
        mContext = context;
        // isNavi stays false when no external storage is mounted or the folder can't be made, and
        // initNavi is then skipped.
        isNavi = initDirs();
        if (isNavi) {
            initNavi();
        }
    }

    public boolean isNavi() {
        return isNavi;
    }

    public void setTTSAppID(String TTSAppID) {
        this.TTSAppID = TTSAppID;
    }

    /**
     * Initialisation starts in the constructor and finishes asynchronously, so a listener set
     * after construction may miss the init result.
     */
    public void setOnNaviErrorListener(OnNaviErrorListener onNaviErrorListener) {
        this.onNaviErrorListener = onNaviErrorListener;
    }

    /**
     * 开启导航
     */
    public void routeplanToNavi(MyLatLng mStartPoint, MyLatLng mEndPoint) {
        // Nodes take longitude before latitude, and both ends pass the same coordinate-type
        // argument.
        BNRoutePlanNode sNode = new BNRoutePlanNode(mStartPoint.longitude, mStartPoint.latitude, null, null, 3);
        BNRoutePlanNode eNode = new BNRoutePlanNode(mEndPoint.longitude, mEndPoint.latitude, null, null, 3);
        List<BNRoutePlanNode> list = new ArrayList<>();
        list.add(sNode);
        list.add(eNode);
        if (BaiduNaviManagerFactory.getBaiduNaviManager().isInited()) {
            // Results arrive on the main thread, and only message codes 1003 and 8000 are handled,
            // reported as listener codes 1 and 3. Each of these cases also removes the request
            // tied to this handler.
            BaiduNaviManagerFactory.getRoutePlanManager().routeplanToNavi(list, 1, null, new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1003:
                            if (null != onNaviErrorListener) {
                                onNaviErrorListener.onNavi(1);
                            }
                            BaiduNaviManagerFactory.getRoutePlanManager().removeRequestByHandler(this);
                            break;
                        case 8000:
                            if (null != onNaviErrorListener) {
                                onNaviErrorListener.onNavi(3);
                            }
                            BaiduNaviManagerFactory.getRoutePlanManager().removeRequestByHandler(this);
                            break;
                        default:
                            break;
                    }
                }
            });
        } else {
            if (null != onNaviErrorListener) {
                onNaviErrorListener.onNavi(1);
            }
        }
    }

    /**
     * 初始化导航
     */
    public void initNavi() {
        BaiduNaviManagerFactory.getBaiduNaviManager().init(mContext, mSDCardPath, APP_FOLDER_NAME, new IBaiduNaviManager.INaviInitListener() {
            @Override
            public void onAuthResult(int status, String msg) {
            }

            @Override
            public void initStart() {
            }

            @Override
            public void initSuccess() {
                initTTS();
                if (null != onNaviErrorListener) {
                    onNaviErrorListener.onNavi(2);
                }
            }

            @Override
            public void initFailed(int errCode) {
                if (null != onNaviErrorListener) {
                    onNaviErrorListener.onNavi(1);
                }
            }
        });
    }

    private void initTTS() {
        // Resolves the storage path again instead of reusing mSDCardPath.
        BaiduNaviManagerFactory.getTTSManager().initTTS(mContext.getApplicationContext(), getSdcardDir(), APP_FOLDER_NAME, TTSAppID);
    }

    private boolean initDirs() {
        mSDCardPath = getSdcardDir();
        if (mSDCardPath == null) {
            return false;
        }
        // mkdir creates only this last folder level, so it fails if any parent directory is
        // missing.
        File f = new File(mSDCardPath, APP_FOLDER_NAME);
        if (!f.exists()) {
            try {
                if (!f.mkdir()) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    private String getSdcardDir() {
        // Any state other than mounted, including read-only, yields null.
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }
}
