/*
 * Declares the six flow events that are reported with an AdResponseData. RequestReporter sends
 * each one as a URL, and ReportDelegate forwards them.
 */
package com.teltenix.reporter.event;

import com.teltenix.net.bean.AdResponseData;

public interface FlowReportListener<T extends AdResponseData> {
    void reportOpen(AdResponseData adResponseData);

    void reportFinish(AdResponseData adResponseData);

    void reportPlay(AdResponseData adResponseData);

    void reportPause(AdResponseData adResponseData);

    void reportSeek(AdResponseData adResponseData);

    void reportClose(AdResponseData adResponseData);
}
