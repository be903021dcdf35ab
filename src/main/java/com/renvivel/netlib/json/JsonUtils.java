/*
 * Holds the one Gson instance shared by the JSON helpers and wraps its serialize and parse calls.
 */
package com.renvivel.netlib.json;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * JSON与对象互转，基于Gson
 */
public class JsonUtils {

    public static final Gson GSON = new Gson();

    /**
     * 按指定类型序列化对象
     */
    public static String toJson(Object object, Class<?> cls) {
        // Serializes according to the given class rather than the object's runtime class.
        return GSON.toJson(object, cls);
    }

    /**
     * 把JSON元素转成指定类型的对象，元素为null时返回null
     */
    public static Object fromJson(JsonElement element, Type type) {
        // Only a Java null gives null here; a JsonNull element still goes to Gson.
        if (element == null) {
            return null;
        }
        return GSON.fromJson(element, type);
    }
}
