/*
 * Contract for a body source that supplies a non-null stream for reading and another for writing.
 */
package com.renvivel.netlib.base;

import android.support.annotation.NonNull;

import java.io.InputStream;
import java.io.OutputStream;

public interface BodyStreamSource {
	
	@NonNull InputStream openInputStream();
	
	@NonNull OutputStream openOutputStream();
	
}
