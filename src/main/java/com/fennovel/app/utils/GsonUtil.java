/*
 * Wraps one shared Gson that serializes and parses objects while leaving out every value whose
 * class sits under the com.fennovel.map package tree.
 */
package com.fennovel.app.utils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Gson 工具。地图对象（com.fennovel.map 下的 MyLatLng、MyMarker 等）只在客户端使用，不参与序列化
 */
public class GsonUtil {

    private static final Gson gson = new GsonBuilder()
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    // No field is excluded by its own attributes; exclusion happens only by class.
                    return false;
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    // This is a prefix test on the full class name, so subpackages are skipped
                    // too.
                    return clazz.getName().startsWith("com.fennovel.map.");
                }
            })
            .create();

    public static String GsonString(Object object) {
        return gson.toJson(object);
    }

    /**
     * An empty text gives null.
     */
    public static <T> T GsonToBean(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }
}
