/*
 * Abstract source of a setting's summary text.
 */
package app.settings;

public abstract class SummaryProvider {

	public abstract String getText();
}
