/*
 * Label that wraps its text over several lines and can size its own height from the number of
 * lines. The constructor and setText both call measureLines, which counts lines at the label's
 * width with its font and then reapplies auto-height. paintSelf fills, borders and draws the
 * wrapped text vertically centred.
 */
package unnamed;

import app.ui.Label;
import app.ui.Painter;
import app.ui.Widget;
import javax.microedition.lcdui.Image;

public final class WrappedLabel extends Label
{
	private boolean centered;
	private int lineCount;

	public WrappedLabel(final Widget widget, final int n, final int n2, final int n3, final int n4, final String s) {
		super(widget, n, n2, n3, n4, s);
		this.lineCount = 0;
		this.centered = false;
		this.measureLines();
	}

	public final boolean paintSelf() {
		this.painter.setColor(this.fillColor);
		this.painter.fillRect(0, 0, this.width - 1, this.height - 1);
		this.painter.setColor(this.borderColor);
		this.painter.drawRect(0, 0, this.width - 1, this.height - 1);
		this.painter.setColor(this.textColor);
		if (this.centered) {
			// The text block is centred vertically; e.g. height 60 with 2 lines of 20 gives a top
			// of 10.
			this.painter.drawWrappedText(this.text, 0, (this.height - this.lineCount * this.textHeight) / 2, this.width, this.height, 4);
		} else {
			this.painter.drawWrappedText(this.text, 0, (this.height - this.lineCount * this.textHeight) / 2, this.width, this.height, 2);
		}
		return true;
	}

	public final void setScale(final double scale) {
		this.scale = scale;
		if (this.autoHeight) {
			// With autoHeight on, 3 lines at 12 pixels and scale 1.5 give height 54.
			this.height = (int)(this.lineCount * this.textHeight * this.scale);
		}
	}

	public final int getTextHeight() {
		return this.lineCount * this.textHeight;
	}

	public final void setAutoHeight(final boolean autoHeight) {
		this.autoHeight = autoHeight;
		this.textHeight = this.painter.getFont().getHeight();
		if (autoHeight) {
			this.height = (int)(this.lineCount * this.textHeight * this.scale);
		}
	}

	public final void setText(final String text) {
		super.setText(text);
		this.measureLines();
	}

	private void measureLines() {
		final Painter painter;
		(painter = new Painter(Image.createImage(1, 1))).setFont(this.painter.getFont());
		// A null text keeps the previous line count.
		if (this.text != null) {
			this.lineCount = painter.countLines(this.text, this.width, true);
		}
		this.setAutoHeight(this.autoHeight);
	}
}
