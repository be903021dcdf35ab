/*
 * Sends one crash report synchronously and answers whether the server accepted it. Off the main
 * thread it posts directly; on the main thread it posts from a helper thread and waits a bounded
 * time.
 */
package com.renvivel.mgutil;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import com.renvivel.netlib.base.HttpConstants;
import com.renvivel.netlib.base.NetClient;
import com.teltenix.boot.AdConfigManager;

import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 崩溃上报：把JSON以POST发到配置的崩溃地址（附nonce参数），同步返回是否成功（2xx）
 */
public class ReportUtils {

    public static final String TAG = "ReportUtils";
    public static final long MAIN_THREAD_WAIT_MILLIS = 5000;

    public static boolean report(Context context, final String nonce, final String json) {
        final String crashUrl = AdConfigManager.getInstance().getCrashUrl();
        // Without a configured crash url or a body, nothing is sent and the answer is false.
        if (TextUtils.isEmpty(crashUrl) || TextUtils.isEmpty(json)) {
            return false;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return post(crashUrl, nonce, json);
        }
        // 主线程不能直接联网：在子线程发送并等待结果
        final AtomicBoolean result = new AtomicBoolean(false);
        Thread sender = new Thread(new Runnable() {
            @Override
            public void run() {
                // Writes through an AtomicBoolean so the waiting thread sees the value once join
                // returns.
                result.set(post(crashUrl, nonce, json));
            }
        });
        sender.start();
        try {
            // After 5000 ms join returns even if the post is still running; the method then
            // answers false although the request may still complete later.
            sender.join(MAIN_THREAD_WAIT_MILLIS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers up the stack still see the interruption.
            Thread.currentThread().interrupt();
        }
        return result.get();
    }

    private static boolean post(String crashUrl, String nonce, String json) {
        Response response = null;
        try {
            Uri.Builder uri = Uri.parse(crashUrl).buildUpon();
            if (!TextUtils.isEmpty(nonce)) {
                uri.appendQueryParameter("nonce", nonce);
            }
            Request request = new Request.Builder()
                    .url(uri.build().toString())
                    .post(RequestBody.create(MediaType.parse(HttpConstants.CONTENT_TYPE_JSON), json))
                    .build();
            response = NetClient.getClient().newCall(request).execute();
            return response.isSuccessful();
        } catch (Exception e) {
            SourceKitLogger.logError(TAG, "crash report failed " + e.getMessage());
            return false;
        } finally {
            if (response != null) {
                // Closing the response releases its connection back to the shared client.
                response.close();
            }
        }
    }
}
