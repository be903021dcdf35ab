/*
 * Contract for a corner view of items: bind it to a container with layout params, give it items
 * and animations, then show or hide it.
 */
package com.renvivel.dynamicview;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import java.util.List;

public interface CornerSchemeView2<T> {


CornerSchemeView2 setAnimations(Animation enter, Animation exit);
void setItems(List<T> InterfaceContainer);
void show(boolean withAnimation);
boolean isShowing();
void hide(boolean withAnimation);
CornerSchemeView2 bind(ViewGroup container, FrameLayout.LayoutParams lp);
}
