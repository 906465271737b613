/*
 * Walks the Info, About and Help screens from the main screen's menu: entry 6 (Info or About) and
 * entry 7 (Help). Each screen's text is read through Emulator.viewText, where '/' marks the end of
 * each wrapped line. Some assertions use the raw lines to check wrapping, and others remove the
 * slashes to search across line ends.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.Emulator.call;
import static unnamed.Emulator.get;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Info, About and Help screens. */
class InfoAboutHelpTest {

    /**
     * Each test begins on a fresh main screen in the default Ger-Spa direction.
     */
    @BeforeEach
    void start() throws Exception {
        Emulator.start();
    }

    @Test
    void infoListsThePagesShowsOneAndLeadsToAbout() throws Exception {
        // In Ger-Spa, menu entry 6 opens the Info list of the dictionary's pages.
        Emulator.press(Emulator.SOFT_RIGHT, '6');
        Object info = Emulator.waitFor("InfoScreen");
        assertEquals("Über dieses Wörterbuch|Hinweise zur Benutzung", call(info, "lookup", 0) + "|" + call(info, "lookup", 1));
        // Two DOWN presses and FIRE open the third entry, whose page is shown in the article view;
        // the '/' after "einem " checks where the line wraps.
        Emulator.press(Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        Emulator.waitFor("TextInputScreen");
        assertTrue(Emulator.viewText().startsWith("Ein Verweis führt zu einem /anderen Stichwort. /"), Emulator.viewText());

        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitFor("MainScreen");
        Emulator.press(Emulator.SOFT_RIGHT, '6');
        Emulator.waitFor("InfoScreen");
        // FIRE on the first entry, "Über dieses Wörterbuch", opens the About screen and not a
        // page.
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("AboutScreen");
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.waitFor("MainScreen");
    }

    /**
     * The About text, with its lines joined, must contain each line below; a link in it can then
     * be selected and followed.
     */
    @Test
    void aboutShowsTheApplicationAndGoOpensItsLink() throws Exception {
        // the Spanish-German direction has no INFO pages: the menu offers About instead of Info
        Emulator.press(Emulator.SOFT_RIGHT, '1', Emulator.DOWN, Emulator.SOFT_RIGHT);
        Emulator.waitFor("MainScreen");
        Emulator.press(Emulator.SOFT_RIGHT, '6');
        Emulator.waitFor("AboutScreen");
        String text = Emulator.viewText().replace("/", "");
        for (String line : new String[] {"Version: 1.0.0", "Unregistered copy. Please register!", "© Exempla KG, 2010",
                "Active direction: Spa-Ger.", "Number of articles: 27.", "Database version: 1.0"}) {
            assertTrue(text.contains(line), line + " in " + text);
        }
        Object view = get(Emulator.menu(), "screen");
        // Each DOWN moves the selection; at most 20 presses are tried before the link must be
        // selected.
        for (int i = 0; i < 20 && call(view, "getSelectedWord") == null; i++) {
            Emulator.press(Emulator.DOWN);
        }
        assertEquals("mobile.vendor.example/Java/", call(view, "getSelectedWord"));
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals("http://mobile.vendor.example/Java/", Emulator.requests());
        assertEquals("unnamed.ExitListener", Emulator.current().getClass().getName());
    }

    /**
     * Help shows the menu's own labels in its text, and the 9 key pages down.
     */
    @Test
    void helpFillsInTheMenuLabelsAndScrolls() throws Exception {
        Emulator.press(Emulator.SOFT_RIGHT, '7');
        Emulator.waitFor("HelpScreen");
        String text = Emulator.viewText().replace("/", "");
        assertTrue(text.contains("• Translate - translate selected word• Directions - change direction of translation"), text);
        assertTrue(text.endsWith("1-previous article7-next article3-page up9-page down"), text);
        Object view = get(Emulator.menu(), "screen");
        // the text is taller than the view: its first layout already leaves the scroll bar its room
        String lines = Emulator.viewText();
        // Setting the same bounds again forces a fresh layout. If the first layout had not
        // reserved the scroll bar's width, the lines would now wrap differently and the text would
        // not match.
        call(view, "setBounds", call(view, "getX"), call(view, "getY"), call(view, "getWidth"), call(view, "getHeight"));
        assertEquals(lines, Emulator.viewText());
        Emulator.press('9');
        // 9 pages down, so the view's scroll offset leaves 0.
        assertTrue((Integer) get(view, "scrollY") > 0);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitFor("MainScreen");
    }
}
