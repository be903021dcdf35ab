/*
 * Turns a JVM method descriptor into its parameter type names: parse walks the characters between
 * the parentheses, gathers any array dimensions, then reads either an object type up to its
 * semicolon or a one-letter primitive, and wraps each name in an instance. The return type after
 * ')' is never read, and a descriptor without parameters gives an empty array.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * One parameter type read from a JVM method descriptor, named as in Java source ("int",
 * "java.lang.String", "int[][]").
 */
public class DescriptorParser {

    public final String typeName;

    public DescriptorParser(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeName() {
        return typeName;
    }

    /**
     * Returns the parameter types of a descriptor such as "(I[Ljava/lang/String;J)V".
     *
     * @throws IllegalArgumentException for a malformed descriptor
     */
    public static DescriptorParser[] parse(String methodDesc) {
        if (methodDesc == null || !methodDesc.startsWith("(") || methodDesc.indexOf(')') < 0) {
            throw new IllegalArgumentException("bad method descriptor: " + methodDesc);
        }
        List<DescriptorParser> types = new ArrayList<>();
        int i = 1;
        // For "(I[Ljava/lang/String;J)V" the loop yields "int", then "java.lang.String[]", then
        // "long", and stops when i reaches ')'.
        while (methodDesc.charAt(i) != ')') {
            String dims = "";
            while (methodDesc.charAt(i) == '[') {
                // Each '[' adds one suffix, so "[[I" ends up as "int[][]".
                dims += "[]";
                i++;
            }
            char c = methodDesc.charAt(i);
            String name;
            if (c == 'L') {
                int end = methodDesc.indexOf(';', i);
                if (end < 0) {
                    throw new IllegalArgumentException("bad method descriptor: " + methodDesc);
                }
                // Slashes become dots, so "java/lang/String" becomes "java.lang.String"; i then
                // moves past the ';'.
                name = methodDesc.substring(i + 1, end).replace('/', '.');
                i = end + 1;
            } else {
                name = primitiveName(c, methodDesc);
                i++;
            }
            types.add(new DescriptorParser(name + dims));
        }
        return types.toArray(new DescriptorParser[0]);
    }

    private static String primitiveName(char c, String methodDesc) {
        switch (c) {
            case 'Z': return "boolean";
            case 'B': return "byte";
            case 'C': return "char";
            case 'S': return "short";
            case 'I': return "int";
            case 'J': return "long";
            case 'F': return "float";
            case 'D': return "double";
            default:
                // Any other letter, including 'V' as a parameter, is rejected.
                throw new IllegalArgumentException("bad method descriptor: " + methodDesc);
        }
    }
}
