package unnamed;

import app.codec.stream.HeaderInfo;
import app.codec.stream.DictionaryCodec;
import app.ui.BitmapFont;

final class TextLine {
    String tag;
    boolean cut;
    String text;
    BitmapFont font;
    boolean flagM;
    boolean flagN;
    boolean flagP;
    byte valueO;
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

    public TextLine(TextLine other) {
        this.text = other.text;
        this.flagM = other.flagM;
        this.flagN = other.flagN;
        this.flagP = other.flagP;
        this.valueO = other.valueO;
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
            if(chars[i] == '\t') {
                chars[i] = ' ';
            }
        }

        this.text = new String(chars, 0, length);
        this.flagM = header.isBold();
        this.flagN = header.isFlagN();
        this.valueQ = (byte) header.getValueQ();
        this.valueO = (byte) header.getFontSize();
        this.color = header.getColor();
        this.flagP = header.isUnderlined();
        this.type = 6;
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
