package com.teltenix.net.bean;

import java.util.List;

/**
 * The landing-page report URLs of one ad: the report lists are sent by the SDK, the track lists
 * go through the measurement tracker. Any list may be null.
 */
public class LandingUrls {
    public List<String> landingReportUrls;
    public List<String> closeReportUrls;
    public List<String> landingTrackUrls;
    public List<String> closeTrackUrls;

    public LandingUrls(List<String> landingReportUrls, List<String> closeReportUrls,
                       List<String> landingTrackUrls, List<String> closeTrackUrls) {
        this.landingReportUrls = landingReportUrls;
        this.closeReportUrls = closeReportUrls;
        this.landingTrackUrls = landingTrackUrls;
        this.closeTrackUrls = closeTrackUrls;
    }

    public List<String> getLandingReportUrls() {
        return landingReportUrls;
    }

    public List<String> getCloseReportUrls() {
        return closeReportUrls;
    }

    public List<String> getLandingTrackUrls() {
        return landingTrackUrls;
    }

    public List<String> getCloseTrackUrls() {
        return closeTrackUrls;
    }
}
