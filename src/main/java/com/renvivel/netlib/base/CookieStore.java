/*
 * Keeps one session cookie per host, but only for hosts opted in through enableHost. The shared
 * instance is read and written by the NetClient cookie interceptor. On each request that
 * interceptor attaches the stored value, and on each response it captures the first Set-Cookie
 * header. Hosts that were never enabled are ignored in both directions.
 */
package com.renvivel.netlib.base;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Headers;

/**
 *
 * 简单的cookie管理
 *
 */
public class CookieStore {

    public static CookieStore instance = new CookieStore();

    public static CookieStore getInstance() {
        return instance;
    }

    public ConcurrentHashMap<String, String> cookieMap = new ConcurrentHashMap<String, String>();
    /**
     * Plain HashSet gating both getCookie and storeCookies; a host added here affects only
     * requests that reach the interceptor afterwards.
     */
    public HashSet<String> cookieHosts = new HashSet<>();

    public String getCookie(String host) {
        if (cookieHosts.contains(host)) {
            return cookieMap.get(host);
        }
        return null;
    }

    public void enableHost(String host) {
        cookieHosts.add(host);
    }

    public void storeCookies(String host, Headers headers) {

        if (!cookieHosts.contains(host)) {
            return;
        }

        if (headers == null) {
            return;
        }

        List<String> cookies = headers.values("set-cookie");
        if (cookies == null || cookies.size() == 0) {
            return;
        }

        // Keeps only the name=value part before the first ';' of the first Set-Cookie header, e.g.
        // "sid=abc; Path=/" stores "sid=abc"; any later Set-Cookie headers in the same response
        // are dropped and a new value replaces the old one.
        String sessionStr = cookies.get(0).split(";")[0];

        if (sessionStr.length() != 0) {
            cookieMap.put(host, sessionStr);
        }
    }


}
