package com.renvivel.netlib.json;

/**
 * 不关心返回数据时用作JsonCallback的类型参数
 */
public class JsonVoid implements JsonInterface {
}
