// Stand-in for Huawei HMS push's HuaweiPush: PUSH_API for HuaweiApiClient.Builder.addApi, and
// HuaweiPushApi.getToken, whose result callback is answered on the main thread.
package com.huawei.hms.support.api.push;

import android.os.Handler;
import android.os.Looper;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.ResultCallback;

public class HuaweiPush {
    public static final Object PUSH_API = new Object();
    public static final PushApi HuaweiPushApi = new PushApi();

    private HuaweiPush() {
    }

    public static class PushApi {
        public TokenRequest getToken(HuaweiApiClient client) {
            return new TokenRequest();
        }
    }

    public static class TokenRequest {
        public void setResultCallback(final ResultCallback<TokenResult> callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(new TokenResult());
                }
            });
        }
    }
}
