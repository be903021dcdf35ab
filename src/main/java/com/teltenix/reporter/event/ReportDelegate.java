/*
 * Routes report calls to two optional targets: ad callbacks go to listener and flow callbacks go
 * to flowListener, and a call whose target is null does nothing. Most flow callbacks pass straight
 * through, but the delegate also keeps two pieces of state. reportFinish records the response's
 * request as playState, and reportPlay and reportPause record the last valid response as
 * lastRequest. reportOpen sends only that stored response, so it reports something only after both
 * have been recorded, and resetState clears them again.
 */
package com.teltenix.reporter.event;

import android.view.View;

import com.teltenix.model.AdInfo2;
import com.teltenix.model.AdMaterial;
import com.teltenix.net.bean.AdResponseData;
import com.teltenix.net.bean.BootAdBean;
import com.teltenix.reporter.ReportBuilder;
import com.teltenix.tracking.AdRequest;

import java.util.List;

public class ReportDelegate implements AdReportListener, FlowReportListener {
    /**
     * Target of every AdReportListener callback; it is null when the delegate is built with only a
     * FlowReportListener.
     */
    public AdReportListener listener;
    /**
     * Target of the flow callbacks; it is null when the delegate is built with only an
     * AdReportListener.
     */
    public FlowReportListener flowListener;
    /**
     * Set by reportFinish. reportOpen stays silent while it is null or reports muted.
     */
    public AdRequest playState;
    /**
     * Last response that passed isValid in reportPlay or reportPause. An invalid response leaves
     * the previous value in place.
     */
    public AdResponseData lastRequest;

    public ReportDelegate(AdReportListener listener) {
        this.listener = listener;
    }

    public ReportDelegate(FlowReportListener flowListener) {
        this.flowListener = flowListener;
    }

    /**
     * With both targets set, ad callbacks and flow callbacks each reach a listener.
     */
    public ReportDelegate(AdReportListener listener, FlowReportListener flowListener) {
        this.listener = listener;
        this.flowListener = flowListener;
    }

    @Override
    public void reportOpen(AdResponseData adResponseData) {
        // The argument is ignored and the stored lastRequest is forwarded instead. This happens
        // only when playState exists and is not muted and a flowListener is set.
        if (lastRequest != null && playState != null && !playState.isMuted() && flowListener != null) {
            flowListener.reportOpen(lastRequest);
        }
    }

    @Override
    public void reportFinish(AdResponseData adResponseData) {
        // Recorded before forwarding, even when there is no flowListener, so a later reportOpen
        // can check muting. adResponseData must be non-null.
        playState = adResponseData.getRequest();
        if (flowListener != null) {
            flowListener.reportFinish(adResponseData);
        }
    }

    @Override
    public void reportPlay(AdResponseData adResponseData) {
        // An invalid response is still forwarded, but it does not replace lastRequest.
        if (adResponseData.isValid()) {
            lastRequest = adResponseData;
        }
        if (flowListener != null) {
            flowListener.reportPlay(adResponseData);
        }
    }

    @Override
    public void reportPause(AdResponseData adResponseData) {
        // Same rule as reportPlay: only valid responses are stored for reportOpen.
        if (adResponseData.isValid()) {
            lastRequest = adResponseData;
        }
        if (flowListener != null) {
            flowListener.reportPause(adResponseData);
        }
    }

    @Override
    public void reportSeek(AdResponseData adResponseData) {
        // Seek and close change no stored state.
        if (flowListener != null) {
            flowListener.reportSeek(adResponseData);
        }
    }

    @Override
    public void reportClose(AdResponseData adResponseData) {
        if (flowListener != null) {
            flowListener.reportClose(adResponseData);
        }
    }

    @Override
    public void reportPlayEvent(int action, AdMaterial adMaterial, ReportBuilder reportBuilder) {
        // Each ad callback from here on is a plain null-checked pass-through to listener.
        if (listener != null) {
            listener.reportPlayEvent(action, adMaterial, reportBuilder);
        }
    }

    @Override
    public void reportAdEvent(int action, AdInfo2 adInfo, ReportBuilder reportBuilder) {
        if (listener != null) {
            listener.reportAdEvent(action, adInfo, reportBuilder);
        }
    }

    @Override
    public void reportAdShow(AdInfo2 adInfo) {
        if (listener != null) {
            listener.reportAdShow(adInfo);
        }
    }

    @Override
    public void reportProgress(AdInfo2 adInfo, int position, int total, boolean isPaused) {
        if (listener != null) {
            listener.reportProgress(adInfo, position, total, isPaused);
        }
    }

    @Override
    public void reportAdLost(AdInfo2 adInfo, int action, String reason, long reasonDuration, ReportBuilder reportBuilder) {
        if (listener != null) {
            listener.reportAdLost(adInfo, action, reason, reasonDuration, reportBuilder);
        }
    }

    @Override
    public void reportAdStart(AdInfo2 adInfo, ReportBuilder reportBuilder) {
        if (listener != null) {
            listener.reportAdStart(adInfo, reportBuilder);
        }
    }

    @Override
    public void reportAdTimed(AdInfo2 adInfo, String str, int position) {
        if (listener != null) {
            listener.reportAdTimed(adInfo, str, position);
        }
    }

    @Override
    public void reportAdRange(AdInfo2 adInfo, String str, int position, int tag) {
        if (listener != null) {
            listener.reportAdRange(adInfo, str, position, tag);
        }
    }

    @Override
    public void reportAdUrls(AdInfo2 adInfo, String str, ReportBuilder reportBuilder) {
        if (listener != null) {
            listener.reportAdUrls(adInfo, str, reportBuilder);
        }
    }

    @Override
    public void reportBootAdShow(BootAdBean bootAdBean, View ballVideoView) {
        if (listener != null) {
            listener.reportBootAdShow(bootAdBean, ballVideoView);
        }
    }

    @Override
    public void reportBootAdEvent(BootAdBean bootAdBean, ReportBuilder reportBuilder) {
        if (listener != null) {
            listener.reportBootAdEvent(bootAdBean, reportBuilder);
        }
    }

    @Override
    public void reportUrl(String url) {
        // Passes the URL on as is. When listener is a BaseAdReporter, a null URL is dropped there.
        if (listener != null) {
            listener.reportUrl(url);
        }
    }

    @Override
    public void reportUrls(List urls) {
        // AdEventReporter sends the URL list for each event key through here.
        if (listener != null) {
            listener.reportUrls(urls);
        }
    }

    @Override
    public void reportAdClosed(AdInfo2 adInfo) {
        if (listener != null) {
            listener.reportAdClosed(adInfo);
        }
    }

    @Override
    public void reportAdClick(AdInfo2 adInfo, ReportBuilder reportBuilder) {
        if (listener != null) {
            listener.reportAdClick(adInfo, reportBuilder);
        }
    }

    @Override
    public void reportBootAdClick(BootAdBean bootAdBean, ReportBuilder reportBuilder) {
        if (listener != null) {
            listener.reportBootAdClick(bootAdBean, reportBuilder);
        }
    }

    @Override
    public void reportAdPause(AdInfo2 adInfo, ReportBuilder reportBuilder) {
        if (listener != null) {
            listener.reportAdPause(adInfo, reportBuilder);
        }
    }

    @Override
    public void reportAdResume(AdInfo2 adInfo, ReportBuilder reportBuilder) {
        if (listener != null) {
            listener.reportAdResume(adInfo, reportBuilder);
        }
    }

    @Override
    public void reportAdComplete(AdInfo2 adInfo, ReportBuilder reportBuilder) {
        if (listener != null) {
            listener.reportAdComplete(adInfo, reportBuilder);
        }
    }

    @Override
    public void reportAdSkip(AdInfo2 adInfo, ReportBuilder reportBuilder) {
        if (listener != null) {
            listener.reportAdSkip(adInfo, reportBuilder);
        }
    }

    @Override
    public void reportAdMute(AdInfo2 adInfo, ReportBuilder reportBuilder) {
        if (listener != null) {
            listener.reportAdMute(adInfo, reportBuilder);
        }
    }

    @Override
    public void reportAdFullscreen(AdInfo2 adInfo, ReportBuilder reportBuilder) {
        if (listener != null) {
            listener.reportAdFullscreen(adInfo, reportBuilder);
        }
    }

    @Override
    public void reportAdDownload(AdInfo2 adInfo, ReportBuilder reportBuilder) {
        if (listener != null) {
            listener.reportAdDownload(adInfo, reportBuilder);
        }
    }

    @Override
    public void reportAdEnd(AdInfo2 adInfo, ReportBuilder reportBuilder) {
        if (listener != null) {
            listener.reportAdEnd(adInfo, reportBuilder);
        }
    }

    /**
     * Clears the state that reportOpen depends on, so no open report goes out until reportFinish
     * and a valid reportPlay or reportPause have run again. Holds this object's monitor while
     * clearing.
     */
    public synchronized void resetState() {
        playState = null;
        lastRequest = null;
    }
}
