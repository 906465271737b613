/*
 * A bitmap font like the plain one, except a glyph entry may match a base char followed by a
 * combining mark, so the pair is drawn as one glyph. load reads the same format and also fills
 * secondCodes in parallel with the other glyph arrays. Each measuring and drawing method checks
 * whether the next char is a combining mark. If it is, the method looks up the pair and consumes
 * both chars. findGlyph loads lazily and uses the same fallbacks as the plain font, applied to
 * single-char entries.
 */
package app.ui;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class KerningFont extends BitmapFont 
{
	private final String resourcePath;
	/**
	 * The mark code of a pair entry. Single-char entries hold 0, since the array starts zeroed and
	 * only pair entries write it.
	 */
	protected int[] secondCodes;

    public KerningFont(String resourcePath, boolean loadAtOnce) throws IOException 
    {
        this.resourcePath = resourcePath;
        loadFont(resourcePath);
        if (loadAtOnce)
            load();
    }

    /**
     * Same checks and layout as the plain font's loader, apart from the pair entries in the glyph
     * table.
     */
    protected final void load() throws IOException 
    {
        if (this.loaded) {
            return;
        }

        InputStream is = null;
        DataInputStream dis = null;

        try {
            is = this.getClass().getResourceAsStream(resourcePath);
            if (null == is)
                throw new IOException("can't open resource");
            dis = new DataInputStream(is);
            if (5 != dis.readByte())
                throw new IOException("wrong font format version");

            // skip the remaining header fields
            dis.readByte();
            
            StreamUtil.readInt(dis);
            StreamUtil.readInt(dis); 
            dis.readBoolean();
            dis.readBoolean();
            dis.readBoolean();
            StreamUtil.readInt(dis);

            this.charCodes = new int[this.charCount];
            secondCodes = new int[this.charCount];
            this.leftBearings = new byte[this.charCount];
            this.glyphWidths = new byte[this.charCount];
            this.rightAdvances = new byte[this.charCount];
            this.glyphOffsets = new int[this.charCount];
            this.bitmapWidth = 0;

            for (int i = 0; i < this.charCount; i++) 
            {
            	this.charCodes[i] = StreamUtil.readShort(dis);
            	// A code read as 0xFFFF marks a pair entry: the next two codes are the base char
            	// and the mark, and the metrics follow as usual.
            	if(this.charCodes[i] == 0xFFFF)
            	{
            		this.charCodes[i] =  StreamUtil.readShort(dis);
            		secondCodes[i] = StreamUtil.readShort(dis);
            	}
            	this.leftBearings[i] = dis.readByte();
            	this.glyphWidths[i] = dis.readByte();
            	this.rightAdvances[i] = dis.readByte();
            	this.glyphOffsets[i] = bitmapWidth;
                this.bitmapWidth += this.glyphWidths[i];
            }

            // One bit per pixel, rounded up to whole bytes.
            this.glyphBitmap = new byte[this.bitmapWidth * this.height / 8 + (this.bitmapWidth * this.height % 8 != 0 ? 1 : 0)];
            StreamUtil.readFully(dis, glyphBitmap);

            // Set only after the full bitmap is read, so a failed load is retried on the next
            // lookup.
            this.loaded = true;

        } 
        finally 
        {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

    }

    /**
     * Matches both code and second code, so pass code2 0 for a lone char. Codes below 32 map to
     * the code 2 entry, and anything unmatched falls back to the code 1 entry, both among
     * single-char entries only. Returns -1 if the load fails or nothing matches.
     */
    protected int findGlyph(int code, int code2) 
    {
        if (!this.loaded) {
            try {
                load();
            } catch (IOException ex) {
                return -1;
            }
        }

        if (code < 32) 
        {
            code = 2;
            code2 = 0;
            for (int i = 0; i < this.charCount; i++) {
                if (2 == this.charCodes[i] && 0 == secondCodes[i]) {
                    return i;
                }
            }
        }

        for (int i = 0; i < this.charCount; i++) 
	        {
	            // A pair with no glyph of its own does not fall back to its base char. It gets the
	            // code 1 glyph, and the mark takes no separate room.
	            if (code == this.charCodes[i] && code2 == secondCodes[i]) {
	                return i;
            }
        }

        for (int i = 0; i < this.charCount; i++) {
            if (1 == this.charCodes[i] && 0 == secondCodes[i]) {
                return i;
            }
        }

        return -1;
    }
    
    /**
     * Like the plain font's version, except a trailing combining mark is looked up together with
     * the char before it. If that pair is the whole string, the result is 0.
     */
    public final int measureCharAt(String s, int xpos)
	{
		int last_index = 0;
		if((last_index = s.length() - 1) <= 0)
		{
			return 0;
		}
		int last_glyph;
		if(isCombiningMark(s.charAt(last_index)))
		{
			if(last_index == 1) return 0;
			last_glyph = findGlyph((int)s.charAt(last_index-1), (int)s.charAt(last_index));
		}
		else
		{
			last_glyph = findGlyph((int)s.charAt(last_index), 0);
		}
		// a char without a glyph is not drawn and takes no room
		if(last_glyph < 0)
		{
			return xpos;
		}
		
		if(this.rightAdvances[last_glyph] > 0)
		{
			xpos -= this.rightAdvances[last_glyph];
		}
		
		xpos -= this.leftBearings[last_glyph]+this.glyphWidths[last_glyph];
		
		int previous_glyph;
		// The previous glyph is chosen the same way: a mark just before the last char is paired
		// with the char before it.
		if(isCombiningMark(s.charAt(last_index-1)))
		{
			previous_glyph = findGlyph((int)s.charAt(last_index - 2), (int)s.charAt(last_index -1));
		}
		else
		{
			previous_glyph = findGlyph((int)s.charAt(last_index-1), 0);
		}
		
		if(previous_glyph >= 0 && this.rightAdvances[previous_glyph] < 0) 
		{
            xpos += this.rightAdvances[previous_glyph];
		}
		
		return xpos;
		
	}
	

    public final int measureRange(String s, int offset, int len) 
    {
        if (0 == s.length() || offset >= s.length() || len <= 0 || offset < 0) {
            return 0;
        }

        int width = 0;
        int glyph_index;
        int glyph_index_prev;
        int i = offset;
        int count = Math.min(s.length(), offset + len);

        do 
        {
        	// The check stops at count-1, so a mark just past the range end is not joined to the
        	// last char in range.
        	if(i < count-1 && isCombiningMark(s.charAt(i+1)))
        	{
        		glyph_index = findGlyph((int) s.charAt(i), (int)s.charAt(i+1));
        		// Consumes two chars. In the loop below, the extra ++i plus the loop's own ++i
        		// does the same.
        		i+=2;
        	}
        	else
        	{
        		glyph_index = findGlyph((int) s.charAt(i), 0);
        		++i;
        	}
        } while (glyph_index < 0 && i < count);

        if (glyph_index < 0) {
            return 0;
        }

        if (this.leftBearings[glyph_index] > 0) {
            width += this.leftBearings[glyph_index];
        }

        width += this.glyphWidths[glyph_index];
        glyph_index_prev = glyph_index;

        for (; i < count; ++i)
        {
        	if(i < count-1 && isCombiningMark(s.charAt(i+1)))
        	{
        		glyph_index = findGlyph((int) s.charAt(i), (int)s.charAt(i+1));
        		++i;
        	}
        	else
        	{
        		glyph_index = findGlyph((int) s.charAt(i), 0);
        	}
        	
            if (glyph_index >= 0) 
            {
                width += this.rightAdvances[glyph_index_prev] + this.leftBearings[glyph_index] + this.glyphWidths[glyph_index];
                glyph_index_prev = glyph_index;
            }
        }

        if (this.rightAdvances[glyph_index_prev] > 0) {
            width += this.rightAdvances[glyph_index_prev];
        }

        return width;
    }
    
    /**
     * StringBuffer form of measureRange with identical pairing. Keep the two in step.
     */
    public final int measureBufferRange(StringBuffer s, int offset, int len)
    {
        if (0 == s.length() || offset >= s.length() || len <= 0 || offset < 0) 
        {
            return 0;
        }

        int width = 0;
        int glyph_index;
        int glyph_index_prev;
        int i = offset;
        int count = Math.min(s.length(), offset + len);

        do {
        	if(i < count-1 && isCombiningMark(s.charAt(i+1)))
        	{
        		glyph_index = findGlyph((int) s.charAt(i), (int)s.charAt(i+1));
        		i+=2;
        	}
        	else
        	{
        		glyph_index = findGlyph((int) s.charAt(i), 0);
        		++i;
        	}
        } while (glyph_index < 0 && i < count);

        if (glyph_index < 0) {
            return 0;
        }

        if (this.leftBearings[glyph_index] > 0) {
            width += this.leftBearings[glyph_index];
        }

        width += this.glyphWidths[glyph_index];
        glyph_index_prev = glyph_index;

        for (; i < count; ++i) 
        {
        	if(i < count-1 && isCombiningMark(s.charAt(i+1)))
        	{
        		glyph_index = findGlyph((int) s.charAt(i), (int)s.charAt(i+1));
        		++i;
        	}
        	else
        	{
        		glyph_index = findGlyph((int) s.charAt(i), 0);
        	}
        	
            if (glyph_index >= 0) {
                width += this.rightAdvances[glyph_index_prev] + this.leftBearings[glyph_index] + this.glyphWidths[glyph_index];
                glyph_index_prev = glyph_index;
            }
        }

        if (this.rightAdvances[glyph_index_prev] > 0) {
            width += this.rightAdvances[glyph_index_prev];
        }

        return width;
    }

    /**
     * Advances exactly as measureRange does, pairs included, drawing each glyph on the way and
     * returning the total. With no glyph in range it draws nothing and returns 0.
     */
    public final int drawSubstring(int x, int y, String s, int offset, int len, Painter g) 
    {
    	s.indexOf("a\u0323");
        if (0 == s.length() || offset >= s.length() || len <= 0 || offset < 0) 
        {
            return 0;
        }

        int xpos = 0;
        int glyph_index;
        int glyph_index_prev;
        int i = offset;
        int count = Math.min(s.length(), offset + len);

        do {
        	if(i < count-1 && isCombiningMark(s.charAt(i+1)))
        	{
        		glyph_index = findGlyph((int) s.charAt(i), (int)s.charAt(i+1));
        		i+=2;
        	}
        	else
        	{
        		glyph_index = findGlyph((int) s.charAt(i), 0);
        		++i;
        	}
        } while (glyph_index < 0 && i < count);

        if (glyph_index < 0) 
        {
            return 0;
        }

        if (this.leftBearings[glyph_index] > 0)
        {
            xpos += this.leftBearings[glyph_index];
        }

        this.drawGlyph(glyph_index, x + xpos, y, g);
        xpos += this.glyphWidths[glyph_index];
        glyph_index_prev = glyph_index;

        for (; i < count; ++i) 
        {
        	if(i < count-1 && isCombiningMark(s.charAt(i+1)))
        	{
        		glyph_index = findGlyph((int) s.charAt(i), (int)s.charAt(i+1));
        		++i;
        	}
        	else
        	{
        		glyph_index = findGlyph((int) s.charAt(i), 0);
        	}
            if (glyph_index >= 0) 
            {
                xpos += this.rightAdvances[glyph_index_prev]+this.leftBearings[glyph_index];
                this.drawGlyph(glyph_index, x + xpos, y, g);
                xpos += this.glyphWidths[glyph_index];
                glyph_index_prev = glyph_index;
            }
        }
        if (this.rightAdvances[glyph_index_prev] > 0) 
        {
            xpos += this.rightAdvances[glyph_index_prev];
        }

        return xpos;
    }

    /**
     * Looks up c as a lone char, so pair glyphs are never used here. Returns the bitmap width
     * only.
     */
    public final int charWidth(char c) {
        int glyph_index = findGlyph((int) c, 0);
        if (glyph_index < 0) {
            return 0;
        }
        return this.glyphWidths[glyph_index];
    }

    public final void drawChar(char c, int x, int y, Painter g) {
        int glyph_index = findGlyph((int) c, 0);
        if (glyph_index < 0) {
            return;
        }
        this.drawGlyph(glyph_index, x, y, g);
    }

    public final int charHeight(char c) {
        int index = findGlyph((int) c, 0);
        if (index < 0) {
            return 0;
        }
        return this.rightAdvances[index];
    }
    
    /**
     * True for chars in the Unicode blocks for combining diacritical marks (U+0300 to U+036F),
     * combining marks for symbols (U+20D0 to U+20FF) and combining half marks (U+FE20 to U+FE2F).
     */
    private static boolean isCombiningMark(char s)
	{
		if((s >= 0x300 && s <= 0x36f) || (s >= 0x20D0 && s <= 0x20FF) || (s >= 0xFE20 && s <= 0xFE2F)) return true;
		return false;
	}
}
