package com.teltenix.net;

import android.content.Context;

import com.teltenix.reporter.event.DefaultAdReporter;
import com.teltenix.reporter.event.ReportDelegate;
import com.teltenix.reporter.event.RequestReporter;

/**
 * Holds the SDK's one {@link ReportDelegate}: per-ad reports go to a DefaultAdReporter, request
 * flow reports to a RequestReporter, both on the application context.
 */
public class AdsRequestManager {

    public static volatile AdsRequestManager instance;

    public final ReportDelegate reportDelegate;

    public AdsRequestManager(Context context) {
        reportDelegate = new ReportDelegate(new DefaultAdReporter(context), new RequestReporter(context));
    }

    /**
     * Later calls return the first instance and ignore their context.
     */
    public static AdsRequestManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AdsRequestManager.class) {
                if (instance == null) {
                    instance = new AdsRequestManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public ReportDelegate getReportDelegate() {
        return reportDelegate;
    }
}
