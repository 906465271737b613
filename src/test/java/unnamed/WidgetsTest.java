package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static unnamed.Emulator.call;
import static unnamed.Emulator.get;

import org.junit.jupiter.api.Test;

/** The limits that the main screen's search box and word list keep, in the running MIDlet. */
class WidgetsTest {

    @Test
    void theSearchBoxAndTheWordListKeepToTheirLimits() throws Exception {
        Emulator.start();
        Object main = Emulator.current();
        Object box = get(main, "searchBox");
        Emulator.press('4', '4', '2', '8', '8');
        // The same pause as in lookUp, then settle, before the box's text is read.
        Thread.sleep(1300);
        Emulator.settle();
        assertEquals("hau", call(box, "getText").toString());
        // a lower limit cuts the text under the caret
        call(box, "setMaxLength", 2);
        assertEquals("ha", call(box, "getText").toString());
        // a text over the limit is cut to it, by one char or by more
        call(box, "setText", "abc");
        assertEquals("ab", call(box, "getText").toString());
        call(box, "setText", "abcd");
        assertEquals("ab", call(box, "getText").toString());

        // fewer rows than the selected one: the selection comes to the last row
        Object list = get(main, "pageView");
        // Selects row 5 before the list shrinks.
        call(list, "setSelectedIndex", 5);
        call(list, "setItemCount", 0, 2);
        assertEquals(2, call(list, "getSelectedIndex"));
    }
}
