package app.puzzle.ui;

import java.util.ArrayList;

import app.advert.AppHost;
import app.advert.ColorName;
import app.dictionary.Dictionary;
import app.graphics.Canvas2;
import app.graphics.Placement;
import app.graphics.Renderer;
import app.hangman.ui.Component;
import app.lang.Alphabet;
import app.puzzle.words.WordSourceBase;
import app.zenrino.Callbacks;
import ui.scroll.ListScrollView;

/**
 * The list of the matches window: the dictionary words that fit a codeword pattern. A tapped
 * word goes to the game screen as a GameEvent; the screen keeps it as the pending word until it
 * shows again.
 */
public class WordBuffer extends ListScrollView {
	private final Callbacks screen;
	private final PuzzleListener2 engine;
	private final ArrayList<String> words = new ArrayList<String>();
	private final Canvas2 font;
	private String pendingWord;
	private String selectedWord;

	public WordBuffer(Component parent, Callbacks screen, PuzzleListener2 engine) {
		super(parent);
		this.screen = screen;
		this.engine = engine;
		font = AppHost.instance.createPaint();
		font.setVerticalAlign(Placement.CENTER);
		font.setColor(ColorName.TEXT);
		font.setFontSize(getItemSize() * 2 / 3);
	}

	/**
	 * Fills the list with the words that fit pattern: its first word.length() characters are the
	 * word's cells (a letter is known, a digit an open cell, the same digit the same letter), the
	 * characters after them are letters no open cell can have.
	 */
	public void search(int puzzleId, int progressId, String word, String pattern, int difficulty, GameConfig options) {
		words.clear();
		if (options.enabled && engine.getDictionary() != null) {
			words.addAll(findMatches(engine.getDictionary(), pattern, word.length()));
		}
		resetScroll();
	}

	/** The words of the dictionary that fit the pattern (see search). */
	public static ArrayList<String> findMatches(Dictionary dictionary, String pattern, int length) {
		ArrayList<String> result = new ArrayList<String>();
		WordSourceBase.Table[] tables = dictionary.getPrimaryTables();
		if (tables == null || pattern.length() < length) {
			return result;
		}
		Alphabet alphabet = dictionary.getLanguageInfo();
		String cells = pattern.substring(0, length).toLowerCase();
		String excluded = pattern.substring(length).toLowerCase();
		for (WordSourceBase.Table table : tables) {
			if (table == null || table.length != length) {
				continue;
			}
			for (int i = 0; i < table.getCount(); i++) {
				String candidate = alphabet.decodeAll(table.wordAt(i));
				if (fits(candidate.toLowerCase(), cells, excluded)) {
					result.add(candidate);
				}
			}
		}
		return result;
	}

	private static boolean fits(String word, String cells, String excluded) {
		char[] byDigit = new char[10];
		for (int i = 0; i < cells.length(); i++) {
			char c = cells.charAt(i);
			char w = word.charAt(i);
			if (c >= '0' && c <= '9') {
				if (excluded.indexOf(w) != -1 || cells.indexOf(w) != -1) {
					return false;
				}
				if (byDigit[c - '0'] == 0) {
					// Different digits stand for different letters.
					for (char other : byDigit) {
						if (other == w) {
							return false;
						}
					}
					byDigit[c - '0'] = w;
				} else if (byDigit[c - '0'] != w) {
					return false;
				}
			} else if (c != w) {
				return false;
			}
		}
		return true;
	}

	public String getPendingWord() {
		return pendingWord;
	}

	public void setPendingWord(String word) {
		pendingWord = word;
	}

	/** The word last tapped in the list (null: none). */
	public void setSelectedWord(String word) {
		selectedWord = word;
		pendingWord = word;
	}

	@Override
	protected int getItemCount() {
		return words.size();
	}

	@Override
	public int getItemSize() {
		return AppHost.instance.getDisplay().scale(40);
	}

	@Override
	protected void drawItem(Renderer g, int i, int y) {
		String word = words.get(i);
		font.setColor(word.equals(selectedWord) ? ColorName.HIGHLIGHT : ColorName.TEXT);
		g.drawText(word, left + AppHost.instance.getDisplay().scale(8), y + getItemSize() / 2, font);
	}

	@Override
	public void placeItem(int index, int dx, int dy) {
		selectedWord = words.get(index);
		screen.onEvent(new GameEvent(selectedWord));
	}
}
