// Stand-in for JPush's JPushInterface (a push service; no JPush server here): keeps the alias, the
// tags and whether push is stopped, and reports success to the callback on the main thread.
// getAlias/getTags read back what was registered. The ACTION_/EXTRA_ names are those of the broadcast
// JPush sends to the app's receiver when a custom message arrives.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static String sAlias = "";
    private static Set<String> sTags = Collections.emptySet();
    private static boolean sPushStopped;

    private JPushInterface() {
    }

    public static void clearAllNotifications(Context context) {
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        sAlias = alias == null ? "" : alias;
        report(callback, sAlias, null);
    }

    /** null or an empty set clears the tags. */
    public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
        sTags = tags == null ? Collections.<String>emptySet() : Collections.unmodifiableSet(new LinkedHashSet<>(tags));
        report(callback, null, sTags);
    }

    public static void stopPush(Context context) {
        sPushStopped = true;
    }

    public static void resumePush(Context context) {
        sPushStopped = false;
    }

    public static boolean isPushStopped(Context context) {
        return sPushStopped;
    }

    public static String getAlias() {
        return sAlias;
    }

    public static Set<String> getTags() {
        return sTags;
    }

    private static void report(final TagAliasCallback callback, final String alias, final Set<String> tags) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, tags);
            }
        });
    }
}
