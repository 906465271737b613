package app.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.util.MIDletResourceLoader;

/**
 * The shipped fonts, loaded as SlovoEd.run loads them. BitmapFont opens its file through
 * String.class, which finds nothing on a plain JVM: like MicroEmulator, the test loads the
 * classes through the emulator's instrumenting class loader.
 */
class FontsTest {

    @Test
    void fontsLoadAndCarryTheirOwnGlyphs() throws Exception {
        MIDletClassLoader loader = new MIDletClassLoader(getClass().getClassLoader());
        loader.addURL(new File("target/classes").toURI().toURL());
        // Classes under org.microemu.Injected are kept out of the loader's preprocessing.
        loader.disableClassPreporcessing("org.microemu.Injected");
        // Resources are then read through this loader, which holds target/classes, so the font
        // files are found.
        MIDletResourceLoader.classLoader = loader;
        // These classes are the loader's own copies, not the test's, so they are reached only by
        // reflection.
        Class<?> config = loader.loadClass("unnamed.AppConfig");
        Class<?> manager = loader.loadClass("app.ui.FontManager");
        // the caches can be cleared before any font is loaded
        manager.getMethod("clearCaches").invoke(null);
        manager.getMethod("loadFonts", int.class, boolean.class, String[].class)
                .invoke(null, config.getField("fontCacheSize").get(null), false, config.getField("fontFiles").get(null));

        Method best = manager.getMethod("findBestFont", int.class, boolean.class, boolean.class, boolean.class);
        Class<?> bitmap = loader.loadClass("app.ui.BitmapFont");
        Method height = bitmap.getMethod("getHeight");
        // MainCanvas's heights at 176 pixels (12, 14, 16) have their own font; the others take the nearest
        int[][] asked = {{12, 12}, {14, 14}, {16, 16}, {9, 12}, {11, 12}, {17, 16}, {28, 16}};
        for (int[] pair : asked) {
            assertEquals(pair[1], height.invoke(best.invoke(null, pair[0], true, false, false)), "height " + pair[0]);
        }

        Object font = best.invoke(null, 14, false, false, false);
        Method glyph = loader.loadClass("app.ui.BasicFont").getDeclaredMethod("findGlyph", int.class);
        glyph.setAccessible(true);
        // a character the fonts lack (a CJK one) is drawn with the fallback glyph, code 1
        Object fallback = glyph.invoke(font, 0x4E2D);
        // Covers Latin-1, Cyrillic, and ё and … from the extra characters of
        // FontGenerator.characters.
        String text = "Größe Straße Ärger über Año niño ¿Qué? Árbol Жёлтый язык…";
        for (char c : text.toCharArray()) {
            assertNotEquals(fallback, glyph.invoke(font, (int) c), "glyph of " + c);
        }
        // what is left of a text cut down to nothing measures nothing
        assertEquals(0, font.getClass().getMethod("measureCharAt", String.class, int.class).invoke(font, "", 5));
        Method width = bitmap.getMethod("stringWidth", String.class);
        assertTrue((Integer) width.invoke(font, "Жук") > (Integer) width.invoke(font, "Ж"));
    }

    @Test
    void aFontFileCutShortIsAnError() {
        // the header of a font, cut in its height
        assertThrows(IOException.class, () -> StreamUtil.readInt(new DataInputStream(new ByteArrayInputStream(new byte[] {12, 0}))));
        assertThrows(IOException.class, () -> StreamUtil.readShort(new DataInputStream(new ByteArrayInputStream(new byte[] {1}))));
    }
}
