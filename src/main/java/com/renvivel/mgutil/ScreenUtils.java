/*
 * Answers screen and window sizes in pixels from several sources: the display's real size, the
 * resource display metrics, the visible window frame and the cutout insets. When a live source
 * gives nothing, methods fall back in a fixed chain: getFullScreenWidth uses the recorded
 * screenSize and then the metrics, and the content sizes use the metrics. The recorded size is
 * shared static state, guarded by the class lock and copied on each read and write.
 */
package com.renvivel.mgutil;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * 屏幕尺寸工具
 * Sizes are in px and in the current orientation unless a method says otherwise.
 */
public class ScreenUtils {

    public static final String TAG = "ScreenUtils";

    /**
     * Callers get copies, so they cannot change this through a returned Point.
     */
    public static Point screenSize;//最近一次记录的屏幕尺寸，取不到时使用

    /*
     * @Name:获取整个屏幕的尺寸（含状态栏和导航栏）
     * @param context
     * @return the real display size, else a copy of the size last given to setScreenSize, else null
     **/
    public static Point getScreenSize(Context context) {
        if (context != null) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                Display display = windowManager.getDefaultDisplay();
                Point size = new Point();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // getRealSize includes the system bars; before API 17 only getSize exists,
                    // which leaves out decor.
                    display.getRealSize(size);
                } else {
                    display.getSize(size);
                }
                // A zero or negative size falls through to the recorded size.
                if (size.x > 0 && size.y > 0) {
                    return size;
                }
            }
        }
        synchronized (ScreenUtils.class) {
            return screenSize == null ? null : new Point(screenSize);
        }
    }

    /*
     * @Name:记录屏幕尺寸（getScreenSize取不到尺寸时返回它）
     * @param size null clears it
     **/
    public static void setScreenSize(Point size) {
        synchronized (ScreenUtils.class) {
            screenSize = size == null ? null : new Point(size);
        }
    }

    /*
     * @Name:按竖屏规整尺寸（x为短边，y为长边），原地修改
     * @param size may be null
     **/
    public static void normalizeScreenSize(Point size) {
        if (size != null && size.x > size.y) {
            // A 1920x1080 point becomes 1080x1920; a size that is already portrait or square is
            // left as is.
            size.set(size.y, size.x);
        }
    }

    /*
     * @Name:获取应用可用的屏幕宽度（不含导航栏）
     **/
    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    /*
     * @Name:获取应用可用的屏幕高度（不含导航栏）
     **/
    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    /*
     * @Name:获取整个屏幕的宽度（含导航栏），全屏时使用
     **/
    public static int getFullScreenWidth(Context context) {
        Point size = getScreenSize(context);
        // With neither a real size nor a recorded one, the resource width is used, so the
        // navigation bar may be left out.
        return size != null ? size.x : getScreenWidth(context);
    }

    /*
     * @Name:获取窗口可见区域的宽度（不含状态栏、导航栏）
     **/
    public static int getContentWidth(Context context) {
        Rect frame = getVisibleFrame(context);
        // Outside an Activity, or before the window has a positive visible frame, the resource
        // width is used instead.
        return frame != null ? frame.width() : getScreenWidth(context);
    }

    /*
     * @Name:获取窗口可见区域的高度（不含状态栏、导航栏）
     **/
    public static int getDisplayHeight(Context context) {
        Rect frame = getVisibleFrame(context);
        return frame != null ? frame.height() : getScreenHeight(context);
    }

    /*
     * @Name:获取全屏时两侧需要留出的边距（刘海等异形屏的安全区）
     * @return the larger of the left and right cutout insets, 0 without a cutout or before API 28
     **/
    public static int getSideMargin(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || !(context instanceof Activity)
                || ((Activity) context).getWindow() == null) {
            return 0;
        }
        WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
        if (insets == null) {
            return 0;
        }
        DisplayCutout cutout = insets.getDisplayCutout();
        if (cutout == null) {
            return 0;
        }
        // Only the wider side is returned, so a caller can pad both sides equally; insets of 0 and
        // 80 give 80.
        return Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight());
    }

    private static DisplayMetrics getDisplayMetrics(Context context) {
        if (context == null) {
            // A null context falls back to the system resources' metrics.
            return android.content.res.Resources.getSystem().getDisplayMetrics();
        }
        return context.getResources().getDisplayMetrics();
    }

    // The visible frame of an Activity's window once it is laid out, else null.
    private static Rect getVisibleFrame(Context context) {
        if (!(context instanceof Activity) || ((Activity) context).getWindow() == null) {
            return null;
        }
        View decorView = ((Activity) context).getWindow().getDecorView();
        Rect frame = new Rect();
        decorView.getWindowVisibleDisplayFrame(frame);
        // A zero-width or zero-height frame returns null, so callers fall back to the metrics.
        if (frame.width() <= 0 || frame.height() <= 0) {
            return null;
        }
        return frame;
    }
}
