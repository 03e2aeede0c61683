package core;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * An open zip, read entry by entry.
 */
public class AdaptiveSource {
	private final ZipInputStream zip;

	public AdaptiveSource(InputStream stream) {
		zip = new ZipInputStream(stream);
	}

	/**
	 * @return the next file entry, or null after the last one or when the zip cannot be read
	 */
	public PackEntry nextEntry() {
		try {
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				if (!entry.isDirectory())
					return new PackEntry(zip, entry.getName());
			}
		} catch (IOException e) {
			System.out.println("AdaptiveSource: cannot read zip: " + e.getMessage());
		}
		return null;
	}

	public void close() {
		try {
			zip.close();
		} catch (IOException e) {
		}
	}
}
