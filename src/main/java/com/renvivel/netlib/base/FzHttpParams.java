/*
 * Collects the parameters of one HTTP request in three maps chosen by Type: query values, headers
 * and form body fields. It also holds optional XML or JSON body text, multipart parts and a gzip
 * flag. Each put and setter returns this so calls can chain. Each keyed method finds its map
 * through getParams(type), where a null type means the query map.
 */
package com.renvivel.netlib.base;

import com.renvivel.task.TaskParam;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class FzHttpParams extends TaskParam implements Serializable {
	public enum Type {
		GET, HEADER, BODY
	}
	public final Map<String, String> get = new LinkedHashMap<>();
	/**
	 * A TreeMap, so headers come out sorted by key and names that differ only in case stay
	 * separate entries; the other two maps keep insertion order.
	 */
	public final Map<String, String> header = new TreeMap<>();
	public final Map<String, String> body = new LinkedHashMap<>();
	public String bodyXml;
	public String bodyJson;
	public FzMultiParts multiParts;
	public boolean isBodyGZip;
	
	public FzHttpParams put(String k, String v) {
		return this.put(k, v, null);
	}
	
	public FzHttpParams put(String k, String v, Type type) {
		Map<String, String> map = this.getParams(type);
		// A repeated key replaces the earlier value, and the key keeps its first position in the
		// insertion-ordered maps.
		map.put(k, v);
		return this;
	}
	
	public String get(String k) {
		return get(k, null);
	}
	
	public String get(String k, Type type) {
		Map<String, String> map = this.getParams(type);
		return map.get(k);
	}
	
	/**
	 * String.valueOf turns a null number into the text "null", so put("page", (Number) null)
	 * stores "null" rather than leaving the key out.
	 */
	public FzHttpParams put(String k, Number v) {
		return this.put(k, String.valueOf(v), null);
	}
	
	public FzHttpParams put(String k, Number v, Type type) {
		Map<String, String> map = this.getParams(type);
		map.put(k, String.valueOf(v));
		return this;
	}
	
	public FzHttpParams putParams(Map<String, String> params) {
		return this.putParams(params, null);
	}
	
	public FzHttpParams putParams(Map<String, String> params, Type type) {
		Map<String, String> map = this.getParams(type);
		map.putAll(params);
		return this;
	}

	public Map<String, String> getParams() {
		return this.getParams(null);
	}

	public Map<String, String> getParams(Type type) {
		if (type == null) {
			return this.get;
		}
		switch (type) {
		case HEADER:
			return this.header;
		case BODY:
			return this.body;
		default:
			return this.get;
		}
	}
	
	public FzHttpParams setBodyXml(String xmlText) {
		this.bodyXml = xmlText;
		return this;
	}
	
	public FzHttpParams setBodyJson(String jsonBody) {
		this.bodyJson = jsonBody;
		return this;
	}

	public String getBodyXml() {
		return this.bodyXml;
	}

	public String getBodyJson() {
		return this.bodyJson;
	}

	public FzHttpParams setMultiParts(FzMultiParts multiParts) {
		this.multiParts = multiParts;
		return this;
	}

	public FzMultiParts getMultiParts() {
		return this.multiParts;
	}

	public FzHttpParams setBodyGZip(boolean isBodyGZip) {
		this.isBodyGZip = isBodyGZip;
		return this;
	}

	public boolean isBodyGZip() {
		return this.isBodyGZip;
	}
}
