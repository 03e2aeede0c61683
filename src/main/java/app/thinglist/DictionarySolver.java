package app.thinglist;

import app.book.DatabaseListener;
import app.dictionary.Dictionary;
import app.puzzle.ui.GridCell;
import app.puzzle.ui.ListState;
import app.puzzle.ui.PuzzleType;
import app.puzzle.ui.ResultListener;
import app.puzzle.ui.SearchResults;
import app.puzzle.ui.WordItem;
import app.puzzle.ui.WordListener;
import app.puzzle.ui.WordSelection;
import app.puzzle.words.WordSourceBase;
import app.server.ServerBridge;

import java.util.ArrayList;

/**
 * The crossword helper's solver session on the loaded dictionary: each search runs over its words
 * and clues, and the results go, a page at a time, to the helper view set up on this session.
 * Crossword: the pattern's letters in place, '?' any letter. Anagram: the same letters in any
 * order ('?' any letter). Codeword: equal digits are equal letters, different digits different
 * letters. Clue: words (of the pattern, if one is given) whose clue holds every word of the hint.
 * Cryptic: words of the pattern whose clue holds a word of the hint (with the order toggle, the
 * hint's words in order).
 */
public class DictionarySolver extends ServerBridge implements SolverSession {
    private final Dictionary dictionary;
    private final PuzzleType type;
    private final ArrayList hosts = new ArrayList();
    private WordListener view;
    private ArrayList matches = new ArrayList();
    private int delivered;

    /** type: the one kind of search of a helper opened for matches; null: the helper's type choice. */
    public DictionarySolver(Dictionary dictionary, PuzzleType type) {
        this.dictionary = dictionary;
        this.type = type;
    }

    /** The helper view set up on this session is the one the results go to. */
    @Override
    public void addListener(DatabaseListener listener) {
        super.addListener(listener);
        if (listener instanceof WordListener) {
            view = (WordListener) listener;
        }
    }

    @Override
    public void search(String dictionaryName, String language, int offset, String pattern, String hint, int minCount, int limit, GridCell filter) {
        matches = new ArrayList();
        PuzzleType type = this.type != null ? this.type : new HelpState().getType();
        String answer = pattern.replace("-", "").toLowerCase();
        String[] hints = hint == null || hint.trim().length() == 0 ? new String[0] : hint.toLowerCase().trim().split(" ");
        for (WordSourceBase.Table table : dictionary.getPrimaryTables()) {
            if (answer.length() > 0 && table.length != answer.length()) {
                continue;
            }
            for (int i = 0; i < table.getCount(); i++) {
                String word = dictionary.getLanguageInfo().decodeAll(table.wordAt(i));
                // Clues are read only for the searches that look into them, and for the words found.
                boolean byClue = type == PuzzleType.CLUE || type == PuzzleType.CRYPTIC;
                String clue = byClue ? dictionary.resolveText(table.wordIndex(i), true) : null;
                if (fits(type, word, clue == null ? "" : clue.toLowerCase(), answer, hints, filter)) {
                    matches.add(new Match(word, byClue ? clue : dictionary.resolveText(table.wordIndex(i), true)));
                }
            }
        }
        delivered = Math.min(offset, matches.size());
        SearchResults results = nextPage(minCount);
        if (view != null) {
            view.onWordsLoaded(results);
        }
    }

    /** Whether a word (and its clue) answers the search of the helper's type. */
    private boolean fits(PuzzleType type, String word, String clue, String answer, String[] hints, GridCell filter) {
        switch (type) {
            case ANAGRAM:
                return sameLetters(word, answer);
            case CODEWORD:
                return fitsCode(word, answer) && (hints.length == 0 || fitsCode(word, hints[0]));
            case CLUE:
                return (answer.length() == 0 || fitsPattern(word, answer)) && countIn(clue, hints, false) == hints.length;
            case CRYPTIC:
                return fitsPattern(word, answer) && (hints.length == 0 || countIn(clue, hints, filter != null && filter.ordered) > 0);
            default:
                return fitsPattern(word, answer);
        }
    }

    /** How many of the hint words the clue holds; ordered: each after the one before. */
    private static int countIn(String clue, String[] hints, boolean ordered) {
        int from = 0;
        int found = 0;
        for (String h : hints) {
            int at = clue.indexOf(h, ordered ? from : 0);
            if (at >= 0) {
                found++;
                from = at + h.length();
            }
        }
        return found;
    }

    private static boolean fitsPattern(String word, String pattern) {
        if (word.length() != pattern.length()) {
            return false;
        }
        for (int i = 0; i < word.length(); i++) {
            if (pattern.charAt(i) != '?' && pattern.charAt(i) != word.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    private static boolean sameLetters(String word, String letters) {
        if (word.length() != letters.length()) {
            return false;
        }
        StringBuilder left = new StringBuilder(word);
        int wild = 0;
        for (int i = 0; i < letters.length(); i++) {
            char c = letters.charAt(i);
            int at = left.indexOf(String.valueOf(c));
            if (c == '?') {
                wild++;
            } else if (at < 0) {
                return false;
            } else {
                left.deleteCharAt(at);
            }
        }
        return left.length() == wild;
    }

    /** Equal digits stand for equal letters and different digits for different ones; letters stay. */
    private static boolean fitsCode(String word, String code) {
        if (word.length() != code.length()) {
            return false;
        }
        for (int i = 0; i < code.length(); i++) {
            char c = code.charAt(i);
            if (c == '?') {
                continue;
            }
            if (!Character.isDigit(c) && c != word.charAt(i)) {
                return false;
            }
            for (int j = 0; j < i && Character.isDigit(c); j++) {
                if (Character.isDigit(code.charAt(j)) && (code.charAt(j) == c) != (word.charAt(j) == word.charAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    private SearchResults nextPage(int count) {
        SearchResults results = new SearchResults();
        int end = count > 0 ? Math.min(matches.size(), delivered + count) : matches.size();
        for (int i = delivered; i < end; i++) {
            results.words.add(matches.get(i));
        }
        delivered = end;
        return results;
    }

    @Override
    public void loadMore(String dictionaryName, String language, int page, String pattern, String hint, int minCount, int limit, GridCell filter, SearchResults results) {
        if (view != null) {
            view.onWordsAdded(nextPage(minCount));
        }
    }

    /** The words and clues are those of the loaded dictionary, whatever the language asked. */
    @Override
    public void loadLanguage(String dictionaryName, String language) {
    }

    @Override
    public void loadRegion(String country, String language) {
    }

    /** A dictionary word has no clue list of its own (its clue count is 0): the list is empty. */
    @Override
    public void load(String dataSource, String language, ListState state, GridCell filter) {
        for (int i = 0; i < hosts.size(); i++) {
            ((ThingHost) hosts.get(i)).setItems(new ArrayList());
        }
    }

    @Override
    public void addListener(ThingHost host) {
        hosts.add(host);
    }

    @Override
    public void saveState(String user, String date, boolean complete, String key, String state, String type) {
    }

    @Override
    public void startPuzzle(String user, String date, int downloadID, String point, String section, int type, int position, app.puzzle.ui.GridCell pos) {
    }

    @Override
    public void startGame(String user, String date, int downloadID, String point, String section, int type, int position, app.puzzle.ui.GridCell pos, WordSelection info) {
    }

    @Override
    public void setCallback(ResultListener callback) {
    }

    @Override
    public void openWord(String user, String language, int dictionaryId, int wordId, String word) {
    }

    @Override
    public void saveWord(String user, String word) {
    }

    @Override
    public void removeWord(String user, String word) {
    }

    /**
     * A word found. Its description (the narrow column beside it, a word type where a word list
     * has one) is blank; its clue is the definition the dictionary keeps (Details).
     */
    private static class Match implements WordItem {
        private final String word;
        private final boolean clued;

        Match(String word, String clue) {
            this.word = word;
            this.clued = clue != null && clue.length() > 0;
        }

        public String getWord() {
            return word;
        }

        public String getDescription() {
            return " ";
        }

        public boolean hasDefinition() {
            return clued;
        }

        public int getClueCount() {
            return 0;
        }

        public boolean hasLanguage() {
            return false;
        }

        public int getLanguage() {
            return 0;
        }

        public int getMode() {
            return 0;
        }

        public String getShortTitle() {
            return word;
        }
    }
}
