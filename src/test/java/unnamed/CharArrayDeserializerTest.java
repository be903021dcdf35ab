/*
 * Registers CharArrayDeserializer for char[] in its own fastjson ParserConfig and checks each JSON
 * form it accepts. A string gives its characters, a number gives its digits, and an array of
 * one-character strings gives those characters joined. An object gives its JSON text, and null
 * gives null. An array that holds a longer string must throw JSONException.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.parser.ParserConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CharArrayDeserializerTest {

    @Test
    public void charsFromStringNumberListAndObject() {
        ParserConfig config = new ParserConfig();
        // A fresh ParserConfig keeps this registration out of fastjson's global config.
        config.putDeserializer(char[].class, new CharArrayDeserializer());
        assertArrayEquals("abc".toCharArray(), JSON.parseObject("\"abc\"", char[].class, config));
        assertArrayEquals("123".toCharArray(), JSON.parseObject("123", char[].class, config));
        assertArrayEquals("ab".toCharArray(), JSON.parseObject("[\"a\",\"b\"]", char[].class, config));
        assertArrayEquals("{\"x\":1}".toCharArray(), JSON.parseObject("{\"x\":1}", char[].class, config));
        assertNull(JSON.parseObject("null", char[].class, config));
    }

    @Test(expected = JSONException.class)
    public void listOfLongerStringsIsRefused() {
        ParserConfig config = new ParserConfig();
        config.putDeserializer(char[].class, new CharArrayDeserializer());
        JSON.parseObject("[\"ab\"]", char[].class, config);
    }
}
