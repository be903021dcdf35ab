/*
 * Lifecycle contract for the loaders that AdsFactory returns: configure, attach to a container,
 * play, pause and resume, respond to screen, layout and player events, and release.
 */
package com.teltenix.ads.api.loader;

import android.view.ViewGroup;

import com.teltenix.ads.api.HideAdReason;
import com.teltenix.ads.api.NoticeControlEvent;

public interface AdView {
    /**
     * 广告开始播放通知
     * 更新广告状态
     */
    void play();

    /**
     * 展示错误信息
     */
    void showError(int code, String message);

    /**
     * 怎加广告view 到相应容器
     * @param viewGroup 父容易
     */
    void attachTo(ViewGroup viewGroup);

    /**
     * Like attachTo, but inserts the ad view at the given child index of the group.
     */
    void attachAt(ViewGroup viewGroup, int index);

    /**
     * 隐藏广告
     */
    void hideAd(HideAdReason type);

    void notifyEvent(NoticeControlEvent controlEvent, String lastInfo);

    /**
     * 设置广告配置
     * @param adView
     */
    void setConfig(AdConfig adView);

    /**
     * 播客广告暂停
     */
    void pause();

    /**
     * 展示广告view
     */
    void showAd(HideAdReason reasonType);

    void updateConfig(AdConfig config);

    void resume();

    void onFullScreen();

    void onHalfScreen();

    /**
     * 横竖屏回调广告 监听
     */
    void onLayout();

    boolean isShowing();

    boolean isReady();

    /**
     * BannerAdLoader's version clears its first ad view before the base release runs.
     */
    void release();

    /**
     * 播放进度更新
     */
    void updateProgress(int position);

    /**
     *  全屏点击
     */
    void onClick();
}
