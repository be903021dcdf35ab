/*
 * Checks JsonMerger.merge. Keys from both objects are kept, and the second object's value wins on
 * a shared key (b is 2, then 3, and gives 3). A null first object yields just the second object's
 * keys.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonMergerTest {

    @Test
    public void secondObjectWinsOnSharedKeysAndNullIsSkipped() throws Exception {
        JSONObject merged = JsonMerger.merge(new JSONObject("{\"a\":1,\"b\":2}"), new JSONObject("{\"b\":3,\"c\":4}"));
        assertEquals(3, merged.length());
        assertEquals(1, merged.getInt("a"));
        assertEquals(3, merged.getInt("b"));
        assertEquals(4, merged.getInt("c"));
        assertEquals(1, JsonMerger.merge(null, new JSONObject("{\"x\":true}")).length());
    }
}
