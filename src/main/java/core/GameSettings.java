package core;

import app.advert.AppHost;
import app.resources.BaseResourceAccessor;
import app.resources.StreamBinaryResource;
import app.storage.BinaryResource;

import protocol.LineReader;
import protocol2.ReaderAdapter;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The files the storage reads: files on the device, the app's own resources (through the
 * platform's openBinaryResource), zips and text lines, and the downloader.
 */
public class GameSettings {
	public static GameSettings instance = new GameSettings();

	public PuzzleType createDownloader(DownloadListener listener) {
		return new PuzzleType(listener);
	}

	/**
	 * @return the opened zip, or null when the file cannot be opened
	 */
	public AdaptiveSource openZip(File file) {
		try {
			return new AdaptiveSource(new BufferedInputStream(new FileInputStream(file)));
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * A zip shipped with the app: the resource name in the "packs" folder, read whole. code and
	 * gameId name the catalog and game it is read for.
	 *
	 * @return the opened zip, or null when the app has no such resource or it cannot be read
	 */
	public AdaptiveSource openZipEntry(String code, String name, int gameId) {
		BinaryResource resource = openResource(name, "packs", 0);
		if (resource == null)
			return null;
		try {
			return new AdaptiveSource(new ByteArrayInputStream(readAll(resource)));
		} catch (IOException e) {
			return null;
		} finally {
			resource.close();
		}
	}

	/**
	 * The app's own resource name in folder; lang is the game whose folder csv files are read
	 * from (see openBinaryResource).
	 *
	 * @return the opened resource, or null when there is none
	 */
	public BinaryResource openResource(String name, String folder, int lang) {
		return ((BaseResourceAccessor)AppHost.instance).openBinaryResource(name, folder, lang);
	}

	/**
	 * @return the opened file, or null when it cannot be opened
	 */
	public BinaryResource openFile(String path) {
		try {
			return new StreamBinaryResource(new BufferedInputStream(new FileInputStream(path)), false);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Reads the whole input as text in the encoding and gives it line by line. The input is left
	 * open for its owner to close.
	 */
	public LineReader openLineReader(BinaryResource input, String encoding) throws IOException {
		return new ReaderAdapter(new BufferedReader(new InputStreamReader(new ByteArrayInputStream(readAll(input)), encoding)));
	}

	private static byte[] readAll(BinaryResource input) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = input.read(buffer)) > 0)
			bytes.write(buffer, 0, n);
		return bytes.toByteArray();
	}
}
