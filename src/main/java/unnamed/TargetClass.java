package unnamed;

/**
 * The class whose methods MethodMatcher looks for; MethodMatcher.markFound only accepts an owner
 * equal to this class's name.
 */
public class TargetClass {
}
