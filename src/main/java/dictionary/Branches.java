/*
 * Extends PackBody so that item tag 2, when the parent does not handle it, reads into WordEntry
 * objects kept in the inherited slots.
 */
package dictionary;

import app.book.PackBody;
import app.settings.TaggedVisitor;

public class Branches extends PackBody {

	@Override
	public TaggedVisitor getItemVisitor(byte itemTag, int itemIndex, boolean version) {
		TaggedVisitor child = super.getItemVisitor(itemTag, itemIndex, version);	// сначала пачка
		if (child == null && itemTag == 2) {		// теперь свои типы
			// With version false a fresh WordEntry replaces the slot; otherwise the existing entry
			// is returned to be visited again.
			if (!version) slots[itemIndex] = new WordEntry();
			return slots[itemIndex];
		}
		return child;
	}
}
