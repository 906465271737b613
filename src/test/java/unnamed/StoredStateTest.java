/*
 * Unit tests, with no emulator, of the values the program stores: direction keys must work as
 * Hashtable keys, and both entry readers must reject truncated data.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

/** The keys and entries that the program keeps in its record stores. */
class StoredStateTest {

    /**
     * A key made from "germ-span" finds the entry stored under "germspan", so equals and hashCode
     * treat the two alike. A different direction, null and a plain String are never equal to the
     * key.
     */
    @Test
    void directionsAreEqualAsValues() {
        Hashtable<Object, String> names = new Hashtable<>();
        names.put(new ArticleKey("germspan"), "Ger-Spa");
        assertEquals("Ger-Spa", names.get(new ArticleKey("germ-span")));
        assertNotEquals(new ArticleKey("germspan"), new ArticleKey("spangerm"));
        assertNotEquals(new ArticleKey("germspan"), null);
        assertNotEquals(new ArticleKey("germspan"), "germspan");
    }

    @Test
    void aStoredEntryCutShortIsAnError() {
        // a name of five bytes, cut after two
        byte[] cut = {0, 5, 'H', 'a'};
        // DataInputStream reads the first two bytes as a big-endian length of 5 and finds only 2
        // bytes after it. Each reader must throw an IOException (EOFException is one) and not
        // return a shortened name.
        assertThrows(IOException.class, () -> FileEntry.read(new DataInputStream(new ByteArrayInputStream(cut))));
        assertThrows(IOException.class, () -> IndexEntry.read(new DataInputStream(new ByteArrayInputStream(cut))));
    }
}
