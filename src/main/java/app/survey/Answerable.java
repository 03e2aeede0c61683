/*
 * Contract for items with a title, an answered check and a reset.
 */
package app.survey;

public interface Answerable {
    String getTitle2();

    boolean isAnswered();

    void reset();
}
