/*
 * Reads and writes self-describing records on a ByteStream: each field is an id byte, a type tag
 * byte, then the value in ByteStream's layout. Nested objects and object arrays carry a 4-byte
 * byte length, so a reader can hand a visitor exactly its region. readFields loops over field ids
 * until that region ends and lets the TaggedVisitor consume each field with the matching read
 * method. A field the visitor leaves unread, or reads with the wrong type, is skipped by its tag,
 * so unknown or changed fields do not derail loading. A header int written on save and read on
 * load is checked with matchesMagic.
 */
package app.settings;

public class TaggedBuffer {

	private ByteStream stream;
	private int magic;

	/**
	 * Reserves 4 bytes, lets the visitor write, then backpatches the byte count; one int field
	 * inside gives 1 + 1 + 4 = 6. A null object is just a length of 0.
	 */
	private int writeNested(TaggedVisitor aNested, boolean aIsSaving) {
		if (aNested == null) {
			stream.writeInt(0);
			return 0;
		} else {
			int pos = stream.getPosition();
			stream.skip(4);
			aNested.visitObject(this, aIsSaving);
			int nestedSize = stream.getPosition() - pos - 4;
			stream.writeIntAt(pos, nestedSize);
			return nestedSize;
		}

	}

	public void writeObjectField(byte aFieldId, TaggedVisitor aNestedObject, boolean aIsSaving) {
		stream.writeByte(aFieldId);
		stream.writeByte((byte) 62);
		writeNested(aNestedObject, aIsSaving);
	}

	/**
	 * Layout: total size, count, then each element's size and body. The size covers the count and
	 * the elements but not itself, matching what sizeOf skips.
	 */
	public void writeObjectArrayField(byte aFieldId, TaggedVisitor[] aArray, boolean aIsSaving) {
		stream.writeByte(aFieldId);
		stream.writeByte((byte) 63);
		int pos = stream.getPosition();
		stream.skip(4);
		stream.writeInt(aArray == null ? 0 : aArray.length);
		int sizeOfRest = 4;
		if (aArray != null)
			for (TaggedVisitor nestedObject : aArray)
				sizeOfRest += 4 + writeNested(nestedObject, aIsSaving);
		stream.writeIntAt(pos, sizeOfRest);
	}

	public void writeLongField(byte aFieldCode, long aValue) {
		stream.writeByte(aFieldCode);
		stream.writeByte((byte) 31);
		stream.writeLong(aValue);
	}

	public void writeBooleanField(byte aFieldCode, boolean aValue) {
		stream.writeByte(aFieldCode);
		stream.writeByte((byte) 1);
		stream.writeBoolean(aValue);
	}

	public void writeIntField(byte aFieldCode, int aValue) {
		stream.writeByte(aFieldCode);
		stream.writeByte((byte) 16);
		stream.writeInt(aValue);
	}

	public void writeStringField(byte aFieldCode, String aValue) {
		stream.writeByte(aFieldCode);
		stream.writeByte((byte) 36);
		stream.writeString(aValue);
	}

	public void writeCharField(byte aFieldCode, char aValue) {
		stream.writeByte(aFieldCode);
		stream.writeByte((byte) 57);
		stream.writeChar(aValue);
	}

	public void writeIntArrayField(byte aFieldCode, int aValue[]) {
		stream.writeByte(aFieldCode);
		stream.writeByte((byte) 46);
		stream.writeIntArray(aValue);
	}

	public void writeStringArrayField(byte aFieldCode, String[] aValue) {
		stream.writeByte(aFieldCode);
		stream.writeByte((byte) 56);
		stream.writeStringArray(aValue);
	}

	public void writeShortArrayField(byte aFieldCode, short[] aValue) {
		stream.writeByte(aFieldCode);
		stream.writeByte((byte) 41);
		stream.writeShortArray(aValue);
	}

	public void writeByteArrayField(byte aFieldCode, byte[] aValue) {
		stream.writeByte(aFieldCode);
		stream.writeByte((byte) 61);
		stream.writeByteArray(aValue);
	}

	public void writeByteField(byte aFieldCode, byte aValue) {
		stream.writeByte(aFieldCode);
		stream.writeByte((byte) 2);
		stream.writeByte(aValue);
	}

	/**
	 * Always rewinds first, so a stream is written or read from its start.
	 */
	public TaggedBuffer(ByteStream aStream, boolean aIsSaving) {
		this.stream = aStream;
		stream.reset();
		if (aIsSaving) {
			int magic = 1494512278;
			aStream.writeInt(magic);
			this.magic = magic;
		} else {
			magic = aStream.readInt();
		}
	}

	public void skipNext() {
		byte id = stream.readByte();
		skipField(id);
	}

	private void skipField(byte aFieldId) {
		int res = sizeOf(aFieldId);
		stream.skip(res);
	}

	/**
	 * On a tag mismatch the value is skipped by its actual tag and false is returned, leaving the
	 * cursor at the next field; the read methods then return null, false, -128, 0 or the type's
	 * MIN_VALUE.
	 */
	private boolean expectType(byte aType) {
		byte id = stream.readByte();
		if (id == aType)
			return true;
		System.out.println("Failed to get field with id: " + 0 + ", type is not " + aType + " but " + id);
		skipField(id);
		return false;
	}

	public short[] readShortArrayField() {
		return expectType((byte) 41) ? stream.readShortArray() : null;
	}

	public int[] readIntArrayField() {
		return expectType((byte) 46) ? stream.readIntArray() : null;
	}

	public String[] readStringArrayField() {
		return expectType((byte) 56) ? stream.readStringArray() : null;
	}

	public byte[] readBytesField() {
		return expectType((byte) 61) ? stream.readBytes() : null;
	}

	public boolean readBooleanField() {
		return expectType((byte) 1) ? stream.readBoolean() : false;
	}

	public byte readByteField() {
		return expectType((byte) 2) ? stream.readByte() : (byte) 128;
	}

	public char readCharField() {
		return expectType((byte) 57) ? stream.readChar() : 0;
	}

	public int readIntField() {
		return expectType((byte) 16) ? stream.readInt() : Integer.MIN_VALUE;
	}

	public long readLongField() {
		return expectType((byte) 31) ? stream.readLong() : Long.MIN_VALUE;
	}

	public String readStringField() {
		return expectType((byte) 36) ? stream.readString() : null;
	}

	public void readObjectField(TaggedVisitor aVisitor, boolean aLoading) {
		if (!expectType((byte) 62))
			return;
		int nestedLength = stream.readInt();
		readFields(aVisitor, nestedLength, aLoading);
	}

	/**
	 * Returns 0 at the region limit, so 0 doubles as the end marker and field ids must be nonzero.
	 */
	public byte readTypeBefore(int aUpTo) {
		return stream.getPosition() >= aUpTo ? (byte) 0 : stream.readByte();
	}

	// Number of bytes to skip for a value of the given type; length-prefixed types consume their prefix here.
	private int sizeOf(byte type) {
		// Tags fall in ranges: 16 (int) lands in 16..25, so 4 bytes are skipped; 36 (string) reads
		// a short length; 56 walks each string itself and returns 0; 57 reads a 1-byte length; 61
		// to 63 read a 4-byte length.
		int result;
		if (type <= 5)
			result = 1;
		else if (type <= 10)
			result = 2;
		else if (type <= 15)
			result = 3;
		else if (type <= 25)
			result = 4;
		else if (type <= 30)
			result = 6;
		else if (type <= 35)
			result = 8;
		else if (type <= 40) {
			int len = stream.readShort();
			result = len != -1 ? len : 0;
		} else if (type <= 45) {
			int len = stream.readInt();
			result = len != -1 ? len * 2 : 0;
		} else if (type <= 50) {
			int l = stream.readInt();
			result = l != -1 ? l * 4 : 0;
		} else if (type <= 55) {
			int l = stream.readInt();
			result = l != -1 ? l * 8 : 0;
		} else if (type == 56) {
			int l = stream.readInt();
			for (int i = 0; i < l; i++) {
				int sublen = stream.readShort();
				if (sublen != -1)
					stream.skip(sublen);
			}
			result = 0;
		} else if (type == 57) {
			result = stream.readByte();
		} else {
			int l = stream.readInt();
			result = l != -1 ? l : 0;
		}
		return result;
	}

	/**
	 * aUpTo is a byte count from the current cursor. If visitField does not move the cursor,
	 * skipNext reads the tag and skips the value, so each pass moves forward.
	 */
	private void readFields(TaggedVisitor aVisitor, int aUpTo, boolean aLoading) {
		int next = stream.getPosition() + aUpTo;
		byte type = readTypeBefore(next);
		while (type != 0) {
			int pos = stream.getPosition();
			aVisitor.visitField(this, type, aLoading);
			if (stream.getPosition() == pos)
				skipNext();
			type = readTypeBefore(next);
		}
	}

	/**
	 * Skips the total size, reports the count, then visits the elements; a size of 0, which is
	 * what a null element is written as, means no visitor is requested for that element.
	 */
	public void readArrayField(byte aId, ArrayVisitor aArray, boolean aLoading) {
		if (!expectType((byte) 63))
			return;
		stream.skip(4);
		int count = stream.readInt();
		aArray.visitArray(aId, count, aLoading);
		for (int i = 0; i < count; i++) {
			int size = stream.readInt();
			if (size > 0) {
				TaggedVisitor elemVisitor = aArray.getItemVisitor(aId, i, aLoading);
				readFields(elemVisitor, size, aLoading);
			}
		}
	}

	public boolean matchesMagic(int aMagic) {
		return magic == aMagic;
	}

	/**
	 * Top-level counterpart of readTypeBefore: it gives 0 once the whole buffer is consumed.
	 */
	public byte readNextType() {
		return stream.isAtEnd() ? 0 : stream.readByte();
	}
}
