package com.teltenix.ViewGroup.convenientbanner.b;

import android.content.Context;
import android.view.View;

/**
 * One page of a ConvenientBanner: the first a creates the page's view, the second fills it with
 * the item at that position.
 */
public interface b<T> {
    View a(Context context, T data);

    void a(Context context, int position, T data);
}
