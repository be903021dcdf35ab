/*
 * Adds a string extra tag to an ad. AdSlot.selectAds parses the tag as an integer to pick ads.
 */
package com.teltenix.model;

/**
 * 扩展广告信息类
 */
public class ExtendedAdInfo extends com.teltenix.model.AdInfo2 {
    public String extraTag = null;

    public void setExtraTag(String tag) {
        this.extraTag = tag;
    }

    public String getExtraTag() {
        return this.extraTag;
    }
}
