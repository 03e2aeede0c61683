/*
 * Points the resource accessor at the test activity's raw resources, loads the selected built-in
 * English dictionary, and searches its primary tables for words matching a five-letter pattern.
 * Each match must fit the pattern, carry an index whose hundred-thousands digit marks a
 * five-letter word, and resolve to a clue longer than three characters.
 */
package app.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import app.advert.AppHost;
import app.android.AndroidResourceAccessor;
import app.download.Downloader;
import app.lang.Alphabet;
import app.lang.LanguageManager;
import app.puzzle.words.WordSourceBase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The built-in dictionary (raw resource "dictionary") loads and gives words for a pattern, with clues. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {

    @Test
    public void builtInDictionaryAnswersAPatternWithAClue() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AndroidResourceAccessor.resourceIds = name -> activity.getResources().getIdentifier(name, "raw", activity.getPackageName());
        AppHost.initialize(new AndroidResourceAccessor(activity));

        // As the dictionary page loads the built-in dictionary: the selected one, read on this (UI) thread.
        Dictionary dictionary = DictionaryManager.getInstance().getSelected();
        // A one-element array lets the anonymous listener set the flag from inside; run() executes
        // the loader on this thread rather than starting a new one.
        boolean[] complete = new boolean[1];
        new DictionaryLoader(Downloader.instance.openBuiltIn("en", dictionary.getArchiveName(), 0), new DictionaryListener() {
            public void onIndexChanged(int index) {}
            public void onLoadFailed() {}
            public void onLoadComplete() { complete[0] = true; }
            public void onLoadMessage(String found, String expected, Object request) {}
        }, LanguageManager.getInstance().findSpec("en")).run();
        assertTrue(complete[0]);
        assertSame(dictionary, DictionaryManager.getInstance().getCurrentDictionary());

        // A word source's pattern: the letters of crossing words, '?' for open cells.
        Alphabet alphabet = dictionary.getLanguageInfo();
        byte[] pattern = alphabet.encode("?a??e");
        int found = 0;
        for (WordSourceBase.Table table : dictionary.getPrimaryTables()) {
            // findMatch gives the position of a match or -1; searching again from i + 1 moves past
            // the match just found.
            for (int i = table.findMatch(pattern, 0); i != -1; i = table.findMatch(pattern, i + 1)) {
                String word = alphabet.decodeAll(table.wordAt(i));
                assertTrue(word, word.matches("[a-z]a[a-z]{2}e"));
                int index = table.wordIndex(i);
                // For index 412345, 1 + 412345 / 100000 is 5, so any index from 400000 to 499999
                // passes.
                assertEquals(5, 1 + index / 100000);
                assertTrue(word, dictionary.resolveText(index, true).length() > 3);
                found++;
            }
        }
        assertTrue("words like ?a??e: " + found, found >= 5);
    }
}
