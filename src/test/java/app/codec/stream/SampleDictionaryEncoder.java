/*
 * Turns the plain-text sample source into the binary resource files the dictionary engine reads,
 * one directory per dictionary. main parses the source into Dict records and sorts each
 * dictionary's entries with the collation that COMP encodes. write then builds Huffman trees from
 * symbol counts, packs every entry as a bit stream into ARRY, and writes the HEAD, QIDX, COMP,
 * TREE, VERS, UNIC and INFO files. References into the reverse dictionary are written as its
 * sorted headword indexes, so every dictionary is parsed and sorted before any is written.
 */
package app.codec.stream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes the sample dictionary resources (/02B3, /02B4) from the plain text source
 * src/test/resources/sample-dictionary.txt, in the layout that the engine's reading code
 * (HeaderParser, HeaderInfo and Decoder.decodeTree, IndexReader, DictionaryIndex,
 * Decoder.readEntries) expects.
 */
public final class SampleDictionaryEncoder {
    /** HEAD[0]: below 612 (no skip lengths) and 615 (no HWRD stream, 16-byte QIDX entries). */
    static final int FORMAT = 600;
    /**
     * Width in bits of each reference index in the stream, also stored at HEAD byte 40; indexes
     * must fit in it, 0 to 63.
     */
    static final int INDEX_BITS = 6;
    /** A QIDX entry, and a headword coded without a shared prefix, every STEP headwords. */
    static final int STEP = 4;

    /**
     * TREE resource ids. Part lists name them, each TREE file is written under its id, and TREES
     * is their count, stored at HEAD byte 43.
     */
    static final int SUFFIX = 0, PREFIX = 1, PARTS = 2, HEADWORD = 3, TRANSLATION = 4, EXAMPLE = 5,
            OTHER_OPEN = 6, OTHER_TEXT = 7, CLOSE = 8, OWN_OPEN = 9, OWN_TEXT = 10, TREES = 11;

    static final class Dict {
        String id;
        Map<String, String> fields = new HashMap<>();
        List<String[]> entries = new ArrayList<>();
        List<String[]> infos = new ArrayList<>();
    }

    public static void main(String[] args) throws IOException {
        // With no arguments, the paths default to the source file and resource directory inside
        // the project.
        String source = args.length > 0 ? args[0] : "src/test/resources/sample-dictionary.txt";
        String target = args.length > 1 ? args[1] : "src/main/resources";
        Map<String, Dict> dicts = parse(Files.readAllLines(Paths.get(source), StandardCharsets.UTF_8));
        for (Dict d : dicts.values()) {
            // Sorting must precede writing, because QIDX keys, shared prefixes and reference
            // indexes all depend on the final order.
            d.entries.sort((a, b) -> compare(a[0], b[0]));
        }
        for (Dict d : dicts.values()) {
            // Each direction receives the Dict named in its reverse field, so that references
            // marked with > can be turned into indexes.
            write(d, dicts.get(d.fields.get("reverse")), new File(target, d.id));
        }
    }

    static Map<String, Dict> parse(List<String> lines) {
        Map<String, Dict> dicts = new LinkedHashMap<>();
        Dict d = null;
        String section = "";
        for (String line : lines) {
            // Comment lines are skipped everywhere; blank lines are kept only inside an info page,
            // where they separate paragraphs.
            if (line.startsWith("#") || (line.trim().isEmpty() && !section.equals("info"))) {
                continue;
            }
            if (line.startsWith("@dictionary ")) {
                d = new Dict();
                d.id = line.substring(12).trim();
                dicts.put(d.id, d);
                section = "header";
            } else if (line.equals("@entries")) {
                section = "entries";
            } else if (line.startsWith("@info ")) {
                // An @info line opens a page whose title is the rest of the line; the following
                // lines form its text.
                d.infos.add(new String[] {line.substring(6).trim(), ""});
                section = "info";
            } else if (section.equals("header")) {
                int space = line.indexOf(' ');
                // A header field is the text before the first space, and its value is the trimmed
                // remainder.
                d.fields.put(line.substring(0, space), line.substring(space + 1).trim());
            } else if (section.equals("entries")) {
                // An entry line is split on | into the headword and its parts, each trimmed.
                String[] parts = line.split("\\|");
                for (int i = 0; i < parts.length; i++) {
                    parts[i] = parts[i].trim();
                }
                d.entries.add(parts);
            } else {
                String[] info = d.infos.get(d.infos.size() - 1);
                // Lines of one info page are joined with newlines.
                info[1] = info[1].isEmpty() ? line : info[1] + "\n" + line;
            }
        }
        for (Dict each : dicts.values()) {
            for (String[] info : each.infos) {
                // Trimming at the end removes blank lines at the start and end of each page.
                info[1] = info[1].trim();
            }
        }
        return dicts;
    }

    // ---- collation (COMP): case and the German and Spanish accents are ignored, ß counts as ss, ñ follows n

    static int weight(char c) {
        c = Character.toLowerCase(c);
        switch (c) {
            case 'ä': case 'á': case 'à': c = 'a'; break;
            case 'é': case 'è': c = 'e'; break;
            case 'í': c = 'i'; break;
            case 'ö': case 'ó': c = 'o'; break;
            case 'ü': case 'ú': c = 'u'; break;
            case 'ñ': return weight('n') + 1;
            case ' ': return 1;
            default:
        }
        if (c >= '0' && c <= '9') {
            return 2 + c - '0';
        }
        return c >= 'a' && c <= 'z' ? 20 + 2 * (c - 'a') : 0;
    }

    static List<Integer> weights(String s) {
        List<Integer> out = new ArrayList<>();
        for (char c : s.toCharArray()) {
            // ß expands to two weights of s, so Straße and Strasse get equal lists.
            if (c == 'ß') {
                out.add(weight('s'));
                out.add(weight('s'));
            } else if (weight(c) != 0) {
                out.add(weight(c));
            }
        }
        return out;
    }

    static int compare(String a, String b) {
        List<Integer> x = weights(a), y = weights(b);
        // Compares the weight lists element by element and then by length; only equal weights fall
        // back to String.compareTo, which gives such words a fixed order. Example: Hut against
        // Käse compares h (34) with k (40) and is negative.
        for (int i = 0; i < Math.min(x.size(), y.size()); i++) {
            if (!x.get(i).equals(y.get(i))) {
                return x.get(i) - y.get(i);
            }
        }
        return x.size() != y.size() ? x.size() - y.size() : a.compareTo(b);
    }

    /**
     * Writes three little-endian ints (16, 0, 0), the character count and 2. Then comes one
     * (character, weight) pair per character, sorted by code, with 0x8000 in place of ß's weight,
     * and finally a table of 16 shorts.
     */
    static byte[] comp() {
        String letters = " 0123456789abcdefghijklmnopqrstuvwxyzäöüáàéèíóúñ";
        List<Character> chars = new ArrayList<>();
        for (char c : letters.toCharArray()) {
            chars.add(c);
            // Each lower-case letter that has an upper-case form gets it too, with the same
            // weight.
            if (Character.toUpperCase(c) != c) {
                chars.add(Character.toUpperCase(c));
            }
        }
        chars.add('ß');
        chars.sort(null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        leInt(out, 16);
        leInt(out, 0);
        leInt(out, 0);
        leShort(out, chars.size());
        leShort(out, 2);
        for (char c : chars) {
            leShort(out, c);
            leShort(out, c == 'ß' ? 0x8000 : weight(c));
        }
        // group 0: ß expands to two s; group 1 ends the run of groups that matchLongest walks
        for (int v : new int[] {'ß', 0, 0, 0, weight('s'), weight('s'), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}) {
            leShort(out, v);
        }
        return out.toByteArray();
    }

    // ---- prefix trees: bits MSB first, 1 = right; a node is 2 bytes (offset of its left
    // subtree, 0x8000 right child is a leaf, 0x4000 left child is a leaf), its right subtree follows it

    static final class Node {
        /**
         * A leaf holds the symbol's bytes as they go into the tree body; count is the symbol's
         * frequency, summed in inner nodes.
         */
        final byte[] leaf;
        final Node left, right;
        final int count;

        Node(byte[] leaf, int count) {
            this.leaf = leaf;
            this.count = count;
            left = right = null;
        }

        Node(Node left, Node right) {
            this.leaf = null;
            this.left = left;
            this.right = right;
            this.count = left.count + right.count;
        }
    }

    static final class Tree {
        final Map<String, String> codes = new HashMap<>();
        final byte[] body;

        Tree(Map<String, Integer> counts) {
            // Builds the tree by joining the two least frequent nodes until one root remains.
            List<Node> nodes = new ArrayList<>();
            for (Map.Entry<String, Integer> e : counts.entrySet()) {
                nodes.add(new Node(e.getKey().getBytes(StandardCharsets.ISO_8859_1), e.getValue()));
            }
            // A single symbol gets a partner leaf of count 0, so the root has two children and the
            // symbol a one-bit code.
            if (nodes.size() == 1) {
                nodes.add(new Node(new byte[] {0x7f, 0}, 0));
            }
            while (nodes.size() > 1) {
                nodes.sort((a, b) -> a.count - b.count);
                nodes.add(new Node(nodes.remove(0), nodes.remove(0)));
            }
            assign(nodes.get(0), "");
            body = serialize(nodes.get(0), 0);
        }

        void assign(Node n, String code) {
            // A right branch adds 1 to the code and a left branch adds 0, as the section comment
            // above requires.
            if (n.leaf != null) {
                codes.put(new String(n.leaf, StandardCharsets.ISO_8859_1), code);
            } else {
                assign(n.right, code + "1");
                assign(n.left, code + "0");
            }
        }

        static byte[] serialize(Node n, int base) {
            // base is the node's offset within the body. A leaf is just its bytes. An inner node
            // is two big-endian bytes, then its right subtree, then its left. Example: two 2-byte
            // leaves under a root at 0 put the right leaf at 2 and the left at 4, so the value is
            // 4|0x8000|0x4000 = 0xC004.
            if (n.leaf != null) {
                return n.leaf;
            }
            byte[] right = serialize(n.right, base + 2);
            int offset = base + 2 + right.length;
            byte[] left = serialize(n.left, offset);
            int value = offset | (n.right.leaf != null ? 0x8000 : 0) | (n.left.leaf != null ? 0x4000 : 0);
            byte[] out = new byte[2 + right.length + left.length];
            out[0] = (byte) (value >> 8);
            out[1] = (byte) value;
            System.arraycopy(right, 0, out, 2, right.length);
            System.arraycopy(left, 0, out, 2 + right.length, left.length);
            return out;
        }

        String code(byte[] leaf) {
            // Looks a symbol up by its ISO-8859-1 string; a symbol that was never counted gives
            // null.
            return codes.get(new String(leaf, StandardCharsets.ISO_8859_1));
        }

        /** The codes of a text given byte by byte and ended by the leaf {0}. */
        String text(byte[] text) {
            // Each byte is coded on its own, then the code of the zero symbol that countText
            // counts once per text.
            StringBuilder bits = new StringBuilder();
            for (byte b : text) {
                bits.append(code(new byte[] {b}));
            }
            return bits.append(code(new byte[] {0})).toString();
        }
    }

    static void countText(Map<String, Integer> counts, byte[] text) {
        // Counts each byte as its own symbol, then one zero terminator for the text, to match how
        // text encodes it.
        for (byte b : text) {
            counts.merge(new String(new byte[] {b}, StandardCharsets.ISO_8859_1), 1, Integer::sum);
        }
        counts.merge("\0", 1, Integer::sum);
    }

    static String bits(int value, int width) {
        // Writes the value's low width bits, most significant first; bits(5, 6) gives 000101.
        StringBuilder out = new StringBuilder();
        for (int i = width - 1; i >= 0; i--) {
            out.append((value >> i & 1) != 0 ? '1' : '0');
        }
        return out.toString();
    }

    // ---- one direction

    static void write(Dict d, Dict reverse, File dir) throws IOException {
        int n = d.entries.size();
        List<byte[]> headwords = new ArrayList<>();
        for (String[] entry : d.entries) {
            headwords.add(utf8(entry[0]));
        }
        Map<String, Integer> suffixes = new HashMap<>(), prefixes = new HashMap<>(), lists = new HashMap<>(),
                translations = new HashMap<>(), examples = new HashMap<>();
        // Number of leading bytes each headword shares with the one before it.
        int[] shared = new int[n];
        byte[][] partLists = new byte[n][];
        for (int i = 0; i < n; i++) {
            byte[] word = headwords.get(i);
            // Every STEP-th headword (0, 4, 8, ...) keeps a shared length of 0, so decoding can
            // start at a QIDX entry without the word before it.
            if (i % STEP != 0) {
                byte[] previous = headwords.get(i - 1);
                while (shared[i] < Math.min(word.length, previous.length) && word[shared[i]] == previous[shared[i]]) {
                    shared[i]++;
                }
            }
            // The prefix symbol is the shared length plus one, followed by 0. Example: Haus after
            // Hand shares 2 bytes and gives {3, 0}.
            prefixes.merge(new String(new byte[] {(byte) (shared[i] + 1), 0}, StandardCharsets.ISO_8859_1), 1, Integer::sum);
            countText(suffixes, Arrays.copyOfRange(word, shared[i], word.length));
            // The part list holds the TREE ids of the entry's fields, headword first and 0 last.
            // Whole lists are the symbols of the PARTS tree.
            ByteArrayOutputStream list = new ByteArrayOutputStream();
            list.write(HEADWORD);
            String[] entry = d.entries.get(i);
            for (int p = 1; p < entry.length; p++) {
                String part = entry[p];
                if (part.startsWith("~")) {
                    list.write(EXAMPLE);
                    countText(examples, utf8(part.substring(1)));
                } else if (part.startsWith(">")) {
                    // A reference to the reverse dictionary uses three trees in a row: open, text
                    // and close.
                    list.write(new byte[] {OTHER_OPEN, OTHER_TEXT, CLOSE});
                } else if (part.startsWith("=")) {
                    list.write(new byte[] {OWN_OPEN, OWN_TEXT, CLOSE});
                } else {
                    list.write(TRANSLATION);
                    countText(translations, utf8(part));
                }
            }
            list.write(0);
            partLists[i] = list.toByteArray();
            lists.merge(new String(partLists[i], StandardCharsets.ISO_8859_1), 1, Integer::sum);
        }
        Tree suffixTree = new Tree(suffixes), prefixTree = new Tree(prefixes), listTree = new Tree(lists),
                translationTree = new Tree(translations), exampleTree = new Tree(examples);

        // The stream is built as a string of 0 and 1 characters and packed into bytes at the end.
        StringBuilder stream = new StringBuilder();
        int[] offsets = new int[n];
        for (int i = 0; i < n; i++) {
            // Offsets are bit positions within the stream.
            offsets[i] = stream.length();
            byte[] word = headwords.get(i);
            // Each entry is written as: prefix code, suffix text, part-list code, then each part
            // in list order.
            stream.append(prefixTree.code(new byte[] {(byte) (shared[i] + 1), 0}));
            stream.append(suffixTree.text(Arrays.copyOfRange(word, shared[i], word.length)));
            stream.append(listTree.code(partLists[i]));
            String[] entry = d.entries.get(i);
            for (int p = 1; p < entry.length; p++) {
                String part = entry[p];
                if (part.startsWith("~")) {
                    stream.append(exampleTree.text(utf8(part.substring(1))));
                } else if (part.startsWith(">")) {
                    // The index is written twice, once for each of the two codec trees in the list
                    // (open and text); CLOSE is a constant tree and takes no bits.
                    String index = bits(indexOf(reverse, part.substring(1)), INDEX_BITS);
                    stream.append(index).append(index);
                } else if (part.startsWith("=")) {
                    String index = bits(indexOf(d, part.substring(1)), INDEX_BITS);
                    stream.append(index).append(index);
                } else {
                    stream.append(translationTree.text(utf8(part)));
                }
            }
        }
        // 32 zero bits follow the last entry.
        stream.append(bits(0, 32));
        byte[] arry = new byte[(stream.length() + 7) / 8];
        for (int i = 0; i < stream.length(); i++) {
            if (stream.charAt(i) == '1') {
                // Bits are packed most significant first: bit 10 sets mask 0x20 in byte 1.
                arry[i >> 3] |= 0x80 >> (i & 7);
            }
        }

        dir.mkdirs();
        // The seeds field holds two integers separated by a space.
        int seedF = Integer.parseInt(d.fields.get("seeds").split(" ")[0]);
        int seedG = Integer.parseInt(d.fields.get("seeds").split(" ")[1]);
        put(dir, "HEAD", 0, head(d, n, seedF, seedG));
        put(dir, "ARRY", 0, arry);
        // The QIDX state joins the seeds as (seedF << 8 ^ seedG) & 0xFFFF; seeds 1 and 2 give
        // 0x102.
        put(dir, "QIDX", 0, qidx(headwords, offsets, ((seedF << 8) ^ seedG) & 0xFFFF));
        put(dir, "COMP", 0, comp());
        put(dir, "UNIC", 0, new byte[0]);
        put(dir, "UNIC", 1, new byte[0]);
        String[] version = d.fields.get("version").split(" ");
        // VERS holds the two version numbers of the version field, each followed by a zero byte.
        put(dir, "VERS", 0, new byte[] {(byte) Integer.parseInt(version[0]), 0, (byte) Integer.parseInt(version[1]), 0});

        // The arguments are type, codec, kind, color, style, prefix, suffix and body, as the tree
        // method describes.
        put(dir, "TREE", SUFFIX, tree(2, 0, 0, 0, 0, "", "", suffixTree.body));
        put(dir, "TREE", PREFIX, tree(2, 0, 0, 0, 0, "", "", prefixTree.body));
        put(dir, "TREE", PARTS, tree(2, 0, 0, 0, 0, "", "", listTree.body));
        put(dir, "TREE", HEADWORD, tree(0, 3, 0, 0x000000, 1, "", "", null));
        put(dir, "TREE", TRANSLATION, tree(2, 0, 1, 0x000000, 0, "\n", "", translationTree.body));
        put(dir, "TREE", EXAMPLE, tree(2, 0, 6, 0x505050, 2, "\n", "", exampleTree.body));
        put(dir, "TREE", OTHER_OPEN, tree(0, 2, 3, 0, 0, "<link dir=\"1\" link=\"", "\">", null));
        put(dir, "TREE", OTHER_TEXT, tree(0, 2, 1, 0x0000FF, 4, "\n→ ", "", null));
        put(dir, "TREE", CLOSE, tree(1, 0, 3, 0, 0, "", "", utf8("</link>")));
        put(dir, "TREE", OWN_OPEN, tree(0, 1, 3, 0, 0, "<link link=\"", "\">", null));
        put(dir, "TREE", OWN_TEXT, tree(0, 1, 0, 0x0000FF, 4, "\n→ ", "", null));

        for (int i = 0; i < d.infos.size(); i++) {
            String[] info = d.infos.get(i);
            // Each info page is stored as its title line, a newline, then its text.
            put(dir, "INFO", i, utf8(info[0] + "\n" + info[1]));
        }
    }

    static int indexOf(Dict d, String headword) {
        // Positions are those of the sorted entries, so this must run after main's sort; an
        // unknown headword throws.
        for (int i = 0; i < d.entries.size(); i++) {
            if (d.entries.get(i)[0].equals(headword)) {
                return i;
            }
        }
        throw new IllegalArgumentException("no headword " + headword + " in " + d.id);
    }

    /**
     * A TREE resource. type 0 codec, 1 constant, 2 prefix tree; kind is the TextLine kind;
     * style bits: 1 bold, 2 italic, 4 underline (TREE bytes 15, 16, 18); color at 4, low byte first.
     */
    static byte[] tree(int type, int codec, int kind, int color, int style, String prefix, String suffix, byte[] body)
            throws IOException {
        // An 84-byte header, then the body. The prefix at 20 and the suffix at 52 each have 32
        // bytes, and their UTF-8 text must fit in that space.
        byte[] out = new byte[84 + (body == null ? 0 : body.length)];
        putInt(out, 0, 0x3FFF);
        // reverseBytes makes putInt store the color low byte first.
        putInt(out, 4, Integer.reverseBytes(color));
        putInt(out, 8, type);
        out[12] = (byte) kind;
        out[13] = 2;
        out[14] = (byte) codec;
        out[15] = (byte) (style & 1);
        out[16] = (byte) (style >> 1 & 1);
        out[18] = (byte) (style >> 2 & 1);
        System.arraycopy(utf8(prefix), 0, out, 20, utf8(prefix).length);
        System.arraycopy(utf8(suffix), 0, out, 52, utf8(suffix).length);
        if (body != null) {
            System.arraycopy(body, 0, out, 84, body.length);
        }
        return out;
    }

    static byte[] head(Dict d, int count, int seedF, int seedG) {
        // A 320-byte header of big-endian ints. Ids are four-character codes, and the name at 44
        // and the title at 172 are ISO-8859-1.
        byte[] out = new byte[320];
        putInt(out, 0, FORMAT);
        putInt(out, 4, count);
        putInt(out, 8, code(d.fields.get("source")));
        putInt(out, 12, code(d.fields.get("target")));
        putInt(out, 16, code(d.fields.get("reverse")));
        putInt(out, 20, seedF);
        putInt(out, 24, seedG);
        putInt(out, 28, code(d.id));
        out[40] = INDEX_BITS;
        out[41] = 8;
        out[43] = TREES;
        latin1(out, 44, d.fields.get("name"));
        latin1(out, 172, d.fields.get("title"));
        out[310] = 1;
        out[312] = 1;
        return out;
    }

    static byte[] qidx(List<byte[]> headwords, int[] offsets, int stateA) {
        // One entry per STEP headwords, rounded up: 10 headwords give 3 entries, at 0, 4 and 8.
        int entries = (headwords.size() + STEP - 1) / STEP;
        byte[] out = new byte[4 + 16 * entries];
        putInt(out, 0, entries);
        for (int e = 0; e < entries; e++) {
            int i = e * STEP;
            int offset = offsets[i];
            // Only the first entry's offset is stored plain.
            if (i > 0) {
                // Decoder.applyNode reads X = swapPairs(T ^ (stateA & 0x1B6DB6DB)) for every entry but the first
                offset = swapPairs(offset) ^ (stateA & 0x1B6DB6DB);
            }
            putInt(out, 4 + 16 * e, i);
            putInt(out, 8 + 16 * e, offset);
            String key = new String(headwords.get(i), StandardCharsets.UTF_8);
            // The key is shortened one character at a time until its UTF-8 form is at most 7
            // bytes. A multi-byte character is never split, and the 16-byte entry keeps a zero
            // after the key. Example: Apfelbaum is stored as Apfelba.
            while (key.length() > 7 || utf8(key).length > 7) {
                key = key.substring(0, key.length() - 1);
            }
            System.arraycopy(utf8(key), 0, out, 12 + 16 * e, utf8(key).length);
        }
        return out;
    }

    static int swapPairs(int value) {
        // Within each three-bit group, swaps the two lower bits and keeps the top one: 0b010
        // becomes 0b001. Bits 30 and 31 are cleared.
        return (value & 0x12492492) >> 1 | (value & 0x09249249) << 1 | value & 0x24924924;
    }

    static int code(String four) {
        // Packs four characters big-endian, first character in the top byte.
        return four.charAt(0) << 24 | four.charAt(1) << 16 | four.charAt(2) << 8 | four.charAt(3);
    }

    static void latin1(byte[] out, int at, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(bytes, 0, out, at, bytes.length);
    }

    static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    static void putInt(byte[] out, int at, int value) {
        // Writes the value big-endian.
        for (int i = 0; i < 4; i++) {
            out[at + i] = (byte) (value >> (24 - 8 * i));
        }
    }

    static void leInt(ByteArrayOutputStream out, int value) {
        // Writes the value little-endian as two shorts, low half first.
        leShort(out, value);
        leShort(out, value >> 16);
    }

    static void leShort(ByteArrayOutputStream out, int value) {
        out.write(value);
        out.write(value >> 8);
    }

    static void put(File dir, String name, int id, byte[] data) throws IOException {
        // File names carry the id as four hex digits, so TREE id 11 is written as TREE000B.BIN.
        try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%s%04X.BIN", name, id)))) {
            out.write(data);
        }
    }
}
