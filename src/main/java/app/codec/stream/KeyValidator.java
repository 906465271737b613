/*
 * Checks a 24-character key against a 2-character prefix and, if its embedded checksum matches,
 * stores a serial, a validity flag and three key words for the getters. Call validate first. The
 * getters return whatever the last call stored. serial is overwritten as soon as the format checks
 * pass, even when the checksum later fails.
 */
package app.codec.stream;

/**
 * KeyValidator is a class that is extracting serial from key
 * and validating the key.
 *
 */
final public class KeyValidator {

	private boolean valid;
	private int[] keyWords;
	private int serial;

	public final boolean validate(final String k, final String s) {

		final char l[] = new char[1];
		final char m[] = new char[1];
		final char n[] = new char[8];
		final int p[] = new int[2];

		char i;
		int j;
		int o;
		int q;
		int r;

		if((null == s) || (null == k))
			return false;

		if(k.length() != 24)
			return false;

		if(s.length() != 2)
			return false;

		if((k.charAt(0) != s.charAt(0))
			|| (k.charAt(1) != s.charAt(1)))
			return false;

		// The key must be the prefix, four serial characters, then three 5-character groups
		// separated by dashes.
		if((k.charAt(6) != '-')
			|| (k.charAt(12) != '-')
			|| (k.charAt(18) != '-'))
			return false;

		serial = 0;
		i = 2;
		// Key characters 2 to 5 are packed big-endian into serial, using the low byte of each.
		for(o = 0; o < 4; o++)
			serial |= (k.charAt(o+i) & 0xff) << (32 - ((o + 1) << 3));

		final String w = k.substring(7, 12).concat(k.substring(13, 18).concat(k.substring(19, 24)));
		final byte[] u = w.getBytes();
		int v1 = w.length();

		for(o = 0; o < 8; o++)
			n[o] = 0;

		// The 15 group digits, read from the last to the first, build a 64-bit number stored
		// little-endian in n.
		for(o = v1 - 1; o >= 0; o--) {
			q = u[o] - '0';

			for(r = 0; r < 8; r++) {
				q += n[r] * 10;
				n[r] = (char)(q & 0xff);
				q >>= 8;
			}
		}

		p[0] = 0;
		p[1] = 0;

		for(o = 0; o < 4; o++)
			p[0] |= (n[o] & 0xff) << (o << 3);

		for(o = 0; o < 4; o++)
			p[1] |= (n[o + 4] & 0xff) << (o << 3);

		j  = p[1];
		q = 0x01;
		l[0] = 0;
		m[0] = 0;

		// This splits the bits of p[1]: the even bits go into l and the odd bits into m.
		for(i = 0; i < 16; i++) {
			l[0] |= (j & q) >> i;
			m[0] |= (j & (q << 1)) >> (i+1);
			q <<= 2;
		}

		char x;

		p[1] = m[0];
		q = p[0];
		j = p[1];
		for(o = 8 + 2; o > 0; o--) {
			if ( (j & 0x01) != 0) {
				j >>>= 1;
				j ^= 0xEDB85364;
			} else {
				j >>>= 1;
			}
		}
		p[0] = q - j;

		x = 0x985e;

		// The checksum covers the first seven key characters and the bytes of both halves. Its low
		// 9 bits must equal l.
		for(o = 0;o < 7;o++)
			x += mix(k.charAt(o));

		for(o = 0;o < 4;o++)
			x += mix((char)(p[0] >>> (o << 3) & 0xff));

		for(o = 0;o < 4;o++)
			x += mix((char)(p[1] >>> (o << 3) & 0xff));

		if (l[0] != (x & 0x01ff))
			return false;

		j = (p[0] & 0xfe000000) >>> 9
				| (p[0] & 0x01fe00) >>> 1
				| p[1] & 0xff;

		q = (char)((p[0] & 0x01fe0000) >>> 9
				| (p[0] & 0x01fe) >>> 1);

		valid = (p[0] & 0x00000001) != 0;

		keyWords = new int[3];
		keyWords[0]=j;
		keyWords[1]=q;
		keyWords[2] = 300;

		return true;
	}

	public final int getSerial() {
		return serial;
	}

	public final boolean isValid() {
		return(valid);
	}

	public final int[] getKeyWords() {
		return(keyWords);
	}

	/**
	 * Runs eight rounds of shift-right, XOR-ing with a constant whenever the low bit was set.
	 */
	private static char mix(char x) {
		int i;

		for(i = 0;i < 8;i++) {
			if((x & 0x0001) != 0)
				x = (char)(((x >> 1) ^ 0x3db5) & 0xffff);
			else
				x >>= 1;
		}

		return(x);
	}
}
