/*
 * Callback type adding one invoke that takes three objects and returns one.
 */
package app.callbacks;

public interface TriCallback extends app.core.Callback {
    Object invoke(
            Object param0, Object param1, Object param2);
}
