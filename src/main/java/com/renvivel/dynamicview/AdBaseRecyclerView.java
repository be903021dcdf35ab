/*
 * A RecyclerView base that shows itself by adding itself to a container and hides by removing
 * itself from it, tracking the result in a visible flag. bind must run before show or hide,
 * because both use the container and layout params it stores. Subclasses only supply setItems.
 */
package com.renvivel.dynamicview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.renvivel.mgutil.ViewUtils;

import java.util.List;

public abstract class AdBaseRecyclerView<T> extends RecyclerView implements CornerSchemeView2<T> {
    /**
     * Only show and hide change this flag, and isShowing reports it.
     */
    public boolean visible = false;
    public ViewGroup container;
    public FrameLayout.LayoutParams containerParams;
    public AdBaseRecyclerView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        visible = false;
    }

    /**
     * The withAnimation flag is not read; removal is immediate.
     */
    @Override
    public void hide(boolean withAnimation)
    {
        ViewUtils.removeView(container, this);
        visible = false;
    }

    @Override
    public void show(boolean withAnimation) {
        ViewUtils.addView(container, this, containerParams);
        visible = true;
    }

    public AdBaseRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    public CornerSchemeView2 bind(ViewGroup container, FrameLayout.LayoutParams params) {
        this.container = container;
        containerParams = params;
        return this;
    }

    @Override
    public boolean isShowing() {
        return visible;
    }

    public AdBaseRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    public abstract void setItems(List<T> list);

    /**
     * The animations are discarded, so show and hide never animate.
     */
    @Override
    public CornerSchemeView2 setAnimations(Animation enter, Animation exit)
    {
        //not implemented here
        return this;
    }
}
