/*
 * Holds amount, level and mode as a tagged record. It writes all three under tags 1, 2 and 3 and
 * reads each one back by its tag.
 */
package dictionary;

import app.settings.TaggedBuffer;
import app.settings.TaggedVisitor;

public class Record implements TaggedVisitor {
	
	public byte mode;
	public int amount;
	public byte level;
	
	public Record(int amount, int level) {
		this.amount = amount;
		// The level is narrowed to a byte, so values outside -128..127 wrap.
		this.level = (byte) level;
	}

	@Override
	public void visitField(TaggedBuffer buf, byte tag, boolean version) {
		// Unknown tags are ignored and leave the current values.
		switch (tag) {
		
		case 1:
			amount = buf.readIntField();
			break;
			
		case 2:
			level = buf.readByteField();
			break;
			
		case 3:
			mode = buf.readByteField();
			break;
		}
	}

	@Override
	public void visitObject(TaggedBuffer buf, boolean version) {
		buf.writeIntField((byte) 1, amount);
		buf.writeByteField((byte) 2, level);
		buf.writeByteField((byte) 3, mode);
	}

	/**
	 * WordEntry uses this when reading tag 33; the fields start at zero until visitField fills
	 * them.
	 */
	public Record() {
	}
}
