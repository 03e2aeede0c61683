/*
 * A list-style answer holds one of two forms: option strings with per-slot index and flag bytes,
 * or a single text plus a mode byte. The serializer writes only one of these forms. When the
 * arrays are absent, the query methods fall back to the text or the mode. Modes 1 and 2 make the
 * formatted key count as text, and mode 2 also marks every slot as flagged.
 */
package app.survey;

import app.lang.Alphabet;

import app.settings.TaggedBuffer;

public class ListAnswer extends Answer {
    private byte mode;
    private String[] options;
    private byte[] selectedFlags;
    private byte[] selectedIndexes;
    private String text;

    // Replaces spaces with underscores and converts the first character.
    private String formatKey(String str, Alphabet alphabet) {
        String replace = str.replace(' ', '_');
        // An empty string throws StringIndexOutOfBoundsException here.
        char charAt = replace.charAt(0);
        char converted = alphabet.toUpper(charAt);
        // If toUpper leaves the character unchanged, the underscored string is returned as is.
        if (charAt == converted) {
            return replace;
        }
        return converted + replace.substring(1);
    }

    // -1 means no option, -2 means the formatted key.
    private String lookupOption(int i, String str, Alphabet alphabet) {
        if (i == -1) {
            return null;
        }
        if (i == -2) {
            return formatKey(str, alphabet);
        }
        // Any other entry indexes options directly, so it must lie within the array.
        return this.options[i];
    }

    @Override
    public int getKind() {
        return 4;
    }

    @Override
    public void visitField(TaggedBuffer taggedBuffer, byte b, boolean z) {
        if (b == 1) {
            this.options = taggedBuffer.readStringArrayField();
        } else if (b == 2) {
            this.selectedIndexes = taggedBuffer.readBytesField();
        } else if (b == 3) {
            this.selectedFlags = taggedBuffer.readBytesField();
        } else if (b == 4) {
            this.text = taggedBuffer.readStringField();
        } else if (b == 5) {
            this.mode = taggedBuffer.readByteField();
        }
    }

    @Override
    public void visitObject(TaggedBuffer taggedBuffer, boolean z) {
        // When z is true, nothing is written.
        if (!z) {
            // Once index bytes exist, options, indexes and flags are written as a group and text
            // and mode are skipped, so the two forms never both appear in the output.
            if (this.selectedIndexes != null) {
                taggedBuffer.writeStringArrayField((byte) 1, this.options);
                taggedBuffer.writeByteArrayField((byte) 2, this.selectedIndexes);
                taggedBuffer.writeByteArrayField((byte) 3, this.selectedFlags);
                return;
            }
            String str = this.text;
            if (str != null) {
                taggedBuffer.writeStringField((byte) 4, str);
            }
            byte b = this.mode;
            // Only positive modes are written; an unread mode field stays 0.
            if (b > 0) {
                taggedBuffer.writeByteField((byte) 5, b);
            }
        }
    }

    public String getDefaultText(String str, Alphabet alphabet) {
        String str2 = this.text;
        if (str2 != null) {
            return str2;
        }
        byte b = this.mode;
        if (b == 1 || b == 2) {
            return formatKey(str, alphabet);
        }
        return null;
    }

    public String getOption(int i, String str, Alphabet alphabet) {
        if (this.options == null) {
            return getDefaultText(str, alphabet);
        }
        // options and selectedIndexes are written together, so a set options array implies the
        // index array. i picks the slot whose byte then picks the option.
        return lookupOption(this.selectedIndexes[i], str, alphabet);
    }

    public boolean hasText() {
        if (this.text != null) {
            return true;
        }
        byte b = this.mode;
        if (b == 1 || b == 2) {
            return true;
        }
        return false;
    }

    public boolean isFlagged(int i) {
        byte[] bArr = this.selectedFlags;
        if (bArr == null) {
            // Without flag bytes, every slot counts as flagged in mode 2 and none are flagged
            // otherwise.
            return isMultiChoice();
        }
        return bArr[i] != 0;
    }

    public boolean isMultiChoice() {
        return this.mode == 2;
    }

    public boolean isSelected(int i) {
        byte[] bArr = this.selectedIndexes;
        if (bArr == null) {
            return hasText();
        }
        // Only -1 means unselected; -2, the formatted key, counts as selected.
        return bArr[i] != -1;
    }
}
