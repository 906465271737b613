/*
 * Checks the first start: the main screen's headword list, its title, the selection and the menu
 * popup. A second test hides a dictionary file and expects an Alert where the main screen would
 * be. That test calls Headless.main itself, because Emulator.start would wait for a main screen
 * that never comes.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.Emulator.call;
import static unnamed.Emulator.get;

import java.io.File;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** The MIDlet starts headless to its main screen, which lists the sample dictionary. */
class StartTest {

    /**
     * Joins each cell's label and puts '|' after each one, so expected strings end with '|' and an
     * empty vector gives "".
     */
    static String labels(Vector items) {
        StringBuilder out = new StringBuilder();
        for (Object cell : items) {
            out.append(get(cell, "label")).append('|');
        }
        return out.toString();
    }

    @Test
    void startsToTheMainScreenWithTheFirstHeadwords() throws Exception {
        Emulator.start();
        Object main = Emulator.current();
        assertEquals("Apfel|Bär|Baum", call(main, "lookup", 0) + "|" + call(main, "lookup", 1) + "|" + call(main, "lookup", 2));
        assertEquals("Ger-Spa", call(get(main, "titleLabel"), "getText"));
        Object list = get(main, "pageView");
        // lastIndex of the sample list is 27.
        assertEquals(27, get(list, "lastIndex"));

        // a key press acts once, though the emulator sends its press and its release
        Emulator.press(Emulator.DOWN);
        // After one DOWN the selection is at index 1, not 2.
        assertEquals(1, call(list, "getSelectedIndex"));

        // Menu opens the popup with the entries onEnter attached; History waits for a lookup
        Object softKeys = get(main, "softKeys");
        Emulator.press(Emulator.SOFT_RIGHT);
        // Slot 0 is the left soft key; the popup items vector at index 1 holds the menu entries,
        // listed in their order.
        Object[] slots = (Object[]) call(softKeys, "getSlots");
        assertEquals("Translate", get(slots[0], "label"));
        assertEquals("Directions|Settings|Registration|Check for Updates|Info|Help|Exit|",
                labels(((Vector[]) call(softKeys, "getPopupItems"))[1]));
        assertEquals(Boolean.TRUE, call(softKeys, "isPopupOpen"));
    }

    @Test
    void aDictionaryThatCantBeOpenedIsReportedInsteadOfTheMenu() throws Exception {
        // Renaming the tree file aside makes the dictionary fail to open; the finally block
        // renames it back so the other tests find it.
        File tree = new File("target/classes/02B3/TREE0003.BIN");
        File aside = new File(tree.getPath() + ".aside");
        assertTrue(tree.renameTo(aside));
        try {
            Headless.main(new String[] {"--appclasspath", "target/classes", "--propertiesjad", "src/main/jad/SlovoEd.jad", "unnamed.SlovoEd"});
            Object shown = null;
            // Polls every 100 ms, for up to about 10 seconds, until the display shows an Alert. If
            // none comes, the cast gives null and getString throws, which fails the test.
            for (int i = 0; i < 100 && !(shown instanceof Alert); i++) {
                Thread.sleep(100);
                MIDlet midlet = MIDletBridge.getCurrentMIDlet();
                shown = midlet == null ? null : Display.getDisplay(midlet).getCurrent();
            }
            assertEquals("Initialization error of the dictionary databases.", ((Alert) shown).getString());
        } finally {
            assertTrue(aside.renameTo(tree));
        }
    }
}
