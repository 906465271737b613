/*
 * Reads a loader resource as a bit stream, most significant bit first, fetching numbered blocks on
 * demand into one reused DataBlock. currentBits keeps the unread bits of the current byte
 * left-aligned with zeros below them, and bitPos counts those bits. Decoder's tree walk reads and
 * writes both fields directly. getPosition and seekBits convert this state to and from an absolute
 * bit offset, which mark and setMark store.
 */
package app.codec.stream;

import unnamed.ResourceLoader;

public final class BitReader {

    /**
     * getPosition and seekBits assume this block size, while nextByte and skipBits use the loaded
     * block's actual length, so the two agree only while loaded blocks hold this many bytes.
     */
    private static final int CHUNK_SIZE = 32768;

    private ResourceLoader loader;
    private String resource;

    private DataBlock data;
    private int blockIndex;

    private int blockSize;

    public int bitPos;
	public byte currentBits;

    private int bufIndex;
	private int bookmark;

    public BitReader() {

        resource = null;
        blockIndex = -1;
        blockSize = CHUNK_SIZE;
        bitPos = 0;
        currentBits = 0;
        bufIndex = 0;
        bookmark = 0;
    }

    public final void init(ResourceLoader loader, String resource) {
        this.resource = resource;
        // -1 makes the first refill in nextByte, through its pre-increment, fetch block 0.
        blockIndex = -1;
        this.loader = loader;
        data = new DataBlock();
    }

    public final byte nextByte() {
        if (bufIndex >= data.length) {
            loader.loadResource(data, resource, ++blockIndex);
            bufIndex = 0;
        }
        currentBits = data.bytes[bufIndex++];
		bitPos = 8;
        return currentBits;
    }

    /**
     * Builds the value from whole or partial bytes and relies on the bits below bitPos being zero
     * after each shift. For example, reading 10 bits with 5 left takes those 5 as bits 9..5, then
     * the top 5 bits of the next byte as bits 4..0.
     */
    public final int readBits(int bits) {
		int result = 0;

        while (bits != 0) {
			if (bits - bitPos <= 0) {

				result |= (currentBits & 0xff) >> 8 - bits;
				bitPos -= bits;
                currentBits <<= bits;
                break;
            } else {
				if (bits < 8) {

					result |= (currentBits & 0xff) >> 8 - bits;
				} else {

					result |= (currentBits & 0xff) << bits - 8;
				}

				bits -= bitPos;

                currentBits = 0;

                nextByte();
            }
        }
        return result;
    }

    public final void skipBits(int bits) {
		// Counts from the start of the current byte. With bitPos 5 and 10 bits the total is 13, so
		// the reader moves one byte forward and drops 5 bits. With 2 bits, whole is 0 and the
		// current byte is read again.
		int whole = (bits + (8 - bitPos)) >> 3;
		int rem = (bits + (8 - bitPos)) & 7;
        bufIndex += whole - 1;
        if (bufIndex >= data.length) {
            int blocks = bufIndex / data.length;
            bufIndex = bufIndex % (data.length);
            blockIndex += blocks;

            loader.loadResource(data, resource, blockIndex);
        }

        currentBits = (byte) (data.bytes[bufIndex++] << rem);
		bitPos = 8 - rem;
    }

    public final void mark() {
		bookmark = getPosition();
    }

    public final int getPosition() {
		// bufIndex already points past the current byte, so subtracting bitPos gives the next
		// unread bit. After seekBits(19), bufIndex is 3 and bitPos is 5, giving 24 - 5 = 19.
		return ((blockIndex * blockSize + bufIndex) << 3) - bitPos;
    }

    public final int getMark() {
		return bookmark;
    }

    public final void setMark(int loc) {
		bookmark = loc;
    }

    public final void seekBits(int bitLoc) {
        int blockLoc = bitLoc >> 3;
		int residual = bitLoc & 7;
        bufIndex = blockLoc % blockSize;
        if (blockLoc / blockSize != blockIndex) {
			blockIndex = blockLoc / blockSize;
            loader.loadResource(data, resource, blockIndex);
        }

        currentBits = (byte) (data.bytes[bufIndex++] << residual);
		bitPos = 8 - residual;
    }

}
