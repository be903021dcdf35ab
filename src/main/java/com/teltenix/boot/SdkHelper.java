/*
 * Keeps the application context handed in at SDK start and offers static helpers for the request
 * User-Agent, random ids, the debug-build check and OS and screen values. getAppContext and
 * isDebugBuild read the saved context, so they return null and false until init has run.
 */
package com.teltenix.boot;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import com.renvivel.mgutil.ScreenUtils;
import com.renvivel.mgutil.StringUtils;

import java.util.UUID;

/**
 * SDK级的静态帮助方法：保存SDK启动时传入的应用Context，并提供User-Agent、各类id、设备与屏幕信息。
 * MgAdSdk.init 需先调用 {@link #init(Context)}。
 */
public class SdkHelper {

    public static Context appContext;
    public static String placeholderKey;

    /**
     * 保存应用级Context，SDK启动时调用
     */
    public static void init(Context context) {
        // A null context leaves any context saved earlier in place.
        if (context != null) {
            Context app = context.getApplicationContext();
            // The application context is kept so the static field does not hold an activity; if it
            // is null, the given context is kept instead.
            appContext = app != null ? app : context;
        }
    }

    /**
     * @return SDK启动时保存的应用Context，未启动时为null
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * 网络请求的User-Agent：系统http.agent，缺省时按系统版本与机型拼出，非ASCII字符转义
     */
    public static String getOperator() {
        String ua = System.getProperty("http.agent");
        if (TextUtils.isEmpty(ua)) {
            ua = "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
        }
        return StringUtils.escapeNonPrintable(ua);
    }

    /**
     * 新的32位十六进制随机id，用作加载器的加密key与会话id
     */
    public static String generateUniqueId() {
        // A UUID string has 36 characters in 8-4-4-4-12 groups; dropping the four hyphens leaves
        // 32 hex digits.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 每次调用生成新的uuid
     */
    public static String generateUuid() {
        return StringUtils.randomUuid();
    }

    /**
     * 上报中没有视频id时填入vid的占位key，进程内不变
     */
    public static synchronized String getPlaceholderKey() {
        // The method is synchronized, so racing threads create the key once and all callers get
        // the same value.
        if (placeholderKey == null) {
            placeholderKey = generateUniqueId();
        }
        return placeholderKey;
    }

    /**
     * 宿主应用是否为可调试构建
     */
    public static boolean isDebugBuild() {
        Context context = getAppContext();
        // Before init, this reports a non-debug build instead of failing.
        if (context == null || context.getApplicationInfo() == null) {
            return false;
        }
        // The bit is set when the manifest or build marks the app debuggable.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getScreenWidth(Context context) {
        return ScreenUtils.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return ScreenUtils.getScreenHeight(context);
    }
}
