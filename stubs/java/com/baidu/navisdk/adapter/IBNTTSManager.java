// Stand-in for the Baidu navigation SDK's IBNTTSManager: voice guidance set-up.
package com.baidu.navisdk.adapter;

import android.content.Context;

public interface IBNTTSManager {
    void initTTS(Context context, String sdcardDir, String appFolderName, String appId);
}
