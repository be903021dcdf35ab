/*
 * Reads the active network through ConnectivityManager and reduces it to connected or not, and to
 * one of four type codes. Every public query goes through getConnectedNetwork, so a null context,
 * a missing service or a missing permission all read as offline.
 */
package com.renvivel.mgutil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具
 */
public class NetworkUtils {

    public static final String TAG = "NetworkUtils";

    public static final int NET_TYPE_NONE = 0;//无网络
    public static final int NET_TYPE_WIFI = 1;//wifi
    public static final int NET_TYPE_MOBILE = 2;//移动网络
    public static final int NET_TYPE_OTHER = 3;//其他（以太网、蓝牙等）

    /*
     * @Name:获取当前已连接的网络，没有时返回null
     **/
    private static NetworkInfo getConnectedNetwork(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                return null;
            }
            NetworkInfo info = manager.getActiveNetworkInfo();
            // An active network that is still connecting or has dropped counts as none, so
            // isNetworkConnected only reports a usable link.
            return info != null && info.isConnected() ? info : null;
        } catch (SecurityException e) {
            // Without ACCESS_NETWORK_STATE the state is unknown and treated as offline.
            SourceKitLogger.logError(TAG, "no network state permission: " + e);
            return null;
        }
    }

    /*
     * @Name:是否已连接网络
     **/
    public static boolean isNetworkConnected(Context context) {
        return getConnectedNetwork(context) != null;
    }

    /*
     * @Name:是否无网络
     **/
    public static boolean isOffline(Context context) {
        return !isNetworkConnected(context);
    }

    /*
     * @Name:是否在使用移动网络
     **/
    public static boolean isMobileNetwork(Context context) {
        return getNetType(context) == NET_TYPE_MOBILE;
    }

    /*
     * @Name:是否在使用wifi
     **/
    public static boolean isWifiNetwork(Context context) {
        return getNetType(context) == NET_TYPE_WIFI;
    }

    /*
     * @Name:获取网络类型
     * @return NET_TYPE_NONE, NET_TYPE_WIFI, NET_TYPE_MOBILE or NET_TYPE_OTHER
     **/
    public static int getNetType(Context context) {
        // Each call queries the system again; isMobileNetwork and isWifiNetwork make one query
        // apiece, so the answer reflects the network at that moment.
        NetworkInfo info = getConnectedNetwork(context);
        if (info == null) {
            return NET_TYPE_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NET_TYPE_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NET_TYPE_MOBILE;
            // Any platform type other than wifi and mobile, such as TYPE_VPN, lands here;
            // isWifiNetwork and isMobileNetwork both answer false for it.
            default:
                return NET_TYPE_OTHER;
        }
    }
}
