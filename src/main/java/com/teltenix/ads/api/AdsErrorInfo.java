package com.teltenix.ads.api;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 *
 * Ad Error Occured in any process
 *
 * every error has a code number and a message
 */
public class AdsErrorInfo {


    /**
     * Both fields are public and mutable. The constructor does not check code against
     * ErrorCodeDef, so any int is accepted.
     */
    public int code;
    public String message;

    public AdsErrorInfo(int code, String message){
        this.code = code;
        this.message = message;
    }

    /* define error code type  */
    public static final int ERROR_3001   = 3001; //缺少广告配置 ad config empty
    public static final int ERROR_3002   = 3002; //AdSlotId null
    public static final int ERROR_3003   =  3003;//服务端有广告， 本地解析数据错误  解析代码执行到异常
    public static final int ERROR_4003   = 4003;//有广告， 但无有效素材
    public static final int ERROR_4006   = 4006; //广告url跳转错误，为不可播放的url
    public static final int ERROR_4011    = 4011;//广告url不可播放
    public static final int ERROR_5003    = 5003;//广告请求超时
    public static final int ERROR_5002   = 5002;//请求代码执行到异常
    public static final int ERROR_5005   =  5005;//广告播放超时
    public static final int ERROR_2001   = 2001;//配置值错误
    public static final int ERROR_2002   = 2002;//无有效广告 response返回空
    public static final int ERROR_2003   =  2003;//配置值解析转换错误
    public static final int ERROR_4004   = 4004;//无样式
    public static final int ERROR_4013   = 4013;//图片广告比例不合适


    public static final int ERROR_4018   = 4018;//下载地址错误

    //5004 播放出错
    public static final int ERROR_5004   = 5004;
    //5006  全屏时  标签为开机小视频下发
    public static final int ERROR_5006   = 5006;
    //5007  标签为全屏行视频下发
    public static final int ERROR_5007   = 5007;

    //5008  标签为banner下发
    public static final int ERROR_5008   = 5008;

    /**
     * A source-retention IntDef is checked by lint at build time only. A new code must be added to
     * this list, or lint flags its use as an annotated int.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ERROR_3001,ERROR_4003,ERROR_4006,
            ERROR_5003,ERROR_5002,ERROR_5005,
            ERROR_2003,ERROR_2002,ERROR_2001,
            ERROR_5004,ERROR_5006,ERROR_3002,
            ERROR_4011,ERROR_3003,ERROR_4013,ERROR_4004,
            ERROR_5007,ERROR_5008,ERROR_4018})
    public @interface ErrorCodeDef {

    }

    public int getCode(){
        return code;
    }

    public String getMessage(){
        return message;
    }

}
