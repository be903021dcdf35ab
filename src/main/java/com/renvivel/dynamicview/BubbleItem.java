/*
 * Plain data holder for one bubble: a type plus title, icon URL, image URL, caption and left-side
 * text. Each setter returns this, so calls can be chained, as in new
 * BubbleItem().setType(1).setTitle(title).
 */
package com.renvivel.dynamicview;

public class BubbleItem {
    public String title;
    public String iconUrl;
    public String imageUrl;
    public String caption;
    public String leftText;

    /**
     * Fields that are never set stay null, and type stays 0.
     */
    public int type;

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCaption() {
        return caption;
    }

    public String getLeftText() {
        return leftText;
    }

    public BubbleItem setType(int type) {
        this.type = type;
        return this;
    }

    public BubbleItem setIconUrl(String url) {
        iconUrl = url;
        return this;
    }

    public BubbleItem setImageUrl(String url) {
        imageUrl = url;
        return this;
    }

    public BubbleItem setCaption(String caption) {
        this.caption = caption;
        return this;
    }

    public BubbleItem setLeftText(String text) {
        leftText = text;
        return this;
    }

    public BubbleItem setTitle(String title) {
        this.title = title;
        return this;
    }
}
