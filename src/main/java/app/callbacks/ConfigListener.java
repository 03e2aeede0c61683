/*
 * Declares no members; it is only a named subtype of app.core.Callback.
 */
package app.callbacks;

public interface ConfigListener extends app.core.Callback {
}
