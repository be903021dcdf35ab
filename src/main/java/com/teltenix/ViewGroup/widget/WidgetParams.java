/*
 * Settings shared by all widgets: delay, duration, image URL and layout params. The setters return
 * this for chaining, and subclasses override them to narrow the return type.
 */
package com.teltenix.ViewGroup.widget;

import android.view.ViewGroup;

/**
 * WidgetParams
 * Widget参数类
 */



public class WidgetParams {
    public int delay;
    public int duration=DEFAULT_DURATION;
    /**
     * 65535 ticks; CreativeWidget ends a widget when its elapsed tick count reaches duration.
     */
    public final static int DEFAULT_DURATION=0xFFFF;

    public String getUrl() {
        return url;
    }

    public int getDuration() {
        return duration;
    }

    public WidgetParams setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public ViewGroup.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    public WidgetParams setUrl(String url) {
        this.url = url;
        return this;
    }

    public String url;

    public WidgetParams setDelay(int delay) {
        this.delay = delay;
        return this;
    }

    public int getDelay() {
        return delay;
    }

    /**
     * CreativeWidget keeps this reference in bindParams, so later edits to the object reach the
     * bound widget.
     */
    public ViewGroup.LayoutParams layoutParams;

    public WidgetParams setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
        return this;
    }
}
