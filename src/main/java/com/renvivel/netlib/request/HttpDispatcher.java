package com.renvivel.netlib.request;

import android.content.Context;

import com.renvivel.netlib.base.JsonCallback;
import com.renvivel.task.TaskKey;
import com.teltenix.net.request.HttpRequestBuilder;

/**
 * 分发器，子类负责根据RequestBuilder、JsonCallback和Context发送请求。
 *
 */
public abstract class HttpDispatcher {
	
    /**
     * 发送请求
     * 
     * @param builder 请求携带的参数
     * @param callback 成功或失败的回调
     */
    public abstract void sendRequest(Context activityContext,RequestBuilder builder, JsonCallback callback);
	
    /**
     * 处理指定的任务键
     * 
     * @param interceptor 任务键
     */
    public abstract void addInterceptor(TaskKey interceptor);
    
    /**
     * 发送url请求
     */
    public abstract void send(HttpRequestBuilder builder, final JsonCallback callback);
    
}
