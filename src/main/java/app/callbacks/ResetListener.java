/*
 * Declares no members; it is only a named subtype of app.core.Callback.
 */
package app.callbacks;

public interface ResetListener extends app.core.Callback {
}
