/*
 * Draws kerning-font glyphs through a cache of pre-coloured images. After loading, buildIndex maps
 * each first/second code pair to a glyph index, and allocateArrays then sizes the cache; findGlyph
 * does both lazily on first use. drawGlyph reuses an image that matches both glyph and colour, or
 * renders one into a free or least recently used slot, and draws through the superclass when
 * memory runs out. The four cache arrays are parallel and indexed by slot.
 */
package app.ui;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CachedScaledFont extends KerningFont {
	/**
	 * Halved by allocateArrays, and cut to the used count by drawGlyph when memory runs out.
	 */
	private int capacity;
	private int usedCount;
	private Image[] glyphImages;
	private int[] glyphCodes;
	private int[] glyphColors;
	private long[] glyphLastUsed;
	/**
	 * Maps a first code to a Hashtable from second code to glyph index.
	 */
	private Hashtable glyphIndex;
	
	private static Integer zeroKey = new Integer(0);
	private static Integer oneKey = new Integer(1);
	private static Integer twoKey = new Integer(2);

	public CachedScaledFont (final String fileName, int capacity, boolean loadAtOnce) throws IOException {
		super (fileName, loadAtOnce);
		usedCount = 0;
		this.capacity = capacity;
		if (loaded) {
			buildIndex ();
		}
	}	
	
	/**
	 * Must run after the index is built, since it drops the code arrays the index was read from.
	 */
	private void allocateArrays () {
		charCodes = null;
		secondCodes = null;
		while (true) {
			try {
				glyphImages = new Image [capacity];
				glyphCodes = new int [capacity];
				glyphColors = new int [capacity];
				glyphLastUsed = new long [capacity];
				return;
			} catch (OutOfMemoryError e) {
				// Halve and retry, e.g. 64, 32, 16, down to 0 slots if needed.
				capacity >>= 1;
				glyphImages = null;
				glyphCodes = null;
				glyphColors = null;
				glyphLastUsed = null;
			}
		}
	}
	
	private void buildIndex () {
		glyphIndex = new Hashtable (charCount);
		for (int i = 0; i < charCount; i++) {
			Integer first = new Integer (charCodes [i]);
			Hashtable index = (Hashtable) glyphIndex.get (first);
			if (null == index) {
				index = new Hashtable (1);
				glyphIndex.put (first, index);
			}
			index.put (new Integer (secondCodes [i]), new Integer (i));
		}
		allocateArrays ();
	}
	
	protected final synchronized void clearGlyphs () {
		if (null == glyphImages) return;
		for (int i = 0; i < usedCount; i++) {
			if (i < glyphImages.length) {
				glyphImages[i] = null;
			}
		}
		usedCount = 0;
	}

	protected final synchronized void drawGlyph (int index, int x, int y, Painter g) {
		int w = glyphWidths [index];
		if (0 == w) return;
		int slot = -1, color = g.getColor ();
		   
		int c = color;
		// A hit needs the same glyph and colour, so one glyph drawn in two colours takes two
		// slots.
		for (int i = 0; i < usedCount; i++) {
			if (glyphCodes [i] == index  &&  glyphColors [i] == c) {
				slot = i;
				break;
			}
		}
		
		if (slot < 0) {
			try {
				if (usedCount < capacity) {
					slot = usedCount;
					renderGlyph (index, slot, color);
					usedCount++;								
				} else {
					// cache full: reuse the least recently used slot
					slot = 0;					
					long lastUsed = glyphLastUsed [0];
					for (int i = 1; i < usedCount; i++) {
						if (glyphLastUsed [i] < lastUsed) {
							slot = i;
							lastUsed = glyphLastUsed [i];
						}
					}
					renderGlyph (index, slot, color);							
				}
			} catch (OutOfMemoryError e) {
				// Set capacity one below the used count and drop that last slot from lookup, so
				// later misses evict instead of allocating; renderGlyph already marked the failed
				// slot -1, so it never matches.
				if (usedCount > 0) {
					capacity = --usedCount;
				}
				slot = -1;
			}
		}
		
		// no cached image available: draw the glyph directly
		if (slot < 0) {
			super.drawGlyph (index, x, y, g);
			return;
		}
		
		glyphLastUsed [slot] = System.currentTimeMillis ();
		
		g.drawImage (glyphImages [slot], x, y, Graphics.LEFT | Graphics.TOP );
	}
	
	/**
	 * Marks the slot empty first so a failed allocation leaves no stale entry. Non-clear pixels
	 * become opaque in the colour, and the rest stay 0, which is transparent.
	 */
	private void renderGlyph (int glyph, int slot, int color) {
		glyphImages [slot] = null;
		glyphCodes [slot] = -1;
		int w = glyphWidths [glyph];
		int[] rgba = new int [w * height];
		for (int yy = 0; yy < height; yy++) {
			for (int xx = 0; xx < w; xx++) {
				if (!isPixelClear (glyph, xx, yy)) {
					rgba [xx + yy * w] = color | 0xff000000;
				}
			}
		}					
		Image img = Image.createRGBImage (rgba, w, height, true);
		glyphImages[slot] = img;
		glyphCodes[slot] = glyph;
		glyphColors[slot] = color;
		glyphLastUsed[slot] = System.currentTimeMillis ();	
	}
	
	
	protected final int findGlyph (final int c, final int c2) {
		if (!loaded) {
			try {
				load ();
				buildIndex ();
			} catch (IOException e) {
				return -1;
			}
		}

		// Codes below 32 map to the glyph stored under pair (2, 0) when a code-2 table exists;
		// otherwise they take the normal lookup.
		if (c < 32) {
			Hashtable index = (Hashtable) glyphIndex.get (twoKey);
			if (null != index) {
				Integer second = (Integer) index.get (zeroKey);
				if (null == second) return -1;
				return second.intValue ();
			}
		}

		Hashtable index = (Hashtable) glyphIndex.get (new Integer (c));
		// An unknown first code falls back to pair (1, 0), or -1 if that is missing too.
		if (null == index) {
			index = (Hashtable) glyphIndex.get (oneKey);
			if (null != index) {
				Integer second = (Integer) index.get (zeroKey);
				if (null == second) return -1;
				return second.intValue ();
			}
			return -1;
		}
		Integer second = (Integer) index.get (new Integer (c2));
		if (null == second) return -1;
		return second.intValue ();
	}	
}
