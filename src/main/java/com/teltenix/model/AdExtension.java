/*
 * Holds one free-form string of ad extension data behind a plain getter and setter.
 */
package com.teltenix.model;

/**
 * 广告扩展信息类
 */
public class AdExtension {
    public String extensionData;

    public String getExtensionData() {
        return this.extensionData;
    }

    public void setExtensionData(String data) {
        this.extensionData = data;
    }
}
