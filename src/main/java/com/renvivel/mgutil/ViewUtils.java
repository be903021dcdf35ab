package com.renvivel.mgutil;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * 视图工具（添加、移除视图，设置可见性和透明度）
 * Every method does nothing when the parent or the view is null, because callers pass
 * {@code (ViewGroup) getParent()} and containers that may not exist yet.
 */
public class ViewUtils {

    /*
     * @Name:添加子视图（使用子视图自身的布局参数）
     * @param parent
     * @param child
     **/
    public static void addView(ViewGroup parent, View child) {
        addView(parent, child, null);
    }

    /*
     * @Name:添加子视图，先从原父视图上移除
     * @param parent
     * @param child
     * @param params null keeps the child's own layout params
     **/
    public static void addView(ViewGroup parent, View child, ViewGroup.LayoutParams params) {
        if (parent == null || child == null) {
            return;
        }
        // A view can have only one parent, so a child that is still attached somewhere (also to
        // this parent) is detached first; re-adding puts it on top.
        ViewParent oldParent = child.getParent();
        if (oldParent instanceof ViewGroup) {
            ((ViewGroup) oldParent).removeView(child);
        }
        if (params != null) {
            parent.addView(child, params);
        } else {
            parent.addView(child);
        }
    }

    /*
     * @Name:移除子视图
     * @param parent
     * @param child
     **/
    public static void removeView(ViewGroup parent, View child) {
        if (parent == null || child == null) {
            return;
        }
        parent.removeView(child);
    }

    /*
     * @Name:设置可见性
     * @param view
     * @param visibility View.VISIBLE, View.INVISIBLE or View.GONE
     **/
    public static void setVisibility(View view, int visibility) {
        if (view == null) {
            return;
        }
        view.setVisibility(visibility);
    }

    /*
     * @Name:设置透明度
     * @param view
     * @param alpha 0 (transparent) to 1 (opaque)
     **/
    public static void setAlpha(View view, float alpha) {
        if (view == null) {
            return;
        }
        view.setAlpha(alpha);
    }
}
