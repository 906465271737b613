/*
 * Static helpers that decode raw bytes: readInt and readShort assemble little-endian integers from
 * an array, and both string readers widen each byte to one char, reading either a fixed count from
 * a DataInput or an array run ending at a zero byte.
 */
package app.codec.stream;

import java.io.DataInput;
import java.io.IOException;

/**
 *
 * Implementation of some utility methods to read byte data.
 *
 */
final public class ByteUtil {

	public static int readInt(final byte[] toRead, final int here) {

		return
			((toRead[here + 3] & 0xFF) << 24)
		|	((toRead[here + 2] & 0xFF) << 16)
		|   ((toRead[here + 1] & 0xFF) << 8)
		|	((toRead[here] & 0xFF));
	}

	public static int readShort(final byte[] toRead, final int here) {

		return
			((toRead[here + 1] & 0xFF) << 8)
		| 	((toRead[here] & 0xFF));
	}

	public static String readString(final DataInput in, int len)
		throws IOException {

		final StringBuffer buf = new StringBuffer(4);

		for(--len; len >= 0; --len)
			buf.append( (char)(in.readUnsignedByte()) );

		return buf.toString();
	}

	public static String readCString(final byte[] buf, final int offset)
	{
		int count = 0;
		StringBuffer r;
		int i;
		int m = offset;

		// With no zero byte after offset, this scan runs off the end of the array and throws.
		while(buf[m] != 0x00)
		{
			++m; ++count;
		}

		r = new StringBuffer(count);

		for(i = 0; (i < buf.length) && (i < count); i++)
			r.append((char)(buf[offset+i] & 0xff));

		return r.toString();
	}
}
