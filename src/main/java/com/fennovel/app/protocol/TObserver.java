/*
 * Adapts DynamicUrl's Observer callbacks into one text callback: onNext reads the body, tries to
 * decompress it, and passes the result to tNext. Subclasses keep the request's arg map for reload.
 */
package com.fennovel.app.protocol;

import com.fennovel.app.common.ZipUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.ResponseBody;
import rx.Observer;

/**
 * ConnectServiceImpl.DynamicUrl 的观察者：应答体转成文本（压缩过的先解压，否则原样）交给 tNext。
 * arg 是这次请求的参数，reload(arg) 由子类实现，用同样的参数重新请求。
 */
public abstract class TObserver implements Observer<ResponseBody> {

    protected Map<String, String> arg;

    public TObserver(Map<String, String> arg) {
        this.arg = arg;
    }

    public abstract void tNext(String json);

    public abstract void reload(Map<String, String> arg);

    @Override
    public void onNext(ResponseBody responseBody) {
        String text;
        try {
            // string() consumes the body once. A read failure goes to onError, which by default
            // only prints the trace, and tNext is skipped.
            text = responseBody.string();
        } catch (IOException e) {
            onError(e);
            return;
        }
        try {
            text = ZipUtils.uncompress(text);
        } catch (Exception e) {
            // 未压缩的文本原样交出
        }
        tNext(text);
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }
}
