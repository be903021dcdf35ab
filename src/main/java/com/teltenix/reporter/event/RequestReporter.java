/*
 * Sends one report request per flow event, and the events differ in the arguments given to
 * UrlBuilder.build and in the query parameters that follow. reportOpen, reportPlay, reportPause
 * and reportFinish add suuid, from, id and vid, and they tell the kinds apart by a type value or
 * by the error fields. reportSeek and reportClose send only vid and from after the built part.
 * Nothing is stored between calls, and a null context suppresses every report.
 */
package com.teltenix.reporter.event;

import android.content.Context;

import com.renvivel.netlib.request.RequestUtils;
import com.teltenix.boot.AdConfigManager;
import com.teltenix.boot.SdkHelper;
import com.teltenix.constants.UrlBuilder;
import com.teltenix.net.request.HttpRequestBuilder;
import com.teltenix.net.bean.AdResponseData;
import com.teltenix.reporter.LandingReporter;

/**
 * Each flow event builds a URL from AdConfigManager's CDN base, UrlBuilder.build and
 * event-specific parameters, then signs and sends it with RequestUtils.
 */
public class RequestReporter<T extends AdResponseData> implements FlowReportListener {
    public static final String TAG = "RequestReportBase";
    /**
     * Passed to UrlBuilder.build. While it is null, every method returns before sending.
     */
    public Context context;

    public RequestReporter(Context context) {
        this.context = context;
    }

    @Override
    public void reportOpen(AdResponseData adResponseData) {
        // Uses the shared builder in sendReport, which marks the report with type=6.
        sendReport(adResponseData);
    }

    @Override
    public void reportFinish(AdResponseData adResponseData) {
        StringBuilder sb = new StringBuilder();
        // Only context is checked before building here, so adResponseData must be non-null.
        if (context == null) {
            return;
        }
        sb.append(AdConfigManager.getInstance().getCdnUrl());
        // Unlike reportPlay, passes a fixed 4 where the response's report step goes. It then adds
        // type=0 without du, ip or z.
        UrlBuilder.build(sb, 0, 0, adResponseData.getAdPosition(), 1, 4, null, context);
        sb.append("&type=").append("0");
        sb.append("&suuid=").append(SdkHelper.generateUuid());
        sb.append("&from=").append(LandingReporter.getInstance().getPageType());
        sb.append("&id=").append(adResponseData.getId());
        sb.append("&vid=").append(SdkHelper.getPlaceholderKey());
        RequestUtils.signAndSend(new HttpRequestBuilder().setMethod(1).setUrl(sb.toString()), null);
    }

    @Override
    public void reportPlay(AdResponseData adResponseData) {
        StringBuilder sb = new StringBuilder();
        if (context == null || adResponseData == null) {
            return;
        }
        sb.append(AdConfigManager.getInstance().getCdnUrl());
        // Uses the same build arguments as sendReport; the two differ only in z=1 and in the type
        // value.
        UrlBuilder.build(sb, 0, 0, adResponseData.getAdPosition(), 1, adResponseData.getReportStep(),
                null, context);
        sb.append("&du=");
        sb.append(adResponseData.getDuration());
        sb.append("&ip=");
        sb.append(adResponseData.getIp());
        sb.append("&z=");
        sb.append("1");
        // type=1 when the slot holds a front ad (isFullyLoaded), 5 otherwise. An invalid response gets
        // no type parameter.
        if (adResponseData.isValid()) {
            if (adResponseData.getAdSlot() != null && adResponseData.getAdSlot().isFullyLoaded()) {
                sb.append("&type=");
                sb.append("1");
            } else {
                sb.append("&type=");
                sb.append("5");
            }
        }
        // Each report calls generateUuid anew rather than reusing a value across events.
        sb.append("&suuid=").append(SdkHelper.generateUuid());
        sb.append("&from=").append(LandingReporter.getInstance().getPageType());
        sb.append("&id=").append(adResponseData.getId());
        sb.append("&vid=").append(SdkHelper.getPlaceholderKey());
        RequestUtils.signAndSend(new HttpRequestBuilder().setMethod(1).setUrl(sb.toString()), null);
    }

    @Override
    public void reportPause(AdResponseData adResponseData) {
        StringBuilder sb = new StringBuilder();
        if (context == null || adResponseData == null) {
            return;
        }
        sb.append(AdConfigManager.getInstance().getCdnUrl());
        // Passes the error code and -1 where the success reports pass 0 and 0, and the error
        // message where they pass null.
        UrlBuilder.build(sb, adResponseData.getErrorCode(), -1, adResponseData.getAdPosition(), 1, adResponseData.getReportStep(),
                adResponseData.getErrorMessage(), context);
        sb.append("&du=").append(adResponseData.getDuration());
        sb.append("&ip=").append(adResponseData.getIp());
        // No type parameter follows, unlike reportPlay and sendReport.
        sb.append("&z=").append("1");
        sb.append("&suuid=").append(SdkHelper.generateUuid());
        sb.append("&from=").append(LandingReporter.getInstance().getPageType());
        sb.append("&id=").append(adResponseData.getId());
        sb.append("&vid=").append(SdkHelper.getPlaceholderKey());
        RequestUtils.signAndSend(new HttpRequestBuilder().setMethod(1).setUrl(sb.toString()), null);
    }

    @Override
    public void reportSeek(AdResponseData adResponseData) {
        StringBuilder sb = new StringBuilder();
        if (context == null || adResponseData == null) {
            return;
        }
        sb.append(AdConfigManager.getInstance().getCdnUrl());
        // Carries the error fields as reportPause does, but with 3 and 9 in place of 1 and the
        // report step.
        UrlBuilder.build(sb, adResponseData.getErrorCode(), -1, adResponseData.getAdPosition(), 3, 9,
                adResponseData.getErrorMessage(), context);
        // vid comes before from here, and no suuid or id is added.
        sb.append("&vid=").append(SdkHelper.getPlaceholderKey());
        sb.append("&from=").append(LandingReporter.getInstance().getPageType());
        RequestUtils.signAndSend(new HttpRequestBuilder().setMethod(1).setUrl(sb.toString()), null);
    }

    @Override
    public void reportClose(AdResponseData adResponseData) {
        StringBuilder sb = new StringBuilder();
        if (context == null || adResponseData == null) {
            return;
        }
        sb.append(AdConfigManager.getInstance().getCdnUrl());
        // Uses the same 3 and 9 as reportSeek, but with zero codes and no message.
        UrlBuilder.build(sb, 0, 0, adResponseData.getAdPosition(), 3, 9,
                null, context);
        sb.append("&vid=").append(SdkHelper.getPlaceholderKey());
        sb.append("&from=").append(LandingReporter.getInstance().getPageType());
        RequestUtils.signAndSend(new HttpRequestBuilder().setMethod(1).setUrl(sb.toString()), null);
    }

    /**
     * Shared by reportOpen. It uses the reportPlay layout without z=1 and always sets type to 6.
     */
    private void sendReport(AdResponseData adResponseData) {
        StringBuilder sb = new StringBuilder();
        if (context == null || adResponseData == null) {
            return;
        }
        sb.append(AdConfigManager.getInstance().getCdnUrl());
        UrlBuilder.build(sb, 0, 0, adResponseData.getAdPosition(), 1, adResponseData.getReportStep(),
                null, context);
        sb.append("&du=").append(adResponseData.getDuration());
        sb.append("&ip=").append(adResponseData.getIp());
        sb.append("&type=").append("6");
        sb.append("&suuid=").append(SdkHelper.generateUuid());
        sb.append("&from=").append(LandingReporter.getInstance().getPageType());
        sb.append("&id=").append(adResponseData.getId());
        sb.append("&vid=").append(SdkHelper.getPlaceholderKey());
        RequestUtils.signAndSend(new HttpRequestBuilder().setMethod(1).setUrl(sb.toString()), null);
    }

}
