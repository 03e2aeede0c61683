/*
 * Callback that receives a single boolean value through onValueChanged.
 */
package app.advert;

public interface ValueListener {
    void onValueChanged(boolean value);
}
