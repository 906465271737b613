package app.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class StreamUtil {
	
	/**
	 * Escapes only the listed characters. Everything else passes through unchanged, including '&',
	 * '=', '?' and non-ASCII characters.
	 */
	public static String urlEncode(String url){
		StringBuffer buf= new StringBuffer();
		for(int i=0; i<url.length(); ++i){
			switch(url.charAt(i)){
				case ' ': buf.append("%20"); break;
				case '+': buf.append("%2b"); break;
				case '\'': buf.append("%27"); break;
				case '%': buf.append("%25"); break;
				case '#': buf.append("%23"); break;
				case '[': buf.append("%5b"); break;
				case ']': buf.append("%5d"); break;
				case '<': buf.append("%3c"); break;
				case '>': buf.append("%3e"); break;
				case '^': buf.append("%5e"); break;
				case '~': buf.append("%7e"); break;
				case '{': buf.append("%7b"); break;
				case '}': buf.append("%7d"); break;
				case '\\': buf.append("%5c"); break;
				default: buf.append(url.charAt(i)); break;
			}
		}
		return buf.toString();
	}
	
	/**
	 * Little-endian, unlike DataInputStream.readInt: the bytes 01 00 00 00 give 1.
	 */
	public static int readInt(DataInputStream is) throws IOException {
		int b;
		try {
			b = is.readByte() & 0xff | (is.readByte() & 0xff) << 8 | (is.readByte() & 0xff) << 16
					| (is.readByte() & 0xff) << 24;
		} catch (IOException ex) {
			ex.printStackTrace();
			throw ex;
		}
		return b;
	}

	/**
	 * Unsigned little-endian, so the result is always in 0..65535.
	 */
	public static int readShort(DataInputStream is) throws IOException {
		int b;
		try {
			b = is.readByte() & 0xff | (is.readByte() & 0xff) << 8;
		} catch (IOException ex) {
			ex.printStackTrace();
			throw ex;
		}
		return b;
	}

	/**
	 * Reads the bytes to fill an array.
	 * 
	 * @param bytes
	 *            the array to be read
	 * @return false if the stream ended before the array was filled, true
	 *         otherwise, also after a read error
	 */
	public static boolean readFully(DataInputStream is, byte[] bytes) {
		// A zero-length array makes one read of length 0 and returns true.
		int n = 0;
		int size = bytes.length;
		do {
			int count;
			try {
				count = is.read(bytes, n, size - n);
				if ((count < 0))
					return false;
			} catch (IOException e) {
				e.printStackTrace();
				return true;
			}
			n += count;
		} while (n < size);
		return true;
	}

	/**
	 * Reads a nullable string from an input stream. Null values are encoded using
	 * an additional boolean value preceding the string. This method should be used
	 * in conjunction with the
	 * {@link #writeNullableUtf(DataOutputStream, String)} method.
	 * 
	 * @return the null or not null string
	 * @throws IOException
	 *             if reading from the stream fails
	 */
	public static String readNullableUtf(DataInputStream is) throws IOException {
		// The format is a boolean flag (true means null), followed by writeUTF data only when the
		// flag is false.
		boolean isNull = is.readBoolean();
		if (isNull)
			return null;
		return is.readUTF();
	}

	public static void writeNullableUtf(DataOutputStream os, String value) throws IOException {
		if (value == null) {
			os.writeBoolean(true);
			return;
		}
		os.writeBoolean(false);
		os.writeUTF(value);
	}

}
