/*
 * Draws a rounded, optionally bordered box whose width follows its text; the constructor ignores
 * its height argument and passes 10.
 */
package unnamed;

import app.ui.Label;
import app.ui.Widget;

public final class ScaledLabel extends Label
{
  private int arcWidth = 20;
  private int arcHeight = 20;
  
  private double widthScale = 2.0D;
  
  private int offsetX = 0;
  
  private boolean centerText = true;
  
  public ScaledLabel(Widget parent, int x, int y, int width, int height, String text)
  {
    super(parent, x, y, width, 10, text);
  }
  
  public final void setText(String text)
  {
    super.setText(text);
    // Width is twice the text width, truncated to int: text 45 pixels wide gives a 90-pixel box.
    this.width = ((int)(this.widthScale * this.textWidth));
  }
  
  public final boolean paintSelf()
  {
    this.painter.setColor(this.fillColor);
    this.painter.fillRoundRect(0, 0, this.width, this.height, this.arcWidth, this.arcHeight);
    if (this.borderColor != -1)
    {
      this.painter.setColor(this.borderColor);
      this.painter.drawThickRect(0, 0, this.width - 1, this.height - 1, this.arcWidth, this.arcHeight, 2);
    }
    this.painter.setColor(this.textColor);
    if (this.centerText) {
      // Centred text starts at offsetX + (width - textWidth) / 2, e.g. 0 + (90 - 45) / 2 = 22;
      // vertical centring halves the spare height the same way.
      this.painter.drawString(this.text, this.offsetX + (this.width - this.textWidth) / 2, (this.height - this.textHeight) / 2);
    } else {
      this.painter.drawString(this.text, this.offsetX, (this.height - this.textHeight) / 2);
    }
    return true;
  }
  
  public final void setOffsetX(int offsetX)
  {
    this.offsetX = offsetX;
  }
  
  public final void setCentered(boolean centered)
  {
    this.centerText = centered;
  }
  
  public final void setCornerRadius(double radius)
  {
    // Both arcs take the radius truncated to int, so 7.9 gives 7.
    this.arcWidth = ((int)radius);
    this.arcHeight = ((int)radius);
  }
}
