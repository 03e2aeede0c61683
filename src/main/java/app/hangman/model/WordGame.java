package app.hangman.model;

import app.book.PackBody;
import app.settings.TaggedVisitor;

/**
 * A hangman pack entry: its words, one WordState per level of the pack data.
 */
public class WordGame extends PackBody {

    @Override
    public TaggedVisitor getItemVisitor(byte name, int index, boolean isSmall) {
        TaggedVisitor visitor = super.getItemVisitor(name, index, isSmall);
        // The full form creates the words; the small form reads into the words already there.
        if (visitor == null && name == 2) {
            if (!isSmall)
                slots[index] = new WordState(index);
            return slots[index];
        }
        return visitor;
    }
}
