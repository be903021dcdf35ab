/*
 * Process-wide cache of loading-screen ad entries. downloadAds replaces the cached list and starts
 * a background image download for the new urls, optionally passing the old urls as well. matchAd
 * returns the first cached entry that is unexpired, not excluded, and targeted at the config's ids
 * or at nobody in particular. matchAd can only return an entry after downloadAds has stored a
 * list.
 */
package com.teltenix.ads.api.loader;

import android.content.Context;

import com.renvivel.filedownd.ImageDownloadTask;
import com.renvivel.mgutil.ExecutorManager;
import com.teltenix.net.bean.LoadingAdsBean;

import java.util.ArrayList;
import java.util.List;

public class GlobalAdsInfoManager {

    public static final String TAG = "GlobalAdsInfoManager";

    /**
     * volatile lets threads that skip the synchronized block in getInstance see a fully built
     * instance.
     */
    public static volatile GlobalAdsInfoManager instance;

    public boolean loaded = false;
    public List<LoadingAdsBean> ads;

    public boolean isEnabled() {
        return false;
    }

    public static GlobalAdsInfoManager getInstance() {
        if (instance == null) {
            synchronized (GlobalAdsInfoManager.class) {
                if (instance == null) {
                    instance = new GlobalAdsInfoManager();
                }
            }

        }

        return instance;

    }

    public void downloadAds(final Context context, List<LoadingAdsBean> list, boolean cleanOldIfUpdate) {
        List<LoadingAdsBean> oldList = ads;
        ads = list;

        // Old urls are collected only when cleanOldIfUpdate is set and a previous non-empty list
        // exists; otherwise null goes to the task. Null entries are skipped in both lists.
        List<String> oldUrls = null;
        if (oldList != null && oldList.size() > 0 && cleanOldIfUpdate) {
            oldUrls = new ArrayList<>();
            for (int i = 0; i < oldList.size(); i++) {
                if (oldList.get(i) != null) {
                    oldUrls.add(oldList.get(i).url);
                }
            }
        }
        List<String> newUrls = null;
        if (ads != null && ads.size() > 0) {
            newUrls = new ArrayList<>();
            for (int j = 0; j < ads.size(); j++) {
                if (ads.get(j) != null) {
                    newUrls.add(ads.get(j).url);
                }
            }
        }

        // When the new list is null, empty or all null entries, no task starts, but the cached
        // list has still been replaced.
        if (newUrls != null && newUrls.size() > 0) {
            ExecutorManager.getInstance().execute(new ImageDownloadTask(context.getApplicationContext(), newUrls, oldUrls));
        }
    }

    public LoadingAdsBean matchAd(AdConfig adConfig) {
        // The extra's volume and start-time values serve as the host and video ids matched below.
        int hostID = adConfig.getAdExtra().getVolume();
        int videoID = adConfig.getAdExtra().getStartTime();
        // Expiry is compared in seconds; for example, an entry with expire_at 1000 is skipped when
        // the current time is 1001 and kept when it is 1000.
        long l = System.currentTimeMillis() / 1000;
        if (ads != null) {
            // Entries are tried in list order and the first one that passes wins.
            for (LoadingAdsBean ad : ads) {
                if (ad.expire_at < l) {
                    continue;
                }

                // Exclusions are checked before targeting, so an id listed in both hid_ex and hid
                // still skips the entry.
                List<Integer> hostID_ex = ad.hid_ex;

                if (hostID_ex != null) {
                    if (hostID_ex.contains(hostID)) {
                        continue;
                    }
                }
                List<Integer> videoID_ex = ad.vid_ex;
                if (videoID_ex != null) {
                    if (videoID_ex.contains(videoID)) {
                        continue;
                    }
                }

                List<Integer> host_id = ad.hid;
                List<Integer> video_id = ad.vid;
                //都为null，直接命中
                if ((host_id == null || host_id.size() == 0) && (video_id == null || video_id.size() == 0)) {
                    return ad;
                }
                //host_id不为空且包含hostID
                if (host_id != null && host_id.contains(hostID)) {
                    return ad;
                }
                //video_id不为空且包含videoID
                if (video_id != null && video_id.contains(videoID)) {
                    return ad;
                }
            }
        }

        return null;
    }
}
