/*
 * Holds a click's position inside the ad and on the screen as whole pixels.
 */
package com.renvivel.mgutil;

/**
 * 点击位置（广告内坐标和屏幕坐标，单位px），用于上报点击宏
 */
public class ClickPosition {

    public int adX;//广告内x
    public int adY;//广告内y
    public int deviceX;//屏幕x
    public int deviceY;//屏幕y

    /*
     * @Name:构造方法，坐标取整
     **/
    public ClickPosition(float adX, float adY, float deviceX, float deviceY) {
        // The cast truncates toward zero, so 12.9 becomes 12 and -0.5 becomes 0.
        this.adX = (int) adX;
        this.adY = (int) adY;
        this.deviceX = (int) deviceX;
        this.deviceY = (int) deviceY;
    }

    public int getAdX() {
        return adX;
    }

    public int getAdY() {
        return adY;
    }

    public int getDeviceX() {
        return deviceX;
    }

    public int getDeviceY() {
        return deviceY;
    }
}
