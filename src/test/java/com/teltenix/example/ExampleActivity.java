/*
 * Builds the example host screen and drives one ad request at a time through the SDK. onCreate
 * lays out the player, ad and splash areas; startSdk must run before requestAd. requestAd records
 * the kind, builds an AdViewConfig for it and, for every kind except loading, passes it to start,
 * which creates the loader through MgAdSdk, links any player and hands over the config. The
 * Printer listeners print each event into log and set the shown and ended flags, which a test can
 * poll together with printed and find. The video kind shares contentStart and contentPosition with
 * pauseContent to track the host's own video time.
 */
package com.teltenix.example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renvivel.Imagework.ImageLoaderFacade;
import com.renvivel.Imagework.ImageOptions;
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
import java.util.concurrent.CopyOnWriteArrayList;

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

    /**
     * Identifiers sent with each request; startSdk passes APP_KEY to init.
     */
    public static final String APP_KEY = "example-app-key";
    public static final String APP_ID = "example-app";
    public static final String POS_ID = "example-pos";

    /**
     * Where print writes; it can be replaced, while log still keeps every line.
     */
    public PrintStream out = System.out;
    /**
     * Every line printed, oldest first.
     */
    public final List<String> log = new CopyOnWriteArrayList<>();
    public FrameLayout playerArea;
    public FrameLayout adArea;
    public FrameLayout splashArea;
    public ExamplePlayer player;
    /**
     * The loader from the last request; pauseContent and the player use it, so a request must come
     * first.
     */
    public AdView loader;
    /**
     * The last requested kind, which the shared banner listener reads to tell float from
     * slidebanner.
     */
    public String kind;
    /**
     * Set once the ad is on screen (drawn, or playing on the player).
     */
    public boolean shown;
    /**
     * Set by Printer once content starts again, or on finish, close or request failure.
     */
    public boolean ended;
    /**
     * The host's own video: when it started playing (uptime ms, -1 while it does not play) and
     * where it stopped.
     */
    public long contentStart = -1;
    /**
     * Milliseconds of the host's video played when it last stopped, used to resume from the same
     * point.
     */
    public int contentPosition;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the window is built with it, without an action
        // bar above the page.
        setTheme(android.R.style.Theme_Material_Light_NoActionBar);
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(Color.WHITE);
        playerArea = new FrameLayout(this);
        playerArea.setBackgroundColor(Color.BLACK);
        // Height 0 with weight 1 on both areas gives each half of the page.
        page.addView(playerArea, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        adArea = new FrameLayout(this);
        adArea.setBackgroundColor(Color.LTGRAY);
        page.addView(adArea, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(page);
        // the splash ad covers the whole screen
        splashArea = new FrameLayout(this);
        // Added after the page so it draws above both areas.
        root.addView(splashArea);
        setContentView(root);
    }

    /**
     * The host app's start: the SDK's base context, then init with the app key (config request).
     */
    public void startSdk() {
        // attachBaseContext comes before init, the order a host app's start follows.
        MGTVAdFactory.getInstance().attachBaseContext(getApplication());
        MGTVAdFactory.getInstance().init(getApplication(), APP_KEY);
        print("[host] SDK " + MGTVAdFactory.getSdkVersion() + " started");
    }

    /**
     * Asks for one kind of ad: splash, banner, native, express, float, slidebanner, loading,
     * video or reward.
     */
    public void requestAd(String kind) {
        this.kind = kind;
        print("[host] asking for a " + kind + " ad");
        if ("splash".equals(kind)) {
            // The same 3000 goes into setGravity below, so the config matches the one SplashAd
            // builds.
            new SplashAd(this, splashArea, null, null, APP_ID, POS_ID, splashListener, 3000);
            AdViewConfig config = new AdViewConfig();
            config.withAdType(AdConfig.TYPE_BOOT).withAdExtra(new AdRequest(APP_ID, POS_ID));
            config.setContainer(splashArea);
            config.setGravity(3000);
            config.setListener(new Printer("splash"));
            start(config);
        } else if ("banner".equals(kind) || "float".equals(kind) || "slidebanner".equals(kind)) {
            AdViewConfig config = new AdViewConfig();
            // One branch serves three types; kind selects TYPE_BANNER, TYPE_FLOAT or
            // TYPE_SLIDEBANNER.
            config.withAdType("banner".equals(kind) ? AdConfig.TYPE_BANNER
                    : "float".equals(kind) ? AdConfig.TYPE_FLOAT : AdConfig.TYPE_SLIDEBANNER)
                    .withAdExtra(new AdRequest(APP_ID, POS_ID));
            config.setContainer(adArea);
            config.setListener(new Printer(kind) {
                @Override
                public void onADLoaded(List<BaseAdView> ads) {
                    super.onADLoaded(ads);
                    // The banner is attached to adArea only after onADLoaded reports its ads.
                    loader.attachTo(adArea);
                }

                @Override
                public void onAdListener(AdsEventType eventType, @Nullable AdInfo info) {
                    super.onAdListener(eventType, info);
                    if (eventType == AdsEventType.AD_REQUEST_SUCCESS && "float".equals(ExampleActivity.this.kind)) {
                        // the float ad sends no render event: it counts as shown once attached
                        loader.attachTo(adArea);
                        shown = true;
                    } else if (eventType == AdsEventType.AD_REQUEST_SUCCESS && "slidebanner".equals(ExampleActivity.this.kind)) {
                        // the slide banner's first ad comes as the event's data; the host draws it
                        showImage(info.getImageUrl());
                        showText("slide banner: " + info.getAdId());
                    }
                }
            });
            start(config);
        } else if ("native".equals(kind) || "express".equals(kind)) {
            // express selects both the ssp class and how the first loaded ad is drawn.
            final boolean express = "express".equals(kind);
            if (express) {
                new NativeExpressAD(this, null, APP_ID, POS_ID, expressListener, 2);
            } else {
                new NativeAd(this, APP_ID, POS_ID, nativeListener, 2);
            }
            AdViewConfig config = new AdViewConfig();
            // Two ads, the same count given to NativeAd or NativeExpressAD; no container is set
            // because the host places the result itself, drawing only the first ad.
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
                        // the host draws the native ad's data itself, reports its exposure, then a click
                        BaseAdView ad = ads.get(0);
                        // The ad is wrapped together with its current companion's click URL.
                        NativeADDataRef data = new NativeAdData(ad, ad.getCurrentAd().getCurrentCompanion().getClickUrl());
                        View image = showImage(data.getImgUrl());
                        showText(data.getTitle() + ": " + data.getDesc());
                        // Exposure is reported before the click, the order a viewer would cause.
                        data.onExposured(image);
                        data.onClicked(image);
                    }
                }
            });
            start(config);
        } else if ("loading".equals(kind)) {
            AdViewConfig config = new AdViewConfig();
            // the host's id 7 is one the served list targets
            config.withAdType(AdConfig.TYPE_LOADING).withAdExtra(new AdRequest().setVolume(7));
            config.setContainer(adArea);
            config.setListener(new Printer(kind) {
                @Override
                public void onAdListener(AdsEventType eventType, @Nullable AdInfo info) {
                    super.onAdListener(eventType, info);
                    if (eventType == AdsEventType.AD_REQUEST_SUCCESS) {
                        // the cached image is drawn at once; no render event follows
                        loader.attachTo(adArea);
                        shown = true;
                    }
                }
            });
            // Not through start: this kind needs updateConfig now and setConfig later.
            loader = MgAdSdk.getInstance().createAd(this, config);
            // the list and its images are fetched ahead; three seconds later, when the host's video
            // loads, setConfig matches the cached list
            final AdViewConfig loadingConfig = config;
            ((LoadingAdsLoader) loader).updateConfig(config);
            // Posted on adArea's handler, so under a paused test looper it runs only once the
            // clock advances 3000 ms.
            adArea.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loader.setConfig(loadingConfig);
                }
            }, 3000);
        } else if ("video".equals(kind)) {
            // Created before start so that start can hand the player the loader.
            player = new ExamplePlayer(this, playerArea);
            AdViewConfig config = new AdViewConfig();
            config.withAdType(AdConfig.TYPE_ONLINE_VIDEO).withAdExtra(new AdRequest(APP_ID, POS_ID));
            config.setContainer(playerArea);
            // The host player is the ad material: video ads play on it.
            config.setAdMaterial(player);
            config.setListener(new Printer(kind) {
                @Override
                public void onAdListener(AdsEventType eventType, @Nullable AdInfo info) {
                    super.onAdListener(eventType, info);
                    // the host's own video plays while no break does
                    if (eventType == AdsEventType.START_POSITIVE_REQUESTED || eventType == AdsEventType.RESUME_POSITIVE_REQUESTED) {
                        // Back-dating the start by contentPosition makes uptime minus contentStart
                        // the current position; for example, resuming after 20000 ms played sets
                        // contentStart to now minus 20000.
                        contentStart = SystemClock.uptimeMillis() - contentPosition;
                        print("[host] content plays from " + contentPosition / 1000 + " s");
                    } else if (eventType == AdsEventType.PAUSE_POSITIVE_REQUESTED && contentStart >= 0) {
                        // Read before contentStart is cleared, because getContentCurrentPosition
                        // measures from contentStart while it is set.
                        contentPosition = getContentCurrentPosition();
                        contentStart = -1;
                        print("[host] content paused at " + contentPosition / 1000 + " s");
                    }
                }

                @Override
                public boolean isContentPlaying() {
                    return contentStart >= 0;
                }

                @Override
                public int getContentCurrentPosition() {
                    // While playing, the position grows with uptime; once stopped, it stays at
                    // contentPosition.
                    return contentStart >= 0 ? (int) (SystemClock.uptimeMillis() - contentStart) : contentPosition;
                }

                @Override
                public int getContentDuration() {
                    // A fixed 60 s content length reported to the SDK.
                    return 60000;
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
            // The config repeats IncentiveVideoAd's values: gravity 0, the incentive type where
            // other kinds give APP_ID, visible set, and no backup material.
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
            // An unknown kind throws before any loader is created, though kind has already been
            // recorded.
            throw new IllegalArgumentException("unknown ad kind " + kind);
        }
    }

    /**
     * The viewer pauses the host's own video: the SDK may show its pause ad.
     */
    public void pauseContent() {
        // The position is frozen only if content was playing, as the video listener does for a
        // pause request.
        if (contentStart >= 0) {
            contentPosition = (int) (SystemClock.uptimeMillis() - contentStart);
            contentStart = -1;
        }
        print("[host] content paused by the viewer at " + contentPosition / 1000 + " s");
        // PAUSEPLAYER with empty data lets the SDK show its pause ad.
        loader.notifyEvent(NoticeControlEvent.PAUSEPLAYER, "");
    }

    /**
     * The shared path: create the loader, link the player if one exists, then hand over the
     * config.
     */
    private void start(AdConfig config) {
        loader = MgAdSdk.getInstance().createAd(this, config);
        if (player != null) {
            player.loader = loader;
        }
        loader.setConfig(config);
    }

    private View showImage(String url) {
        SimpleDraweeView image = new SimpleDraweeView(this);
        // A 320x180 image at the bottom of adArea; it loads asynchronously, so it can still be
        // empty when returned.
        adArea.addView(image, new FrameLayout.LayoutParams(320, 180, Gravity.BOTTOM));
        ImageLoaderFacade.loadUri(image, Uri.parse(url), ImageOptions.DEFAULT_OPTIONS, null);
        return image;
    }

    private void showText(String text) {
        print("[host] draws " + text);
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(Color.BLACK);
        adArea.addView(view);
        // Drawing text is how this host marks an ad it displays itself as shown.
        shown = true;
    }

    public void print(String line) {
        // The line goes to log before out, so printed finds it even when out is replaced.
        log.add(line);
        out.println(line);
    }

    /**
     * A finger's tap in the middle of view, delivered to the window as the screen would.
     */
    public static void tap(View view) {
        tap(view, 0.5f, 0.5f);
    }

    /**
     * A tap at the given fractions of view's width and height.
     */
    public static void tap(View view, float fx, float fy) {
        // Both events share one down time, and up comes 50 ms later, so together they read as a
        // short tap.
        long time = SystemClock.uptimeMillis();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Example: a view at window position (0, 900) sized 1080x900, with fx and fy 0.5, is
        // tapped at (540, 1350).
        float x = at[0] + view.getWidth() * fx;
        float y = at[1] + view.getHeight() * fy;
        // Dispatching from the root routes the touch as a real screen would, so it reaches
        // whatever view lies on top at that point, which need not be view.
        view = view.getRootView();
        MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(down);
        MotionEvent up = MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(up);
        // Both events are recycled, as MotionEvent.obtain expects.
        down.recycle();
        up.recycle();
    }

    /**
     * The first view of type under root, or null.
     */
    public static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, with children in index order, and root itself is the first candidate.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * True once a printed line contains text.
     */
    public boolean printed(String text) {
        // Iterating a CopyOnWriteArrayList reads a snapshot, so lines printed during the scan
        // cause no exception.
        for (String line : log) {
            if (line.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Draws the window into a PNG file.
     */
    public File savePng(File file) throws IOException {
        View root = getWindow().getDecorView();
        // At least 1x1, because createBitmap rejects a zero size before the window is laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The parent folders are created so that FileOutputStream can open the file.
        file.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        print("[host] window saved to " + file.getAbsolutePath());
        return file;
    }

    /**
     * Prints every event the SDK sends; an ad counts as shown when it is drawn or starts playing.
     */
    public class Printer extends AdsListener {
        /**
         * Prefixes each line, e.g. "[banner] onADLoaded 1 ad(s)".
         */
        public final String tag;

        public Printer(String tag) {
            this.tag = tag;
        }

        @Override
        public void onADLoaded(List<BaseAdView> ads) {
            print("[" + tag + "] onADLoaded " + (ads == null ? 0 : ads.size()) + " ad(s)");
        }

        @Override
        public void onAdListener(AdsEventType eventType, @Nullable AdInfo info) {
            // The labels code, msg and url carry the AdInfo's ad type, description and ad id.
            print("[" + tag + "] " + eventType + (info == null ? "" : " code=" + info.getAdType()
                    + " msg=" + info.getDescription() + " url=" + info.getAdId()));
            event(eventType);
        }

        @Override
        public void onAdListener(AdsEventType eventType, @Nullable AdsBean info) {
            print("[" + tag + "] " + eventType + (info == null ? "" : " code=" + info.getErrorCode()
                    + " msg=" + info.getErrorMessage() + " url=" + info.getUrl() + " tick=" + info.getTickTime()));
            event(eventType);
        }

        /**
         * Both overloads end here; shown and ended are separate flags, so a full run can set both.
         * START_POSITIVE_REQUESTED counts as ended because the host's content then plays again.
         */
        private void event(AdsEventType eventType) {
            if (eventType == AdsEventType.AD_RENDER_SUCCESS || eventType == AdsEventType.AD_PLAYER_ON_FIRST_FRAME) {
                shown = true;
            } else if (eventType == AdsEventType.START_POSITIVE_REQUESTED || eventType == AdsEventType.AD_FINISH
                    || eventType == AdsEventType.CLOSE_AD || eventType == AdsEventType.AD_REQUEST_FAIL) {
                ended = true;
            }
        }
    }

    /**
     * Only prints the SplashAd callbacks; it changes no flags.
     */
    public final SplashADListener splashListener = new SplashADListener() {
        @Override
        public void onNoAd(AdError error) {
            print("[SplashAd] onNoAd " + error);
        }

        @Override
        public void onADClicked() {
            print("[SplashAd] onADClicked");
        }

        @Override
        public void onADDismissed() {
            print("[SplashAd] onADDismissed");
        }

        @Override
        public void onADPresent() {
            print("[SplashAd] onADPresent");
        }

        @Override
        public void onADExposure() {
            print("[SplashAd] onADExposure");
        }

        @Override
        public void onADTick(long millisUntilFinished) {
            print("[SplashAd] onADTick " + millisUntilFinished);
        }
    };

    /**
     * Filled by nativeListener with every data ref that NativeAd reports.
     */
    public final List<NativeADDataRef> nativeAds = new CopyOnWriteArrayList<>();

    public final NativeAdListener nativeListener = new NativeAdListener() {
        @Override
        public void onNoAd(AdError error) {
            print("[NativeAd] onNoAd " + error);
        }

        @Override
        public void onADLoaded(List<NativeADDataRef> ads) {
            print("[NativeAd] onADLoaded " + ads.size());
            nativeAds.addAll(ads);
        }
    };

    /**
     * Filled by expressListener with every view that NativeExpressAD reports.
     */
    public final List<NativeExpressADView> expressViews = new CopyOnWriteArrayList<>();

    public final NativeExpressADListener expressListener = new NativeExpressADListener() {
        @Override
        public void onNoAd(AdError error) {
            print("[NativeExpressAD] onNoAd " + error);
        }

        @Override
        public void onADLoaded(List<NativeExpressADView> views) {
            print("[NativeExpressAD] onADLoaded " + views.size());
            expressViews.addAll(views);
        }

        @Override
        public void onADClicked(NativeExpressADView view) {
            print("[NativeExpressAD] onADClicked");
        }

        @Override
        public void onADClosed(NativeExpressADView view) {
            print("[NativeExpressAD] onADClosed");
        }

        @Override
        public void onRenderSuccess(NativeExpressADView view) {
            print("[NativeExpressAD] onRenderSuccess");
        }

        @Override
        public void onADExposure(NativeExpressADView view) {
            print("[NativeExpressAD] onADExposure");
        }

        @Override
        public void onRenderFail(NativeExpressADView view) {
            print("[NativeExpressAD] onRenderFail");
        }
    };

    /**
     * Only prints the IncentiveVideoAd callbacks, including each remaining-time update.
     */
    public final IncentiveVideoListener rewardListener = new IncentiveVideoListener() {
        @Override
        public void onNoAd(AdError error) {
            print("[IncentiveVideoAd] onNoAd " + error);
        }

        @Override
        public void onAdPrepared() {
            print("[IncentiveVideoAd] onAdPrepared");
        }

        @Override
        public void onAdStart() {
            print("[IncentiveVideoAd] onAdStart");
        }

        @Override
        public void onAdClick() {
            print("[IncentiveVideoAd] onAdClick");
        }

        @Override
        public void onAdComplete() {
            print("[IncentiveVideoAd] onAdComplete");
        }

        @Override
        public void onAdError(AdError error) {
            print("[IncentiveVideoAd] onAdError " + error);
        }

        @Override
        public void onUpdateAdTime(int millis) {
            print("[IncentiveVideoAd] onUpdateAdTime " + millis);
        }

        @Override
        public void onAdClosed() {
            print("[IncentiveVideoAd] onAdClosed");
        }
    };
}
