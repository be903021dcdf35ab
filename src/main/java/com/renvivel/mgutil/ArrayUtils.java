/*
 * Null-safe check for whether an object array has no elements.
 */
package com.renvivel.mgutil;

/**
 * 数组工具
 */
public class ArrayUtils {

    /*
     * @Name:数组是否为null或空
     **/
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
