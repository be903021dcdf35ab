package com.renvivel.mgutil;

import android.content.Context;

/**
 * 显示尺寸工具（应用可用的屏幕宽高，同ScreenUtils）
 */
public class DisplayUtils {

    /*
     * @Name:获取屏幕宽度（px）
     **/
    public static int getScreenWidth(Context context) {
        return ScreenUtils.getScreenWidth(context);
    }

    /*
     * @Name:获取屏幕高度（px）
     **/
    public static int getScreenHeight(Context context) {
        return ScreenUtils.getScreenHeight(context);
    }
}
