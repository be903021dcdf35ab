/*
 * Stores and restores the media config and the device UDID bean as Gson JSON strings in
 * PrefsManager under fixed keys.
 */
package unnamed;

import android.content.Context;

import cn.net.nianxiang.adsdk.models.AdMediaConfigVO;

import com.google.gson.Gson;

public class ConfigCache {

    /**
     * 保存广告位配置
     */
    public static void saveMediaConfig(Context context, AdMediaConfigVO config) {
        // A null or empty config is ignored, so a config saved earlier stays in place.
        if (context == null || config == null || config.size() == 0) {
            return;
        }
        Gson gson = new Gson();
        PrefsManager.getInstance(context).put("media_config", gson.toJson(config));
    }

    /**
     * 缓存广告位配置
     */
    public static AdMediaConfigVO getMediaConfig(Context context) {
        if (context == null) {
            return null;
        }
        String config = PrefsManager.getInstance(context).getString("media_config", null);
        // Returns null when nothing has been saved yet, and also for a null Context; callers must
        // handle both.
        if (config == null) {
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(config, AdMediaConfigVO.class);
    }


    /**
     * 保存设备UDID至缓存
     */
    public static void saveUdidBean(Context context, UdidBean bean) {
        // Unlike saveMediaConfig, this does not check the bean for null before serializing it.
        if (context == null) {
            return;
        }
        Gson gson = new Gson();
        PrefsManager.getInstance(context).put("udid_bean", gson.toJson(bean));
    }

    /**
     * 从缓存获取设备UDID
     */
    public static UdidBean getUdidBean(Context context) {
        if (context == null) {
            return null;
        }
        String result = PrefsManager.getInstance(context).getString("udid_bean", null);
        if (result == null) {
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(result, UdidBean.class);
    }
}
