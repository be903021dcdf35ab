/*
 * Carousel built from a BannerPager that fills the layout and a row of indicator ImageViews along
 * the bottom. With looping on and more than one item, the pager holds items.size() * LOOP_COPIES
 * pages and starts in the middle copy. Each pager position maps to an item as position %
 * items.size(). currentPosition holds that item index and drives the indicator images, and
 * setPages, setCanLoop and page selection all lead into resetPages or updateIndicators. Timed
 * turning posts turningTask on this view, and the task posts itself again while turning stays on.
 */
package com.teltenix.ViewGroup.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renvivel.mgutil.ViewUtils;
import com.teltenix.ViewGroup.convenientbanner.holder.CBViewHolderCreator;
import com.teltenix.ViewGroup.convenientbanner.holder.Holder;

import java.util.ArrayList;
import java.util.List;

/**
 * Carousel on a ViewPager: one page per item, made by the holders of a CBViewHolderCreator, with optional
 * indicator dots, looping, manual paging and timed turning. Listeners get the item position, not
 * the pager position.
 */
public class ConvenientBanner extends RelativeLayout {

    public enum PageIndicatorAlign {
        ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT, CENTER_HORIZONTAL
    }

    /**
     * A looping pager holds this many copies of the items and starts in the middle one.
     */
    public static final int LOOP_COPIES = 300;

    public BannerPager viewPager;
    public LinearLayout indicatorLayout;
    /**
     * One ImageView per item, rebuilt by setPageIndicator.
     */
    public List<ImageView> indicators = new ArrayList<>();
    /**
     * Two drawable ids, kept so setPages can rebuild the dots for new items. Null, or fewer than
     * two ids, disables the dots.
     */
    public int[] indicatorIds;
    /**
     * After setPages this is never null, because a null list is replaced with an empty one.
     */
    public List<?> items = new ArrayList<>();
    public CBViewHolderCreator holderCreator;
    public ViewPager.OnPageChangeListener pageChangeListener;
    public boolean canLoop = true;
    public boolean turning = false;
    /**
     * Delay in ms between automatic turns. -1 means no delay was ever given, and then startTurning
     * with a negative time does nothing.
     */
    public long turningTime = -1;
    /**
     * Item index, not pager position, of the page shown.
     */
    public int currentPosition = 0;
    public Runnable turningTask = new Runnable() {
        @Override
        public void run() {
            // Nothing turns with zero or one item. The task stops posting itself once turning is
            // false.
            if (turning && items.size() > 1) {
                int next = viewPager.getCurrentItem() + 1;
                // At the last page it wraps to page 0 with animation. With 3 looping items the
                // pages are 0 to 899, so next page 900 becomes 0.
                viewPager.setCurrentItem(next < pageCount() ? next : 0, true);
                postDelayed(turningTask, turningTime);
            }
        }
    };

    public ConvenientBanner(Context context) {
        super(context);
        init(context);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        viewPager = new BannerPager(context);
        // With no items pageCount is 0, so no page is created until setPages supplies some.
        viewPager.setAdapter(new PageAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageChangeListener != null && !items.isEmpty()) {
                    // Pager positions are reduced to item indexes; pager page 452 with 3 items
                    // reports item 2.
                    pageChangeListener.onPageScrolled(position % items.size(), positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (items.isEmpty()) {
                    return;
                }
                // currentPosition has to be set before updateIndicators, which highlights the dot
                // at that index.
                currentPosition = position % items.size();
                updateIndicators();
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(currentPosition);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
        // The pager is added first, so the indicator row is drawn over it.
        ViewUtils.addView(this, viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        indicatorParams.addRule(ALIGN_PARENT_BOTTOM);
        indicatorParams.addRule(CENTER_HORIZONTAL);
        ViewUtils.addView(this, indicatorLayout, indicatorParams);
    }

    /**
     * Sets the pages: one per item, each made by a new holder from holderCreator.
     */
    public ConvenientBanner setPages(CBViewHolderCreator holderCreator, List<?> items) {
        this.holderCreator = holderCreator;
        this.items = items == null ? new ArrayList<>() : items;
        // The item index is reset before resetPages, which centres the pager on it.
        currentPosition = 0;
        resetPages();
        // Reapplying the stored ids makes one dot per new item.
        setPageIndicator(indicatorIds);
        return this;
    }

    /**
     * Sets the indicator images: ids[0] for other pages, ids[1] for the current one.
     */
    public ConvenientBanner setPageIndicator(int[] ids) {
        // Old dots are cleared even when the ids are invalid, so passing null removes the
        // indicator.
        indicatorLayout.removeAllViews();
        indicators.clear();
        indicatorIds = ids;
        if (ids == null || ids.length < 2) {
            return this;
        }
        for (int i = 0; i < items.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(5, 0, 5, 0);
            indicators.add(dot);
            ViewUtils.addView(indicatorLayout, dot);
        }
        updateIndicators();
        return this;
    }

    public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
        // Uses the RelativeLayout params set in init. An addRule value of 0 clears that rule, so
        // only the chosen horizontal alignment stays.
        LayoutParams params = (LayoutParams) indicatorLayout.getLayoutParams();
        params.addRule(ALIGN_PARENT_LEFT, align == PageIndicatorAlign.ALIGN_PARENT_LEFT ? TRUE : 0);
        params.addRule(ALIGN_PARENT_RIGHT, align == PageIndicatorAlign.ALIGN_PARENT_RIGHT ? TRUE : 0);
        params.addRule(CENTER_HORIZONTAL, align == PageIndicatorAlign.CENTER_HORIZONTAL ? TRUE : 0);
        indicatorLayout.setLayoutParams(params);
        return this;
    }

    public ConvenientBanner setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
        return this;
    }

    /**
     * Shows or hides the indicator dots.
     */
    public ConvenientBanner setPointViewVisible(boolean visible) {
        ViewUtils.setVisibility(indicatorLayout, visible ? VISIBLE : GONE);
        return this;
    }

    /**
     * Lets or stops the user paging by hand.
     */
    public ConvenientBanner setManualPageable(boolean manualPageable) {
        // BannerPager reads this on every touch event, so a change applies from the next touch.
        viewPager.manualPageable = manualPageable;
        return this;
    }

    /**
     * Turns looping on or off; a looping banner pages from the last item on to the first.
     */
    public ConvenientBanner setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        // resetPages counts the pages again and keeps the current item in view. Turning looping on
        // with 4 items moves the pager to page 600 + currentPosition.
        resetPages();
        return this;
    }

    /**
     * Turns to the next page every time ms. A negative time restarts with the last one; without
     * one nothing starts.
     */
    public ConvenientBanner startTurning(long time) {
        // A time of 0 is stored and posts with no delay. A negative time keeps the earlier one.
        if (time >= 0) {
            turningTime = time;
        }
        if (turningTime < 0) {
            return this;
        }
        // Clears any queued task first, so repeated calls do not queue a second one.
        stopTurning();
        turning = true;
        postDelayed(turningTask, turningTime);
        return this;
    }

    /**
     * Stops timed turning.
     */
    public void stopTurning() {
        turning = false;
        removeCallbacks(turningTask);
    }

    /**
     * True while timed turning is on.
     */
    public boolean isTurning() {
        return turning;
    }

    /**
     * Shows the item at position.
     */
    public void setCurrentItem(int position) {
        // Finds the pager position of item 0 in the current copy: pager 452 showing item 2 gives
        // start 450, so position 1 scrolls to 451.
        int start = viewPager.getCurrentItem() - currentPosition;
        viewPager.setCurrentItem(start + position, true);
    }

    private int pageCount() {
        // Looping needs at least two items. With one item, or with looping off, the pager holds
        // exactly items.size() pages.
        return canLoop && items.size() > 1 ? items.size() * LOOP_COPIES : items.size();
    }

    private void resetPages() {
        viewPager.getAdapter().notifyDataSetChanged();
        // A looping pager starts at item 0 of copy 150. With 3 items the start is 450, which
        // leaves room to swipe in both directions.
        int start = pageCount() > items.size() ? items.size() * (LOOP_COPIES / 2) : 0;
        viewPager.setCurrentItem(start + currentPosition, false);
        // Called here as well, because onPageSelected fires only when the pager page actually
        // changes.
        updateIndicators();
    }

    private void updateIndicators() {
        if (indicatorIds == null || indicatorIds.length < 2) {
            return;
        }
        for (int i = 0; i < indicators.size(); i++) {
            // A currentPosition outside the range of dots highlights none of them.
            indicators.get(i).setImageResource(i == currentPosition ? indicatorIds[1] : indicatorIds[0]);
        }
    }

    /**
     * Pager that ignores touches while manual paging is off.
     */
    public static class BannerPager extends ViewPager {
        public boolean manualPageable = true;

        public BannerPager(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // When manual paging is off, ViewPager's own handling is skipped and the event is
            // neither consumed nor intercepted.
            return manualPageable && super.onTouchEvent(ev);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return manualPageable && super.onInterceptTouchEvent(ev);
        }
    }

    /**
     * Each instantiated page gets its own holder. A holder that makes no view leaves its page
     * empty.
     */
    public class PageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // This runs only when pageCount is positive, so items is non-empty and the modulo is
            // defined.
            int index = position % items.size();
            Object item = items.get(index);
            // Each page gets a new holder, so holders are not shared between pages. The creator
            // must return a Holder.
            Holder holder = (Holder) holderCreator.createHolder();
            View view = holder.createView(getContext(), item);
            if (view == null) {
                // A blank View still fills the slot for isViewFromObject and destroyItem, and
                // updateUI is not called for it.
                view = new View(getContext());
            } else {
                holder.updateUI(getContext(), index, item);
            }
            // ViewUtils.addView first detaches the view from any earlier parent.
            ViewUtils.addView(container, view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ViewUtils.removeView(container, (View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged in resetPages destroy and rebuild every
            // page, so new items and holders are shown.
            return POSITION_NONE;
        }
    }
}
