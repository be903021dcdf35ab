package com.teltenix.example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltenix.ads.api.AdInfo;
import com.teltenix.ads.api.AdsListener;
import com.teltenix.ads.api.NoticeControlEvent;
import com.teltenix.ads.api.adview.BaseAdView;
import com.teltenix.ads.api.loader.AdConfig;
import com.teltenix.ads.api.loader.AdView;
import com.teltenix.ads.api.loader.AdViewConfig;
import com.teltenix.ads.api.loader.LoadingAdsLoader;
import com.teltenix.boot.MgAdSdk;
import com.teltenix.net.bean.AdsBean;
import com.teltenix.ssp.AdError;
import com.teltenix.ssp.IncentiveVideoAd;
import com.teltenix.ssp.IncentiveVideoListener;
import com.teltenix.ssp.MGTVAdFactory;
import com.teltenix.ssp.NativeADDataRef;
import com.teltenix.ssp.NativeAd;
import com.teltenix.ssp.NativeAdData;
import com.teltenix.ssp.NativeAdListener;
import com.teltenix.ssp.NativeExpressAD;
import com.teltenix.ssp.NativeExpressADListener;
import com.teltenix.ssp.NativeExpressADView;
import com.teltenix.ssp.SplashAd;
import com.teltenix.ssp.SplashADListener;
import com.teltenix.tracking.AdRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;

/**
 * The example host app: one screen with a player area and an ad area. It starts the SDK with
 * MGTVAdFactory, asks for one kind of ad, plays video ads on its own player (ExamplePlayer),
 * prints every listener event and saves a picture of its window once the ad shows.
 *
 * <p>The ssp entry classes check the app's registration first; the stand-in config registers
 * nothing, so each ends in its 5006 check (printed as onNoAd). The ad itself is then asked for
 * behind that check, with the same AdViewConfig the ssp class builds, through MgAdSdk.createAd.
 */
public class ExampleActivity extends Activity {

    public static final String APP_KEY = "example-app-key";
    public static final String APP_ID = "example-app";
    public static final String POS_ID = "example-pos";

    public PrintStream out = System.out;
    public FrameLayout playerArea;
    public FrameLayout adArea;
    public FrameLayout splashArea;
    public ExamplePlayer player;
    public AdView loader;
    public String kind;
    /**
     * Set once the ad is on screen (drawn, or playing on the player).
     */
    public boolean shown;
    public boolean ended;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setTheme(android.R.style.Theme_Material_Light_NoActionBar);
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(Color.WHITE);
        playerArea = new FrameLayout(this);
        playerArea.setBackgroundColor(Color.BLACK);
        page.addView(playerArea, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        adArea = new FrameLayout(this);
        adArea.setBackgroundColor(Color.LTGRAY);
        page.addView(adArea, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(page);
        // the splash ad covers the whole screen
        splashArea = new FrameLayout(this);
        root.addView(splashArea);
        setContentView(root);
    }

    /**
     * The host app's start: the SDK's base context, then init with the app key (config request).
     */
    public void startSdk() {
        MGTVAdFactory.getInstance().attachBaseContext(getApplication());
        MGTVAdFactory.getInstance().init(getApplication(), APP_KEY);
        out.println("[host] SDK " + MGTVAdFactory.getSdkVersion() + " started");
    }

    /**
     * Asks for one kind of ad: splash, banner, native, express, float, slidebanner, loading,
     * video or reward.
     */
    public void requestAd(String kind) {
        this.kind = kind;
        out.println("[host] asking for a " + kind + " ad");
        if ("splash".equals(kind)) {
            new SplashAd(this, splashArea, null, null, APP_ID, POS_ID, splashListener, 3000);
            AdViewConfig config = new AdViewConfig();
            config.withAdType(AdConfig.TYPE_BOOT).withAdExtra(new AdRequest(APP_ID, POS_ID));
            config.setContainer(splashArea);
            config.setGravity(3000);
            config.setListener(new Printer("splash"));
            start(config);
        } else if ("banner".equals(kind) || "float".equals(kind) || "slidebanner".equals(kind)) {
            AdViewConfig config = new AdViewConfig();
            config.withAdType("banner".equals(kind) ? AdConfig.TYPE_BANNER
                    : "float".equals(kind) ? AdConfig.TYPE_FLOAT : AdConfig.TYPE_SLIDEBANNER)
                    .withAdExtra(new AdRequest(APP_ID, POS_ID));
            config.setContainer(adArea);
            config.setListener(new Printer(kind) {
                @Override
                public void onADLoaded(List<BaseAdView> ads) {
                    super.onADLoaded(ads);
                    loader.attachTo(adArea);
                }

                @Override
                public void onAdListener(AdsEventType eventType, @Nullable AdInfo info) {
                    super.onAdListener(eventType, info);
                    if (eventType == AdsEventType.AD_REQUEST_SUCCESS && "float".equals(ExampleActivity.this.kind)) {
                        loader.attachTo(adArea);
                    } else if (eventType == AdsEventType.AD_REQUEST_SUCCESS && "slidebanner".equals(ExampleActivity.this.kind)) {
                        // the slide banner's first ad comes as the event's data; the host draws it
                        showText("slide banner: " + info.getAdId());
                    }
                }
            });
            start(config);
        } else if ("native".equals(kind) || "express".equals(kind)) {
            if ("native".equals(kind)) {
                new NativeAd(this, APP_ID, POS_ID, nativeListener, 2);
            } else {
                new NativeExpressAD(this, null, APP_ID, POS_ID, expressListener, 2);
            }
            final boolean express = "express".equals(kind);
            AdViewConfig config = new AdViewConfig();
            config.setAdNum(2);
            config.withAdExtra(new AdRequest(APP_ID, POS_ID));
            config.withAdType(AdConfig.TYPE_BANNER);
            config.setListener(new Printer(kind) {
                @Override
                public void onADLoaded(List<BaseAdView> ads) {
                    super.onADLoaded(ads);
                    if (ads == null || ads.isEmpty()) {
                        return;
                    }
                    if (express) {
                        NativeExpressADView view = new NativeExpressADView(ads.get(0));
                        view.render(adArea);
                    } else {
                        NativeAdData data = new NativeAdData(ads.get(0), ads.get(0).getCurrentAd().getCurrentCompanion().getClickUrl());
                        showText(data.getTitle() + " / " + data.getDesc() + " / " + data.getImgUrl());
                        data.onExposured(adArea);
                    }
                }
            });
            loader = MgAdSdk.getInstance().createAd(this, config);
            config.getAdExtra().setLoadNum(2);
            loader.setConfig(config);
        } else if ("loading".equals(kind)) {
            AdViewConfig config = new AdViewConfig();
            config.withAdType(AdConfig.TYPE_LOADING).withAdExtra(new AdRequest());
            config.setContainer(adArea);
            config.setListener(new Printer(kind) {
                @Override
                public void onAdListener(AdsEventType eventType, @Nullable AdInfo info) {
                    super.onAdListener(eventType, info);
                    if (eventType == AdsEventType.AD_REQUEST_SUCCESS) {
                        loader.attachTo(adArea);
                    }
                }
            });
            loader = MgAdSdk.getInstance().createAd(this, config);
            // the list and its images are fetched ahead; setConfig then matches the cached list
            ((LoadingAdsLoader) loader).updateConfig(config);
        } else if ("video".equals(kind)) {
            player = new ExamplePlayer(this, playerArea);
            AdViewConfig config = new AdViewConfig();
            config.withAdType(AdConfig.TYPE_ONLINE_VIDEO).withAdExtra(new AdRequest(APP_ID, POS_ID));
            config.setContainer(playerArea);
            config.setAdMaterial(player);
            config.setListener(new Printer(kind) {
                @Override
                public boolean isContentPlaying() {
                    return false;
                }

                @Override
                public boolean isFullScreen() {
                    return false;
                }
            });
            start(config);
        } else if ("reward".equals(kind)) {
            new IncentiveVideoAd(this, playerArea, AdConfig.TYPE_INCENTIVE_VIDEO, POS_ID, rewardListener, 0, false);
            player = new ExamplePlayer(this, playerArea);
            AdViewConfig config = new AdViewConfig();
            config.setGravity(0);
            config.withAdExtra(new AdRequest(AdConfig.TYPE_INCENTIVE_VIDEO, POS_ID));
            config.setVisible(true);
            config.withAdType(AdConfig.TYPE_INCENTIVE_VIDEO);
            config.setListener(new Printer(kind) {
                @Override
                public boolean isFullScreen() {
                    return false;
                }
            });
            config.setContainer(playerArea);
            config.setAdMaterial(player);
            config.setAdMaterialBackup(null);
            start(config);
        } else {
            throw new IllegalArgumentException("unknown ad kind " + kind);
        }
    }

    private void start(AdConfig config) {
        loader = MgAdSdk.getInstance().createAd(this, config);
        if (player != null) {
            player.loader = loader;
        }
        loader.setConfig(config);
    }

    private void showText(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(Color.BLACK);
        adArea.addView(view);
        shown = true;
    }

    public void dump(View v, String indent) {
        out.println(indent + v.getClass().getSimpleName() + " " + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + " vis=" + v.getVisibility() + " alpha=" + v.getAlpha());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }

    /**
     * Draws the window into a PNG file.
     */
    public File savePng(File file) throws IOException {
        View root = getWindow().getDecorView();
        dump(adArea, "");
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        out.println("[host] window saved to " + file.getAbsolutePath());
        return file;
    }

    /**
     * Prints every event the SDK sends; an ad counts as shown when it is drawn or starts playing.
     */
    public class Printer extends AdsListener {
        public final String tag;

        public Printer(String tag) {
            this.tag = tag;
        }

        @Override
        public void onADLoaded(List<BaseAdView> ads) {
            out.println("[" + tag + "] onADLoaded " + (ads == null ? 0 : ads.size()) + " ad(s)");
        }

        @Override
        public void onAdListener(AdsEventType eventType, @Nullable AdInfo info) {
            out.println("[" + tag + "] " + eventType + (info == null ? "" : " code=" + info.getAdType()
                    + " msg=" + info.getDescription() + " url=" + info.getAdId()));
            event(eventType);
        }

        @Override
        public void onAdListener(AdsEventType eventType, @Nullable AdsBean info) {
            out.println("[" + tag + "] " + eventType + (info == null ? "" : " code=" + info.getErrorCode()
                    + " msg=" + info.getErrorMessage() + " url=" + info.getUrl() + " tick=" + info.getTickTime()));
            event(eventType);
        }

        private void event(AdsEventType eventType) {
            if (eventType == AdsEventType.AD_RENDER_SUCCESS || eventType == AdsEventType.AD_PLAYER_ON_FIRST_FRAME) {
                shown = true;
            } else if (eventType == AdsEventType.START_POSITIVE_REQUESTED || eventType == AdsEventType.AD_FINISH
                    || eventType == AdsEventType.CLOSE_AD || eventType == AdsEventType.AD_REQUEST_FAIL) {
                ended = true;
            }
        }
    }

    public final SplashADListener splashListener = new SplashADListener() {
        @Override
        public void onNoAd(AdError error) {
            out.println("[SplashAd] onNoAd " + error);
        }

        @Override
        public void onADClicked() {
            out.println("[SplashAd] onADClicked");
        }

        @Override
        public void onADDismissed() {
            out.println("[SplashAd] onADDismissed");
        }

        @Override
        public void onADPresent() {
            out.println("[SplashAd] onADPresent");
        }

        @Override
        public void onADExposure() {
            out.println("[SplashAd] onADExposure");
        }

        @Override
        public void onADTick(long millisUntilFinished) {
            out.println("[SplashAd] onADTick " + millisUntilFinished);
        }
    };

    public final NativeAdListener nativeListener = new NativeAdListener() {
        @Override
        public void onNoAd(AdError error) {
            out.println("[NativeAd] onNoAd " + error);
        }

        @Override
        public void onADLoaded(List<NativeADDataRef> ads) {
            out.println("[NativeAd] onADLoaded " + ads.size());
        }
    };

    public final NativeExpressADListener expressListener = new NativeExpressADListener() {
        @Override
        public void onNoAd(AdError error) {
            out.println("[NativeExpressAD] onNoAd " + error);
        }

        @Override
        public void onADLoaded(List<NativeExpressADView> views) {
            out.println("[NativeExpressAD] onADLoaded " + views.size());
        }

        @Override
        public void onADClicked(NativeExpressADView view) {
            out.println("[NativeExpressAD] onADClicked");
        }

        @Override
        public void onADClosed(NativeExpressADView view) {
            out.println("[NativeExpressAD] onADClosed");
        }

        @Override
        public void onRenderSuccess(NativeExpressADView view) {
            out.println("[NativeExpressAD] onRenderSuccess");
        }

        @Override
        public void onADExposure(NativeExpressADView view) {
            out.println("[NativeExpressAD] onADExposure");
        }

        @Override
        public void onRenderFail(NativeExpressADView view) {
            out.println("[NativeExpressAD] onRenderFail");
        }
    };

    public final IncentiveVideoListener rewardListener = new IncentiveVideoListener() {
        @Override
        public void onNoAd(AdError error) {
            out.println("[IncentiveVideoAd] onNoAd " + error);
        }

        @Override
        public void onAdPrepared() {
            out.println("[IncentiveVideoAd] onAdPrepared");
        }

        @Override
        public void onAdStart() {
            out.println("[IncentiveVideoAd] onAdStart");
        }

        @Override
        public void onAdClick() {
            out.println("[IncentiveVideoAd] onAdClick");
        }

        @Override
        public void onAdComplete() {
            out.println("[IncentiveVideoAd] onAdComplete");
        }

        @Override
        public void onAdError(AdError error) {
            out.println("[IncentiveVideoAd] onAdError " + error);
        }

        @Override
        public void onUpdateAdTime(int millis) {
            out.println("[IncentiveVideoAd] onUpdateAdTime " + millis);
        }

        @Override
        public void onAdClosed() {
            out.println("[IncentiveVideoAd] onAdClosed");
        }
    };
}
