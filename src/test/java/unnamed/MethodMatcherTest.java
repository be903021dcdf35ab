/*
 * Checks MethodMatcher against JVM method descriptors for put(int, long, String[], int[][]). A
 * descriptor with a parameter missing, or with long[][] in place of int[][], gives null. The exact
 * descriptor gives a match, while the same descriptor on a static method gives null.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MethodMatcherTest {

    @Test
    public void matchesNameAndParameterTypesFromDescriptorOnce() {
        MethodMatcher m = new MethodMatcher("put", new Class<?>[]{int.class, long.class, String[].class, int[][].class});
        assertNull(m.match(Modifier.PUBLIC, "put", "(IJ[Ljava/lang/String;)V"));
        assertNull(m.match(Modifier.PUBLIC, "put", "(IJ[Ljava/lang/String;[[J)V"));
        MatchedMethod found = m.match(Modifier.PUBLIC, "put", "(IJ[Ljava/lang/String;[[I)V");
        // Instance method: slot 0 is this; the long takes two slots.
        assertEquals(1, found.firstSlot);
        // The slots add up as int 1 + long 2 + String[] 1 + int[][] 1 = 5.
        assertEquals(5, found.slotCount);
        assertNull(m.match(Modifier.STATIC, "put", "(IJ[Ljava/lang/String;[[I)V"));
        assertEquals(0, m.getParameterNames().length);

        // markFound with another owner leaves isFound false. With MethodMatcher.ownerName, isFound
        // becomes true.
        m.markFound("java/lang/Object");
        assertFalse(m.isFound());
        m.markFound(MethodMatcher.ownerName);
        assertTrue(m.isFound());
    }
}
