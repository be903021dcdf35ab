/*
 * Receives the local file produced by a download, or a failure signal.
 */
package com.renvivel.Imagework;

import java.io.File;

public interface FileCallback {

    void onSuccess(File photoFile);

    void onFailure();
}
