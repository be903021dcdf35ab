/*
 * Turns request descriptions into HttpRequest tasks and submits them, with the callback inside
 * each TaskSpec, to a TaskManager backed by a shared cached thread pool. sendRequest adds fixed
 * headers, merges extra fields into the body and applies timeouts, then submits under the
 * builder's task key. send builds a bare request from the URL alone. addInterceptor cancels by key
 * on the same manager, so it can reach tasks that either method submitted.
 */
package com.renvivel.netlib.request;

import android.content.Context;
import android.text.TextUtils;

import com.renvivel.mgutil.ExecutorManager;
import com.renvivel.netlib.base.FzHttpParams;
import com.renvivel.netlib.base.FzHttpParams.Type;
import com.renvivel.netlib.base.HttpRequest;
import com.renvivel.netlib.base.HttpTaskWorker;
import com.renvivel.netlib.base.JsonCallback;
import com.renvivel.task.TaskKey;
import com.renvivel.task.TaskManager;
import com.renvivel.task.TaskSpec;
import com.teltenix.boot.SdkHelper;
import com.teltenix.net.request.HttpRequestBuilder;

import java.util.Iterator;
import java.util.Map.Entry;

/**
 * 
 * 默认的HttpDispatcher类实现
 *
 */
public class DefaultHttpDispatcher extends HttpDispatcher {

    public TaskManager executor;/** 任务提交执行者 **/

    public DefaultHttpDispatcher() {
        executor = new TaskManager(ExecutorManager.getInstance().getCachedPool());
    }

    /**
     * 提交发送请求的任务 *
     * 
     */
    @Override
    public void sendRequest(Context activityContext,RequestBuilder builder, JsonCallback callback) {
        // 获取参数
        FzHttpParams mParams = builder.getParams();
        // When the builder has params, they are its own object, so the headers below are written
        // into the caller's parameter set.
        if (mParams == null) {
            mParams = new FzHttpParams();
        }
        // 设置header
        mParams.put("Content-Type", "application/x-www-form-urlencoded", Type.HEADER);
        // Like Content-Type above, these replace any same-named header the caller set.
        mParams.put("Connection", "Keep-Alive", Type.HEADER);
        mParams.put("User-Agent", SdkHelper.getOperator(), Type.HEADER);
        if (builder.getExtraParams() != null) {
            Iterator<Entry<String, String>> iterator = builder.getExtraParams().entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<String, String> entry = iterator.next();
                String value = entry.getValue();
                // Null or empty extra values are sent as empty strings rather than skipped.
                if (TextUtils.isEmpty(value)) {
                    value = "";
                }
                mParams.put(entry.getKey(), value, Type.BODY);
                // Each entry is removed after it is copied, so the caller's extra map is empty
                // afterwards and must support removal through its iterator.
                iterator.remove();
            }
        }
        HttpRequest request = new HttpRequest(builder.getUrl(), mParams);// 创建请求
        request.setTimeoutMillis(builder.getConnectTimeout()).setReadTimeoutMillis(builder.getReadTimeout());
        TaskSpec spec = new TaskSpec(new HttpTaskWorker(null), request, callback);
        executor.submitSingle(spec, builder.getTaskKey());
    }
    
    /**
     * 提交发送请求的任务
     */
    @Override
    public void send(HttpRequestBuilder builder, final JsonCallback callback) {
        FzHttpParams mParams = new FzHttpParams();
        // 设置header
        mParams.put("Content-Type", "application/x-www-form-urlencoded", Type.HEADER);
        // This path always asks the server to close the connection, and it sets no timeouts and no
        // task key.
        mParams.put("Connection", "close", Type.HEADER);
        mParams.put("User-Agent", SdkHelper.getOperator(), Type.HEADER);
        HttpRequest request = new HttpRequest(builder.getUrl(), mParams);// 创建请求
        TaskSpec spec = new TaskSpec(new HttpTaskWorker(null), request, callback);
        executor.submitSingle(spec, null);
    }

    @Override
    public void addInterceptor(TaskKey interceptor) {
        if (interceptor != null) {
            executor.cancel(interceptor);
        }
    }
}
