/*
 * Sends event tracking URLs for an ad through the shared ReportDelegate. The click, favor, start
 * and close methods each read the URL list stored under that key in the AdInfo and pass the whole
 * list to reportUrls. reportDeepLink instead sends the single report URL held by an ActionInfo.
 */
package com.teltenix.reporter.event;

import android.content.Context;
import android.text.TextUtils;

import com.teltenix.model.ActionInfo;
import com.teltenix.model.AdInfo;
import com.teltenix.net.AdsRequestManager;

public class AdEventReporter {
    /**
     * Fetched once in the constructor, and every report method sends through it.
     */
    public ReportDelegate dispatcher;

    public AdEventReporter(Context context) {
        dispatcher = AdsRequestManager.getInstance(context).getReportDelegate();
    }

    public void reportClick(AdInfo adInfo) {
        // A missing key sends nothing. The values go to reportUrls without macro replacement.
        if (adInfo == null || adInfo.getValues("click") == null) {
            return;
        }
        dispatcher.reportUrls(adInfo.getValues("click"));
    }

    public void reportFavor(AdInfo adInfo) {
        // getValues is called twice, once for the null check and once for the send.
        if (adInfo == null || adInfo.getValues("favor") == null) {
            return;
        }
        dispatcher.reportUrls(adInfo.getValues("favor"));
    }

    public void reportStart(AdInfo adInfo) {
        if (adInfo == null || adInfo.getValues("start") == null) {
            return;
        }
        dispatcher.reportUrls(adInfo.getValues("start"));
    }

    public void reportClose(AdInfo adInfo) {
        if (adInfo == null || adInfo.getValues("close") == null) {
            return;
        }
        dispatcher.reportUrls(adInfo.getValues("close"));
    }

    /**
     * A null or empty report URL sends nothing, because TextUtils.isEmpty is true for both.
     */
    public void reportDeepLink(ActionInfo actionInfo) {
        if (TextUtils.isEmpty(actionInfo.getReportUrl())) {
            return;
        }
        dispatcher.reportUrl(actionInfo.getReportUrl());
    }

}
