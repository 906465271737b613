/*
 * Tests the registration form and the soft-key wizard. The first test types keys that are too
 * short or invalid into the form and checks that each is refused and the trial stays in force,
 * then follows the Buy link. The second test works on file-backed record stores: it teaches the
 * wizard swapped soft keys, restarts, and checks that the stored keys survive and that the wizard
 * can be opened again.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.Emulator.call;
import static unnamed.Emulator.get;

import java.io.File;

import org.junit.jupiter.api.Test;

/** The registration form, which keeps the trial in force, and the soft-key wizard. */
class RegistrationWizardTest {

    /**
     * Sends each character as its key code, so '1' presses the 1 key.
     */
    static void type(String digits) throws Exception {
        for (char digit : digits.toCharArray()) {
            Emulator.press(digit);
        }
    }

    /** Done, from the popup the right soft key opens, shows the invalid-key page; its Done returns. */
    static void doneIsRefused() throws Exception {
        // Entry 1 of the form's popup is Done; the refusal page reads "Entered registration code
        // is incorrect!".
        Emulator.press(Emulator.SOFT_RIGHT, '1');
        Emulator.waitFor("AboutScreen2");
        assertTrue(Emulator.viewText().replace("/", "").startsWith("Entered registration code is incorrect!"), Emulator.viewText());
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitFor("RegisterForm");
    }

    /**
     * The form opens from menu entry 4 with its first field already filled; the digits typed go
     * into the fields after it.
     */
    @Test
    void malformedAndWrongKeysAreRefusedAndBuyOpensTheShop() throws Exception {
        Emulator.start();
        Emulator.press(Emulator.SOFT_RIGHT, '4');
        Object form = Emulator.waitFor("RegisterForm");
        Object[] fields = (Object[]) get(form, "inputFields");
        // getText's result is compared through toString, since it is used as an object and may not
        // be a String.
        assertEquals("J102B3", call(fields[0], "getText").toString());
        type("123");
        doneIsRefused();
        // Fifteen digits leave the three key fields holding five each.
        type("123451234512345");
        assertEquals("12345|12345|12345", call(fields[1], "getText") + "|" + call(fields[2], "getText") + "|" + call(fields[3], "getText"));
        doneIsRefused();
        // After two refusals the tutorial flag is still false.
        assertEquals(Boolean.FALSE, call(Emulator.type("AppStateStore"), "isTutorialShown"));

        // Popup entry 2 is Buy: the shop URL goes to the device, and the MIDlet exits.
        Emulator.press(Emulator.SOFT_RIGHT, '2');
        assertEquals("http://go.vendor.example/fcgid/go.fcg?shell=4838&base=02B3&lang=engl", Emulator.requests());
        assertEquals("unnamed.ExitListener", Emulator.current().getClass().getName());
    }

    /**
     * Emulator.type only finds classes in package unnamed, so this class is loaded by name through
     * the MIDlet's class loader. get and call on the Class object then read its static members.
     */
    static Object softKeys() throws Exception {
        return Class.forName("app.ui.SoftKeyStore", true, Emulator.midlet.getClass().getClassLoader());
    }

    /**
     * Clears the stored files first, so the first start knows no soft keys.
     */
    @Test
    void theWizardStoresTheSoftKeysTheMenusAnswerAlsoAfterARestart() throws Exception {
        HistorySettingsTest.deleteAll(new File(System.getProperty("user.home"), ".microemulator"));
        Emulator.start("--rms", "file");
        // with no soft keys known, a key the main screen doesn't know opens the wizard
        Emulator.press(-12);
        Emulator.waitFor("WizardForm");
        // Pressing the right soft key and then the left teaches the wizard the two keys swapped:
        // the assertion shows SOFT_RIGHT stored as the left code.
        Emulator.press(Emulator.SOFT_RIGHT, Emulator.SOFT_LEFT);
        Object main = Emulator.waitFor("MainScreen");
        assertEquals(Emulator.SOFT_RIGHT + "|" + Emulator.SOFT_LEFT, get(softKeys(), "leftKeyCode") + "|" + get(softKeys(), "rightKeyCode"));
        // With the keys swapped, SOFT_LEFT now acts as the right soft key and opens the menu
        // popup; 0 exits.
        Emulator.press(Emulator.SOFT_LEFT);
        assertEquals(Boolean.TRUE, call(get(main, "softKeys"), "isPopupOpen"));
        Emulator.press('0');

        Emulator.start("--rms", "file");
        main = Emulator.current();
        // After the restart the store reports that it is configured, and SOFT_LEFT still opens the
        // popup.
        assertEquals(Boolean.TRUE, call(softKeys(), "isConfigured"));
        Emulator.press(Emulator.SOFT_LEFT);
        assertEquals(Boolean.TRUE, call(get(main, "softKeys"), "isPopupOpen"));
        // The first SOFT_LEFT closes the popup; the key sequence after it, typed on the main
        // screen, opens the wizard again.
        Emulator.press(Emulator.SOFT_LEFT, '*', '3', '0', '2', '#');
        Emulator.waitFor("WizardForm");
        // This time the keys are taught in their usual order, and the stored codes follow.
        Emulator.press(Emulator.SOFT_LEFT, Emulator.SOFT_RIGHT);
        Emulator.waitFor("MainScreen");
        assertEquals(Emulator.SOFT_LEFT + "|" + Emulator.SOFT_RIGHT, get(softKeys(), "leftKeyCode") + "|" + get(softKeys(), "rightKeyCode"));
    }
}
