/*
 * Null-safe check for whether any Collection has no elements, for callers that accept null.
 */
package com.renvivel.mgutil;

import java.util.Collection;

/**
 * 集合工具
 */
public class CollectionUtils {

    /*
     * @Name:集合是否为null或空
     **/
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
