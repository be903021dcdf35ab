/*
 * Builds the JSON body of a crash report. The constructor stores the stack text and gathers a
 * formatted timestamp, device id, network type, manufacturer, OS version, SDK version and channel
 * id from helper classes. toString serializes the object through JsonUtils, so every field set
 * here ends up in the report. location is always blank.
 */
package com.teltenix.exception;

import android.content.Context;

import com.renvivel.mgutil.DeviceUtils;
import com.renvivel.mgutil.NetworkUtils;
import com.renvivel.mgutil.TimeUtils;
import com.renvivel.netlib.json.JsonInterface;
import com.renvivel.netlib.json.JsonUtils;
import com.teltenix.boot.AdConfigManager;
import com.teltenix.boot.MgAdSdk;
import com.teltenix.boot.SdkHelper;

public class FzCrashData implements JsonInterface {

    public String deviceId;

    public String crashTime;

    public int net;

    public String sdkVersion;

    public String sspCh;

    public String mf;

    public String mod;

    /**
     * Holds the full stack trace string that CrashHandler passes in.
     */
    public String track;

    public String location;

    public FzCrashData(Context context,String trackInfo){

        track = trackInfo;

        crashTime = TimeUtils.formatTime(TimeUtils.DEFAULT_PATTERN);

        deviceId = DeviceUtils.getDeviceId(context);

        net = NetworkUtils.getNetType(context);

        mf = DeviceUtils.getManufacturer();

        mod = SdkHelper.getOsVersion();

        // Reads the SDK singletons at construction time, so the report captures their values at
        // the moment of the crash.
        sdkVersion = MgAdSdk.getInstance().getVersion();

        sspCh = AdConfigManager.getInstance().getCxid();

        location = "";

    }

    /**
     * Reads the report URL from the config manager on every call instead of using a fixed
     * constant.
     */
    public static String getCrashReportUrl() {
        return AdConfigManager.getInstance().getCrashUrl();
    }


    @Override
    public String toString() {
        return JsonUtils.toJson(this, FzCrashData.class);
    }
}
