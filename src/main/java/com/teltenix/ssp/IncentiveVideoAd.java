/*
 * Builds and runs an incentive video ad inside a caller-supplied parent view. The constructor
 * checks three SDK gates, creates a hidden player, then builds an AdViewConfig whose AdsListener
 * turns SDK events into IncentiveVideoListener callbacks and container resizes. The player is
 * wrapped in PlayerAdapter and handed to MgAdSdk, which returns the AdView used by the public
 * control methods. Player callbacks go back to that AdView as NoticeControlEvents, so playback
 * state moves both ways between the player and the SDK. loadAd only works after a constructor that
 * passed every gate.
 */
package com.teltenix.ssp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.hunantv.media.report.ReportParams;
import com.hunantv.media.widget.IVideoView;
import com.hunantv.media.widget.MgtvVideoView;
import com.renvivel.brower.CustomWebActivity;
import com.renvivel.filedownd.FileDownloader;
import com.renvivel.mgutil.StringUtils;
import com.renvivel.mgutil.ScreenUtils;
import com.renvivel.mgutil.SourceKitLogger;
import com.renvivel.viewgroup.dynamicview.ScreenOrientationContainer;
import com.teltenix.R;
import com.teltenix.ViewGroup.widget.ConfirmDialog;
import com.teltenix.ads.api.AdInfo;
import com.teltenix.ads.api.AdsListener;
import com.teltenix.ads.api.NoticeControlEvent;
import com.teltenix.ads.api.loader.AdConfig;
import com.teltenix.ads.api.loader.AdView;
import com.teltenix.ads.api.loader.AdViewConfig;
import com.teltenix.boot.AdConfigManager;
import com.teltenix.boot.AdViewController;
import com.teltenix.boot.MgAdSdk;
import com.teltenix.boot.SdkHelper;
import com.teltenix.reporter.ConvertionManager;
import com.teltenix.reporter.ConvertionType;
import com.teltenix.tracking.AdRequest;

public class IncentiveVideoAd {
    /**
     * Cached close-button flag; starts true and is what getCloseBtnVisible returns.
     */
    public boolean setCloseBtnVisible = true;
    /**
     * Becomes true only as the last step of a constructor that passed every gate check; loadAd
     * does nothing while it is false.
     */
    public boolean hasInit;
    public IncentiveVideoListener mMediaListener;

    /**
     * Request config built once in the constructor and reused by loadAd, which pushes it to the
     * loader again.
     */
    public AdConfig mAdsRequestInterface;
    /**
     * Created by MgAdSdk at the end of the constructor; it stays null until then and after a
     * failed gate check, which is why every caller checks it for null.
     */
    public AdView mAdsLoaderInterface;

    /**
     * Player created hidden in initPlayer; it becomes visible only at its first rendered frame.
     */
    public MgtvVideoView mMgtvInnerVideoView;
    /**
     * Screen size read by resetVideoSize when the video is prepared.
     */
    public Point mScreenSize;
    public ScreenOrientationContainer container;

    /**
     * The blacklist, pid and package checks run in that order, and the first one that fails calls
     * onNoAd with its own code (5008, 5007 or 5006). It then returns before any view is added to
     * parent, so the fields stay null and hasInit stays false.
     */
    public IncentiveVideoAd(@NonNull final Activity activity, @NonNull final ViewGroup parent, @NonNull String adType, String pid, @NonNull IncentiveVideoListener listener, int gravity, boolean visiable) {
        SourceKitLogger.logDebug("mgmiad", "PreRollVideoAd");
        if(!AdConfigManager.getInstance().isNotBlacklisted()){
            SourceKitLogger.logDebug("mgmiad", "ssp error");
            if (null != listener) {
                listener.onNoAd(new AdError(5008, "媒体黑名单"));
            }
            return;
        }
        if(!AdConfigManager.getInstance().isPidAllowed(pid)){
            SourceKitLogger.logDebug("mgmiad", "ssp pid error");
            if (null != listener) {
                listener.onNoAd(new AdError(5007, "广告位黑名单"));
            }
            return;
        }

        if(!AdConfigManager.getInstance().checkPackageWhitelist(activity,activity.getPackageName())){
            SourceKitLogger.logDebug("mgmiad", "package error");
            if (null != listener) {
                listener.onNoAd(new AdError(5006, "包名校验错误，当前APP包名与官网注册媒体是填写的包名不一致，无法使用SDK"));
            }
            return;
        }

        // Measured before initPlayer so the size exists by the time the prepared callback calls
        // resetVideoSize.
        mScreenSize = ScreenUtils.getScreenSize(activity);
        ScreenUtils.setScreenSize(mScreenSize);

        initPlayer(activity);

        mAdsRequestInterface = new AdViewConfig();
        mMediaListener = listener;
        mAdsRequestInterface.setGravity(gravity);
        mAdsRequestInterface.withAdExtra(new AdRequest(adType, pid));
        if (visiable) {
            mAdsRequestInterface.setVisible(false);
        } else {
            mAdsRequestInterface.setVisible(true);
        }

        mAdsRequestInterface.withAdType("ADS_TYPE_INCENTIVE_VIDEO");
        // Wraps the ad UI; FULLSCREEN_REQUESTED and HALFSCREEN_REQUESTED events resize it, and its
        // own orientation callback does nothing.
        container = new ScreenOrientationContainer(activity);
        container.setOrientationListener(new ScreenOrientationContainer.OrientationListener() {
            @Override
            public void onOrientationChanged(int orientation) {

            }
        });


        // Fills the parent, so the getVideoWidth and getVideoHeight answers below also describe
        // the container.
        parent.addView(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Maps each SDK event type to a listener call or a container action; event types without a
        // branch are dropped.
        mAdsRequestInterface.setListener(new AdsListener() {
            @Override
            public void onAdListener(AdsEventType type, @Nullable AdInfo obj) {
                if (AdsEventType.START_POSITIVE_REQUESTED.equals(type)) {
                    mMediaListener.onAdComplete();
                } else if (AdsEventType.PAUSE_POSITIVE_REQUESTED.equals(type)) {//准备
                    mMediaListener.onAdPrepared();
                } else if (AdsEventType.AD_REQUEST_FAIL.equals(type)) {
                    mMediaListener.onNoAd(new AdError(obj.getAdType(), obj.getDescription()));
                } else if (AdsEventType.VIP_START_POSITIVE_REQUESTED.equals(type)) {
                    mMediaListener.onAdComplete();
                } else if (AdsEventType.RESUME_POSITIVE_REQUESTED.equals(type)) {
                    mMediaListener.onAdComplete();
                } else if (AdsEventType.FULLSCREEN_REQUESTED.equals(type)) {
                    container.fullScreen();
                } else if (AdsEventType.HALFSCREEN_REQUESTED.equals(type)) {
                    container.halfScreen();
                } else if (AdsEventType.BACK_BUTTON_REQUEST.equals(type)) {
                    // back button is ignored
                } else if (AdsEventType.PLAYER_PROGRESS_UPDATE.equals(type)) {
                    // Progress is forwarded only when the event carries an AdInfo, and its
                    // duration is cast to int for onUpdateAdTime.
                    if (obj != null) {
                        mMediaListener.onUpdateAdTime((int) obj.getDuration());
                    }
                } else if (AdsEventType.JUMP_SCHEMA.equals(type) || AdsEventType.JUMP_VIP.equals(type) || AdsEventType.JUMP_HARFSCREEN_SCHEMA.equals(type) || AdsEventType.LOAD_HARFSCREEN_SCHEMA.equals(type)) {
                    if (activity != null && obj != null) {
                        // An ad id that StringUtils treats as an APK URL gets a non-cancelable
                        // confirm dialog, so a download starts only after an explicit choice.
                        if (StringUtils.isApkUrl(obj.getAdId())) {//下载提醒
                            final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
                            confirmDialog.setMessage((CharSequence) activity.getResources().getString(R.string.mgmi_confirm_download))
                                    .setNegativeButton(R.string.mgmi_setting_confirm_dialog_btn_cancel)
                                    .setPositiveButton(R.string.mgmi_setting_confirm_dialog_btn_ok)
                                    .setCancelable(false)
                                    .setListener(new ConfirmDialog.ConfirmDialogListener(confirmDialog) {
                                        @Override
                                        public void onConfirm() {
                                            super.onConfirm();
                                            // Confirming starts a download with the cover URL as
                                            // the first argument and the ad id as the second.
                                            FileDownloader.getInstance(activity).startDownload(obj.getCoverUrl(), obj.getAdId());
                                        }

                                        @Override
                                        public void onCancel() {
                                            super.onCancel();
                                            // Declining reports a user-cancelled-download
                                            // conversion for the cover URL through the app
                                            // context.
                                            ConvertionManager.getInstance().dispatchConvertion(SdkHelper.getAppContext(), obj.getCoverUrl(), ConvertionType.CONVERTION_TYPE_USER_CANCEL_DOWNLOAD, null, null);
                                        }
                                    });
                            confirmDialog.showDialog();
                        } else {
                            CustomWebActivity.open((Context) activity, obj.getAdId(), obj.getCoverUrl());
                        }
                    }
                    // Fires for every jump event, even when the activity or AdInfo is null and no
                    // page or dialog was shown.
                    mMediaListener.onAdClick();
                } else if (AdsEventType.CLOSE_AD.equals(type)) {
                    // Uses the constructor argument directly; it is the same object stored in
                    // mMediaListener.
                    if (listener != null)
                        listener.onAdClosed();
                }
            }

            @Override
            public boolean isFullScreen() {
                return false;
            }

            @Override
            public int getVideoHeight() {
                // Reports the parent's current size, which is 0 until the parent has been laid
                // out.
                return parent.getHeight();
            }

            @Override
            public int getVideoWidth() {
                return parent.getWidth();
            }
        });
        // Container and player adapter are set before createAd, so the SDK gets a complete config;
        // no backup material is supplied.
        mAdsRequestInterface.setContainer(container);
        mAdsRequestInterface.setAdMaterial(new PlayerAdapter(mMgtvInnerVideoView));
        mAdsRequestInterface.setAdMaterialBackup((AdViewController) null);
        // Any player callback that fires before this assignment is skipped by the null checks in
        // initAdInnerPlayerListener.
        mAdsLoaderInterface = MgAdSdk.getInstance().createAd(activity, mAdsRequestInterface);
        hasInit = true;
    }


    /**
     * 初始化player播放器
     *
     */
    private void initPlayer(Context context) {
        // Creates the ad player with a fresh ad-type report session and keeps it invisible until
        // the first frame arrives.
        mMgtvInnerVideoView = new MgtvVideoView(context);
        mMgtvInnerVideoView.setReportParams(new ReportParams().setVideoSession(ReportParams.createSessionID(context)).setVideoType(ReportParams.VideoType.AD_BOOT));
        mMgtvInnerVideoView.setBufferTimeout(1000);
        mMgtvInnerVideoView.setAspectRatio(1);
        mMgtvInnerVideoView.setVisibility(View.INVISIBLE);
        initAdInnerPlayerListener();
    }

    /**
     * 初始化player监听
     *
     */
    private void initAdInnerPlayerListener() {
        // Each player callback logs, then forwards the matching NoticeControlEvent to the loader
        // when it exists.
        if (mMgtvInnerVideoView != null) {
            mMgtvInnerVideoView.setOnPreparedListener(new IVideoView.OnPreparedListener() {
                @Override
                public void onPrepared() {
                    SourceKitLogger.logDebug("fanfansss", "onPrepared");
                    // The view is resized before the SDK hears AD_PREPARED, so its size already
                    // matches the video.
                    resetVideoSize();
                    if (mAdsLoaderInterface != null)
                        mAdsLoaderInterface.notifyEvent(NoticeControlEvent.AD_PREPARED, "");
                }
            });

            mMgtvInnerVideoView.setOnPauseListener(new IVideoView.OnPauseListener() {
                @Override
                public void onPause() {
                    SourceKitLogger.logDebug("fanfansss", "onPause");
                    if (mAdsLoaderInterface != null)
                        mAdsLoaderInterface.notifyEvent(NoticeControlEvent.AD_ONPAUSE, "");
                }
            });

            mMgtvInnerVideoView.setOnStartListener(new IVideoView.OnStartListener() {
                @Override
                public void onStart() {
                    SourceKitLogger.logDebug("fanfansss", "onStart");
                    if (mAdsLoaderInterface != null)
                        mAdsLoaderInterface.notifyEvent(NoticeControlEvent.AD_ONRESUME, "");
                }
            });

            mMgtvInnerVideoView.setOnErrorListener(new IVideoView.OnErrorListener() {
                @Override
                public boolean onError(int what, int e) {
                    SourceKitLogger.logDebug("fanfansss", "onError" + what + "e = " + e);
                    // Errors go both to the SDK and to the media listener, as code 5003 carrying
                    // the player's what and extra values; returning false leaves the error
                    // unhandled by this callback.
                    if (mAdsLoaderInterface != null)
                        mAdsLoaderInterface.notifyEvent(NoticeControlEvent.AD_PLAY_ERROR, "errmsg what=" + what + "extra=" + e);
                    if (mMediaListener != null)
                        mMediaListener.onAdError(new AdError(5003, "what=" + what + " extra=" + e));
                    return false;
                }
            });

            mMgtvInnerVideoView.setOnCompletionListener(new IVideoView.OnCompletionListener() {
                @Override
                public void onCompletion(int what, int e) {
                    SourceKitLogger.logDebug("fanfansss", "onCompletion" + what + "e = " + e);
                    if (mAdsLoaderInterface != null)
                        mAdsLoaderInterface.notifyEvent(NoticeControlEvent.AD_PLAY_END, "");
                }
            });

            mMgtvInnerVideoView.setOnInfoListener(new IVideoView.OnInfoListener() {
                @Override
                public boolean onInfo(int what, int e) {
                    SourceKitLogger.logDebug("fanfansss", "onInfo = " + what + "e = " + e);
                    // Info code 900 is handled as the first frame: the player is shown, onAdStart
                    // fires and the SDK gets AD_PLAY_FIRST_FRAME; other codes are only logged.
                    if (what == 900) {   //广告第一帧
                        mMgtvInnerVideoView.setVisibility(View.VISIBLE);
                        mMediaListener.onAdStart();
                        if (mAdsLoaderInterface != null)
                            mAdsLoaderInterface.notifyEvent(NoticeControlEvent.AD_PLAY_FIRST_FRAME, "");
                    }
                    return false;
                }
            });
        }
    }

    /**
     * 适配广告VideoView大小
     */
    private void resetVideoSize() {
        int mVideoWidth = mMgtvInnerVideoView.getVideoWidth();
        int mVideoHeight = mMgtvInnerVideoView.getVideoHeight();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        if (mVideoHeight > 0 && mVideoWidth > 0) {
            float videoHWRatio = (float) mVideoHeight / (float) mVideoWidth;
            int screenHeight = mScreenSize.y;
            int screenWidth = mScreenSize.x;
            lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            // A video that is taller than the screen in proportion takes the screen width, and its
            // height then exceeds the screen height; otherwise it takes the screen height, and its
            // width is at least the screen width.
            if (videoHWRatio > (float) screenHeight / screenWidth) {
                lp.width = screenWidth;
                lp.height = (int) (screenWidth * videoHWRatio);
            } else {
                lp.height = screenHeight;
                lp.width = (int) (lp.height * ((float) mVideoWidth / (float) mVideoHeight));
            }
            mMgtvInnerVideoView.setLayoutParams(lp);
        } else {
            lp.width = mScreenSize.x;
            lp.height = mScreenSize.y;
        }
    }

    /**
     * These control methods only delegate to the loader and do nothing when construction stopped
     * at a gate check.
     */
    public void doPause() {
        if (mAdsLoaderInterface != null) {
            mAdsLoaderInterface.onClick();
        }
    }

    public void doResume() {
        if (mAdsLoaderInterface != null) {
            mAdsLoaderInterface.onFullScreen();
        }
    }

    public void doAdMute() {
        if (mAdsLoaderInterface != null) {
            mAdsLoaderInterface.onHalfScreen();
        }
    }

    public void doAdunMute() {
        if (mAdsLoaderInterface != null)
            mAdsLoaderInterface.onLayout();
    }


    public void onScreenRotate(boolean isFullScreen) {
        if (mAdsLoaderInterface != null) {
            mAdsLoaderInterface.onHalfScreen();
        }
    }

    /**
     * Stores the flag and, when a config exists, also forwards it to the config's clickable
     * setting.
     */
    public void setCloseBtnVisible(boolean visible) {
        setCloseBtnVisible = visible;
        if (mAdsRequestInterface != null) {
            mAdsRequestInterface.setClickable(visible);
        }
    }

    public boolean getCloseBtnVisible() {
        if (mAdsRequestInterface != null) {
            mAdsRequestInterface.isClickable();
        }
        return setCloseBtnVisible;
    }

    public void finish() {
        if (mAdsLoaderInterface != null) {
            mAdsLoaderInterface.play();
        }
    }

    /**
     * Does nothing unless the constructor passed every gate; otherwise it reapplies the visibility
     * flag and hands the same config to the loader again.
     */
    public void loadAd(boolean visiable) {
        if (!hasInit)
            return;

        if (visiable) {
            mAdsRequestInterface.setVisible(false);
        } else {
            mAdsRequestInterface.setVisible(true);
        }
        mAdsLoaderInterface.setConfig(mAdsRequestInterface);
    }

    /**
     * Presents the MgtvVideoView to the SDK as its AdViewController, so that SDK playback commands
     * drive the player. Each method checks the view for null.
     */
    private static final class PlayerAdapter implements AdViewController {

        public MgtvVideoView videoView;

        public PlayerAdapter(@NonNull MgtvVideoView videoView) {
            this.videoView = videoView;
        }

        @Override
        public void show() {
            if (videoView != null) {
                videoView.start();
            }
        }

        @Override
        public void hide() {
            if (videoView != null) {
                videoView.stop();
            }
        }

        @Override
        public void pause() {
            if (videoView != null) {
                videoView.pause();
            }
        }

        @Override
        public void resume() {
            if (videoView != null) {
                videoView.start();
            }
        }

        @Override
        public void setMuted(boolean muted) {

        }

        @Override
        public int getCurrentPosition() {
            if (videoView != null) {
                return videoView.getCurrentPosition();
            }
            return 0;
        }

        @Override
        public int getDuration() {
            if (videoView != null) {
                return videoView.getDuration();
            }
            return 0;
        }

        @Override
        public boolean isPlaying() {
            if (videoView != null) {
                return videoView.isPlaying();
            }
            return false;
        }

        @Override
        public View createView(int type, String url) {
            return null;
        }

        @Override
        public View getView() {
            return videoView;
        }

        @Override
        public void release() {
            if (videoView != null) {
                videoView.stop();
            }
        }

        @Override
        public void setImageUrl(String url) {
            if (!TextUtils.isEmpty(url) && videoView != null)
                videoView.setVideoPath(url);
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
        }

        @Override
        public void setAutoPlay(boolean autoplay) {
        }

        @Override
        public void setTextAndUrl(String url, String text) {
            if (videoView != null) {
                videoView.setVideoPath(url);
            }
        }
    }
}
