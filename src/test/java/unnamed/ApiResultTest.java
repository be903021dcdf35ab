/*
 * Pins how ApiResult's fields map to a status code. Success with a non-empty appKey gives 1, and
 * success with an empty one gives 2. Failure with APPKEY_ERROR gives 3, and failure with another
 * error code gives 2. It also checks that isEnabled follows enabledFlag "1" and that a missing
 * session id reads as "0".
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiResultTest {

    @Test
    public void statusEnabledFlagAndSessionDefault() {
        ApiResult r = new ApiResult();
        r.success = true;
        r.appKey = "k";
        assertEquals(1, r.getStatusCode());
        r.appKey = "";
        assertEquals(2, r.getStatusCode());
        r.success = false;
        r.errorCode = "APPKEY_ERROR";
        assertEquals(3, r.getStatusCode());
        r.errorCode = "OTHER";
        assertEquals(2, r.getStatusCode());

        assertFalse(r.isEnabled());
        r.enabledFlag = "1";
        assertTrue(r.isEnabled());
        assertEquals("0", r.getSessionIdOrZero());
    }
}
