/*
 * Turns ad lifecycle callbacks into outgoing tracking requests, for AdInfo2 ads and for BootAdBean
 * boot ads. Most event methods follow one pattern. They read a URL list from the ad and expand it
 * with replaceMacros and the ReportBuilder. The plain list is sent through
 * RequestUtils.signAndSend, with a callback that passes failures other than 200 to reportErrors
 * under a 70x code. The "1" list, or the "3" list when "1" is null or empty, is signed with
 * signUrl and handed to ReportUrlSender. Flags on AdInfo2 are checked on entry and set afterwards,
 * so each list fires once per ad except in the "mid" play state (and "banner" for the start flag).
 * The remaining methods build diagnostic URLs from the configured CDN base, the first non-null
 * media file and UrlBuilder, or send caller-supplied URLs as they are.
 */
package com.teltenix.reporter.event;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.renvivel.mgutil.SourceKitLogger;
import com.renvivel.mgutil.StringUtils;
import com.renvivel.netlib.base.JsonCallback;
import com.renvivel.netlib.request.RequestUtils;
import com.teltenix.boot.AdConfigManager;
import com.teltenix.boot.SdkHelper;
import com.teltenix.constants.UrlBuilder;
import com.teltenix.model.AdMaterial;
import com.teltenix.model.AdInfo2;
import com.teltenix.model.Companion;
import com.teltenix.model.MediaFile;
import com.teltenix.model.VideoClicks;
import com.teltenix.net.bean.BootAdBean;
import com.teltenix.net.bean.TrackingEvent;
import com.teltenix.net.request.HttpRequestBuilder;
import com.teltenix.reporter.ConvertionManager;
import com.teltenix.reporter.LandingReporter;
import com.teltenix.reporter.ReportBuilder;
import com.teltenix.reporter.ReportUrlSender;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only the Context as state. Every method is fire-and-forget: nothing is returned, and only
 * the plain-list sends register a callback.
 */
public class DefaultAdReporter extends BaseAdReporter<AdInfo2> {

    /**
     * The log calls below pass this same literal directly rather than reading the constant.
     */
    public static final String TAG = "ReporterBase";

    /**
     * Used by RequestUtils.signUrl, ConvertionManager.saveRecord and UrlBuilder.build. The field
     * is public and not final, so reassigning it changes every later report.
     */
    public Context context;

    public DefaultAdReporter(Context context) {
        this.context = context;
    }

    /**
     * Reports the URLs from getEventUrls. Plain entries are sent with error prefix "700.". Then
     * the "1" list is signed and sent without a view, or, if "1" is null or empty, the "3" list is
     * sent with or without the builder's view.
     */
    @Override
    public void reportAdStart(AdInfo2 adInfo, @NonNull ReportBuilder reportBuilder) {
        // The started flag makes this once per ad for most play states; the early return skips all
        // three lists, not just the plain one.
        if (adInfo == null || adInfo.isStarted()) {
            SourceKitLogger.logDebug("ReporterBase", "reportImpression error-----------------");
            return;
        }
        List<String> list = adInfo.getEventUrls();
        if (list != null && list.size() > 0) {
            for (final String url : list) {
                // A null result from replaceMacros skips only this entry; the remaining URLs are
                // still sent.
                final String formatUrl = replaceMacros(url, reportBuilder);
                if (formatUrl == null) {
                    continue;
                }
                SourceKitLogger.logDebug("jdoe", "onAdExpose-----url=" + formatUrl);
                // The request is signed and sent asynchronously, so the loop does not wait for one
                // URL before sending the next.
                RequestUtils.signAndSend(new HttpRequestBuilder().setUrl(formatUrl).setMethod(1),
                        new JsonCallback() {
                            @Override
                            public void onError(int errorCode, int type,
                                                @Nullable String errorMsg, @Nullable Throwable errorReason, String response) {
                                // Any code other than 200 is forwarded with the event prefix. For
                                // example, a 404 becomes "700.404", and reportErrors receives it
                                // along with the formatted URL and the error message.
                                if (errorCode != 200) {
                                    reportErrors(adInfo, "700." + errorCode, formatUrl, errorMsg);
                                }
                            }

                            @Override
                            public void onSuccess(Object result) {
                            }
                        });
            }
        }
        // Banner and mid ads stay unmarked so their impressions can fire again on later calls.
        // Every other play state, including null, marks the ad as started. The flag is set before
        // the "1" and "3" lists are sent, so they still fire during this call.
        if (!"banner".equals(adInfo.getPlayState()) && !"mid".equals(adInfo.getPlayState())) {
            adInfo.setStarted(true);
        }
        // "1" and "3" are alternatives: an ad that has both lists sends only the "1" entries.
        List<String> list1 = adInfo.getEventUrls("1");
        if (list1 != null && !list1.isEmpty()) {
            for (final String url : list1) {
                final String formatUrl = replaceMacros(url, reportBuilder);
                // Here the result of replaceMacros is passed to signUrl without the null check
                // used in the plain loop.
                String signUrl = RequestUtils.signUrl(formatUrl, this.context);
                ReportUrlSender.trackNoView(signUrl, adInfo.isValid());
            }
        } else {
            List<String> list2 = adInfo.getEventUrls("3");
            if (list2 != null && !list2.isEmpty()) {
                // With a view, each URL is tied to that view. Without one, the same "3" list falls
                // back to trackNoView, so the URLs are still sent.
                if (reportBuilder.getView() != null) {
                    for (final String url : list2) {
                        final String formatUrl = replaceMacros(url, reportBuilder);
                        String signUrl = RequestUtils.signUrl(formatUrl, this.context);
                        // isEnabled on the builder chooses trackViewType with type 1; otherwise
                        // trackView is used.
                        if (reportBuilder.isEnabled()) {
                            ReportUrlSender.trackViewType(signUrl, reportBuilder.getView(), 1, adInfo.isValid());
                        } else {
                            ReportUrlSender.trackView(signUrl, reportBuilder.getView(), adInfo.isValid());
                        }
                    }
                } else {
                    for (final String url : list2) {
                        final String formatUrl = replaceMacros(url, reportBuilder);
                        String signUrl = RequestUtils.signUrl(formatUrl, this.context);
                        ReportUrlSender.trackNoView(signUrl, adInfo.isValid());
                    }
                }
            }
        }
    }


    /**
     * Sends click tracking from the current companion's VideoClicks tracker. A missing link
     * anywhere in the chain from ad to companion to tracker to default list ends the call with
     * nothing sent. No once-only flag is used, so every call sends again.
     */
    @Override
    public void reportAdClick(AdInfo2 adInfo, @NonNull ReportBuilder reportBuilder) {
        if (adInfo == null) {
            return;
        }
        final Companion fullCompanion = adInfo.getCurrentCompanion();
        if (fullCompanion == null) {
            return;
        }
        final VideoClicks videoClicks = fullCompanion.getTracker();
        if (videoClicks == null) {
            return;
        }
        if (videoClicks.getDefaultTracking() == null) {
            return;
        }
        List<String> list = videoClicks.getDefaultTracking();
        if ((list != null) && (list.size() > 0)) {
            for (final String url : list) {
                // Each non-empty URL is saved against the message id before it is sent, so the
                // record exists even when replaceMacros then returns null and the URL is skipped.
                if (!TextUtils.isEmpty(reportBuilder.getMessageId()) && !TextUtils.isEmpty(url)) {
                    ConvertionManager.getInstance().saveRecord(context, reportBuilder.getMessageId(), url);
                }
                final String formatUrl = replaceMacros(url, reportBuilder);
                if (formatUrl == null) {
                    continue;
                }
                // Plain click failures are reported with prefix "705.".
                RequestUtils.signAndSend(new HttpRequestBuilder().setUrl(formatUrl).setMethod(1),
                        new JsonCallback() {
                            @Override
                            public void onError(int errorCode, int type,
                                                @Nullable String errorMsg, @Nullable Throwable errorReason, String response) {
                                if (errorCode != 200) {
                                    reportErrors(adInfo, "705." + errorCode, formatUrl, errorMsg);
                                }
                            }

                            @Override
                            public void onSuccess(Object result) {
                            }
                        });
            }
        }
        // Click URLs in the "1" or "3" list go to ReportUrlSender.track, which takes no view,
        // unlike the impression path in reportAdStart.
        List<String> list1 = videoClicks.getTrackingList("1");
        if (list1 != null && !list1.isEmpty()) {
            for (final String url : list1) {
                // The conversion record is saved with the raw template URL, before macros are
                // replaced.
                if (!TextUtils.isEmpty(reportBuilder.getMessageId()) && !TextUtils.isEmpty(url)) {
                    ConvertionManager.getInstance().saveRecord(context, reportBuilder.getMessageId(), url);
                }
                final String formatUrl = replaceMacros(url, reportBuilder);
                String signUrl = RequestUtils.signUrl(formatUrl, this.context);
                ReportUrlSender.track(signUrl, adInfo.isValid());
            }
        } else {
            List<String> list2 = videoClicks.getTrackingList("3");
            if (list2 != null && !list2.isEmpty()) {
                for (final String url : list2) {
                    if (!TextUtils.isEmpty(reportBuilder.getMessageId()) && !TextUtils.isEmpty(url)) {
                        ConvertionManager.getInstance().saveRecord(context, reportBuilder.getMessageId(), url);
                    }
                    final String formatUrl = replaceMacros(url, reportBuilder);
                    String signUrl = RequestUtils.signUrl(formatUrl, this.context);
                    ReportUrlSender.track(signUrl, adInfo.isValid());
                }
            }
        }
    }

    /**
     * Sends the close URLs. The plain list goes through signAndSend with prefix "706.", then "1",
     * or otherwise "3", both without a view. No flag guards this method, so each call resends. The
     * builder is allowed to be null here and is passed to replaceMacros as it is.
     */
    @Override
    public void reportAdPause(AdInfo2 adInfo, @Nullable ReportBuilder reportBuilder) {
        if (adInfo == null) {
            return;
        }
        List<String> list = adInfo.getCloseUrls(null);
        if (list != null && list.size() > 0) {
            for (final String url : list) {
                final String formatUrl = replaceMacros(url, reportBuilder);
                if (formatUrl == null) {
                    continue;
                }
                RequestUtils.signAndSend(new HttpRequestBuilder().setMethod(1).setUrl(formatUrl),
                        new JsonCallback() {
                            @Override
                            public void onError(int errorCode, int type,
                                                @Nullable String errorMsg, @Nullable Throwable errorReason, String response) {
                                if (errorCode != 200) {
                                    reportErrors(adInfo, "706." + errorCode, formatUrl, errorMsg);
                                }
                            }

                            @Override
                            public void onSuccess(Object result) {
                            }
                        });
            }
        }
        // The "1" loop and the "3" fallback do the same thing; only the list they read differs.
        List<String> list1 = adInfo.getCloseUrls("1");
        if (list1 != null && list1.size() > 0) {
            for (final String url : list1) {
                final String formatUrl = replaceMacros(url, reportBuilder);
                String signUrl = RequestUtils.signUrl(formatUrl, this.context);
                ReportUrlSender.trackNoView(signUrl, adInfo.isValid());
            }
        } else {
            List<String> list2 = adInfo.getCloseUrls("3");
            if (list2 != null && !list2.isEmpty()) {
                for (final String url : list2) {
                    final String formatUrl = replaceMacros(url, reportBuilder);
                    String signUrl = RequestUtils.signUrl(formatUrl, this.context);
                    ReportUrlSender.trackNoView(signUrl, adInfo.isValid());
                }
            }
        }
    }


    /**
     * Follows the same flow as reportAdClick, but the VideoClicks object comes from getMediaExtra
     * on the current media file. Plain failures also use prefix "705.", so a resume failure and a
     * click failure produce the same code.
     */
    @Override
    public void reportAdResume(AdInfo2 adInfo, @NonNull ReportBuilder reportBuilder) {
        if (adInfo == null) {
            return;
        }
        final MediaFile mediaFile = adInfo.getCurrentMediaFile();
        if (mediaFile == null) {
            return;
        }
        final VideoClicks videoClicks = mediaFile.getMediaExtra();
        if (videoClicks == null) {
            return;
        }
        if (videoClicks.getDefaultTracking() == null) {
            return;
        }
        List<String> list = videoClicks.getDefaultTracking();
        if ((list != null) && (list.size() > 0)) {
            for (final String url : list) {
                // In this loop a message-id record is saved only when a builder is present.
                if (reportBuilder != null && !TextUtils.isEmpty(reportBuilder.getMessageId()) && !TextUtils.isEmpty(url)) {
                    ConvertionManager.getInstance().saveRecord(context, reportBuilder.getMessageId(), url);
                }
                final String formatUrl = replaceMacros(url, reportBuilder);
                if (formatUrl == null) {
                    continue;
                }
                RequestUtils.signAndSend(new HttpRequestBuilder().setMethod(1).setUrl(formatUrl),
                        new JsonCallback() {
                            @Override
                            public void onError(int errorCode, int type,
                                                @Nullable String errorMsg, @Nullable Throwable errorReason, String response) {
                                if (errorCode != 200) {
                                    reportErrors(adInfo, "705." + errorCode, formatUrl, errorMsg);
                                }
                            }

                            @Override
                            public void onSuccess(Object result) {
                            }
                        });
            }
        }

        // The "1" list takes priority, as in the other methods. A conversion record is saved for
        // each non-empty URL before it is sent.
        List<String> list1 = videoClicks.getTrackingList("1");
        if (list1 != null && list1.size() > 0) {
            for (final String url : list1) {
                if (!TextUtils.isEmpty(reportBuilder.getMessageId()) && !TextUtils.isEmpty(url)) {
                    ConvertionManager.getInstance().saveRecord(context, reportBuilder.getMessageId(), url);
                }
                final String formatUrl = replaceMacros(url, reportBuilder);
                String signUrl = RequestUtils.signUrl(formatUrl, this.context);
                ReportUrlSender.track(signUrl, adInfo.isValid());
            }
        } else {
            List<String> list2 = videoClicks.getTrackingList("3");
            if (list2 != null && !list2.isEmpty()) {
                for (final String url : list2) {
                    if (!TextUtils.isEmpty(reportBuilder.getMessageId()) && !TextUtils.isEmpty(url)) {
                        ConvertionManager.getInstance().saveRecord(context, reportBuilder.getMessageId(), url);
                    }
                    final String formatUrl = replaceMacros(url, reportBuilder);
                    String signUrl = RequestUtils.signUrl(formatUrl, this.context);
                    ReportUrlSender.track(signUrl, adInfo.isValid());
                }
            }
        }
    }


    /**
     * Sends the third-quartile URLs once per ad, with the interactive flag as the guard. Plain
     * failures are reported as "703.".
     */
    @Override
    public void reportAdComplete(AdInfo2 adInfo, @NonNull ReportBuilder reportBuilder) {
        if (adInfo == null || adInfo.isInteractive()) {
            return;
        }
        // A null plain list returns before the "1" and "3" lists are checked and before the flag
        // is set. A later call can therefore try again, but those lists never fire for an ad that
        // has no plain list.
        if (adInfo.getThirdQuartileUrls() == null) {
            SourceKitLogger.logDebug("mgmisdkreport", "reportThirdQuartileTracking error no url-----------------");
            return;
        }
        List<String> list = adInfo.getThirdQuartileUrls();
        if (list != null && list.size() > 0) {
            for (final String url : list) {
                final String formatUrl = replaceMacros(url, reportBuilder);
                if (formatUrl == null) {
                    continue;
                }
                RequestUtils.signAndSend(new HttpRequestBuilder().setMethod(1).setUrl(formatUrl),
                        new JsonCallback() {
                            @Override
                            public void onError(int errorCode, int type,
                                                @Nullable String errorMsg, @Nullable Throwable errorReason, String response) {
                                if (errorCode != 200) {
                                    reportErrors(adInfo, "703." + errorCode, formatUrl, errorMsg);
                                }
                            }

                            @Override
                            public void onSuccess(Object result) {
                            }
                        });
            }
        }
        // An empty plain list does not stop the method; only a null one does.
        List<String> list1 = adInfo.getThirdQuartileUrls("1");
        if (list1 != null && list1.size() > 0) {
            for (final String url : list1) {
                final String formatUrl = replaceMacros(url, reportBuilder);
                String signUrl = RequestUtils.signUrl(formatUrl, this.context);
                ReportUrlSender.trackNoView(signUrl, adInfo.isValid());
            }
        } else {
            List<String> list2 = adInfo.getThirdQuartileUrls("3");
            if (list2 != null && !list2.isEmpty()) {
                for (final String url : list2) {
                    final String formatUrl = replaceMacros(url, reportBuilder);
                    String signUrl = RequestUtils.signUrl(formatUrl, this.context);
                    // The "3" list always goes through trackViewType with type 1, passing whatever
                    // getView returns. There is no view/no-view branch as in reportAdStart.
                    ReportUrlSender.trackViewType(signUrl, reportBuilder.getView(), 1, adInfo.isValid());
                }
            }
        }
        // Only "mid" is exempt from marking here; banner ads are marked, unlike in reportAdStart.
        if (!"mid".equals(adInfo.getPlayState())) {
            adInfo.setInteractive(true);
        }
    }


    /**
     * Sends the midpoint URLs once per ad, with the preloaded flag as the guard. Plain failures
     * are reported as "702.". Unlike reportAdComplete, a null plain list does not end the call, so
     * the "1" and "3" lists are still tried.
     */
    @Override
    public void reportAdSkip(AdInfo2 adInfo, @NonNull ReportBuilder reportBuilder) {
        if (adInfo == null || adInfo.isPreloaded()) {
            return;
        }
        List<String> list = adInfo.getMidpointUrls();
        if (list != null && list.size() > 0) {
            for (final String url : list) {
                final String formatUrl = replaceMacros(url, reportBuilder);
                if (formatUrl == null) {
                    continue;
                }
                RequestUtils.signAndSend(new HttpRequestBuilder().setMethod(1).setUrl(formatUrl), new JsonCallback() {
                    @Override
                    public void onError(int errorCode, int type,
                                        @Nullable String errorMsg, @Nullable Throwable errorReason, String response) {
                        if (errorCode != 200) {
                            reportErrors(adInfo, "702." + errorCode, formatUrl, errorMsg);
                        }
                    }

                    @Override
                    public void onSuccess(Object result) {
                    }
                });
            }
        }
        // The same "1"-then-"3" choice is made, and "3" is tied to the builder's view.
        List<String> list1 = adInfo.getMidpointUrls("1");
        if (list1 != null && list1.size() > 0) {
            for (final String url : list1) {
                final String formatUrl = replaceMacros(url, reportBuilder);
                String signUrl = RequestUtils.signUrl(formatUrl, this.context);
                ReportUrlSender.trackNoView(signUrl, adInfo.isValid());
            }
        } else {
            List<String> list2 = adInfo.getMidpointUrls("3");
            if (list2 != null && !list2.isEmpty()) {
                for (final String url : list2) {
                    final String formatUrl = replaceMacros(url, reportBuilder);
                    String signUrl = RequestUtils.signUrl(formatUrl, this.context);
                    ReportUrlSender.trackViewType(signUrl, reportBuilder.getView(), 1, adInfo.isValid());
                }
            }
        }
        // Setting preloaded after the sends means a mid ad can repeat this report on every call.
        if (!"mid".equals(adInfo.getPlayState())) {
            adInfo.setPreloaded(true);
        }
    }


    /**
     * Sends the first-quartile URLs once per ad, with the clickable flag as the guard. Plain
     * failures are reported as "701.".
     */
    @Override
    public void reportAdMute(AdInfo2 adInfo, @NonNull ReportBuilder reportBuilder) {
        if (adInfo == null || adInfo.isClickable()) {
            return;
        }
        List<String> list = adInfo.getFirstQuartileUrls();
        if (list != null && list.size() > 0) {
            for (final String url : list) {
                final String formatUrl = replaceMacros(url, reportBuilder);
                if (formatUrl == null) {
                    continue;
                }
                RequestUtils.signAndSend(new HttpRequestBuilder().setMethod(1).setUrl(formatUrl), new JsonCallback() {
                    @Override
                    public void onError(int errorCode, int type,
                                        @Nullable String errorMsg, @Nullable Throwable errorReason, String response) {
                        if (errorCode != 200) {
                            reportErrors(adInfo, "701." + errorCode, formatUrl, errorMsg);
                        }
                    }

                    @Override
                    public void onSuccess(Object result) {
                    }
                });
            }
        }
        // The "1" entries are sent without a view; the "3" fallback is sent with the builder's
        // view through trackViewType type 1.
        List<String> list1 = adInfo.getFirstQuartileUrls("1");
        if (list1 != null && list1.size() > 0) {
            for (final String url : list1) {
                final String formatUrl = replaceMacros(url, reportBuilder);
                String signUrl = RequestUtils.signUrl(formatUrl, this.context);
                ReportUrlSender.trackNoView(signUrl, adInfo.isValid());
            }
        } else {
            List<String> list2 = adInfo.getFirstQuartileUrls("3");
            if (list2 != null && !list2.isEmpty()) {
                for (final String url : list2) {
                    final String formatUrl = replaceMacros(url, reportBuilder);
                    String signUrl = RequestUtils.signUrl(formatUrl, this.context);
                    ReportUrlSender.trackViewType(signUrl, reportBuilder.getView(), 1, adInfo.isValid());
                }
            }
        }
        if (!"mid".equals(adInfo.getPlayState())) {
            adInfo.setClickable(true);
        }
    }


    /**
     * isMuted is the once-only guard for the complete-URL lists. It follows the same "mid"
     * exception, set at the end of the method.
     */
    @Override
    public void reportAdFullscreen(AdInfo2 adInfo, @NonNull ReportBuilder reportBuilder) {
        if (adInfo == null || adInfo.isMuted()) {
            return;
        }
        // Plain complete-URL failures are reported as "707.". The "3" fallback below is sent
        // without a view, unlike in the quartile methods.
        List<String> list = adInfo.getCompleteUrls();
        if (list != null && list.size() > 0) {
            for (final String url : list) {
                final String formatUrl = replaceMacros(url, reportBuilder);
                if (formatUrl == null) {
                    continue;
                }
                RequestUtils.signAndSend(new HttpRequestBuilder().setMethod(1).setUrl(formatUrl), new JsonCallback() {
                    @Override
                    public void onError(int errorCode, int type,
                                        @Nullable String errorMsg, @Nullable Throwable errorReason, String response) {
                        if (errorCode != 200) {
                            reportErrors(adInfo, "707." + errorCode, formatUrl, errorMsg);
                        }
                    }

                    @Override
                    public void onSuccess(Object result) {
                    }
                });
            }
        }

        List<String> list1 = adInfo.getCompleteUrls("1");
        if (list1 != null && list1.size() > 0) {
            for (final String url : list1) {
                final String formatUrl = replaceMacros(url, reportBuilder);
                String signUrl = RequestUtils.signUrl(formatUrl, this.context);
                ReportUrlSender.trackNoView(signUrl, adInfo.isValid());
            }
        } else {
            List<String> list2 = adInfo.getCompleteUrls("3");
            if (list2 != null && !list2.isEmpty()) {
                for (final String url : list2) {
                    final String formatUrl = replaceMacros(url, reportBuilder);
                    String signUrl = RequestUtils.signUrl(formatUrl, this.context);
                    ReportUrlSender.trackNoView(signUrl, adInfo.isValid());
                }
            }
        }
        if (!"mid".equals(adInfo.getPlayState())) {
            adInfo.setMuted(true);
        }
    }

    /**
     * Hands each "3" list (event, complete, first quartile, close, third quartile, midpoint) to
     * ReportUrlSender.clickList, but only when the builder has a view. The URLs are passed raw,
     * without replaceMacros or signUrl. No flag is checked or set, so repeated calls hand the
     * lists over again. adInfo and reportBuilder are both used without null checks, so callers
     * must pass non-null values.
     */
    @Override
    public void reportAdEnd(AdInfo2 adInfo, ReportBuilder reportBuilder) {
        // A list is skipped when it is null or empty, or when the builder has no view; the lists
        // are handled independently.
        List<String> list = adInfo.getEventUrls("3");
        if (list != null && !list.isEmpty()) {
            if (reportBuilder.getView() != null) {
                ReportUrlSender.clickList(list);
            }
        }

        List<String> list1 = adInfo.getCompleteUrls("3");
        if (list1 != null && !list1.isEmpty()) {
            if (reportBuilder.getView() != null) {
                ReportUrlSender.clickList(list1);
            }
        }
        List<String> list2 = adInfo.getFirstQuartileUrls("3");
        if (list2 != null && !list2.isEmpty()) {
            if (reportBuilder.getView() != null) {
                ReportUrlSender.clickList(list2);
            }
        }
        List<String> list3 = adInfo.getCloseUrls("3");
        if (list3 != null && !list3.isEmpty()) {
            if (reportBuilder.getView() != null) {
                ReportUrlSender.clickList(list3);
            }
        }

        List<String> list4 = adInfo.getThirdQuartileUrls("3");
        if (list4 != null && !list4.isEmpty()) {
            if (reportBuilder.getView() != null) {
                ReportUrlSender.clickList(list4);
            }
        }
        List<String> list5 = adInfo.getMidpointUrls("3");
        if (list5 != null && !list5.isEmpty()) {
            if (reportBuilder.getView() != null) {
                ReportUrlSender.clickList(list5);
            }
        }

    }


    /**
     * Fires the banner trackers whose offset has been reached. An enabled item with offset at most
     * what is disabled and then sent, so each tracker fires at most once across calls. Example:
     * with offsets 0, 5 and 10, a call with what = 5 sends the first two, and a later call with
     * what = 10 sends only the third.
     */
    @Override
    public void reportAdEvent(final int what, final AdInfo2 adInfo, @NonNull final ReportBuilder reportBuilder) {
        // adInfo is used without a null check, and the same is true of reportBuilder in the "3"
        // loop.
        List<TrackingEvent> clickLists = adInfo.getBannerTrackers(null);
        if (clickLists != null && clickLists.size() > 0) {
            for (final TrackingEvent item : clickLists) {
                if (item != null && what >= item.getOffset() && item.isEnabled()) {
                    // The item is disabled before its URL is formatted, so a tracker whose URL
                    // expands to null is used up and never retried.
                    item.setEnabled(false);
                    final String formatUrl = replaceMacros(item.getUrl(), reportBuilder);
                    if (formatUrl == null) {
                        continue;
                    }
                    // Sent without a callback, so failures here never reach reportErrors.
                    RequestUtils.signAndSend(new HttpRequestBuilder().setMethod(1).setUrl(formatUrl), null);
                }
            }
        }

        // Unlike the other event methods, the plain, "1" and "3" lists are all processed; "3" is
        // not a fallback for an empty "1".
        final List<TrackingEvent> clickStripLists = adInfo.getBannerTrackers("1");
        if (clickStripLists != null && !clickStripLists.isEmpty()) {
            for (final TrackingEvent item : clickStripLists) {
                if (item != null && what >= item.getOffset() && item.isEnabled()) {
                    item.setEnabled(false);
                    final String formatUrl = replaceMacros(item.getUrl(), reportBuilder);
                    if (formatUrl == null) {
                        continue;
                    }
                    String signUrl = RequestUtils.signUrl(formatUrl, this.context);
                    ReportUrlSender.trackNoView(signUrl, adInfo.isValid());
                }
            }
        }

        final List<TrackingEvent> clickLists2 = adInfo.getBannerTrackers("3");
        if (clickLists2 != null && !clickLists2.isEmpty()) {
            for (final TrackingEvent item : clickLists2) {
                if (item != null && what >= item.getOffset() && item.isEnabled()) {
                    item.setEnabled(false);
                    final String formatUrl = replaceMacros(item.getUrl(), reportBuilder);
                    if (formatUrl == null) {
                        continue;
                    }
                    String signUrl = RequestUtils.signUrl(formatUrl, this.context);
                    // The "3" trackers are tied to the builder's view with trackViewType type 1.
                    ReportUrlSender.trackViewType(signUrl, reportBuilder.getView(), 1, adInfo.isValid());
                }
            }
        }
    }

    /**
     * Builds a diagnostic URL from the CDN base and the first non-null media file, adds type=4 and
     * the shared parameters, and sends it without a callback. It returns quietly when that media
     * file has an empty URL. getMediaFiles must not return null, because it is iterated directly.
     */
    @Override
    public void reportAdClosed(AdInfo2 adInfo) {
        MediaFile mediaFile = null;
        List<MediaFile> mediaFileList = adInfo.getMediaFiles();
        // Only the first non-null entry is used; later media files are ignored even when the first
        // one has an empty URL.
        for (MediaFile tempMed : mediaFileList) {
            if (tempMed != null) {
                mediaFile = tempMed;
                break;
            }
        }
        if (mediaFile == null || mediaFile.getUrl() == null || TextUtils.isEmpty(mediaFile.getUrl())) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        // The CDN base must come first, because UrlBuilder.build appends into the same builder
        // after it.
        builder.append(AdConfigManager.getInstance().getCdnUrl());
        UrlBuilder.build(builder, 0, 0, mediaFile.getUrl(), 3, 4, null, context);
        // The suuid, z, from and vid parameters are appended in the same way by reportAdTimed,
        // reportProgress, reportAdRange and reportAdShow.
        builder.append("&type=").append(4)
                .append("&suuid=").append(SdkHelper.generateUuid())
                .append("&z=").append("1")
                .append("&from=").append(LandingReporter.getInstance().getPageType())
                .append("&vid=").append(SdkHelper.getPlaceholderKey());
        String url = builder.toString();
        RequestUtils.signAndSend(new HttpRequestBuilder().setMethod(1)
                .setUrl(url), null);
    }


    /**
     * Sends the boot ad's close list. sdk 3 and sdk 1 take the same path: each URL is signed and
     * passed to trackNoView with mk == 1 as the flag. Any other sdk value sends through
     * signAndSend without a callback. A null bean or null data ends the call. There is no
     * once-only flag.
     */
    @Override
    public void reportBootAdClick(BootAdBean adInfo, ReportBuilder reportBuilder) {
        if (adInfo == null) {
            return;
        }
        if (adInfo.data == null) {
            return;
        }
        final List<String> clickLists2 = adInfo.data.close;
        if (adInfo.data.sdk == 3) {
            if (clickLists2 != null && clickLists2.size() > 0) {
                for (final String item : clickLists2) {
                    final String formatUrl = replaceMacros(item, reportBuilder);
                    if (formatUrl == null) {
                        continue;
                    }
                    String signUrl = RequestUtils.signUrl(formatUrl, this.context);
                    // Here mk == 1 fills the argument that AdInfo2 paths fill with isValid().
                    ReportUrlSender.trackNoView(signUrl, adInfo.data.mk == 1);
                }
            }
        } else if (adInfo.data.sdk == 1) {
            if (clickLists2 != null && clickLists2.size() > 0) {
                for (final String item : clickLists2) {
                    final String formatUrl = replaceMacros(item, reportBuilder);
                    if (formatUrl == null) {
                        continue;
                    }
                    String signUrl = RequestUtils.signUrl(formatUrl, this.context);
                    ReportUrlSender.trackNoView(signUrl, adInfo.data.mk == 1);
                }
            }
        } else {
            if (clickLists2 != null && clickLists2.size() > 0) {
                for (final String item : clickLists2) {
                    final String formatUrl = replaceMacros(item, reportBuilder);
                    if (formatUrl == null) {
                        continue;
                    }
                    RequestUtils.signAndSend(new HttpRequestBuilder().setMethod(1).setUrl(formatUrl), null);
                }
            }
        }
    }


    /**
     * Sends the boot ad's click list. A conversion record is saved for each non-empty URL when the
     * builder has a message id, and the record is saved before a null expansion skips the URL. sdk
     * 3 and sdk 1 use ReportUrlSender.track; other values use signAndSend.
     */
    @Override
    public void reportBootAdEvent(BootAdBean adInfo, @NonNull ReportBuilder reportBuilder) {
        if (adInfo == null) {
            return;
        }
        if (adInfo.data == null) {
            return;
        }
        // The branches differ only in how each URL is sent; the list and the record-keeping are
        // the same in all of them.
        final List<String> clickLists2 = adInfo.data.click;
        if (adInfo.data.sdk == 3) {
            if (clickLists2 != null && clickLists2.size() > 0) {
                for (final String url : clickLists2) {
                    if (!TextUtils.isEmpty(reportBuilder.getMessageId()) && !TextUtils.isEmpty(url)) {
                        ConvertionManager.getInstance().saveRecord(context, reportBuilder.getMessageId(), url);
                    }
                    final String formatUrl = replaceMacros(url, reportBuilder);
                    if (formatUrl == null) {
                        continue;
                    }
                    String signUrl = RequestUtils.signUrl(formatUrl, this.context);
                    ReportUrlSender.track(signUrl, adInfo.data.mk == 1);
                }
            }
        } else if (adInfo.data.sdk == 1) {
            if (clickLists2 != null && clickLists2.size() > 0) {
                for (final String url : clickLists2) {
                    if (!TextUtils.isEmpty(reportBuilder.getMessageId()) && !TextUtils.isEmpty(url)) {
                        ConvertionManager.getInstance().saveRecord(context, reportBuilder.getMessageId(), url);
                    }
                    final String formatUrl = replaceMacros(url, reportBuilder);
                    if (formatUrl == null) {
                        continue;
                    }
                    String signUrl = RequestUtils.signUrl(formatUrl, this.context);
                    ReportUrlSender.track(signUrl, adInfo.data.mk == 1);
                }
            }
        } else {
            if (clickLists2 != null && clickLists2.size() > 0) {
                for (final String url : clickLists2) {
                    if (!TextUtils.isEmpty(reportBuilder.getMessageId()) && !TextUtils.isEmpty(url)) {
                        ConvertionManager.getInstance().saveRecord(context, reportBuilder.getMessageId(), url);
                    }
                    final String formatUrl = replaceMacros(url, reportBuilder);
                    if (formatUrl == null) {
                        continue;
                    }
                    RequestUtils.signAndSend(new HttpRequestBuilder().setMethod(1).setUrl(formatUrl), null);
                }
            }
        }
    }

    /**
     * Treats the ad's getAdId value as a URL template. [LOSTID], [TPN] and [LOSTTIME] are replaced
     * first, and then replaceMacros runs. Example: a template ending in l=[LOSTID]&t=[LOSTTIME],
     * with lostType 2 and adlostTime 1500, becomes l=2&t=1500.
     */
    @Override
    public void reportAdLost(AdInfo2 adInfo, int lostType, String errorMsg, final long adlostTime, ReportBuilder reportBuilder) {
        // A null or empty template means there is nothing to send, so only a debug log is written.
        if (adInfo == null || adInfo.getAdId() == null || TextUtils.isEmpty(adInfo.getAdId())) {
            SourceKitLogger.logDebug("mgmi", "report adlost but error");
            return;
        }
        // String.replace throws on a null replacement, so a null message becomes an empty string.
        // The message is inserted as it is, without URL encoding.
        if (errorMsg == null) {
            errorMsg = "";
        }
        String adlostUrl = adInfo.getAdId();
        adlostUrl = adlostUrl.replace("[LOSTID]", String.valueOf(lostType)).replace("[TPN]", errorMsg).replace("[LOSTTIME]", String.valueOf(adlostTime));
        adlostUrl = replaceMacros(adlostUrl, reportBuilder);
        // If replaceMacros returns null, nothing is sent.
        if (adlostUrl == null) {
            return;
        }
        RequestUtils.signAndSend(new HttpRequestBuilder()
                .setMethod(1).setUrl(adlostUrl), null);

    }


    /**
     * Sends the boot ad's impression URLs once, using data.hasExposed as the guard. The URLs skip
     * replaceMacros. sdk 3 ties each request to the given view with trackView, sdk 1 uses
     * trackNoView, and other values use signAndSend.
     */
    @Override
    public void reportBootAdShow(BootAdBean adInfo, View view) {
        if (adInfo == null || adInfo.data == null || adInfo.data.hasExposed) {
            SourceKitLogger.logDebug("ReporterBase", "reportImpression error-----------------");
            return;
        }
        final List<String> clickLists2 = adInfo.data.impression;
        if (adInfo.data.sdk == 3) {
            if (clickLists2 != null && clickLists2.size() > 0) {
                for (final String url : clickLists2) {
                    // Null entries are skipped because signUrl and signAndSend receive each URL
                    // directly.
                    if (url == null) {
                        continue;
                    }
                    String signUrl = RequestUtils.signUrl(url, this.context);
                    ReportUrlSender.trackView(signUrl, view, adInfo.data.mk == 1);
                }
            }
        } else if (adInfo.data.sdk == 1) {
            if (clickLists2 != null && clickLists2.size() > 0) {
                for (final String url : clickLists2) {
                    if (url == null) {
                        continue;
                    }
                    String signUrl = RequestUtils.signUrl(url, this.context);
                    ReportUrlSender.trackNoView(signUrl, adInfo.data.mk == 1);
                }
            }
        } else {
            if (clickLists2 != null && clickLists2.size() > 0) {
                for (final String url : clickLists2) {
                    if (url == null) {
                        continue;
                    }
                    RequestUtils.signAndSend(new HttpRequestBuilder().setMethod(1).setUrl(url), null);
                }
            }
        }
        // The flag is set even when the impression list is null or empty, so a boot ad whose list
        // arrives empty is never reported later.
        adInfo.data.hasExposed = true;
    }


    /**
     * Builds a CDN diagnostic URL for a request id and sends it without a callback. adInfo may be
     * null; it is only used for the follow-up below.
     */
    @Override
    public void reportAdTimed(AdInfo2 adInfo, String reqId, int errorType) {
        StringBuilder builder = new StringBuilder();
        builder.append(AdConfigManager.getInstance().getCdnUrl());
        // A null reqId is replaced by this literal, which then goes into both the diagnostic URL
        // and reportErrors.
        String urlTemp = "unkown url";
        if (reqId != null) {
            urlTemp = reqId;
        }
        // errorType 0 is passed to UrlBuilder as 0, 0. Any other value is passed along with -1 in
        // the next position.
        if (errorType == 0) {
            UrlBuilder.build(builder, 0, 0, urlTemp, 3, 4, null, context);
        } else {
            UrlBuilder.build(builder, errorType, -1, urlTemp, 3, 4, null, context);
        }

        builder.append("&suuid=").append(SdkHelper.generateUuid())
                .append("&z=").append("1")
                .append("&from=").append(LandingReporter.getInstance().getPageType())
                .append("&vid=").append(SdkHelper.getPlaceholderKey());
        String url = builder.toString();
        RequestUtils.signAndSend(new HttpRequestBuilder().setMethod(1).setUrl(url), null);
        // errors are additionally sent to the ad's own error urls
        if (errorType != 0 && adInfo != null) {
            reportErrors(adInfo, String.valueOf(errorType), urlTemp, "");
        }
    }


    @Override
    public void reportProgress(AdInfo2 adInfo, int from, int type, boolean isLast) {
        MediaFile mediaFile = null;
        List<MediaFile> mediaFileList = adInfo.getMediaFiles();
        for (MediaFile tempMed : mediaFileList) {
            if (tempMed != null) {
                mediaFile = tempMed;
                break;
            }
        }
        if (mediaFile == null || mediaFile.getUrl() == null || TextUtils.isEmpty(mediaFile.getUrl())) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(AdConfigManager.getInstance().getCdnUrl());
        if (type == 0) {
            UrlBuilder.build(builder, 0, 0, mediaFile.getUrl(), 3, from, null, this.context);
        } else if (type == 2) {
            String url = mediaFile.getUrl();
            // The second element from splitHostAndPath is used as the path. Fewer than two parts
            // leaves an empty path.
            String[] strings = StringUtils.splitHostAndPath(url);
            String urlTemp = "";
            if (strings.length >= 2) {
                urlTemp = strings[1];
            }
            UrlBuilder.build(builder, 0, 0, "127.0.0.1", urlTemp, 3, from, null, context);
        } else if (type == 3) {
            String url = mediaFile.getUrl();
            String[] strings = StringUtils.splitHostAndPath(url);
            String urlTemp = "";
            if (strings.length >= 2) {
                urlTemp = strings[1];
            }
            UrlBuilder.build(builder, 0, 0, "local_file", urlTemp, 3, from, null, context);
        }

        // type=3 is added only for front ads with from equal to 4 that are not the last report.
        // For example, from 4 with isLast false adds it, and from 4 with isLast true does not.
        if ("front".equals(adInfo.getPlayState())) {
            if (from == 4 && !isLast) {
                builder.append("&type=").append(3);
            }
        }
        builder.append("&suuid=").append(SdkHelper.generateUuid())
                .append("&z=").append("1")
                .append("&from=").append(LandingReporter.getInstance().getPageType())
                .append("&vid=").append(SdkHelper.getPlaceholderKey());
        String str = builder.toString();
        RequestUtils.signAndSend(new HttpRequestBuilder().setMethod(1).setUrl(str), null);
    }

    /**
     * Reports a failure tied to a media source. Each handled type builds a CDN URL with code
     * 300000 and sends the same source to reportErrors under "400", with the url argument as the
     * message. Other type values send only the base and the shared parameters and skip
     * reportErrors.
     */
    @Override
    public void reportAdRange(AdInfo2 adInfo, String url, int from, int type) {
        MediaFile mediaFile = null;
        List<MediaFile> mediaFileList = adInfo.getMediaFiles();
        for (MediaFile tempMed : mediaFileList) {
            if (tempMed != null) {
                mediaFile = tempMed;
                break;
            }
        }
        if (mediaFile == null || mediaFile.getUrl() == null || TextUtils.isEmpty(mediaFile.getUrl())) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(AdConfigManager.getInstance().getCdnUrl());
        if (type == 0) {
            UrlBuilder.build(builder, 300000, -1, mediaFile.getUrl(), 3, from, url, context);
            // reportErrors runs before the diagnostic URL is sent, so the ad's error templates go
            // out first.
            reportErrors(adInfo, "400", mediaFile.getUrl(), url);
        } else if (type == 2) {
            UrlBuilder.build(builder, 300000, -1, "127.0.0.1", 3, from, url, context);
            reportErrors(adInfo, "400", "127.0.0.1", url);
        } else if (type == 3) {
            String urltemp = mediaFile.getUrl();
            String[] strings = StringUtils.splitHostAndPath(urltemp);
            String urlTemp = "";
            if (strings.length >= 2) {
                urlTemp = strings[1];
            }
            UrlBuilder.build(builder, 300000, -1, "local_file", urlTemp, 3, from, url, context);
            reportErrors(adInfo, "400", "local_file", url);
        }
        builder.append("&suuid=").append(SdkHelper.generateUuid())
                .append("&z=").append("1")
                .append("&from=").append(LandingReporter.getInstance().getPageType())
                .append("&vid=").append(SdkHelper.getPlaceholderKey());
        String str = builder.toString();
        RequestUtils.signAndSend(new HttpRequestBuilder().setMethod(1).setUrl(str), null);
    }

    /**
     * Sends one CDN diagnostic for the first non-null media file, with code 108000 and the message
     * "free-api-error". Unlike reportAdRange, it does not call reportErrors.
     */
    @Override
    public void reportAdShow(AdInfo2 adInfo) {
        MediaFile mediaFile = null;
        List<MediaFile> mediaFileList = adInfo.getMediaFiles();
        for (MediaFile tempMed : mediaFileList) {
            if (tempMed != null) {
                mediaFile = tempMed;
                break;
            }
        }
        if (mediaFile == null || mediaFile.getUrl() == null || TextUtils.isEmpty(mediaFile.getUrl())) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(AdConfigManager.getInstance().getCdnUrl());
        UrlBuilder.build(builder, 108000, -1, mediaFile.getUrl(), 3, 4, "free-api-error", context);
        builder.append("&suuid=").append(SdkHelper.generateUuid())
                .append("&z=").append("1")
                .append("&from=").append(LandingReporter.getInstance().getPageType())
                .append("&vid=").append(SdkHelper.getPlaceholderKey());
        String str = builder.toString();
        RequestUtils.signAndSend(new HttpRequestBuilder().setMethod(1).setUrl(str), null);
    }

    /**
     * Expands each custom-event template by replacing [ERRORCODE], [ERRORMSG] and [ERRORURL], then
     * sends each result without a callback, so a failing error report is not reported again. A
     * null ad or an empty template list sends nothing.
     */
    public void reportErrors(AdInfo2 adInfo, String errorCode, String url, String errorMessage) {
        if (adInfo == null) {
            return;
        }
        if (adInfo.getCustomEvents() != null && adInfo.getCustomEvents().size() > 0) {
            List<String> list = adInfo.getCustomEvents();
            List<String> errorUrlList = new ArrayList<>();
            for (String item : list) {
                SourceKitLogger.logDebug("mgmi", "reportErrors url=" + item);
                String errorUrl = "null";
                // A null code or message becomes the text "null". The message is URL-encoded and
                // the code is not. Example: code "700.404" with a failing URL u gives a template
                // whose [ERRORURL] becomes the encoded form of u.
                String url2 = item.replace("[ERRORCODE]", errorCode == null ? "null" : errorCode)
                        .replace("[ERRORMSG]", errorMessage == null ? "null" : StringUtils.urlEncode(errorMessage));
                // A null url is written as the text "null" instead of being encoded.
                if (url != null) {
                    errorUrl = StringUtils.urlEncode(url);
                }
                // All templates are expanded into errorUrlList before any request is sent.
                errorUrlList.add(url2.replace("[ERRORURL]", errorUrl));
            }
            if (errorUrlList.size() > 0) {
                for (final String url2 : errorUrlList) {
                    if (url2 == null) {
                        continue;
                    }
                    RequestUtils.signAndSend(new HttpRequestBuilder().setMethod(1).setUrl(url2), null);
                }
            }
        }
    }


    /**
     * what selects which AdMaterial field is sent as the URL: 0 sends getMd5, 1 sends getFormat
     * and 2 sends getCodec. Other values send nothing. The value is sent as stored, without
     * replaceMacros.
     */
    @Override
    public void reportPlayEvent(int what, AdMaterial adMaterial, ReportBuilder reportBuilder) {
        if (adMaterial == null) {
            return;
        }

        // Only what 0 is once-only: the selected flag is checked here and set when the URL is
        // read, even if that URL turns out to be null.
        if (what == 0 && adMaterial.isSelected()) {
            return;
        }

        String url = null;

        if (what == 0) {
            url = adMaterial.getMd5();
            adMaterial.setSelected(true);
        } else if (what == 1) {
            url = adMaterial.getFormat();
        } else if (what == 2) {
            url = adMaterial.getCodec();
        }

        if (url == null) {
            return;
        }

        RequestUtils.signAndSend(new HttpRequestBuilder().setMethod(1).setUrl(url),
                null);
    }


    /**
     * The raw List is cast to List<String>. Null entries are skipped, and every other entry is
     * sent as it is, without macros or a callback.
     */
    @Override
    public void reportUrls(List urls) {
        if (urls == null || urls.size() <= 0) {
            return;
        }
        for (String item : (List<String>) urls) {
            if (item == null) {
                continue;
            }
            RequestUtils.signAndSend(new HttpRequestBuilder().setMethod(1).setUrl(item),
                    null);
        }
    }

    /**
     * Sends one URL as it is. Null is ignored, but an empty string is not filtered out.
     */
    @Override
    public void reportUrl(String url) {
        if (url == null) {
            return;
        }
        RequestUtils.signAndSend(new HttpRequestBuilder().setMethod(1).setUrl(url),
                null);
    }
}
