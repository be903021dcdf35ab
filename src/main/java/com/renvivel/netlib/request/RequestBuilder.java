/*
 * Mutable holder for one request's URL, parameters, extra body fields, timeouts and task key,
 * which DefaultHttpDispatcher.sendRequest reads. Setters return this so calls can chain.
 */
package com.renvivel.netlib.request;

import android.support.annotation.NonNull;

import com.renvivel.netlib.base.FzHttpParams;
import com.renvivel.task.TaskKey;

import java.util.Map;

public class RequestBuilder {
	
	public String url;
	/**
	 * Copied into the body parameters when the request is dispatched, and emptied entry by entry.
	 */
	public Map<String, String> extraParams;
	public FzHttpParams params ;
	/**
	 * Zero unless set; DefaultHttpDispatcher passes both values to HttpRequest unchanged.
	 */
	public int connectTimeout = 0;
	public int readTimeout = 0;
	/**
	 * Key under which the request is submitted, so RequestUtils.addInterceptor(key) can cancel it.
	 */
	public TaskKey taskKey;
	
	public RequestBuilder(@NonNull String url) {
		this.url = url;
	}
	
	public String getUrl() {
		return url;
	}
	
	public Map<String, String> getExtraParams() {
		return extraParams;
	}
	
	public FzHttpParams getParams() {
		return params;
	}
	
	public int getConnectTimeout() {
		return connectTimeout;
	}
	
	public int getReadTimeout() {
		return readTimeout;
	}
	
	public RequestBuilder setExtraParams(Map<String, String> extraParams) {
		this.extraParams = extraParams;
		return this;
	}	
	
	public RequestBuilder setReadTimeout(int readTimeout){
		this.readTimeout = readTimeout;
		return this;
	}
	
	public RequestBuilder putParam(String key, String value, FzHttpParams.Type type) {
		// Params are created on first use, so a builder that never calls putParam leaves them
		// null.
		if (params == null) {
			params = new FzHttpParams();
		}
		params.put(key, value, type);
		return this;
	}

	public RequestBuilder setConnectTimeout(int timeout){
		this.connectTimeout = timeout;
		return this;				
	}

	public TaskKey getTaskKey() {
		return taskKey;
	}

	public RequestBuilder setTaskKey(TaskKey taskKey) {
		this.taskKey = taskKey;
		return this;
	}
}
