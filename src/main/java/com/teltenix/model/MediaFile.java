/*
 * Describes one media file of an ad: its URL, id, delivery, MIME type, API framework, dimensions,
 * bitrate and scaling flags, plus an optional click-data object. AdInfo2 keeps these files in a
 * list with a cursor. AdSlot reads their URLs and sums their order values into totals and offsets.
 */
package com.teltenix.model;

import android.text.TextUtils;

import java.math.BigInteger;

/**
 * 媒体文件信息类
 */
public class MediaFile {
    public String mediaUrl;
    public String mediaId;
    public String delivery;
    public String mimeType;
    public String apiFramework;
    public VideoClicks mediaExtra;
    /**
     * Defaults to 0. AdSlot adds it up in getExtendedDurationSum and getSelectedMediaFileOffset.
     */
    public int order;
    /**
     * The BigInteger sizes and bitrate and the Boolean flags stay null when not set, so callers
     * must check them before unboxing or comparing.
     */
    public BigInteger width;
    public BigInteger height;
    public BigInteger bitrate;
    public Boolean scalable;
    public Boolean maintainAspectRatio;

    public VideoClicks getMediaExtra() {
        return this.mediaExtra;
    }

    public int getOrder() {
        return this.order;
    }

    public String getUrl() {
        return this.mediaUrl;
    }

    public String getMediaId() {
        return this.mediaId;
    }

    public String getDelivery() {
        return this.delivery;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public BigInteger getBitrate() {
        return this.bitrate;
    }

    public BigInteger getWidth() {
        return this.width;
    }

    public BigInteger getHeight() {
        return this.height;
    }

    public Boolean getScalable() {
        return this.scalable;
    }

    public Boolean getMaintainAspectRatio() {
        return this.maintainAspectRatio;
    }

    public String getApiFramework() {
        return this.apiFramework;
    }

    public boolean hasValidExtra() {
        // True only when extra data is present and its click-through string is non-empty. A null
        // mediaExtra gives false.
        return this.mediaExtra == null ? false : !TextUtils.isEmpty(this.mediaExtra.getClickThrough());
    }

    @Override
    public String toString() {
        // Unset fields print as "null". mediaExtra and order are not included.
        return "MediaFile [value=" + this.mediaUrl + ", id=" + this.mediaId + ", delivery=" + this.delivery + ", type=" + this.mimeType + ", bitrate=" + this.bitrate + ", width=" + this.width + ", height=" + this.height + ", scalable=" + this.scalable + ", maintainAspectRatio=" + this.maintainAspectRatio + ", apiFramework=" + this.apiFramework + "]";
    }

    public void setMediaExtra(VideoClicks extra) {
        this.mediaExtra = extra;
    }

    public void setMediaId(String id) {
        this.mediaId = id;
    }

    public void setDelivery(String delivery) {
        this.delivery = delivery;
    }

    public void setMimeType(String type) {
        this.mimeType = type;
    }

    public void setApiFramework(String framework) {
        this.apiFramework = framework;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setWidth(BigInteger width) {
        this.width = width;
    }

    public void setHeight(BigInteger height) {
        this.height = height;
    }

    public void setUrl(String url) {
        this.mediaUrl = url;
    }

    public void setMaintainAspectRatio(Boolean maintainAspectRatio) {
        this.maintainAspectRatio = maintainAspectRatio;
    }

    public void setBitrate(BigInteger bitrate) {
        this.bitrate = bitrate;
    }

    public void setScalable(Boolean scalable) {
        this.scalable = scalable;
    }
}
