/*
 * End-to-end tests that drive the running MIDlet with Emulator key presses and read its state back
 * by reflection, get for fields and call for methods. Emulator.start() runs before each test.
 * lookUpHaus types and opens the "haus" article, and select walks the article's word selection;
 * tests then check the article text, the way back to the main screen, references into the other
 * direction, the nearest-headword fallback and the trial notice after many reads.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.Emulator.call;
import static unnamed.Emulator.get;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Looking a word up and reading its article, in the running MIDlet. */
class ArticleTest {

    @BeforeEach
    void start() throws Exception {
        Emulator.start();
    }

    /** Types "haus" on the keypad (multi-tap) and translates it. */
    static void lookUpHaus() throws Exception {
        // Multi-tap on the standard keypad: 4 twice gives h, 2 once gives a, 8 twice gives u, and
        // 7 four times gives s.
        Emulator.press('4', '4', '2', '8', '8', '7', '7', '7', '7');
        // The pause lets the last pending tap settle, so the buffer reads the full "haus" when it
        // is checked.
        Thread.sleep(1300);
        Emulator.settle();
        Object main = Emulator.current();
        assertEquals("haus", get(main, "queryBuffer").toString());
        // The entry selected in the list is the headword "Haus"; SOFT_LEFT then opens its article.
        assertEquals("Haus", call(main, "lookup", call(get(main, "pageView"), "getSelectedIndex")));
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.waitFor("TextInputScreen");
    }

    /** Moves the selection in the article to the word that starts so. */
    static void select(String start) throws Exception {
        Object view = get(Emulator.menu(), "screen");
        // Presses RIGHT at most 30 times and stops at the first selected word with the prefix.
        // String.valueOf turns a null selection into "null" so the loop keeps going instead of
        // throwing.
        for (int i = 0; i < 30 && !String.valueOf(call(view, "getSelectedWord")).startsWith(start); i++) {
            Emulator.press(Emulator.RIGHT);
        }
        assertTrue(String.valueOf(call(view, "getSelectedWord")).startsWith(start));
    }

    @Test
    void aTypedWordIsTranslatedIntoItsArticle() throws Exception {
        lookUpHaus();
        assertEquals("Beispielwörterbuch /Deutsch-Spanisch/Haus/la casa/nach Hause gehen – ir a /casa/→ casa",
                Emulator.viewText());
        // SOFT_RIGHT leads back to the main screen with the query kept and exactly one entry in
        // the recent lookups.
        Emulator.press(Emulator.SOFT_RIGHT);
        Object main = Emulator.waitFor("MainScreen");
        assertEquals("haus", get(main, "queryBuffer").toString());
        assertEquals(1, call(Emulator.type("RecentLookups"), "size"));
    }

    @Test
    void theDictionariesHeadingStaysOnItsOwnScreen() throws Exception {
        // Opening and leaving the dictionary catalog first must not change the heading of a later
        // article.
        DirectionsTest.openDirections();
        Emulator.press(Emulator.DOWN, Emulator.DOWN, Emulator.SOFT_RIGHT);
        Emulator.waitFor("DictionaryScreen");
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.waitFor("MainScreen");
        lookUpHaus();
        assertTrue(Emulator.viewText().startsWith("Beispielwörterbuch /Deutsch-Spanisch/Haus/"), Emulator.viewText());
    }

    @Test
    void aReferenceIsLookedUpInTheOtherDirectionAndTheKeysGoBackAndForth() throws Exception {
        lookUpHaus();
        // Following the "→ casa" reference opens the Spanish-German article. After that, key 1
        // goes back to the German one and key 7 forward again.
        select("→ casa");
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.waitFor("TextInputScreen");
        assertTrue(Emulator.viewText().startsWith("Diccionario de ejemplo /Español-Alemán/casa/das Haus/"), Emulator.viewText());
        Emulator.press('1');
        Emulator.waitFor("TextInputScreen");
        assertTrue(Emulator.viewText().contains("/Haus/la casa/"), Emulator.viewText());
        Emulator.press('7');
        Emulator.waitFor("TextInputScreen");
        assertTrue(Emulator.viewText().contains("/casa/das Haus/"), Emulator.viewText());
    }

    @Test
    void aWordNotInTheDictionaryLeadsBackToItsNearestHeadword() throws Exception {
        lookUpHaus();
        // "nach" is not a headword. Following it returns to the main screen with that query, and
        // the list selection lands on "Öl", the nearest headword.
        select("nach");
        Emulator.press(Emulator.SOFT_LEFT);
        Object main = Emulator.waitFor("MainScreen");
        assertEquals("nach", get(main, "queryBuffer").toString());
        assertEquals("Öl", call(main, "lookup", call(get(main, "pageView"), "getSelectedIndex")));
    }

    @Test
    void onceTheFreeArticlesAreReadTheTrialNoticeIsShown() throws Exception {
        Object decoder = call(Emulator.midlet, "getDecoder");
        // 130 reads cycling through indexes 0 to 19 use up the free articles, so the article shows
        // only its heading followed by the localized demo notice, compared with slashes removed.
        for (int i = 0; i < 130; i++) {
            call(decoder, "readString", i % 20, 1);
        }
        lookUpHaus();
        String text = Emulator.viewText().replace("/", "");
        assertEquals("Beispielwörterbuch Deutsch-Spanisch" + call(Emulator.type("Localization"), "getString", "IDS_STR_DEMO_DICT"), text);
    }
}
