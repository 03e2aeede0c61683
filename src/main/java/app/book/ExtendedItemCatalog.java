package app.book;

import app.bonus.Bonus;
import app.config.AppSettings;
import app.settings.Settings;
import book.ChallengeEntry;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The catalog of the game types that CharTypes.usesExtendedCatalog names: the level-pack (book)
 * games. It keeps its items as every catalog does, and also names the chapters and sections of
 * its books in a language from the series names (mergeState), spreads each book's challenge count
 * of that language over its sections (setRecords), finds a book under the game id of each
 * language it has progress in (addBook), and updates the progress of those books once their
 * stored progress is read (flush).
 */
public class ExtendedItemCatalog extends ItemCatalog {
	/**
	 * The language the books were named in last, and the language of the challenge counts.
	 */
	private String language, recordsLanguage;
	private final ArrayList changedBooks = new ArrayList();

	public ExtendedItemCatalog(AppSettings set) {
		super(set);
	}

	/**
	 * Names the books of every extended catalog in the given language.
	 */
	public static void applyState(HashMap names, String language) {
		for (Object catalog : allCatalogs) {
			if (catalog instanceof ExtendedItemCatalog)
				((ExtendedItemCatalog) catalog).mergeState(names, language);
		}
	}

	/**
	 * @param names the series names (GameStorageManager.readSeriesNames), keyed by a book root's tag
	 */
	public void mergeState(HashMap names, String language) {
		this.language = language;
		if (names == null || items == null)
			return;
		for (Object item : items) {
			if (item instanceof Book) {
				Book book = (Book) item;
				// A book whose tree is not loaded yet, or that has no names, keeps its names.
				if (book.getRoot() != null && names.get(book.getRoot().getTagValue()) != null)
					book.assignSectionNames(names, descriptor.typeId, language);
			}
		}
	}

	/**
	 * True once the books are named in a language whose challenge counts have not been read.
	 */
	public boolean needsUpdate() {
		return language != null && !language.equals(recordsLanguage);
	}

	/**
	 * @param records the challenge counts (ChallengeEntry) of the current language
	 */
	public void setRecords(ArrayList records) {
		recordsLanguage = Settings.language;
		if (records == null)
			return;
		for (Object record : records) {
			ChallengeEntry entry = (ChallengeEntry) record;
			Bonus item = getItemById(entry.id);
			if (item instanceof Book && ((Book) item).getRoot() != null)
				((Book) item).distributeWidth(entry.count, false);
		}
	}

	public void addBook(int gameId, Book book) {
		itemsById.put(gameId, book);
		if (!changedBooks.contains(book))
			changedBooks.add(book);
	}

	public void flush() {
		for (Object book : changedBooks)
			((Book) book).updateProgress();
		changedBooks.clear();
	}
}
