/*
 * Tests direction choice and the dictionary catalog in the running MIDlet, driving it with
 * Emulator key presses and inspecting screens by reflection. openDirections opens the directions
 * screen from the main one. choose moves an option picker to a named option. Tests cover the title
 * and lookup after each direction choice, falling back when the stored catalog record can't be
 * read, and the catalog's product list and download request.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.Emulator.call;
import static unnamed.Emulator.get;

import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Switching the direction, and the other dictionaries of the catalog. */
class DirectionsTest {

    @BeforeEach
    void start() throws Exception {
        Emulator.start();
    }

    static void openDirections() throws Exception {
        // SOFT_RIGHT followed by key 1 leads from the main screen to DirectionsScreen.
        Emulator.press(Emulator.SOFT_RIGHT, '1');
        Emulator.waitFor("DirectionsScreen");
    }

    /** Moves an option picker to the named option. */
    static void choose(Object picker, String option) throws Exception {
        // Up to eight LEFT presses, then up to eight RIGHT presses; the assertion fails the test
        // if the option doesn't show within them.
        for (int i = 0; i < 8; i++) {
            Emulator.press(Emulator.LEFT);
        }
        for (int i = 0; i < 8 && !call(picker, "getText").toString().equals(option); i++) {
            Emulator.press(Emulator.RIGHT);
        }
        assertEquals(option, call(picker, "getText").toString());
    }

    @Test
    void theChosenDirectionIsWhatTheMainScreenAndTheNextLookupUse() throws Exception {
        openDirections();
        // DOWN then SOFT_LEFT must give the "Ger-Spa" title, while DOWN then SOFT_RIGHT below
        // gives "Spa-Ger", whose first list entry is "agua".
        Emulator.press(Emulator.DOWN, Emulator.SOFT_LEFT);
        Object main = Emulator.waitFor("MainScreen");
        assertEquals("Ger-Spa", call(get(main, "titleLabel"), "getText"));

        openDirections();
        Emulator.press(Emulator.DOWN, Emulator.SOFT_RIGHT);
        main = Emulator.waitFor("MainScreen");
        assertEquals("Spa-Ger", call(get(main, "titleLabel"), "getText"));
        assertEquals("agua", call(main, "lookup", 0));
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.waitFor("TextInputScreen");
        assertTrue(Emulator.viewText().startsWith("Diccionario de ejemplo /Español-Alemán/agua/das Wasser/"), Emulator.viewText());
    }

    @Test
    void aStoredCatalogThatCantBeReadGivesWayToTheBundledOne() throws Exception {
        // a record in a format this version doesn't read
        RecordStore store = RecordStore.openRecordStore("shddLangenscheidtCatalog", true);
        // Three bytes the catalog code can't parse; the test passes as long as the catalog screen
        // still offers English in its first picker.
        store.addRecord(new byte[] {1, 2, 3}, 0, 3);
        store.closeRecordStore();
        openDirections();
        Emulator.press(Emulator.DOWN, Emulator.DOWN, Emulator.SOFT_RIGHT);
        Object screen = Emulator.waitFor("DictionaryScreen");
        choose(((Object[]) get(screen, "pickers"))[0], "English");
    }

    @Test
    void theCatalogListsAPairsProductsAndDownloadRequestsItsUrl() throws Exception {
        openDirections();
        Emulator.press(Emulator.DOWN, Emulator.DOWN, Emulator.SOFT_RIGHT);
        Object screen = Emulator.waitFor("DictionaryScreen");
        Object[] pickers = (Object[]) get(screen, "pickers");
        choose(pickers[0], "English");
        Emulator.press(Emulator.DOWN);
        choose(pickers[1], "German");
        Emulator.press(Emulator.SOFT_RIGHT);
        Object list = get(screen, "resultList");
        // After the search, the result list's lastIndex is 0 and its entry 0 shows the product
        // name with its size.
        assertEquals(0, get(list, "lastIndex"));
        assertEquals("English-German Dictionary (813.0 Kb)", call(screen, "lookup", 0));

        // A second SOFT_RIGHT on that entry requests its download URL, recorded by
        // Emulator.requests(), and leaves an ExitListener as the current object.
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals("http://downloads.example/sou/Java/English-German.jar", Emulator.requests());
        assertEquals("unnamed.ExitListener", Emulator.current().getClass().getName());
    }
}
