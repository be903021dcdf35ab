package com.teltenix.ssp;

import java.util.List;

/**
 * Native ad callbacks: the loaded ads, which the host draws itself.
 */
public interface NativeAdListener extends BasicADListener {
    void onADLoaded(List<NativeADDataRef> ads);
}
