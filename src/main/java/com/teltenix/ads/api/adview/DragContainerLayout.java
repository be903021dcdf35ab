/*
 * Lets the user drag the first child around this RelativeLayout with a ViewDragHelper. On release
 * it slides the child to the nearer left or right edge and keeps its vertical position. onMeasure
 * records child 0 as dragView, onLayout places it when bounds change, the touch overrides feed
 * events to the helper, and DragCallback clamps moves and starts the settle that computeScroll
 * animates frame by frame. The captured flag is shared between the callback and onTouchEvent, and
 * onLayout relies on onMeasure having set dragView first.
 */
package com.teltenix.ads.api.adview;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.renvivel.mgutil.DimenUtils;

public class DragContainerLayout extends RelativeLayout {
    public Context context;
    public ViewDragHelper dragHelper;

    public View dragView;
    public boolean captured;

    public DragContainerLayout(Context context) {
        super(context);
        init(context);
    }

    public DragContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DragContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Sensitivity 1.0f keeps the system touch slop unscaled. Tracking the top edge lets
        // onEdgeDragStarted grab dragView when a drag begins at that edge.
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_TOP);
    }

    /**
     * Inflated children get RelativeLayout params, which onLayout casts in order to read
     * rightMargin.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(context, attrs);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return super.generateLayoutParams(p);
    }

    public LayoutParams createDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Children added without params fill the container.
     */
    @Override
    public ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    @Override
    public void computeScroll() {
        // Advances the settle started in onViewReleased, and invalidate asks for another frame
        // until the helper reports that the view has arrived.
        if (dragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Touches are consumed only while dragView is captured, so touches that did not grab it
        // are left unhandled by this layout.
        if (captured) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // dragView is placed 85dp below the top and against its right margin, only when bounds
        // change. For example, r - l = 1080, width 300 and rightMargin 20 give left 760 and right 1060.
        if (changed) {
            int handleHeight = DimenUtils.dpToPx(context, 85.0f);
            LayoutParams layoutParams = (LayoutParams) dragView.getLayoutParams();
            dragView.layout(r - l - dragView.getMeasuredWidth() - layoutParams.rightMargin,
                    handleHeight,
                    r - l - layoutParams.rightMargin,
                    handleHeight + dragView.getMeasuredHeight());
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        dragView = getChildAt(0);
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            if (child == dragView) {
                captured = true;
                return true;
            }
            return false;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // requestLayout does not undo the drag, because onLayout moves dragView only when the
            // container's own bounds have changed.
            requestLayout();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            super.onViewDragStateChanged(state);
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            if (dragView == null) {
                return 0;
            }
            // A non-zero range lets the helper treat moves over dragView as drags, and every other
            // child gets 0.
            return child == dragView ? dragView.getHeight() : 0;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            if (dragView == null) {
                return 0;
            }
            return child == dragView ? dragView.getWidth() : 0;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            final int topBound = getPaddingTop();
            // The lower limit mirrors the top padding rather than using the bottom padding. With
            // height 1920, child 200 and padding 0, top is held to 0..1720.
            final int bottomBound = getHeight() - child.getHeight() - topBound;
            return Math.min(Math.max(top, topBound), bottomBound);
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            final int leftBound = getPaddingLeft();
            // The same clamp applies horizontally: width 1080, child 300 and padding 0 allow left
            // values from 0 to 780.
            final int rightBound = getWidth() - child.getWidth() - leftBound;
            final int newLeft = Math.min(Math.max(left, leftBound), rightBound);
            return newLeft;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            captured = false;
            final int leftBound = getPaddingLeft();
            final int rightBound = getWidth() - releasedChild.getWidth() - leftBound;
            // Snap to whichever horizontal side is nearer
            int left = leftBound;
            // Compares against the centred position. For example, width 1080 and child 300 give
            // 390, so left 500 snaps to rightBound 780 and left 200 snaps to 0.
            if (releasedChild.getLeft() > ((getWidth() - releasedChild.getWidth()) / 2)) {
                left = rightBound;
            } else {
                left = leftBound;
            }
            final int top = releasedChild.getTop();
            // Starts an animated move that computeScroll drives to completion.
            dragHelper.settleCapturedViewAt(left, top);
            invalidate();
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            // captureChildView does not call tryCaptureView, so captured stays false for drags
            // started at the top edge.
            dragHelper.captureChildView(dragView, pointerId);
        }
    }

}
