/*
 * A FlipRelative with no behaviour of its own. Each standard view constructor passes its arguments
 * straight to FlipRelative, so it can be built in code or inflated from XML.
 */
package com.renvivel.dynamicview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

public class FlingCornerView extends FlipRelative {
    public FlingCornerView(@NonNull Context context) {
        super(context);
    }

    public FlingCornerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FlingCornerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
