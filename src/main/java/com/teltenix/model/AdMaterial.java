/*
 * Holds the data for one media file of an ad: name, URL, checksum, format, codec, size, duration,
 * quality, bitrate, file size, ordering and priority values, a cover, a landing page and extra
 * text. All seventeen fields are public and each also has a getter and setter, so both routes read
 * and write the same state. Nothing is validated or derived, so values are stored exactly as
 * given, including null strings and negative numbers.
 */
package com.teltenix.model;

public class AdMaterial {

    public String name;

    public String url;

    /**
     * The checksum is stored exactly as given; this class does no hashing or comparison with
     * downloaded data.
     */
    public String md5;

    public String format;

    public String codec;

    public String extra;

    public String cover;

    public int width;

    public int height;

    public int duration;

    public int quality;

    public String landingPage;

    /**
     * sortOrder and priority are independent ints, and this class defines no ordering between them
     * or between instances.
     */
    public int sortOrder;

    public int priority;

    public int bitrate;

    /**
     * The file size is an int, so values above Integer.MAX_VALUE, about 2 GiB in bytes, cannot be
     * stored.
     */
    public int fileSize;

    /**
     * Starts false and changes only through setSelected or a direct field write.
     */
    public boolean selected = false;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    public String getFormat() {
        return format;
    }

    public String getCodec() {
        return codec;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getDuration() {
        return duration;
    }

    public int getQuality() {
        return quality;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public int getPriority() {
        return priority;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getFileSize() {
        return fileSize;
    }

    public String getExtra()
    {
        return extra;
    }

    public String getCover()
    {
        return cover;
    }

    public String getLandingPage()
    {
        return landingPage;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setCover(String cover)
    {
        this.cover = cover;
    }

    public void setLandingPage(String landingPage)
    {
        this.landingPage = landingPage;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
