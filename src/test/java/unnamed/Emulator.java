package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet headless in MicroEmulator (with the JAD shipped beside the main code), presses
 * its keys and reads its objects. The MIDlet's classes come from the emulator's instrumenting class
 * loader, a second copy beside the test's: they are reached by reflection.
 */
final class Emulator {
    /**
     * Negative key codes for the soft keys and arrows; digits are passed as chars, so '4' is 52.
     */
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    static Object midlet;

    /** What the emulator and the MIDlet printed, such as the URLs of platformRequest. */
    static final StringBuffer output = new StringBuffer();

    static {
        // System.out is copied into output while still printing, so requests can read what the
        // emulator printed.
        final java.io.PrintStream out = System.out;
        System.setOut(new java.io.PrintStream(new java.io.OutputStream() {
            public void write(int b) {
                out.write(b);
                // Each byte becomes one char, which reads right only for ASCII, as the marker and
                // URLs are.
                output.append((char) b);
            }
        }, true));
    }

    /** The URLs the MIDlet asked the device to open (MicroEmulator prints them). */
    static String requests() throws Exception {
        // The pause gives the emulator time to print the request.
        Thread.sleep(500);
        StringBuilder urls = new StringBuilder();
        String marker = "the device handle the following URL: ";
        // at + 1 moves on to the next occurrence; every URL is collected, separated by spaces.
        for (int at = output.indexOf(marker); at >= 0; at = output.indexOf(marker, at + 1)) {
            int end = output.indexOf("\n", at);
            // The last line may lack its newline, so it runs to the end of the buffer.
            urls.append(output.substring(at + marker.length(), end < 0 ? output.length() : end).trim()).append(' ');
        }
        return urls.toString().trim();
    }

    static void start(String... extra) throws Exception {
        // Extra options go first, so the MIDlet class name stays the last argument.
        String[] args = new String[extra.length + 5];
        System.arraycopy(extra, 0, args, 0, extra.length);
        System.arraycopy(new String[] {"--appclasspath", "target/classes", "--propertiesjad", "src/main/jad/SlovoEd.jad",
                "unnamed.SlovoEd"}, 0, args, extra.length, 5);
        // Cleared so the MIDlet of an earlier test is not mistaken for this one.
        midlet = null;
        Headless.main(args);
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            midlet = MIDletBridge.getCurrentMIDlet();
            Object node = current();
            if (node != null && node.getClass().getName().equals("unnamed.MainScreen") && Boolean.TRUE.equals(get(node, "visible"))) {
                settle();
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("the main screen did not come up");
    }

    /** A class of the MIDlet, as the emulator loaded it. */
    static Class<?> type(String name) throws ClassNotFoundException {
        // Must go through the MIDlet's loader; the test's own loader would give another copy of
        // the class.
        return Class.forName("unnamed." + name, true, midlet.getClass().getClassLoader());
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Object menu() {
        // null until the current MIDlet is SlovoEd.
        return midlet == null || !midlet.getClass().getName().equals("unnamed.SlovoEd") ? null : get(midlet, "mainMenu");
    }

    /** The node the controller shows now. */
    static Object current() {
        Object menu = menu();
        return menu == null ? null : get(menu, "currentNode");
    }

    /** Waits for the controller to show a node of the named class, and returns it. */
    static Object waitFor(String name) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Object node = current();
            // onEnter may still run on the lookup thread: the node shows itself at its end
            if (node != null && node.getClass().getName().equals("unnamed." + name) && !Boolean.FALSE.equals(visible(node))) {
                settle();
                return node;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + name + " but " + current());
    }

    static Object visible(Object node) {
        try {
            return get(node, "visible");
        } catch (AssertionError notAWidget) {
            return null;
        }
    }

    /** The text the article view holds, its lines ended by '/'. */
    static String viewText() {
        StringBuilder text = new StringBuilder();
        int line = 0;
        for (Object block : (java.util.Vector) get(get(menu(), "screen"), "blocks")) {
            if (!get(block, "lineIndex").equals(line)) {
                text.append('/');
                line = (Integer) get(block, "lineIndex");
            }
            text.append(get(block, "text"));
        }
        return text.toString();
    }

    static void press(int... keys) throws Exception {
        for (int key : keys) {
            display().keyPressed(key);
            display().keyReleased(key);
            settle();
        }
    }

    /** Waits until the event queue has run what the last key posted. */
    static void settle() throws Exception {
        // Three rounds, since a serial call may post more events. The loop stops once the MIDlet
        // has no context, as after it exits.
        for (int i = 0; i < 3 && MIDletBridge.getMIDletContext((javax.microedition.midlet.MIDlet) midlet) != null; i++) {
            final Object done = new Object();
            synchronized (done) {
                Display.getDisplay((javax.microedition.midlet.MIDlet) midlet).callSerially(new Runnable() {
                    public void run() {
                        synchronized (done) {
                            done.notifyAll();
                        }
                    }
                });
                // done is locked before callSerially, so the notify cannot come before this wait.
                // The 5-second bound keeps a stalled queue from hanging the test.
                done.wait(5000);
            }
            Thread.sleep(100);
        }
    }

    static Object get(Object target, String name) {
        // A Class target reads a static field; otherwise fields are looked up from the object's
        // class through its superclasses.
        for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target instanceof Class ? null : target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name + " in " + target);
    }

    static Object call(Object target, String name, Object... args) {
        for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                // Methods match by name and argument count only; the first match, starting from
                // the most derived class, is called.
                if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                    try {
                        method.setAccessible(true);
                        return method.invoke(target instanceof Class ? null : target, args);
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        throw new AssertionError("no method " + name + " in " + target);
    }
}
