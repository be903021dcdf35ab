package com.teltenix.net.bean;

import com.teltenix.ads.api.AwayAppType;

import java.util.List;

/**
 * Event payload handed to AdsListener by the boot ad: the ad type, an error, the countdown, or
 * the jump target of a click. The chaining setters return this.
 */
public class AdsBean {
    public String adType;
    public int errorCode;
    public String errorMessage;
    /**
     * Milliseconds left on the countdown.
     */
    public long millis;
    /**
     * Conversion and download key of the click, also used as the landing page's id.
     */
    public String traceId;
    /**
     * How the click opens: otherapp, videoplayer, webview or browser.
     */
    public String jumpType;
    public String jumpId;
    /**
     * The boot data's childId.
     */
    public String jumpSubId;
    public String mid;
    public String jumpKind;
    public String pageUrl;
    public List<String> jumpVal;
    /**
     * Pass-through code of the boot data, appended to app jumps as the dc parameter.
     */
    public String transfer;
    public AwayAppType awayAppType = AwayAppType.AWAY_APP_TYPE_NO;

    public AdsBean setAdType(String adType) {
        this.adType = adType;
        return this;
    }

    public AdsBean setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public AdsBean setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
        return this;
    }

    public AdsBean setMillis(long millis) {
        this.millis = millis;
        return this;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public long getTickTime() {
        return millis;
    }

    public void setChildId(String childId) {
        this.jumpSubId = childId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    /**
     * The trace id: SplashAd keys downloads, conversions and the landing page with it.
     */
    public String getTitle() {
        return traceId;
    }

    public void setJumpType(String jumpType) {
        this.jumpType = jumpType;
    }

    public String getOpenType() {
        return jumpType;
    }

    public void setJumpId(String jumpId) {
        this.jumpId = jumpId;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setJumpKind(String jumpKind) {
        this.jumpKind = jumpKind;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getUrl() {
        return pageUrl;
    }

    public void setJumpVal(List<String> jumpVal) {
        this.jumpVal = jumpVal;
    }

    public void setTransfer(String transfer) {
        this.transfer = transfer;
    }

    public String getDcCode() {
        return transfer;
    }

    public void setAwayAppType(AwayAppType awayAppType) {
        this.awayAppType = awayAppType;
    }
}
