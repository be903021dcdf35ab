/*
 * Computes a request signature: the HMAC-SHA256 of the text under the key, both taken as UTF-8
 * bytes, returned as single-line Base64.
 */
package com.renvivel.mgutil;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求签名：HMAC-SHA256(key, text)，Base64编码（无换行）
 */
public class SignUtils {

    public static final String ALGORITHM = "HmacSHA256";
    public static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * @param text 待签名文本
     * @param key  签名key，不能为空
     * @return Base64签名
     */
    public static String sign(String text, String key) throws Exception {
        // An empty text is still signed. A null text, a null key or an empty key is rejected,
        // because SecretKeySpec refuses an empty key array.
        if (text == null || key == null || key.length() == 0) {
            throw new IllegalArgumentException("sign: empty text or key");
        }
        Mac mac = Mac.getInstance(ALGORITHM);
        mac.init(new SecretKeySpec(key.getBytes(UTF_8), ALGORITHM));
        // NO_WRAP keeps the 44-character Base64 of the 32-byte MAC on one line.
        return Base64.encodeToString(mac.doFinal(text.getBytes(UTF_8)), Base64.NO_WRAP);
    }
}
