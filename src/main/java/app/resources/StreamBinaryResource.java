/*
 * Reads a binary resource through the buffered stream it is handed: read passes each call straight
 * to the stream, and close shuts it.
 */
package app.resources;

import app.storage.BinaryResource;

import java.io.BufferedInputStream;
import java.io.IOException;

/**
 * A binary resource read from an open stream, which it owns.
 */
public class StreamBinaryResource implements BinaryResource {
    private final BufferedInputStream stream;
    private final boolean fromAssets;

    public StreamBinaryResource(BufferedInputStream stream, boolean fromAssets) {
        this.stream = stream;
        this.fromAssets = fromAssets;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        // Gives the count of bytes read, or -1 at the stream's end.
        return stream.read(buffer);
    }

    @Override
    public void close() {
        // An IOException on closing is swallowed, so close never throws.
        try {
            stream.close();
        } catch (IOException e) {
        }
    }
}
