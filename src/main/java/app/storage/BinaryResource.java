package app.storage;

/**
 * A read-only file the platform opens from its assets, such as a csv file of a pack.
 */
public interface BinaryResource {
}
