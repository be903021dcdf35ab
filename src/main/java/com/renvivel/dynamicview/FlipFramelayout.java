/*
 * Shows a corner image ad whose close icon is revealed after the image scales in. createCornerView
 * stores the host container and layout params. setData attaches the view, sets up the close icon,
 * optional corner title and description, then takes the image file from ImageCache or downloads
 * and caches it. The file's pixel size must match an expected height/width ratio before the 500 ms
 * scale-in starts and the file is loaded. Load success reports onHide, each failure reports
 * onHideAt with its own code, and when the scale-in ends animateClose reveals the close icon, at
 * once or after a title animation.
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

public class FlipFramelayout extends FrameLayout implements
        GestureDetector.OnGestureListener, View.OnTouchListener, CornerSchemeView<OverlayAdInfo>, DismissibleView {
    public SimpleDraweeView adImage;
    public ViewGroup container;
    public FrameLayout.LayoutParams layoutParams;
    public ItemController.SimpleCallback callback;
    public ImageView closeIcon;
    /**
     * This is looked up only when getCloseTimeout() is 1. Otherwise it keeps whatever an earlier
     * call left, which is null at first.
     */
    public TextView cornerTitle;
    /**
     * Set by setData; animateClose and isSizeValid both read its close-timeout value.
     */
    public OverlayAdInfo adData;
    /**
     * Returned by isShown. It is set by setData and setEnabled and cleared by setClickable2.
     */
    public boolean adShown = false;
    public DismissibleView.DismissListener dismissListener;
    /**
     * onFling needs more than 20 pixels of rightward travel and more than 200 pixels per second of
     * horizontal speed.
     */
    public static final int FLING_DISTANCE_THRESHOLD = 20;
    public static final int FLING_VELOCITY_THRESHOLD = 200;
    public GestureDetector gestureDetector = new GestureDetector(this);
    /**
     * This stays false until setDismissListener sets it, and while it is false the detector
     * receives no events.
     */
    public boolean gestureEnabled;

    public FlipFramelayout(@NonNull Context context) {
        super(context);
        setOnTouchListener(this);
    }

    public FlipFramelayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    public FlipFramelayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnTouchListener(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With gestures enabled the detector sees every event before normal dispatch, and the
        // view always claims the stream.
        if (gestureEnabled) {
            gestureDetector.onTouchEvent(ev);
        }
        super.dispatchTouchEvent(ev);
        return true;
    }

    public FlipFramelayout self() {
        return this;
    }

    @Override
    public boolean isShown() {
        return adShown;
    }

    @Override
    public View asView() {
        return self();
    }

    @Override
    public void setClickable2(boolean clickable) {
        // The argument is ignored; the view is always detached from container and marked not
        // shown.
        ViewUtils.removeView(container, this);
        adShown = false;
    }


    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true is needed for GestureDetector to keep tracking and later call onFling.
        // Clickable is off while gestures are on.
        if (gestureEnabled) {
            setClickable(false);
        } else {
            setClickable(true);
        }
        return true;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // For example, moving from x=50 to x=80 at 300 px/s dismisses, but moving from 80 to 50
        // never does, since only the speed is taken as an absolute value.
        if (e2.getX() - e1.getX() > FLING_DISTANCE_THRESHOLD && Math.abs(velocityX) > FLING_VELOCITY_THRESHOLD) {
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (gestureEnabled) {
            // With gestures on, only the detector sees these touches. With gestures off,
            // View.onTouchEvent runs, which delivers the click listener from setDismissListener.
            return gestureDetector.onTouchEvent(motionEvent);
        } else {
            return super.onTouchEvent(motionEvent);
        }

    }

    @Override
    public void setCallback(ItemController.SimpleCallback callback) {
        this.callback = callback;
    }

    private void playScaleAnimation(View view) {
        new AnimatorBuilder()
                .setView(view)
                .setPattern(AnimatorPattern.SCALEMIDDLE)
                .setDuration(500)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animateClose();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .applyPattern()
                .start();
    }

    /**
     * Reads adData, so setData must have run. For type 1 the title is scaled in over 300 ms
     * before the close icon appears.
     */
    private void animateClose() {
        // These types show the close icon at once; the others animate the corner title first
        if (adData.getCloseTimeout() == 2 || adData.getCloseTimeout() == 0 || adData.getCloseTimeout() == 4 || adData.getCloseTimeout() == 8) {
            showCloseIcon();
        } else {
            // cornerTitle must already hold a view here, and setData looks it up only when the
            // value is 1.
            new AnimatorBuilder()
                    .setView(cornerTitle)
                    .setPattern(AnimatorPattern.SCALE)
                    .setDuration(300)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            revealCloseIcon(FlipFramelayout.this);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).applyPattern().start();
        }

    }

    @Override
    public void setEnabled(boolean animate) {
        // The argument means animate. The view is re-attached with the stored layoutParams and
        // marked shown. With true, title, icon and image are hidden through alpha and the image
        // scale-in replays, and its end runs animateClose again. The image is not reloaded and no
        // callback fires.
        ViewUtils.removeView(container, this);
        ViewUtils.addView(container, this, layoutParams);
        adShown = true;
        if (animate) {
            resetAlpha();
            playScaleAnimation(adImage);
        }
    }

    private void resetAlpha() {
        // Alpha 0 hides the views but keeps their layout. In this class only showCloseIcon
        // restores an alpha; the image and title are left to the animators run on them.
        ViewUtils.setAlpha(cornerTitle, 0.0F);
        ViewUtils.setAlpha(closeIcon, 0.0F);
        ViewUtils.setAlpha(adImage, 0.0F);
    }

    public static void finishCloseAnimation(FlipFramelayout self) {
        self.animateClose();
    }

    public static void revealCloseIcon(FlipFramelayout self) {
        self.showCloseIcon();
    }

    public static ItemController.SimpleCallback getCallback(FlipFramelayout self) {
        return self.callback;
    }

    /**
     * Changes alpha only; if setData set the icon to GONE, it stays hidden.
     */
    private void showCloseIcon() {
        ViewUtils.setAlpha(closeIcon, 1.0f);
    }

    @Override
    public CornerSchemeView createCornerView(ViewGroup container, FrameLayout.LayoutParams lp) {
        this.container = container;
        this.layoutParams = lp;
        return this;
    }

    @Override
    public ItemController setAnimations(Animation slidein, Animation slideout) {
        return null;
    }

    @Override
    public void setData(final OverlayAdInfo data) {
        // The view is attached and marked shown before the image is known to be usable. Failed
        // checks or downloads only report onHideAt and leave it attached.
        ViewUtils.removeView(container, this);
        ViewUtils.addView(container, this, layoutParams);
        prepareContent();
        adShown = true;
        // adData must be assigned before checkImageSize runs, since isSizeValid reads it.
        adData = data;
        closeIcon = (ImageView) findViewById(R.id.closeAdIcon);
        closeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FlipFramelayout.this.callback != null) {
                    callback.onShow();
                }
            }
        });
        // The close icon is visible only when getViewHeight() is exactly 1.
        if (data.getViewHeight() == 1) {
            ViewUtils.setVisibility(closeIcon, View.VISIBLE);
        } else {
            ViewUtils.setVisibility(closeIcon, View.GONE);
        }
        if (data.getCloseTimeout() == 1) {
            cornerTitle = (TextView) findViewById(R.id.connerTitle);
            if (!TextUtils.isEmpty(data.getSlotTag())) {
                cornerTitle.setText(data.getSlotTag());
            }
        }
        TextView adDesc = (TextView) findViewById(R.id.mgmi_ad_dec);
        // The description view may be missing from the inflated layout, hence the null check. It
        // shows only in non-default display mode and keeps its current text when getAdSystem is
        // empty.
        if (adDesc != null) {
            if (data.isNonDefaultDisplayMode()) {
                ViewUtils.setVisibility(adDesc, View.VISIBLE);
                if (!TextUtils.isEmpty(data.getAdSystem())) {
                    adDesc.setText(data.getAdSystem());
                }
            } else {
                ViewUtils.setVisibility(adDesc, View.GONE);
            }
        }
        adImage = (SimpleDraweeView) findViewById(R.id.style_image_ivImage);

        resetAlpha();

        // A non-empty cached path for this click URL whose file still exists skips the download.
        // Otherwise control falls through to downloadFile.
        String path = ImageCache.getInstance().getPath(data.getCurrentCompanion().getClickUrl());
        if (!TextUtils.isEmpty((path))) {
            File file = new File(path);
            if (file.exists()) {
                if(checkImageSize(file)){
                    // The animation starts before the image is set; onHide comes from loadImage's
                    // listener once the load succeeds.
                    playScaleAnimation(adImage);
                    loadImage(file);
                }
                // The method returns whether or not the size check passed, so a cached file of the
                // wrong shape is never replaced by a new download.
                return;
            }

        }

        ImageLoaderFacade.downloadFile(null, data.getCurrentCompanion().getClickUrl(), new FileCallback() {
            @Override
            public void onSuccess(final File file) {
                // The path is cached before the size check, so the next setData reuses this file
                // even when it fails the check.
                ImageCache.getInstance().putPath(data.getCurrentCompanion().getClickUrl(), file.getAbsolutePath());
                // post runs the check, animation and load on the view's UI thread, whatever thread
                // delivered onSuccess.
                FlipFramelayout.this.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isImageValid(FlipFramelayout.this, file)) {
                            playAnimation(FlipFramelayout.this, getAdImage(FlipFramelayout.this));
                            displayDownloadedImage(FlipFramelayout.this, file);
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                if (callback != null) {
                    // A failed download reports 301007, and the view stays attached with its
                    // content at alpha 0.
                    callback.onHideAt(301007);
                }
            }
        });
    }

    public static void playAnimation(FlipFramelayout self, View view) {
        self.playScaleAnimation(view);
    }

    public static boolean isImageValid(FlipFramelayout self, File file) {
        return self.checkImageSize(file);
    }

    public static void displayDownloadedImage(FlipFramelayout self, File file) {
        self.loadImage(file);
    }

    public static SimpleDraweeView getAdImage(FlipFramelayout self) {
        return self.adImage;
    }

    /**
     * onHide (rendered) is reported only after the image is displayed; a display failure reports
     * 301005 instead.
     */
    private void loadImage(File f) {
        // A placeholder drawable shows until the file is decoded into the drawee view.
        ImageLoaderFacade.loadFile(adImage, f,
                ImageOptions.toBuilder(ImageOptions.DEFAULT_OPTIONS).setPlaceholderImage(R.drawable.mgmi_shape_placeholder).build(),
                new LoadListener() {
                    @Override
                    public void onSuccess() {
                        if (callback != null) {
                            callback.onHide();
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (callback != null) {
                            callback.onHideAt(301005);
                        }
                    }
                });
    }

    private boolean checkImageSize(File file) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // inJustDecodeBounds fills only outWidth and outHeight without allocating pixels. A file
        // that cannot be decoded leaves them at -1, which isSizeValid rejects.
        BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        if (!isSizeValid(adData, opts.outWidth, opts.outHeight)) {
            if (callback != null) {
                // A ratio mismatch reports 301004, and the false result stops the animation and
                // load.
                callback.onHideAt(301004);
            }
            return false;
        }
        return true;
    }

    @Override
    public void restart() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void setDismissListener(boolean gestureEnabled, final DismissListener listener) {
        // In gesture mode only a fling calls the listener; otherwise a click does. A click
        // listener set by an earlier non-gesture call is not removed.
        dismissListener = listener;
        this.gestureEnabled = gestureEnabled;
        if (!gestureEnabled) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDismiss();
                    }
                }
            });
        }
    }

    // The image's height/width ratio must be within 0.1 of the expected ratio
    public boolean isSizeValid(OverlayAdInfo adInfo, int oValidW, int oValidH) {
        boolean result;
        double expectWidth;
        // The type comes from the adData field, while the companion size comes from the adInfo
        // argument.
        int ratio = adData.getCloseTimeout();
        // The expected height/width is 0.32 for type 4 and 0.17 for type 8. Otherwise it is the
        // companion's height/width when both are positive, else 1.0. For example, a companion 300
        // wide and 100 high expects 0.333: a 600x210 image gives 0.35, off by 0.017, and passes,
        // while 600x300 gives 0.5 and fails.
        expectWidth = ratio == 4 ? 0.32 : (ratio == 8 ? 0.17 : (adInfo.getCurrentCompanion().getHeight() > 0 && adInfo.getCurrentCompanion().getWidth() > 0 ? (float) adInfo.getCurrentCompanion().getHeight() / adInfo.getCurrentCompanion().getWidth() : 1.0));
        // Non-positive sizes, such as the -1 from an undecodable file, always fail.
        if (oValidW <= 0 || oValidH <= 0) {
            result = false;
        } else if (Math.abs(expectWidth - (float) oValidH / oValidW) > 0.1) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    public void prepareContent() {

    }

}
