package app.util;

/**
 * A country a quiz pack can be played in: its two-letter code and the short id a pack stores for it
 * (AdaptiveSource.getCountry).
 */
public class GridCell {
	public final String code;
	public final int id;

	public GridCell(String code, int id) {
		this.code = code;
		this.id = id;
	}
}
