/*
 * Holds a dictionary entry that is both a tagged-stream object and a scored challenge. Its word
 * lists and settings go under tags 20 to 30 when version is false, and its progress (flags,
 * completion, sub-records) goes under tags 31 to 36 when version is true. Each form and each
 * alternative form has one flag byte in flags2, and the counting and scoring methods derive their
 * results from those flags. When the inherited status is 6, forms are grouped into runs of equal
 * length, each run capped by one byte of limits, and counts come from per-run tallies in
 * usedCounts. Display text is translated through an Alphabet by resolve and cached until
 * clearResolved.
 */
package dictionary;

import app.lang.Alphabet;

import app.settings.ArrayVisitor;
import app.settings.TaggedBuffer;
import app.settings.TaggedVisitor;

import java.util.ArrayList;

import app.survey.Answerable;
import app.survey.PointAnswer;

import app.book.Challenge;

/**
 * ArrayVisitor serves only the tag 25 array of PointAnswer sub-entries.
 */
public class WordEntry extends Challenge implements ArrayVisitor, Answerable {
	
	/* ОБЩЕЕ */
	private String headword;		// заголовок
	private String[] forms;
	private String[] altForms;
	private String[] variants;
	private String[] displayOverrides; // показываемые варианты для дублеров
	private PointAnswer[] subEntries;
	private byte[] limits;
	private byte[] extras;
	/**
	 * These are written only when subEntries is non-empty, so otherwise they read back as zero.
	 */
	private byte score, rank2;
	/**
	 * Written only together with extras.
	 */
	private byte level;
	/**
	 * Once true, a progress save leaves out subItems, deferred and hidden.
	 */
	private boolean complete;
	private boolean hidden;
	private byte[] flags2;			// флаги форм, за ними флаги дублеров
	private boolean marked;
	private boolean deferred;
	private ArrayList subItems;
	private transient int line;
	private transient int column;
	// разрешенные через алфавит
	private transient String[] resolvedVariants;
	private transient String[] resolvedForms;
	private transient String[] resolvedAlts;
	private transient String[] resolvedAltVariants;
	// служебные
	private transient int[] usedCounts;		// счетчики отмеченных форм по группам одинаковой длины

	/* РАБОЧЕЕ */
	
	@Override
	public String getTitle() {
		return headword;
	}

	@Override
	public String getTitle2() {
		StringBuilder buf = new StringBuilder();
		// Shows at most eight forms separated by spaces; with nine or more it adds a new line and
		// "...", e.g. ten forms show only the first eight.
		for (int i = 0; i < forms.length && i < 8; i++) {
			if (i > 0) buf.append(' ');
			buf.append(forms[i]);
		}
		if (forms.length > 8) buf.append("\n...");
		return buf.toString();
	}

	@Override
	public Answerable getRecord() {
		return this;
	}

	@Override
	public int getCount(boolean forNormal) {
		if (forNormal) {
			if (status == 6) {
				// With no flags every place is still open, so the full sum of limits is returned.
				if (flags2 == null) return getSlotCount();
				if (usedCounts == null) initUsedCounts();
				int res = 0;
				// Adds the open places of each run, never below zero; limits [1,1] with tallies
				// [1,2] give 0 + 0 = 0.
				for (int i = 0; i < limits.length; i++)
					res += Math.max(0, limits[i] - usedCounts[i]);
				return res;
			}
			// Outside status 6 this counts the unflagged forms.
			return getSlotCount() - countFlagged();
		} else {
			return getSlotCount();
		}
	}

	@Override
	public double getWeight(boolean forNormal) {
		// In status 6 more forms than the limits allow can be flagged, so the larger of the two is
		// halved; a limit sum of 5 with 7 flagged gives 3.5.
		double count = (forNormal && status == 6) ? Math.max(getSlotCount(), countFlagged()) : getSlotCount();
		return count / 2d;
	}

	@Override
	public double getValue() {
		// Headwords of nine or more characters count each flagged form fully and shorter ones
		// count it at half; 4 flagged on a 7-letter headword gives a base of 2.
		boolean leavesSpace = headword.length() >= 9;
		double base = countFlagged() / (leavesSpace ? 1d : 2d);
		if (status == 6) {
			// A run over its limit doubles the base, but only when every flag byte, alternative
			// ones included, is set.
			if (getMinValue() > 0) {
				for (int i = 0; i < flags2.length; i++)
					if (flags2[i] == 0) return base;
				return base * 2;
			}
			return base;
		}
		// Outside status 6 the flagged alternative forms add their bonus.
		return (base + computeAltScore());
	}

	@Override
	public int getScore() {
		return getSlotCount();
	}

	@Override
	public int getMaxValue() {
		int res = 0;
		if (status == 6) {
			for (byte limit : getLimits()) res += limit;
			// Counts the forms beyond the combined limits; 5 forms with limits [1,2] give 2.
			return forms.length - res;
		} else {
			return (altForms != null) ?  altForms.length : 0;
		}
	}

	@Override
	public int getMinValue() {
		int res = 0;
		if (flags2 != null) {
			if (status == 6) {
				// Builds usedCounts when getCount, getAvailableCount or consume have not filled it
				// yet.
				if (usedCounts == null) initUsedCounts();
				// Counts the flagged forms above each run's limit; tallies [1,2] under limits
				// [1,1] give 1.
				for (int i = 0; i < limits.length; i++)
					res += Math.max(0, usedCounts[i] - limits[i]);
				return res;
			} else if (altForms != null) {
				for (int i = 0; i < altForms.length; i++)		// иначе -- только дублеров обозначенных
					if (flags2[forms.length + i] == 1) res++;
				return res;
			}
		}
		return 0;
	}

	@Override
	public int getAvailableCount() {
		int res = 0;
		if (flags2 != null) {
			if (status == 6) {
				if (usedCounts == null) initUsedCounts();
				// Counts the flagged forms that fit within the limits; tallies [1,2] under limits
				// [1,1] give 2.
				for (int i = 0; i < limits.length; i++) res += Math.min(usedCounts[i], limits[i]);
			} else {
				for (int i = 0; i < forms.length; i++) if (flags2[i] == 1) res++;
			}
		}
		return res;
	}

	@Override
	public boolean isEnabled() {
		// True when exactly one form is left unflagged.
		return forms.length - countFlagged() == 1;
	}

	@Override
	public int getSlotCount() {
		if (status == 6) {
			int res = 0;
			// Status 6 needs limits to be set; the slot count is their sum.
			for (byte limit : getLimits()) res += limit;
			return res;
		} else {
			return forms.length;
		}
	}

	@Override
	public String getSubtitle() {
		return line + "/" + column;
	}

	@Override
	public int getLevel() {
		// A fixed value that does not depend on any field.
		return 35;
	}

	/* СВОЕ */
	
	private double computeAltScore() {		// доп. очков с дублеров
		int res = 0; 
		if (altForms != null) for (int i = 0; i < altForms.length; i++) {
			if (isFlaggedAlt(i)) {
				int count = altForms[i].length();
				res += (count * count);			// бонус за заковыристость
			}
		}
		// Flagged alternatives of lengths 3 and 4 give 9 + 16 = 25, and a 5-letter headword
		// divides by 20, giving 1.25.
		double coef = (headword.length() >= 9) ? 10 : 20;
		return ((double) res) / coef;
	}
	
	/**
	 * Translates each entry through the Alphabet. A null array yields backups and a null entry
	 * takes backups[i], so entries may be null only when backups is given and at least as long.
	 */
	private String[] resolveArray(Alphabet alph, String[] items, String[] backups) {
		if (items == null) return backups;
		String[] res = new String[items.length];
		for (int i = 0; i < items.length; i++)
			res[i] = (items[i] != null) ? alph.translate(items[i]) : backups[i];
		return res;
	}

	private void initUsedCounts() {
		usedCounts = new int[limits.length];
		// The run index grows each time the form length changes, so forms must keep equal lengths
		// adjacent and form exactly limits.length runs; lengths 2,2,3,3,3 with flags 1,0,1,1,0
		// give tallies [1,2].
		int count = 0, size = forms[0].length();
		for (int i = 0; i < forms.length; i++) {
			int nextSize = forms[i].length();
			if (nextSize != size) {
				size = nextSize;
				count++;
			}
			if (flags2[i] == 1) usedCounts[count]++;
		}
	}

	private void initFlags() {
		flags2 = new byte[forms.length + ((altForms == null) ? 0 : altForms.length)];
	}

	/* ПУБЛИЧНОЕ */
	
	public WordEntry() {
		super(false);
	}

	public void clearResolved() {
		resolvedForms = resolvedVariants = resolvedAlts = resolvedAltVariants = null;
	}

	public void resolve(Alphabet alph) {
		// Results are cached, so a call with a different Alphabet changes nothing until
		// clearResolved runs.
		if (resolvedVariants != null) return;
		// resolvedVariants receives the translated forms and resolvedForms the translated
		// variants, where a missing variant falls back to its translated form; altForms and
		// displayOverrides pair the same way.
		resolvedVariants = resolveArray(alph, forms, null);
		resolvedForms = resolveArray(alph, variants, resolvedVariants);
		if (altForms != null) {
			resolvedAlts = resolveArray(alph, altForms, null);
			resolvedAltVariants = resolveArray(alph, displayOverrides, resolvedAlts);
		}
	}

	public String getHeadword() {
		return headword;
	}

	public byte getLevel3() {
		return level;
	}
	
	public boolean isFlagged(int i) {
		return (flags2 != null) && (flags2[i] == 1);
	}

	public int getRank2() {
		return rank2;
	}
	
	public String[] getForms() {
		return forms;
	}

	public String[] getResolvedForms() {
		return resolvedForms;
	}

	public String[] getResolvedVariants() {
		return resolvedVariants;
	}

	public String getVariant(int i) {
		// Returns untranslated text, falling back to the form when index i has no variant.
		return (variants != null && variants[i] != null) ? variants[i] : forms[i];
	}

	public String[] getResolvedAltVariants() {
		return resolvedAltVariants;
	}

	public String getAltForm(int i) {
		return (displayOverrides != null && displayOverrides[i] != null) ? displayOverrides[i] : altForms[i];
	}

	public byte[] getExtras() {
		return extras;
	}

	public PointAnswer[] getSubEntries() {
		return subEntries;
	}

	public byte[] getLimits() {
		return limits;
	}

	public int countFlagged() {
		int res = 0;
		if (flags2 != null) for (int i = 0; i < forms.length; i++)
			if (flags2[i] == 1) res++;
		return res;
	}

	public int getScore2() {
		return score;
	}

	public void flag(int i) {
		// The array is sized from forms and altForms as they are at this moment.
		if (flags2 == null) initFlags();
		flags2[i] = 1;
	}

	public void flagAlt(int i) {
		if (flags2 == null) initFlags();
		// Alternative flags sit after all the form flags in the same array.
		flags2[forms.length + i] = 1;
	}

	public boolean isFlaggedAlt(int i) {
		return (flags2 != null && flags2[forms.length + i] == 1);
	}

	public ArrayList getSubItems() {
		if (subItems == null) subItems = new ArrayList(); 
		return subItems;
	}

	public void setSubItems(ArrayList subItems) {
		this.subItems = subItems;
	}

	public void setMarked(boolean mark) {
		this.marked = mark;
	}

	@Override
	public boolean isAnswered() {
		return complete;
	}

	public boolean consume(int i) {
		// When usedCounts is still null it starts from zeros here rather than from flags2, so the
		// later counting methods see only consume's tallies.
		if (usedCounts == null) usedCounts = new int[limits.length];
		usedCounts[i]++;
		// Returns true once the run's tally passes its limit; with a limit of 2 the third call is
		// the first to return true.
		return usedCounts[i] > limits[i];
	}

	public String[] getResolvedAlts() {
		return resolvedAlts;
	}

	public void setLine(int line) {
		this.line = line;
	}

	public void setColumn(int column) {
		this.column = column;
	}

	public boolean isMarked() {
		return marked;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	@Override
	public void reset() {
		// With complete set, the next progress save writes only tag 31, flags2 and marked.
		subItems = null;
		complete = true;
	}

	@Override
	public TaggedVisitor getItemVisitor(byte itemTag, int itemIndex, boolean readOnly) {
		if (itemTag == 25) {
			// When readOnly is false a new PointAnswer fills the slot before it is read;
			// visitArray must have sized subEntries first.
			if (!readOnly) subEntries[itemIndex] = new PointAnswer();
			return subEntries[itemIndex];
		}
		return null;
	}

	@Override
	public void visitArray(byte tag, int count, boolean version) {
		// The array is allocated only when version is false.
		if (!version && tag == 25)
			subEntries = new PointAnswer[count];
	}

	@Override
	public void visitField(TaggedBuffer reader, byte tag, boolean nested) {
		// Parent tags are handled first; tags not listed below are ignored.
		super.visitField(reader, tag, nested);
		switch (tag) {

		case 20:
			headword = reader.readStringField();
			break;

		case 21:
			forms = reader.readStringArrayField();
			break;

		case 22:
			altForms = reader.readStringArrayField();
			break;

		case 23:
			variants = reader.readStringArrayField();
			break;

		case 24:
			displayOverrides = reader.readStringArrayField();
			break;
			
		case 25:
			// This entry is passed as the ArrayVisitor, so the tag 25 items reach visitArray and
			// getItemVisitor.
			reader.readArrayField((byte) 25, this, nested);
			break;

		case 26:
			rank2 = reader.readByteField();
			break;

		case 27:
			score = reader.readByteField();
			break;

		case 28:
			limits = reader.readBytesField();
			break;
			
		case 29:
			extras = reader.readBytesField();
			break;

		case 30:
			level = reader.readByteField();
			break;

		case 31:
			complete = reader.readBooleanField();
			break;

		case 32:
			flags2 = reader.readBytesField();
			break;

		case 33:
			// Each tag 33 occurrence appends one Record, so stream order is kept.
			if (subItems == null) subItems = new ArrayList();
			Record rec = new Record();
			reader.readObjectField(rec, nested);
			subItems.add(rec);
			break;

		case 34:
			deferred = reader.readBooleanField();
			break;

		case 35:
			marked = reader.readBooleanField();
			break;

		case 36:
			hidden = reader.readBooleanField();
			break;
		}
	}

	@Override
	public void visitObject(TaggedBuffer writer, boolean version) {
		super.visitObject(writer, version);
		// Booleans are written only when true, so a fresh object reads the skipped ones back as
		// false.
		if (version) {
			if (complete) writer.writeBooleanField((byte) 31, complete);
			if (flags2 != null) writer.writeByteArrayField((byte) 32, flags2);
			if (marked) writer.writeBooleanField((byte) 35, marked);
			if (!complete) {
				if (subItems != null && subItems.size() > 0)
					for (Object obj : subItems)
						writer.writeObjectField((byte) 33, (Record) obj, version);
				if (deferred) writer.writeBooleanField((byte) 34, deferred);
				if (hidden) writer.writeBooleanField((byte) 36, hidden);
			}
		} else {
			writer.writeStringField((byte) 20, headword);
			writer.writeStringArrayField((byte) 21, forms);
			if (altForms != null)
				writer.writeStringArrayField((byte) 22, altForms);
			if (variants != null)
				writer.writeStringArrayField((byte) 23, variants);
			if (displayOverrides != null)
				writer.writeStringArrayField((byte) 24, displayOverrides);
			if (subEntries != null && subEntries.length > 0) {
				writer.writeObjectArrayField((byte) 25, subEntries, version);
				writer.writeByteField((byte) 26, rank2);
				writer.writeByteField((byte) 27, score);
			}
			if (limits != null) writer.writeByteArrayField((byte) 28, limits);
			if (extras != null) {
				writer.writeByteArrayField((byte) 29, extras);
				writer.writeByteField((byte) 30, level);
			}
		}
	}
}
