/*
 * Exposes the WeightedPicker that a pack body owns and reuses.
 */
package app.playorder;

public interface HasPicker {
	public WeightedPicker getPicker();
	
	}
