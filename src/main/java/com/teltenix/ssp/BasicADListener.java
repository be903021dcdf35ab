/*
 * Callback for reporting that no ad is available, with an error.
 */
package com.teltenix.ssp;

import android.support.annotation.NonNull;

public interface BasicADListener {
    void onNoAd(@NonNull AdError error);
}
