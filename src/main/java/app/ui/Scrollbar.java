/*
 * Paints a vertical scrollbar: a rounded outer track and a rounded thumb whose length and position
 * follow the value range. updateThumbLength caches the thumb length and is rerun by the setters
 * that change height, padding, vertical offset, range or scale. paintSelf derives the thumb
 * position from the current value on every paint.
 */
package app.ui;

public final class Scrollbar extends Panel {
  private int outerBorderColor;
  private int outerFillColor;
  private int innerBorderColor;
  private int innerFillColor;
  private int minValue, maxValue; 
  private int value;
  /**
   * Multiplier on the thumb length; 1 gives one range step's share of the track.
   */
  private int scale;
  private int minThumbLength;
  private int thumbLength;
  private int cornerX, cornerY;
  private int innerOffsetX;
  private int padding;
  private int outerOffsetX, outerOffsetY;
  
  /**
   * Takes maxValue before minValue.
   */
  public Scrollbar (Widget parent, int x, int y, int width, int height, int maxValue, int minValue, int defaultValue, int fontSize) {
    super (parent, x, 0, width, height);
    
    outerBorderColor = 0xbeffbe;
    outerFillColor = 0;
    innerBorderColor = 0xbebebe;
    innerFillColor = 0;
    minThumbLength = 2;
    cornerX = cornerY = 0;
    innerOffsetX = 2;
    padding = 2;  
    outerOffsetX = 1;
    outerOffsetY = 1;
    
    this.maxValue = maxValue; 
    this.minValue = minValue; 
    this.value = defaultValue;
    
    scale = 1;
    updateThumbLength ();
  }

  /**
   * Track length minus outer offsets and padding, split into (max - min + 1) steps; e.g. height
   * 100, default offsets and range 0..9 give area 94 and thumb 94/10 = 9, never below
   * minThumbLength. An empty range fills the track whatever the scale.
   */
  private void updateThumbLength () {
    int areaLength = height - outerOffsetY * 2 - padding * 2;
    if (maxValue == minValue) {
      thumbLength = areaLength;
    } else {
      thumbLength = areaLength * scale / (maxValue - minValue + 1);
    }
    if (thumbLength < minThumbLength) {
      thumbLength = minThumbLength;
    }
  }
  
  /**
   * Stores the value only; the thumb moves at the next paint.
   */
  public final void setValue (int value) {
    this.value = value;
  }
  
  public final boolean paintSelf () {
    painter.setColor (outerBorderColor);
    // The outer body is filled with outerBorderColor and outlined with outerFillColor; its arcs
    // use cornerX, while the thumb uses cornerY.
    painter.fillRoundRect (outerOffsetX, outerOffsetY, width - 2 * outerOffsetX, height - 2 * outerOffsetY, cornerX, cornerX);
    painter.setColor (outerFillColor);
    painter.drawRoundRect (outerOffsetX, outerOffsetY, width - 2 * outerOffsetX - 1, height - 2 * outerOffsetY - 1, cornerX, cornerX);

    int areaLength = height - outerOffsetY * 2 - padding * 2;    
    // e.g. area 94, range 0..9 and value 9 give 94*9/10 + 3 = 87; with scale 3 the thumb is 28,
    // and 87 + 28 passes 97, so the start becomes 69.
    int thumbStart = areaLength * (value - minValue) / (maxValue - minValue + 1) + padding + outerOffsetY;
    // keep the thumb inside the track
    if (thumbStart + thumbLength >= outerOffsetY + padding + areaLength) {
      thumbStart = outerOffsetY + padding + areaLength - thumbLength;
    }
    
    painter.setColor (innerBorderColor);
    painter.fillRoundRect (innerOffsetX, thumbStart, width - 2 * innerOffsetX, thumbLength, cornerY, cornerY);
    painter.setColor (innerFillColor);
    painter.drawRoundRect (innerOffsetX, thumbStart, width - 2 * innerOffsetX - 1, thumbLength - 1, cornerY, cornerY);
    
    return true;
  }

  public final void setOuterBorderColor (int outerBorderColor) {
    this.outerBorderColor = outerBorderColor;
  }
  
  public final void setOuterFillColor (int outerFillColor) {
    this.outerFillColor = outerFillColor;
  }
  
  public final void setInnerBorderColor (int innerBorderColor) {
    this.innerBorderColor = innerBorderColor;
  }
  
  public final void setInnerFillColor (int innerFillColor) {
    this.innerFillColor = innerFillColor;
  }
  
  /**
   * Overrides the computed length only until the next setter that calls updateThumbLength.
   */
  public final void setThumbLength (int thumbLength) {
    this.thumbLength = thumbLength;
  }
  
  public final void setMaxValue (int maxValue) {
    this.maxValue = maxValue;
    updateThumbLength ();
  }
  
  public final void setMinValue (int minValue) {
    this.minValue = minValue;
    updateThumbLength ();
  }
  
  public final void setScale (int scale) {
    this.scale = scale;
    updateThumbLength ();
  }

  /**
   * Height feeds the track length, so the thumb length is recomputed.
   */
  public final void setBounds (int x, int y, int width, int height) {
    super.setBounds (x, y, width, height);
    updateThumbLength ();
  }
  
  public final void setCornerX (int cornerX) {
    this.cornerX = cornerX;
  }
  
  public final void setCornerY (int cornerY) {
    this.cornerY = cornerY;
  }
  
  public final void setInnerOffsetX (int innerOffsetX) {
    this.innerOffsetX = innerOffsetX;
  }
  
  public final void setPadding (int padding) {
    this.padding = padding;
    updateThumbLength ();
  }

  public final void setOuterOffsetX (int outerOffsetX) {
    this.outerOffsetX = outerOffsetX;
  }

  public final void setOuterOffsetY (int outerOffsetY) {
    this.outerOffsetY = outerOffsetY;
    updateThumbLength ();
  }
}
