/*
 * Checks methods, given as access flags, name and JVM descriptor, against one wanted name and list
 * of parameter types. match records only the first hit, noting whether it is an instance method
 * and how many local-variable slots its parameters use. getParameterNames splits that match's
 * names when it carries debug info. markFound sets found when the owner it is given equals
 * TargetClass's name.
 */
package unnamed;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class MethodMatcher {

    public static String ownerName = ClassNames.getName(TargetClass.class);
    public final String methodName;
    public final Class<?>[] paramTypes;
    public MatchedMethod match;
    public boolean found;
    /**
     * Maps Java primitive names to JVM descriptor letters. It is only needed for array types,
     * since Class.getName already returns a plain primitive as "int".
     */
    public static final Map<String, String> primitiveDescriptors = new HashMap<String, String>() {
        {
            put("int", "I");
            put("boolean", "Z");
            put("byte", "B");
            put("char", "C");
            put("short", "S");
            put("float", "F");
            put("long", "J");
            put("double", "D");
        }
    };

    public MethodMatcher(String methodName, Class<?>[] paramTypes) {
        this.methodName = methodName;
        this.paramTypes = paramTypes;
        match = null;
    }

    public MatchedMethod match(int access, String name, String desc) {
        // Once a method has matched, every later call returns null.
        if (match != null) {
            return null;
        }
        if (!name.equals(methodName)) {
            return null;
        }
        DescriptorParser[] descriptors = DescriptorParser.parse(desc);
        int longCount = 0;
        for (DescriptorParser descriptor : descriptors) {
            String typeName = descriptor.getTypeName();
            if (typeName.equals("long") || typeName.equals("double")) {
                longCount += 1;
            }
        }
        if (descriptors.length != paramTypes.length) {
            return null;
        }
        for (int i = 0; i < descriptors.length; i++) {
            if (!matchesType(descriptors[i], paramTypes[i].getName())) {
                return null;
            }
        }
        // long and double take two local-variable slots each, so the parameters (int, long) give
        // 3. The first argument is 1 for instance methods, which hold this in slot 0.
        return match = new MatchedMethod(!Modifier.isStatic(access) ? 1 : 0, descriptors.length + longCount);
    }

    public boolean isFound() {
        return found;
    }

    public void markFound(String owner) {
        if (ownerName.equals(owner)) {
            found = true;
        }
    }

    public final boolean matchesType(DescriptorParser descriptor, String typeName) {
        String javaType = descriptor.getTypeName();
        String array = ""; // Determine array.

        // Strips each trailing [] and adds one [, so "int[][]" becomes "[[I" and
        // "java.lang.String[]" becomes "[Ljava.lang.String;", the forms Class.getName returns for
        // arrays.
        for (; javaType.endsWith("[]"); javaType = javaType.substring(0, javaType.length() - 2)) {
            array += "[";
        }

        // Array types are compared in the JVM descriptor form.
        if (!array.equals("")) {
            if (primitiveDescriptors.containsKey(javaType))
                javaType = array + primitiveDescriptors.get(javaType);
            else
                javaType = array + "L" + javaType + ";";
        }
        return javaType.equals(typeName);
    }

    public String[] getParameterNames() {
        if (match != null && match.debugInfo) {
            String names = match.getNames();
            return names.split(",");
        } else {
            return new String[0];
        }
    }
}
