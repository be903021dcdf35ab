/*
 * Stand-in for the super-interface of unnamed.BeanCallback (an app's Callback, renamed into package
 * unnamed), which no registry serves. No caller uses any of its members, so it has none.
 */
package unnamed;

public interface Callback {
}
