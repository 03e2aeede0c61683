/*
 * Callbacks a TaggedBuffer uses: visitObject writes an object's fields, and visitField handles one
 * field id being read.
 */
package app.settings;

public interface TaggedVisitor {

	void visitField(TaggedBuffer aBuffer, byte aFieldId, boolean aIsSaving);

	void visitObject(TaggedBuffer aBuffer, boolean aIsSaving);
}
