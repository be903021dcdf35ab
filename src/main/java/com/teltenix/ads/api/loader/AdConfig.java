/*
 * Contract for an ad-slot configuration: the type strings that AdsFactory switches on, plus
 * accessors for slot id, type, request extra, listener, size, gravity, visibility, clickability,
 * views, container and the controllers behind the ad. Several setters return the config so calls
 * can be chained, while others return void, so a chain must end at one of those.
 */
package com.teltenix.ads.api.loader;

import android.view.View;
import android.view.ViewGroup;

import com.teltenix.ads.api.AdsListener;
import com.teltenix.ads.api.adview.AdSlot;
import com.teltenix.boot.AdViewController;
import com.teltenix.tracking.AdRequest;

public interface AdConfig {
    /**
     * 通用类型
     */
    public static final String TYPE_NOTIFY = "ADS_NOFITY";
    /**
     * 开机广告
     */
    public static final String TYPE_BOOT = "ADS_BOOT";

    /**
     * 开机小视频广告
     */
    public static final String TYPE_BOOT_VIDEO = "ADS_BOOT_VIDEO";

    /**
     * Float广告
     */
    public static final String TYPE_FLOAT = "ADS_FLOAT";

    /**
     * Banner广告
     */
    public static final String TYPE_BANNER = "ADS_BANNER";
    /**
     * 视频前贴广告
     */
    public static final String TYPE_ONLINE_VIDEO = "ADS_ONLINE_VIDEO";

    /**
     * 激励视频广告
     */
    public static final String TYPE_INCENTIVE_VIDEO = "ADS_TYPE_INCENTIVE_VIDEO";

    /**
     * 离线下载广告
     */
    public static final String TYPE_DOWNLOADING_OFFLINE = "ADS_TYPE_DOWNLOADING_OFFLINEAD";

    /**
     * AdsFactory has no branch for this type, so createAdView returns null for it.
     */
    public static final String TYPE_OFFLINE_VIDEO = "ADS_OFFLINE_VIDEO";

    /**
     * AdsFactory treats this type the same as TYPE_ONLINE_VIDEO and builds a VideoAdLoader.
     */
    public static final String TYPE_OFFVIDEO_ONLINE = "ADS_OFFVIDEO_ONLINE";


    /**
     * 视频挂件
     */
    public static final String TYPE_VIDEO_WIDGET = "ADS_VIDEO_WIDGET";

    /**
     * 视频进度挂件
     */
    public static final String TYPE_VIDEO_WIDGET_PROGRESS = "ADS_VIDEO_WIDGET_PROGRESS";

    /**
     * 轮播banner广告
     */
    public static final String TYPE_SLIDEBANNER = "ADS_TYPE_SLIDEBANNER";


    /**
     * 加载页广告
     */
    public static final String TYPE_LOADING = "ADS_TYPE_LOADING";

    /**
     * AdsFactory sets an empty AdRequest through this when getAdExtra is null.
     */
    public AdConfig withAdExtra( AdRequest adExtra);


    /**
     * A second controller slot, kept apart from the one set through setAdMaterial.
     */
    public AdViewController getAdMaterialBackup();

    public void setAdMaterialBackup(AdViewController adMaterial);

    public AdConfig setAdView(AdSlot adView) ;

    public AdConfig withAdType( String type);


    public AdConfig setClickable(boolean clickable) ;

    public AdConfig setAdId(String adId);


    public void setDetailView(View detailView);

    /**
     * Returns the concrete AdViewConfig rather than AdConfig, so any implementation must produce
     * that class.
     */
    public AdViewConfig setListener(AdsListener listener);

    public AdConfig setVisible(boolean visible);


    public int getWidth() ;

    public void setView(View view);

    public void setWidth(int width) ;

    public void setHeight(int height);

    public int getHeight();

    public void setGravity(int gravity);

    /**
     * How many ads the host asks for in one request.
     */
    public void setAdNum(int adNum);

    public int getGravity();

    public boolean isVisible() ;

    public boolean isClickable() ;

    public View getDetailView() ;

    public AdsListener getListener();

    public String getAdId() ;

    public String getAdType() ;

    public AdRequest getAdExtra() ;

    public AdViewController getAdMaterial();

    public void setAdMaterial(AdViewController controller);

    /**
     * AdViewConfig holds the container weakly, so this can be null even after setContainer.
     */
    public ViewGroup getContainer();

    public void setContainer(ViewGroup container);

    public View getView();

    public AdSlot getAdView() ;
}
