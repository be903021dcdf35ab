/*
 * Plays a list of AdContent bubbles one item at a time. Each run of the scroll task appends the
 * current item to the BubbleAdapter. When onLastBound is called, the view scrolls to that item
 * and, unless the item is an option bubble, schedules the next one after SCROLL_DELAY. An option
 * bubble ends a group. After that, onLeftSelected or onRightSelected switches activeItems to
 * firstItems or lastItems and starts again from index 0. groupIndex plus itemIndex is the adapter
 * position of the current item. restart and refresh start and stop playback by posting the task on
 * this view's queue or removing it.
 */
package com.renvivel.dynamicview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.teltenix.model.OverlayAdInfo;

import java.lang.ref.WeakReference;
import java.util.List;

public class AutoplayerRecyclerView extends RecyclerView implements CornerSchemeView<OverlayAdInfo>, BubbleAdapter.BubbleListener {
    public BubbleAdapter adapter;
    public List<AdContent> normalItems;
    /**
     * firstItems and lastItems come from the tracking info's first and second item lists. When the
     * tracking info is null they keep the values from earlier data.
     */
    public List<AdContent> firstItems;
    public List<AdContent> lastItems;
    public ScrollRunnable scrollTask;
    public boolean running;
    /**
     * Index in activeItems of the item to add next.
     */
    public int itemIndex = 0;
    public List<AdContent> activeItems;
    public MgmiLinearLayoutManager layoutManager;
    /**
     * Adapter position where the current group starts. It is advanced past each finished group.
     */
    public int groupIndex = 0;

    /**
     * Milliseconds between appending one item and the next.
     */
    public static final int SCROLL_DELAY = 1500;
    public AutoplayerRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public AutoplayerRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        layoutManager = new MgmiLinearLayoutManager(context);
        setLayoutManager(layoutManager);
        adapter = new BubbleAdapter(context);
        setAdapter(adapter);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // Each added bubble animates in over 800 ms.
        animator.setAddDuration(800);
        setItemAnimator(animator);
        // The task holds only a weak reference, so a pending post does not keep this view
        // reachable.
        scrollTask =  new ScrollRunnable(this);
        running = false;
    }

    public AutoplayerRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setListener(BubbleAdapter.BubbleListener listener) {
        adapter.setListener(listener);
    }

    public AutoplayerRecyclerView getSelf() {
        return this;
    }

    @Override
    public void setData(OverlayAdInfo overlayAdInfo) {
        if (null != overlayAdInfo)
        {
            normalItems = overlayAdInfo.getDynamicViews();
            if (null != overlayAdInfo.getTrackingInfo()) {
                firstItems = overlayAdInfo.getTrackingInfo().getFirstItems();
                lastItems = overlayAdInfo.getTrackingInfo().getSecondItems();
            }
            itemIndex = 0;
            groupIndex = 0;
            activeItems = normalItems;
        }
    }

    @Override
    public void restart() {
        // Any task already queued is removed before a new one is posted.
        if (running) {
            refresh();
        }
        running = true;
        post(scrollTask);
    }

    @Override
    public void refresh() {
        running = false;
        this.removeCallbacks(scrollTask);
    }

    public void startScroll() {
        post(scrollTask);
    }


    /**
     * When itemIndex has passed the end of activeItems, or the list is null or empty, nothing is
     * added and playback stops.
     */
    public void scrollCurrent() {
        if (null != activeItems && activeItems.size() > 0 && itemIndex < activeItems.size()) {
            layoutManager.setSmoothScrollbarEnabled(false);

            adapter.addItem(activeItems.get(itemIndex));
        }
    }

    static class ScrollRunnable implements Runnable {
        public final WeakReference<AutoplayerRecyclerView> viewRef;

        public ScrollRunnable(AutoplayerRecyclerView autoplayerRecyclerView) {
            viewRef = new WeakReference<>(autoplayerRecyclerView);
        }

        @Override
        public void run() {
            AutoplayerRecyclerView recyclerView = viewRef.get();
            if (null != recyclerView) {
                recyclerView.scrollCurrent();
            }
        }
    }

    /**
     * Requires normalItems from setData. Within the normal items, a position ends a group if that
     * item is an option bubble. When there are no branch lists, it ends only if it is the last
     * normal item. Past the normal items, the last branch item ends the group. For example, with 4
     * normal items and a 3-item branch, position 6 ends it.
     */
    public boolean isEndPosition(int adapterCount) {
        int count = normalItems.size();
        if (count > adapterCount && adapterCount >= 0) {
            // type code 3 ends a group
            if (normalItems.get(adapterCount).getTypeCode() == BubbleAdapter.TYPE_OPTION_BUBBLE) {
                return true;
            }
            //如果末尾不含END，通过个数判断
            if (null == firstItems || null == lastItems) {
                return (adapterCount == count - 1);
            }
        } else if (null != activeItems && activeItems.size() > 0
                && adapterCount == (count + activeItems.size() - 1)){
                //是否是多级动画最后一级
                return true;
        }
        return false;
    }

    @Override
    public void onLastBound()
    {
        // The item's measured height is passed as a negative offset. The offset is 0 when the view
        // at that position is not laid out.
        View view = layoutManager.findViewByPosition(groupIndex + itemIndex);
        int offset = view != null ? view.getMeasuredHeight():0;
        layoutManager.scrollToPositionWithOffset(groupIndex + itemIndex, -offset);
        // Example: in a group whose option bubble sits at itemIndex 3, items 0 to 2 each schedule
        // the next item, and at 3 groupIndex moves from 0 to 4. The task is posted before
        // itemIndex grows, but it runs after the delay and so adds the next item.
        if (itemIndex < activeItems.size()
                && activeItems.get(itemIndex).getTypeCode() != BubbleAdapter.TYPE_OPTION_BUBBLE) {
            postDelayed(scrollTask, SCROLL_DELAY);
            itemIndex ++;
        } else {
            groupIndex += itemIndex + 1;
            itemIndex = 0;
        }
    }

    @Override
    public void onRightSelected()
    {
        // The item index resets to 0, but groupIndex is kept, so the branch items follow the
        // finished group. Null or empty lists make this a no-op.
        if (null != lastItems && lastItems.size() > 0) {
            itemIndex = 0;
            activeItems = lastItems;
            post(scrollTask);
        }
    }

    @Override
    public void onLeftSelected()
    {
        if (null != firstItems && firstItems.size() > 0) {
            itemIndex = 0;
            activeItems = firstItems;
            post(scrollTask);
        }
    }

    /**
     * This view never reports itself as shown.
     */
    @Override
    public boolean isShown()
    {
        return false;
    }

    /**
     * The callback, setEnabled and onItemClick are no-ops here, and createCornerView ignores its
     * container.
     */
    @Override
    public void setCallback(ItemController.SimpleCallback callback)
    {

    }

    @Override
    public ItemController setAnimations(Animation inAnim, Animation outAnim)
    {
        return null;
    }

    /**
     * Only stops the scroll task; onReset uses it.
     */
    @Override
    public void setClickable2(boolean animate)
    {
        refresh();
    }

    @Override
    public void setEnabled(boolean animate)
    {

    }

    @Override
    public void onItemClick(AdContent adContent)
    {

    }

    @Override
    public void onReset()
    {
        setClickable2(false);
    }

    @Override
    public CornerSchemeView createCornerView(ViewGroup container, FrameLayout.LayoutParams params)
    {
        return this;
    }

    @Override
    public void onItemAdded(int adapterCount)
    {

    }

    @Override
    public View asView()
    {
        return getSelf();
    }
}
