/*
 * Multi-tap keypad widget that, while focused, grows to fill its parent and draws a one-row strip
 * just below an attached text field, showing the characters of the key being cycled with the
 * current candidate highlighted. Characters and commits that arrive through the InputTarget
 * callbacks are written into that field. Key events go to the inherited keypad handling first and
 * then to the field. Focus is shared between setFocused and paintSelf through focusState, guarded
 * by focusLock. When focus is lost, the widget returns to the rectangle recorded by setBounds.
 */
package app.ui;

public final class ChoiceField extends MultiTapTextBox implements InputTarget {

    private int fieldX = 10;
    private int fieldY = 10;
    private int fieldHeight = 10;
    private int fieldWidth = 10;
    /**
     * The base rectangle is recorded by the constructor and by setBounds, and setFocused restores
     * the widget to it when focus is dropped.
     */
    private int baseX;
    private int baseY;
    private int baseWidth;
    private int baseHeight;
    private int padY = 2;
    private int padX = 4;

    private TextInputField input;
    private InputTarget submitListener;

    private final Flag focusState = new Flag();
    private final Flag focusLock = new Flag();
    /**
     * Holds the strip rectangle as left, top, right and bottom, and is tested against the dirty
     * bounds before anything is drawn.
     */
    private final DirtyRect fieldBounds;

    public ChoiceField(Widget parent, int nx, int ny, int nw, int nh) {
        // The widget starts at the origin with height 10 until setBounds records the real
        // rectangle.
        super(parent, 0, 0, nw, 10);
        this.baseX = 0;
        this.baseY = 0;
        this.baseWidth = nw;
        this.baseHeight = 10;
        this.fieldBounds = new DirtyRect(0, 0, 0, 0);
    }

    /**
     * Cells form three equal columns: with width 120, gapX 2 and marginX 4, each cell is (120 - 4
     * - 8) / 3 = 36 pixels wide. With fitToWidth, the cell height follows the font and the base
     * height is rebuilt from three rows, two gaps and two margins. Otherwise the rows are cut from
     * the stored base height.
     */
    protected final void recalculateLayout() {
        cellWidth = (width - (gapX << 1) - (marginX << 1)) / 3;
        if (fitToWidth) {
            cellHeight = (int) (painter.getFont().getHeight() * aspectRatio);
            baseHeight = cellHeight * 3 + (gapY << 1) + (marginY << 1);
        } else {
            cellHeight = (baseHeight - (gapY << 1) - (marginY << 1)) / 3;
        }
    }

    public final boolean paintSelf() {

        // Grab a snapshot of state so we don't hold the lock while painting.
        synchronized (state) {
            cursorSnapshot.active = state.active;
            cursorSnapshot.slot = state.slot;
            cursorSnapshot.key = state.key;
        }

        // Check focus under its own lock.
        synchronized (focusLock) {
            // focusLock.value serves as the copy of focusState read under the lock, so the rest of
            // the paint works on one consistent value even if setFocused runs meanwhile.
            focusLock.value = focusState.value;
        }

        if (!focusLock.value) {
            // Unfocused: plain keypad painting
            return super.paintSelf();
        }

        // The widget is focused but no key is being cycled, so there is nothing to draw.
        if (!cursorSnapshot.active) {
            return true;
        }

        // Without an input field, the strip keeps the position from the last paint, which starts
        // at 10, 10.
        if (input != null) {
            // Place the popup below the input field
            fieldX = input.padding + input.borderWidth + input.leadingWidth;
            fieldY = input.y + input.height + gapY;
        }

        int row = cursorSnapshot.key;

        fieldHeight = painter.getFont().getHeight() + (padY << 1);
        // The strip width is the row's label width plus padX on both sides.
        fieldWidth = rowWidths[row] + (padX << 1);

        // The strip is shifted left so it ends one pixel inside the widget: width 128, fieldX 100
        // and fieldWidth 40 give fieldX 87.
        if (fieldX + fieldWidth > width) {
            fieldX = width - fieldWidth - 1;
        }

        fieldBounds.setRect(fieldX, fieldY, fieldWidth + fieldX, fieldHeight + fieldY);

        // No part of the strip lies in the area being repainted, so drawing is skipped.
        if (!bounds.overlaps(fieldBounds)) {
            return false;
        }

        painter.setColor(cellFillColor);
        painter.fillRoundRect(
                fieldX,
                fieldY,
                fieldWidth,
                fieldHeight,
                cellCornerRadius,
                cellCornerRadius);

        painter.setColor(cellStrokeColor);
        // The outline is one pixel smaller than the fill so its right and bottom edges land on the
        // fill's last pixels.
        painter.drawRoundRect(
                fieldX,
                fieldY,
                fieldWidth - 1,
                fieldHeight - 1,
                cellCornerRadius,
                cellCornerRadius);

        int fx = fieldX + (fieldWidth - rowWidths[row]) / 2;   // center row
        int fy = fieldY + (fieldHeight - painter.getFont().getHeight()) / 2; // v-center text

        for (int i = 0; i < keyLabels[row].length; i++) {

            // The current candidate gets a padded highlight box and the selected text colour.
            if (cursorSnapshot.slot == i) {

                painter.setColor(cursorColor);
                painter.fillRoundRect(
                        fx - cursorPadding,
                        fy - cursorPadding,
                        keyLabelWidths[row][i] + (cursorPadding << 1),
                        painter.getFont().getHeight() + (cursorPadding << 1),
                        cursorCornerRadius,
                        cursorCornerRadius);

                painter.setColor(cursorStrokeColor);
                painter.drawRoundRect(
                        fx - cursorPadding,
                        fy - cursorPadding,
                        keyLabelWidths[row][i] + (cursorPadding << 1) - 1,
                        painter.getFont().getHeight() + (cursorPadding << 1) - 1,
                        cursorCornerRadius,
                        cursorCornerRadius);

                painter.setColor(selectedTextColor);
            } else {
                painter.setColor(textColor);
            }

            painter.drawChar(keyLabels[row][i], fx, fy);

            // Labels are laid out left to right, each taking its measured width plus charSpacing.
            fx += keyLabelWidths[row][i] + charSpacing;
        }

        return true;
    }

    /**
     * Writes a typed character into the attached input; in the select-all state the character
     * replaces the whole text. The field is marked only when insertChar reports success, and it is
     * repainted either way.
     */
    @Override
    public void onCharTyped(char ch) {
        if (input == null) {
            return;
        }

        if (input.isSelectAll()) {
            input.setText("");
        }

        if (input.insertChar(ch)) {
            input.setMarked(true);
        }

        input.invalidate();
    }

    /**
     * Ends the pending character by clearing the mark, repainting the field and letting the field
     * notify its own listener.
     */
    @Override
    public void onCommit() {
        if (input == null) {
            return;
        }

        input.setMarked(false);
        input.invalidate();
        input.notifyListener();
    }

    /**
     * Forwarded unchanged to the listener set through setSubmitListener, when there is one.
     */
    @Override
    public void onSubmit() {
        if (submitListener != null) {
            submitListener.onSubmit();
        }
    }

    /**
     * The focus flag is written under focusLock, the same lock paintSelf reads through. When
     * focused, the widget covers its whole parent so the strip can be drawn anywhere on it; when
     * unfocused, it shrinks back to the base rectangle. invalidate runs after the lock is
     * released.
     */
    public final void setFocused(boolean focused) {

        synchronized (focusLock) {
            focusState.value = focused;

            if (focused) {
                this.x = 0;
                this.y = 0;
                this.width = parent.width;
                this.height = parent.height;
            } else {
                this.x = baseX;
                this.y = baseY;
                this.width = baseWidth;
                this.height = baseHeight;
            }
        }

        invalidate();
    }

    /**
     * A false return stops DisplayCanvas from passing the key up the parent chain. A key the
     * keypad consumes therefore never reaches the field; otherwise the field's result decides.
     */
    public final boolean handleKeyPress(int keyCode, int action) {
        if (!super.handleKeyPress(keyCode, action)) {
            return false;
        }

        if (input == null) {
            return true;
        }

        return input.handleKeyPress(keyCode, action);
    }

    /**
     * Uses the same order as handleKeyPress: the keypad first, then the input field.
     */
    public final boolean handleKeyRepeat(int keyCode, int action) {
        if (!super.handleKeyRepeat(keyCode, action)) {
            return false;
        }

        if (input == null) {
            return true;
        }

        return input.handleKeyRepeat(keyCode, action);
    }

    /**
     * Uses the same order as handleKeyPress, applied to key releases.
     */
    public final boolean handleKeyRelease(int keyCode, int action) {
        if (!super.handleKeyRelease(keyCode, action)) {
            return false;
        }

        if (input == null) {
            return true;
        }

        return input.handleKeyRelease(keyCode, action);
    }

    /**
     * Registers this widget as the listener through the inherited setListener, so character and
     * commit callbacks arrive here and are applied to in.
     */
    public final void setInput(TextInputField in) {
        input = in;
        setListener(this);
    }

    public final void setPadY(int py) {
        padY = py;
    }

    public final void setPadX(int px) {
        padX = px;
    }

    /**
     * Besides moving the widget, this records the rectangle as the base that setFocused(false)
     * restores.
     */
    public final void setBounds(int nx, int ny, int nw, int nh) {
        super.setBounds(nx, ny, nw, nh);
        baseX = nx;
        baseY = ny;
        baseWidth = nw;
        baseHeight = nh;
    }

    public final int getBaseWidth() {
        return baseWidth;
    }

    public final int getBaseHeight() {
        return baseHeight;
    }

    public final void setSubmitListener(InputTarget in) {
        submitListener = in;
    }
}
