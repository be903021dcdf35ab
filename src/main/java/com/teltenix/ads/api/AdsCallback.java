/*
 * Host hooks for an ad being shown and for it being closed.
 */
package com.teltenix.ads.api;

public interface AdsCallback {
    void onAdShow();
    void onAdClose();
}
