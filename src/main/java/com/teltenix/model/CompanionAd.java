package com.teltenix.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Vote companion of a native or float ad: a title, colour, banner image, icon and the vote
 * options. VastParser fills it from a Vote or VoteNative element; the vote views read it.
 */
public class CompanionAd {
    public String title;
    public String color;
    /**
     * Banner image URL, read back through getImageUrl.
     */
    public String banner;
    /**
     * Icon URL, read back through getLogoUrl.
     */
    public String icon;
    /**
     * Nothing sets it, so a companion is never compact.
     */
    public boolean compact = false;
    public boolean selected = false;
    public final List<ActionInfo> actions = new ArrayList<>();

    /**
     * Null options are ignored.
     */
    public void addVoteOption(ActionInfo option) {
        if (option != null) {
            actions.add(option);
        }
    }

    public List<ActionInfo> getActions() {
        return actions;
    }

    public boolean isCompact() {
        return compact;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getImageUrl() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getLogoUrl() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Set once the user has voted on this companion.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
