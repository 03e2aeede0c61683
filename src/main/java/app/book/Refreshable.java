/*
 * Anything that can be told to refresh itself with one no-argument call.
 */
package app.book;

public interface Refreshable {

	void refresh();
}
