/*
 * Contract for a controller that creates a CornerSchemeView in a parent, fills it with data of
 * type T, switches its enabled and clickable state and plays enter and exit animations.
 */
package com.renvivel.dynamicview;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

public interface ItemController<T> {
    /**
     * Callback base whose hooks do nothing; callers override only the ones they need.
     */
    class SimpleCallback {
        public void onShow() {}
        public void onShowAt(int total) {}
        public void onHide() {}
        public void onHideAt(int total) {}
    }

    CornerSchemeView createCornerView(ViewGroup parent, FrameLayout.LayoutParams layoutParams);

    void setData(T data);

    void setEnabled(boolean enable);

    void setClickable2(boolean enable);

    boolean isShown();

    ItemController setAnimations(Animation enterAnimation, Animation exitAnimation);

    void setCallback(SimpleCallback callback);
}
