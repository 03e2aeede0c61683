package app.storage;

import java.io.IOException;

/**
 * A read-only file the platform opens from its assets, such as a csv file of a pack.
 */
public interface BinaryResource {
    /**
     * Reads up to buffer.length bytes into buffer.
     *
     * @return the number of bytes read, or -1 at the end of the file
     */
    int read(byte[] buffer) throws IOException;

    void close();
}
