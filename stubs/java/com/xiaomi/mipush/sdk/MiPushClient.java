// Stand-in for Xiaomi MiPush's MiPushClient (a push service on MIUI devices): keeps the aliases and
// topics set, for getAllAlias / getAllTopic to read back.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps aliases and topics only in static in-memory sets, read back in insertion order; nothing
 * reaches MiPush servers, and clearNotification does nothing.
 */
public class MiPushClient {
    private static final Set<String> sAliases = new LinkedHashSet<>();
    private static final Set<String> sTopics = new LinkedHashSet<>();

    private MiPushClient() {
    }

    public static void setAlias(Context context, String alias, String category) {
        sAliases.add(alias);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        sAliases.remove(alias);
    }

    public static void subscribe(Context context, String topic, String category) {
        sTopics.add(topic);
    }

    public static void unsubscribe(Context context, String topic, String category) {
        sTopics.remove(topic);
    }

    public static void clearNotification(Context context) {
    }

    public static List<String> getAllAlias(Context context) {
        return new ArrayList<>(sAliases);
    }

    public static List<String> getAllTopic(Context context) {
        return new ArrayList<>(sTopics);
    }
}
