/*
 * Collects ad content in stages. Each appendUrl call copies the click-through and tracking URLs
 * into the current AdContent, stores the given URL as its link or click URL depending on the
 * stage, and advances the stage. addItem then routes items into firstItems while the stage is 1
 * and into secondItems while it is 2, so the order of calls decides where each item lands.
 */
package com.teltenix.model;

import com.renvivel.dynamicview.AdContent;

import java.util.ArrayList;
import java.util.List;

public class AdViewModel {
    /**
     * Counts appendUrl calls, starting at 0, and is never reset here.
     */
    public int stage = 0;

    public AdContent currentItem = new AdContent("");

    public String clickThroughUrl;

    public String trackingUrl;

    public List<AdContent> firstItems;

    public List<AdContent> secondItems;

    /**
     * Example: appendUrl("a") at stage 0 sets the link to "a" and moves to stage 1. appendUrl("b")
     * then sets the click URL to "b" and moves to stage 2. A third call only re-copies the two
     * URLs and moves to stage 3. The subtitle and name are copied at call time, so later setter
     * calls reach currentItem only on the next appendUrl.
     */
    public void appendUrl(String url){

        currentItem.setSubtitle(clickThroughUrl);
        currentItem.setName(trackingUrl);
        if (stage == 0) {
            currentItem.setLink(url);
        }else if (stage == 1){
            currentItem.setClickUrl(url);
        }
        stage ++;

    }

    public void setClickThroughUrl(String clickThroughUrl) {
        this.clickThroughUrl = clickThroughUrl;
    }

    public void setTrackingUrl(String trackingUrl) {
        this.trackingUrl = trackingUrl;
    }

    public List<AdContent> getSecondItems() {
        return secondItems;
    }

    public AdContent getCurrentItem() {
        return currentItem;
    }

    public String getTrackingUrl() {
        return trackingUrl;
    }

    public List<AdContent> getFirstItems() {
        return firstItems;
    }

    public void setSecondItems(List<AdContent> secondItems) {
        this.secondItems = secondItems;
    }

    public void setCurrentItem(AdContent currentItem) {
        this.currentItem = currentItem;
    }

    /**
     * Items arriving at stage 0, or at stage 3 and above, are dropped without notice. Both lists
     * are created on first use, so their getters return null until then.
     */
    public void addItem(AdContent item) {
        if (stage == 1) {
            if (firstItems == null) {
                firstItems = new ArrayList<>();
            }
            firstItems.add(item);
        }else if (stage == 2){
            if (secondItems == null) {
                secondItems = new ArrayList<>();
            }
            secondItems.add(item);
        }
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    public void setFirstItems(List<AdContent> firstItems) {
        this.firstItems = firstItems;
    }
}
