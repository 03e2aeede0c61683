package util;

/**
 * The user names the server gives are kept as the server encodes them. Their encoding is not
 * known here, so none is decoded: decode gives null, which IdentificationManager takes as no
 * readable name (the default servers are used).
 */
public class TextCodec {
	public static String decode(String text) {
		return null;
	}
}
