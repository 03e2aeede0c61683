/*
 * Choice setting over a list of strings, where position 0 is always a "not set" entry and
 * positions from 1 come from the current filtered subset. The selected option's text itself is
 * kept in the default settings store under the caller's key. Labels and counts follow the filter,
 * while getSelectedIndex searches the full option list. setOptions must run before filtering or
 * selecting, and applyFilter or resetFilter must run before any label beyond "not set" exists.
 */
package app.settings;

import app.advert.AppHost;
import app.advert.StringIds;
import app.lang.Alphabet;
import app.lang.LanguageManager;
import java.util.ArrayList;
import java.util.Arrays;

public class ListSetting extends ChoiceSetting {

	private String[] options;
	/**
	 * Starts empty, so getCount is 1 until applyFilter or resetFilter fills it; it holds the same
	 * String objects as options.
	 */
	private ArrayList filtered = new ArrayList();

	public final void setOptions(String[] aOptions) {
		this.options = aOptions;
	}

	@Override
	public String getLabel(int aIndex) {
		if (aIndex == 0)
			return AppHost.instance.getString(StringIds.notSet);
		return (String) filtered.get(aIndex - 1);
	}

	@Override
	public int getCount() {
		return filtered.size() + 1;
	}

	@Override
	public String getStoredValue(String aKey) {
		String value = PrefsManager.getInstance().getDefaultPrefs().getString(aKey, null);
		return (value == null || value.length() == 0) ? AppHost.instance.getString(StringIds.notSet) : value;
	}

	@Override
	public int getSelectedIndex(String aKey) {
		String choice = PrefsManager.getInstance().getDefaultPrefs().getString(aKey, null);
		if (choice == null || choice.length() == 0)
			return 0;
		for (int i = 0; i < options.length; i++) {
			if (options[i].equals(choice))
				return i + 1;
		}
		return 0;

	}

	/**
	 * Stores the chosen option's text, not an index. Index 0 stores "", which getSelectedIndex reads
	 * as 0 and getSummary shows as "not set".
	 */
	@Override
	public void select(String aKey, int aValue) {
		String value;
		SettingsStore prefs = PrefsManager.getInstance().getDefaultPrefs();
		if (aValue == 0)
			value = "";
		else if (aValue > 0 && options.length != filtered.size()) {
			// Map the index in the filtered list back to the index in the full option list
			String v = (String) filtered.get(aValue - 1);
			// Compares by reference because filtered holds the very String objects from options.
			// Example: with options {"Apple", "Banana"}, the filter "b" gives {"Banana"}; index 1
			// maps to i = 1, so aValue becomes 2 and "Banana" is stored.
			for (int i = 0; i < options.length; i++)
				if (options[i] == v) {
					aValue = i + 1;
					break;
				}
			value = options[aValue - 1];
		} else
			value = options[aValue - 1];
		prefs.putString(aKey, value);
	}

	@Override
	public String getSummary(String aKey) {
		String choice = PrefsManager.getInstance().getDefaultPrefs().getString(aKey, null);
		return choice == null || choice.length() == 0 ? AppHost.instance.getString(StringIds.notSet) : choice;
	}

	/**
	 * Normalizes both the filter and each option with the current language's alphabet and keeps
	 * the options that start with the filter; an empty normalized filter keeps them all.
	 */
	public void applyFilter(String aFilter) {
		Alphabet alph = LanguageManager.getInstance().getCurrentSpec();
		String filter = alph.normalize(aFilter);
		filtered.clear();
		if (filter.length() != 0) {
			for (int i = 0; i < options.length; i++)
				if (alph.normalize(options[i]).startsWith(filter)) {
					filtered.add(options[i]);
				}
		} else
			filtered.addAll(Arrays.asList(options));
		System.out.println("Number of filtered items: " + filtered.size());
	}

	public void resetFilter() {
		filtered.clear();
		filtered.addAll(Arrays.asList(options));
	}
}
