/*
 * Tells a caller whether a view's image load ended in success or failure.
 */
package com.renvivel.Imagework;

public interface LoadListener {
    void onSuccess();
    void onFailure();
}
