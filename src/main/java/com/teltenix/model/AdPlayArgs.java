/*
 * Bundles what one play attempt needs: the AdRequest, the target AdSlot, a position, the current
 * retry count and its maximum, and a session id. Each setter returns this so calls can be chained,
 * for example new AdPlayArgs().setRequest(r).setPosition(0).setMaxRetry(3).
 */
package com.teltenix.model;

import com.teltenix.ads.api.adview.AdSlot;
import com.teltenix.tracking.AdRequest;

public class AdPlayArgs {
    public AdRequest request;
    public int retryCount;
    public int maxRetry;
    public AdSlot adView;
    public int position;
    public String sessionId;

    /**
     * The parameter order differs from the field order: retryCount follows position and comes
     * before maxRetry.
     */
    public AdPlayArgs(AdRequest request,AdSlot adView,int position,int retryCount,int maxRetry,String sessionId){
        this.request = request;
        this.adView = adView;
        this.position = position;
        this.retryCount = retryCount;
        this.maxRetry = maxRetry;
        this.sessionId = sessionId;
    }

    /**
     * Leaves references null and the counts at 0 until the setters are called.
     */
    public AdPlayArgs() {
    }

    public AdRequest getRequest() {
        return request;
    }

    public AdSlot getAdView() {
        return adView;
    }

    public int getPosition() {
        return position;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getMaxRetry() {
        return maxRetry;
    }

    public String getSessionId(){return  sessionId;}

    public AdPlayArgs setRequest(AdRequest request) {
        this.request = request;
        return this;
    }

    /**
     * Nothing here keeps retryCount at or below maxRetry. This count is also separate from
     * AdRequest.retryCount, and setting one does not update the other.
     */
    public AdPlayArgs setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public AdPlayArgs setMaxRetry(int maxRetry) {
        this.maxRetry = maxRetry;
        return this;
    }

    public AdPlayArgs setAdView(AdSlot adView) {
        this.adView = adView;
        return this;
    }

    public AdPlayArgs setPosition(int position) {
        this.position = position;
        return this;
    }

    public AdPlayArgs setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

}
