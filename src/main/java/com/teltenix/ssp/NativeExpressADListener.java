package com.teltenix.ssp;

import java.util.List;

/**
 * Template ad callbacks: the loaded views, then render, exposure, click and close of a view.
 */
public interface NativeExpressADListener extends BasicADListener {
    void onADLoaded(List<NativeExpressADView> views);

    void onADClicked(NativeExpressADView view);

    void onADClosed(NativeExpressADView view);

    void onRenderSuccess(NativeExpressADView view);

    void onADExposure(NativeExpressADView view);

    void onRenderFail(NativeExpressADView view);
}
