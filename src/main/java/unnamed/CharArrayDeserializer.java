/*
 * A fastjson deserializer that turns a JSON value into a char[]. String and integer literals are
 * read straight from the lexer. Anything else is parsed to an object first. A string becomes its
 * characters, a list of one-character strings gives one char each, and null stays null. Any other
 * value becomes the characters of its JSON text.
 */
package unnamed;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.JSONLexer;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Iterator;

public class CharArrayDeserializer implements ObjectDeserializer {

    @Override
    @SuppressWarnings("unchecked")
    public <T> T deserialze(DefaultJSONParser parser, Type clazz, Object fieldName) {
        return (T) CharArrayDeserializer.deserializeChars(parser);
    }

    @SuppressWarnings("unchecked")
    public static <T> T deserializeChars(DefaultJSONParser parser) {
        JSONLexer lexer = parser.lexer;

        // string literal token
        if (lexer.token() == 4) {
            String text = lexer.stringVal();
            // Moves the lexer past the consumed value so the calling parser continues with the
            // following token.
            lexer.nextToken(16);
            return (T) text.toCharArray();
        }

        // integer literal token
        if (lexer.token() == 2) {
            Number value = lexer.integerValue();
            lexer.nextToken(16);
            // An integer 42 becomes {'4','2'}, not a single char with code 42.
            return (T) value.toString()
                    .toCharArray();
        }

        Object obj = parser.parse();

        if (obj instanceof String) {
            return (T) ((String) obj).toCharArray();
        }

        if (obj instanceof Collection) {
            Collection<String> strList = (Collection<String>) obj;
            boolean ok = true;
            for (Object item : strList) {
                if (item instanceof String) {
                    String str = (String) item;
                    // For example, ["a","b"] gives {'a','b'}, while ["ab"] throws; an empty list
                    // gives an empty array.
                    if (str.length() != 1) {
                        ok = false;
                        break;
                    }
                }
            }
            if (!ok) {
                throw new JSONException("can not cast to char[]");
            }
            char[] chars = new char[strList.size()];
            int i = 0;
            Iterator<?> iterator = strList.iterator();
            while (iterator.hasNext()) {
                String str = (String) iterator.next();
                chars[i] = str.charAt(0);
                i++;
            }

            return (T) chars;
        }

        if (obj == null) {
            return null;
        }

        // For example, an object {"k":1} yields the characters of the text {"k":1}.
        return (T) JSON.toJSONString(obj)
                .toCharArray();
    }

    @Override
    public int getFastMatchToken() {
        // This is the same token the string branch checks first.
        return 4;
    }
}
