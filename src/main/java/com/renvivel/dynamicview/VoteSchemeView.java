/*
 * Shows a vertical vote list with header, banner and logo for the first ad of an AdList inside a
 * host container, and reports start, click, close and deep-link events through AdEventReporter.
 * createCornerView supplies the container and params. setData then checks the list, attaches the
 * view if it is not yet shown, builds the adapter, binds the images and plays the enter animation.
 * A vote marks the actions and swaps in the result layout, a banner tap detaches the view and
 * reports a click, and setClickable2 hides the view, optionally with the exit animation.
 */
package com.renvivel.dynamicview;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvivel.Imagework.ImageLoaderFacade;
import com.renvivel.Imagework.ImageOptions;
import com.renvivel.mgutil.ViewUtils;
import com.teltenix.R;
import com.teltenix.model.ActionInfo;
import com.teltenix.model.AdInfo;
import com.teltenix.model.AdList;
import com.teltenix.model.CompanionAd;
import com.teltenix.reporter.event.AdEventReporter;

import java.util.List;

public class VoteSchemeView extends RelativeLayout implements CornerSchemeView<AdList> {

    /**
     * Both animations are optional. When one is null, the matching show or hide runs without
     * animation.
     */
    public Animation enterAnimation;
    public Animation exitAnimation;
    public ViewGroup container;
    public RecyclerView listView;
    public FrameLayout.LayoutParams containerParams;
    public VoteAdapter adapter;
    /**
     * The last list accepted by setData. The banner-tap and close paths report against its first
     * item.
     */
    public AdList data;
    public boolean shown = false;
    public AdEventReporter reporter;
    public ItemController.SimpleCallback listener;

    /**
     * Each constructor creates its own reporter, so reporting works whichever inflation path is
     * used.
     */
    public VoteSchemeView(Context context) {
        super(context);
        reporter  = new AdEventReporter(getContext());
    }

    public VoteSchemeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        reporter  = new AdEventReporter(getContext());
    }

    public VoteSchemeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        reporter  = new AdEventReporter(getContext());
    }


    @Override
    public ItemController setAnimations(Animation enter, Animation exit) {
        enterAnimation = enter;
        exitAnimation = exit;
        return this;
    }

    @Override
    public boolean isShown() {
        return shown;
    }

    /**
     * Attaches without detaching first; setData calls this only when not already showing.
     */
    @Override
    public void setEnabled(boolean withAnimation) {
        ViewUtils.addView(container, this, containerParams);
        shown = true;
        if (withAnimation && enterAnimation != null) {
            startAnimation(enterAnimation);
        }
    }

    /**
     * shown turns false at once, before any exit animation ends. Close is reported and the
     * listener notified only on the animated path. That report reads the first item of data, so
     * setData must have run first.
     */
    @Override
    public void setClickable2(boolean withAnimation) {
        shown = false;
        if (withAnimation && exitAnimation != null) {
            exitAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Calling back with false takes the branch without animation, which detaches
                    // the view once the exit animation has ended.
                    setClickable2(false);
                    reporter.reportClose((AdInfo) data.getItems().get(0));
                    if (listener != null) {
                        listener.onShow();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            startAnimation(exitAnimation);
        } else {
            ViewUtils.removeView(container, this);
        }
    }

    @Override
    public CornerSchemeView createCornerView(ViewGroup container, FrameLayout.LayoutParams lp) {
        this.container = container;
        this.containerParams = lp;
        return this;
    }

    /**
     * Rebuilt on every setData call. A compact companion uses layout 2. Otherwise layout 0 is used
     * when the first action's title is empty, and 1 when it has one. This needs a non-empty action
     * list, which setData has already checked. Every adapter built here gets the select listener.
     */
    private void setupAdapter(final CompanionAd companionAd) {
        final List<ActionInfo> actions = companionAd.getActions();
        if (companionAd.isCompact()) {
            adapter = new VoteAdapter(actions, getContext(), 2);
        } else {
            if (TextUtils.isEmpty(actions.get(0).getTitle())) {
                adapter = new VoteAdapter(actions, getContext(), 0);
            } else {
                adapter = new VoteAdapter(actions, getContext(), 1);
            }

        }
        adapter.setItemSelectListener(new VoteAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelected(ActionInfo action) {

                onAdSelected(companionAd, action, actions);

            }
        });
    }

    /**
     * After marking all actions, the chosen action is also marked on its own. The result list uses
     * layout 2 without a select listener, and a deep-link report for the chosen action follows.
     */
    private void onAdSelected(CompanionAd companionAd, ActionInfo curAction, final List<ActionInfo> actions) {
        companionAd.setSelected(true);
        ActionInfo.markSelected(actions);

        curAction.setSelected(true);
        adapter = new VoteAdapter(actions, getContext(), 2);
        listView.setAdapter(adapter);
        reporter.reportDeepLink(curAction);
    }

    /**
     * Banner tap path: detaches without animation, reports a click for the first item, and tells
     * the listener that index 0 was clicked.
     */
    private void dismissAndNotify() {
        setClickable2(false);

        reporter.reportClick((AdInfo) data.getItems().get(0));
        if (listener != null) {
            listener.onShowAt(0);
        }
    }

    @Override
    @NonNull
    public void setData(AdList ads) {
        // Acts only when the list is non-empty and its first item has a video source with at
        // least one action. Otherwise nothing is shown, bound or reported.
        if(ads!=null&&ads.getItems()!=null&&ads.getItems().size()>0&&ads.getItems().get(0)!=null&&((AdInfo) ads.getItems().get(0)).getVideoSource()!=null&&((AdInfo) ads.getItems().get(0)).getVideoSource().getActions()!=null&&!((AdInfo) ads.getItems().get(0)).getVideoSource().getActions().isEmpty()){
            this.data =  ads;
            final CompanionAd companionAd = ((AdInfo) ads.getItems().get(0)).getVideoSource();
            // The view is attached only on first show. A repeat call rebinds content in place,
            // since setEnabled adds without removing first.
            if(!isShown()){
                setEnabled(false);
            }
            setupAdapter(companionAd);
            listView = (RecyclerView) findViewById(R.id.listview);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            listView.setLayoutManager(layoutManager);
            listView.setAdapter(adapter);
            if (!TextUtils.isEmpty(companionAd.getTitle())) {
                TextView headView = (TextView) findViewById(R.id.headview);
                if (headView != null) {
                    headView.setText(companionAd.getTitle());
                }
            }

            ImageView bannerView = (ImageView) findViewById(R.id.adbanner);
            if (bannerView != null && !TextUtils.isEmpty(companionAd.getImageUrl())) {
                ImageLoaderFacade.loadUri(
                        bannerView,
                        Uri.parse(companionAd.getImageUrl()),
                        ImageOptions.toBuilder(ImageOptions.DEFAULT_OPTIONS)
                                .setPlaceholderImage(0)
                                .build(),
                        null);
            }
            // The tap handler is set even when no image URL was given, so the banner area still
            // dismisses on a tap.
            bannerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAndNotify();
                }
            });
            // The logo loads only when its URL is non-empty and the view exists, and it is
            // circle-cropped.
            ImageView iconView = (ImageView) findViewById(R.id.logPic);
            if (iconView != null && !TextUtils.isEmpty(companionAd.getLogoUrl())) {
                ImageLoaderFacade.loadUri(
                        iconView,
                        Uri.parse(companionAd.getLogoUrl()),
                        ImageOptions.toBuilder(ImageOptions.DEFAULT_OPTIONS)
                                .setPlaceholderImage(0)
                                .setCircleCrop(true)
                                .build(),
                        null);
            }
            // The enter animation plays here because setEnabled(false) above skipped it.
            if (enterAnimation != null) {
                startAnimation(enterAnimation);
            }
            // A start event is reported on every accepted setData call, repeats included.
            reporter.reportStart((AdInfo) ads.getItems().get(0));
        }
    }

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

    /**
     * The cast is unchecked, so V must be a type this view actually is, or the caller gets a
     * ClassCastException at the call site.
     */
    @Override
    public <V extends View> V asView() {
        return (V) this;
    }
}
