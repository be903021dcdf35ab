package com.teltenix.ads.api;

import android.support.annotation.Nullable;

import com.teltenix.ads.api.adview.BaseAdView;
import com.teltenix.net.bean.AdsBean;

import java.util.List;

/**
 * 广告事件监听
 */
public abstract class AdsListener {

    /**
     *  AdsEventType
     */
    public enum AdsEventType{
        /**
         * VIP START_POSITIVE_REQUESTED 播放广告
         */
        START_POSITIVE_REQUESTED,
        VIP_START_POSITIVE_REQUESTED,

        /**
         * player Pause 通知广告
         */
        PAUSE_POSITIVE_REQUESTED,

        /**
         * 开始播放广告
         */
        START_PLAY_AD,

        /**
         * player Resume 通知广告
         */
        RESUME_POSITIVE_REQUESTED,
        /**
         * reportFullScreen
         */
        FULLSCREEN_REQUESTED,

        HALFSCREEN_REQUESTED,

        /**
         * 主动开启免流
         */
        USER_CLICK_FREEICON_REQUESTED,

        /**
         *
         * onBackButton pressed
         */
        BACK_BUTTON_REQUEST,
        /**
         * reportPlayer进度更新
         */
        PLAYER_PROGRESS_UPDATE,

        ON_RESUME_BYUSER,

        ON_PAUSE_BYUSER,

        /**
         * 更新免流状态
         */
        AD_PLAYER_FREE_NOTICE,
        /**
         * 广告请求成功
         */
        AD_REQUEST_SUCCESS,
        /**
         * 广告请求失败
         */
        AD_REQUEST_FAIL,

        /**
         * 广告第一帧
         */
        AD_PLAYER_ON_FIRST_FRAME,
        /**
         * 请求接口回调
         */
        AD_REQUEST_NET_CALLBACK,
        /**
         * 广告结束
         */
        AD_FINISH,

        CLOSE_AD,

       /**
        *VIP 跳转
        */
        JUMP_VIP,

        /**
         *  广告 跳转对应功能页
         */
        JUMP_SCHEMA,

        /**
         *  广告 跳转半全屏幕页面
         */
        JUMP_HARFSCREEN_SCHEMA,

        /**
         * 广告 加载半全屏幕页面
         */
        LOAD_HARFSCREEN_SCHEMA,

        AD_COUNTDOWN_NOTIFY,

        RENDER_FLOAT_WEBVIEW_NOTIFY,

        DESPEAR_FLOAT_SCHEME_NOTIFY,

        RENDER_FLOAT_SCHEME_NOTIFY,


        /**
         * 浮层广告首帧
         */
        AD_RENDER_SUCCESS,

        /**
         * 浮层广告首帧错误
         */
        AD_RENDER_FAIL
    }



    /**
     * Every callback here has an empty or fixed default body, so a subclass overrides only the
     * ones it needs.
     */
    public void onADLoaded(List<BaseAdView> ads) {
    }

    /**
     * 是否可以展示浮层广告，默认 true
     */
    public  boolean canDisplayFloatAd(){
        // Defaults to true, so float ads are always allowed unless a subclass overrides this.
        return true;
    }



    /**
     * 拓展外部展示样式自定义通知
     */
    public void onAdListener(AdsEventType eventType , @Nullable AdInfo config){

    }



    public void onAdListener(AdsEventType eventType , @Nullable AdsBean config){

    }

    /**
     * Get the content duration
     */
    public int getContentDuration(){
        // Duration and position default to 0. A host that does not override them reports no length
        // and no progress.
        return 0;
    }

    /**
     * Get the content current play position;
     */
    public int getContentCurrentPosition() {
        return 0;
    }

    /**
     * Get content playing state
     */

    public boolean isContentPlaying() {
        // Without an override, content is reported as playing, the resource as available and the
        // player as full screen, whatever the real state.
        return true;
    }

    /**
     * check content resource available
     */
    public boolean isContentResourceAvailable() {
        return true;
    }


    /**
     * Get the video width
     */
    public int getVideoWidth(){
        // Video size defaults to 0 by 0 unless overridden.
        return 0;
    }

    /**
     * Get the video height
     */
    public int getVideoHeight(){
        return 0;
    }

    /**
     * Get the fullscreen current state
     */
    public boolean isFullScreen(){
        return true;
    }



}
