/*
 * Checks the history list, the settings screen and what Exit stores, by driving the emulated
 * MIDlet with key presses and reading its objects through Emulator. Each test boots the MIDlet
 * again with Emulator.start, which returns only once the main screen is visible. lookUp is the
 * shared step: it types a query, translates it and returns to the main screen, so a test can line
 * up entries in the history. The last test starts twice on file-backed record stores: the first
 * run changes state and exits, and the second run reads that state back.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.Emulator.call;
import static unnamed.Emulator.get;

import java.io.File;

import org.junit.jupiter.api.Test;

/** The history and settings screens, and the state that Exit keeps for the next start. */
class HistorySettingsTest {

    /**
     * Types the keys as a query, translates it and goes back, so the main screen is current again
     * when this returns. Each char widens to its own code, so '4' is sent as 52, the MIDP key code
     * of the 4 key.
     */
    static void lookUp(String keys) throws Exception {
        for (char key : keys.toCharArray()) {
            Emulator.press(key);
        }
        // press only waits for the event queue; the pause gives the typed keys time to take effect
        // before Translate is pressed.
        Thread.sleep(1300);
        // The left soft key translates, opening the article in a TextInputScreen, and the right
        // soft key then closes it.
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.waitFor("TextInputScreen");
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitFor("MainScreen");
    }

    /**
     * Two lookups fill the history; the menu's entry 2 opens it, and each row shows the headword
     * with the direction in parentheses.
     */
    @Test
    void historyListsTheRecentLookupsAndTranslatesOneAgain() throws Exception {
        Emulator.start();
        lookUp("44288777");
        lookUp("4488663");
        Emulator.press(Emulator.SOFT_RIGHT, '2');
        Object history = Emulator.waitFor("HistoryScreen");
        // The lookup made second is at index 0, so the newest entry heads the list.
        assertEquals("Hund (Ger-Spa)", call(history, "lookup", 0));
        assertEquals("Haus (Ger-Spa)", call(history, "lookup", 1));
        // DOWN selects the older entry and the left soft key translates it again; viewText ends
        // lines with '/', so the slashes check that headword and translation each sit on a line of
        // their own.
        Emulator.press(Emulator.DOWN, Emulator.SOFT_LEFT);
        Emulator.waitFor("TextInputScreen");
        assertTrue(Emulator.viewText().contains("/Haus/la casa/"), Emulator.viewText());
    }

    /**
     * The same keys on the settings screen are confirmed once with the left soft key, which leaves
     * everything as it was, and once with the right, which applies them.
     */
    @Test
    void settingsChangeTheLanguageAndTheKeyboardOrLeaveThem() throws Exception {
        Emulator.start();
        Object main = Emulator.current();
        // Measured before any change, so the last assertion can show that hiding the keyboard
        // gives the list more room.
        int listHeight = (Integer) call(get(main, "pageView"), "getHeight");
        Emulator.press(Emulator.SOFT_RIGHT, '3');
        Emulator.waitFor("SettingsScreen");
        Emulator.press(Emulator.RIGHT, Emulator.RIGHT, Emulator.RIGHT, Emulator.DOWN, Emulator.RIGHT, Emulator.SOFT_LEFT);
        // The same MainScreen object comes back, with the Ger-Spa title and the keyboard still
        // shown.
        assertEquals(main, Emulator.waitFor("MainScreen"));
        assertEquals("Ger-Spa", call(get(main, "titleLabel"), "getText"));
        assertEquals(Boolean.TRUE, call(Emulator.type("AppStateStore"), "isKeyboardShown"));

        Emulator.press(Emulator.SOFT_RIGHT, '3');
        Emulator.waitFor("SettingsScreen");
        Emulator.press(Emulator.RIGHT, Emulator.RIGHT, Emulator.RIGHT, Emulator.DOWN, Emulator.RIGHT, Emulator.SOFT_RIGHT);
        // Applying the changes yields a main screen with a German title and German soft-key
        // labels, and the keyboard is hidden.
        main = Emulator.waitFor("MainScreen");
        assertEquals("Deu-Spa", call(get(main, "titleLabel"), "getText"));
        Object[] slots = (Object[]) call(get(main, "softKeys"), "getSlots");
        assertEquals("Übersetzen|Menü", get(slots[0], "label") + "|" + get(slots[1], "label"));
        assertEquals(Boolean.FALSE, call(Emulator.type("AppStateStore"), "isKeyboardShown"));
        assertTrue((Integer) call(get(main, "pageView"), "getHeight") > listHeight);
    }

    /**
     * Deletes depth-first, because a directory can only go once it is empty; listFiles gives null
     * for a plain file or a missing path, so either ends the recursion. A failed delete is
     * ignored.
     */
    static void deleteAll(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteAll(children[i]);
        }
        file.delete();
    }

    @Test
    void exitKeepsTheStateForTheNextStart() throws Exception {
        // the file record stores live under user.home, which the build points into target/
        deleteAll(new File(System.getProperty("user.home"), ".microemulator"));
        // With "--rms file" the record stores are kept in files, so they outlast this run and are
        // read by the second start below.
        Emulator.start("--rms", "file");
        lookUp("44288777");
        // The decoder's stateC after a lookup is recorded so that the restart can be checked to
        // restore the same value.
        Object decoder = call(Emulator.midlet, "getDecoder");
        int count = (Integer) get(decoder, "stateC");
        // Menu 1, DOWN and the right soft key choose the other direction (Spa-Ger).
        Emulator.press(Emulator.SOFT_RIGHT, '1', Emulator.DOWN, Emulator.SOFT_RIGHT);
        Emulator.waitFor("MainScreen");
        Emulator.press(Emulator.SOFT_RIGHT, '3');
        Emulator.waitFor("SettingsScreen");
        // Applying three RIGHT presses in settings changes the interface language, which the
        // restart reads back as Deutsch.
        Emulator.press(Emulator.RIGHT, Emulator.RIGHT, Emulator.RIGHT, Emulator.SOFT_RIGHT);
        Emulator.waitFor("MainScreen");
        // Three presses of the 2 key leave a query typed but not translated; after the restart the
        // query buffer holds "c".
        Emulator.press('2', '2', '2');
        Thread.sleep(1300);
        // the measured frame rate, which the busy screens time themselves by, keeps its fraction
        call(Emulator.type("TimedTask"), "setFps", 12.5);
        // Menu 0 is Exit, after which the controller's current node is the ExitListener.
        Emulator.press(Emulator.SOFT_RIGHT, '0');
        assertEquals("unnamed.ExitListener", Emulator.current().getClass().getName());

        // The second start opens the same files, and every assertion below checks one piece of the
        // state the first run left: the language, the direction, the query, the history, stateC
        // and the frame rate.
        Emulator.start("--rms", "file");
        Object main = Emulator.current();
        assertEquals("Deutsch", call(call(Emulator.type("Localization"), "getCurrentLocale"), "getNativeName"));
        assertEquals("Spa-Deu", call(get(main, "titleLabel"), "getText"));
        assertEquals("c", get(main, "queryBuffer").toString());
        assertEquals("Haus", call(Emulator.type("RecentLookups"), "getQuery", 0));
        assertEquals(count, get(call(Emulator.midlet, "getDecoder"), "stateC"));
        assertEquals(12.5, call(Emulator.type("TimedTask"), "getFps"));
    }
}
