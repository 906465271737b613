/*
 * Single-line editable text box with horizontal scrolling and a blinking caret. text holds the
 * full content and scrollOffset is the first visible character. recalcDisplay copies the
 * characters that fit in textWidth into displayText and derives caretX and the mark metrics, so
 * every edit, caret move or font change calls it before painting. Digit keys insert, the clear key
 * and '#' delete, and LEFT/RIGHT move the caret and scroll; edits notify the listener. While the
 * field is enabled, a thread toggles redrawPending every blinkInterval and invalidates only the
 * caret strip, and paintSelf draws the caret only while that flag is set.
 */
package app.ui;

import javax.microedition.lcdui.Canvas;

public class TextInputField extends Panel implements Runnable {
	
	protected unnamed.MainScreen listener;
	
	private Thread blinkThread;
	private StringBuffer text;
	
	/**
	 * -1 means no limit: setText tests for -1 and insertChar applies the limit only when it is 0
	 * or more.
	 */
	private int maxLength = -1; // max length
	private long blinkInterval = 800;
	
	/**
	 * Pixel width available for text inside padding and border on both sides; for example, width
	 * 100, padding 6 and border 1 give 86.
	 */
	protected int textWidth;
	protected boolean running = false;
	
	private boolean autoSize = false;
	private double scale = 1.2;

	protected int borderColor = 0x000000; // default - black
	protected int fillColor = 0xFFFDFF;
	/**
	 * Copies borderColor's value at construction; later setBorderColor calls do not change
	 * textColor or cursorColor.
	 */
	private int textColor = borderColor;
	private int highlightBackground = 0x0000ff; // default - blue
	private int highlightText = 0xffffff; // default - white
	private int markBackground = 0x0000ff;
	private int markText = 0x000000;
	protected int borderWidth = 1;
	private int cursorColor = textColor; 
	
	protected int padding = 6;	
	/**
	 * Computed once from the default padding (6 - 2 = 4); setPadding does not update it.
	 */
	private int cornerRadius = padding - 2;
	
	private StringBuffer displayText = new StringBuffer();
	private int displayWidth, fontHeight;
	private boolean selectAll = false, marked = false;
	private char cursorChar;
	/**
	 * leadingWidth is the visible width before the character left of the caret, and markWidth is
	 * that character's width; both place the mark box in paintSelf.
	 */
	protected int leadingWidth = 0;
	private int markWidth = 0;
	private int caretPosition = 0;
	private int caretX = 0;
	private boolean redrawPending = false;
	private int scrollOffset = 0;
	
	/**
	 * Appends characters from scrollOffset one at a time, remeasuring the whole buffer each time,
	 * and drops the character that first pushes the width past textWidth.
	 */
	protected final void recalcDisplay()
	{
		displayText.setLength(0); // clear
		
		for (int k = scrollOffset; k < text.length(); k++)
		{
			displayText.append(text.charAt(k));

			if (painter.getFont().bufferWidth(displayText) > textWidth)
			{
				displayText.setLength(displayText.length() - 1);
				break;
			}
		}

		displayWidth = painter.getFont().bufferWidth(displayText);
		// The third argument is a count from scrollOffset, as in the other measureBufferRange
		// calls here.
		caretX = painter.getFont().measureBufferRange(text, scrollOffset, caretPosition - scrollOffset);
		
		// Mark metrics exist only when the character before the caret is on screen; otherwise they
		// are zeroed so the mark box draws empty.
		if (caretPosition > 0 && caretPosition - 1 >= scrollOffset)
		{
			leadingWidth = painter.getFont().measureBufferRange(text, scrollOffset, (caretPosition - 1) - scrollOffset);
			cursorChar = text.charAt(caretPosition - 1);
			markWidth = caretX - leadingWidth;
		}
		else
		{
			leadingWidth = markWidth = 0;
		}
	}
	
	public TextInputField(Widget parent, int x, int y, int width, int height, String initialText) {
		super(parent, x, y, width, height);
		
		text = new StringBuffer(initialText);
		textWidth = width - (padding << 1) - 2 * borderWidth;
		fontHeight = painter.getFont().getHeight();
		
		recalcDisplay();
	}
	
	public final void setListener(unnamed.MainScreen listener)
	{
		this.listener = listener;
	}
	
	/**
	 * Paint order matters: fill, border, the optional select-all highlight behind the text, the
	 * text, the mark box redrawn over the character before the caret, then the caret. The text top
	 * is height/2 - fontHeight/2, for example 10 - 6 = 4 for height 20 and font 12.
	 */
	public boolean paintSelf()
	{
		// fill body
		painter.setColor(fillColor);
		painter.fillRoundRect(0, 0, width, height, this.cornerRadius, this.cornerRadius);
		// border
		painter.setColor(borderColor);
		painter.drawThickRect(0, 0, width - 1, height - 1, cornerRadius, cornerRadius, borderWidth);
		
		// selection highlight
		if (selectAll)
		{
			painter.setColor(highlightBackground);
			painter.fillRect(borderWidth + padding, (height / 2) - fontHeight / 2, displayWidth, fontHeight);
			painter.setColor(highlightText);
		}
		else
			painter.setColor(textColor);
		
		painter.drawString(displayText.toString(), padding + borderWidth, (height / 2) - fontHeight / 2);
		
		if (marked)
		{
			painter.setColor(markBackground);
			painter.fillRect(borderWidth + padding + leadingWidth, (height / 2) - fontHeight / 2, markWidth, fontHeight);
			painter.setColor(markText);
			painter.drawChar(cursorChar, borderWidth + padding + leadingWidth, (height / 2) - fontHeight / 2);
		}
		
		// draw caret if needed
		if (!selectAll)
		{
			if (isRunning())
			{
				if (isRedrawPending())
				{
					// draw caret line
					painter.setColor(cursorColor);
					painter.drawLine(padding + borderWidth + caretX, (height / 2) - fontHeight / 2, padding + borderWidth + caretX, (height / 2) + fontHeight / 2);
				}
			}
		}
		
		return true;
	}
	
	public final void setTextColor(int color)
	{
		this.textColor = color;
	}
	
	public final StringBuffer getText()
	{
		return text;
	}
	
	/**
	 * Truncates the current text to the new limit and pulls the caret back inside it.
	 */
	public final void setMaxLength(int maxLength)
	{
		this.maxLength = maxLength;
		if (text.length() > maxLength)
			text.setLength(maxLength);
		if (caretPosition > text.length())
			caretPosition = text.length();
		
		recalcDisplay();
	}
	
	/**
	 * Over-long input is cut to maxLength. The caret goes to the end while scrolling resets to 0,
	 * and select-all and mark are cleared after the refit.
	 */
	public final void setText(String s)
	{
		text.setLength(0); // clear
		if (this.maxLength != -1 && s.length() > this.maxLength)
			text.append(s.substring(0, this.maxLength));
		else
			text.append(s);
		
		caretPosition = text.length();
		scrollOffset = 0;
		
		recalcDisplay();
		
		marked = false;
		selectAll = false;
	}
	
	/**
	 * A marked character is deleted before the length check, so at the limit that deletion still
	 * happens even though false is returned.
	 */
	public final boolean insertChar(char ch)
	{
		if (this.marked)
			this.deleteChar();
		
		if (this.maxLength >= 0 && text.length() >= this.maxLength)
		{
			return false;
		}
		else
		{
			text.insert(caretPosition++, ch);

			// Scrolls right until the text from scrollOffset to the caret fits within textWidth,
			// keeping the caret visible; scrolling stops at the last character.
			while (scrollOffset < text.length() - 1
					&& painter.getFont().measureRange(text.toString(),
							scrollOffset, caretPosition - scrollOffset) > textWidth)
			{
				scrollOffset++;
			}

			recalcDisplay();

			return true;
		}
	}
	
	/**
	 * Backspace at the caret. When the caret reaches or passes the left edge, it scrolls back
	 * while the prefix up to the caret still fits, then steps forward once if that overshot
	 * textWidth.
	 */
	private void deleteChar()
	{
		if (caretPosition == 0)
			return;
		
		marked = false;
		text.deleteCharAt(caretPosition - 1);
		--caretPosition;
		if (caretPosition <= scrollOffset && scrollOffset > 0)
		{
			while (scrollOffset > 0 &&
					painter.getFont().measureRange(
						text.toString(), 
						scrollOffset,
						caretPosition - scrollOffset)
						< textWidth) 
				scrollOffset--;
			
			if (scrollOffset < text.length() &&
				painter.getFont().measureRange(text.toString(), scrollOffset,
						caretPosition - scrollOffset)
						>= textWidth)
				scrollOffset++;
			
		}
		
		recalcDisplay();
	}
	
	public synchronized boolean handleKeyPress(int keyCode, int gameAction)
	{		
		switch (keyCode)
		{
			// clear key or '#': delete one character, or everything when all is selected
			case -8:
			case Canvas.KEY_POUND:
				if (text.length() > 0)
				{
					if (!this.selectAll)
					{
						this.deleteChar();
					}
					else
					{
						this.scrollOffset = 0;
						this.setText("");
					}
					if (listener != null)
						listener.onDictionaryChanged();
					invalidate();
					return false;
				}
				return true;
				
			case Canvas.KEY_NUM0:
			case Canvas.KEY_NUM1:
			case Canvas.KEY_NUM2:
			case Canvas.KEY_NUM3:
			case Canvas.KEY_NUM4:
			case Canvas.KEY_NUM5:
			case Canvas.KEY_NUM6:
			case Canvas.KEY_NUM7:
			case Canvas.KEY_NUM8:
			case Canvas.KEY_NUM9:
				if (this.selectAll)
					this.setText("");
				// In MIDP, Canvas.KEY_NUM0..KEY_NUM9 equal the character codes of '0'..'9', so the
				// cast inserts the digit.
				insertChar((char)keyCode);
				if (listener != null)
					listener.onDictionaryChanged();
				invalidate();
				return false;

			default:
				switch (gameAction)
				{
					case Canvas.LEFT:
						boolean positionChanged = false;
						// Leaving select-all puts the caret at 0, so the decrement below does not
						// apply.
						if (this.selectAll)
						{
							// unmark "select all" flag and position at start of line after unmarking
							selectAll = false;
							this.caretPosition = 0; // change position
							positionChanged = true;
						}
						// also, if line was already marked, unmark it
						this.marked = false;
						// move one char back if current position allows
						if (caretPosition > 0)
						{
							positionChanged = true;
							caretPosition--;
						}
						
						// Same scroll-back rule as deleteChar.
						if (caretPosition <= scrollOffset && scrollOffset > 0)
						{
							while (scrollOffset > 0 &&
									painter.getFont().measureRange(
										text.toString(), 
										scrollOffset,
										caretPosition - scrollOffset)
										< textWidth) 
							{
								positionChanged = true;
								scrollOffset--;
							}
							
							if (scrollOffset < text.length() &&
								painter.getFont().measureRange(text.toString(), scrollOffset,
										caretPosition - scrollOffset)
										>= textWidth)
								scrollOffset++;
						}
						
						recalcDisplay();
						// Forces the caret to show at once after a move instead of waiting for the
						// next blink.
						setRedrawPending(true);
						invalidate();
						
						// Returns false when the caret or scroll position moved, and true
						// otherwise.
						return positionChanged ? false : true;

					case Canvas.RIGHT:
						positionChanged = false;
						if (this.selectAll)
						{
							// unmark "select all" flag and position at end of line after unmarking
							selectAll = false;
							this.caretPosition = text.length(); // change position
							positionChanged = true;
						}
						this.marked = false;
						if (caretPosition < text.length())
						{
							positionChanged = true;
							caretPosition++;
						}
						
						// Scrolls until the width up to the caret is below textWidth, which is
						// stricter than the > test in insertChar.
						while (scrollOffset < text.length() - 1
								&& painter.getFont().measureRange(text.toString(),
										scrollOffset, caretPosition - scrollOffset) >= textWidth) 
						{
							positionChanged = true;
							scrollOffset++;
						}
							
						recalcDisplay();
						setRedrawPending(true);
						invalidate();
						return positionChanged ? false : true;

					default:
						return true;
				}
		}		
	}
	
	// a release of '*' is ignored
	public boolean handleKeyRelease(int keyCode, int gameAction)
	{
		return keyCode != Canvas.KEY_STAR;
	}

	/**
	 * Enabling selects all non-empty text and starts a fresh blink thread. Disabling clears
	 * running, so the thread's loop ends after its current sleep.
	 */
	public void onEnabledChanged(boolean enabled)
	{
		if (text.length() > 0)
			selectAll = enabled;
		else
			selectAll = false;
		
		if (enabled)
		{
			setRunning(true);
			blinkThread = new Thread(this);
			blinkThread.start();
			invalidate();
		}
		else
		{
			setRunning(false);
		}
	}

	public void run()
	{
		while (isRunning())
		{
			try
			{
				// if we are in "select all" mode, there's no blinking caret
				if (!selectAll)
				{
					// Each tick flips caret visibility and repaints only a strip one pixel wide
					// and fontHeight + 1 pixels tall at caretX.
					setRedrawPending(!isRedrawPending());

					// setup caret repainting
					invalidate(padding + borderWidth + caretX, 
							(height / 2) - fontHeight / 2, 
							padding + borderWidth + caretX + 1, 
							(height / 2) + fontHeight / 2 + 1);
				}
				Thread.sleep(blinkInterval);				
				
				// A thread replaced by a later enable exits here, so only the newest thread keeps
				// blinking.
				if (Thread.currentThread() != blinkThread)
					break;
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * These accessors are synchronized because the blink thread and the UI thread both use the
	 * flags.
	 */
	private synchronized boolean isRedrawPending()
	{
		return redrawPending;
	}
	
	private synchronized void setRedrawPending(boolean redrawPending)
	{
		this.redrawPending = redrawPending;		
	}
	
	private synchronized boolean isRunning()
	{
		return running;
	}
	
	private synchronized void setRunning(boolean running)
	{
		this.running = running;
	}

	public final void setSelectAll(boolean selectAll)
	{
		// Setting redrawPending makes the caret visible as soon as select-all ends.
		this.selectAll = selectAll;
		setRedrawPending(true);
	}
	
	public final boolean isSelectAll()
	{
		return selectAll;
	}

	public void setBorderColor(int color)
	{
		this.borderColor = color;
	}
	
	public final void setHighlightBackground(int color)
	{
		this.highlightBackground = color;
	}
	
	public final void setHighlightText(int color)
	{
		this.highlightText = color;
	}

	public final void clearCursorColor(int color)
	{
		this.cursorColor = 0x000000;
	}

	public void setFillColor(int color)
	{
		this.fillColor = color;
	}

	public final void setMarked(boolean marked)
	{
		this.marked = marked;
	}

	public final void setMarkBackground(int color)
	{
		this.markBackground = color;
	}

	public final void setMarkText(int color)
	{
		this.markText = color;
	}
	
	public final void notifyListener()
	{
		if (listener != null)
		{
			listener.onDictionaryChanged();
		}
	}

	public final void setCornerRadius(int cornerRadius)
	{
		this.cornerRadius = cornerRadius;
	}

	public final void setBorderWidth(int borderWidth)
	{
		this.borderWidth = borderWidth;
	}
	
	public final void setFont(BitmapFont font)
	{
		painter.setFont(font);
		fontHeight = painter.getFont().getHeight();
		if (this.autoSize)
		{
			// For example, a 12-pixel font with scale 1.2 gives int(14.4) = 14.
			this.height = (int)(fontHeight * this.scale);
		}
		recalcDisplay();
	}
	
	public void setAutoSize(boolean autoSize)
	{
		this.autoSize = autoSize;
		fontHeight = painter.getFont().getHeight();
		if (autoSize)
		{
			this.height = (int)(fontHeight * this.scale);
		}
	}
	
	public void setScale(double scale)
	{
		this.scale = scale;
		if (this.autoSize)
		{
			this.height = (int)(fontHeight * this.scale);
		}
	}

	public void setPadding(int padding)
	{
		this.padding = padding;
	}

	public final BitmapFont getFont()
	{
		return painter.getFont();
	}

	public final int getPadding()
	{
		return padding;
	}

	public final int getBorderWidth()
	{
		return borderWidth;
	}

	public final int getMaxLength() {
		return maxLength;
	}
}
