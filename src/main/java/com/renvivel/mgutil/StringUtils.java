/*
 * Stateless string helpers for URL encoding and inspection, number and color parsing with
 * defaults, padding and repetition, MD5 digests and suffix checks. Each method stands alone except
 * the chain padRight, padRightWith, repeatToLength and repeat, and the two hex MD5 methods, which
 * share the same digest-to-hex loop.
 */
package com.renvivel.mgutil;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * @Description url字符串转码
     */
    public static String urlEncode(String input) {
        // Uses form encoding, so a space becomes "+" and "&" becomes "%26": "a b&c" gives
        // "a+b%26c". Null gives "".
        try {
            if (input == null) {
                return "";
            }
            String encode_input = URLEncoder.encode(input, "utf-8");
            return encode_input;
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * 转码URL(utf8)
     *
     * @param input
     * @return
     */
    public static String urlEncodeUtf8(String input) {
        // Performs the same steps as urlEncode and gives the same results.
        try {
            if (input == null) {
                return "";
            }
            String encode_input = URLEncoder.encode(input, "utf-8");
            return encode_input;
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public static boolean isBlank(String input) {
        // True for null, for "", and for text made only of characters up to U+0020, since trim
        // removes those.
        return input == null || input.trim().length() == 0;
    }

    /**
     * 取出 ? 前面的网址，去掉协议头后按第一个/拆成主机和路径
     *
     * @param url
     * @return
     */
    public static String[] splitHostAndPath(String url) {
        if (url == null) {
            return null;
        }
        // Only the text before the first '?' is used; a lone "?" splits to an empty array, so the
        // method returns null.
        String[] split = url.split("\\?");
        if (split.length > 0) {
            //避免https的开头，被截走
            String preUrl = split[0].replace("https://", "").replace("http://", "");
            String[] split1 = preUrl.split("/", 2);
            return split1;
        }
        return null;
    }

    /**
     * 将不可打印及非ASCII字符转成\\uXXXX形式
     *
     * @param input
     * @return
     */
    public static String escapeNonPrintable(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        int len = input.length();
        for (int i = 0; i < len; i++) {
            char c = input.charAt(i);
            if (c > '\u001f' && c < '\u007f') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * MD5摘要，按每个字节的十进制值拼接；不支持MD5时返回原串
     *
     * @param originalString
     * @return
     */
    public static String md5ToByteString(String originalString) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input can digest
            // differently under another charset. A null input throws, because only
            // NoSuchAlgorithmException is caught.
            md.update(originalString.getBytes());
            return bytesToString(md.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return originalString;
        }
    }

    /**
     * Appends each byte as a signed decimal with no separator, so bytes 0x0f and 0xf0 give
     * "15-16". The length therefore varies, and the text can't be split back into bytes.
     */
    public static String bytesToString(byte[] b) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            sb.append(b[i]);
        }
        return sb.toString();
    }

    /**
     * 截取子串，失败时返回null
     *
     * @param longStr
     * @param left
     * @param right
     * @return
     */
    public static String substringBetween(String longStr, String left,
                                          String right) {
        int start;
        String str = null;
        try {
            // Finds the first left, then the first right after it, so ("a[b]c", "[", "]") gives
            // "b". If right is absent, indexOf returns -1 and substring throws; the caught
            // exception leaves the result null, as null arguments also do.
            start = longStr.indexOf(left);
            if (start < 0) {
                return null;
            }
            start += left.length();
            int end = longStr.indexOf(right, start);
            str = longStr.substring(start, end);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 获取随机ID
     */
    public static String randomUuid() {
        String uuid = UUID.randomUUID().toString();
        return uuid;
    }

    /**
     * 右侧用空格填充到指定长度
     *
     * @param str
     * @param size
     * @return
     */
    public static String padRight(CharSequence str, Number size) {
        return padRightWith(str, size, " ");
    }

    /**
     * 右侧用指定字符串填充到指定长度
     *
     * @param str
     * @param size
     * @param padStr
     * @return
     */
    public static String padRightWith(CharSequence str, Number size, CharSequence padStr) {
        // Pads only up to len; a string already that long or longer is returned unchanged, so
        // padRight("ab", 5) gives "ab   ".
        int len = size.intValue();
        return (len <= str.length())
                ? str.toString()
                : str + repeatToLength(padStr.toString(), len - str.length());
    }

    /**
     * 字符重复到指定长度
     *
     * @param str
     * @param size
     * @return
     */
    public static String repeatToLength(CharSequence str, int size) {
        // Repeats enough whole copies to cover size, then cuts: ("xy", 5) repeats 3 times to
        // "xyxyxy" and returns "xyxyx". When str is at least size long, its prefix of that length
        // is returned.
        return (str.length() < size)
                ? repeat(str, size / str.length() + 1).substring(0, size)
                : "" + str.subSequence(0, size);
    }

    /**
     * 字符重复
     *
     * @param str
     * @param size
     * @return
     */
    public static String repeat(CharSequence str, Number size) {
        // A count of 0 gives "", a negative count throws, and 1 returns a single copy.
        int len = size.intValue();
        if (len == 0) {
            return "";
        } else if (len < 0)
            throw new IllegalArgumentException("multiply() should be called with a number of 0 or greater not: " + len);
        StringBuilder buffer = new StringBuilder(str);
        for (int i = 1; i < len; i++) {
            buffer.append(str);
        }
        return buffer.toString();
    }

    /**
     * MD5-Hex加密(32位大写)
     *
     * @param waitForEncryptStr
     * @return
     */
    public static String md5Hex(String waitForEncryptStr) {
        String encryptStr = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(waitForEncryptStr.getBytes());
            byte b[] = md.digest();

            int i;
            StringBuffer buf = new StringBuffer("");
            // Each signed byte is shifted into 0..255 and written as two hex digits, padding
            // values below 16 with '0': byte -1 gives "ff", and 10 gives "0a". After upper-casing,
            // the result is 32 characters. Any exception, including one from a null input, leaves
            // it null.
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            encryptStr = buf.toString().toUpperCase();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptStr;
    }

    /**
     * MD5-Hex加密(32位大写)，输入为空或出错时返回空串
     *
     * @param waitForEncryptStr
     * @return
     */
    @NonNull
    public static String md5HexOrEmpty(String waitForEncryptStr) {
        // Uses the same digest as md5Hex, but null or empty input and any failure give "" instead
        // of null.
        if (TextUtils.isEmpty(waitForEncryptStr)) return "";
        String encryptStr = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(waitForEncryptStr.getBytes());
            byte b[] = md.digest();

            int i;
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            encryptStr = buf.toString().toUpperCase();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptStr;
    }

    /**
     * Integer.valueOf does not trim, so " 5" yields 0, and so does null; failures are printed.
     */
    public static int parseIntSafe(String str) {
        int value = 0;
        try {
            value = Integer.valueOf(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 解析整数，null或非数字时返回defaultValue
     */
    public static int parseIntSafe(String str, int defaultValue) {
        if (str == null) {
            return defaultValue;
        }
        try {
            // Trims first, so " 5 " parses to 5; null or a non-number returns defaultValue.
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * 解析浮点数，null或非数字时返回0
     */
    public static float parseFloatSafe(String str) {
        if (str == null) {
            return 0f;
        }
        try {
            // Trims before parsing; null or unparsable text gives 0.
            return Float.parseFloat(str.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /**
     * 解析颜色字符串（可不带#），失败时返回0xffffff
     *
     * @param hexColor
     * @return
     */

    public static int parseColorSafe(String hexColor) {
        // The fallback 0xffffff has zero alpha bits, so it is a fully transparent color value.
        int parsedColor = 0xffffff;
        if (hexColor == null) {
            return parsedColor;
        }
        try {
            // A '#' is added only when none appears anywhere: "ff0000" becomes "#ff0000" and
            // parses to 0xffff0000. A named color such as "red" becomes "#red" and falls back.
            if (!hexColor.contains("#")) {
                hexColor = "#" + hexColor;
            }
            parsedColor = Color.parseColor(hexColor);
        } catch (IllegalArgumentException e) {
        }
        return parsedColor;
    }

    /**
     * 链接后面连接隐藏导航栏参数
     */
    public static String appendHideNavBar(String url) {
        // Null or empty URLs are returned as given.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String endWith = url.contains("?") ? "&isHideNavBar=1" : "?isHideNavBar=1";
        // Appended with "&" when the URL already has a query string, otherwise with "?".
        return url + endWith;
    }

    /**
     * 是否apk链接
     *
     * @param url
     * @return true: 是apk;  false: 不是apk.
     */
    public static boolean isApkUrl(String url) {
        // Requires a case-sensitive ".apk" suffix and an "http" prefix, so any query string after
        // the file name makes it false.
        return (!TextUtils.isEmpty(url) && (url.endsWith(".apk") && (url.startsWith("http") || url.startsWith
                ("https"))));
    }

    /**
     * 是否小程序
     * @param url
     * @return
     */
    public static boolean isMiniProgram(String url) {
        // A case-sensitive prefix match on "MiniProgram".
        return (!TextUtils.isEmpty(url) && url.startsWith("MiniProgram"));
    }

    /**
     * 是否非http h5链接
     *
     * @param url
     * @return true: 非http h5链接;  false: 为空或是http h5链接.
     */
    public static boolean isNonHttpUrl(String url) {
        return (!TextUtils.isEmpty(url) && (!url.startsWith("http://") && !url.startsWith("https://")));
    }

    /**
     * 获取异常栈的字符串文本
     *
     * @param e
     * @return
     */
    public static String getStackTraceString(Throwable e) {
        // Null gives ""; otherwise it returns the full trace, causes included, as printStackTrace
        // writes it.
        if (e != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            return sw.toString();
        }
        return "";
    }

    /**
     * 按|||分隔
     */
    public static String[] splitPipeSeparated(String str) {
        if (str == null) {
            return null;
        }

        // Splits on the literal "|||": "a|||b|||" gives ["a", "b"], because split drops trailing
        // empty strings.
        String[] value = str.split("\\|\\|\\|");
        return value;
    }

    /**
     * 判断是否为MP4
     *
     * @param str
     * @return
     */
    public static boolean isMp4(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        // Checks the suffix without a dot and only in all-lower or all-upper case, so "clip.Mp4"
        // is false and "xmp4" is true.
        if (str.endsWith("mp4") || str.endsWith("MP4")) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否为GIF
     *
     * @param str
     * @return
     */
    public static boolean isGif(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        // Applies the same rule as isMp4, for "gif" and "GIF".
        if (str.endsWith("gif") || str.endsWith("GIF")) {
            return true;
        }
        return false;
    }
}
