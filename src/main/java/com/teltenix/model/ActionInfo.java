package com.teltenix.model;

import java.util.List;

/**
 * One vote option of a {@link CompanionAd}: its text, image, vote count and vote URL.
 */
public class ActionInfo {
    public String content;
    public String image;
    /**
     * VastParser stores 1 when the Counter text is missing or not a number.
     */
    public int counter = 1;
    /**
     * Called when the option is chosen: reported as the deep link and sent as a signed GET.
     */
    public String voteUri;
    /**
     * True for the option the user chose.
     */
    public boolean selected = false;
    /**
     * True for every option of a list once a vote has been cast on it; see markSelected.
     */
    public boolean voted = false;

    /**
     * Marks every option of the list as voted, so the views show the results. Null entries are
     * skipped.
     */
    public static void markSelected(List<ActionInfo> actions) {
        if (actions == null) {
            return;
        }
        for (ActionInfo action : actions) {
            if (action != null) {
                action.voted = true;
            }
        }
    }

    public String getTitle() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public void setVoteUri(String voteUri) {
        this.voteUri = voteUri;
    }

    public String getReportUrl() {
        return voteUri;
    }

    public boolean isVoted() {
        return voted;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
