/*
 * Reading a tagged array first reports its element count here, then asks for one visitor per
 * non-empty element.
 */
package app.settings;

public interface ArrayVisitor {

	TaggedVisitor getItemVisitor(byte aFieldId, int aElemId, boolean aIsSaving);

	void visitArray(byte aId, int aCount, boolean aIsSaving);
}
