/*
 * Abstract base for bitmap fonts. It reads a binary font resource header (version byte 5, a flag
 * byte, height, baseline, antialias/italic/bold flags and a character count) and keeps glyph
 * pixels as one packed 1-bit bitmap. In that bitmap each row is bitmapWidth bits wide, and a glyph
 * occupies the columns starting at glyphOffsets[idx]. Subclasses supply measuring and character
 * drawing. drawGlyph plots a glyph's set bits through a Painter, using isPixelClear to decode each
 * bit.
 */
package app.ui;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class BitmapFont {
	protected int charCount;
	
	// width and height of font glyphs
	protected byte[] glyphWidths, rightAdvances;
	protected int[] glyphOffsets;
	protected int height;
	protected int bitmapWidth;
	private int baseline;
	protected byte[] glyphBitmap;
	protected boolean bold, italic;
	protected boolean antialias;
	
	protected boolean loaded = false;
	
	protected byte[] leftBearings;
	protected int[] charCodes;
	
	/**
	 * Opens the resource, checks that the first byte is version 5, and reports whether the second
	 * header byte is 1. It throws IOException for a missing resource or a wrong version; a failure
	 * while closing is only printed.
	 */
	public static boolean hasKerningTable(String resPath) throws IOException {
		InputStream stream = null;
		boolean result = false;
		
		try {
			stream = resPath.getClass().getResourceAsStream(resPath);
			if (null == stream) throw new IOException("can't open resource");
			DataInputStream in = new DataInputStream(stream);
			
			// check version tag
			if (5 != in.readByte())
				throw new IOException("wrong font format version");
			
			if (in.readByte() == 1)
				result = true;
			else
				result = false;
		}
		finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException  e ) {
					e.printStackTrace();
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Reads the header fields in file order, which must not change because DataInputStream reads
	 * sequentially; a second version check guards against other formats.
	 */
	protected final void loadFont(String resPath) throws IOException {
		InputStream stream = null;
		
		try {
			stream = getClass().getResourceAsStream(resPath);
			if (null == stream) throw new IOException("can't open resource");
			DataInputStream in = new DataInputStream(stream);
			
			// check version tag
			if (5 != in.readByte())
				throw new IOException("wrong font format version");
			
			// Skips the flag byte that hasKerningTable inspects, so that the following reads line
			// up with height and baseline.
			in.readByte();
			height = StreamUtil.readInt(in);
			baseline = StreamUtil.readInt(in);
			antialias = in.readBoolean();
			italic = in.readBoolean();
			bold = in.readBoolean();
			charCount = StreamUtil.readInt(in);
		}
		finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException  e ) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Measures the whole string by passing 0 and the string's length to measureRange.
	 */
	public final int stringWidth(String text) {
		return measureRange(text, 0, text.length());
	}

	public final int bufferWidth(StringBuffer buffer) {
		return measureBufferRange(buffer, 0, buffer.length());
	}

	public abstract int measureCharAt(String text, int pos);
	
	public abstract int measureRange(
			String text, 
			int startPos,
			int endPos);
	
	public abstract int measureBufferRange(
			StringBuffer text,
			int startPos,
			int endPos);
	
	/**
	 * Walks the glyph column by column over the full font height and plots only set bits at (x +
	 * w, y + h). Clear bits are skipped, so whatever is already painted shows through.
	 */
	protected void drawGlyph(int idx, int x, int y, Painter painter) {
		// loop through requested character's glyph bits
		for (int w = 0; w < glyphWidths[idx]; w++) {
			for (int h = 0; h < height; h++) {
				// don't do anything for untouched transparent pixels
				if (isPixelClear(idx, w, h))
					continue;

				painter.drawPoint(x + w, y + h);
			}
		}
	}
	
	public abstract int charWidth(char c);
	
	public abstract void drawChar(char c, int x, int y, Painter painter);
	
	public final int drawString(int x, int y, String s, Painter painter) {
		return drawSubstring(x, y, s, 0, s.length(), painter);		
	}
	
	public abstract int drawSubstring(int x, int y, String s, int start, int len, Painter painter);

	/**
	 * Returns false, which counts as "set", for an index outside 0..charCount-1 or a column at or
	 * past the glyph's width. Otherwise it locates the bit row-major: with bitmapWidth 100, offset
	 * 20, x 3 and y 2, pos = 223, byte 27, bit 7.
	 */
	protected final boolean isPixelClear(int idx, int x, int y) {
		if (idx < 0 || idx >= charCount)
			return false;
		
		// pixels beyond the glyph width
		if (x >= glyphWidths[idx])
			return false;
		
		// bit position
		int pos = (y * bitmapWidth + glyphOffsets[idx] + x);
		// byte position
		int bytePos = pos / 8;
		// bit position in the byte bitmap
		int bitPos = pos % 8;
		
		// Bits are packed most significant first: bitPos 0 tests 0x80 and bitPos 7 tests 0x01.
		if ((glyphBitmap[bytePos] & (1 << (7 - bitPos))) == 0)
			return true;
		else
			return false;
	}

	/**
	 * Space below the baseline; for example, height 12 and baseline 9 give a descent of 3.
	 */
	public final int getDescent() {
		return height - baseline;
	}
	
	public final int getBaseline() {
		return baseline;
	}
	
	public final int getHeight() {
		return height;
	}

	public abstract int charHeight(char c);

	public final boolean isItalic() {
		return italic;
	}
}
