/*
 * Models one parsed ad: its identity, size and timing, the playback flags a player toggles, and
 * the media files, companions and tracking URLs collected for it. Tracking URLs live in two keyed
 * stores. eventUrls groups URLs by a time-offset key. trackerGroups nests URL lists first by
 * ad-source key and then by event type. In both stores an empty or null key is folded into
 * DEFAULT_KEY. Lookups through getUrlList and getEventUrls create and store an empty list when
 * none exists, so callers can append to the returned list directly, and even a plain read leaves
 * an entry behind. Media files and companions each keep a cursor that starts on the first element,
 * is advanced by nextMediaFile or nextCompanion, and is cleared by reset.
 */
package com.teltenix.model;

import android.text.TextUtils;

import com.teltenix.net.bean.TrackingEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基础广告信息类
 */
public class AdInfo2 {

    // ==================== 常量定义 ====================
    public static final String DEFAULT_KEY = "[DEFAULT]";

    // ==================== 基础字段 ====================
    public String adId;
    public String vastUrl;
    public long timestamp;
    public String slotTag;
    /**
     * Starts as a fixed platform tag until setPlatform replaces it.
     */
    public String platform = "mgtv";
    public boolean replay = false;
    public String landingUrl;
    /**
     * Starts at 1. isNonDefaultDisplayMode reports true for any other value.
     */
    public int displayMode = 1;
    public AdExtension extension;
    /**
     * AdSlot adds this up in getDurationSum. AdSlot.getDisplayDuration also uses it for ads whose
     * skip offset is not positive.
     */
    public int duration;
    public int width;
    public int height;
    public int sequence;

    // ==================== 播放状态字段 ====================
    public boolean started;
    public boolean fullscreen;
    public boolean muted;
    public boolean clickable;
    public boolean landscapeLocked;
    public boolean preloaded;
    public boolean interactive;
    public boolean extraFlag;
    /**
     * Starts as "none" until setPlayState changes it.
     */
    public String playState = "none";
    /**
     * startOffset and lastOffset both start at -5 and keep that value until a caller sets them.
     */
    public int startOffset = -5;
    public int lastOffset = -5;
    /**
     * A positive value makes AdSlot.getDisplayDuration count this offset instead of the ad's
     * duration. Zero or less is treated as no skip offset.
     */
    public int skipOffset;
    public boolean ready;
    public boolean valid;

    // ==================== URL列表 ====================
    public List<String> impressionUrls;
    /**
     * Final and created empty. addCustomEvent appends to it without filtering, so duplicates and
     * nulls are kept.
     */
    public final List<String> customEvents = new ArrayList<>();
    /**
     * Stays null until setNonLinearTrackers is called, and the same holds for trackingEvents
     * through setTrackingEvents.
     */
    public List<AdMaterial> nonLinearTrackers;
    public List<AdMaterial> trackingEvents;

    // ==================== 对象引用 ====================
    public VideoClicks tracker;
    /**
     * Stays null until setConfig is called or addConfigEntry creates it. isNativeAd relies on that
     * null.
     */
    public AdList config;
    /**
     * Media-file cursor. Null means no file has been selected yet, and getCurrentMediaFile or
     * nextMediaFile will then start at index 0.
     */
    public MediaFile currentMediaFile;
    /**
     * Companion cursor, with the same rules as currentMediaFile. clearCompanion and reset set it
     * back to null.
     */
    public Companion currentCompanion;

    // ==================== 集合 ====================
    public final List<MediaFile> mediaFiles = new ArrayList<>();
    public final List<Companion> companions = new ArrayList<>();
    /**
     * Maps a time-offset key to its URLs. An empty key is stored under DEFAULT_KEY.
     */
    public final Map<String, List<String>> eventUrls = new HashMap<>();

    // ==================== URL分组（按广告来源、事件类型） ====================
    public final Map<String, Map<String, List<String>>> trackerGroups = new HashMap<>();

    // ==================== 来源信息 ====================
    public String adSystem;
    public String adTitle;
    public String adSourceName;

    // ==================== 其他字段 ====================
    public Map<String, List<TrackingEvent>> bannerTrackers;

    // =========================================================================
    //  Getter 方法
    // =========================================================================

    public String getAdId() {
        return adId;
    }

    public String getVastUrl() {
        return vastUrl;
    }

    public String getSlotTag() {
        return slotTag;
    }

    public String getAdSystem() {
        return adSystem;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getAdSourceName() {
        return adSourceName;
    }

    public String getPlatform() {
        return platform;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public int getDuration() {
        return duration;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getSequence() {
        return sequence;
    }

    public AdList getConfig() {
        return config;
    }

    public AdExtension getExtension() {
        return extension;
    }

    /**
     * A native ad is one whose VAST carried a Native element, which VastParser keeps as a config entry.
     */
    public boolean isNativeAd() {
        return config != null && !config.getItems().isEmpty();
    }

    public boolean isReplay() {
        return replay;
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isPreloaded() {
        return preloaded;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isClickable() {
        return clickable;
    }

    public boolean isLandscapeLocked() {
        return landscapeLocked;
    }

    public boolean isInteractive() {
        return interactive;
    }

    public String getPlayState() {
        return playState;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getLastOffset() {
        return lastOffset;
    }

    public int getSkipOffset() {
        return skipOffset;
    }

    public boolean isNonDefaultDisplayMode() {
        // Any value other than 1, including 0 or a negative number, counts as non-default.
        return displayMode != 1;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public List<MediaFile> getMediaFiles() {
        return mediaFiles;
    }

    public List<Companion> getCompanions() {
        return companions;
    }

    public List<String> getImpressionUrls() {
        return impressionUrls;
    }

    public List<String> getCustomEvents() {
        return customEvents;
    }

    public List<AdMaterial> getNonLinearTrackers() {
        return nonLinearTrackers;
    }

    public List<AdMaterial> getTrackingEvents() {
        return trackingEvents;
    }

    public VideoClicks getTracker() {
        return tracker;
    }

    // =========================================================================
    //  EventUrls 详细方法
    // =========================================================================

    public boolean isEventUrlsEmpty(String timeOffset) {
        // Unlike getEventUrls, this read creates no entry. It is the way to test an offset without
        // growing eventUrls.
        return isEventListEmpty(eventUrls, timeOffset);
    }

    private boolean isEventListEmpty(Map<String, List<String>> map, String key) {
        // A null or empty map means there are no URLs for any key.
        if (map == null || map.isEmpty()) {
            return true;
        }
        // A null or empty key is looked up under DEFAULT_KEY, which is where addEventUrl and
        // getEventUrls store it.
        List<String> list = map.get(TextUtils.isEmpty(key) ? DEFAULT_KEY : key);
        return list == null || list.isEmpty();
    }

    public List<String> getEventUrls(String timeOffset) {
        // Returns the stored list itself, creating an empty one under the key on first read. The
        // result is never null, and edits to it change this ad.
        return getOrCreateList(eventUrls, timeOffset);
    }

    public List<String> getStartUrls(String adSourceKey) {
        // Each of these event getters passes a fixed event-type name to getUrlList. The name must
        // match the one used when the URLs were stored through addEventUrl.
        return getUrlList(adSourceKey, "start");
    }

    public List<String> getFirstQuartileUrls(String adSourceKey) {
        return getUrlList(adSourceKey, "firstQuartile");
    }

    public List<String> getMidpointUrls(String adSourceKey) {
        return getUrlList(adSourceKey, "midpoint");
    }

    public List<String> getThirdQuartileUrls(String adSourceKey) {
        return getUrlList(adSourceKey, "thirdQuartile");
    }

    public List<String> getCompleteUrls(String adSourceKey) {
        return getUrlList(adSourceKey, "complete");
    }

    public List<String> getSkipUrls(String adSourceKey) {
        return getUrlList(adSourceKey, "skip");
    }

    public List<String> getMuteUrls(String adSourceKey) {
        return getUrlList(adSourceKey, "mute");
    }

    public List<String> getUnmuteUrls(String adSourceKey) {
        return getUrlList(adSourceKey, "unmute");
    }

    public List<String> getLandingClickUrls(String adSourceKey) {
        // The stored event name is "landClick". In the same way, getLandingCloseUrls uses
        // "landClose" and getFullscreenUrls uses "full".
        return getUrlList(adSourceKey, "landClick");
    }

    public List<String> getLandingCloseUrls(String adSourceKey) {
        return getUrlList(adSourceKey, "landClose");
    }

    public List<String> getFullscreenUrls(String adSourceKey) {
        return getUrlList(adSourceKey, "full");
    }

    public List<String> getCloseUrls(String adSourceKey) {
        return getUrlList(adSourceKey, "close");
    }

    // =========================================================================
    //  getUrlList - 统一URL获取
    // =========================================================================

    public final List<String> getUrlList(String adSourceKey, String eventType) {
        // An empty event type returns null and creates nothing. Any other call creates the missing
        // map and list before returning.
        if (TextUtils.isEmpty(eventType)) {
            return null;
        }
        // Example: getUrlList(null, "start") reads trackerGroups["[DEFAULT]"]["start"], creating
        // both levels if they are missing.
        String key = TextUtils.isEmpty(adSourceKey) ? DEFAULT_KEY : adSourceKey;
        Map<String, List<String>> sourceMap = getOrCreateMap(trackerGroups, key);
        // trackerGroups is final and initialised, so getOrCreateMap does not return null here. The
        // check only mirrors that method's null contract.
        return sourceMap == null ? null : getOrCreateList(sourceMap, eventType);
    }

    /**
     * Returns null only when the container is null. Otherwise it returns the existing list, or
     * stores and returns a new empty one, so two calls with the same key share one list.
     */
    private List<String> getOrCreateList(Map<String, List<String>> container, String key) {
        if (container == null) {
            return null;
        }
        // An empty key becomes DEFAULT_KEY, so null and "" address the same entry.
        if (TextUtils.isEmpty(key)) {
            key = DEFAULT_KEY;
        }
        List<String> list = container.get(key);
        if (list != null) {
            return list;
        }
        list = new ArrayList<>();
        container.put(key, list);
        return list;
    }

    /**
     * Same get-or-create rule one level up: it returns the per-source map from trackerGroups,
     * storing a new empty HashMap the first time a source is seen.
     */
    private Map<String, List<String>> getOrCreateMap(Map<String, Map<String, List<String>>> container, String key) {
        if (container == null) {
            return null;
        }
        if (TextUtils.isEmpty(key)) {
            key = DEFAULT_KEY;
        }
        Map<String, List<String>> map = container.get(key);
        if (map != null) {
            return map;
        }
        map = new HashMap<>();
        container.put(key, map);
        return map;
    }

    // =========================================================================
    //  Setter 方法
    // =========================================================================

    public void setStarted(boolean started) {
        this.started = started;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setVastUrl(String vastUrl) {
        this.vastUrl = vastUrl;
    }

    public void setAdSourceName(String adSourceName) {
        this.adSourceName = adSourceName;
    }

    public void setAdSystem(String adSystem) {
        this.adSystem = adSystem;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    public void setSkipOffset(int skipOffset) {
        this.skipOffset = skipOffset;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }

    public void setSlotTag(String slotTag) {
        this.slotTag = slotTag;
    }

    public void setLastOffset(int lastOffset) {
        this.lastOffset = lastOffset;
    }

    public void setPlayState(String playState) {
        this.playState = playState;
    }

    public void setReplay(boolean replay) {
        this.replay = replay;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public void setPreloaded(boolean preloaded) {
        this.preloaded = preloaded;
    }

    public void setLandingUrl(String landingUrl) {
        this.landingUrl = landingUrl;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setLandscapeLocked(boolean landscapeLocked) {
        this.landscapeLocked = landscapeLocked;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTrackingEvents(List<AdMaterial> trackingEvents) {
        this.trackingEvents = trackingEvents;
    }

    public void setNonLinearTrackers(List<AdMaterial> nonLinearTrackers) {
        this.nonLinearTrackers = nonLinearTrackers;
    }

    public void setConfig(AdList config) {
        this.config = config;
    }

    public void setExtension(AdExtension extension) {
        this.extension = extension;
    }

    public void setTracker(VideoClicks tracker) {
        this.tracker = tracker;
    }

    /**
     * No duplicate or null check, unlike addEventUrl.
     */
    public void addCustomEvent(String event) {
        customEvents.add(event);
    }

    /**
     * Insertion order is the order in which nextMediaFile walks the files.
     */
    public void addMediaFile(MediaFile file) {
        mediaFiles.add(file);
    }

    public void addCompanion(Companion companion) {
        companions.add(companion);
    }

    /**
     * 添加事件URL
     */
    public void addEventUrl(String adSourceKey, String eventType, String url) {
        // Goes through getUrlList, so the same key defaults apply. A URL already in that list is
        // skipped, but the same URL may still appear under another source or event type. An empty
        // event type makes getUrlList return null, and the URL is dropped. A null or empty url is
        // not filtered here.
        List<String> list = getUrlList(adSourceKey, eventType);
        if (list != null && !list.contains(url)) {
            list.add(url);
        }
    }

    public void addEventUrl(String timeOffset, String url) {
        // Empty or null URLs are rejected before any list is created, so a rejected call leaves
        // eventUrls unchanged.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // A null or empty timeOffset stores the URL under DEFAULT_KEY.
        List<String> list = getOrCreateList(eventUrls, timeOffset);
        if (list != null && !list.contains(url)) {
            list.add(url);
        }
    }

    public void addBannerTracker(String timeKey, TrackingEvent event) {
        // The map is created on the first add. Until then getBannerTrackers returns null.
        if (bannerTrackers == null) {
            bannerTrackers = new HashMap<>();
        }

        String key = TextUtils.isEmpty(timeKey) ? DEFAULT_KEY : timeKey;
        List<TrackingEvent> list = bannerTrackers.get(key);
        if (list == null) {
            list = new ArrayList<>();
            bannerTrackers.put(key, list);
        }
        // Events are appended without a duplicate check, and a null event is kept.
        list.add(event);
    }

    /**
     * Read-only. It returns null when no tracker was ever added or none exists for the key, and it
     * creates no entry, unlike getUrlList.
     */
    public final List<TrackingEvent> getBannerTrackers(String timeKey) {
        if (bannerTrackers == null) {
            return null;
        }

        String key = TextUtils.isEmpty(timeKey) ? DEFAULT_KEY : timeKey;
        List<TrackingEvent> list = bannerTrackers.get(key);
        return list == null ? null : list;
    }

    public MediaFile getCurrentMediaFile() {
        // An empty list returns null and leaves the cursor unchanged.
        if (mediaFiles.isEmpty()) {
            return null;
        }
        // The first read points the cursor at element 0, so a later nextMediaFile moves on to
        // element 1.
        if (currentMediaFile == null) {
            currentMediaFile = mediaFiles.get(0);
        }
        return currentMediaFile;
    }

    public Companion getCurrentCompanion() {
        if (companions.isEmpty()) {
            return null;
        }
        // The first read points the cursor at element 0, so a later nextCompanion moves on to
        // element 1.
        if (currentCompanion == null) {
            currentCompanion = companions.get(0);
        }
        return currentCompanion;
    }

    // 切换到下一个伴随广告，已是最后一个时返回 null
    public Companion nextCompanion() {
        if (companions.isEmpty()) {
            return null;
        }

        Companion current = currentCompanion;
        // With no cursor yet, the first companion is selected and returned. The first call
        // therefore yields element 0.
        if (current == null) {
            currentCompanion = companions.get(0);
            return currentCompanion;
        }

        int lastIndex = companions.size() - 1;
        // At the last element the cursor stays where it is and null is returned. Positions are
        // found with equals, so a companion equal to the last one also ends the walk.
        if (current.equals(companions.get(lastIndex))) {
            return null;
        }

        // Example: with companions [A, B, C], a cursor on A moves to B, B moves to C, and C
        // returns null.
        for (int i = 0; i < lastIndex; i++) {
            if (current.equals(companions.get(i))) {
                currentCompanion = companions.get(i + 1);
                return currentCompanion;
            }
        }
        // Reached when the cursor matches no element. The cursor is left as it was.
        return null;
    }

    /**
     * Clears only the companion cursor. The media cursor and started keep their values.
     */
    public void clearCompanion() {
        currentCompanion = null;
    }

    // 切换到下一个媒体文件，已是最后一个时返回 null
    public MediaFile nextMediaFile() {
        if (mediaFiles.isEmpty()) {
            return null;
        }

        MediaFile current = currentMediaFile;
        // With no cursor yet, the first file is selected and returned.
        if (current == null) {
            currentMediaFile = mediaFiles.get(0);
            return currentMediaFile;
        }

        int lastIndex = mediaFiles.size() - 1;
        if (current.equals(mediaFiles.get(lastIndex))) {
            return null;
        }

        // Example: with files [F0, F1], successive calls return F0, then F1, then null with the
        // cursor still on F1.
        for (int i = 0; i < lastIndex; i++) {
            if (current.equals(mediaFiles.get(i))) {
                currentMediaFile = mediaFiles.get(i + 1);
                return currentMediaFile;
            }
        }
        return null;
    }

    /**
     * Clearing both cursors makes the next nextMediaFile or nextCompanion start again at element
     * 0. The lists and tracking URLs are kept. AdSlot calls this on selected ads after selecting
     * them.
     */
    public void reset() {
        currentMediaFile = null;
        currentCompanion = null;
        started = false;
    }

    // =========================================================================
    //  其他方法
    // =========================================================================

    public void addImpressionUrl(String url) {
        // The list is created on the first call even when url is empty, so after any call
        // getImpressionUrls is non-null.
        if (impressionUrls == null) {
            impressionUrls = new ArrayList<>();
        }
        // Empty or null URLs are not added. Duplicates are kept.
        if (!TextUtils.isEmpty(url)) {
            impressionUrls.add(url);
        }
    }

    public void addConfigEntry(AdInfo adInfo) {
        // The AdList is created only on the first entry, so config stays null for ads that never
        // receive one.
        if (config == null) {
            config = new AdList();
        }
        config.addItem(adInfo);
    }

    public List<String> getMuteUrls() {
        // The no-argument forms below pass a null source, which getUrlList maps to DEFAULT_KEY.
        return getMuteUrls(null);
    }

    public List<String> getUnmuteUrls() {
        return getUnmuteUrls(null);
    }

    public List<String> getFullscreenUrls() {
        return getFullscreenUrls(null);
    }

    public List<String> getMidpointUrls() {
        return getMidpointUrls(null);
    }

    public List<String> getThirdQuartileUrls() {
        return getThirdQuartileUrls(null);
    }

    public List<String> getCompleteUrls() {
        return getCompleteUrls(null);
    }

    public List<String> getCloseUrls() {
        return getCloseUrls(null);
    }

    public List<String> getEventUrls() {
        return getEventUrls(null);
    }

    public List<String> getStartUrls() {
        return getStartUrls(null);
    }

    public List<String> getFirstQuartileUrls() {
        return getFirstQuartileUrls(null);
    }
}
