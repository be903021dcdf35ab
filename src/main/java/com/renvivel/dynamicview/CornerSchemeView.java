/*
 * Adds stop, restart and a View accessor to ItemController; SchemeStyle enumerates four styles.
 */
package com.renvivel.dynamicview;

import android.view.View;

public interface CornerSchemeView<T> extends ItemController<T>
{
    /**
     * 停止
     */
    void refresh();

    /**
     * 重新开始
     */
    void restart();

    /**
     * 获取自身View
     */
    <V extends View> V asView();

    enum SchemeStyle {
        Left,
        Right,
        Center,
        Harscreen
    }
}
