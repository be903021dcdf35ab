/*
 * Holds the codes and event names used by tracking. It defines a code base, two player codes,
 * three string values, negative status codes for cancelled, failed and aborted, and 200 for
 * success. EventName holds the event strings that name each monitoring report. All members are
 * compile-time constants with no behaviour.
 */
package com.teltenix.tracking;

public class TrackingConstants {

    public static final int CODE_BASE = 100000;

    public static final int CODE_PLAYER_ERROR = 4580;

    public static final int CODE_PLAYER_FATAL = 4590;

    /**
     * These values are strings, declared out of order, so they only match through equals and never
     * through a numeric comparison.
     */
    public static final String VALUE_TWO = "2";

    public static final String VALUE_ONE = "1";

    public static final String VALUE_THREE = "3";

    /**
     * The failure codes are negative: -1 failed, -2 aborted, -5 cancelled. -3 and -4 have no
     * constants. Success is the positive 200.
     */
    public static final int CODE_CANCELLED = -5;

    public static final int CODE_FAILED = -1;

    public static final int CODE_ABORTED = -2;

    public static final int CODE_OK = 200;



    /**
     * 监测上报事件名
     */
    public static final class EventName{
        /**
         * The values differ in case: only EVENT_TRACE starts with a capital letter ("Trace"), and
         * the rest use lower camel case. Matching with equals needs them exactly as written.
         */
        public static final String EVENT_START = "start";//创意开始播放事件
        public static final String EVENT_FIRST_QUARTILE = "firstQuartile";//播放超过25%事件
        public static final String EVENT_MIDPOINT = "midpoint"; //播放超过50%事件
        public static final String EVENT_THIRD_QUARTILE = "thirdQuartile"; //播放超过75%事件
        public static final String EVENT_COMPLETE = "complete"; //创意广告自然播放完成
        public static final String EVENT_VIEW = "view"; //广告曝光上报
        public static final String EVENT_CLOSE = "close" ;//广告关闭事件
        public static final String EVENT_SKIP = "skip" ; //广告跳过事件
        public static final String EVENT_CLICK = "click" ; //广告点击事件
        public static final String EVENT_CONVERT = "convert" ; //广告转化事件
        public static final String EVENT_MUTE = "mute" ;//广告静音事件
        public static final String EVENT_UNMUTE = "unmute" ;//广告取消静音事件
        public static final String EVENT_FB = "fb" ;//用户反馈
        public static final String EVENT_ERR = "err";//错误上报
        public static final String EVENT_FAVOR = "favor" ;//点赞
        public static final String EVENT_TRACE = "Trace" ;//链路上报
        public static final String EVENT_FULL = "full" ;//全屏上报
        public static final String EVENT_LAND_CLOSE = "landClose" ;//落地页关闭
        public static final String EVENT_LAND_CLICK = "landClick" ; //落地页点击
    }

}
