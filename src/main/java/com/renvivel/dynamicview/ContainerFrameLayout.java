/*
 * A FrameLayout that consumes every touch event and reports a tap to its OnTapListener. A tap is
 * counted when the up point lies within TAP_SLOP pixels of the down point on both axes. The
 * listener receives both screen (raw) and view-local coordinates of the up point.
 */
package com.renvivel.dynamicview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class ContainerFrameLayout extends FrameLayout
{

    /**
     * The comparison is strict, so a movement of 4.9 px still counts as a tap and 5 px does not.
     */
    public static final int TAP_SLOP = 5;

    public float downX;
    public float downY;

    public float upX;
    public float upY;

    public OnTapListener listener;
    public ContainerFrameLayout(Context context) {
        super(context);
    }

    public ContainerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void dispatchTap(float rawX, float rawY, float localX, float localY)
    {
        if (null != listener)
        {
            listener.onTap(this, rawX, rawY, localX, localY);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The action is compared without masking, so pointer-down and pointer-up events of a
        // multi-touch gesture match neither case.
        int action = event.getAction();
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
            {
                downX = upX = event.getX();
                downY = upY = event.getY();
                break;
            }
            case MotionEvent.ACTION_UP:
            {
                upX = event.getX();
                upY = event.getY();
                // A tap means the finger moved less than TAP_SLOP pixels along both axes.
                if (Math.abs(upX - downX) < TAP_SLOP
                        && Math.abs(upY - downY) < TAP_SLOP)
                {
                    dispatchTap(event.getRawX(), event.getRawY(), upX, upY);
                }
                break;
            }
        }
        // Returning true for every event keeps the gesture coming to this view, which is how
        // ACTION_UP arrives after ACTION_DOWN.
        return true;
    }

    public void setListener(OnTapListener listener) {
        this.listener = listener;
    }

    /**
     * After this, taps are still consumed but no longer reported.
     */
    public void clearListener()
    {
        this.listener = null;
    }

    public interface OnTapListener
    {
        void onTap(View view, float rawX, float rawY, float localX, float localY);
    }
}
