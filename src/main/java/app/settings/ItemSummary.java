/*
 * Summary provider that carries a Color for callers to read back; its text is always empty.
 */
package app.settings;

import app.graphics.Color;

public class ItemSummary extends SummaryProvider {

	private Color source;

	public ItemSummary(Color aSource) {
		this.source = aSource;
	}

	@Override
	public String getText() {
		return "";
	}

	public final Color getSource() {
		return source;
	}
}
