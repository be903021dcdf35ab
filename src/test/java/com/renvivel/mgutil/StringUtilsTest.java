/*
 * Checks the parse fallbacks in StringUtils, APK detection in StringUtils and DownloadUtils, and
 * how UrlUtils.formatUrl adds a missing scheme.
 */
package com.renvivel.mgutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    @Test
    public void numbersParseOrFallBack() {
        // Leading whitespace is accepted. Null or text that doesn't parse gives the fallback, and
        // the one-argument form falls back to 0.
        assertEquals(12, StringUtils.parseIntSafe(" 12", -1));
        assertEquals(-1, StringUtils.parseIntSafe(null, -1));
        assertEquals(1, StringUtils.parseIntSafe("x", 1));
        assertEquals(0, StringUtils.parseIntSafe("x"));
        assertEquals(0.25f, StringUtils.parseFloatSafe("0.25"), 0f);
        // An empty string parses to 0f.
        assertEquals(0f, StringUtils.parseFloatSafe(""), 0f);
    }

    @Test
    public void downloadChecksAcceptApkUrlsOrTheApkMimeType() {
        assertTrue(StringUtils.isApkUrl("http://127.0.0.1/app.apk"));
        // isApkUrl needs the URL to end in .apk with no query. shouldConfirm also accepts the APK
        // MIME type for URLs without that ending, but still refuses a null URL.
        assertFalse(StringUtils.isApkUrl("http://127.0.0.1/app.apk?x=1"));
        assertTrue(DownloadUtils.shouldConfirm("http://127.0.0.1/get?id=1", DownloadUtils.APK_MIME_TYPE));
        assertFalse(DownloadUtils.shouldConfirm("http://127.0.0.1/a.zip", "application/zip"));
        assertFalse(DownloadUtils.shouldConfirm(null, DownloadUtils.APK_MIME_TYPE));
    }

    @Test
    public void urlsForActionViewGetASchemeWhenTheyLackOne() {
        assertEquals("http://www.a.com/x", UrlUtils.formatUrl(" www.a.com/x "));
        assertEquals("http://a.com:8080/x", UrlUtils.formatUrl("a.com:8080/x"));
        assertEquals("myapp://open?id=1", UrlUtils.formatUrl("myapp://open?id=1"));
        assertEquals("", UrlUtils.formatUrl(null));
    }
}
