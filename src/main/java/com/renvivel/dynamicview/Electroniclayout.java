/*
 * Renders an OverlayAdInfo's dynamic layout as an ad card inside a host container.
 * createCornerView must run first to store the container and layout params, because setData and
 * setEnabled use them to attach the view. setCallback and setDismissListener should come before
 * setData so that its events are reported. setData fills in the title, action text, prices, detail
 * text and image, plays a 500 ms scale-in and reports onHide, while the close icon reports onShow.
 * A rightward fling dismisses when gestures are enabled, otherwise a click does, and setClickable2
 * detaches the view again.
 */
package com.renvivel.dynamicview;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Paint;
import android.net.Uri;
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
import com.renvivel.Imagework.ImageLoaderFacade;
import com.renvivel.Imagework.ImageOptions;
import com.renvivel.animator.AnimatorBuilder;
import com.renvivel.animator.AnimatorPattern;
import com.renvivel.mgutil.ViewUtils;
import com.teltenix.R;
import com.teltenix.model.OverlayAdInfo;

public class Electroniclayout extends RelativeLayout
        implements GestureDetector.OnGestureListener, View.OnTouchListener, CornerSchemeView<OverlayAdInfo>, DismissibleView{

    public SimpleDraweeView adImage;
    public TextView detailText;
    public TextView priceText;
    public TextView originalPriceText;
    public TextView actionButton;
    public ViewGroup container;
    public FrameLayout.LayoutParams layoutParams;
    public ItemController.SimpleCallback callback;
    /**
     * This is the answer given by isShown. It becomes true after setData or setEnabled attach the
     * view and false after setClickable2 detaches it.
     */
    public boolean adShown = false;
    public ImageView closeIcon;
    public DismissibleView.DismissListener dismissListener;
    /**
     * These are the fling thresholds as onFling compares them: more than 20 pixels of rightward
     * travel and a horizontal speed above 200 pixels per second.
     */
    public static final int FLING_MIN_DISTANCE = 20;
    public static final int FLING_MIN_VELOCITY = 200;
    /**
     * The detector reports to this view's own OnGestureListener methods, and it is fed events only
     * while gestureEnabled is true.
     */
    public GestureDetector gestureDetector = new GestureDetector(this);
    /**
     * This stays false until setDismissListener sets it, so gestures start off.
     */
    public boolean gestureEnabled;

    public Electroniclayout(@NonNull Context context) {
        super(context);
        // Registering itself as touch listener lets onTouch choose between the gesture detector
        // and the view's normal click handling.
        setOnTouchListener(this);
    }

    public Electroniclayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    public Electroniclayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnTouchListener(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With gestures enabled every event reaches the gesture detector before normal dispatch,
        // so a fling is seen even when a child consumes the touches.
        if (gestureEnabled) {
            gestureDetector.onTouchEvent(ev);
        }
        super.dispatchTouchEvent(ev);
        // Returning true, whatever the children or super returned, keeps the rest of each touch
        // sequence coming to this view, so the detector sees the MOVE and UP events a fling needs.
        return true;
    }

    public Electroniclayout self() {
        return this;
    }

    @Override
    public boolean isShown() {
        // This overrides View.isShown, so callers learn whether this class has attached the ad,
        // not whether it is visible on screen.
        return adShown;
    }

    @Override
    public View asView() {
        return self();
    }

    @Override
    public void setClickable2(boolean clickable) {
        // The clickable argument is not read; the call always detaches from container and marks
        // the ad hidden.
        ViewUtils.removeView(container, this);
        adShown = false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Clickable is set to the opposite of gestureEnabled. Returning true is required for
        // GestureDetector to keep tracking the gesture and later call onFling.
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
                        notifyAnimationEnd(Electroniclayout.this);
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

    public static void notifyAnimationEnd(Electroniclayout self) {
        self.resetState();
    }

    public static ItemController.SimpleCallback getCallback(Electroniclayout self) {
        return self.callback;
    }

    private void prepareContent() {
    }

    private void resetState() {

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
        // For example, a swipe from x=100 to x=130 at 250 px/s dismisses, but one from 130 to 100
        // never does at any speed, because the travel test is signed while the speed test takes
        // the absolute value.
        if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        }
        // Returning false leaves the fling unconsumed; dismissal happens only as a side effect.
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
        // With gestures on, these touches go only to the detector. Otherwise View's own
        // onTouchEvent runs, which is what fires the click listener set in setDismissListener.
        if (gestureEnabled) {
            return gestureDetector.onTouchEvent(motionEvent);
        } else {
            return super.onTouchEvent(motionEvent);
        }
    }

    @Override
    public void setEnabled(boolean animate) {
        // The parameter means animate. The view is detached and re-attached to container with the
        // stored layoutParams, and with true the scale-in replays. No callback fires here.
        ViewUtils.removeView(container, this);
        ViewUtils.addView(container, this, layoutParams);
        adShown = true;
        if (animate) {
            prepareContent();
            playScaleAnimation(this);
        }
    }

    @Override
    public CornerSchemeView createCornerView(ViewGroup container, FrameLayout.LayoutParams layoutParams) {
        // This only stores the host and params and returns this same view; setData and setEnabled
        // attach to whatever was stored here.
        this.container = container;
        this.layoutParams = layoutParams;
        return this;
    }

    @Override
    public ItemController setAnimations(Animation slidein, Animation slideout) {
        return null;
    }

    @Override
    public void setData(OverlayAdInfo item) {
        // A null item, or one without a dynamic layout, returns at once: nothing is attached and
        // no callback fires.
        if (item==null||item.getDynamicLayout() == null) {
            return;
        }
        ViewUtils.removeView(container, this);
        ViewUtils.addView(container, this, layoutParams);
        adShown = true;
        closeIcon = (ImageView) findViewById(R.id.closeAdIcon);
        closeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking close only reports onShow (closed); it does not detach the view itself.
                if (Electroniclayout.this.callback!=null){
                    callback.onShow();
                }
            }
        });
        // The close icon shows only when getViewHeight() is exactly 1; every other value hides it.
        if (item.getViewHeight() == 1) {
            closeIcon.setVisibility(VISIBLE);
        } else {
            closeIcon.setVisibility(GONE);
        }
        BubbleItem dynamicLayout = item.getDynamicLayout();
        // An empty or null title hides the title view. A later call with a title sets its text but
        // does not make it visible again, and the same holds for the price and detail views below.
        if (!TextUtils.isEmpty(dynamicLayout.getTitle())) {
            ((TextView) findViewById(R.id.title)).setText(dynamicLayout.getTitle());
        } else {
            ((TextView) findViewById(R.id.title)).setVisibility(GONE);
        }
        // actionButton is looked up only when there is left text, so otherwise the field stays
        // null and the button keeps its layout text.
        if (!TextUtils.isEmpty(dynamicLayout.getLeftText())) {
            actionButton = (TextView) findViewById(R.id.detaiButton);
            actionButton.setText(dynamicLayout.getLeftText());
        }
        priceText = (TextView) findViewById(R.id.message01);
        originalPriceText = (TextView) findViewById(R.id.message02);

        if (!(TextUtils.isEmpty(dynamicLayout.getCaption()))) {
            // The caption gets a yuan sign prefix, so caption 99 shows as ￥99.
            priceText.setText("￥" + dynamicLayout.getCaption());
        } else {
            ViewUtils.setVisibility(priceText, View.GONE);
        }
        if (!TextUtils.isEmpty(dynamicLayout.getImageUrl())) {
            // OR-ing keeps the paint's existing flags and adds strike-through, so the getImageUrl
            // value appears as a crossed-out price with the same yuan prefix.
            originalPriceText.getPaint().setFlags(originalPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            originalPriceText.setText("￥" + dynamicLayout.getImageUrl());
        } else {
            ViewUtils.setVisibility(originalPriceText, View.GONE);
        }
        detailText = (TextView) findViewById(R.id.detai);
        if (!TextUtils.isEmpty(dynamicLayout.getIconUrl())) {
            // The detail view shows the getIconUrl value, and an empty value hides it.
            detailText.setText(dynamicLayout.getIconUrl());
        } else {
            ViewUtils.setVisibility(detailText, View.GONE);
        }

        adImage = (SimpleDraweeView) findViewById(R.id.style_image_ivImage);

        // The image URI is the current companion's click URL, with a placeholder shown until it
        // loads. No listener is passed, so the outcome of the load never reaches the callback.
        ImageLoaderFacade.loadUri(adImage, Uri.parse(item.getCurrentCompanion().getClickUrl()),
                ImageOptions.toBuilder(ImageOptions.DEFAULT_OPTIONS)
                        .setPlaceholderImage(R.drawable.mgmi_shape_placeholder)
                        .build()
                , null);
        prepareContent();
        playScaleAnimation(this);
        // onHide (rendered) fires right after the animation is started, not when it or the image load
        // finishes.
        if (callback != null) {
            callback.onHide();
        }

    }

    @Override
    public void restart() {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void setDismissListener(boolean gestureEnabled, final DismissListener listener) {
        // In gesture mode only a fling calls the listener; otherwise a click on the view does. A
        // click listener set by a non-gesture call stays in place if a later call turns gestures
        // on.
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
}
