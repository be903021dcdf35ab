/*
 * Gives ad reporters a default implementation in which most callbacks do nothing, so subclasses
 * override only what they need; reportAdEnd is the one abstract method. The callbacks that do send
 * (reportAdLost, reportAdUrls, reportAdDownload, reportUrl and reportUrls) take URL templates.
 * They fill the bracketed macros through replaceMacros from a ReportBuilder and send each result
 * with RequestUtils.signAndSend. Because the raw AdReportListener is implemented, the methods take
 * AdInfo2 and T appears in no signature.
 */
package com.teltenix.reporter.event;

import android.text.TextUtils;
import android.view.View;

import com.renvivel.mgutil.SourceKitLogger;
import com.renvivel.netlib.request.RequestUtils;
import com.teltenix.model.AdInfo2;
import com.teltenix.model.AdMaterial;
import com.teltenix.net.request.HttpRequestBuilder;
import com.teltenix.net.bean.BootAdBean;
import com.teltenix.reporter.ReportBuilder;
import com.teltenix.reporter.ReportUrlSender;

import java.util.List;

public abstract class BaseAdReporter<T extends AdInfo2> implements AdReportListener {
    /**
     * Put in place of any macro whose ReportBuilder value is null, so [STATUS] becomes -1, for
     * example.
     */
    public static final String PLACEHOLDER_VALUE = "-1";

    @Override
    public void reportPlayEvent(int type, AdMaterial adMaterial, ReportBuilder builder) {
    }

    @Override
    public void reportAdEvent(int type, AdInfo2 adInfo2, ReportBuilder builder) {
    }

    @Override
    public void reportAdShow(AdInfo2 adInfo2) {
    }

    @Override
    public void reportProgress(AdInfo2 adInfo2, int current, int total, boolean isPause) {
    }

    @Override
    public void reportAdLost(AdInfo2 adInfo2, int pos, String reason, long begin, ReportBuilder reportBuilder) {
        // The ad id string serves as the URL template here, so a missing or empty id leaves
        // nothing to send.
        if (adInfo2 == null || adInfo2.getAdId() == null || TextUtils.isEmpty(adInfo2.getAdId())) {
            SourceKitLogger.logDebug("mgmi", "report adlost but error");
            return;
        }
        // String.replace throws on a null replacement, so a null reason becomes an empty string.
        if (reason == null) {
            reason = "";
        }
        // Example: pos 3, reason "" and begin 1500 turn "lid=[LOSTID]&t=[TPN]&lt=[LOSTTIME]" into
        // "lid=3&t=&lt=1500".
        String url = adInfo2.getAdId().replace("[LOSTID]", String.valueOf(pos)).replace("[TPN]", reason).replace("[LOSTTIME]", String.valueOf(begin));
        // Macros from the ReportBuilder are filled after the three lost-specific ones. With a null
        // builder the URL is sent with only those three replaced.
        url = replaceMacros(url, reportBuilder);
        if (url != null) {
            RequestUtils.signAndSend(new HttpRequestBuilder().setMethod(1).setUrl(url), null);
        }
    }

    @Override
    public void reportAdStart(AdInfo2 adInfo2, ReportBuilder reportBuilder) {
    }

    @Override
    public void reportAdTimed(AdInfo2 adInfo2, String time, int s) {
    }

    /**
     * The only abstract method, so every concrete subclass must supply the end report.
     */
    @Override
    public abstract void reportAdEnd(AdInfo2 adInfo2, ReportBuilder reportBuilder);

    @Override
    public void reportAdRange(AdInfo2 adInfo2, String range, int type, int s) {
    }

    @Override
    public void reportAdUrls(AdInfo2 adInfo2, String time, ReportBuilder reportBuilder) {
        if (adInfo2 == null) {
            return;
        }
        // getEventUrls(null) URLs are sent directly. getEventUrls("1") URLs go to
        // ReportUrlSender.trackNoView, marked when the ad is valid.
        List<String> urls = adInfo2.getEventUrls(null);
        if (urls != null && urls.size() > 0) {
            for (String url : urls) {
                String report = replaceMacros(url, reportBuilder);
                if (report != null) {
                    // When reportBuilder is non-null, replaceMacros has already put getTrackUrl or
                    // -1 in place of [TIME]. This replace therefore only changes the URL when
                    // reportBuilder is null.
                    report = report.replace("[TIME]", time);
                    RequestUtils.signAndSend(new HttpRequestBuilder().setMethod(1).setUrl(report), null);
                }
            }
        }
        List<String> noViewUrls = adInfo2.getEventUrls("1");
        if (noViewUrls != null && noViewUrls.size() > 0) {
            for (String url : noViewUrls) {
                ReportUrlSender.trackNoView(replaceMacros(url, reportBuilder), adInfo2.isValid());
            }
        }
    }

    @Override
    public void reportBootAdShow(BootAdBean bootAdBean, View ballVideoView) {
    }

    @Override
    public void reportBootAdEvent(BootAdBean bootAdBean, ReportBuilder reportBuilder) {
    }

    @Override
    public void reportUrl(String url) {
        // A null URL is dropped. Any other URL is sent as given, with no macro replacement.
        if (url != null) {
            RequestUtils.signAndSend(new HttpRequestBuilder().setMethod(1).setUrl(url), null);
        }
    }
    @Override
    public void reportUrls(List urls) {
        // A null or empty list sends nothing, and null entries are skipped. Elements are cast to
        // String as they are read.
        if (urls != null && urls.size() > 0) {
            for (String url : (List<String>) urls) {
                if (url != null) {
                    RequestUtils.signAndSend(new HttpRequestBuilder().setMethod(1).setUrl(url), null);
                }

            }
        }
    }

    @Override
    public void reportAdClosed(AdInfo2 adInfo2) {

    }

    @Override
    public void reportAdClick(AdInfo2 adInfo2, ReportBuilder reportBuilder) {

    }

    @Override
    public void reportBootAdClick(BootAdBean bootAdBean, ReportBuilder reportBuilder) {

    }

    @Override
    public void reportAdPause(AdInfo2 t, ReportBuilder reportBuilder) {

    }

    @Override
    public void reportAdResume(AdInfo2 t, ReportBuilder reportBuilder) {

    }

    @Override
    public void reportAdComplete(AdInfo2 t, ReportBuilder reportBuilder) {

    }

    @Override
    public void reportAdSkip(AdInfo2 t, ReportBuilder reportBuilder) {

    }

    @Override
    public void reportAdMute(AdInfo2 t, ReportBuilder reportBuilder) {

    }

    @Override
    public void reportAdFullscreen(AdInfo2 t, ReportBuilder reportBuilder) {

    }
    @Override
    public void reportAdDownload(AdInfo2 t, ReportBuilder reportBuilder) {
        // Handles the same two URL lists as reportAdUrls but takes no time argument, so [TIME]
        // receives only the value set by replaceMacros.
        if (t == null) {
            return;
        }
        List<String> urls = t.getEventUrls(null);
        if (urls != null && urls.size() > 0) {
            for (String url : urls) {
                String report = replaceMacros(url, reportBuilder);
                if (report != null) {
                    RequestUtils.signAndSend(new HttpRequestBuilder().setMethod(1).setUrl(report), null);
                }
            }
        }
        List<String> noViewUrls = t.getEventUrls("1");
        if (noViewUrls != null && noViewUrls.size() > 0) {
            for (String url : noViewUrls) {
                ReportUrlSender.trackNoView(replaceMacros(url, reportBuilder), t.isValid());
            }
        }
    }

    /**
     * Fills the known macros of url from reportBuilder, using -1 for each missing value, and
     * returns url unchanged when either argument is null. Replacing [STATUS] first does not touch
     * [CLICK_STATUS], because the bracket must sit directly before STATUS for a match.
     */
    public String replaceMacros(String url, ReportBuilder reportBuilder) {
        if (reportBuilder == null || url == null) {
            return url;
        }
        if (reportBuilder.getUrl() != null) {
            url = url.replace("[STATUS]", reportBuilder.getUrl());
        } else {
            url = url.replace("[STATUS]", PLACEHOLDER_VALUE);
        }
        if (reportBuilder.getTrackUrl() != null) {
            url = url.replace("[TIME]", reportBuilder.getTrackUrl());

        } else {
            url = url.replace("[TIME]", PLACEHOLDER_VALUE);
        }
        if (reportBuilder.getSourceId() != null) {
            url = url.replace("[CLICK_STATUS]", reportBuilder.getSourceId());
        } else {
            url = url.replace("[CLICK_STATUS]", PLACEHOLDER_VALUE);
        }
        if (reportBuilder.getExtra() != null) {
            url = url.replace("[DPLINK]", reportBuilder.getExtra());
        } else {
            url = url.replace("[DPLINK]", PLACEHOLDER_VALUE);
        }
        if (reportBuilder.getType() != null) {
            // A regex match of tn= followed by one digit, so tn=0 with type 5 becomes tn=5. With
            // no type, the tn value stays as it was.
            url = url.replaceAll("tn=\\d", "tn=" + reportBuilder.getType());
        }
        if (reportBuilder.getDataSource() != null) {
            // The coordinates are joined with an asterisk, so ad x 120 and y 45 give 120*45.
            url = url.replace("[CLICK_AD_POS]", reportBuilder.getDataSource().getAdX() + "*" + reportBuilder.getDataSource().getAdY());
            url = url.replace("[CLICK_DEV_POS]", reportBuilder.getDataSource().getDeviceX() + "*" + reportBuilder.getDataSource().getDeviceY());
        } else {
            url = url.replace("[CLICK_AD_POS]", PLACEHOLDER_VALUE);
            url = url.replace("[CLICK_DEV_POS]", PLACEHOLDER_VALUE);
        }
        return url;
    }
}
