package core;

import app.bonus.Bonus;
import app.book.ItemCatalog;
import app.book.QuizPack;

import java.io.File;

/**
 * Folders and the names of pack files.
 */
public class FileHelper {

	public static void ensureDir(String path) {
		new File(path).mkdirs();
	}

	public static void deleteRecursive(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children)
				deleteRecursive(child);
		}
		file.delete();
	}

	/**
	 * The zip of a pack: "p" and the id, with the substitution code after an underscore when one
	 * is given (subst >= 0). Pack 4001100 gives "p4001100.zip".
	 */
	public static String formatFileId(int id, int subst) {
		return subst < 0 ? "p" + id + ".zip" : "p" + id + "_" + subst + ".zip";
	}

	/**
	 * The server folder of a pack: prefix, then "Zips/" for quiz packs, which are unpacked into a
	 * pack folder, then the catalog code of the pack id, as in "/Resources/Zips/QZ".
	 */
	public static String getResourcePath(String prefix, Bonus pack, int packId) {
		return prefix + (pack instanceof QuizPack ? "Zips/" : "") + ItemCatalog.getCodePrefix(packId);
	}
}
