/*
 * Wraps a list of AdInfo items with a version, which defaults to 1, and a total count. total is
 * only changed through setTotal or direct writes. addItem does not update it, so total can differ
 * from items.size().
 */
package com.teltenix.model;

import java.util.ArrayList;
import java.util.List;

public class AdList {
    public int version = 1;
    public int total;
    public List<AdInfo> items = new ArrayList<>();

    public AdList() {
    }

    public List<AdInfo> getItems() {
        return items;
    }

    public int getVersion() {
        return version;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Setting items to null makes a later addItem throw NullPointerException.
     */
    public void setItems(List<AdInfo> items) {
        this.items = items;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void addItem(AdInfo ad){
        items.add(ad);
    }
}
