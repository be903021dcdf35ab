/*
 * Declares an empty FileProvider subclass that inherits all content-URI file sharing unchanged.
 */
package com.renvivel.filedownd;

import android.support.v4.content.FileProvider;

public class CustomFileProvider extends FileProvider {
}
