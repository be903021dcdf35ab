package com.renvivel.mgutil;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备信息工具（设备标识、厂商、坐标交换）
 */
public class DeviceUtils {

    public static final String TAG = "DeviceUtils";
    public static final String PREFS_NAME = "mgmi_device";
    public static final String KEY_DEVICE_ID = "device_id";
    // The ANDROID_ID that many devices of one old model share, so it identifies nothing.
    public static final String BROKEN_ANDROID_ID = "9774d56d68cf749a";

    public static String deviceId;//缓存的设备标识

    /*
     * @Name:获取设备标识
     * @Description ANDROID_ID, else a random UUID that is kept in SharedPreferences, so the id
     * stays the same across calls and app starts. Empty for a null context.
     * @param context
     **/
    public static synchronized String getDeviceId(Context context) {
        if (deviceId != null) {
            return deviceId;
        }
        if (context == null) {
            return "";
        }
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            SourceKitLogger.logError(TAG, "ANDROID_ID: " + e);
        }
        if (TextUtils.isEmpty(id) || BROKEN_ANDROID_ID.equals(id)) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            id = prefs.getString(KEY_DEVICE_ID, null);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_DEVICE_ID, id).apply();
            }
        }
        deviceId = id;
        return id;
    }

    /*
     * @Name:获取设备厂商
     **/
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /*
     * @Name:交换x和y（横竖屏转换），原地修改
     * @param point may be null
     **/
    public static void swapXY(Point point) {
        if (point != null) {
            point.set(point.y, point.x);
        }
    }
}
