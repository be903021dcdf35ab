/*
 * Shows a single ad in a container the caller supplies: a large image with title, content, detail,
 * like and close controls, reporting the ad's events. createCornerView supplies the container and
 * params first. setData then attaches the view if it is hidden, sizes it for the style, fills it
 * from the first item and reports its start. The detail text opens the ad through the listener's
 * onShowAt(0), and the close button leaves with the exit animation; both leave through
 * setClickable2, which detaches the view. Only the first list item is ever read.
 */
package com.renvivel.dynamicview;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renvivel.Imagework.ImageLoaderFacade;
import com.renvivel.Imagework.ImageOptions;
import com.renvivel.mgutil.ViewUtils;
import com.renvivel.mgutil.DimenUtils;
import com.renvivel.mgutil.ScreenUtils;
import com.teltenix.R;
import com.teltenix.model.AdInfo;
import com.teltenix.model.AdList;
import com.teltenix.reporter.event.AdEventReporter;

public class SingleRelativeSchemeView extends RelativeLayout implements CornerSchemeView<AdList> {

    public SingleRelativeSchemeView(@NonNull Context context) {
        super(context);
        initialize();
    }

    public SingleRelativeSchemeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public SingleRelativeSchemeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SingleRelativeSchemeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }
    /**
     * The view's own visibility flag, returned by isShown. setEnabled sets it, setClickable2
     * clears it, and setData attaches the view only while it is false.
     */
    public boolean shown = false;
    public AdList model;
    public ViewGroup container;
    public FrameLayout.LayoutParams layoutParams;
    public Animation enterAnimation, exitAnimation;
    public AdEventReporter reporter;
    public ItemController.SimpleCallback listener;
    /**
     * Shared by every constructor, so the reporter exists before setData or any click handler
     * reports through it.
     */
    private void initialize() {
        reporter = new AdEventReporter(getContext());
    }

    /**
     * Read by applyStyle on each setData, so a change shows at the next bind.
     */
    public SchemeStyle style = SchemeStyle.Center;

    public SchemeStyle getStyle() {
        return style;
    }

    public void setStyle(SchemeStyle style) {
        this.style = style;
    }

    public SingleRelativeSchemeView getSelf() {
        return this;
    }

    @Override
    public CornerSchemeView createCornerView(ViewGroup container, FrameLayout.LayoutParams params) {
        this.container = container;
        this.layoutParams = params;
        return this;
    }

    @Override
    public View asView() {
        return getSelf();
    }

    @Override
    public ItemController setAnimations(Animation enter, Animation exit) {
        this.enterAnimation = enter;
        this.exitAnimation = exit;
        return this;
    }

    /**
     * Clears the flag, then either plays the exit animation or detaches at once. With shouldShow
     * true and an exit animation set, the end handler calls back in with false to detach, reports
     * a close for the item and notifies the listener. The immediate path reports no close.
     */
    @Override
    public void setClickable2(boolean shouldShow) {
        shown = false;
        if (shouldShow && exitAnimation != null) {
            exitAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setClickable2(false);
                    reporter.reportClose(model.getItems().get(0));
                    if (listener != null)  listener.onShow();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            startAnimation(exitAnimation);
        }  else {
            ViewUtils.removeView(container, this);
        }
    };

    @Override
    public boolean isShown() {
        return shown;
    }

    @Override
    public void setEnabled(boolean shouldShow) {
        ViewUtils.addView(container, this, layoutParams);
        shown = true;
        if (shouldShow && enterAnimation != null) startAnimation(enterAnimation);
    }

    /**
     * This view has no turning content, so restart and refresh do nothing.
     */
    @Override
    public void restart() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void setCallback(ItemController.SimpleCallback listener) {
        this.listener = listener;
    }

    private void dismiss() {
        setClickable2(true);
    }
    /**
     * Detaches at once without the exit animation, reports a click on the only item and passes
     * index 0 to onShowAt.
     */
    private void handleAdClicked() {
        //显示广告
        setClickable2(false);
        reporter.reportClick(model.getItems().get(0));
        if (listener != null)  listener.onShowAt(0);
    }
    /**
     * Only reports the favor; the click listener set in setData gives the button its pressed look
     * and disables it.
     */
    private void handleLike() {
        reporter.reportFavor(model.getItems().get(0));
    }
    /**
     * Needs a non-empty list whose first item is not null; otherwise nothing changes. Unlike the
     * carousel, it rebinds even while shown: the attach step is skipped, but the style, the start
     * report and the content are applied again on every call.
     */
    @Override
    public void setData(final AdList data) {
        if (data != null && data.getItems() != null && data.getItems().size() > 0) {
            if (data.getItems().get(0) != null) {
                model = data;
                if (!isShown()) {
                    // Attaches without the enter animation; the animation runs at the end of
                    // setData, after the content is filled.
                    setEnabled(false);
                }
                applyStyle();
                reporter.reportStart(data.getItems().get(0));
                final AdInfo adInfo = data.getItems().get(0);
                // Each text is set only when non-empty, so an empty value leaves the view's
                // earlier text. An empty detail text also leaves the detail view without a new
                // click listener.
                if (!TextUtils.isEmpty(adInfo.getImageUrl())) {
                    TextView titleView = (TextView) findViewById(R.id.title);
                    titleView.setText(adInfo.getImageUrl());
                }
                if (!TextUtils.isEmpty(adInfo.getVideoUrl())) {
                    TextView contentView = (TextView) findViewById(R.id.contentText);
                    contentView.setText(adInfo.getVideoUrl());
                }
                if (!TextUtils.isEmpty(adInfo.getAudioUrl())) {
                    TextView detailTextView = (TextView) findViewById(R.id.tvAdDetail);
                    detailTextView.setText(adInfo.getAudioUrl());
                    detailTextView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            handleAdClicked();
                        }
                    });
                }
                final ImageButton likeButton = (ImageButton) findViewById(R.id.dianzanButton);
                likeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (likeButton != null) {
                            likeButton.setImageResource(R.drawable.dianzan_press);
                            likeButton.setClickable(false);
                        }
                        handleLike();
                    }
                });
                ImageView closeBtn = (ImageView) findViewById(R.id.schemeClose);
                if (closeBtn != null) {
                    closeBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismiss();
                        }
                    });
                }
                SimpleDraweeView imageView = (SimpleDraweeView) findViewById(R.id.largeimage);
                if (!TextUtils.isEmpty(adInfo.getTitle())) {
                    String url = adInfo.getTitle();
                    ImageLoaderFacade.loadUri(imageView, Uri.parse(adInfo.getTitle()),
                            ImageOptions.toBuilder(ImageOptions.DEFAULT_OPTIONS)
                                    .setPriority(ImageOptions.PRIORITY_LOW)
                                    .setPlaceholderImage(Integer.valueOf(R.drawable.mgmi_shape_placeholder))
                                    .build(), null);
                }
                // The small icon is loaded only for list versions 2 and 3 that have a non-empty
                // description URI.
                if ((data.getVersion() == 2 || data.getVersion() == 3) && !TextUtils.isEmpty(adInfo.getDescription())) {
                    ImageView smallIconView = (ImageView) findViewById(R.id.small_icon);
                    if (smallIconView != null) {
                        ImageLoaderFacade.loadUri(smallIconView, Uri.parse(adInfo.getDescription()),
                                ImageOptions.toBuilder(ImageOptions.DEFAULT_OPTIONS)
                                        .setForceStaticImage(true)
                                        .setPriority(ImageOptions.PRIORITY_LOW).build(), null);
                    }
                }
                if (enterAnimation != null)
                    startAnimation(enterAnimation);
            }
        }
    }
    /**
     * For Left and Right, sets the large image's height to 47% of the screen height and its width
     * to 1.42 times that height. A 1080-pixel screen height gives 507 by 719 after each int cast.
     * The small icon's top margin becomes 507 minus 25 dp, so it overlaps the image's lower edge.
     * Left also sets its left margin to 719 minus 25 dp. The content frame takes the image width.
     * Center keeps the layout as inflated.
     */
    private void applyStyle() {
        if (style == SchemeStyle.Right) {
            Point screenSize = ScreenUtils.getScreenSize(getContext());
            SimpleDraweeView rightIconView = (SimpleDraweeView) findViewById(R.id.largeimage);
            RelativeLayout.LayoutParams iconViewParam = (RelativeLayout.LayoutParams) rightIconView.getLayoutParams();
            iconViewParam.height = (int) (screenSize.y * 0.47);
            iconViewParam.width = (int) (iconViewParam.height * 1.42);
            ImageView smallIconView = (ImageView) findViewById(R.id.small_icon);
            RelativeLayout.LayoutParams smallIconParams = (RelativeLayout.LayoutParams) smallIconView.getLayoutParams();
            smallIconParams.topMargin = iconViewParam.height - DimenUtils.dpToPx(getContext(), 25);
            RelativeLayout.LayoutParams detailFrameParam = (RelativeLayout.LayoutParams) findViewById(R.id.contentFrame).getLayoutParams();
            detailFrameParam.width = iconViewParam.width;
        } else  if (style == SchemeStyle.Left) {
            Point screenSize = ScreenUtils.getScreenSize(getContext());
            SimpleDraweeView leftIconView = (SimpleDraweeView) findViewById(R.id.largeimage);
            RelativeLayout.LayoutParams bannerParams = (RelativeLayout.LayoutParams) leftIconView.getLayoutParams();
            bannerParams.height = (int)(screenSize.y * 0.47);
            bannerParams.width = (int) (bannerParams.height * 1.42);
            ImageView smallIconView = (ImageView) findViewById(R.id.small_icon);
            RelativeLayout.LayoutParams smallIconParams = (RelativeLayout.LayoutParams) smallIconView.getLayoutParams();
            smallIconParams.topMargin = bannerParams.height - DimenUtils.dpToPx(getContext(), 25);
            smallIconParams.leftMargin = bannerParams.width - DimenUtils.dpToPx(getContext(), 25);
            RelativeLayout.LayoutParams detailFrameParams = (RelativeLayout.LayoutParams) findViewById(R.id.contentFrame).getLayoutParams();
            detailFrameParams.width = bannerParams.width;
        }
    }
}
