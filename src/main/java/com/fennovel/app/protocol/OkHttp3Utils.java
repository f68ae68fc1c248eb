/*
 * Provides one lazily built OkHttpClient for the process, with 15s connect and 30s read/write
 * timeouts and a cookie jar that keeps cookies in memory per exact host name. Responses merge into
 * that host's list, requests read back the unexpired matching ones, and clearSession() empties
 * every host.
 */
package com.fennovel.app.protocol;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * 全进程共用的 OkHttp 3 客户端。会话 cookie 按主机保存在内存里，退出登录时 clearSession() 清掉。
 */
public class OkHttp3Utils {

    /**
     * Each value list is built new and then put whole, never changed afterwards, so loadForRequest
     * can read without the lock and still see a complete list.
     */
    private static final Map<String, List<Cookie>> sCookies = new ConcurrentHashMap<>();

    private static OkHttpClient sClient;

    public static synchronized OkHttpClient getOkHttpClient() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .cookieJar(new CookieJar() {
                        @Override
                        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                            // Merge example: stored [a=1, b=2], response sets [b=3, c=4]; b=2 is
                            // dropped by name, giving [a=1, b=3, c=4]. An already-expired cookie
                            // sent to delete b still replaces it and is then filtered out on load.
                            synchronized (sCookies) {
                                List<Cookie> kept = new ArrayList<>();
                                List<Cookie> old = sCookies.get(url.host());
                                if (old != null) {
                                    for (Cookie c : old) {
                                        if (!containsName(cookies, c.name())) {
                                            kept.add(c);
                                        }
                                    }
                                }
                                kept.addAll(cookies);
                                sCookies.put(url.host(), kept);
                            }
                        }

                        @Override
                        public List<Cookie> loadForRequest(HttpUrl url) {
                            List<Cookie> result = new ArrayList<>();
                            List<Cookie> cookies = sCookies.get(url.host());
                            if (cookies != null) {
                                long now = System.currentTimeMillis();
                                for (Cookie c : cookies) {
                                    // Expired cookies stay stored until they are replaced by name
                                    // or cleared; they are only skipped here. matches() also
                                    // checks domain, path and the secure flag.
                                    if (c.expiresAt() > now && c.matches(url)) {
                                        result.add(c);
                                    }
                                }
                            }
                            return result;
                        }
                    })
                    .build();
        }
        return sClient;
    }

    /**
     * 清除登录会话（cookie）
     */
    public static void clearSession() {
        synchronized (sCookies) {
            sCookies.clear();
        }
    }

    private static boolean containsName(List<Cookie> cookies, String name) {
        for (Cookie c : cookies) {
            if (c.name().equals(name)) {
                return true;
            }
        }
        return false;
    }
}
