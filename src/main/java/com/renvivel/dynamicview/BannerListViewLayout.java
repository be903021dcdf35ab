/*
 * A horizontal list of VideoAdInfo banners in a RecyclerView found by id after inflation, with a
 * BannerAdapter created at the same time. The view shows and hides by adding itself to, or
 * removing itself from, the container given to bind. setItems moves the view from its current
 * parent into that container and then hands the list to the adapter. The click and select
 * listeners are passed to the adapter, so they can only be set after inflation has finished.
 */
package com.renvivel.dynamicview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.renvivel.mgutil.ViewUtils;
import com.teltenix.R;
import com.teltenix.model.VideoAdInfo;

import java.util.List;

public class BannerListViewLayout extends RelativeLayout implements CornerSchemeView2<VideoAdInfo>
{

    public RecyclerView recyclerView;
    public BannerAdapter adapter;
    public boolean visible = false;
    public FrameLayout.LayoutParams containerParams;
    public ViewGroup container;
    public BannerListViewLayout(Context context) {
        super(context);
    }

    @Override
    public void show(boolean withAnimation)
    {
        ViewUtils.addView(container, this, containerParams);
        visible = true;
    }

    @Override
    public void hide(boolean withAnimation)
    {
        ViewUtils.removeView(container, this);
        visible = false;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain a RecyclerView with this id. The adapter exists only from here
        // on, so the listener setters need inflation to have finished.
        recyclerView = (RecyclerView)findViewById(R.id.myrecyclerview);
        adapter = new BannerAdapter(getContext());
        MgmiLinearLayoutManager linearLayoutManager = new MgmiLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    public BannerListViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(BaseRecyclerAdapter.OnItemClickListener listener) {
        adapter.setOnItemClickListener(listener);
    }

    public void setOnItemSelectListener(BaseRecyclerAdapter.OnItemSelectListener listener) {
        adapter.setOnItemSelectListener(listener);
    }

    public BannerListViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public CornerSchemeView2 bind(ViewGroup container, FrameLayout.LayoutParams params) {
        this.container = container;
        containerParams = params;
        return this;
    }

    @Override
    public void setItems(List<VideoAdInfo> data)
    {
        // setItems detaches the view from whatever parent it has and attaches it to the bound
        // container. It does not change visible, so isShowing keeps its old value.
        ViewUtils.removeView((ViewGroup)getParent(), this);
        ViewUtils.addView(container, this,containerParams);
        adapter.setItems(data);

    }

    @Override
    public boolean isShowing() {
        return visible;
    }

    /**
     * The animations are discarded.
     */
    @Override
    public CornerSchemeView2 setAnimations(Animation enter, Animation exit)
    {
        //no implement
        return this;
    }
}
