/*
 * Holds the SDK's shared constants as static finals. They cover numeric error and tracking codes,
 * message prefixes for error text, ad slot identifiers and flags, permission request codes, and
 * lifecycle states. They also hold the service hosts and paths that request URLs are built from.
 * Every value is a compile-time literal, so Java copies it into each class that uses it, and
 * changing one means recompiling those classes too.
 */
package com.teltenix.constants;

public class AdConstants {
    /**
     * Error categories sit on whole thousands and no two categories share a block: 101000 to
     * 104000 below this one, then 105000 to 108000, unknown errors at 110000, and pause, reward
     * and live at 205000 to 207000.
     */
    public static final int AD_ERROR_CODE_START = 105000;

    // 详细的分开错误码

    public static final int AD_PLAY_ERROR_CODE = 106000;

    public static final int AD_LOAD_ERROR_CODE = 107000;

    public static final int PAUSE_ERROR_CODE = 205000;

    public static final int REWARD_ERROR_CODE = 206000;

    public static final int LIVE_ERROR_CODE = 207000;

    /**
     * Each prefix ends in a dot, so a detail appended after it reads as prefix plus detail. The
     * prefixes run 700 to 707 with 704 absent.
     */
    public static final String ERROR_PREFIX_LOADING = "700.";
    public static final String ERROR_PREFIX_PLAYER = "701.";
    public static final String ERROR_PREFIX_NET = "702.";
    public static final String ERROR_PREFIX_PARSE = "703.";
    public static final String ERROR_PREFIX_TIMEOUT = "705.";
    public static final String ERROR_PREFIX_RENDER = "706.";
    public static final String ERROR_PREFIX_OTHER = "707.";

    //  通用打点开始区间码
    public static final int TRACK_CODE_BASE = 300000;

    public static final int AD_TIMEOUT_CODE = 108000;

    public static final int TRACK_CODE_START = 301000;

    public static final int TRACK_CODE_COMPLETE = 301004;
    public static final int TRACK_CODE_FULLSCREEN = 303002;
    public static final int TRACK_CODE_CONVERT = 303003;

    public static final int TRACK_CODE_MUTE = 301005;
    public static final int TRACK_CODE_UNMUTE = 301006;
    public static final int TRACK_CODE_CLOSE = 301007;
    public static final int TRACK_CODE_VIEW = 303000;
    public static final int TRACK_CODE_SKIP = 303001;

    public static final int TRACK_CODE_FIRST_QUARTILE = 300001;
    public static final int TRACK_CODE_MIDPOINT = 300002;

    public final static String BASE_URL_IP = "http://203.0.113.10";
    public static final int AD_FETCH_ERROR = 600002;

    public final static int BUFFER_SIZE = 1023;

    /**
     * Slot identifiers are strings that differ only in the last digit, so they must be compared
     * with equals and used exactly as written.
     */
    public static final String SLOT_ID_PRE = "a1001";
    public static final String SLOT_ID_PAUSE = "a1003";
    public static final String SLOT_ID_MID = "a1002";
    public static final String SLOT_ID_END = "a1005";

    public static final String SOURCE_ROOM = "sc_room";


    public static final String SDK_NAME_MGMIAD = "mgmiad";

    /**
     * All numeric codes in this class are positive, so -1 cannot collide with any of them as a
     * marker for an unset value.
     */
    public static final int NO_VALUE = -1;

    public static final String SOURCE_GDT = "gdt";

    public static final String SOURCE_GOOGLE = "google";
    /**
     * AD_FETCH_SUCCESS below has the same value, 600001, so a check against either constant also
     * matches the other.
     */
    public static final int AD_FETCH_CODE = 600001;
    /**
     * This is a String, not an int, so it can only match status text, never a numeric code.
     */
    public static final String RESULT_BAD_REQUEST = "400";
    public static final int SERVER_ERROR_CODE = 500001;
    /**
     * Step codes are consecutive, one per step number from 1 to 6, so step n is 700000 + n.
     */
    public static final int ERROR_STEP_1 = 700001;
    public static final int ERROR_STEP_2 = 700002;
    public static final int ERROR_STEP_3 = 700003;
    public static final int ERROR_STEP_4 = 700004;
    public static final int ERROR_STEP_5 = 700005;
    public static final int ERROR_STEP_6 = 700006;

    public static final int SCENE_4 = 4;
    public static final int SCENE_5 = 5;
    public static final int SCENE_6 = 6;
    public static final int SCENE_8 = 8;
    public static final int SCENE_9 = 9;

    /**
     * Request codes are written in hex. Location uses 0xA301, while camera, storage and phone run
     * 0xB301 to 0xB303. All four fit in 16 bits.
     */
    public static final int REQUEST_CODE_LOCATION = 0xA301;
    public static final int REQUEST_CODE_CAMERA = 0xB301;
    public static final int REQUEST_CODE_STORAGE = 0xB302;
    public static final int REQUEST_CODE_PHONE = 0xB303;

    /**
     * Slot flags are single-digit strings, declared out of order, and "2" has no constant.
     */
    public static final String SLOT_FLAG_3 = "3";
    public static final String SLOT_FLAG_1 = "1";
    public static final String SLOT_FLAG_5 = "5";
    public static final String SLOT_FLAG_4 = "4";
    public static final String SLOT_FLAG_6 = "6";
    public static final String SLOT_FLAG_0 = "0";

    /**
     * STATE_ON shares the value 1 with STATE_ACTIVE, so the two cannot be told apart by value.
     */
    public static final int STATE_ON = 1;
    public static final int AD_FETCH_SUCCESS = 600001;

    // 广告服务器地址
    public static final String MOBILE_API_HOST = "https://api.adhost.example";
    public static final String ADLIVE_HOST = "https://stream.adhost.example";

    public static final String PATH_APP_PLAYER = "/app/player";
    public static final String PATH_APP_REWARD = "/app/reward";
    public static final String PATH_APP_LIVE = "/app/live";

    public static final String PATH_PLAYER_LOADING = "/player/loading";

    public static final String PATH_APP_PAUSE = "/app/pause";
    public static final String MOBILE_BASE_URL = "https://api.adhost.example";

    public static final String OX_HOST = "https://track.adhost.example";

    public static final String XNET_HOST = "https://config.adhost.example";

    public static final String PATH_OFF_PLAYER = "/off/player";

    public static final String PATH_SDK_CONFIG = "/sdk/config";

    public static final String PATH_M_PAGE = "/m/page";
    public static final String PATH_BOOT = "/json/app/boot";
    // 崩溃上报地址
    public static final String CRASH_REPORT_URL = "http://crash.adhost.example/d/crash";

    /**
     * Lifecycle states run 0 to 3 in the order idle, active, paused, done.
     */
    public static final int STATE_IDLE = 0;

    public static final int STATE_ACTIVE = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_DONE = 3;

    public static final String SDK_NAME = "mgmisdk";


    /**
     * Init, parse, network and timeout categories fill 101000 to 104000. The 109000 block has no
     * constant.
     */
    public static final int INIT_ERROR_CODE = 101000;

    public static final int PARSE_ERROR_CODE = 102000;

    public static final int NET_ERROR_CODE = 103000;

    public static final int TIMEOUT_ERROR_CODE = 104000;

    public static final int UNKNOWN_ERROR_CODE = 110000;

}
