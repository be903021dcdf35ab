/*
 * RecyclerView holder that implements ItemHolder, caches child view lookups and carries a
 * free-form tag.
 */
package com.renvivel.dynamicview;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public class ItemViewHolder extends RecyclerView.ViewHolder implements ItemHolder {
    public final SparseArray<View> views = new SparseArray<View>();
    public Object tag;
    public ItemViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public <T extends View> T findViewById(int id) {
        // Caches each id's view after the first lookup; a lookup that finds nothing stores null,
        // so that id is searched again on the next call.
        View v = views.get(id);
        if (v == null) {
            v = itemView.findViewById(id);
            views.put(id, v);
        }
        return (T) v;
    }

    @Override
    public int getHolderPosition() {
        return getLayoutPosition();
    }

    @Override
    public int getViewType() {
        // Always returns 0, whatever view type the adapter used.
        return 0;
    }

    @Override
    public View getItemView() {
        return itemView;
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public void setTag(Object tag) {
        this.tag = tag;
    }
}
