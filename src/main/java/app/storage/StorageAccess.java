package app.storage;

/**
 * What the app may do with its storage root.
 */
public enum StorageAccess {
    READ_WRITE,
    READ_ONLY,
    UNREADABLE;
}
