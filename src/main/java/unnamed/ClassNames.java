package unnamed;

/**
 * Class names in the form a class file uses for owners, e.g. "java/lang/String".
 */
public class ClassNames {

    public static String getName(Class<?> clazz) {
        return clazz.getName().replace('.', '/');
    }
}
