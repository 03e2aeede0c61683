/*
 * Holds one locale's settings and progress, reads and writes them as tagged fields through
 * TaggedVisitor, and keeps per-index PageStats slots whose ranks add up in total. The full flag
 * picks between two field sets: full writes tags 4 to 7 and 3, the other mode writes tags 1, 2 and
 * 3.
 */
package app.book;

import app.core.LanguageIds;
import app.settings.Settings;
import app.settings.TaggedBuffer;
import app.settings.TaggedVisitor;

public class LocaleProfile implements TaggedVisitor
{
	public String		name;
	public String		alias;
	public int		threshold;
	public int		rank;

	public int		tier;
	public int		languageId;
	public int		total;
	private int		level;

	/**
	 * Created on the first setSlot call with that call's capacity; later capacities are ignored.
	 */
	private transient PageStats[]		slots;

	public transient int		override;
	public transient int		fallback;

	public transient boolean		flagged;
	public transient int			spare;

	public void restrict(Flags res)
	{
		// This can only keep soundEnabled (the locale matches) true or turn it off. It never turns it on.
		res.soundEnabled = res.soundEnabled && name.equals(Settings.localeName);
		// Music is turned off for language 12 in region 1 and for language 1 outside region 1.
		if (res.musicEnabled && languageId == 12 && Settings.region == 1)
			res.musicEnabled = false;
		if (res.musicEnabled && languageId == 1 && Settings.region != 1)
			res.musicEnabled = false;
	}

	public PageStats getSlot(int index)
	{
		// Once slots exist, the index is not range-checked.
		return slots == null ? null : slots[index];
	}

	@Override
	public void visitField(TaggedBuffer mr, byte iid, boolean full)
	{
		switch (iid)
		{
			case 0x1:

				name = mr.readStringField();
				// In full mode tag 1 is followed by the language id; otherwise the id is derived
				// from the name.
				if (full) languageId = mr.readIntField();
				else languageId = LanguageIds.fromCode(name);
				break;

			case 0x2:

				alias = mr.readStringField();
				break;

			case 0x3:

				threshold = mr.readIntField();
				break;

			case 0x4:

				languageId = mr.readIntField();
				break;

			case 0x5:

				total = mr.readIntField();
				break;

			case 0x6:

				rank = mr.readIntField();
				break;

			case 0x7:

				tier = mr.readIntField();
				break;
		}
	}

	public String getName()
	{
		return name;
	}

	@Override
	public void visitObject(TaggedBuffer mr, boolean full)
	{
		if (full)
		{
			mr.writeIntField((byte) 0x4, languageId);
			mr.writeIntField((byte) 0x5, total);
			mr.writeIntField((byte) 0x6, rank);
			mr.writeIntField((byte) 0x7, tier);
		}
		else
		{
			mr.writeStringField((byte) 0x1, name);
			mr.writeStringField((byte) 0x2, alias);
		}
		mr.writeIntField((byte) 0x3, threshold);
	}

	public String getLanguageTag()
	{
		return languageId == 1 ? "en-US" : languageId == 12 ? "en-GB" : name;
	}

	public int resolveLevel()
	{
		if (slots != null)
		{
			// the first filled slot decides the level
			PageStats tally = null;

			// The loop stops at the first non-null slot.
			for (int i1 = 0; tally == null && i1 < slots.length; i1++)
			{
				tally = slots[i1];
			}
			if (tally != null)
			{
				return tally.distWidth;
			}
		}
		// With no filled slot, a nonzero override wins over fallback.
		return override == 0 ? fallback : override;
	}

	public int getSlotCount()
	{
		return slots.length;
	}

	public int getLevel()
	{
		return level;
	}

	public boolean isSlotComplete(int index)
	{
		if (index < 0)
		{
			// An index below 0 asks about the whole profile: total must reach both threshold and
			// fallback.
			return total >= threshold && total >= fallback;
		}
		PageStats curr = slots == null ? null : slots[index];

		// A weight (goal) of 0 never counts as complete.
		return curr == null ? false : curr.weight > 0 && curr.rank >= curr.weight;
	}

	public boolean hasSlotProgress(int index, int spread)
	{
		if (index < 0) return total >= threshold && total >= fallback;
		PageStats curr = slots == null ? null : slots[index];

		// Compares against the given spread instead of the slot's weight.
		return curr == null ? false : curr.rank >= spread;
	}

	public boolean isSlotReady(int index)
	{
		if (isSlotComplete(index)) return false;
		PageStats curr = slots == null || index < 0 ? null : slots[index];

		// Ready means started (firstSeen above 0) but not complete.
		return curr != null && curr.firstSeen > 0;
	}

	public void setSlot(int capacity, int index, PageStats entry)
	{
		if (slots == null)
		{
			slots = new PageStats[capacity];
		}
		PageStats even = slots[index];
		int points = even == null ? 0 : even.rank;

		slots[index] = entry;
		// total stays the sum of slot ranks. Replacing rank 5 with 8 adds 3. entry must not
		// be null.
		total += entry.rank - points;
	}

	public void setOverride(int pool)
	{
		override = pool;
	}

	public void setLevelOnce(int i1)
	{
		// Only the first nonzero value is kept; passing 0 leaves the level unset.
		if (level == 0) level = i1;
	}

	/**
	 * The play status of the pack body read for this language (BodyBase.getStatus): 0 not
	 * started, 1 in progress, 2 complete.
	 */
	public transient int		status;

	public void setStatus(int value)
	{
		status = value;
	}
}
