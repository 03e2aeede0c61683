/*
 * Holds a list of words with a one-byte flag per word and a count of leading words in use,
 * serialized as tagged fields: id 1 words, id 2 count, id 3 flags. visitObject writes only the
 * flags when isOutput is set and otherwise the words and count, and visitField reads each back by
 * its id.
 */
package app.words;

import app.settings.TaggedBuffer;

import app.survey.Answer;
import app.survey.Answerable;

public class WordStatusList extends Answer implements Answerable {
  protected String[] words;

  protected byte[] flags;

  byte count;

  @Override
  public int getKind() {
    return 3;
  }

  /**
   * True only when each of the first count flags is nonzero; with count 0 it is true.
   */
  @Override
  public boolean isAnswered() {
    for (int i = 0; i < count; i++) {
      if (flags[i] == 0) {
        return false;
      }
    }
    return true;
  }

  @Override
  public void visitField(final TaggedBuffer buffer, final byte elementId, final boolean isOutput) {
    if (elementId == 1) {
      words = buffer.readStringArrayField();
      // Reading words starts a zeroed flag array of matching length, which a later id 3 field
      // replaces.
      flags = new byte[words.length];
    } else if (elementId == 2) {
      count = buffer.readByteField();
    } else if (elementId == 3) {
      flags = buffer.readBytesField();
    }
  }

  /**
   * With count 2 and words cat, dog, owl this returns "cat, dog"; with count 0 it returns an empty
   * string.
   */
  @Override
  public String getTitle2() {
    if (count == 1) {
      return words[0];
    }
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < count; i++) {
      if (i > 0) {
        result.append(", ");
      }
      result.append(words[i]);
    }
    return result.toString();
  }

  /**
   * Setting the first count flags to 1 makes isAnswered true.
   */
  @Override
  public void reset() {
    for (int i = 0; i < count; i++) {
      flags[i] = 1;
    }
  }

  @Override
  public void visitObject(final TaggedBuffer buffer, final boolean isOutput) {
    if (isOutput) {
      buffer.writeByteArrayField((byte) 3, flags);
    } else {
      buffer.writeStringArrayField((byte) 1, words);
      buffer.writeByteField((byte) 2, count);
    }
  }

  public String[] getWords() {
    return words;
  }

  public int getCount() {
    return count;
  }

  /**
   * Unlike isAnswered, this counts across the whole flags array, not just the first count entries.
   */
  public int countFlagged() {
    int result = 0;

    for (byte flag : flags) {
      if (flag == 1) {
        result++;
      }
    }
    return result;
  }

  public boolean findUnflagged() {
    for (int i = count; i < flags.length; i++) {
      if (flags[i] == 1) {
        return true;
      }
    }
    return false;
  }

  public boolean isBelowCount(int i) {
    return i < count;
  }

  public boolean isBelowCountObject(Object t) {
    return (int) t < count;
  }

  public void setFlag(int index, boolean newFlag) {
    flags[index] = (newFlag ? (byte) 1 : (byte) 0);
  }

  /**
   * Only the value 1 counts, so other nonzero values, which isAnswered accepts, read as not
   * flagged.
   */
  public boolean isFlagged(int i) {
    return flags[i] == 1;
  }
}
