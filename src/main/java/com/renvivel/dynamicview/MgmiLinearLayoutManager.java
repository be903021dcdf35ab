/*
 * A LinearLayoutManager subclass that only forwards three constructors to the superclass and adds
 * no layout behavior of its own.
 */
package com.renvivel.dynamicview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class MgmiLinearLayoutManager extends LinearLayoutManager {
    public MgmiLinearLayoutManager(Context context) {
        super(context);
    }

    public MgmiLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public MgmiLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Calls straight through, so measuring is the same as in LinearLayoutManager.
     */
    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        super.onMeasure(recycler, state, widthSpec, heightSpec);
    }

}
