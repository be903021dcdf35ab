/*
 * Shows a full-screen boot ad and runs its countdown. render stores the ad bean, builds the layout
 * once through createView, loads the image and starts a countdown timer that ticks every 200 ms.
 * The image is taken from a cached file if one exists; otherwise it is downloaded, its path is
 * cached, and the same local path is used. Each tick stores remainingMillis, so onPause can cancel
 * the timer and onResume can restart it from that point. When the timer ends, finishAd notifies
 * the event callback; tapping the countdown area instead closes the ad through closeAd.
 */
package com.teltenix.ads.api.render;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renvivel.Imagework.FileCallback;
import com.renvivel.Imagework.ImageLoaderFacade;
import com.renvivel.Imagework.ImageOptions;
import com.renvivel.Imagework.LoadListener;
import com.renvivel.dynamicview.CommonTextProgressView;
import com.renvivel.dynamicview.ContainerLayout;
import com.renvivel.mgutil.ClickPosition;
import com.renvivel.mgutil.ScreenUtils;
import com.renvivel.mgutil.ViewUtils;
import com.renvivel.netlib.request.RequestUtils;
import com.teltenix.R;
import com.teltenix.ads.api.AdsListener;
import com.teltenix.ads.api.adview.BaseAdView;
import com.teltenix.boot.SdkHelper;
import com.teltenix.cache.ImageCache;
import com.teltenix.model.AdInfo2;
import com.teltenix.net.bean.AdsBean;
import com.teltenix.net.bean.BootAdBean;
import com.teltenix.net.request.HttpRequestBuilder;

import java.io.File;
import java.util.List;

public class BootRender extends AdsRender<AdInfo2, BaseAdView> {
    public static final int    DEFAULT_COUNTDOWN_SECONDS = 3;
    public static final int    MAX_COUNTDOWN_SECONDS     = 10;
    public static final String TAG                       = "BootRender";
    public       View              adContainerView;
    public       ViewGroup         countdownContainer;
    /**
     * Only one timer may be live at a time: every path that replaces it cancels the old one first,
     * otherwise a stale timer could still fire finishAd.
     */
    public       CountDownTimer    countDownTimer            = null;
    public       BootAdBean        bootAd;
    public       CommonTextProgressView progressView;
    /**
     * Set once the image load succeeds or fails; reportError only acts while it is still false.
     */
    public         boolean               closed = false;
    public         int                   countdownSeconds       = DEFAULT_COUNTDOWN_SECONDS;
    /**
     * Last positive tick value. Zero means no tick has been recorded yet, in which case onResume
     * finishes the ad at once instead of restarting.
     */
    public         long                  remainingMillis        = 0L;
    public         SimpleDraweeView      adImageView;
    public         ViewGroup             logoContainer;
    public         View                  logoView;
    public BootRender(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
    }

    /**
     * Differs from closeAd only in the callback it fires: onFinish here, for a countdown that ran
     * out.
     */
    private void finishAd() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        BaseAdView.AdEventCallback callback = clickListener;
        if (callback != null) {
            callback.onFinish();
        }
    }

    private void closeAd() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        BaseAdView.AdEventCallback callback = clickListener;
        if (callback != null) {
            callback.onAdCloseCallback(null);
        }
    }

    private void markClosed() {
        if (!closed) {
            closed = true;
        }
    }

    /**
     * Replaces the [ERRORCODE] placeholder in the ad's error URL and sends it as a signed request,
     * then hides the ad. Nothing happens once the image has loaded or failed, or after the ad was
     * removed.
     */
    private void reportError() {
        if (!closed && bootAd != null) {
            if (!TextUtils.isEmpty(bootAd.data.err)) {
                String reportUrl = bootAd.data.err.replace("[ERRORCODE]", String.valueOf(110000));
                RequestUtils.signAndSend(new HttpRequestBuilder().setMethod(1).setUrl(reportUrl), null);
            }
            onHide();
        }
    }

    @Override
    public void onPause() {
        // remainingMillis is kept, so onResume can restart the countdown from where it stopped.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onResume() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (remainingMillis > 0) {
            // Restarts with only the time that was left. For example, pausing at 1800 ms gives a
            // new 1800 ms timer, while countdownSeconds still sets the full length used by
            // updateCountdown.
            CountDownTimer countDownTimer = this.countDownTimer = new CountDownTimer(remainingMillis, 200L) {
                @Override
                public void onFinish() {
                    finishAd();
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    if (millisUntilFinished > 0) {
                        remainingMillis = millisUntilFinished;
                        updateCountdown(countdownSeconds * 1000, remainingMillis);
                    }
                }
            };
            countDownTimer.start();
        } else {
            finishAd();
        }
    }

    @Override
    public ImageView getImageView() {
        return adImageView;
    }

    @Override
    public View createView(List<AdInfo2> list, Context context) {
        // The list argument is not used (render passes null). The method reads bootAd.data, so it
        // relies on render having checked that first.
        ContainerLayout adLayout = (ContainerLayout) LayoutInflater.from(context).inflate(R.layout.mgmi_boot_ad_view, null);
        adImageView = (SimpleDraweeView) adLayout.findViewById(R.id.ivAd);
        countdownContainer = (ViewGroup) adLayout.findViewById(R.id.counttimeframe);
        ViewGroup.LayoutParams params = adImageView.getLayoutParams();
        if (params != null) {
            fitToScreen(params);
        }
        // A tap anywhere on the layout reports onAdShow together with the tap coordinates.
        adLayout.setListener(new ContainerLayout.OnTapListener() {
            @Override
            public void onTap(View view, float x, float y, float rawX, float rawY) {
                if (clickListener != null) {
                    clickListener.onAdShow(null, new ClickPosition(x, y, rawX, rawY));
                }
            }
        });
        logoContainer = (ViewGroup) adLayout.findViewById(R.id.largeLog);
        // A logo given through setLogoView is used only if it was set before the first render,
        // because render builds the view just once.
        if (logoView != null) {
            ViewUtils.addView(logoContainer, logoView);
        } else {
            ImageView logo = new ImageView(context);
            logo.setImageResource(R.drawable.boot_icon);
            ViewUtils.addView(logoContainer, logo);
        }
        TextView adDescription = (TextView) adLayout.findViewById(R.id.mgmi_ad_dec);
        if (bootAd.data != null && bootAd.data.advertiser != null && !TextUtils.isEmpty(bootAd.data.advertiser)) {
            adDescription.setText(context.getResources().getString(R.string.mgmi_adform_dsc, bootAd.data.advertiser));
        } else {
            adDescription.setText(context.getResources().getString(R.string.mgmi_player_ad));
        }
        // Tapping the countdown area closes the ad early through closeAd, not finishAd.
        countdownContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });
        return adLayout;
    }

    @Override
    public void removeView() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // After bootAd is cleared, a pending loadLocalBootImage reports ratio errors against its
        // imageUrl argument instead.
        resetState();
        bootAd = null;
        super.removeView();
    }

    @Override
    public void onHide() {
        clickListener.onAdCloseCallback(null);
    }

    private void updateCountdown(long totalMillis, long remainingMillis) {
        // The cast is applied before the division, so seconds are truncated. For example, 2800 ms
        // remaining shows 2. Listeners also receive the exact milliseconds.
        if (remainingMillis <= totalMillis) {
            if (progressView != null) {
                progressView.setCountdown((int) remainingMillis / 1000);
            }
            AdsListener adsListener = listener;
            if (adsListener != null) {
                adsListener.onAdListener(AdsListener.AdsEventType.AD_COUNTDOWN_NOTIFY, new AdsBean().setMillis(remainingMillis));
            }
        }
    }

    private void resetState() {
    }

    public void setLogoView(View view) {
        logoView = view;
    }

    /**
     * Fits the image to the height/width ratio of the screen.
     */
    private void fitToScreen(ViewGroup.LayoutParams layoutParams) {
        Point screenSize = ScreenUtils.getScreenSize(context);
        if (screenSize == null) {
            return;
        }
        int screenHeight = screenSize.y;
        int screenWidth = screenSize.x;
        float ratio = (float) screenHeight / screenWidth;
        // Example: a 1080x2400 screen has ratio 2.22, so the image gets full width and 1920 px
        // height (80%). A 1280x1920 screen has ratio 1.5 and gets 90% of its height instead.
        if (ratio > 1.88) {
            layoutParams.height = (int) (screenHeight * 0.8);
            layoutParams.width = screenWidth;
        } else if (ratio < 1.67) {
            layoutParams.height = (int) (screenHeight * 0.9);
            layoutParams.width = screenWidth;
        } else {
            // Middle range, for example 1080x1920 with ratio 1.78: the width is 1080, and the
            // height follows the 1632/1080 shape, giving 1632.
            layoutParams.width = screenWidth;
            layoutParams.height = (int) (layoutParams.width * 1632 / 1080.0);
        }
    }

    public void render(ViewGroup container, BootAdBean bootAd, AdsRender.AdsRenderListener listener, BaseAdView.AdEventCallback callback) {
        // bootAd and container are stored before the null check, so even a rejected call replaces
        // any previous ad. A null callback keeps the listener that was already set.
        this.bootAd = bootAd;
        this.container = container;
        if (container == null || this.bootAd == null || this.bootAd.data == null) {
            return;
        }
        if (callback != null) {
            clickListener = callback;
        }
        if (renderedView == null) {
            renderedView = createView(null, container.getContext());
        }
        // Image loading starts first but does not gate the countdown. The timer runs whether or
        // not the image arrives.
        loadBootImage(getImageView(), this.bootAd.data.url, listener);
        int duration = this.bootAd.data.duration;
        // Both bounds are exclusive. A duration of 5 stays 5, but 3, 10 or 0 are reset to 3, and
        // that value is also written back into the bean.
        if (duration > DEFAULT_COUNTDOWN_SECONDS && duration < MAX_COUNTDOWN_SECONDS) {
            countdownSeconds = duration;
        } else {
            this.bootAd.data.duration = DEFAULT_COUNTDOWN_SECONDS;
            countdownSeconds = DEFAULT_COUNTDOWN_SECONDS;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(countdownSeconds * 1000, 200L) {
            @Override
            public void onFinish() {
                finishAd();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                if (millisUntilFinished > 0) {
                    remainingMillis = millisUntilFinished;
                    updateCountdown(countdownSeconds * 1000, remainingMillis);
                }
            }
        };
        countDownTimer.start();
    }

    public void setAdContainerView(View view) {
        adContainerView = view;
    }

    @Override
    public void onShow() {
        // A supplied view is moved from its current parent into the countdown area and replaces
        // the built-in progress view. updateCountdown then has no progress view to refresh, unless
        // one was created earlier.
        if (adContainerView != null) {
            ViewUtils.removeView((ViewGroup) adContainerView.getParent(), adContainerView);
            ViewUtils.addView(countdownContainer, adContainerView);
            return;
        }
        if (progressView == null) {
            progressView = new CommonTextProgressView(context);
        }
        // Detaching first matters because Android rejects adding a view that still has a parent.
        // This happens when onShow runs more than once.
        ViewUtils.removeView((ViewGroup) progressView.getParent(), progressView);
        ViewUtils.addView(countdownContainer, progressView);
    }

    private void loadBootImage(ImageView imageView, String imageUrl, final AdsRender.AdsRenderListener listener) {
        // A cached path is used only if the file still exists on disk. Otherwise the image is
        // fetched again with the application context.
        String path = ImageCache.getInstance().getPath(imageUrl);
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            loadLocalBootImage(imageUrl, imageView, new File(path), listener);
        } else {
            loadNetworkBootImage(SdkHelper.getAppContext(), imageUrl, imageView, listener);
        }
    }

    // Accepts only images close to the 1080x1632 boot image proportions.
    private boolean isRatioMatch(int width, int height) {
        // The constant is 1632/1080. A 1080x1632 image gives a difference of 0 and passes, while
        // 1080x1920 gives 1.78, a difference of 0.27, and is rejected.
        return width > 0 && height > 0 && Math.abs(1.5111111f - (height / (float) width)) <= 0.1;
    }

    public void loadLocalBootImage(final String imageUrl, ImageView imageView, File file, final AdsRender.AdsRenderListener listener) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, without allocating pixels. If the file cannot be decoded,
        // the reported width and height are not positive, so the ratio check rejects it.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (!isRatioMatch(options.outWidth, options.outHeight)) {
            if (listener != null) {
                // 301004 means the ratio did not match. It is reported with the ad's URL, or with
                // the imageUrl argument once the ad has been removed.
                listener.onRenderError(bootAd != null ? bootAd.data.url : imageUrl, null, 301004);
                return;
            }
            return;
        }
        // The view is refreshed only for an image that passed the check; a rejected image leaves
        // it as it was.
        refreshView();
        ImageLoaderFacade.loadFile(
                imageView, file,
                ImageOptions.toBuilder(ImageOptions.DEFAULT_OPTIONS).
                        build(),
                new LoadListener() {
                    @Override
                    public void onSuccess() {
                        // Marking closed on both outcomes stops any later reportError call from
                        // sending the error URL or hiding the ad.
                        markClosed();
                        if (listener != null) {
                            listener.onRenderSuccess(imageUrl, null);
                        }
                    }

                    @Override
                    public void onFailure() {
                        markClosed();
                        if (listener != null) {
                            listener.onRenderError(imageUrl, null, 301005);
                        }
                    }
                }
        );
    }

    public void loadNetworkBootImage(@NonNull Context context, final String imageUrl, final ImageView imageView, final AdsRender.AdsRenderListener listener) {
        if (context == null) {
            return;
        }
        ImageLoaderFacade.downloadFile(null, imageUrl, new FileCallback() {
            @Override
            public void onSuccess(final File file) {
                // Caching the path lets the next loadBootImage for this URL skip the download.
                ImageCache.getInstance().putPath(imageUrl, file.getAbsolutePath());
                // The local load is posted through the container view so the image is set on the
                // view's own thread. If the container is null, the downloaded file is cached but
                // never shown, and the listener is not told.
                if (container != null) {
                    container.post(new Runnable() {
                        @Override
                        public void run() {
                            loadLocalBootImage(imageUrl, imageView, file, listener);
                        }
                    });
                }
            }

            @Override
            public void onFailure() {
                // A download failure is reported with the URL and code 301007. The countdown that
                // render started keeps running regardless.
                if (listener != null) {
                    listener.onRenderError(imageUrl, null, 301007);
                }
            }
        });
    }
}
