/*
 * Holds one ad content item (name, image, text, subtitle, link and click URL), built through
 * chainable setters that each return the same instance. The constructor maps the type string to
 * typeCode: "text" gives 1, "image" gives 2, and anything else, including null or empty, keeps the
 * default 3. setContent then routes a single content string into text or image according to that
 * code.
 */
package com.renvivel.dynamicview;

import android.text.TextUtils;

public class AdContent {
    public String name;
    public String type;
    public String image;
    public String text;
    /**
     * Starts as MGMI_CONTENT_ALL (3) and is changed only by the constructor, so it is fixed once
     * the object exists.
     */
    public int typeCode = 3;
    public static final int MGMI_CONTENT_ALL = 3;
    public static final int MGMI_CONTENT_TEXT = 1;
    public static final int MGMI_CONTENT_IMAGE = 2;
    public String subtitle;
    public String link;
    public String clickUrl;

    public AdContent(String type) {
        this.type = type;
        if(!TextUtils.isEmpty(type)){
            if(type.equals("text")){
                typeCode = MGMI_CONTENT_TEXT;
            }else if(type.equals("image")){
                typeCode = MGMI_CONTENT_IMAGE;
            }

        }
    }
    public AdContent setSubtitle(String subtitle){
        this.subtitle = subtitle;
        return this;
    }

    public String getSubtitle() {
        return subtitle;
    }
    public AdContent setName(String name){
        this.name = name;
        return this;
    }
    public AdContent setImage(String image){
        this.image = image;
        return this;
    }
    public AdContent setLink(String link) {
        this.link = link;
        return this;
    }
    public AdContent setClickUrl(String url){
        this.clickUrl = url;
        return this;
    }
    // Stores the content as text or image depending on the content type
    public AdContent setContent(String content){
        if(typeCode == MGMI_CONTENT_TEXT){
            this.text = content;
        }else if(typeCode == MGMI_CONTENT_IMAGE){
            this.image = content;
        }
        return this;
    }

    public String getText() {
        return text;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public String getLink() {
        return link;
    }

    public String getClickUrl() {
        return clickUrl;
    }
}
