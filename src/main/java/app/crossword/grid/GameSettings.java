/*
 * Settings for one puzzle: grid size, regions, seed, time and hint limits, labels, language,
 * variant and flags, with defaults of 20 for time and 3 for hints. writeTo and readFrom must stay
 * in step field by field, after the superclass's own data. equals decides whether two settings
 * describe the same puzzle and is lenient in places noted below. Hints start on unless the app
 * settings are restricted; that flag and mode, source, locked, bonus and mistakes are not part of
 * the stream.
 */
package app.crossword.grid;

import app.book.ContentItem;
import app.settings.Settings;
import app.settings.ByteStream;

public abstract class GameSettings extends ContentItem {
	private int rows, cols, timeLimit = 20, hintLimit = 3, regions, seed;
	private String label2;
	private boolean done, locked;
	private Category language = Category.ENGLISH;
	private ShortArrayTriple source;
	private boolean checked;
	private String mode;
	protected int mistakes;
	private PuzzleType variant;
	private int bonus;
	private boolean hintsOn;
	
	public GameSettings(PuzzleType variant) {
		this.variant = variant;
		hintsOn = !Settings.getAppSettings().isRestricted();
	}

	@Override
	public boolean isFeatured() {
		return checked;
	}

	public void setChecked(boolean b) {
		checked = b;
	}

	@Override
	public void writeTo(ByteStream s) {
		super.writeTo(s);
		// Each numeric field is cast to one byte, so values must fit the signed byte range to read
		// back unchanged.
		s.writeByte((byte) cols);
		s.writeByte((byte) rows);
		s.writeByte((byte) regions);
		s.writeByte((byte) hintLimit);
		s.writeByte((byte) timeLimit);
		s.writeByte((byte) seed);
		s.writeString(label2);
		s.writeBoolean(done);
		s.writeByte((byte) language.ordinal());
		// A null string fills a slot that readFrom reads and discards, keeping both sides aligned.
		s.writeString(null);
		s.writeInt(variant.ordinal());
		s.writeInt(checked ? 1 : 0);
	}

	@Override
	public void readFrom(ByteStream s) {
		super.readFrom(s);
		cols = s.readByte();
		rows = s.readByte();
		regions = s.readByte();
		hintLimit = s.readByte();
		timeLimit = s.readByte();
		seed = s.readByte();
		label2 = s.readString();
		done = s.readBoolean();
		// Language and variant are stored as enum ordinals, so reordering either enum changes what
		// saved data reads as.
		language = Category.values()[s.readByte()];
		s.readString();
		int n = s.readInt();
		// Ordinal 0 leaves the variant passed to the constructor in place.
		if (n != 0) {
			variant = PuzzleType.values()[n];
		}
		checked = s.readInt() == 1;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		GameSettings other = (GameSettings) obj;
		if (checked != other.checked) {
			return false;
		}
		// Labels differ only when both are non-null and unequal; one null label is treated as a
		// match.
		if (label != other.label && (label != null && other.label != null) && !label.equals(other.label)) {
			return false;
		}
		// Mistake counts matter only for checked settings.
		if (checked && mistakes != other.mistakes) {
			return false;
		}
		if (cols != other.cols) {
			return false;
		} else if (rows != other.rows) {
			return false;
		}
		if (regions != other.regions) {
			return false;
		} else if (seed != other.seed) {
			return false;
		}
		// Secondary labels must both be null or both set; two different labels still match when
		// either side's mode is "Random".
		if (label2 == null && other.label2 != null) {
			return false;
		} else if (label2 != null && other.label2 == null) {
			return false;
		} else if (label2 != null && other.label2 != null) {
			if (!label2.equals(other.label2)) {
				if (mode == null || !mode.equals("Random")) {
					if (other.mode == null || !other.mode.equals("Random")) {
						return false;
					}
				}
			}
		}
		return language == other.language;
	}

	public final boolean isDone() {
		return done;
	}

	public final int getRows() {
		return rows;
	}

	public int getMaxRows() {
		return -1;
	}

	public final int getCols() {
		return cols;
	}

	public int getMaxCols() {
		return -1;
	}

	public final void setDone(boolean b) {
		done = b;
	}

	public PuzzleType getVariant() {
		return variant;
	}

	public final int getTimeLimit() {
		return timeLimit;
	}

	public final int getHintLimit() {
		return hintLimit;
	}

	public final Category getLanguage() {
		return language;
	}

	public final void setTimeLimit(int t) {
		timeLimit = t;
	}

	public final void setHintLimit(int n) {
		hintLimit = n;
	}

	public final void setLanguage(Category c) {
		language = c;
	}

	public final String getLabel2() {
		return label2;
	}

	public final int getSeed() {
		return seed;
	}

	public final void setLabel2(String s) {
		label2 = s;
	}

	public final void setSeed(int s) {
		seed = s;
	}

	public final void setCols(int s) {
		cols = s;
	}

	public final void setRows(int s) {
		rows = s;
	}

	public int getRegions() {
		return regions;
	}

	public void setRegions(int n) {
		regions = n;
	}

	public final ShortArrayTriple getSource() {
		return source;
	}

	public final void setSource(ShortArrayTriple s) {
		source = s;
	}

	/** The entry of the size menu's extra list a preset game takes; -1: none. */
	public int getExtraIndex() {
		return -1;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean b) {
		locked = b;
	}

	public int getBonus() {
		return bonus;
	}

	public void setBonus(int i) {
		bonus = i;
	}

	public void setMode(String v) {
		mode = v;
	}
	
	public int getMistakes() {
		return mistakes;
	}

	public void setMistakes(int n) {
		mistakes = n;
	}

	public boolean isHintsOn() {
		return hintsOn;
	}

}
