/*
 * Adds nothing to app.core.Callback; its type name is its whole content.
 */
package app.callbacks;

public interface FilterListener extends app.core.Callback {
}
