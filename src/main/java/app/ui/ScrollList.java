/*
 * Draws a vertical list of item texts fetched from a lookup model for indices firstIndex to
 * lastIndex, showing a window of rows that starts at topIndex. layoutRows derives the row count,
 * row height and content width from the height, margins and the taller of the two fonts, and
 * scrollToSelection then moves topIndex so the selected index is visible and passes it to the
 * scroll bar. Every setter that changes geometry or fonts calls the two in that order, because
 * scrolling depends on visibleRows. Up and down keys move the selection, report it to the listener
 * and repaint.
 */
package app.ui;

import javax.microedition.lcdui.Canvas;

public class ScrollList extends Panel {
	protected int visibleRows = 5;

	protected Scrollbar scrollBar;

	/**
	 * First index from collection that appears in the list.
	 */
	protected int firstIndex;

	/**
	 * Last index from collection that appears in the list.
	 */
	protected int lastIndex;

	/**
	 * Model from which the list gets its item texts.
	 */
	protected TextLookup model;

	/**
	 * The index of the selected item.
	 */
	protected int selectedIndex;

	/**
	 * Listener notified of selection changes.
	 */
	protected SelectionListener listener;

	/**
	 * The top row of the visible range.
	 */
	protected int topIndex = 0;

	private boolean selectionLocked = false;

	private int scrollStep = 1;

	private boolean wrapSelection = true;

	/**
	 * The colours are packed 0xRRGGBB values that are handed to the painter's setColor.
	 */
	protected int backColor = 0xbeffbe;

	protected int stripeColor = 0xbebebe;

	protected int frameColor = 0x0;

	protected int textColor = 0x0;

	protected int selectedFillColor = 0xffffff;

	protected int selectedBorderColor = 0x0;

	protected int selectedTextColor = 0x00ff;

	/**
	 * Horizontal padding of the text inside a row
	 */
	protected int paddingX = 10;

	protected int marginX = 10;

	protected int marginY = 1;

	protected int scrollBarWidth = 10;

	protected int scrollBarVisible = 10;

	protected int cornerRadius = 0;

	private int rowHeight;

	protected int contentWidth;

	protected boolean empty;

	protected BitmapFont normalFont;

	protected BitmapFont selectedFont;

	public boolean paintSelf() {
		painter.setColor(backColor);
		painter.fillRect(0, 0, width, height);
		painter.setColor(frameColor);
		painter.drawRect(0, 0, width - 1, height - 1);
		if (empty) {
			return false;
		} else {
			int rowX = marginX;
			int rowY = marginY;
			if (model == null) {
				return false;
			}
			// Rows past lastIndex are not drawn. For example, with topIndex 8, lastIndex 9 and 5
			// visible rows, only rows 0 and 1 are painted.
			for (int row = 0; row < visibleRows; row++) {
				if (row > lastIndex - topIndex) {
					break;
				}
				String text = model.lookup(topIndex + row);
				// draw item background
				if (selectedIndex == topIndex + row) {
					painter.setFont(selectedFont);
					painter.setColor(selectedFillColor);
					painter.fillRoundRect(rowX, rowY, contentWidth, rowHeight, cornerRadius, cornerRadius);
					painter.setColor(selectedBorderColor);
					painter.drawRoundRect(rowX, rowY, contentWidth - 1, rowHeight - 1, cornerRadius, cornerRadius);
					painter.setColor(selectedTextColor);
				} else {
					painter.setFont(normalFont);
					// The stripe test uses the absolute item index, not the row, so each stripe
					// stays with its item while the list scrolls.
					if ((topIndex + row) % 2 != 0) {
						painter.setColor(stripeColor);
						painter.fillRoundRect(rowX, rowY, contentWidth, rowHeight, cornerRadius, cornerRadius);
					}
					painter.setColor(textColor);
				}
				// draw item text with an ellipsis
				int textX = rowX + paddingX;
				// The text is centred vertically in the row. For example, a row height of 20 and a
				// font height of 12 give an offset of 4.
				int textY = rowY + (rowHeight - painter.getFont().getHeight()) / 2;
				// Align flag 1 makes the painter cut a single line and add an ellipsis when the
				// text is at least as wide as the box.
				painter.drawWrappedText(text, textX, textY, contentWidth - paddingX, rowHeight, 1);
				rowY += rowHeight;
			}
			// The result is true only when scroll bar width was reserved by layoutRows. Empty or
			// model-less lists return false earlier.
			if (scrollBarVisible != 0) {
				return true;
			} else {
				return false;
			}
		}
	}

	public ScrollList(Widget parent, int x, int y, int width, int height, TextLookup model, int firstIndex,
			int lastIndex) {
		super(parent, x, y, width, height);

		this.firstIndex = firstIndex;
		topIndex = firstIndex;
		this.lastIndex = lastIndex;
		this.model = model;

		// The scroll bar must exist before layoutRows runs, because layoutRows sets its scale.
		scrollBar = new Scrollbar(this, width - scrollBarWidth, 0, scrollBarWidth, height, lastIndex + 1, firstIndex,
				topIndex, 1);

		// Both fonts start as the painter's current font, so layoutRows has heights to read.
		selectedFont = normalFont = painter.getFont();
		layoutRows();
		scrollToSelection();
	}

	protected void layoutRows() {
		// number of rows depends on the tallest font
		int fontHeight = Math.max(normalFont.getHeight(), selectedFont.getHeight());
		// For example, a height of 100, marginY of 1 and a tallest font of 12 give 98 / 12 = 8
		// rows, each 98 / 8 = 12 pixels high. At least one row is always kept.
		visibleRows = (height - 2 * marginY) / fontHeight;
		if (visibleRows <= 0) {
			visibleRows = 1;
		}
		// The difference lastIndex - firstIndex reaching visibleRows means there are more items
		// than rows. Only then is scroll bar width taken out of contentWidth.
		if (lastIndex - firstIndex >= visibleRows) {
			scrollBarVisible = scrollBarWidth;
		} else {
			scrollBarVisible = 0;
		}

		rowHeight = (height - 2 * marginY) / visibleRows;
		contentWidth = width - 2 * marginX - scrollBarVisible;
		scrollBar.setScale(visibleRows);
	}

	public final int getFirstIndex() {
		return firstIndex;
	}

	public final int getLastIndex() {
		return lastIndex;
	}

	protected void scrollToSelection() {
		// For example, with items 0 to 20 and 5 rows, selecting 10 gives a top of 8. Selecting 1
		// gives -1, which is clamped to 0. Selecting 19 gives 17, which leaves fewer than 5 rows
		// below, so the top becomes 16.
		if (wrapSelection && lastIndex - firstIndex > visibleRows) {
			// round selection to center
			topIndex = selectedIndex - visibleRows / 2;
			if (topIndex < firstIndex) {
				topIndex = firstIndex;
			} else if (lastIndex - topIndex < visibleRows) {
				topIndex = lastIndex - visibleRows + 1;
			}
		} else {
			// round up or down to selection
			if (selectedIndex < topIndex)
				topIndex = selectedIndex;
			else if (selectedIndex > topIndex + visibleRows - 1)
				topIndex = selectedIndex - visibleRows + 1;
		}
		scrollBar.setValue(topIndex);
	}

	/**
	 * Returns false when the press moved the selection or was passed to onChoose, and true
	 * otherwise. FIRE with no listener falls through to the default case.
	 */
	public boolean handleKeyPress(int keyCode, int action) {
		switch (action) {
		case Canvas.UP:
			// move the selection up
			if (selectedIndex == firstIndex) {
				return true;
			}
			selectedIndex--;
			scrollToSelection();
			if (listener != null) {
				listener.onSelect(selectedIndex);
			}
			invalidate();
			break;
		case Canvas.DOWN:
			// move the selection down
			if (selectedIndex == lastIndex) {
				return true;
			}
			selectedIndex++;
			scrollToSelection();
			if (listener != null) {
				listener.onSelect(selectedIndex);
			}
			invalidate();
			break;
		case Canvas.FIRE:
			if (listener != null) {
				listener.onChoose();
				break;
			}
		default:
			return true;
		}
		return false;
	}

	public final boolean handleKeyRelease(int keyCode, int action) {
		return true;
	}

	public final void setListener(SelectionListener listener) {
		this.listener = listener;
	}

	public final int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		scrollToSelection();
	}

	public final void setBackColor(int color) {
		this.backColor = color;
	}

	public final void setFrameColor(int color) {
		this.frameColor = color;
	}

	public final void clearTextColor(int color) {
		textColor = 0;
	}

	public final void setSelectedFillColor(int color) {
		this.selectedFillColor = color;
	}

	public final void setSelectedBorderColor(int color) {
		this.selectedBorderColor = color;
	}

	public final void setSelectedTextColor(int color) {
		this.selectedTextColor = color;
	}

	public final void setStripeColor(int color) {
		this.stripeColor = color;
	}

	public final void setMarginX(int marginX) {
		this.marginX = marginX;
		layoutRows();
		scrollToSelection();
	}

	public final void setMarginY(int marginY) {
		this.marginY = marginY;
		layoutRows();
		scrollToSelection();
	}

	public final void setCornerRadius(int cornerRadius) {
		this.cornerRadius = cornerRadius;
	}

	public final Scrollbar getScrollBar() {
		return scrollBar;
	}

	public final void setScrollBarWidth(int scrollBarWidth) {
		this.scrollBarWidth = scrollBarWidth;
		// Reapplying the current bounds moves the scroll bar to the new width and redoes the row
		// layout.
		setBounds(x, y, width, height);
	}

	public final void setPaddingX(int paddingX) {
		this.paddingX = paddingX;
	}

	public void setItemCount(int firstIndex, int lastIndex) {
		// A negative lastIndex marks the list as empty, so paintSelf then draws only the
		// background and frame.
		if (0 > lastIndex) {
			this.topIndex = 0;
			this.firstIndex = 0;
			this.lastIndex = 0;
			empty = true;
			return;
		}
		empty = false;
		this.topIndex = firstIndex;
		this.firstIndex = firstIndex;
		this.lastIndex = lastIndex;
		// The old selection is clamped into the new range. For example, items 0 to 4 with 7
		// selected leave 4 selected.
		this.selectedIndex = Math.max(firstIndex, Math.min(selectedIndex, lastIndex));
		scrollBar.setMinValue(firstIndex);
		scrollBar.setMaxValue(lastIndex);
		layoutRows();
		scrollToSelection();
	}

	public final void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		// The scroll bar is placed at the right edge in coordinates relative to the list, spanning
		// its full height.
		scrollBar.setBounds(width - scrollBarWidth, 0, scrollBarWidth, height);
		layoutRows();
		scrollToSelection();
	}

	public final void setNormalFont(BitmapFont normalFont) {
		this.normalFont = normalFont;
		layoutRows();
		scrollToSelection();
	}

	public final void setSelectedFont(BitmapFont selectedFont) {
		this.selectedFont = selectedFont;
		layoutRows();
		scrollToSelection();
	}

	public final void disableWrap(boolean wrap) {
		this.wrapSelection = false;
	}

}
