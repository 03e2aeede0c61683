package app.resources;

import app.storage.DictionaryResource;

import java.io.BufferedInputStream;

/**
 * A dictionary or pack read from an open stream, which it owns.
 */
public class StreamDictionary implements DictionaryResource {
    private final BufferedInputStream stream;

    public StreamDictionary(BufferedInputStream stream) {
        this.stream = stream;
    }

    @Override
    public java.io.InputStream getStream() {
        return stream;
    }
}
