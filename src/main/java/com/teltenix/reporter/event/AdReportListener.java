/*
 * Declares the callbacks through which ad lifecycle events are reported, generic in the ad type T.
 * BaseAdReporter implements it with mostly empty default bodies. ReportDelegate implements it by
 * forwarding each call to another listener, so a call made on the delegate ends up in whichever
 * listener it wraps.
 */
package com.teltenix.reporter.event;

import android.view.View;

import com.teltenix.model.AdInfo2;
import com.teltenix.model.AdMaterial;
import com.teltenix.net.bean.BootAdBean;
import com.teltenix.reporter.ReportBuilder;

import java.util.List;

public interface AdReportListener<T extends AdInfo2> {

    void reportPlayEvent(int action, AdMaterial adMaterial, ReportBuilder reportBuilder);

    void reportAdEvent(int action, T adInfo, ReportBuilder reportBuilder);

    void reportAdShow(T adInfo);

    void reportProgress(T adInfo, int position, int total, boolean isPaused);

    /**
     * In BaseAdReporter, action, reason and reasonDuration fill the [LOSTID], [TPN] and [LOSTTIME]
     * macros of the ad's URL.
     */
    void reportAdLost(T adInfo, int action, String reason, long reasonDuration, ReportBuilder reportBuilder);

    void reportAdStart(T adInfo, ReportBuilder reportBuilder);

    /**
     * Takes AdInfo2 rather than T, unlike the other per-ad callbacks.
     */
    void reportAdTimed(AdInfo2 adInfo, String time, int s);

    void reportAdRange(T adInfo, String str, int position, int tag);

    void reportAdUrls(T adInfo, String str, ReportBuilder reportBuilder);

    void reportBootAdShow(BootAdBean bootAdBean, View ballVideoView);

    void reportBootAdEvent(BootAdBean bootAdBean, ReportBuilder reportBuilder);

    void reportUrl(String url);

    void reportUrls(List<String> urls);

    void reportAdClosed(T adInfo);

    void reportAdClick(T adInfo, ReportBuilder reportBuilder);

    void reportBootAdClick(BootAdBean bootAdBean, ReportBuilder reportBuilder);

    void reportAdPause(T adInfo, ReportBuilder reportBuilder);

    void reportAdResume(T adInfo, ReportBuilder reportBuilder);

    void reportAdComplete(T adInfo, ReportBuilder reportBuilder);

    void reportAdSkip(T adInfo, ReportBuilder reportBuilder);

    void reportAdMute(T adInfo, ReportBuilder reportBuilder);

    void reportAdFullscreen(T adInfo, ReportBuilder reportBuilder);

    void reportAdDownload(T adInfo, ReportBuilder reportBuilder);

    void reportAdEnd(T adInfo, ReportBuilder reportBuilder);

}
