/*
 * A mutable holder for one report's data: URLs, type, ids, action, click position, an optional
 * view and an enabled flag. Each setter except setEnabled returns this, so calls can be chained,
 * and the public fields can also be set directly. No field is validated.
 */
package com.teltenix.reporter;

import android.view.View;

import com.renvivel.mgutil.ClickPosition;

import java.lang.ref.WeakReference;

/**
 * 上报信息的构造类
 */

public class ReportBuilder {
    public ClickPosition dataSource ;
    public String url ;
    public String trackUrl;
    public String type ;
    /**
     * extra starts null and enabled starts false; every other field keeps the Java default until
     * set.
     */
    public String extra = null;
    public String adId ;
    public String action ;
    public String messageId ;
    public String taskId ;
    public String sourceId ;
    /**
     * Held weakly so the builder does not keep the view alive; getView returns null once it is
     * collected or if none was set.
     */
    public WeakReference<View> view ;

    public boolean enabled = false;
    public String getUrl() {
        return url;
    }

    public ClickPosition getDataSource() {
        return dataSource;
    }

    public String getTrackUrl() {
        return trackUrl;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public View getView() {
        return this.view != null ? this.view.get() : null;
    }

    public String getType() {
        return type;
    }

    public String getExtra() {
        return extra;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getAdId() {
        return adId;
    }

    public String getAction() {
        return action;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getMessageId() {
        return messageId;
    }

    public ReportBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public ReportBuilder setTrackUrl(String trackUrl) {
        this.trackUrl = trackUrl;
        return this;
    }

    public ReportBuilder setType(String type) {
        this.type = type;
        return this;
    }

    public ReportBuilder setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    public ReportBuilder setAdId(String adid) {
        this.adId = adid;
        return this;
    }

    public ReportBuilder setAction(String action) {
        this.action = action;
        return this;
    }

    public ReportBuilder setMessageId(String messageId) {
        this.messageId = messageId;
        return this;
    }

    public ReportBuilder setSourceId(String sourceId) {
        this.sourceId = sourceId;
        return this;
    }

    public ReportBuilder setDataSource(ClickPosition dataSource) {
        this.dataSource = dataSource;
        return this;
    }

    public ReportBuilder setTaskId(String taskId) {
        this.taskId = taskId;
        return this;
    }

    /**
     * Returns void, so it ends a call chain.
     */
    public void setEnabled(boolean enabled){
        this.enabled = enabled ;
    }

    public ReportBuilder setView(View view) {
        // A null view is ignored, so any previously set view stays in place rather than being
        // cleared.
        if (view != null) {
            this.view = new WeakReference<>(view);
        }
        return this;
    }

}
