/*
 * Builds an ad banner view in one of several layouts and fills it, picking the layout from the
 * first ad's companion data. render stores the container and ad, then inflates the view once
 * through createView and createStyledView. Those set styleType and the view fields and size them
 * in applyLayoutParams. render then wires tap handling and either loads HTML into the web view or
 * passes the image to loadImage. Image loads end in loadLocalImage, which checks the file,
 * re-attaches the view through refreshView and reports success or an error code. Taps go to the
 * stored callback through onAdShow, and the ad mark can trigger onAdCloseCallback.
 */
package com.teltenix.ads.api.render;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renvivel.Imagework.ImageLoaderFacade;
import com.renvivel.Imagework.ImageOptions;
import com.renvivel.Imagework.LoadListener;
import com.renvivel.brower.MyWebView;
import com.renvivel.dynamicview.ContainerLayout;
import com.renvivel.dynamicview.CornerSchemeView2;
import com.renvivel.mgutil.ClickPosition;
import com.renvivel.mgutil.DimenUtils;
import com.renvivel.mgutil.SourceKitLogger;
import com.renvivel.mgutil.ViewUtils;
import com.teltenix.R;
import com.teltenix.ads.api.adview.BaseAdView;
import com.teltenix.model.AdInfo2;
import com.teltenix.model.VideoAdInfo;

import java.io.File;
import java.util.List;

public class BannerRender extends AdsRender<VideoAdInfo,BaseAdView> {

    /**
     * Style codes kept in styleType; createStyledView maps companion data to them, and render,
     * applyLayoutParams and loadLocalImage branch on them.
     */
    public static final int STYLE_NONE = 0;
    //h5
    public static final int STYLE_H5 = 1;

    //图片样式
    public static final int STYLE_IMAGE = 2;
    //图片+文字
    public static final int STYLE_IMAGE_TEXT = 3;
    //图文样式,标题在上
    public static final int STYLE_IMAGE_TEXT_UP =4;

    //横向图文样式
    public static final int STYLE_HORIZONTAL_SAMPLE = 5;
    public static final int STYLE_HORIZONTAL = 6;

    //大图标样式
    public static final int STYLE_LARGE_ICON = 7;

    public static final int MAX_CODE = 100;

    public static final String TAG = "BannerRender";

    /**
     * Image view of the inflated layout, found by createStyledView; not set by the H5 branch,
     * whose layout has no image.
     */
    public SimpleDraweeView imageView;

    /**
     * Web clients for the H5 view, created on the first loadHtml call and kept afterwards.
     */
    public WebViewClient webViewClient;
    public WebChromeClient webChromeClient;
    /**
     * Set only when the H5 layout is inflated; loadHtml needs it to be non-null.
     */
    public MyWebView webView;
    /**
     * First ad of the latest render call; getAd reads it when a tap fires, so listeners built
     * earlier report the current ad.
     */
    public VideoAdInfo adModel;

    /**
     * Size of the whole banner, filled in by applyLayoutParams and used by refreshView when
     * re-attaching; once created the object is kept, so each applyLayoutParams call overwrites its
     * width and height.
     */
    public FrameLayout.LayoutParams layoutParams;

    public CornerSchemeView2 dynamicView;

    //当前横幅样式
    public int styleType=0;
    public BannerRender(Context context) {
        super(context);
    }

    /**
     * Static accessor used by the anonymous listeners, so they read adModel at tap time instead of
     * capturing an older ad.
     */
    public static VideoAdInfo getAd(BannerRender render) {
        return render.adModel;
    }

    @Override
    public View createView(List<VideoAdInfo> adInfos, Context context) {
        // Only the first ad decides the layout; other entries in the list are not read here.
        return createStyledView(adInfos.get(0), context);
    }

    @Override
    public void removeView() {
        // After the base removal, hides the dynamic view if one is held and clears the field, so a
        // repeated call skips this step.
        super.removeView();
        if(null != dynamicView){
            dynamicView.hide(false);
            dynamicView = null;
        }
    }

    @Override
    public ImageView getImageView() {
        return imageView;
    }

    @Override
    public void refreshView() {
        // Moves the rendered view from its current parent into the current container, detaching it
        // before adding it. With no stored layoutParams it falls back to full width and wrapped
        // height.
        if(renderedView != null) {
            ViewGroup parent = (ViewGroup) renderedView.getParent();
            ViewUtils.removeView(parent, renderedView);
            if(layoutParams != null) {
                ViewUtils.addView(container, renderedView,layoutParams);
            }else{
                ViewUtils.addView(container, renderedView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }
    @Override
    public void render(ViewGroup container, List<VideoAdInfo> info,
                       final AdsRenderListener listener, final BaseAdView.AdEventCallback clickListener) {
        // hasValidUrl is checked before any state changes, so a rejected call leaves the previous
        // container and ad in place.
        if (!hasValidUrl(info)) {
            return;
        }
        this.container = container;
        adModel = info.get(0);

        // 创建view对象
        if(renderedView == null) {
            // The view is created only once per instance; later calls with another ad keep the
            // layout and styleType chosen for the first ad and only reload content.
            renderedView = createView(info, container.getContext());
            // 创建失败
            if (renderedView == null) {
                // createStyledView returns null for a missing click URL or for STYLE_NONE;
                // rendering then stops without calling the listener.
                return;
            }
        }
        // A ContainerLayout reports touch coordinates, which are passed on as a ClickPosition; any
        // other view gets a plain click listener with no position.
        if(renderedView instanceof ContainerLayout){
            ((ContainerLayout)renderedView).setListener(new ContainerLayout.OnTapListener() {
                @Override
                public void onTap(View view, float x1, float y1, float x2, float y2) {
                    // The callback field is read when the tap happens, not when the listener is
                    // made, which is why it can still be assigned below.
                    if(BannerRender.this.clickListener != null){
                        BannerRender.this.clickListener.onAdShow(getAd(BannerRender.this),new ClickPosition(x1,y1,x2,y2));
                    }
                }
            });
        }else{
            renderedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(BannerRender.this.clickListener != null){
                        BannerRender.this.clickListener.onAdShow(getAd(BannerRender.this),null);
                    }
                }
            });
        }
        // A null callback keeps the one stored by an earlier render.
        if(clickListener != null){
            this.clickListener = clickListener;
        }

        if (renderedView != null) {
            switch (styleType) {
                case STYLE_NONE:
                    break;
                case STYLE_H5:
                    loadHtml(adModel, clickListener);
                    // For H5, success is reported as soon as loading starts, since
                    // loadDataWithBaseURL returns before the page has loaded.
                    if (listener != null) {
                        listener.onRenderSuccess(adModel.getCurrentCompanion().getClickUrl(), adModel);
                    }
                    break;
                case STYLE_IMAGE:
                case STYLE_IMAGE_TEXT:
                case STYLE_IMAGE_TEXT_UP:
                    // Image styles pass true, which enforces the aspect-ratio check in
                    // loadLocalImage.
                    loadImage(getImageView(), adModel, listener, true);
                    break;
                case STYLE_HORIZONTAL_SAMPLE:
                case STYLE_HORIZONTAL:
                case STYLE_LARGE_ICON:
                // Horizontal, large-icon and any other style values skip the aspect-ratio check.
                default:
                    loadImage(getImageView(), adModel, listener, false);
                    break;
            }
        }
    }

    @Override
    public void loadLocalImage(final VideoAdInfo ad, ImageView imageView, File file, final AdsRenderListener listener, boolean isAspectRatioCorrect) {
        // inJustDecodeBounds makes decodeFile read only the image size into options without
        // building a bitmap, so the check is cheap before the real load.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(),options);
        SourceKitLogger.logDebug("BannerRender","loadLocalFile file width"+options.outWidth+"height="+options.outHeight);
        // When the caller asks for the check and isAspectRatioMatch rejects the size, error code
        // 301004 is reported and the view is never attached.
        if(isAspectRatioCorrect && !isAspectRatioMatch(ad,options.outWidth,options.outHeight)){
            if(listener != null){
                listener.onRenderError(ad.getCurrentCompanion().getClickUrl(),ad,301004);
            }
            return;
        }
        // The view is attached to the container before the image is loaded into it, so image
        // styles become visible here rather than in render.
        refreshView();
        // Both branches report the same success and 301005 failure; the horizontal styles differ
        // only by asking the loader for rounded corners.
        if(styleType != STYLE_HORIZONTAL_SAMPLE && styleType != STYLE_HORIZONTAL) {
            ImageLoaderFacade.loadFile(imageView, file, ImageOptions.toBuilder(ImageOptions.DEFAULT_OPTIONS).build(), new LoadListener() {
                @Override
                public void onSuccess() {
                    if(listener != null){
                        listener.onRenderSuccess(ad.getCurrentCompanion().getClickUrl(),ad);
                    }
                }

                @Override
                public void onFailure() {
                    if(listener != null){
                        listener.onRenderError(ad.getCurrentCompanion().getClickUrl(),ad,301005);
                    }
                }
            });
        }else{
            ImageLoaderFacade.loadFile(imageView, file, ImageOptions.toBuilder(ImageOptions.DEFAULT_OPTIONS).setRoundCorners(true).build(), new LoadListener() {
                @Override
                public void onSuccess() {
                    if(listener != null){
                        listener.onRenderSuccess(ad.getCurrentCompanion().getClickUrl(),ad);
                    }
                }

                @Override
                public void onFailure() {
                    if(listener != null){
                        listener.onRenderError(ad.getCurrentCompanion().getClickUrl(),ad,301005);
                    }
                }
            });
        }
    }

    private void loadHtml(VideoAdInfo info, BaseAdView.AdEventCallback clickListener) {
        ViewGroup videoContainer = (ViewGroup) renderedView.findViewById(R.id.h5vxxiew);
        // Width is the container's laid-out width if positive, else the screen's shorter side;
        // height follows the companion's size ratio in integer math. E.g. width 720 with a 640x100
        // companion gives 720*100/640 = 112; without companion sizes the 206:738 default gives
        // 720*206/738 = 200.
        int width = videoContainer.getLayoutParams().width > 0 ? videoContainer.getLayoutParams().width : getScreenMinSide();
        int height = (int) (width * 206f / 738f);
        if (info.getCurrentCompanion().getHeight() > 0 && info.getCurrentCompanion().getWidth() > 0) {
            height = width * info.getCurrentCompanion().getHeight() / info.getCurrentCompanion().getWidth();
        }
        videoContainer.getLayoutParams().height = height;
        // Only H5 attaches here. Image styles attach through refreshView in loadLocalImage.
        ViewUtils.addView(container, renderedView);

        // Because of the null checks, later H5 renders reuse these clients and so keep the info
        // and callback captured by the first call.
        if (webViewClient == null) {
            webViewClient = new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (info != null && info.getCurrentCompanion() != null &&info.getCurrentCompanion().getTracker()!=null) {
                        if (clickListener != null) {
                            clickListener.onAdShow(info,null);
                        }
                    }
                    return true;
                }
            };
        }
        if (webChromeClient == null) {
            webChromeClient = new BannerWebChromeClient(this,info,clickListener);
        }
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        // The companion's click URL string is loaded as the HTML document itself, with no base URL
        // and no history URL.
        webView.loadDataWithBaseURL(null, info.getCurrentCompanion().getClickUrl(), "text/html", "utf-8", null);
    }

    private void applyLayoutParams(AdInfo2 info, int style,View view) {
        if (null == view) {
            return;
        }
        // Ensures view has LayoutParams; for STYLE_IMAGE_TEXT view is imageView, whose params are
        // read and changed below.
        ViewGroup.LayoutParams page_params = view.getLayoutParams();
        if(page_params == null){
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // STYLE_NONE and unknown values leave all sizes untouched.
        switch (style) {
            case STYLE_H5:
            case STYLE_IMAGE_TEXT:
            case STYLE_IMAGE:
            case STYLE_IMAGE_TEXT_UP:
            case STYLE_HORIZONTAL_SAMPLE:
            case STYLE_HORIZONTAL:
            case STYLE_LARGE_ICON:
                // The shared layoutParams object is created on first use; refreshView later
                // attaches the banner with it.
                if(layoutParams == null){
                    layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                int startOffset = info.getStartOffset();

                // A start offset of -5 or -1 makes the banner span the screen's shorter side; any
                // other value is taken as dp and converted to pixels.
                if(startOffset == -5 || startOffset == -1){
                    startOffset = getScreenMinSide();
                    layoutParams.width = startOffset;

                }else {
                    startOffset = DimenUtils.dpToPx(context, startOffset);
                    layoutParams.width = startOffset;
                }

                int height = info.getLastOffset();
                // For -5 or -2 the height is derived from the pixel width and the companion size
                // in float math. E.g. width 1080 with a 600x150 companion gives 270; without
                // companion sizes 1080*206/738 gives 301. Other values are dp.
                if(height == -5 || height == -2) {
                    height = (int)(startOffset * 206f / 738f);
                    if (info.getCurrentCompanion().getHeight() > 0 && info.getCurrentCompanion().getWidth()> 0) {
                        height = (int)(1f * startOffset * info.getCurrentCompanion().getHeight() / info.getCurrentCompanion().getWidth());
                    }

                    layoutParams.height = height;
                }else{
                    layoutParams.height =DimenUtils.dpToPx(context, height);
                }
                // Image-text keeps the image at the banner height and grows the banner by 35dp for
                // the title row. The horizontal styles make the image box a square 10dp below the
                // banner height, and large icon keeps that height with 1.8 times the width. E.g. a
                // 200px banner at density 2 gives a 180px box, 324px wide for large icon.
                // imageView and imageContainer must already be found.
                if(STYLE_IMAGE_TEXT == style){
                    imageView.getLayoutParams().height = layoutParams.height;
                    layoutParams.height += DimenUtils.dpToPx(context, 35);
                }else if(STYLE_HORIZONTAL == style || STYLE_HORIZONTAL_SAMPLE == style){
                    imageContainer.getLayoutParams().height = imageContainer.getLayoutParams().width = layoutParams.height - DimenUtils.dpToPx(context, 10);
                }else if(STYLE_LARGE_ICON == style){
                    imageContainer.getLayoutParams().height = layoutParams.height - DimenUtils.dpToPx(context, 10);
                    imageContainer.getLayoutParams().width = (int) (imageContainer.getLayoutParams().height * 1.8f);
                }
                break;
        }
    }

    /**
     * 判断广告是否为图片类横幅样式
     */
    public static boolean isImageStyle(VideoAdInfo adInfo){
        // Repeats the style choice of createStyledView without touching styleType, so any ad can
        // be tested. An unknown htmlResource code leaves STYLE_NONE. Only image, image-text,
        // image-text-up and large icon return true; H5, both horizontal styles and none return
        // false.
        int type = STYLE_NONE;
        if(adInfo != null && adInfo.getCurrentCompanion() != null){
            String contentType = adInfo.getCurrentCompanion().getResourceUrl();
            if(contentType != null && contentType.endsWith("text/html")){
                type = STYLE_H5;
            }else if(adInfo.getSlotTag() == null || TextUtils.isEmpty(adInfo.getSlotTag())){
                type = STYLE_IMAGE;
            }else{
                String value = adInfo.getCurrentCompanion().getHtmlResource();
                if(value != null && !TextUtils.isEmpty(value)){
                    if("0".equals(value)){
                        type = STYLE_IMAGE_TEXT;
                    }else if("1".equals(value)){
                        type = STYLE_IMAGE;
                    } else if("2".equals(value)){
                        type = STYLE_HORIZONTAL_SAMPLE;
                    }else if("3".equals(value)){
                        type = STYLE_HORIZONTAL;
                    }else if("4".equals(value)){
                        type = STYLE_IMAGE_TEXT_UP;
                    }else if("5".equals(value)){
                        type = STYLE_LARGE_ICON;
                    }
                }
            }
        }
        return type == STYLE_IMAGE || type ==STYLE_IMAGE_TEXT || type == STYLE_IMAGE_TEXT_UP || type == STYLE_LARGE_ICON;
    }

    /**
     * Ad mark view of the current layout; createStyledView either wires it to the close callback
     * or hides it.
     */
    public View adIconView;

    /**
     * Box around the image in the horizontal and large-icon layouts; applyLayoutParams resizes it,
     * so it must be found before that call.
     */
    public ViewGroup imageContainer;

    private ViewGroup inflateLargeIcon(LayoutInflater inflater,final  AdInfo2 info){
        // The title is shown only for a non-empty slot tag, and imageContainer is found before
        // applyLayoutParams resizes it.
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.mgmi_banner_style_image_large_icon,null);
        imageView = (SimpleDraweeView) viewGroup.findViewById(R.id.style_image_ivImage);
        imageContainer = (ViewGroup) viewGroup.findViewById(R.id.imagecontainer);
        TextView title = (TextView)viewGroup.findViewById(R.id.tvTitle);
        if(!TextUtils.isEmpty(info.getSlotTag())){
            title.setText(info.getSlotTag());
            ViewUtils.setVisibility(title, View.VISIBLE);
        }
        adIconView = viewGroup.findViewById(R.id.tvAdIcon);
        applyLayoutParams(info, STYLE_LARGE_ICON,viewGroup);
        return viewGroup;
    }

    /**
     * 根据adinfo的不同类型，支持各种样式
     */
    private View createStyledView(AdInfo2 info, Context context) {
        ViewGroup viewGroup = null;
        // Without a non-empty click URL nothing is built and render stops; the H5 style also needs
        // it, since its HTML is that same string.
        if(info == null || info.getCurrentCompanion() == null||
                info.getCurrentCompanion().getClickUrl() == null ||
                TextUtils.isEmpty(info.getCurrentCompanion().getClickUrl())){
            return null;
        }
        // An H5 resource type wins, an empty slot tag means a plain image, and otherwise the
        // htmlResource code picks the layout. E.g. a set slot tag with code 3 gives
        // STYLE_HORIZONTAL, while a missing or unknown code gives STYLE_NONE.
        String contentType = info.getCurrentCompanion().getResourceUrl();

        if(contentType != null && contentType.endsWith("text/html")){
            styleType = STYLE_H5;
        }else if(info.getSlotTag() == null || TextUtils.isEmpty(info.getSlotTag())){
            styleType = STYLE_IMAGE;
        }else{
            String value = info.getCurrentCompanion().getHtmlResource();
            if(value != null && !TextUtils.isEmpty(value)){
                if("0".equals(value)){
                    styleType = STYLE_IMAGE_TEXT;
                }else if("1".equals(value)){
                    styleType = STYLE_IMAGE;
                } else if("2".equals(value)) {
                    styleType = STYLE_HORIZONTAL_SAMPLE;
                }else if("3".equals(value)){
                    styleType = STYLE_HORIZONTAL;
                }else if("4".equals(value)){
                    styleType = STYLE_IMAGE_TEXT_UP;
                }else if("5".equals(value)){
                    styleType = STYLE_LARGE_ICON;
                }else{
                    styleType = STYLE_NONE;
                }
            }else{
                styleType = STYLE_NONE;
            }
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        // Each branch stores its image view and ad mark in the fields before sizing, since
        // applyLayoutParams and the later image load read them.
        switch (styleType) {
            case STYLE_H5:
                viewGroup = (ViewGroup) inflater.inflate(R.layout.mgmi_banner_style_h5,null);
                webView = (MyWebView) viewGroup.findViewById(R.id.webViewH5);
                applyLayoutParams(info, styleType,viewGroup);
                break;
            case STYLE_IMAGE_TEXT:
                viewGroup = (ViewGroup) inflater.inflate(R.layout.mgmi_banner_style_imagetext,null);
                imageView = (SimpleDraweeView) viewGroup.findViewById(R.id.style_imagetext_ivImage);
                TextView title = (TextView)viewGroup.findViewById(R.id.tvTitle);
                if(info.getSlotTag() != null && !TextUtils.isEmpty(info.getSlotTag())){
                    title.setText(info.getSlotTag());
                }
                adIconView =viewGroup.findViewById(R.id.tvAdIcon);
                // Passing imageView lets applyLayoutParams give it LayoutParams if it lacks them
                // before resizing it for this style.
                applyLayoutParams(info, styleType,imageView);
                break;
            case STYLE_IMAGE_TEXT_UP:
                viewGroup = (ViewGroup) inflater.inflate(R.layout.mgmi_banner_style_imagetextup,null);
                imageView = (SimpleDraweeView) viewGroup.findViewById(R.id.style_imagetext_ivImageup);
                TextView title1 = (TextView)viewGroup.findViewById(R.id.tvTitleup);
                if(info.getSlotTag() != null && !TextUtils.isEmpty(info.getSlotTag())){
                    title1.setText(info.getSlotTag());
                }
                adIconView =viewGroup.findViewById(R.id.tvAdIcon);
                applyLayoutParams(info, styleType,imageView);
                break;
            case STYLE_IMAGE:
                viewGroup = (ViewGroup) inflater.inflate(R.layout.mgmi_banner_style_image,null);
                imageView = (SimpleDraweeView) viewGroup.findViewById(R.id.style_image_ivImage);
                adIconView = viewGroup.findViewById(R.id.righttvAdIcon);
                applyLayoutParams(info, styleType,imageView);
                break;
            case STYLE_HORIZONTAL_SAMPLE:
                viewGroup = (ViewGroup) inflater.inflate(R.layout.mgmi_banner_style_imagetexthorizotal_sample,null);
                imageView = (SimpleDraweeView) viewGroup.findViewById(R.id.style_imagetexthorizotal_ivImage);
                TextView title2 = (TextView)viewGroup.findViewById(R.id.tvTitle1);
                if(info.getSlotTag() != null && !TextUtils.isEmpty(info.getSlotTag())){
                    title2.setText(info.getSlotTag());
                    ViewUtils.setVisibility(title2, View.VISIBLE);
                }
                TextView title22 = (TextView)viewGroup.findViewById(R.id.tvTitle2);
                // The second text line and the origin label come from getVastUrl and getAdSystem
                // and are shown only when non-empty.
                if(info.getVastUrl() != null && !TextUtils.isEmpty(info.getVastUrl())) {
                    title22.setText(info.getVastUrl());
                    ViewUtils.setVisibility(title22, View.VISIBLE);
                }
                TextView adorigin = (TextView)viewGroup.findViewById(R.id.adOrigin);
                if(info.getAdSystem() != null && !TextUtils.isEmpty(info.getAdSystem())){
                    adorigin.setText(info.getAdSystem());
                    ViewUtils.setVisibility(adorigin, View.VISIBLE);
                }
                imageContainer = (ViewGroup) viewGroup.findViewById(R.id.imagecontainer);
                adIconView = viewGroup.findViewById(R.id.tvAdIcon);
                applyLayoutParams(info, styleType,viewGroup);
                break;
            case STYLE_HORIZONTAL:

                viewGroup = (ViewGroup) inflater.inflate(R.layout.mgmi_banner_style_imagetexthorizotal,null);
                imageView = (SimpleDraweeView) viewGroup.findViewById(R.id.style_imagetexthorizotal_ivImage);
                TextView title3 = (TextView)viewGroup.findViewById(R.id.tvTitle1);
                if(info.getSlotTag() != null && !TextUtils.isEmpty(info.getSlotTag())){
                    title3.setText(info.getSlotTag());
                    ViewUtils.setVisibility(title3, View.VISIBLE);
                }
                TextView title44 = (TextView)viewGroup.findViewById(R.id.tvTitle2);
                if(info.getVastUrl() != null && !TextUtils.isEmpty(info.getVastUrl())) {
                    title44.setText(info.getVastUrl());
                    ViewUtils.setVisibility(title44, View.VISIBLE);
                }
                TextView adorigin1 = (TextView)viewGroup.findViewById(R.id.adOrigin);
                if(info.getAdSystem() != null && !TextUtils.isEmpty(info.getAdSystem())){
                    adorigin1.setText(info.getAdSystem());
                    ViewUtils.setVisibility(adorigin1, View.VISIBLE);
                }
                imageContainer = (ViewGroup) viewGroup.findViewById(R.id.imagecontainer);
                adIconView = viewGroup.findViewById(R.id.tvAdIcon);
                TextView buttonDownload = viewGroup.findViewById(R.id.buttonDownload);
                TextView buttonDetail = viewGroup.findViewById(R.id.buttonDetail);

                // Action buttons appear only when the companion tracker has a click-through. An ad
                // source name of 1 shows the download button and any other value shows the detail
                // button; either one reports a tap through onAdShow, reading the callback field at
                // tap time.
                if(info != null && info.getCurrentCompanion() != null&&info.getCurrentCompanion().getTracker()!=null&&info.getCurrentCompanion().getTracker().getClickThrough()!=null){
                    if(styleType == STYLE_HORIZONTAL) {
                        if (info.getAdSourceName().equals("1")) {
                            ViewUtils.setVisibility(buttonDownload, View.VISIBLE);
                            ViewUtils.setVisibility(buttonDetail, View.GONE);
                            buttonDownload.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (clickListener != null) {
                                        clickListener.onAdShow(info,null);
                                    }
                                }
                            });
                        } else {
                            ViewUtils.setVisibility(buttonDownload, View.GONE);
                            ViewUtils.setVisibility(buttonDetail, View.VISIBLE);
                            buttonDetail.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (clickListener != null) {
                                        clickListener.onAdShow(info,null);
                                    }
                                }
                            });
                        }
                    }else{
                        buttonDownload.setVisibility(View.GONE);
                        buttonDetail.setVisibility(View.GONE);
                    }
                }else{
                    if(buttonDownload!=null)
                    {
                        ViewUtils.setVisibility(buttonDownload,View.GONE);
                    }
                    if(buttonDetail!=null)
                    {
                        ViewUtils.setVisibility(buttonDetail,View.GONE);
                    }

                }
                applyLayoutParams(info, styleType,viewGroup);
                break;
            case STYLE_LARGE_ICON:
                viewGroup = inflateLargeIcon(inflater,info);
                break;
            // STYLE_NONE inflates nothing, so the method returns null.
            case STYLE_NONE:
            default:
                break;
        }
        // 广告标识:可关闭时响应点击,否则隐藏
        if(null != adIconView ){
            // The close callback gets the ad that render stored, read through getAd at tap time.
            if(info.isNonDefaultDisplayMode()){
                adIconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(clickListener != null){
                            clickListener.onAdCloseCallback(getAd(BannerRender.this));
                        }
                    }
                });
            }else{
                adIconView.setVisibility(View.GONE);
            }
        }
        return viewGroup;
    }

    private void doNothing() {

    }
}
