/*
 * Mutable string pair with chainable setters. It also holds shared constants: ints 1 to 8, and
 * strings "0" to "10" plus "12".
 */
package com.teltenix.util;

/**
 * key-value 键值对
 */
public class KeyValue {
    /**
     * Each constant's name repeats its value, so VALUE_3 is 3 and TEXT_3 is "3".
     */
    public static final int VALUE_1 = 1;
    public static final int VALUE_2 = 2;
    public static final int VALUE_3 = 3;
    public static final int VALUE_4 = 4;
    public static final int VALUE_5 = 5;
    public static final int VALUE_6 = 6;
    public static final int VALUE_7 = 7;
    public static final int VALUE_8 = 8;

    public static final String TEXT_0 = "0";
    public static final String TEXT_1 = "1";
    public static final String TEXT_2 = "2";
    public static final String TEXT_3 = "3";
    public static final String TEXT_4 = "4";
    public static final String TEXT_5 = "5";
    public static final String TEXT_6 = "6";
    public static final String TEXT_7 = "7";
    public static final String TEXT_8 = "8";
    public static final String TEXT_9 = "9";
    public static final String TEXT_10 = "10";
    public static final String TEXT_12 = "12";
    /**
     * Both fields are public and may be null; nothing in this class checks them.
     */
    public String key;
    public String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /**
     * Both setters return this, so calls chain, as in new KeyValue(a, b).setKey(c).setValue(d).
     */
    public KeyValue setKey(String key){
        this.key = key;
        return this;
    }

    public KeyValue setValue(String value){
        this.value = value;
        return this;
    }
}
