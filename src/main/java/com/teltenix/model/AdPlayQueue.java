/*
 * Tracks playback through a list of ExtendedAdInfo: an index and count, the AdSlot now showing,
 * and a timestamp. isExpired measures age against that timestamp with a fixed five-second window,
 * and updateTimestamp restarts the window.
 */
package com.teltenix.model;

import com.teltenix.ads.api.adview.AdSlot;

import java.util.List;

public class AdPlayQueue {
    public int index;
    public int count;
    public long lastTime = 0;
    public AdSlot currentAd;
    public List<ExtendedAdInfo> items;

    /**
     * index and count start at 0, and the list is kept as the same reference that was passed in.
     */
    public AdPlayQueue(List<ExtendedAdInfo> items) {
        this.items = items;
        lastTime = 0;
    }

    public AdSlot getCurrentAd() {
        return currentAd;
    }

    public int getIndex() {
        return index;
    }

    public int getCount() {
        return count;
    }

    public List<ExtendedAdInfo> getItems() {
        return items;
    }

    public void updateTimestamp(){
        lastTime = System.currentTimeMillis();
    }

    /**
     * While lastTime is still 0 from the constructor, this returns true until updateTimestamp
     * runs. After updateTimestamp at time t, it is false through t+5000 ms and true from t+5001
     * onward.
     */
    public boolean isExpired(){
        return System.currentTimeMillis() - lastTime > 5000;
    }

    public AdPlayQueue setCurrentAd(AdSlot currentAd) {
        this.currentAd = currentAd;
        return this;
    }

    public AdPlayQueue setCount(int count) {
        this.count = count;
        return this;
    }

    public AdPlayQueue setIndex(int index) {
        this.index = index;
        return this;
    }

    public void setItems(List<ExtendedAdInfo> items) {
        this.items = items;
    }
}
