/*
 * Mutable AdInfo implementation filled through chainable setters, whose interface getters return
 * fields with names that differ from the getter. It can also be rebuilt from a Parcel, in which
 * case only five string fields are read.
 */
package com.teltenix.ads.api.render;

import android.os.Parcel;
import android.support.annotation.Nullable;

import com.renvivel.mgutil.StringUtils;
import com.teltenix.ads.api.AdInfo;
import com.teltenix.ads.api.AwayAppType;

public class AdsParams implements AdInfo {
    public String adId;
    public String pageUrl;
    public String clickUrl;
    public String deepLink;
    public long timestamp = 0;
    public String adType = "ad";
    public int type = 0;
    public String source = "unknown";
    public AwayAppType awayAppType = AwayAppType.AWAY_APP_TYPE_NO;
    public String url;
    public String name;
    public int sequence;
    public String sessionId;

    /**
     * Reads adId, pageUrl, clickUrl, deepLink and adType in that exact order, so the writer must
     * use the same order; token is not assigned here and stays null, and the other fields keep
     * their initial values.
     */
    public AdsParams(Parcel parcel) {
        this.adId = parcel.readString();
        this.pageUrl = parcel.readString();
        this.clickUrl= parcel.readString();
        this.deepLink = parcel.readString();
        this.adType = parcel.readString();
    }

    public AdsParams() {
        // Each instance built this way gets a fresh random UUID as its token.
        token = StringUtils.randomUuid();
    }

    @Nullable
    @Override
    public long getDuration() {
        // The stored timestamp serves as the duration; it is 0 until setTimestamp is called.
        return timestamp;
    }

    @Nullable
    public String token;

    public AdsParams setSource(String source) {
        this.source = source;
        return this;
    }

    public AdsParams setToken(@Nullable String token) {
        this.token = token;
        return this;
    }

    public AdsParams setAwayAppType(AwayAppType awayAppType) {
        this.awayAppType = awayAppType;
        return this;
    }

    @Override
    public String getPackageName() {
        // The package name is stored in adType, the same field that setAdType and setPackageName
        // write.
        return adType;
    }

    @Override
    public AwayAppType getAwayAppType() {
        return awayAppType;
    }

    public AdsParams setAdType(String adType) {
        this.adType = adType;
        return this;
    }

    public AdsParams setType(int type) {
        this.type = type;
        return this;
    }

    public AdsParams setSequence(int sequence) {
        this.sequence = sequence;
        return this;
    }

    public AdsParams setAdId(String adId2) {
        this.adId = adId2;
        return this;
    }

    public AdsParams setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
        return this;
    }

    public AdsParams setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
        return this;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public int getAdType() {
        // The int type, not the adType string, is what the interface reports as the ad type.
        return type;
    }

    /**
     * The getters below map onto other fields: title is pageUrl, description is source, cover URL
     * is token, landing URL is url, video URL is name and image URL is deepLink.
     */
    @Override
    public String getTitle() {
        return pageUrl;
    }

    @Override
    public String getDescription() {
        return source;
    }

    @Override
    public String getCoverUrl() {
        return token;
    }

    @Override
    public String getClickUrl() {
        return clickUrl;
    }

    @Override
    public String getLandingUrl() {
        return url;
    }

    @Override
    public String getVideoUrl() {
        return name;
    }

    @Override
    public String getImageUrl() {
        return deepLink;
    }

    public AdInfo setPackageName(String packageName) {
        return setAdType(packageName);
    }

    @Override
    public String getAdId() {
        return adId;
    }

    @Override
    public void setTitle(String title) {
        // Writes url, so the value is read back through getLandingUrl rather than getTitle.
        this.url = title;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSequence() {
        return sequence;
    }

    public AdsParams setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }
}
