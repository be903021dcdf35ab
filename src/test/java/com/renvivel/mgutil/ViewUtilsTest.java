/*
 * Checks the ViewUtils add, remove, visibility and alpha helpers on plain FrameLayouts, including
 * moving a child between parents and ignoring null arguments.
 */
package com.renvivel.mgutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void addViewMovesAChildThatStillHasAParent() {
        FrameLayout oldParent = new FrameLayout(context);
        FrameLayout newParent = new FrameLayout(context);
        View child = new View(context);
        ViewUtils.addView(oldParent, child);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(10, 20);
        // The child still belongs to oldParent here. ViewGroup.addView throws
        // IllegalStateException for a view that already has a parent, so the helper must detach
        // the child first; it then applies the given params.
        ViewUtils.addView(newParent, child, params);
        assertEquals(0, oldParent.getChildCount());
        assertSame(newParent, child.getParent());
        assertSame(params, child.getLayoutParams());

        ViewUtils.addView(newParent, child); // again into the same parent: still one child
        assertEquals(1, newParent.getChildCount());
        // removeView clears the child's parent.
        ViewUtils.removeView(newParent, child);
        assertNull(child.getParent());
    }

    @Test
    public void nullParentOrViewIsIgnored() {
        View child = new View(context);
        // Each call with a null parent or null view must do nothing. The removeView call gets a
        // null parent because the child was never added anywhere.
        ViewUtils.addView(null, child);
        ViewUtils.addView(new FrameLayout(context), null, new FrameLayout.LayoutParams(1, 1));
        ViewUtils.removeView((ViewGroup) child.getParent(), child);
        ViewUtils.setVisibility(null, View.GONE);
        ViewUtils.setAlpha(null, 0f);
        assertNull(child.getParent());

        ViewUtils.setVisibility(child, View.GONE);
        ViewUtils.setAlpha(child, 0); // an int alpha, as AutoplayerLayout passes it
        // The int overload sets the alpha to 0f.
        assertEquals(View.GONE, child.getVisibility());
        assertEquals(0f, child.getAlpha(), 0f);
    }
}
