/*
 * Shows one overlay image ad inside a host container and reports load results to an
 * ItemController.SimpleCallback. createCornerView stores the container and layout params. setData
 * attaches the view, binds the close icon, title and label, then loads the image. It uses a path
 * cached in ImageCache when the file exists, otherwise it downloads the file, caches its path and
 * continues on the UI thread through post. Each image's decoded bounds must pass a height/width
 * ratio check before it is shown. When animatedIn is false, a scale-in on the image chains into
 * the title animation and then the close-icon fade.
 */
package com.renvivel.dynamicview;

import android.animation.Animator;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renvivel.Imagework.FileCallback;
import com.renvivel.Imagework.ImageLoaderFacade;
import com.renvivel.Imagework.ImageOptions;
import com.renvivel.Imagework.LoadListener;
import com.renvivel.animator.AnimatorBuilder;
import com.renvivel.animator.AnimatorPattern;
import com.renvivel.mgutil.ViewUtils;
import com.teltenix.R;
import com.teltenix.cache.ImageCache;
import com.teltenix.model.OverlayAdInfo;

import java.io.File;

/**
 * Overlay ad view that shows one image ad with an optional title and a close icon, and is
 * dismissed either by a left-to-right fling or by a tap, depending on setDismissListener.
 */
public class FlipRelative extends RelativeLayout implements GestureDetector.OnGestureListener, View.OnTouchListener, CornerSchemeView<OverlayAdInfo>, DismissibleView {
    /**
     * A fling must travel more than 20 px to the right between its down and up events, and
     * MIN_FLING_VELOCITY is the floor for the absolute horizontal speed in px/s reported by
     * GestureDetector.
     */
    public static final int MIN_FLING_DISTANCE = 20;
    public static final int MIN_FLING_VELOCITY = 200;
    /**
     * Returned by isShown in place of the usual View visibility check; setData and setEnabled set
     * it to true and setClickable2 sets it to false.
     */
    public boolean shown = false;
    public TextView titleView;
    public ImageView closeIcon;
    public OverlayAdInfo adModel;
    /**
     * When false, setData and setEnabled make the title, icon and image transparent and run the
     * scale-in chain; when true the views keep their current alpha.
     */
    public boolean animatedIn = false;
    public ViewGroup adContainer;
    public SimpleDraweeView imageView;
    public FrameLayout.LayoutParams containerParams;
    public ItemController.SimpleCallback viewListener;
    /**
     * Built with the single-argument constructor, so this view is the detector's listener; it
     * receives every event from dispatchTouchEvent and, in gesture mode, the events reaching
     * onTouch as well.
     */
    public GestureDetector gestureDetector = new GestureDetector(this);
    public DismissListener swipeListener;
    /**
     * True means dismissal by fling only; false makes setDismissListener install a click listener
     * that dismisses.
     */
    public boolean gestureMode;

    public FlipRelative(@NonNull Context context) {
        super(context);
        // Routes touches to onTouch, which chooses between the gesture detector and the normal
        // RelativeLayout click handling.
        setOnTouchListener(this);
    }

    public FlipRelative(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    public FlipRelative(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnTouchListener(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees each event before the children do, so a fling is recognised even when
        // a child handles the touch.
        gestureDetector.onTouchEvent(ev);
        super.dispatchTouchEvent(ev);

        // Returning true whatever the children did claims the whole gesture, so the later MOVE and
        // UP events keep arriving here.
        return true;
    }

    @Override
    public boolean isShown() {
        // Reports the field set by setData, setEnabled and setClickable2 rather than the real
        // visibility of the view and its parents.
        return shown;
    }


    @Override
    public View asView() {
        return getSelf();
    }

    @Override
    public void refresh() {
    }

    @Override
    public void restart() {
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Clickability is set again at every press from gestureMode, so the click path that
        // setDismissListener relies on only works in click mode.
        if (gestureMode) {
            setClickable(false);
        } else {
            setClickable(true);
        }
        // The detector only goes on to report onFling for a gesture whose onDown returned true.
        return true;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    private void fadeInCloseIcon() {
        // Final step of the animation chain; it makes the close icon fully opaque at once, with no
        // animation.
        ViewUtils.setAlpha(closeIcon, 1.0f);
    }

    /**
     * inJustDecodeBounds reads only the header to fill outWidth and outHeight without allocating
     * pixels; isImageRatioValid rejects non-positive sizes, and a rejection reports 301004 through
     * onHideAt.
     */
    private boolean checkImageBounds(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (!isImageRatioValid(adModel, options.outWidth, options.outHeight)) {
            if (viewListener != null) {
                viewListener.onHideAt(301004);
            }
            return false;
        }
        return true;
    }

    /**
     * Used when closeTimeout is 8 and loads the file with the default options; success calls
     * onHide and failure calls onHideAt(301005) on the callback.
     */
    private void showAnimatedImageFile(File file) {

        ImageLoaderFacade.loadFile(imageView, file, ImageOptions.toBuilder(ImageOptions.DEFAULT_OPTIONS).build(), new LoadListener() {
            @Override
            public void onSuccess() {
                if (viewListener != null) {
                    viewListener.onHide();
                }
            }

            @Override
            public void onFailure() {
                if (viewListener != null) {
                    viewListener.onHideAt(301005);
                }
            }
        });
    }

    /**
     * Has the same callbacks as showAnimatedImageFile, but stretches the image with SCALE_FIT_XY
     * and shows a placeholder drawable while it loads.
     */
    private void showStaticImageFile(File file) {
        ImageLoaderFacade.loadFile(imageView, file, ImageOptions.toBuilder(ImageOptions.DEFAULT_OPTIONS)
                .setScaleType(ImageOptions.SCALE_FIT_XY)
                .setPlaceholderImage(R.drawable.mgmi_shape_placeholder).build(), new LoadListener() {
            @Override
            public void onSuccess() {
                if (viewListener != null) {
                    viewListener.onHide();
                }
            }

            @Override
            public void onFailure() {
                if (viewListener != null) {
                    viewListener.onHideAt(301005);
                }
            }
        });

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // In gesture mode the detector's result decides whether the event is consumed and the
        // normal click path is skipped; otherwise RelativeLayout's own handling runs press and
        // click.
        if (gestureMode) {
            return gestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Only left-to-right movement counts, and the velocity test ignores direction. For
        // example, a down at x=100 and an up at x=130 with velocityX=500 dismisses; an up at x=110
        // does not.
        if (e2.getX() - e1.getX() > MIN_FLING_DISTANCE && Math.abs(velocityX) > MIN_FLING_VELOCITY) {
            if (swipeListener != null) {
                swipeListener.onDismiss();
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    private void animateExit() {
        // For closeTimeout 0 or 2 the close icon appears immediately. Any other value first runs a
        // 300 ms SCALE animation on titleView, and its end fades in the icon.
        if (adModel.getCloseTimeout() != 2 && adModel.getCloseTimeout() != 0) {
            new AnimatorBuilder().setView(titleView).setPattern(AnimatorPattern.SCALE).setDuration(300).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    showCloseIcon(FlipRelative.this);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            }).applyPattern().start();
        } else {
            fadeInCloseIcon();
        }
    }

    private void runScaleInAnimation(View view) {
        // Runs a 500 ms SCALEMIDDLE animation whose end starts animateExit, so the order is image,
        // then title, then close icon.
        new AnimatorBuilder().setView(view).setPattern(AnimatorPattern.SCALEMIDDLE).setDuration(500).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animateExit();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).applyPattern().start();
    }

    private void hideViews() {
        // Uses alpha rather than visibility, so the three views keep their layout space while they
        // wait for the animations.
        ViewUtils.setAlpha(titleView, 0.0f);
        ViewUtils.setAlpha(closeIcon, 0.0f);
        ViewUtils.setAlpha(imageView, 0.0f);
    }

    public FlipRelative getSelf() {
        // Gives asView and the anonymous callbacks a typed reference to this view.
        return this;
    }

    public boolean getAnimatedIn() {
        return animatedIn;
    }

    public void setAnimatedIn(boolean animatedIn) {
        this.animatedIn = animatedIn;
    }

    @Override
    public CornerSchemeView createCornerView(ViewGroup adContainer, FrameLayout.LayoutParams containerParams) {
        // Only stores the container and params that setData, setEnabled and setClickable2 later
        // use to attach and detach this view.
        this.adContainer = adContainer;
        this.containerParams = containerParams;
        return this;
    }

    // The image is accepted when its height/width ratio is within 0.1 of the expected one
    public boolean isImageRatioValid(OverlayAdInfo ad, int imageWidth, int imageHeight) {
        if (imageWidth > 0 && imageHeight > 0) {
            double expected;
            // closeTimeout 8 expects 0.17, a width about 5.9 times the height. Otherwise the
            // companion's own height/width is expected, or 1.0 (square) when either dimension is
            // missing.
            if (adModel.getCloseTimeout() == 8) {
                expected = 0.17;
            } else if (ad.getCurrentCompanion().getHeight() > 0 && ad.getCurrentCompanion().getWidth() > 0) {
                expected = (float) ad.getCurrentCompanion().getHeight() / (float) ad.getCurrentCompanion().getWidth();
            } else {
                expected = 1.0;
            }
            float actual = (float) imageHeight / (float) imageWidth;
            double difference = Math.abs(expected - actual);
            // For example, a 640x100 companion expects 0.15625; a 600x100 image (0.1667) differs
            // by about 0.01 and passes, while a 100x100 image (1.0) fails.
            return difference <= 0.1;
        }
        // Zero or negative sizes, including the -1 left by a header that could not be decoded, are
        // rejected.
        return false;
    }

    @Override
    public void setCallback(ItemController.SimpleCallback listener) {
        viewListener = listener;
    }

    @Override
    public void setData(OverlayAdInfo adModel) {
        // Detaching before adding lets setData run again on a view that already has the container
        // as parent.
        ViewUtils.removeView(this.adContainer, this);
        ViewUtils.addView(this.adContainer, this, containerParams);
        shown = true;
        this.adModel = adModel;
        closeIcon = (ImageView) findViewById(R.id.closeAdIcon);
        // Tapping the close icon calls onShow on the callback, not a dismiss method.
        closeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewListener != null) {
                    viewListener.onShow();
                }
            }
        });

        // A viewHeight of 1 shows the close icon; any other value removes it from layout.
        if (adModel.getViewHeight() == 1) {
            closeIcon.setVisibility(VISIBLE);
        } else {
            closeIcon.setVisibility(GONE);
        }
        // titleView is looked up only when closeTimeout is 1, and animateExit uses it for every
        // value other than 0 and 2.
        if (adModel.getCloseTimeout() == 1) {
            titleView = (TextView) findViewById(R.id.connerTitle);
            if (!TextUtils.isEmpty(adModel.getSlotTag())) {
                titleView.setText(adModel.getSlotTag());
            }
        }
        TextView backgroundView = (TextView) findViewById(R.id.mgmi_ad_dec);
        if (backgroundView != null) {
            // ViewUtils.setVisibility takes the raw View constants here: 0 is VISIBLE and 8 is
            // GONE.
            if (adModel.isNonDefaultDisplayMode()) {
                ViewUtils.setVisibility(backgroundView, 0);
                if (!TextUtils.isEmpty(adModel.getAdSystem())) {
                    backgroundView.setText(adModel.getAdSystem());
                }
            } else {
                ViewUtils.setVisibility(backgroundView, 8);
            }
        }
        imageView = (SimpleDraweeView) findViewById(R.id.style_image_ivImage);
        // The title, close icon and image start at alpha 0, and the scale-in chain ends by
        // restoring the close icon.
        if (!getAnimatedIn()) {
            hideViews();
        }
        // The companion's click URL is the cache key both for this lookup and for putPath after a
        // download.
        String cachedPath = ImageCache.getInstance().getPath(adModel.getCurrentCompanion().getClickUrl());
        if (!TextUtils.isEmpty(cachedPath)) {
            File imageFile = new File(cachedPath);
            if (imageFile.exists()) {
                if (checkImageBounds(imageFile)) {
                    if (!getAnimatedIn()) {
                        runScaleInAnimation(imageView);
                    }
                    if (adModel.getCloseTimeout() == 8) {
                        showAnimatedImageFile(imageFile);
                    } else {
                        showStaticImageFile(imageFile);
                    }
                }
                // A cached file that exists always ends here, whether or not its bounds passed, so
                // a rejected cached image is not downloaded again.
                return;
            }
        }
        // Reached when no path is cached or the cached file no longer exists.
        ImageLoaderFacade.downloadFile(null, adModel.getCurrentCompanion().getClickUrl(), new FileCallback() {
            @Override
            public void onSuccess(final File file) {
                // The path is cached before validation, so an image that fails the ratio check is
                // found in the cache next time.
                ImageCache.getInstance().putPath(adModel.getCurrentCompanion().getClickUrl(), file.getAbsolutePath());
                // post runs the bounds check, the animation and the image load through this view's
                // message queue on the UI thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (isImageValid(FlipRelative.this, file)) {
                            if (!getAnimatedIn()) {
                                runScaleInAnimationStatic(FlipRelative.this, getImageView(FlipRelative.this));
                            }
                            if (adModel.getCloseTimeout() == 8) {
                                showAnimatedImage(FlipRelative.this, file);
                            } else {
                                showStaticImage(FlipRelative.this, file);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                if (viewListener != null) {
                    // A failed download reports 301007, and no image is shown.
                    viewListener.onHideAt(301007);
                }
            }
        });
    }

    /**
     * This and the following static methods only forward to the matching private member on base.
     */
    public static void showAnimatedImage(FlipRelative base, File file) {
        base.showAnimatedImageFile(file);
    }

    public static void showStaticImage(FlipRelative base, File file) {
        base.showStaticImageFile(file);
    }

    public static SimpleDraweeView getImageView(FlipRelative base) {
        return base.imageView;
    }

    public static void runScaleInAnimationStatic(FlipRelative base, View view) {
        base.runScaleInAnimation(view);
    }

    public static boolean isImageValid(FlipRelative base, File file) {
        return base.checkImageBounds(file);
    }

    public static ItemController.SimpleCallback getViewListener(FlipRelative base) {
        return base.viewListener;
    }

    public static void playExitAnimation(FlipRelative base) {
        base.animateExit();
    }

    public static void showCloseIcon(FlipRelative base) {
        base.fadeInCloseIcon();
    }

    @Override
    public void setEnabled(boolean animate) {
        // Overrides View.setEnabled and never calls the superclass, so the enabled state does not
        // change. It reattaches the view, marks it shown and, when animate is true and animatedIn
        // is false, replays the hide and scale-in.
        ViewUtils.removeView(this.adContainer, this);
        ViewUtils.addView(this.adContainer, this, containerParams);
        shown = true;
        if (!getAnimatedIn() && animate) {
            hideViews();
            runScaleInAnimation(imageView);
        }
    }

    @Override
    public ItemController setAnimations(Animation animation, Animation animation1) {
        // Always returns null, and the animations passed in are not applied.
        return null;
    }

    @Override
    public void setClickable2(boolean animate) {
        // Detaches the view from the container and clears shown; animate is not used.
        ViewUtils.removeView(adContainer, this);
        shown = false;
    }

    @Override
    public void setDismissListener(boolean useGesture, final DismissListener listener) {
        this.swipeListener = listener;
        this.gestureMode = useGesture;
        // Only click mode installs a listener, and a later call with true does not remove it;
        // onDown then makes the view unclickable instead.
        if (useGesture == false) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onDismiss();
                    }
                }
            });
        }
    }

}
