/*
 * Decodes entries of a compressed dictionary stored as loader resources: a header, a set of code
 * trees, and bit streams for headwords and articles. Headwords are front-coded and read in order.
 * readChars jumps to the nearest quick-index checkpoint through applyNode, then calls decodeStep
 * until it reaches the requested entry; in mode 1 that step also decodes each article part and
 * hands it to listeners[2]. decodeTree decodes single strings and can re-enter readString for
 * cross references, which is why stream positions are saved and restored and why buffers come in
 * two slots. State words loaded through the listeners choose the output listener and alter
 * checkpoint offsets. A second linked Decoder serves references to another dictionary.
 */
package app.codec.stream;

import java.util.Random;

import unnamed.ResourceLoader;

public final class Decoder implements Finder, ExtendedProvider {

    private ResourceLoader loader;
    private LookupDictionary header;

    private HeaderInfo[] trees;

    private BitReader arrayStream;
    private BitReader wordStream;
    private DictionaryCodec codec;
    private IndexReader quickIndex;

    private byte[] sharedPrefix;
    /**
     * Each of these three pairs has two slots chosen by bufferIndex. decodeStep and readEntries
     * raise bufferIndex before use and lower it afterwards, so a nested decode started from
     * decodeTree's cross-reference case writes into the other slot.
     */
    private byte[][] outBuffers;
    private char[][] charBuffers;
    private byte[][] byteBuffers;
    private byte[] lineBytes;
    private char[] outChars;
    private int bufferIndex;
    private byte[] saveBytes;
    private char[] saveChars;
    /**
     * Index of the entry whose headword is in lineBytes and outChars. It is -1 before the first
     * entry, so the next decodeStep yields entry 0.
     */
    private int position;
    /**
     * Counters for the roman, decimal and letter numbering cases of decodeTree. They are reset to
     * zero at the start of each article decoded in mode 1.
     */
    private int romanCount;
    private int decimalCount;
    private int letterCount;

    /**
     * Copied from stateBuf by syncState. stateA is mixed into checkpoint offsets in applyNode, and
     * the top byte of stateB decides whether listeners are shared. stateC is raised once per
     * article emitted in mode 1 and biases the random listener choice.
     */
    private int stateA;
    private int stateB;
    private int stateC;

    /**
     * The linked decoder, used by decodeTree for references to the other dictionary; the two
     * decoders refer to each other through this field.
     */
    private Decoder parent;
    /**
     * Slots 0 and 1 hold listeners. Slot 2 receives decoded article output and is pointed at slot
     * 0's or slot 1's listener by syncState and after each article.
     */
    private Navigator[] listeners;

    private Random random;
    private int key;
    private int[] stateBuf;

    /**
     * Monitor for the synchronized calls. A linked decoder shares it with the decoder that created
     * it, so calls on either wait for the same monitor.
     */
    private final Object lock;
    /**
     * Set when a mode-1 read has positioned arrayStream through a checkpoint seek. While it is
     * set, the next sequential mode-1 read continues from the current stream position. A mode-0
     * read clears it.
     */
    private boolean pendingFlag;

    private BlockIndex blockIndex;
    private HeaderInfo ittrTree;
    private HeaderInfo ishtTree;
    private BitReader ivalStream;
    private BitReader ickaStream;

    private MetaLoader metaLoader;

    private int version;

    private boolean utf8;

    public Decoder() {
        stateBuf = new int[3];
        pendingFlag = false;
        lock = this;
    }

    /**
     * Used only for the linked decoder, so that it locks on its creator's monitor.
     */
    private Decoder(Object lock) {
        stateBuf = new int[3];
        pendingFlag = false;
        this.lock = lock;
    }

    public final void open(String ident, String resDir, Navigator[] listeners,
                    ResourceLoader loader)
            throws ErrorCodeException, RangeException {
        initialize(ident, resDir, null, listeners, loader);
    }

    private void initialize(String ident, String resDir,
                            Decoder parentDecoder, Navigator[] listeners,
                            ResourceLoader loader)
            throws ErrorCodeException, RangeException {

        synchronized (lock) {
            // The linked decoder gets its own loader instance of the same class, built through the
            // class's no-argument constructor, because setBasePath below points it at another
            // directory. Failure to create the instance becomes error 515.
            if (parentDecoder == null) {
                this.loader = loader;
            } else {
                try {
                    this.loader = loader.getClass().newInstance();
                } catch (InstantiationException e) {
                    throw new ErrorCodeException(515);
                } catch (IllegalAccessException e) {
                    throw new ErrorCodeException(515);
                }
            }
            random = new Random(System.currentTimeMillis());
            // The base path must be set before any resource is read, starting with the header.
            this.loader.setBasePath(resDir);
            header = new LookupDictionary();
            header.parse(this.loader);
            version = header.getFormatVersion();
            // decodeStep uses trees 0, 1 and 2 for headwords and part lists, and the bytes of a
            // part list index further into this array.
            trees = new HeaderInfo[header.getTreeCount()];
            for (int idx = 0; idx < header.getTreeCount(); idx++) {
                trees[idx] = new HeaderInfo();
                trees[idx].load(this.loader, "TREE", idx);
            }
            arrayStream = new BitReader();
            arrayStream.init(this.loader, "ARRY");

            // Headwords have their own HWRD stream only from format version 0x267 on; older files
            // interleave headwords and articles in ARRY.
            if (version >= 0x267) {
                wordStream = new BitReader();
                wordStream.init(this.loader, "HWRD");
            }
            codec = new DictionaryCodec();

            utf8 = header.getUtf8Flag() != 0;
            codec.load(this.loader, utf8);

            quickIndex = new IndexReader();
            quickIndex.load(this.loader, header, codec);

            // This header flag also makes compareChars and searchChars ignore text after a tab.
            if (header.isFlagged()) {
                blockIndex = new BlockIndex();
                blockIndex.load(this.loader, header, codec);

                ittrTree = new HeaderInfo();
                ittrTree.load(this.loader, "Ittr", 0);

                ishtTree = new HeaderInfo();
                ishtTree.load(this.loader, "Isht", 0);

                ickaStream = new BitReader();
                ickaStream.init(this.loader, "Icka");

                ivalStream = new BitReader();
                ivalStream.init(this.loader, "Ival");
            }
            this.listeners = listeners;
            position = -1;

            sharedPrefix = new byte[2];
            lineBytes = new byte[256];
            outChars = new char[256];
            saveBytes = new byte[256];
            saveChars = new char[256];

            outBuffers = new byte[2][];
            outBuffers[0] = new byte[256];
            outBuffers[1] = new byte[256];

            charBuffers = new char[2][];
            charBuffers[0] = new char[256];
            charBuffers[1] = new char[256];

            byteBuffers = new byte[2][];
            byteBuffers[0] = new byte[10240];
            byteBuffers[1] = new byte[10240];

            metaLoader = new MetaLoader();
            metaLoader.load(this.loader);

            // The two size terms cancel, so key equals getValue20() shifted left by 8. syncState
            // combines it with getValue24() when it builds default state.
            int seedFirst = this.header.getValue20() << 8;
            int seedSum = header.getSize();
            key = seedSum ^ seedFirst ^ seedSum ^ 0;

            // Only a top-level decoder whose header has a non-zero id creates a linked decoder,
            // over the directory named by getIdString. That decoder receives this one as
            // parentDecoder, so it creates no further decoder and stores this one in its own
            // parent field.
            if (parentDecoder == null && header.getIdValue() != 0) {
                parent = new Decoder(this);
                parent.initialize(ident, header.getIdString(), this,
                        listeners, loader);
            } else {
                parent = parentDecoder;
            }

            // Runs last because it needs listeners, header, key, random and parent to be set.
            syncState(this);
        }
    }

    /**
     * Advances one entry. Modes 0 and 2 want only the headword, mode 1 also emits the article to
     * listeners[2], and mode 3 moves past the article without emitting it. With the separate
     * headword stream, modes 0 and 2 leave arrayStream untouched. Otherwise the article has to be
     * consumed, either by skipping its stored length or by decoding it with output suppressed.
     */
    private void decodeStep(int mode) throws OffsetException {
        // The marks record where this entry starts; the cross-reference case in decodeTree saves
        // and restores them.
        arrayStream.mark();
        if (version >= 0x267) {
            wordStream.mark();
        }

        BitReader reader;
        if (version >= 0x267) {
            reader = wordStream;
        } else {
            reader = arrayStream;
        }
        
        // Front coding: the first byte from trees[1], minus one, is the number of leading bytes
        // kept from the previous headword. For example, 4 keeps three bytes and writes the rest
        // from lineBytes[3] on.
        decodeTree(trees[1], reader, sharedPrefix, 0, 1);
        decodeTree(trees[0], reader, lineBytes, sharedPrefix[0] - 1, 1);

        boolean hasArticleLength = false;
        int byteLen;
        // A trailing byte 1 is a flag, not text. It says a stored article length follows, and it
        // is replaced by the terminator.
        if ((byteLen = DictionaryCodec.byteLength(lineBytes)) > 0
                && lineBytes[byteLen - 1] == 1) {
            lineBytes[byteLen - 1] = 0;
            hasArticleLength = true;
        }

        if (utf8) {
            DictionaryCodec.decodeUtf8(outChars, lineBytes);
        } else {
            codec.decodeWithTable(outChars, lineBytes, 0);
        }

        if (version >= 0x267 && (mode == 0 || mode == 2)) {
            position++;
            return;
        }
        position++;

        int articleLength = 0;
        if (hasArticleLength) {
            // A stored length lets every mode other than 1 jump over the article without decoding
            // it.
            articleLength = arrayStream.readBits(header.getArticleLengthBits());

            if (mode != 1) {
                if (mode == 3 || version < 0x267) {
                    arrayStream.skipBits(articleLength);
                    return;
                }
                if (version >= 0x267) {
                    return;
                }
            }
        }

        // Taking a slot before decoding keeps any nested decode out of this slot; each later
        // return gives the slot back.
        byte[] parts = byteBuffers[bufferIndex];
        byte[] partBytes = outBuffers[bufferIndex];
        char[] chars = charBuffers[bufferIndex];
        bufferIndex++;
        
        // trees[2] yields the zero-terminated list of tree indices, one per article part. Its
        // length decides below whether a parts length is stored.
        decodeTree(trees[2], arrayStream, parts, 0, 1);
        byteLen = DictionaryCodec.byteLength(parts);

        // Opens the article for the listener with code 0. The counter raised here is saved through
        // reset() and the numbering counters restart. A false answer switches to mode 0, so the
        // rest of the article is read but not emitted.
        if (mode == 1 && listeners != null) {
            stateC = stateC+1;
            reset();
            romanCount = decimalCount = letterCount = 0;
            if (!listeners[2].matches(header, null, outChars, 0, byteLen)) {
                mode = 0;
            }
        }

        int partsLength;
        // Short part lists carry no length. Longer ones store it, so any mode other than 1,
        // including an article the listener declined, skips all parts at once.
        if (byteLen >= header.getPartsLengthMinimum()) {
            partsLength = arrayStream.readBits(header.getPartsLengthBits());
            if (mode != 1) {
                bufferIndex--;
                arrayStream.skipBits(partsLength);
                return;
            }
        }

        // Each part is decoded even when it is not emitted, which keeps the stream aligned. In
        // mode 1 the tree's fixed prefix and suffix are wrapped around the part before conversion,
        // and the listener receives it with code 1.
        for (int idx = 0; parts[idx] != 0; idx++) {
            decodeTree(trees[parts[idx]], arrayStream,
                    partBytes, 0, mode);
            if (mode == 1 && listeners != null) {
                if (trees[parts[idx]].prefix[0] != 0) {
                    byte[] prefix = trees[parts[idx]].prefix;
                    int prefixLength = DictionaryCodec.byteLength(prefix);

                    // Moves the text and its terminator right by the prefix length, then writes
                    // the prefix in front.
                    System.arraycopy(partBytes, 0, partBytes, prefixLength, DictionaryCodec.byteLength(partBytes) + 1);
                    System.arraycopy(prefix, 0, partBytes, 0, prefixLength);
                }

                if (trees[parts[idx]].suffix[0] != 0) {
                    byte[] suffix = trees[parts[idx]].suffix;
                    int end = DictionaryCodec.byteLength(partBytes);

                    int i;
                    for (i = 0; suffix[i] != 0; i++) partBytes[end + i] = suffix[i];
                    partBytes[end + i] = 0;
                }
                if (utf8) {
                    DictionaryCodec.decodeUtf8(chars, partBytes);
                } else {
                    codec.decodeWithTable(chars, partBytes,
                            trees[parts[idx]].getKind());
                }
                if (!listeners[2].matches(header, trees[parts[idx]],
                        chars, 1, 0)) {
                    mode = 0;
                }
            }
        }
        bufferIndex--;

        // Code 2 closes the article. A random value from 0 to 127 then picks listener 1 once
        // stateC is at least 8 and the value is at most stateC, and listener 0 otherwise; for
        // stateC 20 that is 21 of the 128 values.
        if ((mode == 1) && listeners != null) {
            listeners[2].matches(header, null, null, 2, 0);

            int rand1 = random.nextInt();
            rand1 = Math.abs(rand1);
            int rand2 = rand1 % 128;

            if (stateC >> 3 > 0 && rand2 <= stateC) {
                listeners[2] = listeners[1];
            } else {
                listeners[2] = listeners[0];
            }
        }
    }

    /**
     * Decodes one zero-terminated byte string with the given tree into out at offset, reading from
     * reader. Type 0 trees produce generated fields, type 1 holds a fixed string after the 84-byte
     * tree header, and other types are walked bit by bit. Any bits a case reads are read in every
     * mode so the stream stays aligned, but out is written only in mode 1.
     */
    private void decodeTree(HeaderInfo tree, BitReader reader, byte[] out,
                            int offset, int mode)
            throws OffsetException {
        if (tree.getType() == 0) {
            int indexBits = header.getIndexBits();
            switch (tree.getCodec()) {
                case 1: { /* entry of this dictionary */
                    int index = reader.readBits(indexBits);

                    // Resolving a reference reuses this decoder. So the headword buffers, both
                    // stream positions and marks, and position are saved, the streams are reset to
                    // bit 0 with position -1 for readString, and everything is restored
                    // afterwards.
                    if (mode == 1) {
                        int saveWordStart;
                        int saveWordMark;
                        DictionaryCodec.copyBytes(saveBytes, lineBytes);
                        DictionaryCodec.copyChars(saveChars, outChars);
                        int saveOffsetStart = arrayStream.getPosition();
                        int saveOffsetMark = arrayStream.getMark();

                        if (version >= 0x267) {
                            saveWordStart = wordStream.getPosition();
                            saveWordMark = wordStream.getMark();
                        } else {
                            saveWordStart = 0;
                            saveWordMark = 0;
                        }
                        int savePosition = position;
                        position = -1;
                        arrayStream.setMark(0);
                        arrayStream.seekBits(0);

                        if (version >= 0x267) {
                            wordStream.setMark(0);
                            wordStream.seekBits(0);
                        }

                        readString(index, 2);
                        // readString leaves the referenced headword's bytes in lineBytes.
                        DictionaryCodec.copyBytes(out, lineBytes);

                        position = savePosition;
                        DictionaryCodec.copyBytes(lineBytes, saveBytes);
                        DictionaryCodec.copyChars(outChars, saveChars);
                        arrayStream.seekBits(saveOffsetStart);
                        arrayStream.setMark(saveOffsetMark);
                        if (version >= 0x267) {
                            wordStream.seekBits(saveWordStart);
                            wordStream.setMark(saveWordMark);
                        }
                    }
                    break;
                }
                case 2: { /* entry of the parent dictionary */
                    // The linked decoder has its own streams and buffers, so nothing needs saving
                    // here.
                    int index = reader.readBits(indexBits);

                    if (mode == 1) {
                        parent.readString(index, 2);
                        DictionaryCodec.copyBytes(out, parent.lineBytes);
                    }
                    break;
                }
                case 3: { /* current headword */
                    if (mode == 1) {
                        DictionaryCodec.copyBytes(out, lineBytes);
                    }
                    break;
                }
                case 4: { /* roman numeral counter */
                    if (mode == 1) {
                        int outPos = 0;
                        // A roman numeral restarts the decimal and letter counters. For example,
                        // 14 gives X and then IV for the remainder 4, and 7 gives V and then II.
                        decimalCount = letterCount = 0;
                        romanCount++;

                        for (int idx = 0; idx < romanCount / 10; idx++) {
                            out[outPos++] = 'X';
                        }
                        if (romanCount / 5 % 2 == 1 && romanCount % 5 < 4) {
                            out[outPos++] = 'V';
                        } else if (romanCount / 5 % 2 == 1 && romanCount % 5 == 4) {
                            out[outPos++] = 'I';
                            out[outPos++] = 'X';
                        } else if (romanCount / 5 % 2 == 0 && romanCount % 5 == 4) {
                            out[outPos++] = 'I';
                            out[outPos++] = 'V';
                        }

                        if (romanCount % 5 < 4) {
                            for (int idx = 0; idx < romanCount % 5; idx++) {
                                out[outPos++] = 'I';
                            }
                        }
                        out[outPos] = 0;
                    }
                    break;
                }
                case 5: { /* decimal counter */
                    if (mode == 1) {
                        int data;
                        // outPos is set to the index of the last digit, the terminator goes after
                        // it, and digits are written right to left. For 123 that puts 0 in out[3],
                        // then '3', '2' and '1' at indices 2, 1 and 0.
                        int outPos = 0;
                        decimalCount++;
                        letterCount = 0;

                        if ((data = decimalCount) >= 1000) {
                            outPos += 3;
                        } else if (data >= 100) {
                            outPos += 2;
                        } else if (data >= 10) {
                            outPos += 1;
                        }

                        out[outPos + 1] = 0;
                        while (data != 0) {

                            out[outPos--] = (byte) ((data % 10) + '0');
                            data /= 10;
                        }
                    }
                    break;
                }
                case 6: { /* letter counter */
                    if (mode == 1) {
                        int outPos = 0;
                        // Letters run from a to z; after the 26th the field is an empty string.
                        if (letterCount <= 25) {
                            out[outPos++] = (byte) ('a' + letterCount);
                            letterCount++;
                        }
                        out[outPos] = 0;
                    }
                    break;
                }
            }
        } else if (tree.getType() == 1) {
            if (mode == 1) {
                // Type 1 tree: the bytes after the 84-byte header are copied as they are and then
                // terminated.
                int count = tree.data.length - 84;
                System.arraycopy(tree.data.bytes, 84, out, offset, count);
                out[offset + count] = 0;
            }
        } else {
            int length = 84;
            // The walk works on local copies of the reader's bit state, pulls new bytes through
            // nextByte when the copy runs out, and writes the state back at the end.
            int availBits = reader.bitPos;
            int bitBuf = reader.currentBits;
            do {
                int pos = 84;

                length = tree.data.length;
                int branchVal;

                // Each node is three bytes read as a big-endian 24-bit value at the top of an int,
                // then shifted down by shiftBits to expose the offset field and the two leaf
                // flags. A 1 bit moves to the node stored right after this one and uses the offset
                // to end the leaf text; a 0 bit jumps to the offset. At a leaf, the symbol is the
                // bytes from pos up to length.
                while (pos != length) {
                    branchVal = ((tree.data.bytes[pos] & 0xff) << 24
                            | (tree.data.bytes[pos + 1] & 0xff) << 16
                            | (tree.data.bytes[pos + 2] & 0xff) << 8) >> tree.shiftBits;

                    if (availBits == 0) {
                        reader.nextByte();
                        bitBuf = reader.currentBits;
                        availBits = 8;
                    }
                    availBits--;
                    boolean branchRight = (bitBuf & 0x80) != 0;
                    bitBuf <<= 1;
                    if (branchRight) {
                        pos += tree.nodeWidth;
                        length = 84 + (branchVal & tree.offsetMask);
                        if ((branchVal & tree.rightLeafFlag) != 0) {
                            break;
                        }
                    } else {
                        pos = 84 + (branchVal & tree.offsetMask);
                        if ((branchVal & tree.leftLeafFlag) != 0) {
                            break;
                        }
                    }

                }

                // Symbols are appended one after another; the outer loop ends after a symbol whose
                // last byte is the zero terminator.
                if (mode == 1) {
                    int count = length - pos;
                    System.arraycopy(tree.data.bytes, pos, out, offset, count);
                    offset += count;
                }
            } while (length <= 84 || tree.data.bytes[length - 1] != 0);
            // Writing the state back lets the next readBits or tree walk continue from the exact
            // bit where this walk stopped.
            reader.bitPos = availBits;
            reader.currentBits = (byte) bitBuf;
        }
    }

    /**
     * Moves the decoder to a checkpoint. The checkpoint's text becomes the current headword in
     * both byte and char form, so the next front-coded headword can reuse its prefix. The streams
     * seek to the checkpoint's bit offsets and position takes its index.
     */
    private void applyNode(QaRecord node, int mode) {
        int nodeOffset = node.shift;
        if (node.index >= 0) {
            // For checkpoints with a non-negative index the stored offset is combined with stateA.
            // Bits under the first mask are XORed with stateA and moved down one place, bits under
            // the second mask are XORed and moved up one place, and bits under the third mask are
            // kept, so the first two sets trade places.
            nodeOffset = (nodeOffset & 0x12492492 ^ stateA & 0x12492492) >> 1 | (nodeOffset & 0x9249249 ^ stateA & 0x9249249) << 1 | nodeOffset & 0x24924924;
        }
        if (utf8) {
            DictionaryCodec.encodeUtf8(lineBytes, node.text);
        } else {
            codec.encodeWithTable(lineBytes, node.text, 0);
        }

        DictionaryCodec.copyChars(outChars, node.text);
        if (version >= 0x267) {
            wordStream.seekBits(node.shiftHw);
        }
        // With a separate headword stream, the article stream is needed only when the article
        // itself will be read.
        if (version < 0x267 || mode == 1) {
            arrayStream.seekBits(nodeOffset);
        }
        position = node.index;
    }

    public final String readString(int index, int mode) throws OffsetException {
        synchronized (lock) {
            readChars(index, mode);
            int length = DictionaryCodec.charLength(outChars);
            return new String(outChars, 0, length);
        }
    }

    /**
     * Returns outChars holding entry index; every call reuses and overwrites the same array. A
     * request for the very next entry takes one step. Any other request seeks to the quick-index
     * checkpoint and steps forward, using skipMode before the target and lastMode for the target.
     */
    public final char[] readChars(int index, int mode) throws OffsetException {
        synchronized (lock) {
            if (index >= header.getWordCount()) {
                throw new OffsetException(257);
            }
            int skipMode;
            int lastMode;
            // Entries before a mode-1 target use mode 3, which moves past their articles so that
            // arrayStream arrives at the target's article.
            if (mode == 1) {
                skipMode = 3;
                lastMode = 1;
            } else {
                skipMode = mode;
                lastMode = mode;
            }
            if (mode == 0) {
                pendingFlag = false;
            }
            // A sequential mode-1 read is trusted only after an earlier mode-1 seek, because
            // mode-0 and mode-2 steps on the separate headword stream leave arrayStream behind.
            if (position + 1 == index && (mode != 1 || pendingFlag)) {
                decodeStep(mode);
                return outChars;
            }
            if (mode == 1) {
                pendingFlag = true;
            }
            applyNode(quickIndex.findEntry(index), mode);

            // For example, checkpoint 40 and target 43 step to 41 and 42 in skipMode and to 43 in
            // lastMode.
            while (position < index) {
                decodeStep(index == position + 1 ? lastMode : skipMode);
            }
            return outChars;
        }
    }

    /**
     * Returns the entry index for a key. It steps from the checkpoint found for the key until a
     * headword is not less than the key. Among the following headwords that compare equal, it
     * picks the one with the smallest edit distance and stops at the first with distance zero. If
     * none compare equal, the result is the first greater headword or the last entry. An empty key
     * gives entry 0.
     */
    public final int searchChars(char[] targetChars)
            throws OffsetException {
        synchronized (lock) {
            if (DictionaryCodec.charLength(targetChars) == 0) {
                readString(0, 0);
                return position;
            } else {
                applyNode(quickIndex.findKey(targetChars), 0);
                do decodeStep(0);
                while (compareChars(targetChars, outChars) > 0
                        && position + 1 < header.getWordCount());

                int index = position;
                int level = Integer.MAX_VALUE;
                while (level > 0 && compareChars(targetChars, outChars) == 0
                        && position + 1 < header.getWordCount()) {
                    char[] val1;
                    char[] val2;
                    // Text after a tab is left out of the distance as well, matching compareChars.
                    if (header.isFlagged()
                            || codec.eitherHasTab(targetChars, outChars)) {
                        val1 = new char[targetChars.length];
                        val2 = new char[outChars.length];
                        DictionaryCodec.copyUntilTab(targetChars, val1, null);
                        DictionaryCodec.copyUntilTab(outChars, val2, null);
                    } else {
                        val1 = targetChars;
                        val2 = outChars;
                    }
                    int newLevel = codec.editDistance(val1, val2);
                    if (newLevel < level) {
                        index = position;
                        level = newLevel;
                        if (level == 0) {
                            return index;
                        }
                    }
                    decodeStep(0);
                }
                return index;
            }
        }
    }

    public final int compareChars(char[] lhs, char[] rhs) {
        // When the header flag is set or either side has a tab, only the text before the tab is
        // compared. The comparison uses new copies, so the arguments stay unchanged.
        if (!header.isFlagged() && !codec.eitherHasTab(lhs, rhs)) {
            return codec.compareKeys(lhs, rhs);
        } else {
            char[] val1 = new char[lhs.length];
            char[] val2 = new char[rhs.length];
            DictionaryCodec.copyUntilTab(lhs, val1, null);
            DictionaryCodec.copyUntilTab(rhs, val2, null);
            return codec.compareKeys(val1, val2);
        }
    }

    public final Decoder getParent() {
        return parent;
    }

    public final MetadataSource getMetadata() {
        return header;
    }

    /**
     * Accepts only when validate returns true, isValid returns false, and the validator's serial
     * equals this header's size or id value. On success the validator's key words replace stateBuf
     * and are stored through listeners[1]. syncState then reloads state, including that of the
     * linked decoder when there is one.
     */
    public final boolean authenticate(String keyStr, String keyStr2) {
        KeyValidator validator;
        boolean valid = (validator = new KeyValidator()).validate(keyStr, keyStr2);
        if (!valid || validator.isValid()) return false;
        else {

            if (header.getSize() == validator.getSerial() || header.getIdValue() == validator.getSerial()) {
                stateBuf = validator.getKeyWords();
                if (listeners != null) {
                    listeners[1].readEntry(validator.getSerial(), stateBuf);
                }
                syncState(parent);
                return true;
            } else return false;
        }
    }

    /**
     * Loads stateB, stateA and stateC through listeners[0].seekEntry. If nothing is found, a
     * default record built from a fixed constant and key is stored through listeners[1] and the
     * lookup is retried. If the retry also fails, the state fields keep their values.
     */
    private void syncState(Decoder parent) {
        if (listeners == null) {
            return;
        }
        if (!listeners[0].seekEntry(header.getSize(), stateBuf)) {
            stateBuf[0] = -1412563219;
            // Default second word: key XOR getValue24(), cut to its low 16 bits.
            stateBuf[1] = key ^ header.getValue24();
            stateBuf[1] &= 0xffff;
            listeners[1].readEntry(header.getSize(), stateBuf);

            // Before the retry the record is XOR-chained: word 1 is XORed with word 0, which now
            // holds the size, and word 2 is XORed with the new word 1.
            stateBuf[0] = header.getSize();

            stateBuf[1] = stateBuf[1] ^ stateBuf[0];

            stateBuf[2] = stateBuf[2] ^ stateBuf[1];

            if (!listeners[0].seekEntry(header.getSize(), stateBuf)) {
                return;
            }
        }
        stateB = stateBuf[0];
        stateA = stateBuf[1];
        stateC = stateBuf[2];

        // When the top byte of stateB is zero on either side, the three words of a zero side are
        // copied to the other side, taking this side's when both are zero. stateC then becomes the
        // larger of the two on both sides.
        if (parent != null) {
            parent.syncState(null);
            if (stateB >>> 24 == 0 || parent.stateB >>> 24 == 0) {
                if (stateB >>> 24 != 0) {
                    stateB = parent.stateB;
                    stateA = parent.stateA;
                    stateC = parent.stateC;
                } else {
                    parent.stateB = stateB;
                    parent.stateA = stateA;
                    parent.stateC = stateC;
                }
            }
            if (stateC > parent.stateC) {
                parent.stateC = stateC;
            } else {
                stateC = parent.stateC;
            }
        }
        // A zero top byte makes slot 1 the same listener as slot 0, so the random choice below no
        // longer changes which listener gets output.
        if (stateB >>> 24 == 0) {
            listeners[1] = listeners[0];
        }
        int rand = random.nextInt();
        rand = Math.abs(rand);
        rand %= 128;
        if (stateC >> 3 > 0 && rand <= stateC) {
            listeners[2] = listeners[1];
        } else {
            listeners[2] = listeners[0];
        }
    }

    public final void reset() {
        saveState(parent);
    }

    /**
     * Writes the three state words back through listeners[1], then does the same once for the
     * linked decoder; passing null there stops the recursion.
     */
    private void saveState(Decoder parent) {
        if (listeners != null) {
            stateBuf[0] = stateB;
            stateBuf[1] = stateA;
            stateBuf[2] = stateC;
            listeners[1].readEntry(header.getSize(), stateBuf);
        }
        if (parent != null) {
            parent.saveState(null);
        }
    }

    /**
     * Counts INFO pages by loading 0, 1, 2 and so on until the loader throws ErrorCodeException;
     * the failing index equals the count.
     */
    public final int countLines() {
        int idx = 0;
        try {
            while (true) {
                loader.loadResource(null, "INFO", idx);
                idx++;
            }
        } catch (ErrorCodeException e) {
            return idx;
        }
    }

    /**
     * Returns the first line of an INFO page, ending at the first newline or carriage return, or
     * at the page end.
     */
    public final String readLine(int page) {
        DataBlock data = new DataBlock();
        loader.loadResource(data, "INFO", page);

        int pos = 0;
        for (; pos < data.length; pos++) {
            if (data.bytes[pos] == '\n' || data.bytes[pos] == '\r') {
                break;
            }
        }
        // The spare char stays zero because new arrays are zero-filled, so charLength stops at the
        // end of the text.
        char[] chars = new char[pos + 1];
        codec.decodeRange(chars, 0, data.bytes, 0, pos);
        return new String(chars, 0, DictionaryCodec.charLength(chars));
    }

    /**
     * Sends the body of an INFO page after its first line to listeners[0] as parts. Code 3 opens,
     * each segment follows with code 1 and its tree, and code 2 closes. A false answer at the
     * opening or for any segment stops early.
     */
    public final void readEntries(int page) {
        synchronized (lock) {
            DataBlock data = new DataBlock();
            loader.loadResource(data, "INFO", page);

            int pos = 0;
            for (; pos < data.length; pos++) {
                if (data.bytes[pos] == '\n') {
                    break;
                }
            }
            // Steps past the newline. On a page without one, pos ends up past data.length and no
            // segments are sent.
            pos++;
            if (!listeners[0].matches(header, null, null, 3, 0)) {
                return;
            }
            // Takes a buffer slot as decodeStep does and releases it on every exit after this
            // point.
            byte[] partBytes = outBuffers[bufferIndex];
            char[] chars = charBuffers[bufferIndex];
            bufferIndex++;
            int treeIndex = 0;
            int prevTreeIndex = 0;
            for (; pos < data.length; ) {
                if (data.bytes[pos] == 0) {
                    break;
                }

                int len = 0;
                // "/NN" selects the tree for the following segment
                if (data.bytes[pos] == '/') {
                    pos++;
                    if (data.bytes[pos] != '/') {
                        if (data.bytes[pos] < '0'
                                || data.bytes[pos] > '9') {
                            treeIndex = prevTreeIndex;
                        } else {
                            // Two digits are needed: /12 selects trees[12]. If the second
                            // character is not a digit, the previous tree is kept and the first
                            // digit is dropped.
                            int tens = 10 * (data.bytes[pos] - '0');
                            pos++;
                            if (data.bytes[pos] < '0'
                                    || data.bytes[pos] > '9') {
                                treeIndex = prevTreeIndex;
                            } else {
                                treeIndex = tens + (data.bytes[pos] - '0');
                                pos++;
                            }
                        }
                    }
                }

                // Collects one segment, ending at a single slash, a zero byte or the page end.
                while (pos < data.length) {
                    if (data.bytes[pos] == 0) {
                        break;
                    }

                    if (pos < data.length - 1) {
                        if (data.bytes[pos] == '/') {
                            if (data.bytes[pos + 1] != '/') {
                                break;
                            }
                        }
                    }

//                        Segment length is capped
                    if (len >= 251) {
                        break;
                    }

//                        A single slash at the very end is dropped
                    if (pos == data.length - 1) {
                        if (data.bytes[pos] == '/') {
                            pos++;
                            break;
                        }
                    }

//                        Double slash escapes to a single slash
                    if (pos < data.length - 1) {
                        if (data.bytes[pos] == '/') {
                            if (data.bytes[pos + 1] == '/') {
                                pos++;
                            }
                        }
                    }
                    partBytes[len++] = data.bytes[pos];
                    pos++;
                }
                // If the cap split a UTF-8 sequence, its incomplete bytes are taken off this
                // segment and pos moves back so that they start the next one. For example, a
                // segment ending in E3 81 loses both bytes, because E3 starts a three-byte
                // sequence. The check on len - trailCount stops this from emptying a segment.
                if (utf8 && data.length > 0) {
                    int trailCount = 0;
                    while (len - trailCount > 0) {
                        if ((partBytes[len - 1 - trailCount] & 0x80) != 0x80) break;
                        char trailingByte = (char) (partBytes[len - 1 - trailCount] & 0xff);
                        trailCount++;
                        if (trailingByte >= 0xC2
                                && trailingByte <= 0xDF) {
                            if (trailCount <= 1 && len - trailCount != 0) {
                                len -= trailCount;
                                pos -= trailCount;
                            }
                            break;
                        } else if (trailingByte >= 0xE0
                                && trailingByte <= 0xEF) {
                            if (trailCount <= 2 && len - trailCount != 0) {
                                len -= trailCount;
                                pos -= trailCount;
                            }
                            break;
                        } else if (trailingByte >= 0xF0
                                && trailingByte <= 0xF4) {
                            if (trailCount <= 3 && len - trailCount != 0) {
                                len -= trailCount;
                                pos -= trailCount;
                            }
                            break;
                        }
                    }
                }
                partBytes[len] = 0;
                if (utf8) {
                    DictionaryCodec.decodeUtf8(chars, partBytes);
                } else {
                    codec.decodeWithTable(chars, partBytes,
                            trees[treeIndex].getKind());
                }
                if (!listeners[0].matches(header, trees[treeIndex],
                        chars, 1, 0)) {
                    bufferIndex--;
                    return;
                }
                prevTreeIndex = treeIndex;
            }
            listeners[0].matches(header, null, null, 2, 0);
            bufferIndex--;
        }
    }
}
