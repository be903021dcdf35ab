/*
 * Holds the ads loaded for one ad slot and the cursors used to step through them. Primary ads in
 * ads are walked by two independent cursors: currentAd through nextAd and currentFallbackAd
 * through nextFallbackAd, each starting on the first ad. selectAds filters the extended ads by
 * their parsed tag into selectedAds. When a match has media, the media cursors of the selected ads
 * are then reset. The duration helpers sum values read from the ads and their media files. The
 * remaining fields carry load state, error codes, timeout and a listener that callers set and
 * read.
 */
package com.teltenix.model;

import com.teltenix.tracking.AdRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告位类，用于管理广告位信息和广告列表
 */
public class AdSlot {
    public static final long SERIAL_VERSION_UID = 4318368258447283733L;
    public static final int SLOT_TYPE_PRE = 1;
    public static final int SLOT_TYPE_POST = 2;
    public int index = 0;
    public int priority;
    public boolean fullyLoaded;
    public int errorCode;
    public int errorSubCode;
    public String requestId;
    /**
     * Each of these lists is created empty, so they are non-null unless a caller assigns null to
     * the public field.
     */
    public List<AdInfo2> ads = new ArrayList<>();
    public List<ExtendedAdInfo> extendedAds = new ArrayList<>();
    public List<OverlayAdInfo> overlayAds = new ArrayList<>();
    public List<com.teltenix.ads.api.adview.AdSlot> adViews = new ArrayList<>();
    public List<VideoAdInfo> videoAds = new ArrayList<>();
    public ExtendedAdInfo selectedAd;
    public List<ExtendedAdInfo> selectedAds;
    public AdInfo2 currentAd;
    public AdInfo2 currentFallbackAd;
    public int loadState = 1;
    /**
     * Stays 200 until setTimeoutMs changes it.
     */
    public int timeoutMs = 200;
    public int preloadCount;
    public AdRequest listener;

    // ---- 数量和时长查询 ----

    public boolean isEmpty() {
        // videoAds and adViews are not checked, so a slot holding only those still counts as
        // empty.
        return this.ads.isEmpty() && this.extendedAds.isEmpty() && this.overlayAds.isEmpty();
    }

    public int getDurationSum() {
        // Plain sum of every primary ad's duration, ignoring skip offsets.
        int total = 0;
        for (AdInfo2 ad : this.ads) {
            total += ad.getDuration();
        }
        return total;
    }

    // 只要有广告设置了跳过时间，就按跳过时间计算，其余广告按时长累加
    public int getDisplayDuration() {
        int duration = 0;
        for (AdInfo2 ad : this.ads) {
            if (ad.getSkipOffset() > 0) {
                duration += ad.getSkipOffset();
            }
        }

        // Example: durations 15, 30 and 20 with skip offsets 5, 0 and 0 give 5 + 30 + 20 = 55.
        // With no positive skip offset the result is 0, not the duration sum.
        if (duration > 0) {
            for (AdInfo2 ad : this.ads) {
                if (ad.getSkipOffset() <= 0) {
                    duration += ad.getDuration();
                }
            }
        }

        return duration;
    }

    /**
     * Same rule as getDisplayDuration, applied to extendedAds.
     */
    public int getExtendedDuration() {
        List<ExtendedAdInfo> list = this.extendedAds;
        if (list == null) {
            return 0;
        }
        int duration = 0;
        for (AdInfo2 ad : list) {
            if (ad.getSkipOffset() > 0) {
                duration += ad.getSkipOffset();
            }
        }

        if (duration > 0) {
            for (AdInfo2 ad : this.extendedAds) {
                if (ad.getSkipOffset() <= 0) {
                    duration += ad.getDuration();
                }
            }
        }

        return duration;
    }

    /**
     * Adds the order value of every media file in every extended ad. getSelectedMediaFileOffset
     * subtracts from this total.
     */
    public int getExtendedDurationSum() {
        List<ExtendedAdInfo> list = this.extendedAds;
        if (list == null) {
            return 0;
        }
        int total = 0;
        for (AdInfo2 ad : list) {
            for (MediaFile file : ad.getMediaFiles()) {
                total += file.getOrder();
            }
        }
        return total;
    }

    // ---- 媒体URL获取 ----

    public List<String> getMediaUrls(List<AdInfo2> adList) {
        List<String> urls = new ArrayList<>();
        try {
            for (AdInfo2 ad : adList) {
                List<MediaFile> mediaFiles = ad.getMediaFiles();
                if (mediaFiles != null) {
                    for (MediaFile file : mediaFiles) {
                        urls.add(file.getUrl());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return urls;
    }

    /**
     * Same as getMediaUrls, for a list of extended ads.
     */
    public List<String> getMediaUrls2(List<ExtendedAdInfo> adList) {
        List<String> urls = new ArrayList<>();
        try {
            for (AdInfo2 ad : adList) {
                List<MediaFile> mediaFiles = ad.getMediaFiles();
                if (mediaFiles != null) {
                    for (MediaFile file : mediaFiles) {
                        urls.add(file.getUrl());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return urls;
    }

    // ---- 广告选择逻辑 ----

    public AdInfo2 nextAd() {
        // Initialises the cursor first, so the first call moves from the first ad to the second.
        // Example: with ads [A, B], the first call returns B and the second returns null with the
        // cursor left on B. An empty list returns null.
        this.currentAd = this.getCurrentAd();

        for (int i = 0; i < this.ads.size(); ++i) {
            AdInfo2 tmp = this.ads.get(i);
            if (tmp.equals(this.currentAd)) {
                if (i != this.ads.size() - 1) {
                    this.currentAd = this.ads.get(i + 1);
                    return this.currentAd;
                }
                // At the last ad the cursor stays in place and null is returned.
                break;
            }
        }

        return null;
    }

    public AdInfo2 getCurrentAd() {
        // An empty or null list returns null without touching currentAd.
        if (this.ads != null && this.ads.size() != 0) {
            if (this.currentAd == null) {
                this.currentAd = this.ads.get(0);
            }

            return this.currentAd;
        } else {
            return null;
        }
    }

    public boolean isLastAd() {
        // Initialises the cursor first, so a slot with one ad reports true right away. An empty
        // list reports false.
        this.currentAd = this.getCurrentAd();
        if (this.ads.isEmpty()) {
            return false;
        }
        AdInfo2 lastAd = this.ads.get(this.ads.size() - 1);
        return lastAd != null && lastAd.equals(this.currentAd);
    }

    /**
     * Fallback cursor over the same ads list. Moving it does not move currentAd, and moving
     * currentAd does not move it.
     */
    public AdInfo2 getCurrentFallbackAd() {
        if (this.ads != null && this.ads.size() != 0) {
            if (this.currentFallbackAd == null) {
                this.currentFallbackAd = this.ads.get(0);
            }

            return this.currentFallbackAd;
        } else {
            return null;
        }
    }

    public AdInfo2 nextFallbackAd() {
        // Same walk as nextAd, using the fallback cursor instead.
        this.currentFallbackAd = this.getCurrentFallbackAd();

        for (int i = 0; i < this.ads.size(); ++i) {
            AdInfo2 tmp = this.ads.get(i);
            if (tmp.equals(this.currentFallbackAd)) {
                if (i != this.ads.size() - 1) {
                    this.currentFallbackAd = this.ads.get(i + 1);
                    return this.currentFallbackAd;
                }
                break;
            }
        }

        return null;
    }

    public ExtendedAdInfo getSelectedAd() {
        // Lazily picks the first selected ad. Returns null when selectAds was never called or
        // nothing matched.
        if (this.selectedAds != null && this.selectedAds.size() != 0) {
            if (this.selectedAd == null) {
                this.selectedAd = this.selectedAds.get(0);
            }

            return this.selectedAd;
        } else {
            return null;
        }
    }

    public void resetFallback() {
        // Clears every primary ad's companion cursor as well as the fallback cursor. currentAd is
        // left in place.
        for (AdInfo2 ad : this.ads) {
            ad.clearCompanion();
        }

        this.currentFallbackAd = null;
    }

    // 按扩展标记筛选广告，任一被选中的广告有媒体文件时返回 true
    public boolean selectAds(int priorityValue) {
        // Runs clearSelected and then installs a new list, so selectedAds is non-null after this
        // call even when nothing matched.
        this.clearSelected();
        this.selectedAds = new ArrayList<>();
        boolean hasSelected = false;

        for (int i = 0; i < this.extendedAds.size(); ++i) {
            ExtendedAdInfo tmp = this.extendedAds.get(i);
            if (tmp != null) {
                try {
                    // The extra tag is parsed as an integer. A null or non-numeric tag throws, the
                    // exception is printed, and that ad is skipped.
                    if (priorityValue == Integer.parseInt(tmp.getExtraTag())) {
                        this.selectedAds.add(tmp);
                        // nextMediaFile moves that ad's media cursor as a side effect. With a
                        // fresh cursor it returns the first file, so any matching ad with at least
                        // one file sets the flag.
                        if (tmp.nextMediaFile() != null) {
                            hasSelected = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Only when some match has media are the selected ads reset, which undoes the cursor moves
        // made by the probe above. Otherwise those cursors stay where the probe left them.
        if (hasSelected) {
            this.resetAllAds();
        }

        return hasSelected;
    }

    /**
     * Walks the selected ads' media files in order, summing order values before the match, and
     * returns getExtendedDurationSum minus that prefix. Example: three files with orders 10, 20
     * and 5, all in extended ads, give 35 - 10 = 25 for the second file. A file that is not found
     * returns the full total. A null selectedAds returns 0.
     */
    public int getSelectedMediaFileOffset(MediaFile file) {
        if (this.selectedAds == null) {
            return 0;
        }
        int offset = 0;
        for (AdInfo2 ad : this.selectedAds) {
            for (MediaFile tmpFile : ad.getMediaFiles()) {
                if (tmpFile.equals(file)) {
                    return this.getExtendedDurationSum() - offset;
                }

                offset += tmpFile.getOrder();
            }
        }

        return this.getExtendedDurationSum();
    }

    private int getMediaFileOffset(MediaFile file) {
        int offset = 0;
        for (AdInfo2 ad : this.ads) {
            for (MediaFile tmpFile : ad.getMediaFiles()) {
                if (tmpFile.equals(file)) {
                    return this.getDurationSum() - offset;
                }

                offset += tmpFile.getOrder();
            }
        }

        return this.getDurationSum();
    }

    // ---- Getter ----

    public boolean isFullyLoaded() {
        return this.fullyLoaded;
    }

    public int getTimeoutMs() {
        return this.timeoutMs;
    }

    public String getRequestId() {
        return this.requestId;
    }

    public List<OverlayAdInfo> getOverlayAds() {
        return this.overlayAds;
    }

    public List<AdInfo2> getAds() {
        return this.ads;
    }

    public List<ExtendedAdInfo> getExtendedAds() {
        return this.extendedAds;
    }

    public int getIndex() {
        return this.index;
    }

    public int getPriority() {
        return this.priority;
    }

    public List<ExtendedAdInfo> getSelectedAds() {
        return this.selectedAds;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public int getErrorSubCode() {
        return this.errorSubCode;
    }

    public List<com.teltenix.ads.api.adview.AdSlot> getAdViews() {
        return this.adViews;
    }

    public List<VideoAdInfo> getVideoAds() {
        return this.videoAds;
    }

    public int getPreloadCount() {
        return this.preloadCount;
    }

    public AdRequest getListener() {
        return this.listener;
    }

    // ---- Setter ----

    public void addAd(AdInfo2 ad) {
        this.ads.add(ad);
    }

    public void addExtendedAd(ExtendedAdInfo ad) {
        this.extendedAds.add(ad);
    }

    public void addOverlayAd(OverlayAdInfo ad) {
        this.overlayAds.add(ad);
    }

    public void addVideoAd(VideoAdInfo ad) {
        this.videoAds.add(ad);
    }

    public void addAdView(com.teltenix.ads.api.adview.AdSlot adView) {
        this.adViews.add(adView);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setFullyLoaded(boolean fullyLoaded) {
        this.fullyLoaded = fullyLoaded;
    }

    /**
     * The old list is emptied before the reference is dropped, so anyone still holding it from
     * getSelectedAds sees it empty.
     */
    private void clearSelected() {
        this.selectedAd = null;
        if (this.selectedAds != null) {
            this.selectedAds.clear();
            this.selectedAds = null;
        }
    }

    /**
     * Calls reset on each selected ad, which clears both of its cursors and its started flag.
     */
    private void resetAllAds() {
        if (this.selectedAds != null) {
            for (int i = 0; i < this.selectedAds.size(); ++i) {
                ExtendedAdInfo ad = this.selectedAds.get(i);
                ad.reset();
            }
        }
    }

    public void setPreloadCount(int preloadCount) {
        this.preloadCount = preloadCount;
    }

    public void setErrorCode(int code) {
        this.errorCode = code;
    }

    public void setErrorSubCode(int code) {
        this.errorSubCode = code;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setListener(AdRequest listener) {
        this.listener = listener;
    }

    public void setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    /**
     * Changes only the first primary ad. It does nothing when the list is empty or its first entry
     * is null.
     */
    public void setFirstAdSequence(int sequence) {
        if (this.ads != null && this.ads.size() > 0 && this.ads.get(0) != null) {
            this.ads.get(0).setSequence(sequence);
        }
    }
}
