package com.teltenix.ViewGroup.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/**
 * One page of a ConvenientBanner: createView creates the page's view, updateUI fills it with the
 * item at that position.
 */
public interface Holder<T> {
    View createView(Context context, T data);

    void updateUI(Context context, int position, T data);
}
