/*
 * A single static call turns a text and a passphrase into a Base64 string; each call draws a fresh
 * IV, so identical inputs give different outputs.
 */
package com.renvivel.mgutil;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求头Authentication的加密：AES-GCM，密钥为key的SHA-256，输出Base64(12字节随机IV + 密文)
 */
public class CryptoUtils {

    public static final Charset UTF_8 = Charset.forName("UTF-8");
    public static final int IV_LENGTH = 12;
    public static final int TAG_BITS = 128;

    public static String encrypt(String plainText, String key) throws Exception {
        if (plainText == null || key == null || key.length() == 0) {
            throw new IllegalArgumentException("encrypt: empty text or key");
        }
        // SHA-256 always yields 32 bytes, so a key of any length becomes an AES-256 key.
        byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF_8));
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new GCMParameterSpec(TAG_BITS, iv));
        // doFinal returns the ciphertext with the 128-bit tag appended; a 5-byte text gives 21
        // bytes, 33 with the IV, and 44 Base64 characters.
        byte[] encrypted = cipher.doFinal(plainText.getBytes(UTF_8));
        byte[] out = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }
}
