/*
 * A 3x3 on-screen keypad: handleKeyPress turns phone key codes into cell indices and feeds
 * characters to an InputTarget, while paintSelf draws each cell's labels and highlights the letter
 * being cycled. The shared Cursor holds whether a tap is open, which cell is in use and which
 * letter slot; key handling writes it and painting copies it, both under a lock on that object.
 * Setters that change spacing, bounds or font rerun recalculateLayout or measureKeyLabels.
 */
package app.ui;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;

/**
 * Text-entry grid that mimics a phone keypad. Each press cycles through
 * the letters assigned to a key; after a second without input the current
 * character is committed.  The cursor rectangle highlights the active letter
 * inside the key cell.
 */
public class MultiTapTextBox extends Panel {
    /** After this many ms without input the current tap is committed. */
    private int commitDelayMs = 1000;
    /** Timer/task pair used to auto-commit the active key slot. */
    private Timer commitTimer = new Timer();
    /**
     * Pending auto-commit task. Every key press cancels it first, and only letter presses schedule
     * a new one, since a cancelled TimerTask cannot be scheduled again.
     */
    private PressTimerTask commitTask;
    /** Cursor state (active flag, key, slot). */
    protected final Cursor state = new Cursor();

    /**
     * Pixel spacing: margins surround the grid, gaps separate the cells, charSpacing separates
     * letters inside a cell, and cursorPadding widens the highlight around its glyph.
     */
    protected int marginX = 4;
    protected int marginY = 4;
    protected int gapX = 2;
    protected int gapY = 2;
    protected int cellCornerRadius = 0;
    protected int cursorCornerRadius = 0;
    protected int charSpacing = 2;
    protected int cursorPadding = 1;
    /**
     * When true, recalculateLayout derives cell height from the font height times aspectRatio and
     * overwrites height; when false, the cells share the given height.
     */
    protected boolean fitToWidth = false;
    protected double aspectRatio = 1.2;

    // Theme colours.
    private int backgroundColor = 0xBEFFBE;
    private int borderColor = 0x000000;
    protected int cellFillColor = 0xBEBEBE;
    protected int cellStrokeColor = 0x000000;
    protected int textColor = 0x000000;
    /** Default white text. */
    protected int selectedTextColor = 0xFFFFFF;
    protected int cursorColor = 0x0000FF;
    protected int cursorStrokeColor = 0x000000;

    // Input target that receives decoded characters.
    protected InputTarget listener;

    // Key labels and their individual widths for fast lookup.
    protected char[][] keyLabels = new char[9][];
    /**
     * Glyph widths per key, parallel to keyLabels; rowWidths holds each key's total label width,
     * which paintSelf uses to centre the labels.
     */
    protected int[][] keyLabelWidths = new int[9][];
    protected int[] rowWidths = new int[9];

    protected int cellWidth;
    protected int cellHeight;

    /**
     * Copy of the cursor state taken for painting.
     */
    protected Cursor cursorSnapshot = new Cursor();

    public final void setListener(InputTarget target) {
        listener = target;
    }

    protected void recalculateLayout() {
        // Three cells and two gaps fill the width inside both margins. With width 100, gapX 2 and
        // marginX 4, this is 88 / 3 = 29 after integer division.
        cellWidth = (width - (gapX << 1) - (marginX << 1)) / 3;
        if(fitToWidth) {
            cellHeight = (int) (painter.getFont().getHeight() * aspectRatio);
            // With font height 10 and ratio 1.2, cells are 12 high and height becomes 36 + 4 + 8 =
            // 48.
            height = cellHeight * 3 + (gapY << 1) + (marginY << 1);
        } else {
            cellHeight = (height - (gapY << 1) - (marginY << 1)) / 3;
        }
    }

    /**
     * Widths come from the painter's current font, with charSpacing added only between letters:
     * three 6-pixel letters with spacing 2 give 18 + 4 = 22.
     */
    private void measureKeyLabels() {
        for (int i = 0; i < 9; i++) {
            rowWidths[i] = 0;
            for (int k = 0; k < keyLabelWidths[i].length; k++) {
                keyLabelWidths[i][k] = painter.getFont().charWidth(keyLabels[i][k]);
                rowWidths[i] += keyLabelWidths[i][k];
                if (k < (keyLabelWidths[i].length - 1)) {
                    rowWidths[i] += charSpacing;
                }
            }
        }
    }

    /**
     * setKeyLabels measures with the painter's font, so painter and its font must already be set
     * when the superclass constructor returns.
     */
    public MultiTapTextBox(Widget parent, int x, int y, int width, int height) {
        super(parent, x, y, width, height);
        setKeyLabels(".,-|abc|def|ghi|jkl|mno|pqrs|tuv|wxyz");
        recalculateLayout();
    }

    public boolean handleKeyPress(int code, int gameAction) {
        // A press within the delay cancels the pending commit, which keeps an open tap alive.
        if (commitTask != null) {
            commitTask.cancel();
            commitTask = null;
        }

        // Keys 1 to 9 map to cells 0 to 8 in row-major order. Star, 0 and pound get 9, 10 and 11,
        // which have no cell, and other codes stay -1.
        int key = -1;
        switch (code) {
        case Canvas.KEY_STAR:
            key = 9;
            break;
        case Canvas.KEY_NUM0:
            key = 10;
            break;
        case Canvas.KEY_POUND:
            key = 11;
            break;
        case Canvas.KEY_NUM1:
            key = 0;
            break;
        case Canvas.KEY_NUM2:
            key = 1;
            break;
        case Canvas.KEY_NUM3:
            key = 2;
            break;
        case Canvas.KEY_NUM4:
            key = 3;
            break;
        case Canvas.KEY_NUM5:
            key = 4;
            break;
        case Canvas.KEY_NUM6:
            key = 5;
            break;
        case Canvas.KEY_NUM7:
            key = 6;
            break;
        case Canvas.KEY_NUM8:
            key = 7;
            break;
        case Canvas.KEY_NUM9:
            key = 8;
            break;
        }

        // Key 1 ends the current tap and is handed to the listener.
        if (key == 0) {
            // The flag is cleared under the lock, but the listener is called only after the lock
            // is released, so listener code does not run while holding the lock that paintSelf
            // waits on.
            boolean wasActive = false;
            synchronized (state) {
                if (state.active) {
                    wasActive = true;
                    state.active = false;
                }
            }
            if (listener != null && wasActive) {
                listener.onCommit();
            }
            if (listener != null) {
                listener.onSubmit();
            }
            invalidate();
            return false;
        }

        // Letter keys: cycle through the key's letters or start a new tap.
        if (key != -1 && key < 9) {
            boolean switchedKey = false;
            char c;
            synchronized (state) {
                // There are three cases. With no open tap, a new one starts at slot 0. The same
                // key advances the slot and wraps, so a fifth press on pqrs returns to p. Another
                // key restarts at its first letter.
                if (!state.active) {
                    state.active = true;
                    state.key = key;
                    state.slot = 0;
                    c = keyLabels[state.key][state.slot];
                } else if (key == state.key) {
                    state.slot++;
                    if (state.slot >= keyLabels[key].length) {
                        state.slot = 0;
                    }
                    c = keyLabels[state.key][state.slot];
                } else {
                    // switchedKey makes the listener commit the previous key's letter before the
                    // new one is typed.
                    switchedKey = true;
                    c = keyLabels[key][0];
                    state.key = key;
                    state.slot = 0;
                }
                commitTask = new PressTimerTask(this, null);
                commitTimer.schedule(commitTask, commitDelayMs);
            }
            if (listener != null) {
                if (switchedKey) {
                    listener.onCommit();
                }
                // Every press reports its current letter, including while cycling on one key;
                // onCommit comes before it only when the key changed.
                listener.onCharTyped(c);
            }
            invalidate();
            return false;
        }

        // Star and 0 insert a space.
        if (key != -1 && (code == Canvas.KEY_STAR || code == Canvas.KEY_NUM0)) {
            boolean wasActive = false;
            synchronized (state) {
                if (state.active) {
                    wasActive = true;
                    state.active = false;
                }
            }
            if (listener != null && wasActive) {
                listener.onCommit();
            }
            if (listener != null) {
                listener.onCharTyped(' ');
                listener.onCommit();
            }
            invalidate();
            return false;
        }

        // Pound and unmapped codes only close an open tap and repaint only if one was open. They
        // return true, unlike the handled keys, which return false.
        boolean wasActive = false;
        synchronized (state) {
            if (state.active) {
                wasActive = true;
                state.active = false;
                invalidate();
            }
        }
        if (listener != null && wasActive) {
            listener.onCommit();
        }
        return true;
    }

    public boolean handleKeyRelease(int code, int gameAction) {
        return true;
    }

    public boolean paintSelf() {
        painter.setColor(backgroundColor);
        painter.fillRect(0, 0, width - 1, height - 1);
        painter.setColor(borderColor);
        // MIDP outlines cover width + 1 by height + 1 pixels, hence the -1, which keeps the border
        // inside the widget.
        painter.drawRect(0, 0, width - 1, height - 1);

        // Copying the three fields under the lock gives a consistent cursor for the whole paint,
        // even if a key press changes state meanwhile.
        synchronized (state) {
            cursorSnapshot.active = state.active;
            cursorSnapshot.slot = state.slot;
            cursorSnapshot.key = state.key;
        }

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // Cell origin: with cellWidth 29, gapX 2 and marginX 4, column 1 starts at 35.
                int drawX = col * (cellWidth + gapX) + marginX;
                int drawY = row * (cellHeight + gapY) + marginY;
                painter.setColor(cellFillColor);
                painter.fillRoundRect(drawX, drawY, cellWidth, cellHeight, cellCornerRadius, cellCornerRadius);
                painter.setColor(cellStrokeColor);
                painter.drawRoundRect(drawX, drawY, cellWidth - 1, cellHeight - 1, cellCornerRadius, cellCornerRadius);

                int keyIndex = row * 3 + col;
                // Labels are centred by their measured total width, so a 22-pixel row in a
                // 29-pixel cell starts 3 pixels in.
                int labelStartX = drawX + (cellWidth - rowWidths[keyIndex]) / 2;
                int labelStartY = drawY + (cellHeight - painter.getFont().getHeight()) / 2;

                for (int j = 0; j < keyLabels[keyIndex].length; j++) {
                    // The highlight is filled before the letter is drawn, so the glyph lands on
                    // top in selectedTextColor.
                    if (cursorSnapshot.active && cursorSnapshot.key == keyIndex && cursorSnapshot.slot == j) {
                        painter.setColor(cursorColor);
                        painter.fillRoundRect(labelStartX - cursorPadding, labelStartY - cursorPadding,
                                keyLabelWidths[keyIndex][j] + 2 * cursorPadding, painter.getFont().getHeight() + 2 * cursorPadding,
                                cursorCornerRadius, cursorCornerRadius);
                        painter.setColor(cursorStrokeColor);
                        painter.drawRoundRect(labelStartX - cursorPadding, labelStartY - cursorPadding,
                                keyLabelWidths[keyIndex][j] + 2 * cursorPadding - 1, painter.getFont().getHeight() + 2 * cursorPadding - 1,
                                cursorCornerRadius, cursorCornerRadius);
                        painter.setColor(selectedTextColor);
                    } else {
                        painter.setColor(textColor);
                    }
                    painter.drawChar(keyLabels[keyIndex][j], labelStartX, labelStartY);
                    labelStartX += keyLabelWidths[keyIndex][j] + charSpacing;
                }
            }
        }

        return false;
    }

    /**
     * Parses a | separated key layout definition.  Each token represents a key
     * from top-left to bottom-right.
     */
    public final void setKeyLabels(String layout) {
        // Tokens are read up to each '|' for exactly nine keys. Missing tokens leave later keys
        // empty, text after the ninth token is ignored, and '||' gives an empty key.
        int cursor = 0;
        for (int keyIndex = 0; keyIndex < 9; keyIndex++) {
            int length = 0;
            while (cursor + length < layout.length() && layout.charAt(cursor + length) != '|') {
                length++;
            }
            keyLabels[keyIndex] = new char[length];
            keyLabelWidths[keyIndex] = new int[length];
            rowWidths[keyIndex] = 0;
            for (int i = 0; i < length; i++) {
                keyLabels[keyIndex][i] = layout.charAt(cursor + i);
            }
            cursor += length;
            if (cursor < layout.length() && layout.charAt(cursor) == '|') {
                cursor++;
            }
        }
        measureKeyLabels();
    }

    /**
     * The colour is only stored; it shows on the next paint, since no repaint is requested.
     */
    public final void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public final void setBorderColor(int color) {
        borderColor = color;
    }

    public final void setCellFillColor(int color) {
        cellFillColor = color;
    }

    public final void setCellStrokeColor(int color) {
        cellStrokeColor = color;
    }

    public final void setTextColor(int color) {
        textColor = color;
    }

    public final void setSelectedTextColor(int color) {
        selectedTextColor = 0;
    }

    public final void setCursorColor(int color) {
        cursorColor = color;
    }

    public final void setCursorStrokeColor(int color) {
        cursorStrokeColor = color;
    }

    public final void setCornerRadius(int radius) {
        cellCornerRadius = radius;
    }

    /**
     * Spacing setters recompute the cell size at once, because it depends on gaps and margins.
     */
    public final void setGapX(int gap) {
        gapX = gap;
        recalculateLayout();
    }

    public final void setGapY(int gap) {
        gapY = gap;
        recalculateLayout();
    }

    public final void setMarginY(int margin) {
        marginY = margin;
        recalculateLayout();
    }

    public final void setMarginX(int margin) {
        marginX = margin;
        recalculateLayout();
    }

    /**
     * The layout follows the new width and height stored by the superclass.
     */
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        recalculateLayout();
    }

    /**
     * Both the label widths and, in aspect-fit mode, the cell height depend on the font, so both
     * are recomputed.
     */
    public final void setFont(BitmapFont font) {
        painter.setFont(font);
        measureKeyLabels();
        recalculateLayout();
    }

    public final void enableAspectFit(boolean enabled) {
        fitToWidth = enabled;
        recalculateLayout();
    }

    public final void setAspectRatio(double ratio) {
        aspectRatio = ratio;
        recalculateLayout();
    }

    /**
     * No layout rerun is needed, because padding only affects the highlight drawn in paintSelf.
     */
    public final void setCursorPadding(int padding) {
        cursorPadding = padding;
    }
}
