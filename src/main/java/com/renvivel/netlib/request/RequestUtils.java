/*
 * Static entry points that look up the shared dispatcher from DispatcherProvider and forward to
 * it. URLs on two particular hosts can also be signed. The url's id value and
 * StringUtils.md5HexOrEmpty of the device id, joined with the current Unix time in seconds, go to
 * SignUtils.sign. The result is appended as the auver and au parameters.
 */
package com.renvivel.netlib.request;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvivel.mgutil.DeviceUtils;
import com.renvivel.mgutil.SignUtils;
import com.renvivel.mgutil.StringUtils;
import com.renvivel.netlib.base.JsonCallback;
import com.renvivel.task.TaskKey;
import com.teltenix.boot.SdkHelper;
import com.teltenix.net.request.HttpRequestBuilder;

public class RequestUtils {
	
	/**
	 * Returns the text after "id=" in the first '?'- or '&'-separated segment that starts with it, or null
	 * if there is none. For example, "a=1&id=42&b=2" gives "42", and a bare "id=" segment is
	 * returned as is.
	 */
	public static String extractIdParam(String url) {
		// Splitting on '?' and '&' makes the text before the query its own segment, which matches
		// only if the whole string starts with id=.
		String[] parts = url.split("[?&]");
		String id = null;
		if (parts != null && parts.length > 0) {
			for (int i = 0; i < parts.length; i++) {
				if (parts[i].startsWith("id=")) {
					id = parts[i];
					break;
				}
			}
		}
		if (id != null && id.length() > 3) {
			id = id.substring(3);
		}
		return id;
	}
	
	// 对指定域名的请求追加au签名参数
	public static void signRequest(Context c, HttpRequestBuilder builder) {
		if (TextUtils.isEmpty(builder.getUrl())) {
			return;
		}
		Uri uri = Uri.parse(builder.getUrl());
		String host = uri.getHost();
		// Hosts are matched by substring, so any host containing either name, subdomains included,
		// is signed.
		if (host != null && (host.contains("streamhost.example")
				|| host.contains("mediahost.example"))) {
			String t = StringUtils.md5HexOrEmpty(DeviceUtils.getDeviceId(c));
			String id =  extractIdParam(builder.getUrl());
			String au = null;
			if (!TextUtils.isEmpty(id)) {
				try {
					// The signed text is the device value, a '^', then seconds since the epoch,
					// such as t^1000. If signing fails, au stays null and the URL is left
					// unchanged.
					au = SignUtils.sign(t + '^' + String.valueOf(System.currentTimeMillis() / 1000), id);
				} catch (Exception e) {}
			}
			if (!TextUtils.isEmpty(au)) {
				// An id is only found after a '?' or '&', so the URL already has a query and
				// appending with '&' extends it.
				builder.setUrl(builder.getUrl() + "&auver=" + "v1");
				builder.setUrl(builder.getUrl() + "&au=" + StringUtils.urlEncode(au));
			}
		}
	}
	
	public static String signUrl(String url, Context c) {
		if (TextUtils.isEmpty(url)) {
			return url;
		}
		Uri uri = Uri.parse(url);
		String host = uri.getHost();
		if (host != null && (host.contains("streamhost.example")
        		|| host.contains("mediahost.example"))) {
        	String t = StringUtils.md5HexOrEmpty(DeviceUtils.getDeviceId(c));
        	String id =  extractIdParam(url);
        	String au = null;
        	if (!TextUtils.isEmpty(id)) {
        		try {
        			au = SignUtils.sign(t + '^' + String.valueOf(System.currentTimeMillis() / 1000), id);
        		} catch (Exception e) {}
        	}
        	if (!TextUtils.isEmpty(au)) {
        		// Same signing as signRequest, but the signed URL is returned instead of being
        		// written back to a builder.
        		url += "&auver=" + "v1";
        		url += "&au=" + StringUtils.urlEncode(au);
        	}
        }
		return url;
    }
	
	
	public static void signAndSend(@NonNull HttpRequestBuilder builder, JsonCallback callback) {
		signRequest(SdkHelper.getAppContext(), builder);
		HttpDispatcher dispatcher = DispatcherProvider.getDispatcher();
		dispatcher.send(builder, callback);
	}
	
	public static void dispatchRequest(Context activityContext, RequestBuilder builder, JsonCallback callback) {
		HttpDispatcher dispatcher = DispatcherProvider.getDispatcher();
		dispatcher.sendRequest(activityContext, builder, callback);
	}
	
	public static void addInterceptor(TaskKey key) {
		HttpDispatcher dispatcher = DispatcherProvider.getDispatcher();
		dispatcher.addInterceptor(key);
	}
}
