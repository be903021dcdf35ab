package com.renvivel.mgutil;

import android.content.Context;
import android.content.res.Resources;

/**
 * 尺寸工具（dp转换为px）
 */
public class DimenUtils {

    /*
     * @Name:dp转px（四舍五入）
     * @param context null uses the system display metrics
     * @param dp
     **/
    public static int dpToPx(Context context, float dp) {
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        return Math.round(dp * resources.getDisplayMetrics().density);
    }
}
