package com.teltenix.constants;

import android.content.Context;

import com.renvivel.mgutil.DeviceUtils;
import com.renvivel.mgutil.NetworkUtils;
import com.renvivel.mgutil.StringUtils;
import com.teltenix.ads.api.adview.AdSlot;
import com.teltenix.boot.AdConfigManager;
import com.teltenix.boot.MgAdSdk;
import com.teltenix.boot.SdkHelper;
import com.teltenix.model.AdPlayArgs;
import com.teltenix.tracking.AdRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the form parameters of each ad request and the query of the CDN (flow and diagnostic)
 * reports. Every map carries the device parameters; null values are sent as "".
 */
public class UrlBuilder {

    /**
     * Parameters of the page ads (/m/page): notify, banner, float and slide banner.
     */
    public static Map<String, String> buildRequestUrl(Context context, AdRequest request, String token) {
        Map<String, String> params = buildCommonParams(context, token);
        putRequest(params, request);
        return params;
    }

    /**
     * Parameters of the player ads (/app/player, /app/live).
     */
    public static Map<String, String> buildUrl(Context context, AdPlayArgs args) {
        return buildPlayParams(context, args, "player");
    }

    /**
     * Parameters of the rewarded video ads (/app/reward).
     */
    public static Map<String, String> buildIncentiveUrl(Context context, AdPlayArgs args) {
        return buildPlayParams(context, args, "reward");
    }

    /**
     * Parameters of the offline ads (/off/player).
     */
    public static Map<String, String> buildOfflineUrl(Context context, AdPlayArgs args) {
        return buildPlayParams(context, args, "offline");
    }

    /**
     * Parameters of the boot ad (/json/app/boot).
     */
    public static Map<String, String> buildBootUrl(Context context, AdRequest request, String token) {
        Map<String, String> params = buildRequestUrl(context, request, token);
        params.put("scene", "boot");
        return params;
    }

    /**
     * Parameters of the loading ad list (/player/loading).
     */
    public static Map<String, String> buildLoadingUrl(Context context, AdRequest request, String token) {
        Map<String, String> params = buildRequestUrl(context, request, token);
        params.put("scene", "loading");
        return params;
    }

    /**
     * Appends the first part of a CDN report query to sb, which holds the CDN base URL; callers
     * then add "&name=value" pairs. errMsg is left out when null.
     */
    public static void build(StringBuilder sb, int errCode, int subCode, String url, int stage, int event,
                             String errMsg, Context context) {
        int query = sb.indexOf("?");
        if (query < 0) {
            sb.append('?');
        } else if (query != sb.length() - 1 && sb.charAt(sb.length() - 1) != '&') {
            sb.append('&');
        }
        sb.append("code=").append(errCode)
                .append("&subcode=").append(subCode)
                .append("&url=").append(StringUtils.urlEncode(url))
                .append("&stage=").append(stage)
                .append("&event=").append(event);
        if (errMsg != null) {
            sb.append("&msg=").append(StringUtils.urlEncode(errMsg));
        }
        sb.append("&did=").append(StringUtils.urlEncode(DeviceUtils.getDeviceId(context)))
                .append("&net=").append(NetworkUtils.getNetType(context))
                .append("&ver=").append(StringUtils.urlEncode(MgAdSdk.getInstance().getVersion()))
                .append("&cxid=").append(StringUtils.urlEncode(AdConfigManager.getInstance().getCxid()))
                .append("&ts=").append(System.currentTimeMillis());
    }

    /**
     * The same query for a media file played through the local proxy or from a file: host stands
     * in for the media host ("127.0.0.1" or "local_file") and path is the media URL's path.
     */
    public static void build(StringBuilder sb, int errCode, int subCode, String host, String path, int stage,
                             int event, String errMsg, Context context) {
        build(sb, errCode, subCode, host + path, stage, event, errMsg, context);
    }

    private static Map<String, String> buildPlayParams(Context context, AdPlayArgs args, String scene) {
        Map<String, String> params = buildCommonParams(context, args.getSessionId());
        putRequest(params, args.getRequest());
        params.put("scene", scene);
        params.put("position", String.valueOf(args.getPosition()));
        params.put("retry", String.valueOf(args.getRetryCount()));
        params.put("maxretry", String.valueOf(args.getMaxRetry()));
        AdSlot adView = args.getAdView();
        if (adView != null) {
            params.put("slot", String.valueOf(adView.getOffsetX()));
            params.put("t", String.valueOf(adView.getOffsetY()));
            params.put("slotid", String.valueOf(adView.getSizeType()));
        }
        return params;
    }

    private static Map<String, String> buildCommonParams(Context context, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", valueOf(token));
        params.put("did", valueOf(DeviceUtils.getDeviceId(context)));
        params.put("mf", valueOf(DeviceUtils.getManufacturer()));
        params.put("os", valueOf(SdkHelper.getOsVersion()));
        params.put("net", String.valueOf(NetworkUtils.getNetType(context)));
        params.put("sw", String.valueOf(SdkHelper.getScreenWidth(context)));
        params.put("ver", valueOf(MgAdSdk.getInstance().getVersion()));
        params.put("cxid", valueOf(AdConfigManager.getInstance().getCxid()));
        return params;
    }

    private static void putRequest(Map<String, String> params, AdRequest request) {
        if (request == null) {
            return;
        }
        params.put("adid", valueOf(request.getAdId()));
        params.put("page", valueOf(request.getPageId()));
        params.put("vtype", valueOf(request.getVideoType()));
        params.put("sid", valueOf(request.getSessionId()));
        params.put("rid", valueOf(request.getRequestId()));
        params.put("ptype", String.valueOf(request.getPlayType()));
        params.put("start", String.valueOf(request.getStartTime()));
        params.put("end", String.valueOf(request.getEndTime()));
        params.put("vol", String.valueOf(request.getVolume()));
        params.put("width", String.valueOf(request.getWidth()));
        params.put("height", String.valueOf(request.getHeight()));
        params.put("muted", request.isMuted() ? "1" : "0");
        params.put("extra", valueOf(request.getExtra()));
    }

    private static String valueOf(String value) {
        return value == null ? "" : value;
    }
}
