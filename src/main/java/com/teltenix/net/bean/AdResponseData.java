package com.teltenix.net.bean;

import com.teltenix.model.AdSlot;
import com.teltenix.thirdparty.IpdxManager;
import com.teltenix.tracking.AdRequest;

/**
 * The record of one ad request that the flow reports (RequestReporter) are built from: the
 * request, its URL, the parsed slot or the error, and the report type.
 */
public class AdResponseData {
    public AdRequest request;
    /**
     * The request URL, sent as the url field of the CDN report.
     */
    public String adId;
    public String deviceToken;
    public String requestId;
    public AdSlot adSlot;
    public int errorCode;
    public String errorMessage;
    /**
     * True for the live-reported ad types (online video, rewarded video).
     */
    public boolean live = false;
    /**
     * The report step: 4 video, 5 page ads, 9 offline download.
     */
    public int type = 4;

    public AdRequest getRequest() {
        return request;
    }

    public void setRequest(AdRequest request) {
        this.request = request;
    }

    public String getAdPosition() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public AdSlot getAdSlot() {
        return adSlot;
    }

    public void setAdSlot(AdSlot adSlot) {
        this.adSlot = adSlot;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public boolean isValid() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public int getReportStep() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Total duration in seconds of the slot's ads; 0 without a slot.
     */
    public int getDuration() {
        return adSlot == null ? 0 : adSlot.getDurationSum();
    }

    /**
     * The client IP from the last IP lookup, or "" when none has succeeded.
     */
    public String getIp() {
        IpdxManager ipdx = IpdxManager.instance;
        if (ipdx == null || ipdx.ipdxBean == null || ipdx.ipdxBean.ip == null) {
            return "";
        }
        return ipdx.ipdxBean.ip;
    }
}
