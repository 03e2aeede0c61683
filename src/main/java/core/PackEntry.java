package core;

import app.storage.BinaryResource;

import java.io.IOException;
import java.util.zip.ZipInputStream;

/**
 * One file inside a zip, read from the zip's stream. The zip (AdaptiveSource) owns the stream, so
 * closing an entry does nothing.
 */
public class PackEntry implements BinaryResource {
	private final ZipInputStream zip;
	private final String name;

	PackEntry(ZipInputStream zip, String name) {
		this.zip = zip;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int read(byte[] buffer) throws IOException {
		return zip.read(buffer);
	}

	public void close() {
	}
}
