package app.puzzle.words;

import java.util.Random;

import app.dictionary.Dictionary;

/**
 * A CountingSource that always searches page by page; the words it finds are reported without
 * a dictionary position.
 */
public class DeviceInfo extends CountingSource {

	public DeviceInfo(Dictionary dictionary, Random random) {
		super(dictionary, random);
	}

	@Override
	public void setPagedMode(boolean paged) {
		super.setPagedMode(true);
	}
}
