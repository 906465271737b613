/*
 * Loads bitmap fonts from /fnt/ into a shared list, picks the closest match for requested
 * attributes, and clears glyph caches. loadFonts chooses the font class from whether the file has
 * a kerning table and whether cacheSize is nonzero; files that throw IOException are skipped. The
 * first font in the list becomes the default.
 */
package app.ui;

import java.io.IOException;
import java.util.Vector;

public final class FontManager {
	private static Vector fonts;
	private static BitmapFont defaultFont;
	
	public static void loadFonts (int cacheSize, boolean multiColorFont, String[] fileNames) {
		boolean loadAtOnce = false;
		
		if (null == fonts) fonts = new Vector ();
		
		BitmapFont font = null;
		for (int i = 0; i < fileNames.length; i++) {
			String fileName = "/fnt/" + fileNames [i];
			
			try {
				if (BitmapFont.hasKerningTable (fileName)) {
					if (cacheSize == 0) {
						font = new KerningFont (fileName, loadAtOnce);
					} else {
						font = new CachedScaledFont (fileName, cacheSize, loadAtOnce);
					}
				} else {
					if (cacheSize == 0) {
						font = new BasicFont (fileName, loadAtOnce);
					} else {
						font = new SimpleScaledFont (fileName, cacheSize, loadAtOnce);
					}
				}
				
				fonts.addElement (font);
			} catch (IOException e) {
			}
		}

		// Repeated calls append, so the default stays the first font ever loaded.
		if (fonts.size () > 0) defaultFont = (BitmapFont) fonts.elementAt (0);
	}
	
	public static BitmapFont findBestFont (int height, boolean antiAliasing, boolean italic, boolean bold) {
		if (null == fonts  ||  fonts.size () < 1) return null;
		BitmapFont selected = (BitmapFont) fonts.elementAt (0), font;
		
		// lower score means a closer match; 0 is exact
		int metric = (bold == selected.bold ? 0 : 128) + (height - selected.height) * (height - selected.height) + (antiAliasing == selected.antialias ? 0 : 2) + (italic == selected.italic ? 0 : 2); 
		
		for (int i = 1; i < fonts.size(); i++) {
			font = (BitmapFont) fonts.elementAt (i);
			int m = (bold == font.bold ? 0 : 128) + (height - font.height) * (height - font.height) + (antiAliasing == font.antialias ? 0 : 2) + (italic == font.italic ? 0 : 2);
			if (m == 0) {
				return font;
			}
			// Strict comparison keeps the earlier font on ties.
			if (m < metric) {
				metric = m;
				selected = font;
			}
		}
		
		return selected;
	}
	
	public static void clearCaches () {
		if (null == fonts) return;
		for (int i = 0; i < fonts.size(); i++) {
			BitmapFont f = (BitmapFont) fonts.elementAt (i);
			if (f instanceof CachedScaledFont) {
				((CachedScaledFont) f).clearGlyphs ();
			} else if (f instanceof SimpleScaledFont) {
				((SimpleScaledFont) f).clearGlyphs ();
			}
		}
	}

	public static BitmapFont getDefaultFont () {
		return defaultFont;
	}
}
