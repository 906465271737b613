/*
 * Holds one run of dictionary text with its styling (bold, underline, colour, font size) and its
 * layout state. A run is built empty, as a copy of another run, or from a character buffer plus
 * the header that gives its formatting.
 */
package unnamed;

import app.codec.stream.HeaderInfo;
import app.codec.stream.DictionaryCodec;
import app.ui.BitmapFont;

final class TextLine {
    String tag;
    boolean cut;
    String text;
    BitmapFont font;
    boolean bold;
    boolean flagN;
    boolean underlined;
    byte fontSize;
    byte valueQ;
    int color;
    int type;
    boolean wrapped;
    short offsetX;
    short offsetY;
    int lineIndex;
    boolean highlighted;
    boolean marked;
    boolean lineBreak;
    boolean preformatted;
    boolean grouped;
    boolean attached;

    public TextLine() {
    }

    /**
     * Copies only text, style, type, marked, tag and cut, so font, wrapping, offsets, line index
     * and the other layout flags start at their defaults.
     */
    public TextLine(TextLine other) {
        this.text = other.text;
        this.bold = other.bold;
        this.flagN = other.flagN;
        this.underlined = other.underlined;
        this.fontSize = other.fontSize;
        this.valueQ = other.valueQ;
        this.color = other.color;
        this.type = other.type;
        this.marked = other.marked;
        this.tag = other.tag;
        this.cut = other.cut;
    }

    public TextLine(char[] chars, HeaderInfo header) {
        int length = DictionaryCodec.charLength(chars);

        // Tabs are shown as plain spaces.
        for(int i = 0; i < length; ++i) {
            // Tabs are replaced inside the caller's own array, not in a copy.
            if(chars[i] == '\t') {
                chars[i] = ' ';
            }
        }

        this.text = new String(chars, 0, length);
        this.bold = header.isBold();
        this.flagN = header.isFlagN();
        // The byte casts keep only the low eight bits of each header value.
        this.valueQ = (byte) header.getValueQ();
        this.fontSize = (byte) header.getFontSize();
        this.color = header.getColor();
        this.underlined = header.isUnderlined();
        this.type = 6;
        // Kinds 0, 1 and 2 keep their number, kind 3 becomes type 8, and any other kind leaves the
        // default type 6.
        switch(header.getKind()) {
            case 0:
                this.type = 0;
                break;
            case 1:
                this.type = 1;
                break;
            case 2:
                this.type = 2;
                break;
            case 3:
                this.type = 8;
                break;
        }

    }
}
