/*
 * Shows a carousel of two or three ads inside a container the caller supplies, and reports ad
 * events as the user pages, likes, opens or closes it. The caller first passes the container and
 * layout params through createCornerView, may set animations and a callback, then calls setData.
 * setData attaches the view through setEnabled, sizes it for the current style, wires a
 * ConvenientBanner and builds one indicator thumbnail per item. Page changes, indicator taps and
 * the first bind all go through showItem, which keeps currentIndex, the indicator alphas, the
 * per-item start report and the like button state in step. Leaving goes through setClickable2,
 * which stops the banner and detaches the view, either at once or after the exit animation.
 */
package com.renvivel.dynamicview;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renvivel.Imagework.ImageLoaderFacade;
import com.renvivel.Imagework.ImageOptions;
import com.renvivel.mgutil.ViewUtils;
import com.renvivel.mgutil.DimenUtils;
import com.renvivel.mgutil.ScreenUtils;
import com.teltenix.R;
import com.teltenix.ViewGroup.convenientbanner.ConvenientBanner;
import com.teltenix.ViewGroup.convenientbanner.holder.CBViewHolderCreator;
import com.teltenix.ViewGroup.convenientbanner.holder.Holder;
import com.teltenix.model.AdInfo;
import com.teltenix.model.AdList;
import com.teltenix.reporter.event.AdEventReporter;

import java.util.ArrayList;
import java.util.List;

public class LoopSchemeView extends RelativeLayout implements CornerSchemeView<AdList> {
    /**
     * The view's own visibility flag, returned by isShown. setEnabled sets it and setClickable2
     * clears it, and setData binds only while it is false.
     */
    public boolean shown = false;
    public AdList model;
    /**
     * Parent and params given to createCornerView. setEnabled adds this view to the parent with
     * them, and setClickable2 removes it again.
     */
    public ViewGroup container;
    public FrameLayout.LayoutParams layoutParams;
    public Animation enterAnimation, exitAnimation;
    public AdEventReporter reporter;
    public ConvenientBanner banner;
    public TextView titleView, adDetailView, contentView;
    public ItemController.SimpleCallback listener;
    public ImageView smallIconView;
    /**
     * One entry per model item in item order, rebuilt on every bind; showItem and setLiked index
     * it by the same position as model.getItems().
     */
    public List<IndicatorItem> indicators;
    /**
     * Per-item page state for the current bind: the thumbnail view in the log bar, plus flags that
     * stop the start report and the like from repeating for that item.
     */
    static final class IndicatorItem {
        // set once the item's start event has been reported
        public boolean selected;
        /**
         * Set when the like button is pressed on this item; showItem reads it to show the pressed
         * or normal like icon when the page comes back.
         */
        public boolean liked = false;
        public ImageView indicatorView;
        public IndicatorItem() {

        }
        public boolean isSelected() {
            return selected;
        }

        public IndicatorItem withSelected(boolean selected) {
            this.selected = selected;
            return this;
        }

        public IndicatorItem withView(ImageView view) {
            this.indicatorView = view;
            return this;
        }
    }
    public ImageView likeButton;

    public LoopSchemeView(Context context) {
        super(context);
        initialize();
    }

    public LoopSchemeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public LoopSchemeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * Shared by every constructor. The indicator list must exist before setData appends to it.
     */
    private void initialize() {
        indicators = new ArrayList<>();
        reporter = new AdEventReporter(getContext());
    }
    /**
     * Read by adjustLayout during setData, so a change takes effect only at the next bind; Center
     * leaves the inflated sizes as they are.
     */
    public SchemeStyle style = SchemeStyle.Center;

    public SchemeStyle getStyle() {
        return style;
    }

    public void setStyle(SchemeStyle style) {
        this.style = style;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LoopSchemeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }
    /**
     * For Left and Right, makes the banner a square whose side is half the screen height and sizes
     * the rest around it. A 1080-pixel screen height gives a 540 by 540 banner, a content area 540
     * wide, and a small icon with a top margin of 540 minus 20 dp so it overlaps the banner's
     * lower edge. Left also shifts the icon right by the same amount, putting it on the lower
     * right corner. Other styles change nothing.
     */
    private void adjustLayout() {
        if (style == SchemeStyle.Right) {
            Point screenSize = ScreenUtils.getScreenSize(getContext());
            ConvenientBanner banner = (ConvenientBanner) findViewById(R.id.convenientBanner);
            RelativeLayout.LayoutParams bannerParams = (RelativeLayout.LayoutParams) banner.getLayoutParams();
            bannerParams.width = bannerParams.height = (int)(screenSize.y * 0.5);
            ImageView smallIconView = (ImageView) findViewById(R.id.small_icon);
            RelativeLayout.LayoutParams smallIconParams = (RelativeLayout.LayoutParams) smallIconView.getLayoutParams();
            smallIconParams.topMargin = bannerParams.height - DimenUtils.dpToPx(getContext(), 20);
            RelativeLayout.LayoutParams detailFrameParam = (RelativeLayout.LayoutParams) findViewById(R.id.contentLayout).getLayoutParams();
            detailFrameParam.width = bannerParams.width;
        } else  if (style == SchemeStyle.Left) {
            Point screenSize = ScreenUtils.getScreenSize(getContext());
            ConvenientBanner banner = (ConvenientBanner) findViewById(R.id.convenientBanner);
            RelativeLayout.LayoutParams bannerParams = (RelativeLayout.LayoutParams) banner.getLayoutParams();
            bannerParams.width = bannerParams.height = (int)(screenSize.y * 0.5);
            ImageView smallIconView = (ImageView) findViewById(R.id.small_icon);
            RelativeLayout.LayoutParams smallIconParams = (RelativeLayout.LayoutParams) smallIconView.getLayoutParams();
            smallIconParams.topMargin = bannerParams.height - DimenUtils.dpToPx(getContext(), 20);
            smallIconParams.leftMargin = bannerParams.width - DimenUtils.dpToPx(getContext(), 20);
            RelativeLayout.LayoutParams detailFrameParams = (RelativeLayout.LayoutParams) findViewById(R.id.contentLayout).getLayoutParams();
            detailFrameParams.width = bannerParams.width;
        }
    }
    public LoopSchemeView getSelf() {
        return this;
    }

    @Override
    public CornerSchemeView createCornerView(ViewGroup container, FrameLayout.LayoutParams params) {
        this.container = container;
        this.layoutParams = params;
        return getSelf();
    }

    @Override
    public ItemController setAnimations(Animation enter, Animation exit) {
        this.enterAnimation = enter;
        this.exitAnimation = exit;
        return this;
    }

    /**
     * Hides the view. The flag is cleared and the banner stopped first, so a later setData can
     * bind again. With shouldShow true and an exit animation set, removal waits for the animation
     * to end; the end handler calls back in with false to detach, then reports a close and
     * notifies the listener. Otherwise the view is detached at once, with no close report.
     */
    @Override
    public void setClickable2(boolean shouldShow) {
        shown = false;
        // isPlaying reads banner without a null check, so this needs setData to have set banner.
        if (isPlaying()) {
            refresh();
        }
        if (shouldShow && exitAnimation != null) {
            // setAnimationListener replaces any earlier listener on this Animation object.
            exitAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setClickable2(false);
                    // The close is reported for item 0, whichever page was on screen.
                    reporter.reportClose(model.getItems().get(0));
                    if (listener != null) listener.onShow();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            startAnimation(exitAnimation);
        } else {
            ViewUtils.removeView(container, getSelf());
        }
    }

    @Override
    public void setCallback(ItemController.SimpleCallback listener) {
        this.listener = listener;
    }

    /**
     * Banner page holder. createView inflates loopscheme_item and keeps its image view; updateUI
     * loads the page's image into that view.
     */
    private class BannerHolder implements Holder<AdInfo> {
        public SimpleDraweeView imageView;
        @Override
        public View createView(Context context, AdInfo data) {
            View view = LayoutInflater.from(context).inflate(R.layout.loopscheme_item, null);
            imageView = (SimpleDraweeView) view.findViewById(R.id.itemimage);
            return view;
        }

        /**
         * A null item or one with an empty title skips the load and leaves the image view
         * unchanged; otherwise the title is parsed as the image URI.
         */
        @Override
        public void updateUI(Context context, int position, AdInfo data) {
            if (data != null && !TextUtils.isEmpty(data.getTitle())) {
                ImageLoaderFacade.loadUri(imageView, Uri.parse(data.getTitle()),
                        ImageOptions.toBuilder(ImageOptions.DEFAULT_OPTIONS).setPriority(0).build(), null);
            }
        }
    }

    /**
     * Binds only lists of exactly two or three items, and only while the view is not shown. A null
     * list, any other size, or a call while visible is ignored. A bind attaches and animates the
     * view in, wires the banner and buttons, rebuilds the indicators and selects page 0.
     */
    @Override
    public void setData(AdList data) {
        if (data != null && data.getItems() != null)  {
            if ((data.getItems().size() == 2 || data.getItems().size() == 3) && !isShown()) {
                // Reset before showItem(0) so that an index left from an earlier three-item bind
                // cannot dim a wrong indicator or point past a two-item list.
                currentIndex = 0;
                model = data;
                setEnabled(true);
                adjustLayout();
                banner = (ConvenientBanner) findViewById(R.id.convenientBanner);
                // The pages wrap around, and user swipes stay enabled alongside automatic turning.
                banner.setCanLoop(true);
                banner.setManualPageable(true);
                banner.setPages(new CBViewHolderCreator() {
                    @Override
                    public Object createHolder() {
                        return new BannerHolder();
                    }
                }, model.getItems());
                adDetailView = (TextView) findViewById(R.id.tvAdDetail);
                adDetailView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleDetailClick();
                    }
                });
                likeButton = (ImageButton) findViewById(R.id.dianzanButton);
                if (likeButton != null) {
                    likeButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setLiked();
                        }
                    });
                }
                ImageView closeBtn = (ImageView) findViewById(R.id.schemeClose);
                if (closeBtn != null) {
                    closeBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismiss();
                        }
                    });
                }
                titleView = (TextView) findViewById(R.id.title);
                contentView = (TextView) findViewById(R.id.content);
                smallIconView = (ImageView) findViewById(R.id.small_icon);
                // Each page change the banner reports is routed to showItem with that position.
                banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {

                    }

                    @Override
                    public void onPageSelected(int i) {
                        showItem(i);
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });
                ViewGroup logBar = (ViewGroup) findViewById(R.id.logbar);

                // Removes the previous bind's thumbnails from the log bar before the list is
                // cleared; without this, a rebind would stack the old indicators beside the new
                // ones.
                for (IndicatorItem item : indicators) {
                    logBar.removeView(item.indicatorView);
                }
                indicators.clear();
                // One indicator per item; the size check above leaves only 2 or 3 here.
                if (data.getItems().size() == 3) {
                    addIndicator(logBar, 0);
                    addIndicator(logBar, 1);
                    addIndicator(logBar, 2);
                } else {
                    addIndicator(logBar, 0);
                    addIndicator(logBar, 1);
                }
                showItem(0);
                // The restart inside setEnabled runs before banner is assigned on the first
                // bind, so it does nothing then. This call is the one that starts it.
                restart();
            }
        }
    }
    /**
     * Reports a favor for the page on screen, then records it on that page's indicator entry, so
     * showItem keeps the button pressed and disabled when the user returns to that page.
     */
    private void setLiked() {
        reporter.reportFavor(model.getItems().get(currentIndex));
        if (indicators != null && currentIndex < indicators.size()) {
            indicators.get(currentIndex).liked = true;
        }
        if (likeButton != null) {
            likeButton.setImageResource(R.drawable.dianzan_press);
            likeButton.setClickable(false);
        }
    }
    /**
     * Close button path: an animated exit when an exit animation is set.
     */
    private void dismiss() {
        setClickable2 (true);
    }
    /**
     * Needs model already set, because it reads the list version and the item at index. Each
     * thumbnail gets match-parent params with weight 1, so in a LinearLayout the 2 or 3 indicators
     * share the bar equally. Version 1 centers them horizontally, other versions vertically. Each
     * starts at 0.4 alpha, moves the banner to its index when tapped, and loads the item's title
     * URI as a static, low-priority image.
     */
    private void addIndicator(ViewGroup logbar, final int index) {
        ImageView indicatorView = new SimpleDraweeView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1, 1.0f);
        if (model.getVersion() == 1) {
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        } else {
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
        }
        ViewUtils.setAlpha(indicatorView, 0.4f);
        logbar.addView(indicatorView, layoutParams);
        indicators.add(new IndicatorItem().withSelected(false).withView(indicatorView));
        indicatorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (banner != null) {
                    banner.setCurrentItem(index);
                }
            }
        });
        if (model.getItems().get(index) != null && !TextUtils.isEmpty(model.getItems().get(index).getTitle())) {
            ImageLoaderFacade.loadUri(
                    indicatorView, Uri.parse(model.getItems().get(index).getTitle()),
                    ImageOptions.toBuilder(ImageOptions.DEFAULT_OPTIONS).setForceStaticImage(true).setPriority(ImageOptions.PRIORITY_LOW).build(),
                    null);
        }
    }
    /**
     * Position of the page on screen, from 0 to the item count minus one. setLiked and
     * handleDetailClick read it, and showItem uses it to find the indicator to dim.
     */
    public int currentIndex = 0;

    /**
     * Fills the text views and the small icon from the selected item, then moves the highlight:
     * the old indicator drops to 0.4 alpha and the new one rises to 1.0. Moving from page 0 to
     * page 2 dims indicator 0 and brightens indicator 2. On the first bind both indexes are 0, so
     * nothing is dimmed.
     */
    private void showItem(int selectedIndex) {
        if (titleView != null) titleView.setText(model.getItems().get(selectedIndex).getImageUrl());
        if (adDetailView != null) adDetailView.setText(model.getItems().get(selectedIndex).getAudioUrl());
        if (contentView != null) contentView.setText(model.getItems().get(selectedIndex).getVideoUrl());
        if (smallIconView != null && model.getItems().get(selectedIndex) != null && !TextUtils.isEmpty(model.getItems().get(selectedIndex).getDescription())) {
            ImageLoaderFacade.loadUri(smallIconView
                    , Uri.parse(model.getItems().get(selectedIndex).getDescription()),
                    ImageOptions.toBuilder(ImageOptions.DEFAULT_OPTIONS).setForceStaticImage(true).setPriority(ImageOptions.PRIORITY_LOW).build(),
                    null);
        }
        if (selectedIndex != currentIndex) {
            ViewUtils.setAlpha(indicators.get(currentIndex).indicatorView, 0.4f);
        }
        ViewUtils.setAlpha(indicators.get(selectedIndex).indicatorView, 1.0f);
        currentIndex = selectedIndex;
        if (indicators != null && selectedIndex < indicators.size()) {
            // The start event is reported the first time each item is shown in a bind; returning
            // to that page does not report it again.
            if (!indicators.get(selectedIndex).selected) {
                indicators.get(selectedIndex).selected = true;
                reporter.reportStart(model.getItems().get(selectedIndex));
            }
            // Like state is kept per item, so the shared button is reset or pressed to match the
            // new page.
            if (!indicators.get(selectedIndex).liked) {
                if (likeButton != null) {
                    likeButton.setClickable(true);
                    likeButton.setImageResource(R.drawable.dianzan_nor);
                }
            } else if (likeButton != null) {
                likeButton.setImageResource(R.drawable.dianzan_press);
                likeButton.setClickable(false);
            }
        }
    }
    /**
     * Detail text tap: detaches at once without the exit animation, reports a click on the current
     * item and passes its index to the listener's onShowAt.
     */
    private void handleDetailClick() {
        setClickable2(false);
        reporter.reportClick(model.getItems().get(currentIndex));
        if (listener != null) listener.onShowAt(currentIndex);
    }
    @Override
    public boolean isShown() {
        return shown;
    }

    public boolean isPlaying() {
        return banner.isTurning();
    }



    /**
     * Starts automatic page turning, passing 5000L as the turning time. It does nothing until
     * setData has assigned banner.
     */
    @Override
    public void restart() {
        if (banner != null) {
            banner.startTurning(5000L);
        }
    }

    /**
     * Stops automatic turning; setClickable2 calls it while the banner is turning.
     */
    @Override
    public void refresh() {
        if (banner != null)
            banner.stopTurning();
    }

    /**
     * Overrides View.setEnabled with the show step. It attaches to the stored container and sets
     * the shown flag. The enter animation plays only when shouldShow is true and one is set.
     * Turning then starts. setData calls it with true.
     */
    @Override
    public void setEnabled(boolean shouldShow) {
        ViewUtils.addView(container, getSelf(), this.layoutParams);
        shown = true;
        if (shouldShow && enterAnimation != null)
            startAnimation(enterAnimation);
        restart();
    }


    @Override
    public View asView() {
        return getSelf();
    }
}
