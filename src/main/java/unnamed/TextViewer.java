/*
 * Lays out the blocks of a header TextWrapper and a content TextWrapper into lines, scrolls them
 * vertically, and lets the user move between selectable units: runs of blocks that share one link,
 * or single words. Each change of content, header or bounds reruns layout. Layout wraps the
 * blocks, measures line heights, finds the units and updates the scroll bar. selectVisible then
 * keeps the selection in view and reports it to the LinkListener as a pending URL. Keys scroll by
 * a line or a page and move the selection, and FIRE passes the selected unit on. paintSelf draws
 * from the offsets that layout stored in each block.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import app.ui.BitmapFont;
import app.ui.FontManager;
import app.ui.Panel;
import app.ui.Scrollbar;
import app.ui.Widget;

/**
 * The scrolling rich-text view (MainMenu.screen) that the article and every message screen borrow:
 * it lays out the blocks of a TextWrapper in lines with their styles, scrolls, selects words and
 * links, and hands a chosen one to its LinkListener.
 */
public final class TextViewer extends Panel {
    private final MainMenu menu;
    private Widget owner;
    private LinkListener listener;
    private TextWrapper content;
    private TextWrapper header;
    private final Scrollbar scrollBar;
    private int highlightColor = 0x0095E0;
    private int selectionColor = 0x0095E0;
    private int scrollBarWidth = 8;
    private int margin = 3;

    // layout: the blocks of the header and the content in reading order, their lines
    private Vector blocks = new Vector();
    /**
     * Number of leading entries of blocks that come from the header; units start at this index and
     * getSelectedIndex counts from it.
     */
    private int headerCount;
    /**
     * Height of each wrapped line: the tallest font among its blocks.
     */
    private int[] lineHeight = new int[0];
    /**
     * Total laid-out height, including one margin above and one below.
     */
    private int contentHeight;
    /**
     * Pixel offset of the window into the content, kept between 0 and contentHeight minus height.
     */
    private int scrollY;
    // selectable units: runs of blocks of one link, or single words
    private int[] unitStart = new int[0];
    private int[] unitEnd = new int[0];
    /**
     * Index into unitStart of the highlighted unit, or -1 when none is highlighted.
     */
    private int selected = -1;

    public TextViewer(MainMenu menu, Widget parent, int x, int y, int width, int height,
            TextWrapper content, LinkListener listener) {
        super(parent, x, y, width, height);
        this.menu = menu;
        this.listener = listener;
        // The bounds given here are placeholders until the first layout sets the bar's real
        // position and size.
        this.scrollBar = new Scrollbar(this, 0, 0, scrollBarWidth, 10, 1, 0, 0, 1);
        ScreenStyles.styleScrollBar(this.scrollBar);
        this.content = content;
    }

    public final void setOwner(Widget owner) {
        this.owner = owner;
        // Reparenting lets the single viewer instance appear inside whichever screen claims it.
        setParent(owner);
    }

    public final Widget getCurrent() {
        return owner;
    }

    public final void setLinkListener(LinkListener listener) {
        this.listener = listener;
    }

    public final void setTextWrapper(TextWrapper wrapper) {
        // Takes the wrapper unprepared, and neither moves the selection nor repaints; null empties
        // the content, and the header is dropped too.
        content = wrapper;
        header = null;
        layout();
    }

    public final void setContent(TextWrapper wrapper) {
        // Prepared content resets the selection to the first fully visible unit and always reports
        // it to the listener, even when no unit exists.
        content = prepare(wrapper);
        header = null;
        layout();
        selectVisible(true);
        invalidate();
    }

    /** The screen's own widgets are the content: the view shows its header inside them. */
    public final void setContent(Widget widget) {
        // With no content, only a header set later through setHeader is laid out inside the given
        // widget.
        content = null;
        setOwner(widget);
        layout();
    }

    public final void setHeader(TextWrapper wrapper) {
        header = prepare(wrapper);
        layout();
        invalidate();
    }

    private static TextWrapper prepare(TextWrapper wrapper) {
        // Runs the wrapper's finishing steps in a fixed order before layout reads the blocks:
        // onDone only when there are blocks, then flush, dropJoiners and markLineBreaks; null
        // passes through.
        if (wrapper != null) {
            if (wrapper.blocks.size() > 0) {
                wrapper.onDone();
            }
            wrapper.flush();
            wrapper.dropJoiners();
            wrapper.markLineBreaks();
        }
        return wrapper;
    }

    public final void setBounds(int x, int y, int width, int height) {
        // Relays the view out at the new size but keeps the current selection when it is still
        // fully visible.
        super.setBounds(x, y, width, height);
        layout();
        selectVisible(false);
    }

    public final int getContentHeight() {
        return contentHeight;
    }

    public final int getSelectedIndex() {
        // Counted from the first content block, so a header shifts nothing: with 2 header blocks,
        // a unit that starts at block 5 gives 3.
        return selected < 0 ? -1 : unitStart[selected] - headerCount;
    }

    public final String getSelectedWord() {
        if (selected < 0) {
            return null;
        }
        StringBuffer word = new StringBuffer();
        // Joins every block of the unit and trims the outer spaces, so a link split over several
        // blocks reads as one string.
        for (int i = unitStart[selected]; i <= unitEnd[selected]; i++) {
            word.append(block(i).text);
        }
        return word.toString().trim();
    }

    public final BitmapFont getMetrics() {
        return font(0);
    }

    public final void setHighlightColor(int color) {
        highlightColor = color;
    }

    public final void setSelectionColor(int color) {
        selectionColor = color;
    }

    public final void setScrollBarWidth(int width) {
        // Widths under 4 pixels are raised to 4; the new width takes effect at the next layout.
        scrollBarWidth = Math.max(4, width);
    }

    private TextLine block(int index) {
        return (TextLine) blocks.elementAt(index);
    }

    private static BitmapFont font(int style) {
        // Style 1 maps to SlovoEd.smallFont, 2 to largeFont, and any other value to mediumFont.
        int height = style == 1 ? SlovoEd.smallFont : (style == 2 ? SlovoEd.largeFont : SlovoEd.mediumFont);
        return FontManager.findBestFont(height, false, false, false);
    }

    private static boolean isSpace(TextLine line) {
        // Empty and whitespace-only blocks both count as space.
        return line.text.trim().length() == 0;
    }

    private void layout() {
        // Header blocks come first, so header lines always precede the content, and headerCount
        // marks the boundary.
        blocks = new Vector();
        headerCount = 0;
        if (header != null) {
            for (int i = 0; i < header.blocks.size(); i++) {
                blocks.addElement(header.blocks.elementAt(i));
            }
            headerCount = blocks.size();
        }
        if (content != null) {
            for (int i = 0; i < content.blocks.size(); i++) {
                blocks.addElement(content.blocks.elementAt(i));
            }
        }
        // The first pass wraps at the full inner width, leaving no room for the scroll bar.
        int lines = wrap(width - 2 * margin);
        int[] top, tall;
        // measured at full width first; taller than the view, the text makes room for the scroll bar
        for (boolean narrow = false; ; narrow = true) {
            top = new int[lines];
            tall = new int[lines];
            for (int i = 0; i < blocks.size(); i++) {
                TextLine line = block(i);
                // A line's height is the tallest font among its blocks.
                tall[line.lineIndex] = Math.max(tall[line.lineIndex], font(line.fontSize).getHeight());
            }
            contentHeight = margin;
            for (int i = 0; i < lines; i++) {
                top[i] = contentHeight;
                // A line height of zero falls back to the height of the style-0 font.
                contentHeight += tall[i] == 0 ? font(0).getHeight() : tall[i];
            }
            contentHeight += margin;
            // The loop runs at most twice. It stops after the narrow pass, when the text fits, or
            // when the view has no height yet. Example: height 100 and content 140 rewraps at
            // width minus 6 minus scrollBarWidth and measures again.
            if (narrow || contentHeight <= height || height <= 0) {
                break;
            }
            lines = wrap(width - 2 * margin - scrollBarWidth);
        }
        lineHeight = tall;
        for (int i = 0; i < blocks.size(); i++) {
            // Each block takes the top of its line, which paintSelf and the visibility checks
            // read.
            block(i).offsetY = (short) top[block(i).lineIndex];
        }
        // Units are rebuilt and the selection cleared on every layout.
        findUnits();
        // Clamps the old scroll position to the new content; when the content is shorter than the
        // view, contentHeight minus height is negative and max makes it 0.
        scrollY = Math.max(0, Math.min(scrollY, contentHeight - height));
        boolean scrolling = contentHeight > height && height > 0;
        scrollBar.setVisible(scrolling);
        scrollBar.setBounds(width - scrollBarWidth, 0, scrollBarWidth, height);
        // Both values are at least 1, so an empty or zero-height view still gives the bar a
        // positive range.
        scrollBar.setMaxValue(Math.max(1, contentHeight - 1));
        scrollBar.setScale(Math.max(1, height));
        scrollBar.setValue(scrollY);
    }

    /** Places the blocks in lines of the given width; returns the number of lines. */
    private int wrap(int available) {
        // x is the pen position within the current line, measured from the left margin.
        int line = 0, x = 0;
        for (int i = 0; i < blocks.size(); i++) {
            TextLine block = block(i);
            // A bold block is drawn twice one pixel apart, so it is one pixel wider.
            int w = font(block.fontSize).stringWidth(block.text) + (block.bold ? 1 : 0);
            boolean first = i == 0;
            // A forced break, or the first content block after the header, always starts a new
            // line.
            if (!first && (block.lineBreak || i == headerCount)) {
                line++;
                x = 0;
            } else if (!first && !block.attached && x > 0) {
                // A block not attached to the one before it is measured together with the attached
                // blocks that follow it, so the group moves as one. Example: x 90, block 12,
                // attached 6, available 100: 90+18 exceeds 100 and the group starts a new line.
                int unit = w;
                for (int j = i + 1; j < blocks.size() && block(j).attached && !block(j).lineBreak; j++) {
                    unit += font(block(j).fontSize).stringWidth(block(j).text);
                }
                // A space block never causes a break; it stays at the end of the line.
                if (x + unit > available && !isSpace(block)) {
                    line++;
                    x = 0;
                }
            }
            // A space that lands at the start of a wrapped line takes no width. Like any
            // zero-width block it is marked wrapped, and paintSelf skips it.
            if (x == 0 && isSpace(block) && !first && !block.lineBreak) {
                w = 0;
            }
            block.offsetX = (short) (margin + x);
            block.lineIndex = line;
            block.wrapped = w == 0;
            x += w;
        }
        // No blocks give zero lines; otherwise the count is the last line index plus one.
        return blocks.size() == 0 ? 0 : line + 1;
    }

    private boolean isLinked(TextLine line) {
        // A block is linked when it carries its own tag or the content maps it to a link object.
        return line.tag != null || (content != null && content.linkByBlock.get(line) != null);
    }

    private Object linkOf(TextLine line) {
        return line.tag != null ? line.tag : content.linkByBlock.get(line);
    }

    /** Links are selectable everywhere, any word of an article too. */
    private void findUnits() {
        Vector starts = new Vector(), ends = new Vector();
        // Single words are selectable only in content that is not a SuggestionList, and only when
        // a listener exists to take them.
        boolean words = content != null && !(content instanceof SuggestionList) && listener != null;
        // Header blocks are never selectable.
        for (int i = headerCount; i < blocks.size(); i++) {
            TextLine line = block(i);
            if (isLinked(line)) {
                int end = i;
                // Consecutive linked blocks join one unit while they refer to the same link
                // object, compared by identity; i then jumps past the run.
                while (end + 1 < blocks.size() && isLinked(block(end + 1)) && linkOf(block(end + 1)) == linkOf(line)) {
                    end++;
                }
                starts.addElement(new Integer(i));
                ends.addElement(new Integer(end));
                i = end;
            } else if (words && line.type != 3 && line.type != 5 && line.type != 7 && line.text.length() > 0
                    && content.isWordChar(line.text.charAt(0))) {
                starts.addElement(new Integer(i));
                ends.addElement(new Integer(i));
            }
        }
        unitStart = new int[starts.size()];
        unitEnd = new int[starts.size()];
        for (int i = 0; i < unitStart.length; i++) {
            unitStart[i] = ((Integer) starts.elementAt(i)).intValue();
            unitEnd[i] = ((Integer) ends.elementAt(i)).intValue();
        }
        selected = -1;
    }

    private boolean isVisible(int unit) {
        TextLine first = block(unitStart[unit]), last = block(unitEnd[unit]);
        // A unit counts as visible only when the top of its first line and the bottom of its last
        // line both lie inside the window.
        return first.offsetY >= scrollY && last.offsetY + lineHeight[last.lineIndex] <= scrollY + height;
    }

    /** Keeps the selection on screen: the first unit in view when the selected one left it. */
    private void selectVisible(boolean reset) {
        int before = selected;
        // The old selection is kept unless reset is asked, it no longer exists, or it has left the
        // window; then the first fully visible unit is taken, or none.
        if (reset || selected < 0 || selected >= unitStart.length || !isVisible(selected)) {
            selected = -1;
            for (int i = 0; i < unitStart.length; i++) {
                if (isVisible(i)) {
                    selected = i;
                    break;
                }
            }
        }
        // The listener hears only of a change, or always on reset, so scrolling within a page does
        // not repeat the same URL.
        if (listener != null && (reset || before != selected)) {
            listener.setPendingUrl(selected >= 0, selected >= 0 ? url() : null);
        }
    }

    private String url() {
        TextLine first = block(unitStart[selected]);
        // A tagged first block gives its tag; otherwise the unit's trimmed text is used.
        return first.tag != null ? first.tag : getSelectedWord();
    }

    private boolean scrollTo(int y) {
        // The target is clamped to the content. Returning false when nothing moved lets the key
        // handler fall back to moving the selection or passing the key on.
        y = Math.max(0, Math.min(y, contentHeight - height));
        if (y == scrollY) {
            return false;
        }
        scrollY = y;
        scrollBar.setValue(scrollY);
        selectVisible(false);
        invalidate();
        return true;
    }

    private boolean select(int unit) {
        if (unit < 0 || unit >= unitStart.length) {
            return false;
        }
        selected = unit;
        TextLine first = block(unitStart[unit]), last = block(unitEnd[unit]);
        // Scrolls so the unit sits one margin inside the window. Example: last line at 180, height
        // 15, view height 100, margin 3 gives scrollTo(98). scrollTo's selectVisible keeps this
        // unit only if it then fits fully.
        if (first.offsetY < scrollY) {
            scrollTo(first.offsetY - margin);
        } else if (last.offsetY + lineHeight[last.lineIndex] > scrollY + height) {
            scrollTo(last.offsetY + lineHeight[last.lineIndex] + margin - height);
        }
        if (listener != null) {
            listener.setPendingUrl(true, url());
        }
        invalidate();
        return true;
    }

    public final boolean handleKeyPress(int keyCode, int action) {
        // Number keys are matched by key code first; other keys fall through to the game-action
        // switch. The result is false when the view used the key.
        int step = font(0).getHeight();
        switch (keyCode) {
            case Canvas.KEY_NUM3:
                // 3 and 9 page up and down by the view height less one line, so one line stays in
                // sight.
                return !scrollTo(scrollY - height + step);
            case Canvas.KEY_NUM9:
                return !scrollTo(scrollY + height - step);
            case Canvas.KEY_NUM1:
            case Canvas.KEY_NUM7:
                // 1 and 7 are used only when the owner is a TextInputScreen, where they run
                // command 48 or 49.
                if (owner instanceof TextInputScreen) {
                    menu.executeCommandById(keyCode == Canvas.KEY_NUM1 ? 48 : 49);
                    return false;
                }
                return true;
            default:
        }
        switch (action) {
            case Canvas.UP:
                // Up and down scroll by a line first, and move the selection only when the view
                // cannot scroll any further.
                return !scrollTo(scrollY - step) && !select(selected - 1);
            case Canvas.DOWN:
                return !scrollTo(scrollY + step) && !select(selected + 1);
            case Canvas.LEFT:
                return !select(selected - 1);
            case Canvas.RIGHT:
                return !select(selected + 1);
            case Canvas.FIRE:
                // FIRE hands the selected unit's tag or word to the listener; with no selection or
                // no listener the key is not used.
                if (selected >= 0 && listener != null) {
                    listener.onUrlSelected(url());
                    return false;
                }
                return true;
            default:
                return true;
        }
    }

    public final boolean handleKeyRepeat(int keyCode, int action) {
        return handleKeyPress(keyCode, action);
    }

    public final boolean paintSelf() {
        painter.setColor(0xFFFFFF);
        painter.fillRect(0, 0, width, height);
        int right = width - (scrollBar.isVisible() ? scrollBarWidth : 0);
        for (int i = 0; i < blocks.size(); i++) {
            TextLine line = block(i);
            // A first pass paints a full-width band behind each line that holds a block of type 3
            // or 7, so the text drawn later sits on top of it.
            if (line.type == 3 || line.type == 7) {
                painter.setColor(selectionColor);
                painter.fillRect(0, line.offsetY - scrollY, right, lineHeight[line.lineIndex]);
            }
        }
        for (int i = 0; i < blocks.size(); i++) {
            TextLine line = block(i);
            int top = line.offsetY - scrollY;
            int tall = lineHeight[line.lineIndex];
            // Blocks wholly outside the window, and blocks marked wrapped, are not drawn.
            if (top + tall < 0 || top > height || line.wrapped) {
                continue;
            }
            BitmapFont font = font(line.fontSize);
            int w = font.stringWidth(line.text);
            // Text sits on the bottom of its line, so smaller fonts line up with the tallest
            // block.
            int y = top + tall - font.getHeight();
            int color = line.color;
            // Blocks of the selected unit get a highlight box and are drawn in color 0xFFFFFF.
            if (selected >= 0 && i >= unitStart[selected] && i <= unitEnd[selected]) {
                painter.setColor(highlightColor);
                painter.fillRect(line.offsetX, top, w + (line.bold ? 1 : 0), tall);
                color = 0xFFFFFF;
            } else if (isLinked(line) && color == 0) {
                color = 0x0000FF;
            }
            painter.setFont(font);
            painter.setColor(color);
            painter.drawString(line.text, line.offsetX, y);
            if (line.bold) {
                // Bold is drawn again one pixel to the right.
                painter.drawString(line.text, line.offsetX + 1, y);
            }
            // Underlined blocks, and linked blocks that are marked, get a line one pixel below the
            // baseline.
            if (line.underlined || (isLinked(line) && line.marked)) {
                painter.drawLine(line.offsetX, y + font.getBaseline() + 1, line.offsetX + w - 1, y + font.getBaseline() + 1);
            }
        }
        return true;
    }
}
