/*
 * Shows a list whose rows differ in height: each item's text is wrapped to the content width, and
 * its row grows by one font line per wrapped line. layoutRows measures from the last item upward
 * to decide whether a scroll bar is needed and which topIndex shows the last page, caching row
 * heights in a bounded Hashtable. scrollToSelection then picks topIndex and a pixel scrollOffset
 * that bring the selected row near the middle, and paintSelf draws rows from topIndex down until
 * the view is full. setItemCount sets the index range and runs layout and then scrolling, since
 * scrolling reads the values layout computes.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;

import app.ui.ScrollList;
import app.ui.Widget;

public final class PagedListView extends ScrollList {
    private Handler pageSource;
    private int highlightColor2 = 0xBEBEBE;
    private int cellPadding = 0;
    private boolean wrapText = true;
    /**
     * Pixels by which the first drawn row is shifted upward; set by scrollToSelection.
     */
    private int scrollOffset;
    /**
     * When the height cache reaches this many entries, it is emptied all at once.
     */
    private int cacheLimit = 50;
    /**
     * Row at which heights summed from the last item first exceed half the view height; selecting
     * a later row shows the last page.
     */
    private int firstVisibleIndex;
    /**
     * topIndex that shows the last page, or 0 when all rows fit.
     */
    private int lastPageIndex = 0;
    private double splitRatio = 0.2D;
    private boolean selectionLocked = false;
    /**
     * -1 means no outline; any other value is used directly as the outline colour of even,
     * unselected rows.
     */
    private int highlightIndex = -1;
    private Hashtable itemCache = new Hashtable();
    
    /**
     * x, marginX and marginY are not used; the superclass gets 0 for x and for both margins.
     */
    public PagedListView(Widget parent, int x, int y, int width, int height, Handler source, int marginX, int marginY) {
        super(parent, 0, y, width, height, source, 0, 0);
        this.pageSource = source;
    }
    
    /**
     * Each row is 2 * cellPadding + lines * font height tall; the selected row, unless selection
     * is locked, uses the selected font with a rounded fill and border, and odd-indexed rows get
     * the stripe fill.
     */
    public final boolean paintSelf() {
        painter.setColor(backColor);
        painter.fillRect(0, 0, width, height);
        
        if (empty) {
            return false;
        }
        
        int drawX = marginX;
        int currentY = marginY - scrollOffset;
        
        if (pageSource == null) {
            return false;
        }
        
        int paintedHeight = 0;
        int h = 0;
        boolean topVisible = false;
        boolean bottomVisible = false;
        
        while (h <= lastIndex - topIndex) {
            painter.setFont(normalFont);
            String item = model.lookup(topIndex + h);
            int lines = painter.countLines(item, contentWidth - paddingX - scrollBarVisible, wrapText);
            
            // Stops before a row that would show less than half a line: with height 200 and a
            // 16-pixel font, drawing ends once currentY passes 192.
            if ((double) currentY + normalFont.getHeight() * 0.5 > (double) height) {
                break;
            }
            
            if (topIndex + h == 0) {
                topVisible = true;
            }
            
            if (topIndex + h == lastIndex) {
                bottomVisible = true;
            }
            
            int lineHeight;
            int rowHeight;
            
            if (selectedIndex == topIndex + h && !selectionLocked) {
                lineHeight = selectedFont.getHeight();
                rowHeight = 2 * cellPadding + lineHeight * lines;
                painter.setFont(selectedFont);
                painter.setColor(selectedFillColor);
                painter.fillRoundRect(drawX, currentY, contentWidth, rowHeight, cornerRadius, cornerRadius);
                painter.setColor(selectedBorderColor);
                painter.drawRoundRect(drawX, currentY, contentWidth - 1, rowHeight - 1, cornerRadius, cornerRadius);
                painter.setColor(selectedTextColor);
            } else {
                painter.setFont(normalFont);
                lineHeight = normalFont.getHeight();
                rowHeight = 2 * cellPadding + lineHeight * lines;
                if ((topIndex + h) % 2 != 0) {
                    painter.setColor(stripeColor);
                    painter.fillRoundRect(drawX, currentY, contentWidth, rowHeight, cornerRadius, cornerRadius);
                } else if (highlightIndex != -1) {
                    painter.setColor(highlightIndex);
                    painter.drawThickRect(drawX, currentY, contentWidth - 1, rowHeight - 1, cornerRadius, cornerRadius, 2);
                }
                painter.setColor(textColor);
            }
            
            int textWidth = contentWidth - paddingX - scrollBarVisible;
            painter.drawTextBox(item, drawX + paddingX, currentY + cellPadding, textWidth, lineHeight * lines, 2, true, lines);
            currentY += rowHeight;
            paintedHeight += rowHeight;
            
            if (currentY > height) {
                break;
            }
            
            ++h;
        }
        
        // bottom is the top y of the first painted row. topVisible and bottomVisible tell whether
        // the list's ends are on screen; an end that is off screen gets its outline extended by
        // cornerRadius past the view, so that end's rounded corners fall outside it.
        if (frameColor != -1) {
            painter.setColor(frameColor);
            int bottom = currentY - paintedHeight;
            int effectiveHeight;
            
            if (topVisible) {
                if (bottomVisible) {
                    effectiveHeight = paintedHeight;
                    painter.drawThickRect(drawX, bottom, contentWidth - 1, effectiveHeight, cornerRadius, cornerRadius, 2);
                } else {
                    effectiveHeight = height - bottom + cornerRadius;
                    painter.drawThickRect(drawX, bottom, contentWidth - 1, effectiveHeight, cornerRadius, cornerRadius, 2);
                }
            } else if (bottomVisible) {
                effectiveHeight = paintedHeight + cornerRadius - bottom;
                painter.drawThickRect(drawX, bottom - cornerRadius, contentWidth - 1, effectiveHeight + 2, cornerRadius, cornerRadius, 2);
            } else {
                effectiveHeight = height + 2 * cornerRadius - bottom;
                painter.drawThickRect(drawX, bottom - cornerRadius, contentWidth - 1, effectiveHeight, cornerRadius, cornerRadius, 2);
            }
        }
        
        // Returns true only while the scroll bar is shown.
        if (scrollBarVisible != 0) {
            return true;
        } else {
            return false;
        }
    }
    
    protected final void layoutRows() {
        // visibleRows is estimated from the taller of the two fonts and is at least 1; height 200,
        // marginY 5 and a line of 18 give 10.
        int lineHeight = Math.max(normalFont.getHeight(), selectedFont.getHeight());
        this.visibleRows = (height - 2 * marginY) / lineHeight;
        
        if (visibleRows <= 0) {
            visibleRows = 1;
        }
        
        if (itemCache != null) {
            itemCache.clear();
        }
        
        this.scrollBar.setMinValue(firstIndex);
        scrollBar.setMaxValue(lastIndex);
        // The first pass assumes there is no scroll bar.
        selectedIndex = 0;
        scrollBarVisible = 0;
        scrollBar.setScale(visibleRows);
        scrollBar.setThumbLength((int) ((double) height * splitRatio));
        contentWidth = width - 2 * marginX - scrollBarVisible;
        updateScrollBar();
        int accumulatedHeight = 0;
        boolean found = false;
        firstVisibleIndex = 0;
        lastPageIndex = 0;
        
        if (lastIndex == firstIndex) {
            return;
        }
        
        // Heights are summed from the last item upward. When they fill the view on the pass
        // without a scroll bar, the pass restarts with the scroll bar's width removed, since
        // narrower rows can wrap into more lines; on that second pass, h + 1 is the first item of
        // the last full page. When all rows fit, the loop runs out with lastPageIndex still 0.
        int h = lastIndex;
        while (h >= 0) {
            accumulatedHeight += measureItem(h);
            
            // A negative total ends layout with the last item as firstVisibleIndex.
            if (!found && accumulatedHeight < 0) {
                firstVisibleIndex = lastIndex;
                lastPageIndex = 0;
                return;
            }
            
            if (!found && accumulatedHeight > height / 2) {
                found = true;
                firstVisibleIndex = h;
            }
            
            if (accumulatedHeight >= height) {
                if (scrollBarVisible == scrollBarWidth) {
                    lastPageIndex = h + 1;
                    return;
                }
                
                // Content overflows: measure again with the scroll bar shown
                lastPageIndex = 0;
                accumulatedHeight = 0;
                h = lastIndex + 1;
                firstVisibleIndex = 0;
                found = false;
                scrollBarVisible = scrollBarWidth;
                itemCache.clear();
            }
            
            --h;
        }
    }
    
    /**
     * Scales topIndex so that lastPageIndex maps to lastIndex: with lastIndex 100, lastPageIndex
     * 90 and topIndex 45 the value is 100 * 45 / 90 = 50.
     */
    private void updateScrollBar() {
        if (this.lastPageIndex == 0) {
            this.scrollBar.setValue(0);
        } else {
            this.scrollBar.setValue(lastIndex * topIndex / lastPageIndex);
        }
    }
    
    /**
     * Does nothing when there is a single item, when all rows fit (no scroll bar), or when there
     * is no content width.
     */
    protected final void scrollToSelection() {
        int accumulatedHeight;
        int scrollPos;
        int i;
        
        if (lastIndex == firstIndex) {
            return;
        }
        
        if (scrollBarVisible == 0) {
            return;
        }
        
        if (contentWidth <= 0) {
            return;
        }
        
        scrollOffset = 0;
        
        if (selectedIndex > topIndex + visibleRows) {
            topIndex = selectedIndex;
        }
        
        // A row taller than the view becomes the top row, and any row after firstVisibleIndex
        // shows the last page. Otherwise the rows above the selection are summed upward until the
        // selected row would straddle the middle of the view.
        if ((accumulatedHeight = measureItem(selectedIndex)) > height) {
            topIndex = selectedIndex;
            updateScrollBar();
            
        } else if (selectedIndex > firstVisibleIndex) {
            topIndex = lastPageIndex;
            updateScrollBar();
            
        } else {
            topIndex = 0;
            i = 0;
            int j = selectedIndex - 1;
            
            while (true) {
                if (j < firstIndex) {
                    break;
                }
                
                int itemHeight = measureItem(j);
                i += itemHeight;
                
                if (i < height / 2 && accumulatedHeight + i > height / 2) {
                    topIndex = j;
                    break;
                }
                
                // When the rows above overshoot half the view, i is reduced one normal line at a
                // time until the selected row straddles the middle, and the removed lines become
                // scrollOffset. With height 200, a selected height of 20, i = 110 and a step of
                // 16, one step gives 94, and 94 + 20 > 100, so scrollOffset is 16.
                if (i > height / 2) {
                    scrollPos = 0;
                    
                    while (true) {
                        if (i < height / 2 && accumulatedHeight + i > height / 2) {
                            scrollOffset = scrollPos * (normalFont.getHeight() + 2 * cellPadding);
                            topIndex = j;
                            break;
                        }
                        
                        ++scrollPos;
                        i -= normalFont.getHeight() + 2 * cellPadding;
                    }
                    
                    break;
                }
                
                if (j == firstIndex) {
                    topIndex = 0;
                    break;
                }
                
                --j;
            }
            
            updateScrollBar();
        }
    }
    
    /**
     * A negative last index empties the list; otherwise the range is set, then layoutRows runs
     * before scrollToSelection, which reads firstVisibleIndex and lastPageIndex from it.
     */
    public final void setItemCount(int first, int last) {
        if (0 > last) {
            topIndex = 0;
            firstIndex = 0;
            lastIndex = 0;
            empty = true;
        } else {
            empty = false;
            topIndex = first;
            lastIndex = last;
            firstIndex = first;
            selectedIndex = Math.max(first, Math.min(selectedIndex, last));
            layoutRows();
            scrollToSelection();
        }
    }
    
    /**
     * UP and DOWN move the selection by one, notify the listener and return false so the key stops
     * here; at the first or last row they return true so the key passes on. Other keys go to
     * ScrollList.
     */
    public final boolean handleKeyPress(int keyCode, int gameAction) {
        int itemIndex;
        
        switch(gameAction) {
            case Canvas.UP:
                if ((itemIndex = getSelectedIndex()) == getFirstIndex()) {
                    return true;
                } else {
                    if (pageSource != null) {
                        setSelectedIndex(itemIndex - 1);
                        if (listener != null) {
                            listener.onSelect(itemIndex - 1);
                        }
                    } else {
                        setSelectedIndex(itemIndex - 1);
                        if (listener != null) {
                            listener.onSelect(itemIndex - 1);
                        }
                    }
                    
                    invalidate();
                    return false;
                }
                
            case Canvas.LEFT:
            case 3:
            case 4:
            default:
                return super.handleKeyPress(keyCode, gameAction);
                
            case Canvas.DOWN:
                if ((itemIndex = getSelectedIndex()) == getLastIndex()) {
                    return true;
                } else {
                    if (pageSource != null) {
                        setSelectedIndex(itemIndex + 1);
                        if (listener != null) {
                            listener.onSelect(itemIndex + 1);
                        }
                    } else {
                        setSelectedIndex(itemIndex + 1);
                        if (listener != null) {
                            listener.onSelect(itemIndex + 1);
                        }
                    }
                    
                    invalidate();
                    return false;
                }
        }
    }
    
    public final void setSelectedIndex(int index) {
        Handler selectionHandler = pageSource;
        super.setSelectedIndex(index);
    }
    
    /**
     * Heights are always measured with the normal font, even for the selected row. A null model or
     * null text gives 0, which is not cached. A 16-pixel font, 3 lines and cellPadding 2 give 16 *
     * 3 + 4 = 52.
     */
    private int measureItem(int index) {
        int totalHeight = normalFont.getHeight();
        Integer key = new Integer(index);
        painter.setFont(normalFont);
        
        if (itemCache != null && itemCache.containsKey(key)) {
            return ((Integer) itemCache.get(key)).intValue();
        } else if (model == null) {
            return 0;
        } else {
            String text;
            if ((text = model.lookup(index)) == null) {
                return 0;
            } else {
                int textWidth = contentWidth - paddingX - scrollBarVisible;
                int lineCount = painter.countLines(text, textWidth, wrapText);
                totalHeight = totalHeight * lineCount + 2 * cellPadding;
                
                if (itemCache != null) {
                    if (itemCache.size() == cacheLimit) {
                        itemCache.clear();
                    }
                    
                    itemCache.put(key, new Integer(totalHeight));
                }
                
                return totalHeight;
            }
        }
    }
    
    public final void setSelectionLocked(boolean locked) {
        selectionLocked = locked;
    }
    
    public final void setCellPadding(int padding) {
        cellPadding = padding;
    }
}
