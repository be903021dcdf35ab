/*
 * Row holder abstraction covering view lookup, item view, position, view type and a tag.
 */
package com.renvivel.dynamicview;

import android.view.View;

public interface ItemHolder {
    public <T extends View> T findViewById(int id);

    public View getItemView();

    public int getHolderPosition();

    public int getViewType();

    public Object getTag();

    public void setTag(Object tag);
}
