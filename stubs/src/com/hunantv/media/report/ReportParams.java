/*
 * Stands in for the vendor video player's play-report parameters
 * (com.hunantv.media.report.ReportParams), which no registry serves. It only holds the session
 * and the video type that the player's reports would carry.
 */
package com.hunantv.media.report;

import android.content.Context;

import java.util.UUID;

public class ReportParams {

    /**
     * The kind of video a player plays.
     */
    public enum VideoType {
        AD_BOOT
    }

    private String videoSession;
    private VideoType videoType;

    /**
     * A new session id for one play: the package name and a random id.
     */
    public static String createSessionID(Context context) {
        String pkg = context == null ? "" : context.getPackageName();
        return pkg + "_" + UUID.randomUUID().toString().replace("-", "");
    }

    public ReportParams setVideoSession(String videoSession) {
        this.videoSession = videoSession;
        return this;
    }

    public ReportParams setVideoType(VideoType videoType) {
        this.videoType = videoType;
        return this;
    }
}
