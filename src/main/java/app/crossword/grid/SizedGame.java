/*
 * A bonus item standing for a set of sized puzzles, described by row, column, language and cct
 * values read either as keyed properties or as four consecutive array values. Progress is the mean
 * weight of per-part amounts, filled one part at a time. Square sizes of 11, 13 and 15 map to size
 * indexes 0 to 2 and anything else to 3, and getSizeLabel names the first three with labels that
 * depend on the app id.
 */
package app.crossword.grid;

import app.advert.AppHost;
import app.advert.StringIds;
import app.book.Amount;
import app.bonus.Bonus;
import app.config.AppSettings;
import app.settings.Settings;
import app.util.Approx;
import protocol.LineReader;

public class SizedGame extends Bonus {
	private int rowIndex;
	private int colIndex;
	private Amount[] cellValues;
	private int cct;
	private Category language;
	
	protected SizedGame() {
		setType(1);
	}

	@Override
	public String getSubtitle() {
		if (super.getSubtitle() != null) {
			return super.getSubtitle();
		} else {
			return null;
		}
	}

	@Override
	public String getDisplayName() {
		int rowCount = getNumber();
		String s = AppHost.instance.getString(StringIds.puzzleLabel);
		// Numbers below 10 get two spaces, e.g. 7 gives the label plus "  7" and 12 gives " 12",
		// so single and double digits line up.
		if (rowCount < 10) {
			s += "  " + rowCount;
		} else {
			s += " " + rowCount;
		}
		return s;
	}

	@Override
	public boolean isCompleted(String s, int days, int dayOfYear, int toleranceInDays) {
		// The arguments are ignored; completion means overall progress is nearly 1.0.
		return Approx.nearlyEqual(getProgress(), 1.0);
	}

	@Override
	public void setPartProgress(int index, Amount am) {
		// The array is created on first use with one slot per game; unset slots count as zero,
		// e.g. weights 1.0 and 0.5 out of 4 games give progress 0.375.
		if (cellValues == null) {
			cellValues = new Amount[getGameCount()];
		}
		cellValues[index] = am;
		double sum = 0.0;
		for (int i = 0; i < cellValues.length; i++) {
			Amount a = cellValues[i];
			if (a != null) {
				sum += a.weight;
			}
		}
		setProgress(sum / cellValues.length);
	}

	public void setCellValues(Amount[] values) {
		cellValues = values;
	}

	@Override
	public boolean isPartCompleted(int index) {
		if (cellValues != null) {
			Amount a = cellValues[index];
			if (a != null) {
				// A part counts as done only when its weight is nearly 1.0; a missing array or
				// amount is not done.
				if (Approx.nearlyEqual(a.weight, 1.0)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void readProperty(LineReader s, String key, String value) {
		super.readProperty(s, key, value);
		if (key.equals("GGT")) {
			language = Category.values()[Integer.parseInt(value)];
		} else if (key.equals("CCT")) {
			cct = Integer.parseInt(value);
		} else if (key.equals("COL")) {
			colIndex = Integer.parseInt(value);
		} else if (key.equals("ROW")) {
			rowIndex = Integer.parseInt(value);
		}
	}

	@Override
	public void readProperties(AppSettings settings, String[] a, String[] values, int i) {
		// Reads four values from position i on: row, column, language ordinal, then cct.
		rowIndex = Integer.parseInt(values[i]);
		colIndex = Integer.parseInt(values[i + 1]);
		language = Category.values()[Integer.parseInt(values[i + 2])];
		cct = Integer.parseInt(values[i + 3]);
	}

	@Override
	public String getSizeLabel(int index) {
		int n = Settings.getAppSettings().appId == 21 ? 1 : 0;
		switch (index) {
		case 0:
			return n == 1 ? "9x9" : "11x11";
		case 1:
			return n == 1 ? "12x12" : "13x13";
		case 2:
			return "15x15";
		default:
			return null;
		}
	}

	@Override
	public int getSizeIndex() {
		// Only the square sizes 11, 13 and 15 get indexes 0 to 2; any other pair, including
		// non-square ones, gives 3, for which getSizeLabel returns null.
		if (rowIndex == 11 && colIndex == 11) {
			return 0;
		} else if (rowIndex == 13 && colIndex == 13) {
			return 1;
		} else if (rowIndex == 15 && colIndex == 15) {
			return 2;
		} else {
			return 3;
		}
	}

	@Override
	public String getSizeName() {
		// Rows come first, e.g. "15x15", each formatted through formatDimension.
		String title = formatDimension(rowIndex) + "x" + formatDimension(colIndex);
		return title;
	}

}
