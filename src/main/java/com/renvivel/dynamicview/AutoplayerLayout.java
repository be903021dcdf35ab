/*
 * Wraps an AutoplayerRecyclerView, found by id after inflation, and makes itself that view's
 * bubble listener, so adapter events arrive here and are passed back down to the recycler view.
 * The layout shows itself by adding itself to the container given to createCornerView and hides by
 * removing itself. setData shows the layout, hands the data to the recycler view and restarts its
 * autoplay. Close-icon clicks, resets and item clicks are reported to the SimpleCallback. The
 * close icon stays transparent until the recycler view says the last item of a group has been
 * added.
 */
package com.renvivel.dynamicview;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.renvivel.mgutil.ViewUtils;
import com.teltenix.R;
import com.teltenix.model.OverlayAdInfo;

public class AutoplayerLayout extends RelativeLayout implements CornerSchemeView<OverlayAdInfo>,
        BubbleAdapter.BubbleListener
{
    public View closeIcon;
    public ItemController.SimpleCallback listener;
    /**
     * Set true by setEnabled and false by setClickable2; isShown returns this flag, not the View
     * visibility.
     */
    public boolean playing = false;
    public ViewGroup container;
    public FrameLayout.LayoutParams containerParams;
    public AutoplayerRecyclerView recyclerView;

    public AutoplayerLayout(Context context)
    {
        super(context);
    }

    public AutoplayerLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AutoplayerLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AutoplayerLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();
        // The layout must contain an AutoplayerRecyclerView with this id, or the cast fails.
        // setListener routes the adapter callbacks to this layout.
        recyclerView = (AutoplayerRecyclerView)findViewById(R.id.autoplayerview);
        recyclerView.setListener(this);
        closeIcon = findViewById(R.id.closeIcon);
        closeIcon.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A close click calls onShow, the same call that onReset makes.
                if (listener != null)
                {
                    listener.onShow();
                }
            }
        });
        // The icon starts invisible; onItemAdded makes it opaque.
        ViewUtils.setAlpha(closeIcon, 0);
    }

    @Override
    public CornerSchemeView createCornerView(ViewGroup container, FrameLayout.LayoutParams params) {
        this.container = container;
        containerParams = params;
        return this;
    }

    /**
     * Acts as hide: the layout leaves the container and autoplay stops, but the recycler view
     * keeps its data and indexes.
     */
    @Override
    public void setClickable2(boolean animate) {
        ViewUtils.removeView(container, this);
        refresh();
        playing = false;
    }

    /**
     * Overrides View.isShown to report the playing flag, so the result does not depend on whether
     * the view is attached or visible.
     */
    @Override
    public boolean isShown()
    {
        return playing;
    }

    @Override
    public void refresh()
    {
        if (recyclerView != null)
        {
            recyclerView.refresh();
        }
    }

    @Override
    public void restart()
    {
        if (recyclerView != null)
        {
            recyclerView.restart();
        }
    }

    @Override
    public View asView()
    {
        return getSelf();
    }

    public AutoplayerLayout getSelf()
    {
        return this;
    }

    @Override
    public void setCallback(ItemController.SimpleCallback callback) {
        this.listener = callback;
    }

    /**
     * The animations are ignored, and null is returned instead of this.
     */
    @Override
    public ItemController setAnimations(Animation inAnim, Animation outAnim)
    {
        //no implement here
        return null;
    }

    /**
     * Order matters: the layout is attached first, then the data is set, which resets the indexes,
     * and restart then posts the first scroll.
     */
    @Override
    public void setData(OverlayAdInfo data)
    {
        setEnabled(true);
        if (recyclerView != null)
        {
            recyclerView.setData(data);
        }
        restart();
    }


    /**
     * Overrides View.setEnabled without calling super. The argument is ignored, and the call
     * attaches the layout to the container and marks it as playing.
     */
    @Override
    public void setEnabled(boolean animate) {
        ViewUtils.addView(container, this, containerParams);
        playing = true;
    }

    /**
     * The icon is revealed at most once. That happens only while it is still fully transparent,
     * and only when the added item ends a group.
     */
    @Override
    public void onItemAdded(int adapterCount)
    {
        if (null != closeIcon && 0 == closeIcon.getAlpha()
                && recyclerView != null && recyclerView.isEndPosition(adapterCount)
        )
        {
            ViewUtils.setAlpha(closeIcon, 1);
        }
    }

    @Override
    public void onReset()
    {
        if (listener != null)
        {
            listener.onShow();
        }
    }

    /**
     * The callback receives the clicked item's type code.
     */
    @Override
    public void onItemClick(AdContent adContent)
    {
        if (listener != null)
        {
            listener.onShowAt(adContent.getTypeCode());
        }
    }

    /**
     * onLastBound and the two selection events are forwarded to the recycler view, which advances
     * the playback.
     */
    @Override
    public void onLastBound()
    {
        if (recyclerView != null)
        {
            recyclerView.onLastBound();
        }
    }

    @Override
    public void onLeftSelected()
    {
        if (recyclerView != null)
        {
            recyclerView.onLeftSelected();
        }
    }

    @Override
    public void onRightSelected()
    {
        if (recyclerView != null)
        {
            recyclerView.onRightSelected();
        }
    }
}
