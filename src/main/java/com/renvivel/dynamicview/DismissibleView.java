package com.renvivel.dynamicview;

/**
 * A corner view that the user can dismiss, which opens the expanded scheme. With gestures enabled
 * only a left-to-right fling dismisses; otherwise a tap on the view does.
 */
public interface DismissibleView {

    void setDismissListener(boolean gestureEnabled, DismissListener listener);

    /**
     * Told once for each dismissing tap or fling.
     */
    interface DismissListener {
        void onDismiss();
    }
}
