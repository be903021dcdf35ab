/*
 * Shows interactive overlay creatives over an ad player inside a container view. The creative
 * passed to setCreative supplies non-linear trackers: startButtonInteract turns each tracker with
 * url "button" into a small ImageWidget kept in interactWidgets. Clicking one reports a click and,
 * through handleInteractClick, opens a takeover widget (large image or web page) held in
 * currentWidget. Opening a takeover calls suspendInteracts, which pauses the running button
 * widgets, asks the listener to go full screen and sets interacting; release undoes all three.
 * onNoticeEvent feeds player events (orientation, pause, resume, end, error, first frame) into
 * these widgets, and destroy tears everything down.
 */
package com.teltenix.ads.api.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renvivel.brower.CustomWebActivity;
import com.renvivel.mgutil.DimenUtils;
import com.renvivel.mgutil.ScreenUtils;
import com.renvivel.mgutil.SourceKitLogger;
import com.renvivel.mgutil.UrlUtils;
import com.renvivel.mgutil.ViewUtils;
import com.teltenix.ViewGroup.widget.CreativeWidget;
import com.teltenix.ViewGroup.widget.ImageWidget;
import com.teltenix.ViewGroup.widget.LargeImageWidget;
import com.teltenix.ViewGroup.widget.ModelWidgetParams;
import com.teltenix.ViewGroup.widget.VideoWidget;
import com.teltenix.ViewGroup.widget.VideoWidgetParams;
import com.teltenix.ViewGroup.widget.WebWidget;
import com.teltenix.ViewGroup.widget.WidgetParams;
import com.teltenix.ads.api.NoticeControlEvent;
import com.teltenix.ads.api.control.AdsViewController;
import com.teltenix.boot.AdViewController;
import com.teltenix.model.AdInfo2;
import com.teltenix.model.AdMaterial;
import com.teltenix.model.MediaFile;

import java.util.ArrayList;
import java.util.List;

public class InteractCreativeManager {

    /**
     * Codes the start methods pass to suspendInteracts: 1 for the player widget, 2 for the large
     * image, 3 for the web page.
     */
    private interface InteractType {
        int TYPE_PLAYER = 1;
        int TYPE_LARGE_IMAGE = 2;
        int TYPE_WEB = 3;
    }

    public static final String TAG = "InteractCreativeManager";
    /**
     * Height in dp subtracted from the display height when sizing the player widget in
     * startPlayerInteract.
     */
    public static final int BOTTOM_BAR_HEIGHT = 84;

    public Context context;
    /**
     * Its non-linear trackers drive startButtonInteract and handleInteractClick, and its first
     * media file decides how openUrl opens links; while null, both tracker methods return without
     * doing anything.
     */
    public AdInfo2 creative = null;

    public AdsViewController listener;
    public AdViewController player;
    public ViewGroup container;

    /**
     * True from suspendInteracts until release; destroy leaves it unchanged.
     */
    public boolean interacting = false;
    /**
     * The single takeover widget (player, web or large image); release and destroy finish it and
     * clear it together with playerWidget.
     */
    public CreativeWidget currentWidget;
    /**
     * Created on the first call to startInteractCreative, filled only there, and cleared and set
     * to null by destroy.
     */
    public List<ImageWidget> interactWidgets;

    public VideoWidget playerWidget;

    /**
     * Only stores the collaborators; no widget or view is created until a start method runs.
     */
    public InteractCreativeManager(Context context, ViewGroup container, AdsViewController listener, AdViewController player) {
        this.context = context;
        this.container = container;
        this.listener = listener;
        this.player = player;
    }

    /**
     * Builds a centred 16:9 video box whose height is the display height minus the bottom bar.
     * Example: display height 1080 px at density 2 gives 1080 - 168 = 912 px high and 16 * 912 / 9
     * = 1621 px wide after truncation. The material's name is used as the video URL.
     */
    private void startPlayerInteract(final AdMaterial material) {

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int height = ScreenUtils.getDisplayHeight(context) - DimenUtils.dpToPx(context, BOTTOM_BAR_HEIGHT);
        params.height = height;
        params.width = (int) ((16 * height * 1.0f) / 9);
        params.gravity = Gravity.CENTER;

        playerWidget = new VideoWidget(context, container,
                new VideoWidgetParams()
                        .withVideoUrl(material.getName())
                        .withLayoutParams(params), player);

        // Each callback casts the widget params to VideoWidgetParams, so the widget must hand back
        // the params it was built with.
        playerWidget.setStateListener(new CreativeWidget.CreativeStateListener() {
            @Override
            public void onReady(WidgetParams awidgetParams) {
                handleReady((VideoWidgetParams) awidgetParams);
            }

            @Override
            public void onClose(WidgetParams awidgetParams) {
                handleClose((VideoWidgetParams) awidgetParams);
            }

            @Override
            public void onEnd(WidgetParams awidgetParams) {
                handleEnd((VideoWidgetParams) awidgetParams);
            }

            @Override
            public void onClick(WidgetParams awidgetParams) {
                handleClick((VideoWidgetParams) awidgetParams);
            }

            // Reports shown, switches the player to full screen, then starts the widget's video.
            public void handleReady(VideoWidgetParams awidgetParams) {
                notifyListener(0, material);
                if (player != null) {
                    player.setFullscreen(true);
                }
                if (playerWidget != null) {
                    playerWidget.startVideo();
                }
            }

            // Only leaves full screen; the widget stays current until a close or a notice event
            // releases it.
            public void handleEnd(VideoWidgetParams awidgetParams) {
                if (player != null) {
                    player.setFullscreen(false);
                }
            }

            // Opens the material's cover link, then reports a click (type 1).
            public void handleClick(VideoWidgetParams awidgetParams) {
                super.onClick(awidgetParams);
                openUrl(material.getCover());
                notifyListener(1, material);
            }

            // Reports the close (type 2) before release so the listener sees it before its restart
            // call.
            public void handleClose(VideoWidgetParams awidgetParams) {
                notifyListener(2, material);
                release();
            }
        });

        // Pauses the button widgets and requests full screen before the video view is refreshed
        // and started.
        if (playerWidget != null) {
            SourceKitLogger.logDebug(TAG, "startPlayerInteract");
            currentWidget = playerWidget;
            suspendInteracts(InteractType.TYPE_PLAYER);
            playerWidget.refreshView();
            playerWidget.start();
        }
    }

    /**
     * Insets the page 42 dp top and bottom and 74 dp left and right, the same box
     * arrangeInteractPlayerUI gives the player view; the material's name is the page URL.
     */
    private void startWebInteract(final AdMaterial material) {
        ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((FrameLayout.LayoutParams) lp).bottomMargin = DimenUtils.dpToPx(context, 42);
        ((FrameLayout.LayoutParams) lp).topMargin = DimenUtils.dpToPx(context, 42);
        ((FrameLayout.LayoutParams) lp).leftMargin = DimenUtils.dpToPx(context, 74);
        ((FrameLayout.LayoutParams) lp).rightMargin = DimenUtils.dpToPx(context, 74);

        WidgetParams params = new WidgetParams().setUrl(material.getName()).setLayoutParams((FrameLayout.LayoutParams) lp);

        CreativeWidget labelWidget = new WebWidget(context, container, params).withPlayer(player);
        // Shown is reported when the page is ready and closed on close; clicks are passed to the
        // default handling without a report.
        labelWidget.setStateListener(new CreativeWidget.CreativeStateListener() {
            @Override
            public void onReady(WidgetParams awidgetParams) {
                super.onReady(awidgetParams);
                notifyListener(0, material);
            }

            @Override
            public void onClose(WidgetParams awidgetParams) {
                notifyListener(2, material);
                release();
            }

            @Override
            public void onClick(WidgetParams awidgetParams) {
                super.onClick(awidgetParams);
            }
        });
        // Unlike the image paths, the web widget is shown with sendShowMessage rather than
        // refreshView or start.
        if (labelWidget != null) {
            SourceKitLogger.logDebug(TAG, "startWebInteract");
            currentWidget = labelWidget;
            suspendInteracts(InteractType.TYPE_WEB);
            currentWidget.sendShowMessage();
        }
    }

    /**
     * Uses the same inset box as the web page; the material is attached as the widget's model.
     */
    private void startLargeImageInteract(final AdMaterial material) {
        ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((FrameLayout.LayoutParams) lp).bottomMargin = DimenUtils.dpToPx(context, 42);
        ((FrameLayout.LayoutParams) lp).topMargin = DimenUtils.dpToPx(context, 42);
        ((FrameLayout.LayoutParams) lp).leftMargin = DimenUtils.dpToPx(context, 74);
        ((FrameLayout.LayoutParams) lp).rightMargin = DimenUtils.dpToPx(context, 74);

        CreativeWidget largeImageWidget = new LargeImageWidget(context, container,
                new ModelWidgetParams()
                        .withUrl(material.getName())
                        .withLayoutParams((FrameLayout.LayoutParams) lp)
                        .setModel(material));

        largeImageWidget.setStateListener(new CreativeWidget.CreativeStateListener() {
            @Override
            public void onReady(WidgetParams awidgetParams) {
                super.onReady(awidgetParams);
                notifyListener(0, material);
            }

            // An update ends the takeover through release without reporting a close.
            @Override
            public void onUpdate(WidgetParams awidgetParams) {
                release();
            }

            @Override
            public void onClose(WidgetParams awidgetParams) {
                notifyListener(2, material);
                release();
            }

            // Opens the material's cover link in CustomWebActivity when it is non-empty; no click
            // is reported here.
            @Override
            public void onClick(WidgetParams awidgetParams) {
                super.onClick(awidgetParams);
                String url = material.getCover();
                if (url != null && !TextUtils.isEmpty(url)) {
                    CustomWebActivity.open(context, url, null);
                }
            }
        });

        // Sets the widget as current and suspends the button widgets before its view is refreshed.
        SourceKitLogger.logDebug(TAG, "startlargeImageInteract");
        currentWidget = largeImageWidget;
        suspendInteracts(InteractType.TYPE_LARGE_IMAGE);
        currentWidget.refreshView();
    }

    /**
     * Reverses suspendInteracts: finishes the takeover widget, asks the listener to restart,
     * clears interacting and resumes only button widgets that are paused. playerWidget is cleared
     * only when a current widget existed, and restart is requested even when nothing was showing.
     */
    private void release() {
        if (currentWidget != null) {
            currentWidget.finish();
            currentWidget = null;
            playerWidget = null;
        }
        if (listener != null) {
            listener.restart();
        }
        interacting = false;
        if (interactWidgets != null) {
            for (ImageWidget widget : interactWidgets) {
                if (widget != null && widget.isPaused()) {
                    widget.resume();
                }
            }
        }

    }

    /**
     * Returns the shorter screen side divided by the longer one, so the result is at most 1.
     * Example: 1080 x 1920 gives 1080 / 1920 = 0.5625.
     */
    private float computeScaleRatio(Context context) {
        int min = ScreenUtils.getScreenWidth(context);
        int max = ScreenUtils.getScreenHeight(context);
        if (min > max) {
            return (1.0f * max) / min;
        } else {
            return (1.0f * min) / max;
        }
    }

    /**
     * Adds one button widget for a tracker material; a null material does nothing.
     */
    private void startInteractCreative(final AdMaterial material) {
        if (material == null) {
            return;
        }

        // A material is skipped when an existing widget's getDuration equals its getQuality, the
        // same value passed below as the widget's delay, so repeated calls for one tracker add it
        // once.
        if (interactWidgets != null) {
            for (ImageWidget widget : interactWidgets) {
                if (widget != null && widget.getDuration() == material.getQuality()) {
                    return;
                }
            }
        } else {
            interactWidgets = new ArrayList<ImageWidget>();
        }


        SourceKitLogger.logDebug(TAG, "startInteractCreative");

        FrameLayout.LayoutParams params = null;

        float ratio = computeScaleRatio(context);

        // Halves the material's dimensions in dp (integer division, so 101 becomes 50) and shrinks
        // them by the screen ratio when not full screen. Example: height 200 and width 100 at
        // density 2 give 200 x 100 px; with ratio 0.5625 they become 112 x 56, as the compound
        // assignment truncates. listener must be non-null here.
        if (material.getHeight() > 0 && material.getWidth() > 0) {

            int width = DimenUtils.dpToPx(context, material.getHeight() / 2);
            int height = DimenUtils.dpToPx(context, material.getWidth() / 2);

            if (!listener.getListener().isFullScreen()) {
                width *= (1.0f) * ratio;
                height *= (1.0f) * ratio;
            }

            params = new FrameLayout.LayoutParams(width, height);

        } else {
            // Without positive dimensions the widget gets 50 x 50 raw pixels, not dp.
            params = new FrameLayout.LayoutParams(50, 50);
        }

        params.gravity = Gravity.TOP | Gravity.LEFT;

        // Margins are percentages of the container's current size. Example: a 1600 x 900 container
        // with bitrate 25 and file size 10 gives left 400 and top 90. Before the container is laid
        // out its size is 0, which puts the widget at the top left corner.
        if (container.getLayoutParams() != null) {

            int containerWidth = container.getWidth();
            int containerHeight = container.getHeight();

            float left = 0.f;

            float top = 0.f;

            // position is given as a percentage of the container size
            left = containerWidth * (material.getBitrate() * 1.0f) / 100;
            top = containerHeight * (material.getFileSize() * 1.0f) / 100;

            params.leftMargin = (int) left;
            params.topMargin = (int) top;

        } else {
            // Used when the container has no layout params: a fixed 50 dp offset from the top
            // left.
            params.leftMargin = DimenUtils.dpToPx(context, 50);
            params.topMargin = DimenUtils.dpToPx(context, 50);
        }

        // The material's name is the image URL, its duration the display time and its quality the
        // delay before showing.
        ImageWidget imageWidget = new ImageWidget(context, container,
                new ModelWidgetParams()
                        .withUrl(material.getName())
                        .withDuration(material.getDuration())
                        .withDelay(material.getQuality())
                        .withLayoutParams(params)
                        .setModel(material));

        imageWidget.setStateListener(new CreativeWidget.CreativeStateListener() {
            @Override
            public void onReady(WidgetParams awidgetParams) {
                handleReady((ModelWidgetParams) awidgetParams);
            }

            @Override
            public void onUpdate(WidgetParams awidgetParams) {
                handleUpdate((ModelWidgetParams) awidgetParams);
            }

            @Override
            public void onClick(WidgetParams awidgetParams) {
                handleClick((ModelWidgetParams) awidgetParams);
            }

            public void handleReady(ModelWidgetParams awidgetParams) {
                super.onReady(awidgetParams);
                notifyListener(0, material);
            }

            public void handleUpdate(ModelWidgetParams awidgetParams) {
                super.onUpdate(awidgetParams);
            }

            // Reports the click with the model held in the params, then looks for the takeover it
            // should open.
            public void handleClick(ModelWidgetParams awidgetParams) {
                notifyListener(1, awidgetParams.getModel());
                handleInteractClick(awidgetParams);
            }
        });

        // The widget is listed before it starts so the duplicate check, pause and resume loops all
        // see it.
        interactWidgets.add(imageWidget);
        imageWidget.refreshView();
        imageWidget.start();
    }


    /**
     * Moves the player view out of its current parent into the container, inset 42 dp top and
     * bottom and 74 dp left and right, and mutes it.
     */
    public void arrangeInteractPlayerUI() {
        if (player != null && container != null) {
            SourceKitLogger.logDebug(TAG, "arrangeInteractPlayerUI interact");

            if (player.getView() != null) {
                ViewGroup parent = (ViewGroup) player.getView().getParent();
                ViewUtils.removeView(parent, player.getView());
            }

            ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ((FrameLayout.LayoutParams) lp).bottomMargin = DimenUtils.dpToPx(context, 42);
            ((FrameLayout.LayoutParams) lp).topMargin = DimenUtils.dpToPx(context, 42);
            ((FrameLayout.LayoutParams) lp).leftMargin = DimenUtils.dpToPx(context, 74);
            ((FrameLayout.LayoutParams) lp).rightMargin = DimenUtils.dpToPx(context, 74);
            ViewUtils.addView(container, player.getView(), (FrameLayout.LayoutParams) lp);
            player.setMuted(true);
        }
    }

    public void hidePlayerUI() {
        if (player != null) {
            player.setFullscreen(false);
        }
    }

    /**
     * Pauses only running button widgets, so release can tell by isPaused which ones to resume.
     */
    private void suspendInteracts(int activeType) {
        if (interactWidgets != null) {
            for (ImageWidget widget : interactWidgets) {
                if (widget != null && widget.isRunning()) {
                    widget.pause();
                }
            }
        }

        if (listener != null) {
            listener.onFullScreen();
        }

        interacting = true;
    }

    /**
     * Detaches the player view, finishes the takeover if active and finishes and drops all button
     * widgets. Unlike release it does not call listener.restart or reset interacting, and an
     * inactive current widget is left in place.
     */
    public void destroy() {
        if (player != null && player.getView() != null) {
            ViewGroup parent = (ViewGroup) player.getView().getParent();
            if (parent != null) {
                ViewUtils.removeView(parent, player.getView());
            }
        }

        if (currentWidget != null && currentWidget.isActive()) {
            currentWidget.finish();
            currentWidget = null;
            playerWidget = null;
        }
        if (interactWidgets != null) {
            for (ImageWidget widget : interactWidgets) {
                if (widget != null && widget.isActive()) {
                    widget.finish();
                }
            }
            interactWidgets.clear();
            interactWidgets = null;
        }
    }

    /**
     * Finds the tracker with url "interact" whose quality equals the clicked model's sort order
     * and opens it by its extra type: any image type opens the large image view and text/html the
     * web page. The first matching tracker with one of the checked types ends the search.
     */
    private void handleInteractClick(ModelWidgetParams params) {
        if (creative != null && creative.getNonLinearTrackers() != null && params != null) {
            List<AdMaterial> materials = creative.getNonLinearTrackers();
            for (AdMaterial media : materials) {
                if (media != null && params.getModel().getSortOrder() == media.getQuality() && media.getUrl().equals("interact")) {
                    if (media.getExtra() != null && !TextUtils.isEmpty(media.getExtra())) {
                        String type = media.getExtra();
                        if (type.equals("video/mp4")) {
                            return;
                        } else if (type.startsWith("image")) {
                            startLargeImageInteract(media);
                            return;
                        } else if (type.equals("text/html")) {
                            startWebInteract(media);
                            return;
                        }
                    }
                }
            }
        }
    }

    // type: 0 shown, 1 clicked, 2 closed
    private void notifyListener(int type, AdMaterial material) {
        // Does nothing when no listener is set.
        if (listener != null) {
            listener.reportEvent(type, material);
        }
    }

    /**
     * Must be called before startButtonInteract or the click lookup, which read the creative's
     * trackers.
     */
    public void setCreative(AdInfo2 creative) {
        this.creative = creative;
    }

    /**
     * Starts a button widget for every tracker with url "button" whose priority equals type, so
     * one call can show several; trackers already shown are skipped in startInteractCreative.
     */
    public void startButtonInteract(int type) {
        if (creative == null || creative.getNonLinearTrackers() == null) {
            return;
        }
        List<AdMaterial> materials = creative.getNonLinearTrackers();
        if (materials != null) {
            for (AdMaterial media : materials) {
                if (media != null && media.getPriority() == type && media.getUrl().equals("button")) {
                    startInteractCreative(media);
                }
            }
        }
    }

    /**
     * Picks how a link opens from the custom click value of the creative's first media file.
     * Example: "1" formats the URL and starts a view intent in a new task, which requires context
     * to be an Activity; null or any other value opens CustomWebActivity.
     */
    private void openUrl(String url) {
        if (url == null || TextUtils.isEmpty(url)) {
            return;
        }
        String interactLinkType = null;

        if (creative != null && creative.getMediaFiles() != null && creative.getMediaFiles().size() > 0
                && ((MediaFile) creative.getMediaFiles().get(0)).getMediaExtra() != null) {
            interactLinkType = ((MediaFile) creative.getMediaFiles().get(0)).getMediaExtra().getCustomClick();
        }
        // "1" opens the link outside the app, anything else in the built-in web page
        if (interactLinkType != null && interactLinkType.equals("1")) {
            String source = UrlUtils.formatUrl(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(source));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ((Activity) context).startActivity(intent);
        } else {
            SourceKitLogger.logDebug("InteractCreativeManager", "内部跳转");
            CustomWebActivity.open(context, url, null);
        }
    }

    /**
     * Full screen turns active button widgets to landscape and half screen to portrait;
     * afterwards, if the player is not full screen, an active takeover is released. End or error
     * release a running player widget, and the first frame hides its controls. Pause and resume go
     * first to the player widget, are ignored while another takeover is active, and otherwise
     * reach the button widgets.
     */
    public void onNoticeEvent(NoticeControlEvent event, String date) {
        if (event.equals(NoticeControlEvent.FULLSCREEN) || event.equals(NoticeControlEvent.HARLFSCREEN)) {
            if (interactWidgets != null) {
                for (ImageWidget widget : interactWidgets) {
                    if (widget != null && widget.isActive()) {
                        if (event.equals(NoticeControlEvent.FULLSCREEN)) {
                            widget.onLandScape();
                        } else if (event.equals(NoticeControlEvent.HARLFSCREEN)) {
                            widget.onPortrait();
                        }
                    }
                }
            }
            if (!listener.getListener().isFullScreen()) {
                if (currentWidget != null && currentWidget.isActive()) {
                    release();
                }
            }
        } else if (event.equals(NoticeControlEvent.AD_PLAY_END)
                || event.equals(NoticeControlEvent.AD_PLAY_ERROR)) {
            if (playerWidget != null && playerWidget.isRunning()) {
                release();
            }
        } else if (event.equals(NoticeControlEvent.AD_PLAY_FIRST_FRAME)) {
            if (playerWidget != null && playerWidget.isRunning()) {
                playerWidget.hideControls();
            }
        } else if (event.equals(NoticeControlEvent.PAUSE)) {
            if (playerWidget != null && playerWidget.isRunning()) {
                SourceKitLogger.logDebug(TAG, "callback play mPlayerWidget PAUSE");
                playerWidget.pause();
            } else if (currentWidget != null && currentWidget.isActive()) {
                SourceKitLogger.logDebug(TAG, "callback play mPlayerWidget PAUSE no process");
            } else if (interactWidgets != null) {
                for (ImageWidget widget : interactWidgets) {
                    if (widget != null && widget.isRunning()) {
                        widget.pause();
                    }
                }
            }
        } else if (event.equals(NoticeControlEvent.RESUME)) {
            SourceKitLogger.logDebug(TAG, "callback play mPlayerWidget RESUME");
            if (playerWidget != null && playerWidget.isPaused()) {
                SourceKitLogger.logDebug(TAG, "callback play mPlayerWidget RESUME");
                playerWidget.resume();
            } else if (currentWidget != null && currentWidget.isActive()) {
                SourceKitLogger.logDebug(TAG, "callback play mPlayerWidget PAUSE no process");
            } else if (interactWidgets != null) {
                for (ImageWidget widget : interactWidgets) {
                    if (widget != null && widget.isPaused()) {
                        widget.resume();
                    }
                }
            }
        }
    }

    /**
     * Reflects the flag set by suspendInteracts and cleared by release.
     */
    public boolean isInteracting() {
        return interacting;
    }

}
