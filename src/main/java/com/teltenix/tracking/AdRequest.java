/*
 * Holds the parameters and outcome of one ad request. It carries identifiers, a URL, a start and
 * end time, volume, size, mute state, timeout, video type, retry count, play type, priority,
 * optional ExtraInfo, and result and error fields. Most setters return this for chaining, but
 * setResultCode, setPriority and setErrorMessage return void. applyConfig reaches outside the
 * object: it sets the ad mode on the MgAdSdk singleton and returns this, changing SDK-wide state
 * rather than anything on this request.
 */
package com.teltenix.tracking;

import com.teltenix.boot.MgAdSdk;

public class AdRequest {

    public String adId;

    public String pageId = "";

    public String requestUrl = "";

    public boolean muted  = false;

    public int adIndex;

    public String adTitle;

    /**
     * This default applies unless setTimeout replaces it, and no unit is stated in this class.
     */
    public int timeout = 4580;

    public String videoType = "vod";

    public ExtraInfo extraInfo;

    // 重试次数
    public int retryCount = 0;

    public int playType;

    public String sessionId = "";

    public String requestId = "";

    public int startTime;

    public int endTime;

    public int volume;

    public int width;

    public int height;

    /**
     * resultCode stays -1 until setResultCode is called. errorCode has no setter and stays 0
     * unless the field is written directly.
     */
    public int resultCode = -1;

    public int errorCode;

    public String errorMessage = "";

    public String extra = "";

    public int priority = 1;

    /**
     * Each constructor fills only its own fields. The rest keep the defaults declared above, such
     * as empty pageId, sessionId and requestId, "vod" for videoType and priority 1.
     */
    public AdRequest(int startTime, int endTime, int volume, int width, int height) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.volume = volume;
        this.width = width;
        this.height = height;
    }

    /**
     * This form carries an error: only the message and extra text are set, and resultCode stays
     * -1.
     */
    public AdRequest(String msg, String extra) {
        this.errorMessage = msg;
        this.extra = extra;
    }

    public AdRequest() {
    }

    /**
     * adId and adTitle are set only by this constructor and stay null when the other constructors
     * are used.
     */
    public AdRequest(String adId,int adIndex,String adTitle){
        this.adId = adId;
        this.adIndex = adIndex;
        this.adTitle = adTitle;
    }

    /**
     * A plain holder for key, value, type and source. It is attached through setExtraInfo and
     * stays null on the request until then.
     */
    public static class ExtraInfo {
        public String key;
        public String value;
        public String type;
        public String source;

        public ExtraInfo(String key, String value, String type, String source) {
            this.key = key;
            this.value = value;
            this.type = type;
            this.source = source;
        }
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * The argument goes to the SDK singleton, not to any field here, and the request itself is
     * returned unchanged.
     */
    public AdRequest applyConfig(int adMode){
        MgAdSdk.getInstance().setAdMode(adMode);
        return this;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public AdRequest setPageId(String pageId){
        this.pageId = pageId;
        return this;
    }

    public AdRequest setVideoType(String videoType){
        this.videoType = videoType;
        return this;
    }

    public AdRequest setStartTime(int startTime) {
        this.startTime = startTime;
        return this;
    }

    public AdRequest setSessionId(String sid){
        this.sessionId = sid;
        return this;
    }

    public AdRequest setEndTime(int endTime) {
        this.endTime = endTime;
        return this;
    }

    public AdRequest setRequestId(String requestId){
        this.requestId = requestId;
        return this;
    }

    public AdRequest setVolume(int volume) {
        this.volume = volume;
        return this;
    }

    public AdRequest setWidth(int width) {
        this.width = width;
        return this;
    }

    // 非0的值统一记为1
    public AdRequest setPlayType(int playType) {
        // Example: setPlayType(5) and setPlayType(-1) both store 1, and only 0 stores 0, so
        // getPlayType can only return 0 or 1.
        if (0 == playType){
            this.playType = playType;
        }else {
            this.playType = 1;
        }
        return this;
    }

    public AdRequest setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    /**
     * No bound is applied, so 0 or a negative value is stored as given.
     */
    public AdRequest setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public AdRequest setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
        return this;
    }

    public AdRequest setMuted(boolean muted){
        this.muted = muted;
        return this;
    }

    public AdRequest setExtraInfo(ExtraInfo extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }

    public String getExtra() {
        return extra;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public int getVolume() {
        return volume;
    }

    public int getPlayType() {
        return playType;
    }

    public String getPageId() {
        return pageId;
    }

    public int getAdIndex() {
        return adIndex;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public int getHeight() {
        return height;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getAdId() {
        return adId;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getVideoType() {
        return videoType;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getRequestId() {
        return requestId;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public ExtraInfo getExtraInfo() {
        return extraInfo;
    }

    public int getPriority() {
        return priority;
    }

    public int getWidth() {
        return width;
    }

    public boolean isMuted() {
        return muted;
    }
}
