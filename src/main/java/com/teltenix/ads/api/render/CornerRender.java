/*
 * Builds a corner overlay ad inside a host container and, when the corner is triggered, opens a
 * larger scheme panel over the playing video. render stores container, adItem and clickListener,
 * then picks a corner view by getCloseTimeout(), places it with buildLayoutParams, and wires its
 * callbacks to the click and render listeners. A corner is triggered through a dismiss listener, a
 * shake of the device, or a bubble's onShowAt, and each of these ends in showOrDispatch.
 * showOrDispatch either reports the show or calls showScheme, which picks a panel by the AdList's
 * getTotal() and getVersion(). Opening a panel asks the host to pause through notifyRender, and
 * closing it or tapping one of its items asks the host to resume. render must run before any
 * scheme method, because those methods read adItem and container from the fields it sets.
 */
package com.teltenix.ads.api.render;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;

import com.renvivel.dynamicview.CornerSchemeView;
import com.renvivel.dynamicview.CornerSchemeView.SchemeStyle;
import com.renvivel.dynamicview.DismissibleView;
import com.renvivel.dynamicview.Electroniclayout;
import com.renvivel.dynamicview.FlingCornerView;
import com.renvivel.dynamicview.FlipFramelayout;
import com.renvivel.dynamicview.FlipRelative;
import com.renvivel.dynamicview.ItemController;
import com.renvivel.dynamicview.LargeIconCornerView;
import com.renvivel.dynamicview.LoopSchemeView;
import com.renvivel.dynamicview.SingleRelativeSchemeView;
import com.renvivel.dynamicview.VoteFloatView;
import com.renvivel.dynamicview.VoteSchemeView;
import com.renvivel.mgutil.DimenUtils;
import com.renvivel.mgutil.ScreenUtils;
import com.renvivel.mgutil.SourceKitLogger;
import com.renvivel.mgutil.UrlUtils;
import com.teltenix.R;
import com.teltenix.ads.api.AdInfo;
import com.teltenix.ads.api.AdsListener;
import com.teltenix.ads.api.AdsListener.AdsEventType;
import com.teltenix.ads.api.adview.BaseAdView;
import com.teltenix.ads.api.adview.ConnerAdView;
import com.teltenix.boot.SdkHelper;
import com.teltenix.model.AdList;
import com.teltenix.model.OverlayAdInfo;

import java.util.List;

public class CornerRender extends AdsRender<OverlayAdInfo, ConnerAdView>{

    public static final String TAG = "CornerRender";

    /**
     * Values matched against getCloseTimeout() in render and buildLayoutParams; bindSchemeCallback
     * also matches TYPE_BUBBLE and TYPE_PREPIC against getMaxRetries(). TYPE_NONE and TYPE_PREPIC
     * share one render branch.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_FLIP = 1;
    public static final int TYPE_PREPIC = 2;
    public static final int TYPE_BUBBLE = 3;
    public static final int TYPE_LARGE_ICON = 4;
    public static final int TYPE_ELECTRONIC = 6;

    public static final int TYPE_VOTE_FLOAT = 7;
    public static final int TYPE_FLING = 8;
    /**
     * Read only in onDestroy, where a value of 1 sends an extra resume request before resumeAd
     * runs; nothing in this class changes it from 1.
     */
    public int mode = 1;
    
    /**
     * showScheme switches on getTotal() using the literals 1, 2 and 3, which equal these values:
     * single panel, loop panel and vote panel.
     */
    public static final int SCHEME_TYPE_VOTE = 3;
    public static final int SCHEME_TYPE_LOOP = 2;
    public static final int SCHEME_TYPE_CORNER = 1;
    
    /**
     * Matched against AdList.getVersion() in showScheme to pick the panel's side; notifyRender and
     * resumeAd also test getVersion() == 1, the same value as POSITION_CENTER.
     */
    public static final int POSITION_CENTER = 1;
    public static final int POSITION_RIGHT = 2;
    public static final int POSITION_LEFT = 3;

    /**
     * The panel opened after a trigger. Its isShown() state stops a second panel from stacking,
     * and it decides whether onDestroy, onClose and dismissScheme do anything.
     */
    public CornerSchemeView schemeView;
    
    /**
     * The corner badge built by the latest render. createElectronicView and createVoteFloat set
     * this field as a side effect, and render reads it right after calling them.
     */
    public CornerSchemeView cornerView;
    
    /**
     * The item from the latest render; every panel reads its AdList through getConfig(), and
     * createBubbleView passes it to setData.
     */
    public OverlayAdInfo adItem;
    
    /**
     * Created lazily from the application context the first time they are needed, in vibrate and
     * registerSensor.
     */
    public Vibrator vibrator;
    public SensorManager sensorManager;
    public ShakeListener sensorListener;
    
    public CornerRender(Context context) {
        super(context);
    }

    /**
     * Returns null; this renderer builds its views in render instead.
     */
    @Override
    public View createView(List<OverlayAdInfo> list, Context context) {
        return null;
    }

    @Override
    public ImageView getImageView() {
        return null;
    }
    
    /**
     * Full-screen single-item panel, centred, using scale animations. showScheme calls it when
     * getTotal() is 1 and the version is 1 or any value other than 2 or 3.
     */
    private void showCenterScheme(){
        // Stops a second panel from stacking while one is visible. A panel that exists but is
        // hidden is replaced by a fresh inflation.
        if(schemeView != null && schemeView.isShown()){
            return;
        }
        SingleRelativeSchemeView relative = (SingleRelativeSchemeView) LayoutInflater.
                from(context).inflate(R.layout.mgmi_conner_scheme_content, null);
        relative.setStyle(SchemeStyle.Center);
        schemeView = relative;
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        Animation enter = AnimationUtils.loadAnimation(context, R.anim.middle_scale_enter);
        Animation out = AnimationUtils.loadAnimation(context, R.anim.middle_scale_out);
        // Pausing and the render notice happen before the panel is attached, so the host is paused
        // by the time the panel appears.
        notifyRender();
        // The chained calls attach the panel to the container and feed it the AdList. adItem must
        // already be set by render, or this line throws.
        schemeView.createCornerView(container, layoutParams).setAnimations(enter, out).setData(adItem.getConfig());
        
        // The position passed to onShowAt indexes getConfig().getItems() in handleItemClick.
        // onShow leads to resumeAd, which undoes what notifyRender did.
        schemeView.setCallback(new ItemController.SimpleCallback() {
            @Override
            public void onShowAt(int position) {
                handleItemClick(position);
            }
            @Override
            public void onShow() {
                resumeAd();
            }
        });
        // This replaces any earlier container listener. It reads the schemeView field, not the
        // local view, so a tap always re-enables whichever panel is current.
        container.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                schemeView.setClickable2(true);
            }
        });
    }
    
    /**
     * Full-screen single-item panel on the left. No gravity or side margin is set, so the
     * FrameLayout default placement applies, unlike the left loop and vote panels, which add a
     * side margin.
     */
    private void showLeftScheme(){
        if(schemeView != null && schemeView.isShown()){
            return;
        }
        SingleRelativeSchemeView relative = (SingleRelativeSchemeView) LayoutInflater.
                from(context).inflate(R.layout.mgmi_conner_scheme_left_content, null);
        relative.setStyle(SchemeStyle.Left);
        schemeView = relative;
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        Animation enter = AnimationUtils.loadAnimation(context, R.anim.left_enter);
        Animation out = AnimationUtils.loadAnimation(context, R.anim.left_out); 
        
        

        notifyRender();
        schemeView.createCornerView(container, layoutParams).setAnimations(enter, out).setData(adItem.getConfig());
        

        schemeView.setCallback(new ItemController.SimpleCallback() {
            @Override
            public void onShowAt(int position) {
                handleItemClick(position);
            }
            @Override
            public void onShow() {
                resumeAd();
            }
        });
        container.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                schemeView.setClickable2(true);
            }
        });
    }
    
    /**
     * Turning off the container's clickability stops the panel re-enable listener from firing
     * after the panel goes away. listener is used without a null check here, so it must be set
     * before any path reaches this.
     */
    private void notifyDisappear(){
        container.setClickable(false);
        listener.onAdListener(AdsEventType.DESPEAR_FLOAT_SCHEME_NOTIFY, (AdInfo) null);
    }
    
    
    /**
     * Right-hand single-item panel, kept clear of the screen edge by the side margin from
     * ScreenUtils.
     */
    private void showRightScheme(){
        if(schemeView != null && schemeView.isShown()){
            return;
        }
        SingleRelativeSchemeView relative = (SingleRelativeSchemeView) LayoutInflater.
                from(context).inflate(R.layout.mgmi_conner_scheme_right_content, null);
        relative.setStyle(SchemeStyle.Right);
        schemeView = relative;
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.RIGHT;
        layoutParams.rightMargin = ScreenUtils.getSideMargin(context);

        Animation enter = AnimationUtils.loadAnimation(context, R.anim.right_enter);
        Animation out = AnimationUtils.loadAnimation(context, R.anim.right_out); 

        notifyRender();
        schemeView.createCornerView(container, layoutParams).setAnimations(enter, out).setData(adItem.getConfig());

        schemeView.setCallback(new ItemController.SimpleCallback() {
            @Override
            public void onShowAt(int position) {
                handleItemClick(position);
            }

            @Override
            public void onShow() {
                resumeAd();
            }
        });
        container.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                schemeView.setClickable2(true);
            }
        });
    }

    /**
     * The pause request is sent only when the host is not full screen or the config version is 1.
     * For example, full screen with version 2 sends no pause, and playback runs on under the
     * panel. Short-circuiting means getConfig() is read only in full screen.
     */
    private void notifyRender(){
        if(listener != null && (!listener.isFullScreen() || adItem.getConfig().getVersion() == 1)){
            listener.onAdListener(AdsEventType.PAUSE_POSITIVE_REQUESTED, (AdInfo) null);
        }
        
        // The render notice below is sent without a listener null check, and clickListener learns
        // that the ad was shown each time a panel opens.
        if(adsView != null){
            adsView.onResume();
        }
        listener.onAdListener(AdsEventType.RENDER_FLOAT_SCHEME_NOTIFY, (AdInfo) null);
        if(clickListener != null && adItem != null){
            clickListener.onAdShow(adItem,null);
        }
    }
    /**
     * Mirrors notifyRender: the resume request uses the same condition as the pause request, so
     * the two conditions must change together or the host may be resumed without having been
     * paused.
     */
    private void resumeAd(){
        notifyDisappear();
        if(listener != null && (!listener.isFullScreen() || adItem.getConfig().getVersion() == 1)){
            listener.onAdListener(AdsEventType.RESUME_POSITIVE_REQUESTED, (AdInfo) null);
        }
        if(adsView != null){
            adsView.resume();
        }
    }
    
  
    @Override
    public void onResume() {
        if(cornerView != null) {
            if(!cornerView.isShown()) {
                cornerView.setEnabled(false);
            }
        }
    }


    @Override
    public void onDestroy() {
        if(schemeView != null && schemeView.isShown()){
            schemeView.setClickable2(false);
            container.setClickable(false);
            if(mode == 1) {
                listener.onAdListener(AdsEventType.RESUME_POSITIVE_REQUESTED, (AdInfo) null);
            }
             resumeAd();
        }
    }

    @Override
    public void onClose() {

        if(schemeView != null && schemeView.isShown()){
            schemeView.setClickable2(false);
            container.setClickable(false);
            notifyDisappear();
            if (listener != null) {
                listener.onAdListener(AdsListener.AdsEventType.RESUME_POSITIVE_REQUESTED, (AdInfo) null);
            }
            if (adsView != null) {
                adsView.resume();
            }
        }
    }
    
    /**
     * Takes the panel out of interaction and reports its disappearance, but sends no resume
     * request and does not resume adsView, unlike onClose.
     */
    public void dismissScheme(){
        if(schemeView != null && schemeView.isShown()){
            schemeView.setClickable2(false);
            container.setClickable(false);
            notifyDisappear();
        }
    }


    
    /**
     * Chooses one of eight electronic layouts. The choice depends on full or half screen, and on
     * layout type 2 versus any other value (the horizotal files). A _si file is used when
     * getImageUrl() is empty. Returns null and leaves cornerView unchanged when there is no
     * dynamic layout.
     */
    private CornerSchemeView createElectronicView(final OverlayAdInfo adInfo, LayoutInflater inflate) {
        if(adInfo.getDynamicLayout() == null) {
            return null;
        }
        int type = adInfo.getDynamicLayout().getType();
        // Full screen uses the plain layout names, and half screen uses the harlfscreen names,
        // chosen by the same type and image tests.
        if(listener != null && listener.isFullScreen()) {
            if(2 != type) {
                // bindSchemeCallback runs before the view is stored, and for getMaxRetries() == 1
                // it registers the shake sensor even though nothing is attached yet.
                if(TextUtils.isEmpty(adInfo.getDynamicLayout().getImageUrl())) {
                    Electroniclayout electroniclayout = (Electroniclayout)inflate.inflate(R.layout.mgmi_connerview_layout_horizotal_electronic_si, null);
                    bindSchemeCallback(adInfo, electroniclayout);
                    cornerView = electroniclayout;
                }else {
                    Electroniclayout electroniclayout = (Electroniclayout)inflate.inflate(R.layout.mgmi_connerview_layout_horizotal_electronic, null);
                    bindSchemeCallback(adInfo, electroniclayout);
                    cornerView = electroniclayout;
                }

            } else {

                if(TextUtils.isEmpty(adInfo.getDynamicLayout().getImageUrl())) {
                    Electroniclayout electroniclayout = (Electroniclayout)inflate.inflate(R.layout.mgmi_connerview_layout_electronic_si, null);

                    bindSchemeCallback(adInfo, electroniclayout);
                    cornerView = electroniclayout;
                }else {
                    Electroniclayout electroniclayout = (Electroniclayout)inflate.inflate(R.layout.mgmi_connerview_layout_electronic, null);

                    bindSchemeCallback(adInfo, electroniclayout);
                    cornerView = electroniclayout;
                }

            }
        }else {
            if(2 != type) {
                if(TextUtils.isEmpty(adInfo.getDynamicLayout().getImageUrl())) {
                    Electroniclayout electroniclayout = (Electroniclayout)inflate.inflate(R.layout.mgmi_connerview_layout_horizotal_electronic_harlfscreen_si, null);
                    bindSchemeCallback(adInfo, electroniclayout);
                    cornerView = electroniclayout;
                }else {
                    Electroniclayout electroniclayout = (Electroniclayout)inflate.inflate(R.layout.mgmi_connerview_layout_horizotal_electronic_harlfscreen, null);
                    bindSchemeCallback(adInfo, electroniclayout);
                    cornerView = electroniclayout;
                }

            }else {

                if(TextUtils.isEmpty(adInfo.getDynamicLayout().getImageUrl())) {
                    Electroniclayout electroniclayout = (Electroniclayout)inflate.inflate(R.layout.mgmi_connerview_layout_electronic_harlfscreen_si, null);
                    bindSchemeCallback(adInfo, electroniclayout);
                    cornerView = electroniclayout;
                }else {
                    Electroniclayout electroniclayout = (Electroniclayout)inflate.inflate(R.layout.mgmi_connerview_layout_electronic_harlfscreen, null);
                    bindSchemeCallback(adInfo, electroniclayout);
                    cornerView = electroniclayout;
                }

            }
        }
        // Returns the field, so on success the caller gets the view that was just inflated.
        return cornerView;
    }
    @Override
    public void removeView() {
        if(cornerView != null && cornerView.isShown()) {
            cornerView.setClickable2(false);
        }
    }


    @Override
    public void onHide() {
        unregisterSensor();
    }

    /**
     * 绑定浮层触发回调，类型为1时注册摇一摇监听
     */

    private void bindSchemeCallback(OverlayAdInfo adInfo, DismissibleView dismissView) {
        // getMaxRetries() picks the trigger. A value of 3 installs a dismiss listener with false,
        // 2 installs one with true, 1 registers the shake sensor and installs no dismiss listener,
        // and any other value, such as 0, installs one with false. Every dismiss path ends in
        // showOrDispatch.
        if(adInfo.getMaxRetries() == TYPE_BUBBLE) {
            dismissView.setDismissListener(false, new DismissibleView.DismissListener() {
                @Override
                public void onDismiss() {
                    showOrDispatch();
                }
            });
        }else if(adInfo.getMaxRetries() == TYPE_PREPIC) {
            dismissView.setDismissListener(true, new DismissibleView.DismissListener() {
                @Override
                public void onDismiss() {
                    showOrDispatch();
                }
            });
        }else {
            if(adInfo.getMaxRetries() == 1) {
                registerSensor();
            }
            else dismissView.setDismissListener(false, new DismissibleView.DismissListener() {
                @Override
                public void onDismiss() {
                    showOrDispatch();
                }
            });
        }
    }
    
    
    /**
     * 构建角标的layoutParam
     * @return LayoutParams
     */
    private LayoutParams buildLayoutParams(OverlayAdInfo item) {
        // In full screen, the side margin is added to horizontal offsets, and the fling width is
        // reduced by it; in half screen it is 0.
        int padLeft = (listener != null && listener.isFullScreen()) ? ScreenUtils.getSideMargin(context) : 0;
        // -2 is WRAP_CONTENT for both sides; the branches below override size only for the
        // bubble's full-screen height and for the fling strip.
        LayoutParams params = new LayoutParams(-2, -2);
        // The bubble is fixed at 264dp high in full screen, anchored bottom-left. In half screen
        // only LEFT gravity is set, so the vertical placement falls back to the default, with top
        // and bottom margins.
        if (item.getCloseTimeout() == TYPE_BUBBLE) {
            if(listener != null && listener.isFullScreen()) {
                params.height = DimenUtils.dpToPx(context, 264);
                params.gravity = Gravity.LEFT | Gravity.BOTTOM;
                params.bottomMargin = DimenUtils.dpToPx(context, 55);
                params.leftMargin = DimenUtils.dpToPx(context, 40) + padLeft;
            }else {
                params.gravity = Gravity.LEFT;
                params.leftMargin = DimenUtils.dpToPx(context, 40);
                params.bottomMargin = DimenUtils.dpToPx(context, 55) ;
                params.topMargin = DimenUtils.dpToPx(context, 30);
            }

        } else if (item.getCloseTimeout() == TYPE_VOTE_FLOAT) {
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            params.bottomMargin = DimenUtils.dpToPx(context, 10);
        } else if (item.getCloseTimeout() == TYPE_FLING) {
            // The fling strip spans the video width, or the screen width when no video width is
            // known, and is 17% of that width tall. For example, videoWidth 1920 gives height
            // (int)(1920 * 0.17) = 326.
            if (listener != null && listener.isFullScreen()) {
                if (listener.getVideoWidth() > 0) {
                    int videoWidth = listener.getVideoWidth();
                    params.height = (int) (videoWidth * 0.17);
                    params.width = videoWidth;
                } else {
                    // Without a video width, both side margins are taken off the screen width. For
                    // a 2340 px screen and a 60 px side margin, the width is 2220 and the height
                    // is (int)(2220 * 0.17) = 377.
                    int screenWidth = ScreenUtils.getScreenWidth(context) - padLeft * 2;
                    params.height = (int) (screenWidth * 0.17);
                    params.width = screenWidth;
                }

            } else {
                if (listener != null && listener.getVideoWidth() > 0) {
                    int videoWidth = listener.getVideoWidth();
                    params.height = (int) (videoWidth * 0.17);
                    params.width = videoWidth;
                } else {
                    int screenWidth = ScreenUtils.getContentWidth(context);
                    params.height = (int) (screenWidth * 0.17);
                    params.width = screenWidth;
                }
            }

            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        }
        else {
            int baseValueW = 0;
            int baseValueH = 0;
            // A 16:9 reference box is derived from the screen's y size. In full screen, y = 1080
            // gives H = 1080 and W = 1920. In half screen, y is used as the width: y = 2340 gives
            // W = 2340 and H = (int)(2340 * 9 / 16) = 1316.
            if(listener != null && listener.isFullScreen()) {
                baseValueH = ScreenUtils.getScreenSize(context).y;;
                baseValueW = (int) (1f * baseValueH * 16 / 9) ;
            }else {
                baseValueW = ScreenUtils.getScreenSize(context).y;;
                baseValueH = (int) (1f * baseValueW * 9 / 16) ;
            }

            // Offsets are percentages of the reference box. A non-zero getOffsetY() anchors right:
            // 5 with W = 1920 gives a 96 px right margin plus padLeft. Otherwise the item anchors
            // left using getOffsetX().
            if(item.getOffsetY() != 0) {
                params.gravity = Gravity.RIGHT;
                params.rightMargin = (int) (item.getOffsetY() * baseValueW / 100) + padLeft;
            }else {
                params.gravity = Gravity.LEFT;
                params.leftMargin = (int) (item.getOffsetX() * baseValueW / 100) + padLeft;
            }

            // A non-zero getScaleY() anchors top with that percentage of H; otherwise the item
            // anchors bottom using getScaleX(). For example, 10 with H = 1080 gives a 108 px
            // margin.
            if(item.getScaleY() != 0) {
                params.gravity |= Gravity.TOP;
                params.topMargin = (int) (item.getScaleY() * baseValueH / 100) ;
            }else {
                params.gravity |= Gravity.BOTTOM;
                params.bottomMargin = (int) (item.getScaleX() * baseValueH / 100) ;
            }

        }
        
        return params;
    }
    

    
    /**
     * 判断广告物料是否符合当前场景，
     * 当广告物料宽高比与容器宽高比之差不超过0.1时则为符合
     * @return true 符合，false 不符合
     */
    @Override
    public boolean isAspectRatioMatch(OverlayAdInfo item, int containerWidth, int containerHeight) {
        // A zero or negative container size never matches, which also avoids dividing by zero
        // below.
        if (containerWidth <= 0 || containerHeight <= 0) {
            return false;
        }
        // Every type except TYPE_PREPIC keeps a ratio of 1.0, so it matches only near-square
        // containers. For example, 400x380 gives 1.053, which passes, while 1920x1080 gives 1.778,
        // which fails.
        float ratio = 1.0f;
        // For a prepic item the companion's own ratio is used: 320x180 gives 1.778 and matches a
        // 1920x1080 container. A missing companion fails, and zero dimensions leave the ratio at
        // 1.0.
        if (item.getCloseTimeout() == TYPE_PREPIC) {
            if (item.getCurrentCompanion() == null) {
                return false;
            }
            if (item.getCurrentCompanion().getHeight() > 0 && item.getCurrentCompanion().getWidth() > 0) {
                ratio = (float) item.getCurrentCompanion().getWidth() / item.getCurrentCompanion().getHeight();
            }
        }
        return Math.abs(ratio - (float) containerWidth / containerHeight) <= 0.1;
    }



    private void handleItemClick(int position) {
        // The panel is reported gone first. The resume request uses the same condition as
        // notifyRender's pause. Nothing after this line runs, navigation included, when listener
        // is null.
        notifyDisappear();
        if(listener != null) {
            if(!listener.isFullScreen() || adItem.getConfig().getVersion() == 1) {
                listener.onAdListener(AdsEventType.RESUME_POSITIVE_REQUESTED, (AdInfo) null);
            }

            if(adsView != null){
                adsView.resume();
            }
            // position must be a valid index into the config items, or get throws. Flags 0 hand
            // the click URL to the host as a JUMP_SCHEMA event; any other flag opens the URL
            // externally.
            if(adItem.getConfig().getItems().get(position).getFlags() == 0) {
                listener.onAdListener(AdsEventType.JUMP_SCHEMA, new AdsParams().setAdId(adItem.getConfig().getItems().get(position).getClickUrl()));
            } else {
                // The URL is formatted by UrlUtils before parsing. FLAG_ACTIVITY_NEW_TASK lets
                // startActivity work when context is not an Activity.
                Uri uri = Uri.parse(UrlUtils.formatUrl(adItem.getConfig().getItems().get(position).getClickUrl()));
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(it);
            }
        }
    }
    

    
    
    /**
     * Left vote panel for getTotal() == 3. VoteSchemeView gets no setStyle call; it is placed left
     * with the side margin and uses slide animations.
     */
    private void showVoteLeft() {
        if(schemeView != null && schemeView.isShown()){
            return;
        }
        VoteSchemeView voteSchemeView = (VoteSchemeView)LayoutInflater.from(context).inflate(R.layout.vote_scheme_left, null);
        schemeView = voteSchemeView;
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.LEFT;
        layoutParams.leftMargin = ScreenUtils.getSideMargin(context);
        Animation enter = AnimationUtils.loadAnimation(context, R.anim.left_enter);
        Animation out = AnimationUtils.loadAnimation(context, R.anim.left_out);

        notifyRender();
        // Called on the local reference, which is the same object just stored in schemeView.
        voteSchemeView.createCornerView(container, layoutParams).setAnimations(enter, out).setData(adItem.getConfig());

        schemeView.setCallback(new ItemController.SimpleCallback() {
            @Override
            public void onShowAt(int position) {
                handleItemClick(position);
            }

            @Override
            public void onShow() {
                resumeAd();
            }
        });
        container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                schemeView.setClickable2(true);
            }
        });
    }
    
    /**
     * Right vote panel, the mirror of showVoteLeft: right gravity, side margin and right slide
     * animations.
     */
    private void showVoteRight() {
        if(schemeView != null && schemeView.isShown()){
            return;
        }
        VoteSchemeView voteSchemeView = (VoteSchemeView)LayoutInflater.from(context).inflate(R.layout.vote_scheme_right, null);
        schemeView = voteSchemeView;
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.RIGHT;
        layoutParams.rightMargin = ScreenUtils.getSideMargin(context);
        Animation enter = AnimationUtils.loadAnimation(context, R.anim.right_enter);
        Animation out = AnimationUtils.loadAnimation(context, R.anim.right_out);

        notifyRender();
        voteSchemeView.createCornerView(container, layoutParams).setAnimations(enter, out).setData(adItem.getConfig());

        schemeView.setCallback(new ItemController.SimpleCallback() {
            @Override
            public void onShowAt(int position) {
                handleItemClick(position);
            }

            @Override
            public void onShow() {
                resumeAd();
            }
        });
        container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                schemeView.setClickable2(true);
            }
        });
    }
    
    
    /**
     * Full-screen left panel for getTotal() == 2, built on LoopSchemeView with the Left style and
     * a side margin.
     */
    private void showLoopLeft() {
        if(schemeView != null && schemeView.isShown()){
            return;
        }
        LoopSchemeView relative = (LoopSchemeView) LayoutInflater.
                from(context).inflate(R.layout.mgmi_scheme_loop_left, null);
        relative.setStyle(SchemeStyle.Left);
        schemeView = relative;
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.LEFT;
        layoutParams.leftMargin = ScreenUtils.getSideMargin(context);
        Animation enter = AnimationUtils.loadAnimation(context, R.anim.left_enter);
        Animation out = AnimationUtils.loadAnimation(context, R.anim.left_out); 

        notifyRender();
        schemeView.createCornerView(container, layoutParams).setAnimations(enter, out).setData(adItem.getConfig());

        schemeView.setCallback(new ItemController.SimpleCallback() {
            @Override
            public void onShowAt(int position) {
                handleItemClick(position);
            }
            @Override
            public void onShow() {
                resumeAd();
            }
        });
        container.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                schemeView.setClickable2(true);
            }
        });
        
    }
    /**
     * Full-screen right loop panel, chosen when the version is 2.
     */
    private void showLoopRight() {
        if(schemeView != null && schemeView.isShown()){
            return;
        }
        LoopSchemeView relative = (LoopSchemeView) LayoutInflater.
                from(context).inflate(R.layout.mgmi_scheme_loop_right, null);
        relative.setStyle(SchemeStyle.Right);
        schemeView = relative;
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.RIGHT;
        layoutParams.rightMargin = ScreenUtils.getSideMargin(context);
        Animation enter = AnimationUtils.loadAnimation(context, R.anim.right_enter);
        Animation out = AnimationUtils.loadAnimation(context, R.anim.right_out); 
        
        
        

        notifyRender();
        schemeView.createCornerView(container, layoutParams).setAnimations(enter, out).setData(adItem.getConfig());
        

        schemeView.setCallback(new ItemController.SimpleCallback() {
            @Override
            public void onShowAt(int position) {
                handleItemClick(position);
            }
            @Override
            public void onShow() {
                resumeAd();
            }
        });
        container.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                schemeView.setClickable2(true);
            }
        });
    }
    
    /**
     * Full-screen centred loop panel, used for version 1 and for any version that is neither 2 nor
     * 3.
     */
    private void showLoopCenter() {
        if(schemeView != null && schemeView.isShown()){
            return;
        }
        LoopSchemeView relative = (LoopSchemeView) LayoutInflater.
                from(context).inflate(R.layout.mgmi_scheme_loop_center, null);
        relative.setStyle(SchemeStyle.Center);
        schemeView = relative;
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        Animation enter = AnimationUtils.loadAnimation(context, R.anim.middle_scale_enter);
        Animation out = AnimationUtils.loadAnimation(context, R.anim.middle_scale_out); 
        
        

        notifyRender();
        schemeView.createCornerView(container, layoutParams).setAnimations(enter, out).setData(adItem.getConfig());
        
        schemeView.setCallback(new ItemController.SimpleCallback() {
            @Override
            public void onShowAt(int position) {
                handleItemClick(position);
            }
            @Override
            public void onShow() {
                resumeAd();
            }
        });
        container.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                schemeView.setClickable2(true);
            }
        });
    }
    
    /**
     * The half-screen loop panel is the only panel with a fixed size, 275x126 dp, converted to
     * pixels for the current density.
     */
    private void showLoopHalfCenter() {
        if(schemeView != null && schemeView.isShown()){
            return;
        }
        LoopSchemeView relative = (LoopSchemeView) LayoutInflater.
                from(context).inflate(R.layout.mgmi_scheme_loop_harlfscreen_center, null);
        relative.setStyle(SchemeStyle.Harscreen);
        schemeView = relative;
        LayoutParams layoutParams = new LayoutParams(DimenUtils.dpToPx(context, 275), DimenUtils.dpToPx(context, 126));
        layoutParams.gravity = Gravity.CENTER;
        Animation enter = AnimationUtils.loadAnimation(context, R.anim.middle_scale_enter);
        Animation out = AnimationUtils.loadAnimation(context, R.anim.middle_scale_out);

        notifyRender();
        schemeView.createCornerView(container, layoutParams).setAnimations(enter, out).setData(adItem.getConfig());
        schemeView.setCallback(new ItemController.SimpleCallback() {
            @Override
            public void onShowAt(int position) {
                handleItemClick(position);
            }

            @Override
            public void onShow() {
                resumeAd();
            }
        });
        container.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                schemeView.setClickable2(true);
            }
        });
    }

    /**
     * The common end of every trigger: dismiss listeners, shakes and the bubble's onShowAt. When
     * the item's click is enabled a panel opens; otherwise clickListener is only told the ad was
     * shown.
     */
    private void showOrDispatch() {
        if(adItem.isClickEnabled()) {
            showScheme();
        }else {
            if(clickListener != null && adItem != null){
                clickListener.onAdShow(adItem, null);
            }
        }
    }
    
    /**
     * Nothing opens without an AdList. Totals other than 1, 2 or 3 also open nothing.
     */
    private void showScheme() {
        AdList adList = adItem.getConfig();
        if(adList == null) {
            return;
        }
        // Full screen picks the side from getVersion(): 2 is right, 3 is left, and 1 or anything
        // else is centre. Half screen always uses the centred half-screen panel.
        if(adList.getTotal() == 1) {
            if(listener != null && listener.isFullScreen()) {
                if(adList.getVersion() == POSITION_RIGHT) {
                    showRightScheme();
                }else if(adList.getVersion() == POSITION_LEFT) {
                    showLeftScheme();
                }else if(adList.getVersion() == POSITION_CENTER) {
                    showCenterScheme();
                }else {
                    showCenterScheme();
                }
            }else {
                showConnerHalfCenter();
            }
        }else if(adList.getTotal() == 2){
            
            if(listener != null && listener.isFullScreen()) {
                if(adList.getVersion() == POSITION_RIGHT) {
                    showLoopRight();
                }else if(adList.getVersion() == POSITION_LEFT) {
                    showLoopLeft();
                }else if(adList.getVersion() == POSITION_CENTER) {
                    showLoopCenter();
                }else {
                    showLoopCenter();
                }
            }else {
                showLoopHalfCenter();
            }
        }else if (adList.getTotal() == 3) {
            if(listener != null){
                if(!listener.isFullScreen()){
                    listener.onAdListener(AdsEventType.FULLSCREEN_REQUESTED, (AdInfo) null);
                }
                if(adList.getVersion() == POSITION_RIGHT) {
                    showVoteRight();
                }else if(adList.getVersion() == POSITION_LEFT) {
                    showVoteLeft();
                }
            }
        }
        
    }

    
    /**
     * Half-screen single-item panel. Unlike the other panels, it installs no container click
     * listener, so any listener left by an earlier panel stays on the container.
     */
    private void showConnerHalfCenter() {
        if(schemeView != null && schemeView.isShown()){
            return;
        }
        SingleRelativeSchemeView relative = (SingleRelativeSchemeView) LayoutInflater.
                from(context).inflate(R.layout.mgmi_conner_harfscreen_scheme, null);
        relative.setStyle(SchemeStyle.Harscreen);
        schemeView = relative;
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        Animation enter = AnimationUtils.loadAnimation(context, R.anim.middle_scale_enter);
        Animation out = AnimationUtils.loadAnimation(context, R.anim.middle_scale_out); 
        
        

        notifyRender();
        schemeView.createCornerView(container, layoutParams).setAnimations(enter, out).setData(adItem.getConfig());
        schemeView.setCallback(new ItemController.SimpleCallback() {
            @Override
            public void onShowAt(int position) {
                handleItemClick(position);
            }
            @Override
            public void onShow() {
                resumeAd();
            }
        });
    }
    
    
    /**
     * The container's render path hands over the whole list; the corner shows its first ad.
     */
    @Override
    public void render(ViewGroup container, List<OverlayAdInfo> list, AdsRenderListener renderListener, BaseAdView.AdEventCallback clickCallback) {
        // list must not be null; an empty list becomes a null item, which the single-item overload
        // logs and ignores.
        render(container, list.isEmpty() ? null : list.get(0), renderListener, clickCallback);
    }

    public void render(ViewGroup container, OverlayAdInfo item, AdsRenderListener renderListener, BaseAdView.AdEventCallback clickCallback) {
        // A missing container or item is only logged, and renderListener hears nothing.
        if (container == null || item == null) {
            SourceKitLogger.logDebug(TAG, "AdsRender invalid url");
            return;
        }

        // These fields are set before anything is built, because createBubbleView and every scheme
        // method read container, adItem and clickListener from the fields rather than from
        // parameters.
        this.container = container;
        this.adItem = item;
        this.clickListener = clickCallback;
        // The previous corner is made unclickable but not removed; a new corner is then attached
        // next to it.
        if(cornerView != null && cornerView.isShown()) {
            cornerView.setClickable2(false);
        }
        // Computed once from the item's type and shared by every branch below.
        LayoutParams layoutParams = buildLayoutParams(item);

        // The bubble needs no companion and skips bindSchemeCallback, so it never registers the
        // shake sensor. Success is reported at once under the tag "connerbubble". onShow reports a
        // close to clickListener, and onShowAt opens the scheme only when a clickListener exists.
        if(item.getCloseTimeout() == TYPE_BUBBLE) { // 气泡
            final ViewGroup vg = container;
            cornerView = createBubbleView(vg, layoutParams);
            cornerView.setCallback(new ItemController.SimpleCallback() {
                @Override
                public void onShow() {
                    if(clickListener != null) {
                        clickListener.onAdCloseCallback(item);
                    }
                }
                @Override
                public void onShowAt(int position) {

                    if(clickListener != null) {
                        showOrDispatch();
                    }
                }
            });

            if(renderListener != null){
                renderListener.onRenderSuccess("connerbubble", item);
            }
            return;
        }
        LayoutInflater layoutInflate = LayoutInflater.from(container.getContext());
        
        // Every branch from here needs a companion with a non-empty click URL; without one it
        // returns silently, with no render callback. A getCloseTimeout() value that matches no
        // branch, such as 5, also renders nothing.
        if (item.getCloseTimeout() == TYPE_NONE || item.getCloseTimeout() == TYPE_PREPIC) { // 带图的角标
            if((item.getCurrentCompanion() == null) || TextUtils.isEmpty(item.getCurrentCompanion().getClickUrl())){
                return;
            }else {
                // Full and half screen use different layouts. bindSchemeCallback runs before the
                // callbacks are set and before the view is attached.
                if(listener != null && listener.isFullScreen()) {
                    FlipFramelayout framelayoutLayout = (FlipFramelayout) layoutInflate.inflate(R.layout.mgmi_connerview_layout_prepic, null);
                    bindSchemeCallback(item, framelayoutLayout);
                    cornerView = framelayoutLayout;
                }else {
                    FlipFramelayout framelayoutLayout = (FlipFramelayout) layoutInflate.inflate(R.layout.mgmi_connerview_layout_prepic_harfscreen, null);
                    bindSchemeCallback(item, framelayoutLayout);
                    cornerView = framelayoutLayout;
                }
                if(cornerView != null) {
                    // In this branch and each one after it, onShow reports a close to
                    // clickListener, onHide reports success with the companion's click URL, and
                    // onHideAt passes the view's error code on to onRenderError.
                    cornerView.setCallback(new ItemController.SimpleCallback() {
                        @Override
                        public void onShow() {
                            if(clickListener != null) {
                                clickListener.onAdCloseCallback(item);
                            }
                        }
                        @Override
                        public void onHide() {
                            if(renderListener != null){
                                renderListener.onRenderSuccess(item.getCurrentCompanion().getClickUrl(), item);
                            }
                        }
                        @Override
                        public void onHideAt(int errorType) {
                            if(renderListener != null){
                                renderListener.onRenderError(item.getCurrentCompanion().getClickUrl(), item, errorType);
                            }
                        }
                    });
                }
                // Attaching with the shared layout params comes before setData, which receives the
                // whole item rather than its AdList.
                cornerView.createCornerView(container, layoutParams);
                cornerView.setData(item);
            }
           
           
        } else if (item.getCloseTimeout() == TYPE_LARGE_ICON) { // 大图标角标
            if(item.getCurrentCompanion() == null || TextUtils.isEmpty(item.getCurrentCompanion().getClickUrl())){
                return;
            }
            // setLandscape follows the host's full-screen state; the view is told its corner type
            // explicitly.
            if(listener != null && listener.isFullScreen()) {
                LargeIconCornerView largeIcon = (LargeIconCornerView) layoutInflate.inflate(R.layout.mgmi_connerview_layout_large_icon, null);
                bindSchemeCallback(item, largeIcon);
                largeIcon.setLandscape(true).setCornerType(TYPE_LARGE_ICON);
                cornerView = largeIcon;
            }else {
                LargeIconCornerView largeIcon = (LargeIconCornerView) layoutInflate.inflate(R.layout.mgmi_connerview_layout_large_icon_harfscreen, null);
                bindSchemeCallback(item, largeIcon);
                largeIcon.setLandscape(false).setCornerType(TYPE_LARGE_ICON);
                cornerView = largeIcon;
            }
            if(cornerView != null) {
                cornerView.setCallback(new ItemController.SimpleCallback() {
                    @Override
                    public void onShow() {
                        if(clickListener != null) {
                            clickListener.onAdCloseCallback(item);
                        }
                    }
                    @Override
                    public void onHide() {
                        if(renderListener != null){
                            renderListener.onRenderSuccess(item.getCurrentCompanion().getClickUrl(), item);
                        }
                    }
                    @Override
                    public void onHideAt(int errorType) {
                        if(renderListener != null){
                            renderListener.onRenderError(item.getCurrentCompanion().getClickUrl(), item, errorType);
                        }
                    }
                });
            }
            cornerView.createCornerView(container, layoutParams);
            cornerView.setData(item);
        } else if (item.getCloseTimeout() == TYPE_FLING) { // 飞入飞出
            if((item.getCurrentCompanion() == null) || TextUtils.isEmpty(item.getCurrentCompanion().getClickUrl())){
                return;
            }else {
                // One layout serves both screen modes, since buildLayoutParams already sizes the
                // strip. setAnimatedIn(true) is set before the trigger is bound.
                FlipRelative flingCornerView = (FlingCornerView) layoutInflate.inflate(R.layout.mgmi_connerview_layout_fling, null);
                flingCornerView.setAnimatedIn(true);
                bindSchemeCallback(item, flingCornerView);
                cornerView = flingCornerView;
                if(cornerView != null) {
                    cornerView.setCallback(new ItemController.SimpleCallback() {
                        @Override
                        public void onShow() {
                            if(clickListener != null) {
                                clickListener.onAdCloseCallback(item);
                            }
                        }
                        @Override
                        public void onHide() {
                            if(renderListener != null){
                                renderListener.onRenderSuccess(item.getCurrentCompanion().getClickUrl(), item);
                            }
                        }
                        @Override
                        public void onHideAt(int errorType) {
                            if(renderListener != null){
                                renderListener.onRenderError(item.getCurrentCompanion().getClickUrl(), item, errorType);
                            }
                        }
                    });
                }
                cornerView.createCornerView(container, layoutParams);
                cornerView.setData(item);
            }
        } else if (item.getCloseTimeout() == TYPE_FLIP) { // 翻转
            if((item.getCurrentCompanion() == null) || TextUtils.isEmpty(item.getCurrentCompanion().getClickUrl())){
                return;
            }else {
                // Flip corner: full and half screen use different layouts, with the same callback
                // wiring as the other companion-based types.
                if(listener != null && listener.isFullScreen()) {
                    FlipRelative flipRelative = (FlipRelative)layoutInflate.inflate(R.layout.mgmi_connerview_layout, null);
                    bindSchemeCallback(item, flipRelative);
                    cornerView = flipRelative;
                }else {
                    FlipRelative flipRelative = (FlipRelative)layoutInflate.inflate(R.layout.mgmi_connerview_layout_harfscreen, null);
                    bindSchemeCallback(item, flipRelative);
                    cornerView = flipRelative;
                }
                if(cornerView != null) {
                    cornerView.setCallback(new ItemController.SimpleCallback() {
                        @Override
                        public void onShow() {
                            if(clickListener != null) {
                                clickListener.onAdCloseCallback(item);
                            }
                        }
                        @Override
                        public void onHide() {
                            if(renderListener != null){
                                renderListener.onRenderSuccess(item.getCurrentCompanion().getClickUrl(), item);
                            }
                        }
                        @Override
                        public void onHideAt(int errorType) {
                            if(renderListener != null){
                                renderListener.onRenderError(item.getCurrentCompanion().getClickUrl(), item, errorType);
                            }
                        }
                    });
                }
                cornerView.createCornerView(container, layoutParams);
                cornerView.setData(item);
            }
        }else if(item.getCloseTimeout() == TYPE_ELECTRONIC) {
            if((item.getCurrentCompanion() == null) || TextUtils.isEmpty(item.getCurrentCompanion().getClickUrl())){
                return;
            }else {
                // A null return means no view was built. The lines below rely on the cornerView
                // field that this call sets.
                if (createElectronicView(item, layoutInflate) == null) {
                    return;
                }
                if(cornerView != null) {
                    cornerView.setCallback(new ItemController.SimpleCallback() {
                        @Override
                        public void onShow() {
                            if(clickListener != null) {
                                clickListener.onAdCloseCallback(item);
                            }
                        }
                        @Override
                        public void onHide() {
                            if(renderListener != null){
                                renderListener.onRenderSuccess(item.getCurrentCompanion().getClickUrl(), item);
                            }
                        }
                        @Override
                        public void onHideAt(int errorType) {
                            if(renderListener != null){
                                renderListener.onRenderError(item.getCurrentCompanion().getClickUrl(), item, errorType);
                            }
                        }
                    });
                }
                cornerView.createCornerView(container, layoutParams);
                cornerView.setData(item);
            }
        } else if(item.getCloseTimeout() == TYPE_VOTE_FLOAT) {
            // The vote float is not checked for a companion here. It is skipped, with no render
            // callback, when createVoteFloat returns null because the item has no overlay config.
            if (createVoteFloat(item, layoutInflate) == null) {
                return;
            }
            if(cornerView != null) {
                cornerView.setCallback(new ItemController.SimpleCallback() {
                    @Override
                    public void onShow() {
                        if(clickListener != null) {
                            clickListener.onAdCloseCallback(item);
                        }
                    }
                    @Override
                    public void onHide() {
                        if(renderListener != null){
                            renderListener.onRenderSuccess(item.getCurrentCompanion().getClickUrl(), item);
                        }
                    }
                    @Override
                    public void onHideAt(int errorType) {
                        if(renderListener != null){
                            renderListener.onRenderError(item.getCurrentCompanion().getClickUrl(), item, errorType);
                        }
                    }
                });
            }
            cornerView.createCornerView(container, layoutParams);
            cornerView.setData(item);
        }
    }

    private CornerSchemeView createVoteFloat(OverlayAdInfo adInfo, LayoutInflater inflate) {
        if(adInfo.getOverlayConfig() == null) {
            return null;
        }
        // Compact mode is on in full screen and off in half screen; each mode has its own layout.
        // The view is stored in cornerView for render to use.
        if(listener != null && listener.isFullScreen()) { 
            VoteFloatView floatView = (VoteFloatView)inflate.inflate(R.layout.vote_float_fullscreen, null);
            floatView.setCompactMode(true);
            bindSchemeCallback(adInfo, floatView);
            cornerView = floatView;
        } else {
            VoteFloatView floatView = (VoteFloatView)inflate.inflate(R.layout.vote_float_harfscreen, null);
            floatView.setCompactMode(false);
            bindSchemeCallback(adInfo, floatView);
            cornerView = floatView;
        }
        return cornerView;
    }

    private CornerSchemeView createBubbleView(ViewGroup vg,
                                              LayoutParams lp) {
        // The corner view is a child of the inflated root, found by id. It is then attached to the
        // container with the caller's params and fed the adItem field, not a parameter, so render
        // must set adItem first. The local variable hides the field of the same name; render
        // assigns the field from the return value.
        View root = LayoutInflater.from(context).inflate(R.layout.mgmi_bubble_layout, null);
        CornerSchemeView cornerView = (CornerSchemeView)root.findViewById(R.id.autoplayerout);
        cornerView.createCornerView(vg, lp);
        cornerView.setData(adItem);
        return cornerView;
    }

    /**
     * Triggers on any accelerometer axis above 12 m/s². A device at rest reads about 9.8 on its
     * vertical axis and does not trigger. Each sample above the threshold fires, so one shake can
     * call shakeVibrate several times; the panel guards stop stacking, but onAdShow may repeat.
     */
    public class ShakeListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            int sensorType = event.sensor.getType();
            float[] values = event.values;
            if (sensorType == Sensor.TYPE_ACCELEROMETER) {
                if ((Math.abs(values[0]) > 12|| Math.abs(values[1]) > 12 || Math.abs(values[2]) > 12)) {
                    shakeVibrate();
                }

            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

    }
    
    /**
     * Shakes are ignored unless adsView exists and is showing; otherwise the device vibrates and
     * the normal trigger path runs.
     */
    private void shakeVibrate(){
        if(adsView != null && adsView.isShowing()){
            vibrate();
            showOrDispatch();
        }
    }
    
    /**
     * Uses the application context from SdkHelper, so registration is not tied to any view's
     * lifetime. Registration failures are caught and only logged.
     */
    private void registerSensor(){
        if(sensorManager == null){
           sensorManager = (SensorManager) SdkHelper.getAppContext().getSystemService(Context.SENSOR_SERVICE); 
        }
        if(sensorListener == null){
            sensorListener = new ShakeListener();
        }
        try {
            sensorManager.registerListener(sensorListener , sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        }catch (Exception e){
            SourceKitLogger.logDebug(TAG, "regitster conner sensor exception");
        }
    }
    
    /**
     * Removes the listener from every sensor it was registered for; failures are only logged.
     */
    private void unregisterSensor() {
        if (sensorManager != null && sensorListener != null) {
            try {
                sensorManager.unregisterListener(sensorListener);
            } catch(Exception e) {
                SourceKitLogger.logDebug(TAG, "unregitster conner sensor exception");
            }
        }
    }
    
    /**
     * Vibrates for 200 ms. This needs the VIBRATE permission in the host app's manifest.
     */
    private void vibrate(){
        if(vibrator == null){
            vibrator = (Vibrator) SdkHelper.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
        }
        vibrator.vibrate(200);
    }

    /**
     * The same visibility test that guards every panel opener and onClose, onDestroy and
     * dismissScheme.
     */
    public boolean isSchemeShowing() {
        return schemeView != null && schemeView.isShown();
    }
}
