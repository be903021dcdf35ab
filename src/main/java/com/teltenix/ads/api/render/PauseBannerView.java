/*
 * Shows a pause-time ad overlay: render picks the first ad's companion, inflates the layout once,
 * fills a ConvenientBanner with one BannerHolder page per ad and adds the view centred in the
 * container. When several ads are given, setupPager loops the banner and tracks the visible ad in
 * currentItem, which the close button and page taps report through the event callback. Pages after
 * the first defer their onRenderSuccess report: their image load only sets a flag in clickFlags,
 * and the report is sent when that page is selected. onPause and onResume stop and restart page
 * turning, and removeView also clears the cached size.
 */
package com.teltenix.ads.api.render;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renvivel.Imagework.FileCallback;
import com.renvivel.Imagework.ImageLoaderFacade;
import com.renvivel.dynamicview.ContainerLayout;
import com.renvivel.mgutil.ClickPosition;
import com.renvivel.mgutil.DimenUtils;
import com.renvivel.mgutil.ViewUtils;
import com.teltenix.R;
import com.teltenix.ViewGroup.convenientbanner.ConvenientBanner;
import com.teltenix.ViewGroup.convenientbanner.holder.CBViewHolderCreator;
import com.teltenix.ViewGroup.convenientbanner.holder.Holder;
import com.teltenix.ads.api.adview.BaseAdView;
import com.teltenix.cache.ImageCache;
import com.teltenix.model.AdInfo2;
import com.teltenix.model.Companion;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PauseBannerView extends AdsRender<AdInfo2, BaseAdView> {

    public ConvenientBanner banner;
    /**
     * Number of ads in the current render, used to fold looping page positions back into the list.
     */
    public int itemCount = 0;
    public FrameLayout.LayoutParams layoutParams;
    /**
     * One entry per ad, 0 until that page's image has loaded and 1 after; rebuilt on every render.
     */
    public List<Integer> clickFlags;
    /**
     * Ad currently on screen; the close icon and page taps report this one, not the tapped page's
     * own item.
     */
    public AdInfo2 currentItem;

    public PauseBannerView(Context context) {
        super(context);
    }

    @Override
    public View createView(List<AdInfo2> adInfos2, Context context) {

        View adView;
        LayoutInflater inflater = LayoutInflater.from(context);
        adView = inflater.inflate(R.layout.mgmi_pauseview_layout, null);

        banner = (ConvenientBanner) adView.findViewById(R.id.contentcontainer);

        return adView;
    }

    @Override
    public void removeView() {
        super.removeView();
        if (banner != null) {
            banner.stopTurning();
        }
        // Cleared so the next render recomputes the overlay size.
        layoutParams = null;
    }

    @Override
    public void onPause() {
        if (banner != null) {
            banner.stopTurning();
        }
    }

    @Override
    public void onResume() {
        // Undoes onPause by restarting the banner's turning.
        if (banner != null) {
            banner.startTurning(-1L);
        }
    }

    @Override
    public void render(ViewGroup mContainer, List<AdInfo2> embedAdList, final AdsRenderListener listener, final BaseAdView.AdEventCallback eventCallback) {
        container = mContainer;
        // An empty list or a null first ad leaves the container untouched.
        if (embedAdList == null || embedAdList.size() <= 0 || embedAdList.get(0) == null) {
            return;
        }
        final AdInfo2 embed = embedAdList.get(0);
        final List<AdInfo2> list = embedAdList;
        itemCount = list.size();
        // Every ad starts unflagged; BannerHolder.updateUI sets an ad's flag once its image loads.
        clickFlags = new ArrayList<>();
        for (int i = 0; i < itemCount; i++) {
            clickFlags.add(0);
        }
        Companion companion = null;
        // Picks the first companion with a non-empty click URL to size the overlay; if none has
        // one, render returns before anything is added.
        for (Companion companion1 : embed.getCompanions()) {
            if (companion1 != null && companion1.getClickUrl() != null && !TextUtils.isEmpty(companion1.getClickUrl())) {
                companion = companion1;
                break;
            }
        }
        if (companion == null) {
            return;
        }
        // The inflated view is created once and reused by later renders until removed.
        if (renderedView == null) {
            renderedView = createView(embedAdList, mContainer.getContext());
        }

        ((ImageView) renderedView.findViewById(R.id.closeAdIcon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports currentItem, so closing dismisses whichever ad the banner is showing.
                if (eventCallback != null) {
                    eventCallback.onAdCloseCallback(currentItem);
                }
            }
        });

        if (banner != null) {
            banner.setPages(new CBViewHolderCreator() {
                @Override
                public Object createHolder() {
                    // Each page gets a holder wired to the same close callback and render
                    // listener; only page 0 reports success through that listener directly.
                    return new BannerHolder().setCloseListener(eventCallback).setCallback(listener);
                }
            }, list).setPageIndicator(new int[]{R.drawable.ic_page_indicator,
                    R.drawable.ic_page_indicator_focused});

            // Configures looping and turning for the list just set on the banner.
            setupPager(listener, list);
        }

        // Computed on the first render only and kept until removeView(). Later renders reuse this
        // size even if the ads differ.
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;

            int side;
            // Checks the inherited listener field, not the listener parameter, to choose the
            // full-screen size.
            if (this.listener != null && this.listener.isFullScreen()) {
                side = getMaxSide();
                getMinSide();
            } else {
                side = getScreenMinSide();
            }

            // The overlay is half the chosen side, with the companion's aspect ratio: side 1080
            // and a 640x360 companion give 540 x 303, plus 10 dp and 15 dp of margin. A companion
            // width of 0 makes the integer division throw.
            int width = (int) ((side * 1.0) / 2);
            int height = (width * companion.getHeight()) / companion.getWidth();
            layoutParams.width = width + DimenUtils.dpToPx(context, 10);
            layoutParams.height = height + DimenUtils.dpToPx(context, 15);
        }
        // Removing before adding lets repeated renders re-attach the reused view with the current
        // layoutParams.
        ViewUtils.removeView(container, renderedView);
        ViewUtils.addView(container, renderedView, layoutParams);
    }

    private void setupPager(final AdsRenderListener listener, final List<AdInfo2> embedAdList) {
        // The first ad's sequence value serves as the turning interval in seconds.
        int pauseDuration = embedAdList.get(0).getSequence();
        currentItem = embedAdList.get(0);
        if (embedAdList.size() > 1) {
            // Clamped to 3..10 seconds: 1 becomes 3, 15 becomes 10, 5 stays 5; applied only when
            // there is more than one ad.
            pauseDuration = pauseDuration < 3 ? 3 : (pauseDuration > 10 ? 10 : pauseDuration);
            banner.setCanLoop(true);
            banner.setPointViewVisible(true);
            banner.startTurning((long) (pauseDuration * 1000));
            banner.setManualPageable(true);
            banner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);

            banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Folds the looping position into the list: with 3 ads, position 4 maps to 1.
                    position = position % itemCount;
                    // A page whose image has already loaded reports onRenderSuccess each time it
                    // is selected; an unloaded page reports nothing.
                    if (listener != null && clickFlags.get(position) == 1) {
                        listener.onRenderSuccess(embedAdList.get(position).getCurrentCompanion().getClickUrl(), embedAdList.get(position));
                    }
                    currentItem = embedAdList.get(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } else {
            // A single ad neither loops nor turns, and the indicator dots are hidden.
            banner.setCanLoop(false);
            banner.setPointViewVisible(false);
            banner.setManualPageable(false);
        }
    }

    private class BannerHolder implements Holder<AdInfo2> {
        /**
         * Set by createView and read by updateUI, so createView must run first for a page to be
         * filled.
         */
        public SimpleDraweeView image;
        public TextView desc;
        public AdsRenderListener callback;
        public BaseAdView.AdEventCallback closeListener;

        @Override
        public View createView(Context context, AdInfo2 item) {
            // Returns null for an ad with no current companion.
            if (item == null || item.getCurrentCompanion() == null) {
                return null;
            }
            View view;
            view = (ContainerLayout) LayoutInflater.from(PauseBannerView.this.context).inflate(R.layout.pauseview_item, null);
            int width = 0;
            // Uses the same half-side width as the overlay in render, with height from this page's
            // companion aspect ratio.
            if (listener != null && listener.isFullScreen()) {
                width = getMaxSide();
            } else {
                width = getScreenMinSide();
            }
            width = (int) ((width * 1.0) / 2);
            int height = (item.getCurrentCompanion().getHeight() * width) / (item.getCurrentCompanion().getWidth());

            image = (SimpleDraweeView) view.findViewById(R.id.itemimage);
            if(image != null && image.getLayoutParams() != null) {
                image.getLayoutParams().width = width;
                image.getLayoutParams().height = height;
            }

            ((ContainerLayout) view).setListener(new ContainerLayout.OnTapListener() {
                @Override
                public void onTap(View view, float downX, float downY, float upX, float upY) {
                    // A tap reports onAdShow for currentItem with the touch coordinates.
                    if (currentItem != null && closeListener != null) {
                        closeListener.onAdShow(currentItem, new ClickPosition(downX, downY, upX, upY));
                    }
                }
            });
            desc = (TextView) view.findViewById(R.id.mgmi_ad_dec);
            return view;
        }

        @Override
        public void updateUI(Context context, final int position, AdInfo2 data) {
            if (image != null) {
                // The first page reports load success straight to the render listener; later pages
                // only set their clickFlags entry, and onPageSelected reports them.
                if (position == 0) {
                    loadImage(image, data, callback, false);
                } else {
                    loadImage(image, data, new AdsRenderListener() {
                        @Override
                        public void onAdClick(PlaybackTime playbackTime) {

                        }

                        @Override
                        public void onRenderSuccess(String url, AdInfo2 adInfo2) {
                            // Ignores positions outside clickFlags.
                            if (clickFlags != null && clickFlags.size() > 0 && position < clickFlags.size()) {
                                clickFlags.set(position, 1);
                            }
                        }

                        @Override
                        public void onRenderError(String s, AdInfo2 adInfo2, int i) {

                        }
                    }, false);
                }
            }
            // Shows the ad system name in the formatted label when present, else the generic
            // template text.
            if (data != null && data.getAdSystem() != null && !TextUtils.isEmpty(data.getAdSystem())) {
                desc.setText(PauseBannerView.this.context.getResources().getString(R.string.mgmi_adform_dsc, data.getAdSystem()));
            } else {
                desc.setText(PauseBannerView.this.context.getResources().getString(R.string.mgmi_template_ad));
            }
        }

        public BannerHolder setCallback(AdsRenderListener callback) {
            this.callback = callback;
            return this;
        }
        public BannerHolder setCloseListener(BaseAdView.AdEventCallback callback) {
            this.closeListener = callback;
            return this;
        }
    }

    @Override
    public void loadNetworkImage(@NonNull Context context, final AdInfo2 item, final ImageView view,
                   final AdsRenderListener listener, boolean isSplash) {
        // Downloads the current companion's click URL as a file, records its path in ImageCache
        // under that URL, then shows it from the local file.
        if (context == null) {
            return;
        }
        ImageLoaderFacade.downloadFile(null,
                item.getCurrentCompanion().getClickUrl(), new FileCallback() {
                    @Override
                    public void onSuccess(final File file) {
                        ImageCache.getInstance().putPath(item.getCurrentCompanion().getClickUrl(), file.getAbsolutePath());
                        if (container != null) {
                            // View.post moves the view update onto the container's UI thread; with
                            // no container the downloaded file is cached but not shown.
                            container.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadLocalImage(item, view, file, listener, isSplash);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure() {
                        // On failure the listener gets the URL and an error code, and the view
                        // shows a placeholder.
                        if (listener != null) {
                            listener.onRenderError(item.getCurrentCompanion().getClickUrl(), item, 301007);
                        }
                        if (container != null) {
                            container.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.setImageResource(R.drawable.mgmi_shape_placeholder);
                                }
                            });
                        }
                    }
                });
    }

    @Override
    public void refreshView() {

    }

    @Override
    public ImageView getImageView() {
        // Returns null: each banner page owns its own image view.
        return null;
    }

    public static class RotatePageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            // Only pages within one page width of the centre are rotated; a page at -0.5 turns to
            // -45 degrees about its right edge, one at 0.5 to 45 degrees about its left edge.
            if (position >= -1 && position <= 1) {
                // [-1,0]往右翻转 ，[0,1]往左翻转
                if (position < 0) {
                    view.setPivotX(view.getMeasuredWidth());
                    view.setRotationY(90f * position);
                } else {
                    view.setPivotX(0);
                    view.setRotationY(90f * position);
                }
            }
        }
    }
}
