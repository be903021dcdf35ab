/*
 * Builds an ordered list of named multipart form parts from strings, byte arrays or files and
 * writes them into an OkHttp MultipartBody.Builder. Every public put goes through the private put.
 * That method keeps names unique: it replaces a same-named part in place, appends a new name, or
 * removes the name when the value is null. writeTo runs last and adds the parts in list order.
 */
package com.renvivel.netlib.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class FzMultiParts implements Serializable {

	public String boundary = UUID.randomUUID().toString();
	public List<Part> parts = new ArrayList<>();

	public FzMultiParts setBoundary(@NonNull String boundary) {
		this.boundary = boundary;
		return this;
	}

	public String getBoundary() {
		return this.boundary;
	}

	public List<Part> getParts() {
		return this.parts;
	}

	public FzMultiParts put(@NonNull String name, @NonNull String fileName, @NonNull String contentType,
			@NonNull byte[] data) {
		Part part = new Part();
		part.fileName = fileName;
		part.contentType = contentType;
		// The caller's array is stored, not copied, so changing it before writeTo changes what is
		// sent.
		part.data = data;
		this.put(name, part);
		return this;
	}

	public FzMultiParts put(@NonNull String name, @NonNull String fileName, @NonNull String contentType,
			@NonNull byte[] data, int dataOffset, int dataLength) {
		Part part = new Part();
		part.fileName = fileName;
		part.contentType = contentType;
		// Copies only the requested slice, so 10 bytes with offset 2 and length 3 keep bytes 2 to
		// 4. An offset past the end throws, and a range that runs past the end is padded with zero
		// bytes.
		part.data = Arrays.copyOfRange(data, dataOffset, dataOffset + dataLength);
		this.put(name, part);
		return this;
	}

	public FzMultiParts put(@NonNull String name, @NonNull String fileName, @NonNull String contentType,
			@NonNull File file) {
		Part part = new Part();
		part.fileName = fileName;
		part.contentType = contentType;
		part.file = file;
		this.put(name, part);
		return this;
	}

	public FzMultiParts put(@NonNull String name, @Nullable String value) {
		Part part = null;
		if (value != null) {
			part = new Part();
			part.value = value;
			// Plain values go out as text/plain. A null value builds no part, which the private
			// put treats as removal.
			part.contentType = "text/plain";
		}
		this.put(name, part);
		return this;
	}
	
	// part为null时移除同名部分，否则替换同名部分或追加
	private void put(@NonNull String name, @Nullable Part part) {
		int index = -1;
		int count = 0;
		// A linear scan for the first part with this name; since names are kept unique, it is the
		// only one. A replaced part keeps its old slot, so list order follows first insertion.
		for (Part ele : this.parts) {
			if (ele.name.equals(name)) {
				index = count;
				break;
			}
			count++;
		}
		if (part == null) {
			if (index != -1) {
				this.parts.remove(index);
			}
		} else {
			part.name = name;
			if (index != -1) {
				this.parts.set(index, part);
			} else {
				this.parts.add(part);
			}
		}
	}
	
	/**
	 * Content comes from file, data or value; writeTo checks file first, then data.
	 */
	private static class Part implements Serializable {
		public static final long serialVersionUID = -4650049538168025353L;
		public String name;
		public String fileName;
		public String contentType;
		public String value;
		public File file;
		public byte[] data;
	}
	
	public void writeTo(MultipartBody.Builder requestBuilder) {
		// FORM makes the body multipart/form-data.
		requestBuilder.setType(MultipartBody.FORM);
		for (Part part : this.parts) {
			// File and byte parts are sent with the part name, file name and content. All other parts
			// become plain form fields with no file name, built from value.
			if (part.file != null) {
				requestBuilder.addFormDataPart(part.name, part.fileName, RequestBody.create(MediaType.parse(part.contentType), part.file));
			} else if (part.data != null) {
				requestBuilder.addFormDataPart(part.name, part.fileName, RequestBody.create(MediaType.parse(part.contentType), part.data));
			} else {
				requestBuilder.addPart(MultipartBody.Part.createFormData(part.name, null, RequestBody.create(MediaType.parse(part.contentType), part.value)));
			}
		}
	}

}
