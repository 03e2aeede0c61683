/*
 * Transforms a UI component and reports whether the filter is in effect.
 */
package app.settings;

import app.hangman.ui.Component;

public interface SettingsFilter {

	Component apply(Component aView);

	boolean isActive();

}
