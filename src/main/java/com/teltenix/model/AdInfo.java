/*
 * Holds one parsed ad creative: media URLs, click URL, title, description, timing offsets, size, a
 * flags value and an optional companion ad. Beyond plain getters and setters, it keeps a map from
 * a string key to a list of strings. addValue appends to the list under a key, creating the list
 * on first use. getValues returns that list, or null when nothing was ever added under the key.
 */
package com.teltenix.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdInfo {

    public String imageUrl;

    public String audioUrl;

    public String videoUrl;

    public String clickUrl;

    public String title;

    public String description;

    public CompanionAd videoSource;

    public int duration;

    public int skipOffset;

    public int startOffset;

    public int endOffset;

    public int width;

    public int height;

    public int flags = 0;

    /**
     * The reference is final but the map and its lists stay mutable. Duplicates are kept: adding
     * "u" twice under "start" yields ["u", "u"].
     */
    public final Map<String, List<String>> valuesMap = new HashMap<String, List<String>>();

    public AdInfo() {
    }

    /**
     * A key already mapped to null, which can only happen by writing to the public map directly,
     * makes this return null. That is why addValue checks the result before adding.
     */
    private List<String> getOrCreateValues(String key) {
        List<String> urls;
        if (valuesMap.containsKey(key)) {
            urls = valuesMap.get(key);
        } else {
            urls = new ArrayList<String>();
            valuesMap.put(key, urls);
        }
        return urls;
    }

    /**
     * A null key is accepted because HashMap allows one. It becomes an ordinary entry.
     */
    public void addValue(String key, String value) {
        List<String> values = getOrCreateValues(key);
        if (values != null) {
            values.add(value);
        }
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight(){ return height; }

    public int getDuration() {
        return duration;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public int getFlags() {
        return flags;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }

    public void setEndOffset(int endOffset) {
        this.endOffset = endOffset;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public CompanionAd getVideoSource() {
        return videoSource;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setSkipOffset(int skipOffset) {
        this.skipOffset = skipOffset;
    }

    public void setVideoSource(CompanionAd videoSource) {
        this.videoSource = videoSource;
    }

    /**
     * Returns the live list, so changes made by the caller show up in the map. Unlike
     * getOrCreateValues, this lookup never creates an entry.
     */
    public List<String> getValues(String key) {
        if (valuesMap.containsKey(key)) {
            return valuesMap.get(key);
        }
        return null;
    }

    public int getSkipOffset() {
        return skipOffset;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
