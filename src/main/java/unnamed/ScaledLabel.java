package unnamed;

import app.ui.Label;
import app.ui.Widget;

public final class ScaledLabel extends Label
{
  private int arcWidth = 20;
  private int arcHeight = 20;
  
  private double scale2 = 2.0D;
  
  private int offsetX = 0;
  
  private boolean centerText = true;
  
  public ScaledLabel(Widget paramWidget, int paramInt1, int paramInt2, int paramInt3, int paramInt4, String paramString)
  {
    super(paramWidget, paramInt1, paramInt2, paramInt3, 10, paramString);
  }
  
  public final void setText(String paramString)
  {
    super.setText(paramString);
    this.width = ((int)(this.scale2 * this.textWidth));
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
      this.painter.drawString(this.text, this.offsetX + (this.width - this.textWidth) / 2, (this.height - this.textHeight) / 2);
    } else {
      this.painter.drawString(this.text, this.offsetX, (this.height - this.textHeight) / 2);
    }
    return true;
  }
  
  public final void setOffsetX(int paramInt)
  {
    this.offsetX = paramInt;
  }
  
  public final void setCentered(boolean paramBoolean)
  {
    this.centerText = paramBoolean;
  }
  
  public final void setCornerRadius(double paramDouble)
  {
    this.arcWidth = ((int)paramDouble);
    this.arcHeight = ((int)paramDouble);
  }
}
