/*
 * Where a dictionary's data is kept, as stored through Dictionary.setStorage.
 */
package app.dictionary;

public enum StorageKind {
    BuiltIn,
    SDCard,
    Remote
}
