/*
 * Bottom bar of soft-key slots, each holding a command, with an optional popup list of further
 * commands per slot, sorted by order. Pressing a slot's key opens its popup with the first item
 * highlighted. If the slot has no items, the menu instead waits for the key's release and then
 * dispatches the slot command. Inside a popup, up and down wrap through the items, fire or a digit
 * shortcut dispatches an item to the MainMenu listener, and any slot key closes the popup. Item
 * sizes are measured when items are added or fonts change, and layoutPopups turns them into the
 * per-slot popup sizes that paintSelf uses.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import unnamed.MainMenu;

// Screen-bottom modal soft-key menu
public final class SoftKeyMenu extends Panel {

    private int slotCount = 2;                 // number of soft keys supported
    private int barHeight = 0;                 // bottom bar pixel height
    private int barColor = 0xBEFFBE;           // bar background color
    private int barBorderColor = 0x000000;     // bar border color
    private int slotGap = 4;                   // space between slots
    private int padX = 4, padY = 4;            // bar inner padding
    private int slotColor = 0xBEBEBE;          // slot background
    private int slotBorderColor = 0x000000;    // slot border color
    private int selectedSlotColor = 0xFFFFFF;  // active slot background
    private int selectedBorderColor = 0x000000; // active slot border color
    private int unselectedTextColor = 0x000000; // normal text color
    private int selectedTextColor = 0x0000FF;   // active slot text color
    /**
     * Tracks the current interaction. index is the slot being pressed or shown, or -1 when there
     * is none. node is the highlighted popup item and is non-null only while a popup is open.
     * visited marks a press on a slot without a popup that is still waiting for its release.
     */
    private final Slot selection = new Slot();
    private int popupGap = 4;                   // gap between bar and popup
    private int popupMarginX = 4;               // horizontal margin of popup
    private int popupPadTop = 4, popupPadLeft = 4; // popup inner padding
    private int itemSpacing = 2;                // gap between popup items
    private int popupColor = 0xBEFFBE;          // popup background
    private int popupBorderColor = 0x000000;    // popup border
    private int popupTextColor = 0x000000;      // popup item text
    private int popupSelTextColor = 0xFFFFFF;   // active popup item text
    private int popupSelColor = 0x0000FF;       // active popup item background
    private int popupSelBorderColor = 0x000000; // active popup item border
    private int selPadX = 2, selPadY = 2;       // highlight padding
    private BitmapFont barFont;                 // bottom bar label font
    private BitmapFont popupFont;               // popup label font
    private int[] popupHeight = new int[slotCount]; // pre-computed popup height
    private int[] popupWidth = new int[slotCount];  // pre-computed popup width
    private int[] slotAlign = new int[slotCount];   // popup placement per slot
    private boolean numbered = false;           // digit prefix mode
    private int indexWidth = 18;                // width of number prefix
    private MainMenu listener;                  // dispatch chosen commands here
    private Cell[] slots = new Cell[slotCount];                 // slot commands
    private Vector[] popupItems = new Vector[slotCount]; // popup menu items (sorted by order)
    private int cornerArc = 0;                          // slot corner rounding
    private int popupCornerArc = 0;                     // popup border rounding
    private int itemCornerArc = 0;                      // active item highlight rounding
    private boolean autoHeight = false;                 // adapt bar height to font
    private double heightRatio = 1.2;                   // scaling factor for auto height

    private final DirtyRect slotRect; // bounding box of the bottom bar

    /**
     * Indexes from slotCount upward are ignored, and binding null also drops the slot's popup
     * items. Setting a slot computes its popup placement and caches its label size using barFont.
     */
    public final synchronized void setSlot(int slotIndex, Cell command) {
        if (slotIndex >= slotCount) {
            return;
        }
        this.slots[slotIndex] = command;

        if (command == null) {
            this.popupItems[slotIndex] = null;
            return;
        }

        // popup placement depends on the soft key the slot is bound to
        int k = command.keyCode;
        // The placement code is only compared in paintSelf: 4097 puts the popup at the left
        // margin, 257 keeps it right-aligned, and any other value centres it.
        int align;
        if (k == SoftKeyStore.leftKeyCode) {
            align = 4097; // left
        } else if (k == SoftKeyStore.rightKeyCode) {
            align = 257; // right
        } else {
            align = 4353; // centered
        }
        slotAlign[slotIndex] = align;

        measureSlotLabel(command);
    }

    /**
     * These sizes are cached for layoutPopups and paintSelf; setPopupFont remeasures every item.
     */
    private void measureItemText(Cell item) {
        item.itemWidth = popupFont.stringWidth(item.label);
        item.itemHeight = popupFont.getHeight();
    }

    private void measureSlotLabel(Cell command) {
        command.labelWidth = barFont.stringWidth(command.label);
        command.labelHeight = barFont.getHeight();
    }

    /**
     * Recomputes the popup size of each populated slot. Height is the top and bottom padding plus
     * the item heights plus itemSpacing between items: three 12-pixel items with padding 4 and
     * spacing 2 give 8 + 36 + 4 = 48. Width is the widest item plus twice the left padding, plus
     * indexWidth when numbered: 50 + 8 + 18 = 76. Padding, spacing and numbering setters take
     * effect only on the next call.
     */
    private void layoutPopups() {
        // item total padding: popupPadLeft + optional index-width + popupPadLeft
        int hpad = 2 * popupPadLeft;
        if (numbered) {
            hpad += indexWidth;
        }

        for (int i = 0; i < slotCount; i++) {
            if (slots[i] == null || popupItems[i] == null) {
                continue;
            }

            popupWidth[i] = 0;
            popupHeight[i] = 2 * popupPadTop;

            for (int j = 0; j < popupItems[i].size(); j++) {
                Cell item = (Cell) popupItems[i].elementAt(j);
                popupHeight[i] += item.itemHeight;
                if (j < popupItems[i].size() - 1) {
                    popupHeight[i] += itemSpacing;
                }
                if (popupWidth[i] < item.itemWidth + hpad) {
                    popupWidth[i] = item.itemWidth + hpad;
                }
            }
        }
    }

    /**
     * Items can only be added to a slot that already has a command, and the slot's list is created
     * on first use.
     */
    public final synchronized void addItem(int slotIndex, Cell command) {
        if (slotIndex >= slotCount) {
            return;
        }
        if (slots[slotIndex] == null) {
            return;
        }
        if (command == null) {
            return;
        }
        if (popupItems[slotIndex] == null) {
            popupItems[slotIndex] = new Vector(4, 4);
        }

        // insertion sort into popupItems[slotIndex] by command.order
        int pos = 0;
        for (int k = 0; k < popupItems[slotIndex].size(); k++,
                pos = k) {
            Cell cur = (Cell) popupItems[slotIndex].elementAt(k);
            if (cur.order > command.order) {
                break;
            }
        }

        popupItems[slotIndex].insertElementAt(command, pos);
        measureItemText(command);
        layoutPopups();
    }

    public final synchronized void removeItem(int slotIndex, Cell command) {
        if (slotIndex >= slotCount) {
            return;
        }
        if (slots[slotIndex] == null) {
            return;
        }
        if (popupItems[slotIndex] == null) {
            return;
        }

        // deselect
        selection.index = -1;
        selection.node = null;
        popupItems[slotIndex].removeElement(command);

        // free empty vectors
        if (popupItems[slotIndex].size() == 0) {
            popupItems[slotIndex] = null;
        }

        measureItemText(command);
        layoutPopups();
    }

    public SoftKeyMenu(Widget parent, int keyCode) {
        super(parent);

        this.slotRect = new DirtyRect(0, 0, 0, 0);
        this.popupFont = painter.getFont();
        this.barFont = painter.getFont();

        // Because auto height is off at construction, the bar starts 36 pixels high;
        // enableAutoHeight derives the height from barFont later.
        if (!autoHeight) {
            barHeight = 36;
        } else {
            barHeight = (int) (barFont.getHeight() * heightRatio);
        }
    }

    public final synchronized boolean paintSelf() {

        // The bar occupies the bottom barHeight rows. With a popup open, the whole menu is drawn
        // even when the dirty area misses the bar, because the popup lies outside it.
        slotRect.setRect(0, height - barHeight, width, height);

        if (selection.node == null && !bounds.overlaps(slotRect)) {
            return false;
        }

        painter.setColor(barColor);
        painter.fillRect(0, height - barHeight, width, barHeight);
        painter.setColor(barBorderColor);
        painter.drawRect(0, height - barHeight, width - 1, barHeight - 1);

        // Slots share the bar equally: width 240, padX 4, slotGap 4 and two slots give (240 - 8 -
        // 4) / 2 = 114.
        int slotWidth = (width - 2 * padX - slotGap * (slotCount - 1)) / slotCount;
        int slotHeight = barHeight - 2 * padY;

        int slotX = padX;
        int slotY = height - barHeight + padY;

        painter.setFont(barFont);

        for (int i = 0; i < slotCount; i++) {

            // skip nulls
            if (slots[i] == null) {
                // An empty slot still takes its place, so every slot index keeps the same
                // position.
                slotX += slotWidth + slotGap;
                continue;
            }

            if (selection.index == i) {
                // active slot
                painter.setColor(selectedSlotColor);
                painter.fillRoundRect(slotX, slotY, slotWidth, slotHeight, cornerArc, cornerArc);
                painter.setColor(selectedBorderColor);
                painter.drawRoundRect(slotX, slotY, slotWidth - 1, slotHeight - 1,
                        cornerArc, cornerArc);
                painter.setColor(selectedTextColor);
                // The label is centred using the size cached by measureSlotLabel.
                painter.drawString(slots[i].label,
                        slotX + (slotWidth - slots[i].labelWidth) / 2,
                        slotY + (slotHeight - slots[i].labelHeight) / 2);
            } else {
                // inactive slot
                painter.setColor(slotColor);
                painter.fillRoundRect(slotX, slotY, slotWidth, slotHeight, cornerArc, cornerArc);
                painter.setColor(slotBorderColor);
                painter.drawRoundRect(slotX, slotY, slotWidth - 1, slotHeight - 1,
                        cornerArc, cornerArc);
                painter.setColor(unselectedTextColor);
                painter.drawString(slots[i].label,
                        slotX + (slotWidth - slots[i].labelWidth) / 2,
                        slotY + (slotHeight - slots[i].labelHeight) / 2);
            }

            slotX += slotWidth + slotGap;
        }

        // This method returns false on every path.
        if (selection.node == null) {
            return false;
        }

        int selIdx = selection.index;

        // popup origin (x,y)
        int popupPlaceX = width - popupWidth[selIdx] - popupMarginX; // RIGHT default
        int popupPlaceY = height - barHeight - popupHeight[selIdx] - popupGap;

        // Placement code 272 moves the popup to the top right corner instead of above the bar.
        if (slotAlign[selection.index] == 4097) {
            popupPlaceX = popupMarginX;
        } else if (slotAlign[selection.index] == 257) {
            // keep default
        } else if (slotAlign[selection.index] == 272) {
            // top right
            popupPlaceX = width - popupWidth[selIdx] - popupMarginX;
            popupPlaceY = popupGap;
        } else {
            popupPlaceX = (width - popupWidth[selIdx]) / 2;
        }

        // draw popup background and border
        painter.setColor(popupColor);
        painter.fillRoundRect(popupPlaceX, popupPlaceY,
                popupWidth[selIdx], popupHeight[selIdx], popupCornerArc, popupCornerArc);
        painter.setColor(popupBorderColor);
        painter.drawRoundRect(popupPlaceX, popupPlaceY,
                popupWidth[selIdx] - 1, popupHeight[selIdx] - 1, popupCornerArc,
                popupCornerArc);

        // text x/y of first item
        int itemX = popupPlaceX + popupPadLeft;
        // When numbered, item text starts after the index column.
        if (numbered) {
            itemX += indexWidth;
        }
        int itemY = popupPlaceY + popupPadTop;

        painter.setFont(popupFont);

        for (int i = 0; i < popupItems[selIdx].size(); i++) {

            Cell item = (Cell) popupItems[selIdx].elementAt(i);

            if (selection.node == item) {
                // draw active highlight rectangle
                painter.setColor(popupSelColor);
                // The highlight spans the popup width less selPadX on each side, and extends
                // selPadY above and below the item.
                painter.fillRoundRect(popupPlaceX + selPadX, itemY - selPadY,
                        popupWidth[selIdx] - 2 * selPadX, item.itemHeight + 2 * selPadY,
                        itemCornerArc, itemCornerArc);
                painter.setColor(popupSelBorderColor);
                painter.drawRoundRect(popupPlaceX + selPadX, itemY - selPadY,
                        popupWidth[selIdx] - 2 * selPadX - 1, item.itemHeight + 2 * selPadY -
                        1,
                        itemCornerArc, itemCornerArc);

                painter.setColor(popupSelTextColor);
            } else {
                painter.setColor(popupTextColor);
            }

            // Only shortcut keys '0' to '9' get a prefix; any other item draws its label alone.
            if (numbered) {
                String prefix;
                switch (item.shortcutKey) {
                    case '1':
                        prefix = "1";
                        break;
                    case '2':
                        prefix = "2";
                        break;
                    case '3':
                        prefix = "3";
                        break;
                    case '4':
                        prefix = "4";
                        break;
                    case '5':
                        prefix = "5";
                        break;
                    case '6':
                        prefix = "6";
                        break;
                    case '7':
                        prefix = "7";
                        break;
                    case '8':
                        prefix = "8";
                        break;
                    case '9':
                        prefix = "9";
                        break;
                    case '0':
                        prefix = "0";
                        break;
                    default:
                        prefix = null;
                        break;
                }
                if (prefix != null) {
                    // right-align number inside indexWidth
                    int numW = popupFont.stringWidth(prefix);
                    // The right edge of the digit sits indexWidth pixels from the popup's left
                    // edge.
                    int numX = popupPlaceX + indexWidth - numW;
                    painter.drawString(prefix, numX, itemY);
                }
            }

            painter.drawString(item.label, itemX, itemY);

            // Rows advance by the item's height plus itemSpacing, the same sum layoutPopups used.
            itemY += item.itemHeight + itemSpacing;
        }

        return false;
    }

    /**
     * A false return tells DisplayCanvas the key is used up, while true lets the parent see it.
     * While a slot without a popup is held down (index set, node null), every press is swallowed
     * until release.
     */
    public final synchronized boolean handleKeyPress(int keyCode, int action) {

        if (selection.index == -1 || selection.node != null) {
            if (selection.index == -1) {

                // look for soft key press
                for (int i = 0; i < slotCount; i++) {
                    if (slots[i] == null) {
                        continue;
                    }
                    if (slots[i].keyCode == keyCode) {
                        selection.index = i;

                        if (popupItems[i] == null) {
                            // slot without popup: its command fires on key release
                            selection.visited = true;
                            invalidate();
                            return false;
                        }

                        // A non-null item list always holds at least one item, because removeItem
                        // discards empty lists, so the first item can be highlighted.
                        selection.node = (Cell) popupItems[i].elementAt(0);
                        invalidate();
                        return false;
                    }
                }
                return true;

            } else {

                // check whether slot pressed while in a popup
                if (selection.node == null) {
                    return true;
                }
                for (int i = 0; i < slotCount; i++) {
                    if (slots[i] == null) {
                        continue;
                    }
                    // Any slot key, including the one that opened the popup, closes it.
                    if (slots[i].keyCode == keyCode) {
                        selection.index = -1;
                        selection.node = null;
                        invalidate();
                        return false;
                    }
                }

                if (numbered) {
                    // check digit keys
                    for (int i = 0; i < popupItems[selection.index].size(); i++) {
                        Cell item = (Cell) popupItems[selection.index].elementAt(i);
                        // shortcutKey is a char compared against the key code. MIDP number keys
                        // have codes equal to their digit characters, so '5' matches KEY_NUM5.
                        if (item.shortcutKey == keyCode) {
                            if (listener != null) {
                                listener.handleCell(item);
                            }
                            selection.node = null;
                            selection.index = -1;
                            invalidate();
                            return false;
                        }
                    }
                }
                // navigation
                if (action == Canvas.UP) {
                    int pos = popupItems[selection.index].indexOf(selection.node);
                    // Selection wraps around: from the first of three items, up moves to the
                    // third.
                    pos--;
                    if (pos < 0) {
                        pos = popupItems[selection.index].size() - 1;
                    }
                    selection.node = (Cell) popupItems[selection.index].elementAt(pos);
                    invalidate();
                    return false;
                } else if (action == Canvas.DOWN) {
                    int pos = popupItems[selection.index].indexOf(selection.node);
                    pos++;
                    if (pos >= popupItems[selection.index].size()) {
                        pos = 0;
                    }
                    selection.node = (Cell) popupItems[selection.index].elementAt(pos);
                    invalidate();
                    return false;
                } else if (action == Canvas.FIRE) {
                    // Fire dispatches the highlighted item and closes the popup.
                    if (listener != null) {
                        listener.handleCell(selection.node);
                    }
                    selection.index = -1;
                    selection.node = null;
                    invalidate();
                    return false;
                }
            }
        }

        // Any other key pressed while a popup is open is swallowed as well.
        return false;
    }

    public final synchronized boolean handleKeyRelease(int keyCode, int action) {
        // Only a press on a slot without a popup sets visited, so every other release passes
        // through.
        if (!selection.visited) {
            return true;
        }

        if (selection.index != -1 && selection.node == null) {
            // The release has to be of the same key that was pressed.
            if (keyCode == slots[selection.index].keyCode) {
                // soft key released: fire the slot's own command
                if (listener != null) {
                    selection.visited = false;
                    listener.handleCell(slots[selection.index]);
                }
                // Clickable slots are repainted so the active look goes away, and the selection is
                // cleared either way.
                if (slots[selection.index].clickable) {
                    selection.index = -1;
                    invalidate();
                }

                selection.index = -1;
                return false;
            }
        }

        return true;
    }

    /**
     * Only up and down repeat, moving the popup highlight as repeated presses would; other repeats
     * go to the parent.
     */
    public final boolean handleKeyRepeat(int keyCode, int action) {
        if (action == Canvas.UP || action == Canvas.DOWN) {
            return handleKeyPress(keyCode, action);
        }
        return true;
    }

    public final void setListener(MainMenu listener) {
        this.listener = listener;
    }

    public final int getSlotCount() {
        return slotCount;
    }

    public final int getBarHeight() {
        return barHeight;
    }

    public final void setBarColor(int color) {
        barColor = color;
    }

    public final void setBarBorderColor(int color) {
        barBorderColor = color;
    }

    public final void setPadX(int x) {
        padX = x;
    }

    public final void setPadY(int y) {
        padY = y;
    }

    public final void setSlotColor(int color) {
        slotColor = color;
    }

    public final void setSlotBorderColor(int color) {
        slotBorderColor = color;
    }

    public final void setSelectedSlotColor(int color) {
        selectedSlotColor = color;
    }

    public final void setSelectedBorderColor(int color) {
        selectedBorderColor = color;
    }

    public final void setUnselectedTextColor(int color) {
        unselectedTextColor = color;
    }

    public final void setSelectedTextColor(int color) {
        selectedTextColor = color;
    }

    public final void setPopupPadTop(int padding) {
        popupPadTop = padding;
    }

    public final void setPopupPadLeft(int padding) {
        popupPadLeft = padding;
    }

    public final void setPopupColor(int color) {
        popupColor = color;
    }

    public final void setPopupBorderColor(int color) {
        popupBorderColor = color;
    }

    public final void setPopupTextColor(int color) {
        popupTextColor = color;
    }

    public final void setPopupSelTextColor(int color) {
        popupSelTextColor = color;
    }

    public final void setPopupSelColor(int color) {
        popupSelColor = color;
    }

    public final void setPopupSelBorderColor(int color) {
        popupSelBorderColor = color;
    }

    public final void setSelPadX(int padding) {
        selPadX = padding;
    }

    public final void setSelPadY(int padding) {
        selPadY = padding;
    }

    public final void setIndexWidth(int width) {
        indexWidth = width;
    }

    public final void setCornerArc(int cornerRadius) {
        cornerArc = cornerRadius;
    }

    public final void setPopupCornerArc(int cornerRadius) {
        popupCornerArc = cornerRadius;
    }

    public final void setItemCornerArc(int cornerRadius) {
        itemCornerArc = cornerRadius;
    }

    public final void setPopupGap(int gap) {
        popupGap = gap;
    }

    public final void setPopupMarginX(int margin) {
        popupMarginX = margin;
    }

    public final void enableNumbering(boolean enabled) {
        numbered = enabled;
    }

    /**
     * Turning auto height on sets barHeight to the font height times heightRatio, so a 20-pixel
     * font with ratio 1.2 gives 24. Turning it off keeps the current height.
     */
    public final void enableAutoHeight(boolean enabled) {
        autoHeight = enabled;
        if (autoHeight) {
            barHeight = (int) (barFont.getHeight() * heightRatio);
        }
    }

    /**
     * The bar height is recomputed only while auto height is on.
     */
    public final void setHeightRatio(double ratio) {
        heightRatio = ratio;
        if (this.autoHeight) {
            barHeight = (int) (barFont.getHeight() * ratio);
        }
    }

    /**
     * Bar labels are remeasured with the new font so the centring in paintSelf uses current sizes.
     */
    public final void setBarFont(BitmapFont font) {
        barFont = font;
        if (autoHeight) {
            barHeight = (int) (barFont.getHeight() * heightRatio);
        }
        for (int i = 0; i < slotCount; i++) {
            if (slots[i] != null) {
                measureSlotLabel(slots[i]);
            }
        }
    }

    /**
     * Every item is remeasured before layoutPopups runs, so popup sizes match the new font.
     */
    public final void setPopupFont(BitmapFont font) {
        popupFont = font;
        for (int i = 0; i < slotCount; i++) {
            if (slots[i] == null || popupItems[i] == null) {
                continue;
            }
            for (int j = 0; j < popupItems[i].size(); j++) {
                measureItemText((Cell) popupItems[i].elementAt(j));
            }
        }
        layoutPopups();
    }

    /**
     * A popup counts as open only when one of its items is highlighted; a held slot without a
     * popup does not count.
     */
    public final boolean isPopupOpen() {
        if (selection.node != null) {
            return true;
        }

        return false;
    }

    /**
     * Returns the array field itself rather than a copy.
     */
    public final Cell[] getSlots() {
        return slots;
    }

    public final Vector[] getPopupItems() {
        return popupItems;
    }
}
