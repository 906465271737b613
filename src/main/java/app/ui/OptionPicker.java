/*
 * Text field that shows one entry of an options Vector and draws two triangle arrows inside its
 * border. The layout mode decides where the arrows go (up/down stacked at the right, left/right
 * together at the right, or one at each side) and which keys step the selection. updateLayout
 * sizes the arrows from the widget and font heights, then narrows textWidth (and in horizontal
 * mode shifts padding) so the text avoids them. It reruns whenever height, padding or scale can
 * change. Key presses move selectedIndex, replace the text, highlight an arrow and notify the
 * listener; key repeats clear that highlight.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public final class OptionPicker extends TextInputField {

	private Vector options;
	
	/**
	 * paintSelf swaps these: each arrow is drawn arrowHeight wide and arrowWidth tall.
	 */
	private int arrowWidth, arrowHeight;
	private int gap = 2;
	private int margin = 6;
	private int arrowOffset = 1;
	private int normalArrowColor = 0x000000;
	private int selectedArrowColor = 0xBEBEBE;
	private int activeArrowColor = 0xFF0000;
	private int layoutMode = FIXED_GAP_HORIZONTAL_LAYOUT;
	/**
	 * Base values from before arrow space is subtracted, so updateLayout can rerun without
	 * shrinking the text area again and again.
	 */
	private int prevTextWidth;
	private int savedPadding;
	private int selectedIndex = 0;
	
	public static final int PROPORTIONAL_VERTICAL_LAYOUT = 1;
	public static final int FIXED_GAP_HORIZONTAL_LAYOUT = 2;
	public static final int FIXED_GAP_VERTICAL_LAYOUT = 3;
	
	// indicates which arrow is pressed, so that it is highlighted
	private ArrowState arrowState = new ArrowState(this);
	
	public OptionPicker(Widget parent, int x, int y, int width, int height, int layout)
	{
		super(parent, x, y, width, height, "");
		// Captures the arrow-free width the TextInputField constructor computed.
		prevTextWidth = textWidth;
		savedPadding = padding;
		
		// deactivate by default
		this.running = false;

		this.layoutMode = layout;
		updateLayout();
	}

	/**
	 * A null Vector is ignored. The caller's Vector is kept by reference, and the first entry is
	 * shown if there is one; an empty Vector leaves the text unchanged but still resets the index
	 * to 0.
	 */
	public final void setOptions(Vector options)
	{
		if (options != null)
		{
			this.options = options;
			if (options.size() > 0)
			{
				this.setText((String)options.elementAt(0));
			}
			selectedIndex = 0;
		}
	}
	
	public final int getSelectedIndex()
	{
		return selectedIndex;
	}

	/**
	 * In proportional mode, height 20, border 1, gap 2 and offset 1 give arrowWidth (20-2-2-2)/2 =
	 * 7 and arrowHeight 14; a 12-pixel font caps these at 12 and 6. In fixed-gap modes, height 20
	 * gives 16 and 8, capped to 12 and 6 by the same font.
	 */
	private void updateLayout()
	{
		if (layoutMode == PROPORTIONAL_VERTICAL_LAYOUT)
		{
			// calculate arrow dimensions according to actual widget size/proportions
			arrowWidth = (height - 2 * borderWidth - gap - 2 * arrowOffset) / 2;
			arrowHeight = 2 * arrowWidth;
			// limit to the current font height
			if (arrowHeight > painter.getFont().getHeight())
			{
				arrowHeight = painter.getFont().getHeight();
				arrowWidth = arrowHeight / 2;
			}
		}
		else
		{
			// calculate arrow dimensions according to fixed gap size
			arrowWidth = height - 2 * borderWidth - 2 * arrowOffset;
			arrowHeight = arrowWidth / 2;
			// limit to the current font height
			if (arrowWidth > painter.getFont().getHeight())
			{
				arrowWidth = painter.getFont().getHeight();
				arrowHeight = arrowWidth / 2;
			}
		}
		
		// adjust textWidth if necessary
		if (layoutMode == PROPORTIONAL_VERTICAL_LAYOUT)
		{
			// Stacked arrows take up one arrow's drawn width plus margin at the right.
			textWidth = prevTextWidth - (arrowHeight + margin);
		}
		else if (layoutMode == FIXED_GAP_VERTICAL_LAYOUT)
		{
			textWidth = prevTextWidth - (2 * arrowHeight + gap + margin);
		}
		else
		{
			// One arrow on each side: for example, prevTextWidth 100, arrowHeight 6 and margin 6
			// give textWidth 76, and padding moves 12 pixels right past the left arrow.
			textWidth = prevTextWidth - (2 * arrowHeight + 2 * margin);
			padding = savedPadding + (arrowHeight + margin);
		}
		
		// Refits the visible text to the new textWidth.
		recalcDisplay();
	}


	public final void setAutoSize(boolean autoSize)
	{
		super.setAutoSize(autoSize);
		// Auto-sizing can change height, and arrow sizes depend on height.
		updateLayout();
	}
	
	public final void setScale(double scale)
	{
		super.setScale(scale);
		updateLayout();
	}

	/**
	 * Type 0 is up, 1 down, 2 left, and anything else right. The triangle fills the box at (x, y)
	 * with its apex at the middle of the edge it points to.
	 */
	private void drawArrow(int x, int y, int width, int height, int type)
	{
		if (type == 0) // up
		{
			painter.fillTriangle(x, y + height, x + width / 2, y, x + width, y + height);
		}
		else if (type == 1) // down
		{
			painter.fillTriangle(x, y, x + width / 2, y + height, x + width, y);
		}
		else if (type == 2) // left
		{
			painter.fillTriangle(x + width, y, x, y + height / 2, x + width, y + height);
		}
		else // right
		{
			painter.fillTriangle(x, y, x + width, y + height / 2, x, y + height);
		}
	}

	public final boolean paintSelf()
	{
		super.paintSelf();
		
		// draw arrows
		int arrow1x, arrow1y, arrow1w, arrow1h, arrow1t;
		int arrow2x, arrow2y, arrow2w, arrow2h, arrow2t;
		if (layoutMode == PROPORTIONAL_VERTICAL_LAYOUT)
		{
			// Both arrows sit at the right, split around the vertical centre by gap: with height
			// 20, gap 2 and arrowWidth 6, the up arrow's top is at 3 and the down arrow's top is
			// at 11.
			arrow1x = width - borderWidth - margin - arrowHeight;
			arrow1y = ((height - gap) / 2) - arrowWidth;
			arrow1w = arrowHeight;
			arrow1h = arrowWidth;
			arrow1t = 0;
			
			arrow2x = width - borderWidth - margin - arrowHeight;
			arrow2y = (height + gap) / 2;
			arrow2w = arrowHeight;
			arrow2h = arrowWidth;
			arrow2t = 1;			
		}
		else if (layoutMode == FIXED_GAP_VERTICAL_LAYOUT)
		{
			arrow1x = width - borderWidth - margin - 2 * arrowHeight - gap;
			arrow1y = (height - arrowWidth) / 2;
			arrow1w = arrowHeight;
			arrow1h = arrowWidth;
			arrow1t = 2;
			
			arrow2x = width - borderWidth - margin - arrowHeight;
			arrow2y = (height - arrowWidth) / 2;
			arrow2w = arrowHeight;
			arrow2h = arrowWidth;
			arrow2t = 3;
		}
		else
		{
			arrow1x = borderWidth + margin;
			arrow1y = (height - arrowWidth) / 2;
			arrow1w = arrowHeight;
			arrow1h = arrowWidth;
			arrow1t = 2;
			
			arrow2x = width - borderWidth - margin - arrowHeight;
			arrow2y = (height - arrowWidth) / 2;
			arrow2w = arrowHeight;
			arrow2h = arrowWidth;
			arrow2t = 3;
		}

		// The boundary test comes first, so at the first option the arrow shows the greyed colour
		// even while pressed.
		if (this.selectedIndex == 0)
		{
			painter.setColor(selectedArrowColor);
		}
		else if (arrowState.upPressed)
		{
			painter.setColor(activeArrowColor);
		}
		else
		{
			painter.setColor(normalArrowColor);
		}		
		drawArrow(arrow1x, arrow1y, arrow1w, arrow1h, arrow1t);
		
		// Reads options.size(), so setOptions must run before the first paint.
		if (this.selectedIndex == this.options.size() - 1)
		{
			painter.setColor(selectedArrowColor);
		}
		else if (arrowState.downPressed)
		{
			painter.setColor(activeArrowColor);
		}
		else
		{
			painter.setColor(normalArrowColor);
		}		
		drawArrow(arrow2x, arrow2y, arrow2w, arrow2h, arrow2t);
		
		return true;
	}
	
	/**
	 * Out-of-range indexes are ignored. A valid index updates the text and notifies the listener
	 * but leaves the arrow highlight alone.
	 */
	public final void selectIndex(int index)
	{
		if (index < this.options.size() && index >= 0)
		{
			this.selectedIndex = index;
			this.setText((String)options.elementAt(index));
			if (this.listener != null)
				this.listener.onDictionaryChanged();
		}
	}

	public final void setArrowColor(int color)
	{
		normalArrowColor = color;
	}

	public final void setArrowSelectedColor(int color)
	{
		selectedArrowColor = color;
	}
	
	public final void setBorderColor(int color)
	{
		this.borderColor = color;
	}

	public final void setFillColor(int color)
	{
		this.fillColor = color;
	}

	/**
	 * Records the new base padding before updateLayout, so horizontal mode offsets from it.
	 */
	public final void setPadding(int padding)
	{
		super.setPadding(padding);
		savedPadding = padding;
		updateLayout();
	}

	public final void setArrowActiveColor(int activeArrowColor)
	{
		this.activeArrowColor = activeArrowColor;
	}

	/**
	 * Returns true for every key release.
	 */
	public final boolean handleKeyRelease(int keyCode, int gameAction)
	{
		return true;
	}

	/**
	 * A repeat does not step the selection. For a direction active in this layout it clears that
	 * arrow's highlight, repaints and returns false; other keys return true.
	 */
	public final boolean handleKeyRepeat(int keyCode, int gameAction)
	{
		// No repetitions allowed
		switch (gameAction)
		{
			case Canvas.RIGHT:
			case Canvas.DOWN:
				if (gameAction == Canvas.DOWN && layoutMode == FIXED_GAP_HORIZONTAL_LAYOUT)
					return true;
				if (gameAction == Canvas.RIGHT && layoutMode == PROPORTIONAL_VERTICAL_LAYOUT)
					return true;
				arrowState.downPressed = false; // "release" arrow
				invalidate();
				return false;
				
			case Canvas.LEFT:
			case Canvas.UP:
				if (gameAction == Canvas.UP && layoutMode == FIXED_GAP_HORIZONTAL_LAYOUT)
					return true;
				if (gameAction == Canvas.LEFT && layoutMode == PROPORTIONAL_VERTICAL_LAYOUT)
					return true;
				arrowState.upPressed = false; // "release" arrow
				invalidate();
				return false;

			default:
				return true;
		}
	}

	/**
	 * Returns false when the selection changed and true otherwise, matching the return convention
	 * of TextInputField.handleKeyPress.
	 */
	public final synchronized boolean handleKeyPress(int keyCode, int gameAction) {
		// skip soft keys
		if (keyCode == SoftKeyStore.rightKeyCode || SoftKeyStore.leftKeyCode == keyCode)
			return true;
		
		switch (gameAction)
		{
			case Canvas.RIGHT:
			case Canvas.DOWN:
				// Horizontal mode steps only on RIGHT, proportional mode only on DOWN, and
				// FIXED_GAP_VERTICAL_LAYOUT on either.
				if (gameAction == Canvas.DOWN && layoutMode == FIXED_GAP_HORIZONTAL_LAYOUT)
					return true;
				if (gameAction == Canvas.RIGHT && layoutMode == PROPORTIONAL_VERTICAL_LAYOUT)
					return true;
				
				// At the last option nothing changes and true is returned.
				if (this.selectedIndex < this.options.size() - 1)
				{
					this.selectedIndex++;
					this.setText((String)options.elementAt(this.selectedIndex));
					// activate arrow highlight
					arrowState.downPressed = true;

					if (this.listener != null)
					{
						this.listener.onDictionaryChanged();
					}

					this.invalidate();
					
					return false;
				}
				else
				{
					return true;
				}

			case Canvas.LEFT:
			case Canvas.UP:
				if (gameAction == Canvas.UP && layoutMode == FIXED_GAP_HORIZONTAL_LAYOUT)
					return true;
				if (gameAction == Canvas.LEFT && layoutMode == PROPORTIONAL_VERTICAL_LAYOUT)
					return true;
				
				if (this.selectedIndex > 0)
				{
					this.selectedIndex--;
					this.setText((String)options.elementAt(this.selectedIndex));
					// activate arrow highlight
					synchronized (arrowState) { arrowState.upPressed = true; }

					if (this.listener != null)
					{
						this.listener.onDictionaryChanged();
					}

					this.invalidate();
					
					return false;
				}
				else
				{
					return true;
				}
				
			// FIRE notifies the listener without changing the selection.
			case Canvas.FIRE:
				if (this.listener != null)
					this.listener.onDictionaryChanged();
				return true;

			default:
				return true;
		}
	}
	
	/**
	 * Replaces the superclass behaviour: enabling does nothing here, and disabling clears both
	 * arrow highlights.
	 */
	public final void onEnabledChanged(boolean enabled) {
		if (!enabled) {
			arrowState.upPressed = arrowState.downPressed = false; // disable arrow state
			invalidate();
		}
	}

}
