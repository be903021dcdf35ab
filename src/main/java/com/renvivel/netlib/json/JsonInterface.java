package com.renvivel.netlib.json;

/**
 * 标记接口：实现类是可由Gson解析或序列化的JSON数据对象
 */
public interface JsonInterface {
}
