/*
 * Abstract base for answer objects: a TaggedVisitor that also reports an integer kind code.
 */
package app.survey;

import app.settings.TaggedVisitor;

public abstract class Answer implements TaggedVisitor {
    public abstract int getKind();
}
