/*
 * Supplies a primary and a secondary label string on request.
 */
package app.advert;

public interface LabelProvider {
    String getPrimaryLabel();
    String getSecondaryLabel();
}
