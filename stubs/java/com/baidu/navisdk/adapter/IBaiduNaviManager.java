// Stand-in for the Baidu navigation SDK's IBaiduNaviManager: engine initialisation.
package com.baidu.navisdk.adapter;

import android.app.Activity;

public interface IBaiduNaviManager {

    boolean isInited();

    void init(Activity activity, String sdcardRoot, String appFolderName, INaviInitListener listener);

    interface INaviInitListener {
        void onAuthResult(int status, String msg);

        void initStart();

        void initSuccess();

        void initFailed(int errCode);
    }
}
