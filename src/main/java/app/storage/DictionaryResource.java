package app.storage;

/**
 * A dictionary or pack file the platform opens from its raw resources or assets.
 */
public interface DictionaryResource {
    /** The file's contents; the reader closes it. */
    java.io.InputStream getStream();
}
