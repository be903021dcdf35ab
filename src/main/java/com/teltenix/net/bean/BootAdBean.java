package com.teltenix.net.bean;

import com.renvivel.netlib.json.JsonInterface;

import java.util.List;

/**
 * The boot (splash) ad reply of /json/app/boot: the envelope's data holds {"data": {...}}.
 */
public class BootAdBean implements JsonInterface {

    public DataBean data;

    /**
     * One boot ad. Field names follow the server's JSON keys.
     */
    public static class DataBean implements JsonInterface {
        /**
         * "1" image, "2" video, "3" third-party (gdt) ad.
         */
        public String type;
        /**
         * Image or video URL; for type "3" an sdk://gdt address.
         */
        public String url;
        public List<String> impression;
        public List<String> click;
        public List<String> close;
        public List<String> landClick;
        public List<String> landClose;
        public List<String> firstQuartile;
        public List<String> midpoint;
        public List<String> thirdQuartile;
        public List<String> complete;
        public List<String> backup_url;
        /**
         * Error report template with [ERRORCODE].
         */
        public String err;
        /**
         * 1 sends the reports through the tracker without a view, 3 with the view, else directly.
         */
        public int sdk;
        /**
         * 1 adds the tracker's marker to the tracked URLs.
         */
        public int mk;
        /**
         * Seconds the ad is shown.
         */
        public int duration;
        public int real_time_switch;
        /**
         * 1 asks before leaving the app.
         */
        public int confirm;
        public String advertiser;
        public String jumpKind;
        /**
         * How a click opens: otherapp, videoplayer, webview or browser.
         */
        public String jump_type;
        public String jumpId;
        public String childId;
        public String mid;
        public String pageUrl;
        public String transfer;
        public List<String> jump_val;
        /**
         * Set once the impression has been reported.
         */
        public boolean hasExposed;
    }
}
