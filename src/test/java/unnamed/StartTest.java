package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static unnamed.Emulator.call;
import static unnamed.Emulator.get;

import java.util.Vector;

import org.junit.jupiter.api.Test;

/** The MIDlet starts headless to its main screen, which lists the sample dictionary. */
class StartTest {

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
        assertEquals(27, get(list, "lastIndex"));

        // a key press acts once, though the emulator sends its press and its release
        Emulator.press(Emulator.DOWN);
        assertEquals(1, call(list, "getSelectedIndex"));

        // Menu opens the popup with the entries onEnter attached; History waits for a lookup
        Object softKeys = get(main, "softKeys");
        Emulator.press(Emulator.SOFT_RIGHT);
        Object[] slots = (Object[]) call(softKeys, "getSlots");
        assertEquals("Translate", get(slots[0], "label"));
        assertEquals("Directions|Settings|Registration|Check for Updates|Info|Help|Exit|",
                labels(((Vector[]) call(softKeys, "getPopupItems"))[1]));
        assertEquals(Boolean.TRUE, call(softKeys, "isPopupOpen"));
    }
}
