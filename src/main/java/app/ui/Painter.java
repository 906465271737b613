package app.ui;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every drawing method copies the stored color into the Graphics first, so a color set directly on
 * the Graphics elsewhere never carries over into these calls.
 */
public final class Painter {
	Graphics graphics;
	private BitmapFont font;
	private int color;
	/**
	 * Shared by all instances: every cached pattern tile is 16x16 pixels.
	 */
	private static int patternSize = 16;
	private static Hashtable imageCache;

	/**
	 * Leaves graphics null; it must be assigned from within the package before anything is drawn.
	 */
	public Painter() {
		font = FontManager.getDefaultFont();
	}

	public Painter(Image image) {
		graphics = image.getGraphics();
		font = FontManager.getDefaultFont();
	}

	public final void drawPoint(int x, int y) {
		graphics.setColor(color);
		graphics.drawLine(x, y, x, y);
	}

	public final void drawLine(int x0, int y0, int x1, int y1) {
		graphics.setColor(color);
		graphics.drawLine(x0, y0, x1, y1);
	}

	public final void drawRect(int x, int y, int width, int height) {
		graphics.setColor(color);
		graphics.drawRect(x, y, width, height);
	}

	public final void fillRect(int x, int y, int width, int height) {
		graphics.setColor(color);
		graphics.fillRect(x, y, width, height);
	}

	public final void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		// Rectangles 2 pixels or less in either dimension are drawn with square corners instead.
		if (width > 2 && height > 2) {
			graphics.setColor(color);
			graphics.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
		} else
			drawRect(x, y, width, height);
	}

	/**
	 * Draws a thick outline of a rounded rectangle.
	 * 
	 * @param borderThickness
	 *            the thickness of outline in pixels
	 */
	public final void drawThickRect(int x, int y, int width, int height, int arcWidth, int arcHeight,
			int borderThickness) {
		// Square corners: nested outlines, each inset one pixel per side. Thickness 3 on 10x10 at
		// (0,0) draws 10x10, then 8x8 at (1,1), then 6x6 at (2,2). Stops once the inset reaches
		// the width.
		if (arcWidth <= 0 || arcHeight <= 0) {
			graphics.setColor(color);
			for (int i = 0; i < borderThickness; i++) {
				if (i >= width)
					break;
				graphics.drawRect(x + i, y + i, width - i * 2, height - i * 2);
			}

		} else {
			graphics.setColor(color);
			graphics.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
			// Rounded corners: the outline is thickened by drawing copies shifted and shrunk by i,
			// first horizontally and then vertically. Each pass is capped at half that dimension
			// plus one.
			for (int i = 1; i < borderThickness; i++) {
				if (i >= width / 2 + 1)
					break;
				graphics.drawRoundRect(x + i, y, width - i, height, arcWidth, arcHeight);
				graphics.drawRoundRect(x, y, width - i, height, arcWidth, arcHeight);
			}
			for (int i = 1; i < borderThickness; i++) {
				if (i >= height / 2 + 1)
					break;
				graphics.drawRoundRect(x, y + i, width, height - i, arcWidth, arcHeight);
				graphics.drawRoundRect(x, y, width, height - i, arcWidth, arcHeight);
			}
		}

	}

	public final void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		if (width > 2 && height > 2) {
			graphics.setColor(color);
			graphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
		} else
			fillRect(x, y, width, height);
	}

	public final void drawString(String text, int x, int y) {
		graphics.setColor(color);
		font.drawString(x, y, text, this);
	}

	/**
	 * Draws text in a clipped box without a line limit.
	 * 
	 * @see #drawTextBox(String, int, int, int, int, int, boolean, int)
	 */
	public final void drawWrappedText(String text, int x, int y, int width, int height, int align) {
		drawTextBox(text, x, y, width, height, align, false, 0);
	}

	/**
	 * Only tab and space are break points; a newline is not.
	 */
	private static boolean isSpace(char c) {
		switch (c) {
		case '\t':
		case ' ':
			return true;
		}
		return false;
	}
	
	/**
	 * Covers '!' to '@' (digits included), '[' to '`', and '{' through the Latin-1 range up to
	 * '»'.
	 */
	private static boolean isPunctuation(char c) {
		if (c >= '!' && c <= '@') return true;
		if (c >= '[' && c <= '`') return true;
		if (c >= '{' && c <= '»') return true;
		return false;
	}

	/**
	 * With dontWrap false, the count is only an estimate: total width / box width + 1, so 250 px
	 * in a 100 px box gives 3. The width must be nonzero. With dontWrap true, the text is walked
	 * using the same break rules as drawTextBox.
	 */
	public final int countLines(String text, int width, boolean dontWrap) {
		int tw, start, lines;
		if (!dontWrap) {
			tw = font.stringWidth(text);
			lines = tw / width;
			lines++;

		} else {
			lines = 1;
			start = 0;
			int len = text.length();
			for (;;) {
				if (start + 1 > len)
					break;
				int end = text.length();
				tw = font.measureRange(text, start, end);
				// Drops one character at a time from the end until the range fits.
				while (end > start && tw > width) {
					end--;
					tw = font.measureCharAt(text.substring(start, end), tw);
				}
				int l;
				l = end - start;
				// The rest of the text fits on this line, so no further break is needed.
				if (start + l >= len)
					break;
				boolean spaceFound = false;
				if (l > 1 && font.measureRange(text, start, l) > width)
					l--;
				int maxl = l;
				// Scans backwards for a space at an offset of 2 or more. The line ends before the
				// space, and the space is skipped.
				for (int i = l; i > 1; i--) {
					if (isSpace(text.charAt(start + i))) {
						l = i;
						spaceFound = true;
						break;
					}
				}
				if (!spaceFound) {
					// after having failed to find space, search for words that
					// can be safely split (after punctuation marks)
					boolean splitFound = false;
					// A break after a punctuation mark keeps the mark on the current line.
					for (int i = maxl - 1; i > 1; i--) {
						if (isPunctuation(text.charAt(start + i))) {
							l = i + 1;
							splitFound = true;
							break;
						}
					}
					// With no break point found, the line is split hard at the widest length that
					// fits.
					if (!splitFound) {
						l = maxl;
					}
				}
				// skip the space at the line break
				start += l + (spaceFound ? 1 : 0);
				lines++;
			}
		}
		return lines;
	}

	/**
	 * Draws text with clip box and alignment options.
	 * 
	 * @param text
	 *            the text to display
	 * @param tx
	 *            left of the text box
	 * @param ty
	 *            top of the text box
	 * @param tw
	 *            width of the text box
	 * @param th
	 *            height of the text box
	 * @param align
	 *            alignment flags: 1 adds an ellipsis to a single line, 2 wraps
	 *            words, 4 wraps words and centers the lines
	 * @param dontWrap
	 *            if true, draw at most maxLines lines
	 * @param maxLines
	 *            maximum number of lines to display
	 */
	public final void drawTextBox(String text, int tx, int ty, int tw, int th, int align, boolean dontWrap,
			int maxLines) {
		// The caller's clip is saved here and restored on every return path. clipRect only narrows
		// the existing clip.
		int lx = tx;
		int lw = tw;

		int clipx = graphics.getClipX();
		int clipy = graphics.getClipY();
		int clipw = graphics.getClipWidth();
		int cliph = graphics.getClipHeight();
		graphics.clipRect(tx, ty, tw, th);
		graphics.setColor(color);

		int start;
		if ((align & 2) == 0 && (align & 4) == 0) {
			// Drops trailing characters until the text plus the ellipsis is strictly narrower than
			// the box.
			if ((align & 1) != 0 && font.stringWidth(text) >= tw) {
				// draw a string with ellipsis
				int slen = text.length();
				int acc = 0;
				int ww = font.stringWidth("…");
				do {
					slen--;
				} while (((acc = font.measureRange(text, 0, slen)) + ww) >= tw);
				// With dontWrap true and maxLines 0, nothing is drawn.
				if (dontWrap == false || maxLines > 0) {
					font.drawSubstring(lx, ty, text, 0, slen, this);
					font.drawString(lx + acc, ty, "…", this);
				}
				graphics.setClip(clipx, clipy, clipw, cliph);
				return;
			} else {
				// simple string drawing
				font.drawString(lx, ty, text, this);
				graphics.setClip(clipx, clipy, clipw, cliph);
				return;
			}
		} else {
			// word wrapping
			int lines = 1;
			int fh = 0;
			start = 0;
			int len = text.length();
			while (start + 1 <= len) {
				int end = text.length();
				int w = font.measureRange(text, start, end);
				while (end > start && w > tw) {
					end--;
					w = font.measureCharAt(text.substring(start, end), w);
				}
				int l;
				l = end - start;
				// The remainder fits, so it is drawn as the final line and the method returns.
				if (start + l >= len && (dontWrap == false || maxLines > 0)) {
					if (dontWrap == true && lines > maxLines) {
						// we've passed the maximum number of lines to show
						break;
					}
					// draw the last line of text if it fits and then exit
					lx = tx;
					if ((align & 4) != 0) {
						// Centers by half the unused width. A box of 100 with a line of 60 gives
						// an offset of 20.
						lx += (lw - w) >> 1;
					}
					font.drawSubstring(lx, ty, text, start, l, this);
					graphics.setClip(clipx, clipy, clipw, cliph);
					return;
				}

				boolean spaceFound = false;
				if (l > 1 && font.measureRange(text, start, l) > tw)
					l--;
				int maxl = l;
				for (int i = l; i > 1; i--) {
					if (isSpace(text.charAt(start + i))) {
						l = i;
						spaceFound = true;
						break;
					}
				}
				if (!spaceFound) {
					// after having failed to find space, search for words that
					// can be safely split (after punctuation marks)
					boolean splitFound = false;
					for (int i = maxl - 1; i > 1; i--) {
						if (isPunctuation(text.charAt(start + i))) {
							l = i + 1;
							splitFound = true;
							break;
						}
					}
					if (!splitFound) {
						l = maxl;
					}
				}
				// maxLines only limits output when dontWrap is true.
				if (dontWrap == true && lines > maxLines) {
					// we've passed the maximum number of lines to show
					break;
				}

				// With maxLines 0, as drawWrappedText passes, this branch is never taken because
				// lines starts at 1.
				if (lines == maxLines) {
					// we've reached the last line to show
					w = font.stringWidth(text);
					if (w <= tw) {
						// all text fits
						lx = tx;
						if ((align & 4) != 0) {
							lx += (lw - w) >> 1;
						}
						font.drawSubstring(lx, ty, text, start, l, this);
					} else {
						// remaining text must be clipped
						int ww = font.stringWidth("…");
						int acc = font.measureRange(text, start, l);
						// Shortens the line until the line plus the ellipsis fits.
						while ((acc + ww) > tw) {
							l--;
							acc = font.measureRange(text, start, l);
						}
						lx = tx;
						if ((align & 4) != 0) {
							lx += (lw - acc) >> 1;
						}
						font.drawSubstring(lx, ty, text, start, l, this);
						font.drawString(lx + acc, ty, "…", this);
					}
				} else {
					// draw a normal line of text
					w = font.measureRange(text, start, l);
					lx = tx;
					if ((align & 4) != 0) {
						lx += (lw - w) >> 1;
					}
					font.drawSubstring(lx, ty, text, start, l, this);
				}
				// skip the space at the line break
				start += l + (spaceFound ? 1 : 0);
				lines++;
				fh = font.getHeight();
				ty += fh;
			}
		}
		graphics.setClip(clipx, clipy, clipw, cliph);
	}

	/**
	 * Fills the area from the origin to the given width and height with a
	 * tiled image of the given ARGB color.
	 */
	public final void fillPattern(int x, int y, int width, int height, int color) {
		// Keeps one tile per ARGB color in a static cache for the life of the class, with no
		// eviction. Alpha is kept, so translucent colors blend.
		Integer key = new Integer(color);
		Image pattern;

		if (imageCache == null) {
			imageCache = new Hashtable();
		}

		if (imageCache.containsKey(key)) {
			pattern = (Image) imageCache.get(key);
		} else {
			try {
				int[] pixels = new int[patternSize * patternSize];
				for (int i = 0, total = pixels.length; i < total; i++)
					pixels[i] = color;

				pattern = Image.createRGBImage(pixels, patternSize, patternSize, true);
				imageCache.put(key, pattern);
			} catch (OutOfMemoryError e) {
				graphics.setColor(color);
				graphics.fillRect(0, 0, width, height);
				return;
			}
		}

		int clipx = graphics.getClipX();
		int clipy = graphics.getClipY();
		int clipw = graphics.getClipWidth();
		int cliph = graphics.getClipHeight();
		// The loops use <= and may overshoot the area; the clip trims the last partial tiles.
		graphics.clipRect(0, 0, width, height);
		// tile the pattern over the area
		for (int x1 = 0; x1 <= width; x1 += patternSize)
			for (int y1 = 0; y1 <= height; y1 += patternSize)
				graphics.drawImage(pattern, x1, y1, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(clipx, clipy, clipw, cliph);

	}

	public final void drawChar(char ch, int x, int y) {
		graphics.setColor(color);
		font.drawChar(ch, x, y, this);
	}

	public final void drawImage(Image image, int x, int y, int anchor) {
		// A null image is silently skipped.
		if (image == null)
			return;
		graphics.drawImage(image, x, y, anchor);
	}

	public final void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		graphics.setColor(color);
		graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
	}

	public final void setColor(int color) {
		this.color = color;
	}

	public final int getColor() {
		return color;
	}

	public final BitmapFont getFont() {
		return font;
	}

	public final void setFont(BitmapFont font) {
		this.font = font;
	}

	public final void setStrokeStyle(int style) {
		graphics.setStrokeStyle(style);
	}
}
