/*
 * Callback type adding one invoke that takes two objects and returns one.
 */
package app.callbacks;

public interface BiCallback extends app.core.Callback {
    Object invoke(Object param0, Object param1);
}
