/*
 * Converts JsonElement data into types requested by callers through the shared Gson in JsonUtils.
 * parseObject converts a single value and parseList converts a List.
 */
package com.renvivel.netlib.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * JsonCallback解析返回数据用的帮助类
 */
public class JsonHelper {

    /**
     * 解析为目标类型。目标是JsonElement（或其子类型）或未确定的类型参数时，原样返回元素。
     */
    @SuppressWarnings("unchecked")
    public static <T> T parseObject(JsonElement element, Type type) {
        if (element == null) {
            return null;
        }
        // Types such as type variables and wildcards return the element unconverted and unchecked.
        if (!(type instanceof Class) && !(type instanceof java.lang.reflect.ParameterizedType)
                && !(type instanceof java.lang.reflect.GenericArrayType)) {
            return (T) element;
        }
        // Asking for JsonElement, or for a type the element already is, skips Gson. A different
        // subtype, such as JsonArray for an object element, still goes to Gson.
        if (type instanceof Class && ((Class<?>) type).isInstance(element)) {
            return (T) element;
        }
        return (T) JsonUtils.GSON.fromJson(element, type);
    }

    /**
     * 把JSON数组解析为元素类型为elementType的列表
     */
    public static List<?> parseList(JsonArray array, Type elementType) {
        if (array == null) {
            return null;
        }
        // getParameterized builds List<elementType>, so Gson creates elements of that type instead
        // of maps.
        return JsonUtils.GSON.fromJson(array, TypeToken.getParameterized(List.class, elementType).getType());
    }
}
