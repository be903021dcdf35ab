/*
 * Field-backed AdConfig in which every setting is a public field with a plain getter and setter.
 * The defaults describe a full-width, wrap-content, visible and clickable slot that asks for one
 * ad. The container is the only value held through a WeakReference, so the config does not keep
 * the host's container alive, while the display and detail views are held strongly. Fluent setters
 * return this so they can be chained.
 */
package com.teltenix.ads.api.loader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.teltenix.ads.api.AdsListener;
import com.teltenix.ads.api.adview.AdSlot;
import com.teltenix.boot.AdViewController;
import com.teltenix.tracking.AdRequest;

import java.lang.ref.WeakReference;

public class AdViewConfig implements AdConfig {
    /**
     * 广告位ID
     */
    public String adId;

    /**
     * 广告类型
     */
    public String adType;

    /**
     * 广告ViewController的extra参数
     */
    public AdRequest adExtra;

    public AdsListener listener;

    /**
     * 广告Controller
     */
    public AdViewController adMaterial;
    /**
     * Set and read only through setAdMaterialBackup and getAdMaterialBackup; it is separate from
     * adMaterial.
     */
    public AdViewController adMaterialBackup;

    /**
     * Stays null until setContainer is called; read it through getContainer, which handles both
     * the null reference and a collected group.
     */
    public WeakReference<ViewGroup> containerRef;

    /**
     * 广告展示view
     */
    public View view;

    /**
     * 广告详情页view
     */
    public View detailView;


    /**
     * Defaults to MATCH_PARENT, with height defaulting to WRAP_CONTENT, until setWidth or
     * setHeight changes them.
     */
    public int width = FrameLayout.LayoutParams.MATCH_PARENT;

    public int height = FrameLayout.LayoutParams.WRAP_CONTENT;

    /**
     * Stays 0 until setGravity is called.
     */
    public int gravity;

    /**
     * Count of ads per request; 1 unless setAdNum changes it.
     */
    public int adNum = 1;


    public boolean visible = true;

    public boolean clickable = true;

    public AdSlot adView;


    @Override
    public View getView(){
        if(view!= null ) {
            return view;
        }
        return null;
    }

    /**
     * Delegates to setAdExtra, whose AdViewConfig result is returned here as AdConfig.
     */
    @Override
    public AdConfig withAdExtra(AdRequest adExtra) {
        return setAdExtra(adExtra);
    }

    public int getHeight() {
        return height;
    }

    public int getGravity() {
        return gravity;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isClickable() {
        return clickable;
    }

    public View getDetailView() {
        return detailView == null ? null : detailView;
    }

    public AdsListener getListener() {
        return listener;
    }

    public String getAdId() {
        return adId;
    }

    public String getAdType() {
        return adType;
    }

    public AdRequest getAdExtra() {
        return adExtra;
    }

    public AdViewController getAdMaterial() {

        return adMaterial;
    }

    @Override
    public AdViewController getAdMaterialBackup() {
        return adMaterialBackup;
    }

    @Override
    public ViewGroup getContainer() {

        // Null both before setContainer has run and once the referenced group has been
        // garbage-collected.
        return containerRef != null ? containerRef.get() : null;
    }

    public AdSlot getAdView() {
        return adView;
    }

    @Override
    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    @Override
    public void setView(View view) {
        this.view = view;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public void setAdNum(int adNum) {
        this.adNum = adNum;
    }

    public AdConfig setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public AdConfig setClickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    public AdConfig setAdId(String adId) {
        this.adId = adId;
        return this;
    }

    public void setDetailView(View detailView) {
        this.detailView = detailView;
    }

    public AdViewConfig setListener(AdsListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * This string is what AdsFactory.createAdView switches on, so it must be set before the
     * factory is called.
     */
    public AdConfig withAdType(String adType) {
        this.adType = adType;
        return this;
    }

    public AdViewConfig setAdExtra( AdRequest adExtra) {
        this.adExtra = adExtra;
        return this;
    }

    public void setAdMaterialBackup(AdViewController adMaterialBackup){
        this.adMaterialBackup = adMaterialBackup;
    }


    public void setAdMaterial(AdViewController controller) {
        this.adMaterial = controller;
    }

    /**
     * Each call replaces the old reference. Passing null stores a reference to null, which
     * getContainer then returns.
     */
    public void setContainer(ViewGroup container) {
        containerRef = new WeakReference<ViewGroup>(container);
    }
    public AdConfig setAdView(AdSlot adView) {
        this.adView = adView;
        return this;
    }
}
