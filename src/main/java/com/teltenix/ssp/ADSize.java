package com.teltenix.ssp;

/**
 * Size of a template ad view in px.
 */
public class ADSize {

    public int width;
    public int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
