/*
 * Shows a horizontal voting overlay for an overlay ad inside a host container, dismissed by a
 * swipe or a tap. createCornerView must first supply the container and layout params. setData then
 * attaches the view, builds a VoteAdapter from the companion ad's actions, loads the background
 * and logo images and plays a 500 ms scale animation. A vote picked in the list marks the actions
 * selected, swaps in a result adapter and may send a report request. setEnabled and setClickable2
 * re-attach or detach the view and keep the shown flag in step.
 */
package com.renvivel.dynamicview;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.renvivel.mgutil.StringUtils;
import com.renvivel.mgutil.ViewUtils;
import com.renvivel.netlib.request.RequestUtils;
import com.teltenix.R;
import com.teltenix.model.ActionInfo;
import com.teltenix.model.CompanionAd;
import com.teltenix.model.OverlayAdInfo;
import com.teltenix.net.request.HttpRequestBuilder;

import java.util.List;

public class VoteFloatView extends RelativeLayout implements GestureDetector.OnGestureListener, View.OnTouchListener, CornerSchemeView<OverlayAdInfo>, DismissibleView {
    /**
     * Minimum rightward travel in pixels, from the down event to the fling's last event, for a
     * fling to dismiss.
     */
    public static final int MIN_SWIPE_DISTANCE = 20;
    /**
     * Minimum horizontal fling speed, as GestureDetector reports it in pixels per second, for a
     * fling to dismiss.
     */
    public static final int MIN_FLING_VELOCITY = 200;
    public TextView logBar;
    public GestureDetector gestureDetector;
    /**
     * Copied from setDismissListener's dismissible flag. True means dismissal is by swipe and the
     * view consumes raw touches. False means a tap dismisses.
     */
    public boolean gestureMode;

    public ViewGroup container;
    public FrameLayout.LayoutParams layoutParams;
    public RecyclerView listView;
    public VoteAdapter adapter;
    public SimpleDraweeView mainBgView;
    public ImageView closeIcon;
    public ItemController.SimpleCallback listener;
    /**
     * Picks the smaller adapter layouts (3 or 4 instead of 5 or 6). The first adapter is built
     * only once, so the flag must be set before the first setData to affect it. A vote after that
     * still reads the current value.
     */
    public boolean compactMode = false;
    /**
     * Set by setData and setEnabled, cleared by setClickable2. isShown returns this flag instead
     * of the View's own visibility check.
     */
    public boolean shown = false;
    public DismissibleView.DismissListener callback;

    /**
     * Each constructor registers this view as its own gesture and touch listener, so gestures are
     * wired whichever inflation path is used.
     */
    public VoteFloatView(@NonNull Context context) {
        super(context);
        gestureDetector = new GestureDetector(this);
        setOnTouchListener(this);
        init(context);
    }

    public VoteFloatView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(this);
        setOnTouchListener(this);
        init(context);
    }

    public VoteFloatView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector = new GestureDetector(this);
        setOnTouchListener(this);
        init(context);
    }
    public void setCompactMode(boolean mode){
        this.compactMode =mode;
    }
    public VoteFloatView getSelf(){
        return this;
    }
    /**
     * Every event goes to the gesture detector before normal dispatch, so a fling is still seen
     * when a child such as the list handles the touch. Returning true claims the rest of the
     * gesture for this view.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        super.dispatchTouchEvent(event);
        return true;
    }

    @Override
    public boolean isShown() {
        return shown;
    }

    @Override
    public View asView() {
        return getSelf();
    }

    @Override
    public ItemController setAnimations(Animation enter, Animation exit) {
        return null;
    }

    /**
     * createCornerView() must run first, because the container and layout params come from it.
     * Detaching before attaching keeps a repeated call from adding the view twice.
     */
    @Override
    public void setData(OverlayAdInfo ad) {
        ViewUtils.removeView(container,this);
        ViewUtils.addView(container,this,layoutParams);
        setupAdapter(ad.getOverlayConfig());
        listView = (RecyclerView) findViewById(R.id.listview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        listView.setLayoutManager(layoutManager);

        listView.setAdapter(adapter);
        shown = true;
        closeIcon = (ImageView) findViewById(R.id.closeAdIcon);
        closeIcon.setOnClickListener(new OnClickListener() {
            // A tap on the close icon reports through the callback's onShow, and only when a
            // callback has been set.
            @Override
            public void onClick(View v) {
                if (null != listener)
                    listener.onShow();
            }
        });
        // Only a view height of exactly 1 shows the close icon. Any other value hides it.
        if (ad.getViewHeight() == 1) {
            closeIcon.setVisibility(VISIBLE);
        } else {
            closeIcon.setVisibility(GONE);
        }
        final CompanionAd companionAd = ad.getOverlayConfig();
        // The title bar is filled only when the title is non-empty. Its background, if present,
        // must be a GradientDrawable. It is tinted with the parsed colour at alpha 204 of 255,
        // about 80% opaque.
        if (!TextUtils.isEmpty(companionAd.getTitle())) {
            logBar = (TextView) findViewById(R.id.logbar);
            logBar.setText(companionAd.getTitle());
            GradientDrawable background = (GradientDrawable) logBar.getBackground();
            if (background != null) {
                background.setColor(StringUtils.parseColorSafe(companionAd.getColor()));
                background.setAlpha(204);
            }
        }
        // The background image uses the default options. The logo below differs only in dropping
        // the placeholder.
        mainBgView = (SimpleDraweeView) findViewById(R.id.mainBg);
        ImageLoaderFacade.loadUri(
                mainBgView,
                Uri.parse(companionAd.getImageUrl()),
                ImageOptions.toBuilder(ImageOptions.DEFAULT_OPTIONS)
                        .build(),
                null);
        ImageView logIcon = (ImageView) findViewById(R.id.logIcon);
        ImageLoaderFacade.loadUri(
                logIcon,
                Uri.parse(companionAd.getLogoUrl()),
                ImageOptions.toBuilder(ImageOptions.DEFAULT_OPTIONS)
                        .setPlaceholderImage(0)
                        .build(),
                null);
        // onHide (rendered) fires right after the scale animation starts, not when it ends.
        playScaleAnimation(this);
        if(listener!=null){
            listener.onHide();
        }
    }

    /**
     * Only stores the container and params for later attach calls. Nothing is attached until
     * setData or setEnabled runs.
     */
    @Override
    public CornerSchemeView createCornerView(ViewGroup container, FrameLayout.LayoutParams lp) {
        this.container = container;
        this.layoutParams = lp;
        return this;
    }

    /**
     * With dismissible false, a click listener is installed so that a tap dismisses. With true, no
     * listener is added and onFling becomes the dismiss path. A listener installed by an earlier
     * false call is not removed.
     */
    @Override
    public void setDismissListener(boolean dismissible, final DismissListener callback) {
        this.callback = callback;
        gestureMode = dismissible;
        if (!dismissible) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onDismiss();
                    }
                }
            });
        }
    }

    /**
     * The adapter is built only when none exists, so later setData calls keep the first adapter
     * and its actions. A compact companion gives layout 4 or 6, any other companion 3 or 5, and
     * compactMode picks the smaller code. Only the non-compact adapter gets a select listener, so
     * votes can be made only from that list.
     */
    private void setupAdapter(final CompanionAd companion) {
        final List<ActionInfo> actions = companion.getActions();
        if (adapter == null) {
            if (companion.isCompact()) {
                if (compactMode) {
                    adapter = new VoteAdapter(actions, getContext(), 4);
                } else {
                    adapter = new VoteAdapter(actions, getContext(), 6);

                }

            } else {
                if (compactMode) {
                    adapter = new VoteAdapter(actions, getContext(), 3);
                } else {
                    adapter = new VoteAdapter(actions, getContext(), 5);
                }
                adapter.setItemSelectListener(new VoteAdapter.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(ActionInfo action) {

                        onVoteSelected(companion, action, actions);


                    }
                });
            }

        }
    }

    /**
     * Runs the SCALEMIDDLE pattern on the given view for 500 ms. Of the listener callbacks, only
     * the end event is handled, and it forwards to onAnimationFinished.
     */
    private void playScaleAnimation(View targetView) {
        new AnimatorBuilder().setView(targetView).setPattern(AnimatorPattern.SCALEMIDDLE)
                .setDuration(500)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        onAnimationFinished();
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

    private void onAnimationFinished() {
    }

    /**
     * Marks the companion and every action selected, then swaps in the compact-companion layout
     * (4, or 6 without compactMode). The new adapter gets no select listener. listView must
     * already be set, which setData does.
     */
    private void onVoteSelected(CompanionAd companion, ActionInfo curAction, final List<ActionInfo> actions) {
        if (companion != null) {
            companion.setSelected(true);
        }
        ActionInfo.markSelected(actions);
        // Rebuild the list in the compact (result) layout after a vote
        if(compactMode){
            adapter = new VoteAdapter(actions, getContext(), 4);

        }else {
            adapter = new VoteAdapter(actions, getContext(), 6);


        }
        listView.setAdapter(adapter);
        // A signed request with method 1 is sent only when the chosen action has a report URL.
        if (!TextUtils.isEmpty(curAction.getReportUrl())) {
            RequestUtils.signAndSend(new HttpRequestBuilder().setMethod(1).setUrl(curAction.getReportUrl()), null);
        }
    }

    /**
     * Clickability is reset at the start of every touch. It is off in gesture mode so that no
     * click fires, and on otherwise so that the click listener can dismiss.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        if (gestureMode) {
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
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * Only rightward travel counts: e2.x minus e1.x must exceed 20 while horizontal speed of
     * either sign exceeds 200. For example, a 30 px right swipe at 250 px/s dismisses, and a 30 px
     * left swipe at the same speed does not.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A fast swipe to the right dismisses the view
        if (e2.getX() - e1.getX() > MIN_SWIPE_DISTANCE && Math.abs(velocityX) > MIN_FLING_VELOCITY) {
            if (callback != null) {
                callback.onDismiss();
            }
        }
        return false;
    }

    /**
     * In gesture mode the touch is consumed here, as dispatchTouchEvent already fed the detector.
     * Otherwise normal view touch handling runs, which drives the click listener.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (gestureMode) {
            return true;
        } else {
            return super.onTouchEvent(event);
        }

    }

    /**
     * Acts as the show method. It re-attaches by removing and then adding, so the view is never
     * added twice, and marks it shown. The scale animation plays only when animation is requested.
     * createCornerView must have run first.
     */
    @Override
    public void setEnabled(boolean withAnimation) {
        ViewUtils.removeView(container,this);
        ViewUtils.addView(container,this,layoutParams);
        shown = true;
        if (withAnimation) {
            prepareShow();
            playScaleAnimation(this);
        }

    }

    private void prepareShow() {

    }

    /**
     * Acts as the hide method. It detaches at once whether or not animation is requested, and
     * clears the shown flag.
     */
    @Override
    public void setClickable2(boolean withAnimation) {
        ViewUtils.removeView(container,this);
        shown = false;
    }

    /**
     * setData calls this callback's onHide once the content is bound, and a close-icon tap calls
     * its onShow.
     */
    @Override
    public void setCallback(ItemController.SimpleCallback listener) {
        this.listener = listener;
    }

    @Override
    public void restart() {

    }

    @Override
    public void refresh() {

    }
    private void init(Context context) {
    }
}
