package app.data;

/**
 * A file carried inside a dictionary, such as a picture or a key.
 */
public class MediaFile {
	public byte[] data;

	public MediaFile(byte[] data) {
		this.data = data;
	}
}
