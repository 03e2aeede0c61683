/*
 * Switches the singleton LanguageManager to Czech and then to an unknown code, checking the Czech
 * spec's encoding round trip and the fallback to English.
 */
package app.lang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Switching the game language, as the dictionary list does, and the rules a language spec carries. */
public class LanguageManagerTest {

    @Test
    public void czechSpecKeepsItsLettersThroughItsCharset() {
        LanguageManager.getInstance().setLangCode("cs");
        Alphabet spec = LanguageManager.getInstance().getCurrentSpec();
        assertEquals("cs", LanguageManager.currentLangCode());
        assertTrue(spec.getAlphabet().indexOf('ř') >= 0);
        byte[] bytes = spec.encode("řeřicha");
        // One byte per letter: the seven letters of the word, both 'ř' included, give seven bytes.
        assertEquals(7, bytes.length);
        assertEquals("řeřicha", spec.decodeAll(bytes));
        assertArrayEquals(bytes, LanguageManager.getInstance().findSpec("cs").encode("řeřicha"));
    }

    @Test
    public void unknownCodeFallsBackToEnglish() {
        LanguageManager.getInstance().setLangCode("xx");
        // The current code reads back as English, the same answer resolveLangCode gives for the
        // unknown code.
        assertEquals("en", LanguageManager.currentLangCode());
        assertEquals("en", LanguageManager.getInstance().resolveLangCode("xx"));
    }
}
