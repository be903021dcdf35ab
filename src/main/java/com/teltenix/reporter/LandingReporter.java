/*
 * Holds the landing-page report URLs of the current ad and sends them when the landing page is
 * reported or closed. setLandingData or setLandingDataFromBoot fills the shared landingData.
 * reportLanding sends its report and track URLs after filling [STATUS] and [TIME], then clears it.
 * reportLandingClose sends the close URLs with [TIME] set to "0" and keeps it. Report URLs go
 * through the ReportDelegate from AdsRequestManager; track URLs go through
 * ReportUrlSender.trackNoView.
 */
package com.teltenix.reporter;

import android.content.Context;

import com.renvivel.mgutil.StringUtils;
import com.teltenix.boot.AdConfigManager;
import com.teltenix.model.AdInfo2;
import com.teltenix.net.AdsRequestManager;
import com.teltenix.net.bean.BootAdBean;
import com.teltenix.net.bean.LandingUrls;
import com.teltenix.reporter.event.ReportDelegate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LandingReporter {

    /**
     * Shared singleton, so landingData holds one ad's URLs at a time and each setter replaces the
     * last.
     */
    public static LandingReporter instance ;

    public LandingUrls landingData;

    public String pageType = "vod";

    public static LandingReporter getInstance() {
        if (instance == null) {
            synchronized(LandingReporter.class) {
                if (instance == null) {
                    instance = new LandingReporter();
                }
            }
        }
        return instance;
    }

    /**
     * 替换[PAGE]后上报页面监测地址
     */
    private void sendPageUrls(Context context, String pageType){
        // Each refresh monitor URL has every [PAGE] replaced with the given page type; null
        // entries are skipped, and nothing is sent when the delegate or the list is missing or the
        // result is empty.
        ReportDelegate reportDelegate = AdsRequestManager.getInstance(context).getReportDelegate();
        List<String> pageReports = AdConfigManager.getInstance().getRefreshMonitorUrls();

        if (reportDelegate != null && pageReports != null) {
            Iterator<String> iterator = pageReports.iterator();
            List<String> reports = new ArrayList<>();
            while(iterator.hasNext()){
                String url = iterator.next();
                if (url != null) {
                    String report_url = url.replace("[PAGE]", pageType);
                    reports.add(report_url);
                }
            }
            if (!reports.isEmpty()) {
                reportDelegate.reportUrls(reports);
            }
        }
    }

    public void setLandingData(AdInfo2 adInfo) {
        // Lists of type "1" are preferred; type "3" is used only when the "1" list is null or
        // empty.
        List<String> landingClickUrls = adInfo.getLandingClickUrls("1");
        if (landingClickUrls == null || landingClickUrls.isEmpty()) {
            landingClickUrls = adInfo.getLandingClickUrls("3");
        }

        List<String> landingCloseUrls = adInfo.getLandingCloseUrls("1");
        if (landingCloseUrls == null || landingCloseUrls.isEmpty()) {
            landingCloseUrls = adInfo.getLandingCloseUrls("3");
        }

        // The lists fetched with a null type go in as the first two arguments, beside the chosen
        // click and close lists.
        landingData = new LandingUrls(adInfo.getLandingClickUrls(null), adInfo.getLandingCloseUrls(null), landingClickUrls, landingCloseUrls);
    }

    public String getPageType() {
        return this.pageType;
    }

    public void setLandingDataFromBoot(BootAdBean.DataBean dataBean) {
        if (dataBean != null) {
            // Boot data supplies only the first two lists and leaves the last two null; a null
            // dataBean clears landingData.
            landingData = new LandingUrls(dataBean.landClick, dataBean.landClose, null, null);
        } else {
            landingData = null;
        }
    }

    public void reportLanding(Context context, String isLand) {
        ReportDelegate reportDelegate = AdsRequestManager.getInstance(context).getReportDelegate();
        // Without a delegate or data neither list is sent, not even the track URLs that do not use
        // the delegate.
        if (reportDelegate != null && landingData != null) {

            List<String> landingClicks = landingData.getLandingReportUrls();
            if (landingClicks != null && landingClicks.size() > 0) {
                Iterator<String> iterator = landingClicks.iterator();
                while(iterator.hasNext()) {
                    String url = fillLandingUrl(iterator.next(), isLand);
                    if (url != null) {
                        reportDelegate.reportUrl(url);
                    }
                }
            }

            List<String> commonLandingCloseUrls = landingData.getLandingTrackUrls();
            if (commonLandingCloseUrls != null && commonLandingCloseUrls.size() > 0) {
                Iterator<String> iterator = commonLandingCloseUrls.iterator();
                while(iterator.hasNext()) {
                    String url = fillLandingUrl(iterator.next(), isLand);
                    // Null results pass straight to trackNoView, which returns early on a null or
                    // empty URL.
                    ReportUrlSender.trackNoView(url, false);
                }
            }
        }

        // Clearing means a repeat reportLanding, or a reportLandingClose after it, sends nothing
        // until new data is set.
        landingData = null;
    }

    /**
     * Every [STATUS] becomes the URL-encoded text "webview landreport" and every [TIME] becomes
     * isLand; a null url is returned as null.
     */
    public static String fillLandingUrl(String url, String isLand) {
        if (url != null) {
            url = url.replace("[STATUS]", StringUtils.urlEncode("webview landreport"));
            url = url.replace("[TIME]",isLand);
        }
        return url;
    }

    public void reportLandingClose(Context context) {
        ReportDelegate reportDelegate = AdsRequestManager.getInstance(context).getReportDelegate();

        // Unlike reportLanding, this leaves landingData in place, so a later reportLanding still
        // sends.
        if (reportDelegate != null && landingData != null) {


            List<String> commonLandingClicks = landingData.getCloseReportUrls();

            if (commonLandingClicks != null && commonLandingClicks.size() > 0) {
                Iterator<String> iterator = commonLandingClicks.iterator();
                while(iterator.hasNext()) {
                    // Close reports always fill [TIME] with "0".
                    String url = fillLandingUrl(iterator.next(),"0");
                    if (url != null) {
                        reportDelegate.reportUrl(url);
                    }
                }
            }

            List<String> commonLandingCloseUrls = landingData.getCloseTrackUrls();
            if (commonLandingCloseUrls != null && commonLandingCloseUrls.size() > 0) {
                Iterator<String> iterator = commonLandingCloseUrls.iterator();
                while(iterator.hasNext()) {
                    String url = fillLandingUrl(iterator.next(),"0");
                    ReportUrlSender.trackNoView(url, false);
                }
            }

        }

    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }
}
