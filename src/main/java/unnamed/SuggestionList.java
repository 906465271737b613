/*
 * Builds styled text blocks for a text wrapper. On phase 0, matches resets shared navigation
 * state, makes this list the active content and fills it with a header and a demo notice; addItem
 * appends lines; isWordChar and isBreakChar classify characters for word splitting; onDone forces
 * line breaks where grouping changes.
 */
package unnamed;

import app.codec.stream.HeaderInfo;
import app.codec.stream.LookupDictionary;

final class SuggestionList
extends TextWrapper {
    public final boolean matches(LookupDictionary lookupDictionary, HeaderInfo headerInfo, char[] chars, int phase, int frameCount) {
        if (0 == phase) {
            // Returns true on every phase; only phase 0 changes anything.
            AppStateStore.setCounter(0);
            AppStateStore.navHistory.clear();
            AppStateStore.activeState = this;
            this.blocks.removeAllElements();
            TextLine demoHeader = new TextLine();
            if ("".length() > 0) {
                demoHeader.text = "";
            } else {
                // Header text is entry 2 of the dictionary's strings for the current locale's
                // packed code.
                demoHeader.text = lookupDictionary.getString(Localization.getCurrentLocale().getPackedCode(), 2);
            }
            demoHeader.type = 3;
            demoHeader.color = 0xFFFFFF;
            demoHeader.fontSize = 2;
            this.blocks.addElement(demoHeader);
            TextLine demoLine = new TextLine();
            demoLine.text = Localization.getString("IDS_STR_DEMO_DICT");
            demoLine.type = 6;
            demoLine.color = 0;
            demoLine.fontSize = 0;
            demoLine.lineBreak = true;
            this.blocks.addElement(demoLine);
            TimedTask.setFrames(frameCount);
        }
        return true;
    }

    public final void clearItems() {
        this.blocks.removeAllElements();
        // The next addItem starts a new line even if its own lineBreak is false; addItem clears
        // the flag after one item.
        this.forceBreak = true;
    }

    public final void addItem(String text, byte style, boolean bold, boolean highlighted, int color, boolean lineBreak, boolean primary, boolean grouped, boolean marked, String reference, boolean noWrap) {
        TextLine item = new TextLine();
        // Primary items get type 0, others type 6, the type the demo notice also uses.
        item.type = primary ? (byte)0 : (byte)6;
        item.text = text;
        item.bold = bold;
        item.highlighted = false;
        item.color = color;
        item.fontSize = style;
        item.lineBreak = lineBreak || this.forceBreak;
        item.grouped = grouped;
        item.marked = marked;
        item.tag = reference;
        // preformatted is set to the negation of noWrap.
        item.preformatted = !noWrap;
        this.forceBreak = false;
        this.blocks.addElement(item);
    }

    // whitespace and ASCII/Latin-1 punctuation end a word; apostrophe and middle dot belong to it
    final boolean isWordChar(char c) {
        switch (c) {
            case '\t': 
            case ' ': {
                return false;
            }
            case '\n': 
            case '\r': {
                return false;
            }
            default: {
                if (c == '\'') {
                    return true;
                }
                // E.g. '-' and ',' end a word; digits sit between '/' and ':' and stay in it.
                if (c >= '!' && c <= '/') {
                    return false;
                }
                if (c >= ':' && c <= '@') {
                    return false;
                }
                if (c >= '[' && c <= '`') {
                    return false;
                }
                if (c == '\u00b7') {
                    return true;
                }
                // Covers '{' to '~', DEL, the C1 controls and Latin-1 symbols up to '¿'; the
                // middle dot is checked earlier, so it is not caught here.
                if (c >= '{' && c <= '\u00bf') {
                    return false;
                }
                // The em dash is the only character above Latin-1 that ends a word.
                if (c == '\u2014') {
                    return false;
                }
                return true;
            }
        }
    }

    /**
     * True for the same punctuation that isWordChar rejects, but whitespace returns false here.
     */
    final boolean isBreakChar(char c) {
        if (c == '\'') {
            return false;
        }
        if (c >= '!' && c <= '/') {
            return true;
        }
        if (c >= ':' && c <= '@') {
            return true;
        }
        if (c >= '[' && c <= '`') {
            return true;
        }
        if (c == '\u00b7') {
            return false;
        }
        if (c >= '{' && c <= '\u00bf') {
            return true;
        }
        if (c == '\u2014') {
            return true;
        }
        return false;
    }

    // start a new line wherever the grouping flag changes between neighbours
    final void onDone() {
        // Needs at least one block, since element 0 is read first. E.g. grouping flags false,
        // true, true, false set lineBreak on items 1 and 3.
        TextLine head;
        int n = 1;
        TextLine tail = head = (TextLine)this.blocks.elementAt(0);
        while (n < this.blocks.size()) {
            head = (TextLine)this.blocks.elementAt(n);
            if (head.grouped != tail.grouped) {
                head.lineBreak = true;
            }
            tail = head;
            ++n;
        }
    }
}
