/*
 * Tests Decoder on the sample dictionary resources under 02B3 and on the reversed direction
 * reached through getParent. Each test opens a fresh decoder with two Recorder navigators that
 * share one map, plus a null third slot. The recorders capture the text pieces passed in phase 1
 * of matches, so tests can check what a rendered article contains. The tests cover headword search
 * and article rendering, nearest-headword lookup and collation order, index and codec bounds, link
 * references, info pages, the hand-over to the second navigator, and key rejection.
 */
package app.codec.stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import unnamed.ResourceLoader;

/** The engine on the shipped sample dictionary, opened as SlovoEd.run opens it. */
class DecoderTest {

    /** Records what the engine hands a renderer; keeps the trial record as the program's store does. */
    static final class Recorder implements Navigator {
        /**
         * Shared by both recorders, so an entry that one writes through readEntry can be found by
         * the other through seekEntry.
         */
        final Map<Integer, int[]> store;
        final List<String> parts = new ArrayList<>();
        final List<Integer> kinds = new ArrayList<>();
        int articles;

        Recorder(Map<Integer, int[]> store) {
            this.store = store;
        }

        public boolean matches(LookupDictionary dictionary, HeaderInfo info, char[] text, int phase, int count) {
            // Phases 0 and 3 start a new article: the collected parts are cleared and the article
            // count rises. Phase 1 adds one trimmed piece and its kind. Other phases are ignored,
            // and the result is always true.
            if (phase == 0 || phase == 3) {
                parts.clear();
                kinds.clear();
                articles++;
            } else if (phase == 1) {
                // Only the characters before the terminator, as counted by charLength, are kept.
                parts.add(new String(text, 0, DictionaryCodec.charLength(text)).trim());
                kinds.add(info.getKind());
            }
            return true;
        }

        public void readEntry(int id, int[] values) {
            // A copy is stored, so later changes to the caller's array leave the record as it was.
            store.put(id, values.clone());
        }

        public boolean seekEntry(int id, int[] values) {
            int[] stored = store.get(id);
            if (stored != null) {
                // Copies as many values as the caller's array holds; a missing id leaves the array
                // untouched and returns false.
                System.arraycopy(stored, 0, values, 0, values.length);
            }
            return stored != null;
        }
    }

    Recorder full;
    Recorder trial;
    Decoder decoder;

    @BeforeEach
    void open() {
        Map<Integer, int[]> store = new HashMap<>();
        full = new Recorder(store);
        trial = new Recorder(store);
        decoder = new Decoder();
        decoder.open("", "02B3", new Navigator[] {full, trial, null}, new ResourceLoader());
    }

    static char[] chars(String text) {
        // The engine's char-array lookups take zero-terminated text, so every test word gets a
        // trailing zero.
        return (text + "\0").toCharArray();
    }

    static int find(Decoder d, String word) {
        return d.searchChars(chars(word));
    }

    @Test
    void findsAHeadwordAndReadsItsArticleInEachDirection() {
        // readString with 0 returns the headword; with 1 it renders the article into the
        // recorders.
        int index = find(decoder, "Haus");
        assertEquals("Haus", decoder.readString(index, 0));
        decoder.readString(index, 1);
        assertEquals("Haus", full.parts.get(0));
        assertTrue(full.parts.contains("la casa"));
        assertTrue(full.parts.contains("nach Hause gehen – ir a casa"));

        Decoder reverse = decoder.getParent();
        // The reverse direction carries its own metadata, read here from its title string.
        assertEquals("Diccionario de ejemplo Español-Alemán", reverse.getMetadata().getString(0, 2));
        reverse.readString(find(reverse, "mañana"), 1);
        assertEquals("mañana", full.parts.get(0));
        assertTrue(full.parts.contains("der Morgen"));
    }

    @Test
    void aWordNotInTheDictionaryLandsOnItsNearestHeadword() {
        // Words missing from the index give the index of a nearby headword in collation order. Hut
        // lands on Käse, and STRASSE matches Straße because case is ignored and ß compares as ss.
        assertEquals("Käse", decoder.readString(find(decoder, "Hut"), 0));
        assertEquals("Straße", decoder.readString(find(decoder, "STRASSE"), 0));
        assertEquals("manzana", decoder.getParent().readString(find(decoder.getParent(), "manz"), 0));
        // the lookup rests on the headwords being in the order of the dictionary's collation
        for (Decoder d : new Decoder[] {decoder, decoder.getParent()}) {
            // Every headword must collate strictly before the next one; a failure names the later
            // word.
            for (int i = 1; i < d.getMetadata().getWordCount(); i++) {
                char[] previous = chars(d.readString(i - 1, 0));
                assertTrue(d.compareChars(previous, chars(d.readString(i, 0))) < 0, d.readString(i, 0));
            }
        }
    }

    @Test
    void theIndexCollationAndCodecKeepToTheirBounds() throws Exception {
        // the codec, collation and index of the German direction, loaded as Decoder.open loads them
        ResourceLoader loader = new ResourceLoader();
        // The loader reads the same 02B3 resources that setUp's decoder opens.
        loader.setBasePath("02B3");
        LookupDictionary header = new LookupDictionary();
        header.parse(loader);
        DictionaryCodec codec = new DictionaryCodec();
        codec.load(loader, header.getUtf8Flag() != 0);
        IndexReader index = new IndexReader();
        index.load(loader, header, codec);
        // a word between the index's first and second key starts at the first key
        QaRecord first = index.findKey(chars("Baum"));
        assertEquals("Apfel", new String(first.text, 0, DictionaryCodec.charLength(first.text)));

        // text decoded into the middle of a buffer keeps what stands before it
        char[] dest = {'x', 'y', 0, 0, 0};
        // decodeRange writes from offset 2, leaving x and y in place.
        codec.decodeRange(dest, 2, "ab".getBytes("UTF-8"), 0, 2);
        assertEquals("xyab", new String(dest, 0, DictionaryCodec.charLength(dest)));

        // a collation whose last group is the one of ß, with no group after it
        Field collation = DictionaryCodec.class.getDeclaredField("index");
        Field groups = DictionaryIndex.class.getDeclaredField("groups");
        Field count = DictionaryIndex.class.getDeclaredField("groupCount");
        collation.setAccessible(true);
        groups.setAccessible(true);
        count.setAccessible(true);
        Object comp = collation.get(codec);
        // Reflection cuts the groups array to its first element and sets groupCount to 1; the
        // comparison must still treat ß and ss as equal.
        groups.set(comp, Arrays.copyOf((WordBuffer[]) groups.get(comp), 1));
        count.set(comp, 1);
        assertEquals(0, codec.compareKeys(chars("Straße"), chars("strasse")));
    }

    @Test
    void referencesResolveToTheirHeadwords() {
        decoder.readString(find(decoder, "Haus"), 1);
        // A reference into the other direction renders as an opening link tag with dir="1", and
        // the article ends with the closing tag.
        assertTrue(full.parts.contains("<link dir=\"1\" link=\"casa\">"), full.parts.toString());
        assertEquals("</link>", full.parts.get(full.parts.size() - 1));
        decoder.readString(find(decoder, "Gebäude"), 1);
        assertTrue(full.parts.contains("<link link=\"Haus\">"), full.parts.toString());
        decoder.getParent().readString(find(decoder.getParent(), "perro"), 1);
        assertTrue(full.parts.contains("<link dir=\"1\" link=\"Hund\">"), full.parts.toString());
    }

    @Test
    void infoPagesAreCountedAndRead() {
        // The German direction has two info pages, read back by title; the reverse direction has
        // none.
        assertEquals(2, decoder.countLines());
        assertEquals("Über dieses Wörterbuch", decoder.readLine(0));
        assertEquals("Hinweise zur Benutzung", decoder.readLine(1));
        // readEntries(1) renders the second page; its first part begins with the page text.
        decoder.readEntries(1);
        assertTrue(full.parts.get(0).startsWith("Ein Verweis führt zu einem anderen Stichwort."), full.parts.get(0));
        assertEquals(0, decoder.getParent().countLines());
    }

    @Test
    void withoutAKeyTheTrialRendererTakesOverAsArticlesAreRead() {
        // The first eight articles go only to the first navigator.
        for (int i = 0; i < 8; i++) {
            decoder.readString(i % 20, 1);
        }
        assertEquals(8, full.articles);
        assertEquals(0, trial.articles);
        // After 120 more reads, ten further reads add exactly ten articles to the second
        // navigator's count.
        for (int i = 0; i < 120; i++) {
            decoder.readString(i % 20, 1);
        }
        int before = trial.articles;
        for (int i = 0; i < 10; i++) {
            decoder.readString(i, 1);
        }
        assertEquals(before + 10, trial.articles);
    }

    @Test
    void authenticateRejectsMalformedAndWrongKeys() {
        // A key too short and a key of the full shape paired with J1 or with J are all rejected.
        assertFalse(decoder.authenticate("J102B3-1234", "J1"));
        assertFalse(decoder.authenticate("J102B3-12345-12345-12345", "J1"));
        assertFalse(decoder.authenticate("J102B3-12345-12345-12345", "J"));
    }
}
