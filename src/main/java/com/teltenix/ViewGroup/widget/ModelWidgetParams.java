/*
 * Widget parameters that also carry an AdMaterial, which ImageWidget reads for its orientation
 * layout. Each inherited setter is overridden to delegate to a with-method returning
 * ModelWidgetParams, so chained calls keep the subclass type.
 */
package com.teltenix.ViewGroup.widget;

import android.view.ViewGroup;

import com.teltenix.model.AdMaterial;

/**
 * ModelWidgetParams
 * 动态广告参数类
 */



public class ModelWidgetParams extends WidgetParams {
    public AdMaterial model;

    public AdMaterial getModel() {
        return model;
    }

    public ModelWidgetParams setModel(AdMaterial model) {
        this.model = model;
        return this;
    }

    @Override
    public WidgetParams setUrl(String url) {
        return withUrl(url);
    }

    public ModelWidgetParams withUrl(String url) {
        // Calls the parent setter directly, so this does not loop back through the overridden
        // setUrl.
        super.setUrl(url);
        return this;
    }

    @Override
    public WidgetParams setDelay(int delay) {
        return withDelay(delay);
    }
    public ModelWidgetParams withDelay(int delay) {
        // The cast holds because the parent setter returns this.
        return (ModelWidgetParams) super.setDelay(delay);
    }


    @Override
    public WidgetParams setDuration(int duration) {
        return withDuration(duration);
    }
    public ModelWidgetParams withDuration(int duration) {
        return (ModelWidgetParams) super.setDuration(duration);
    }

    @Override
    public WidgetParams setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        return withLayoutParams(layoutParams);
    }
    public ModelWidgetParams withLayoutParams(ViewGroup.LayoutParams layoutParams) {
        return (ModelWidgetParams) super.setLayoutParams(layoutParams);
    }
}
