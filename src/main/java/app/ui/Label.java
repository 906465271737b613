/*
 * A panel that fills and outlines its area and draws one line of text centered in it. It caches
 * the text's pixel size so painting needs no measuring.
 */
package app.ui;

public class Label extends Panel
{
    protected String text;

	protected int borderColor = 0x000000;
	protected int fillColor = 0xFFFDFF;
	protected int textColor = 0x000000;
	protected boolean autoHeight = false;
	protected double scale = 1.2;
	/**
	 * Cached text size, refreshed by setText and setFont. Assigning text directly leaves it stale.
	 */
	protected int textWidth, textHeight;
	
	public Label(Widget parent, int x, int y, int width, int height, String text)
	{
		super(parent, x, y, width, height);
	    this.text = text;		
		textHeight = painter.getFont().getHeight();
		textWidth = painter.getFont().stringWidth(text);
	}
	
	public boolean paintSelf()
	{		
		painter.setColor(fillColor);
		painter.fillRect(0, 0, width-1, height-1);
		painter.setColor(borderColor);
		painter.drawRect(0, 0, width-1, height-1);
		
		painter.setColor(textColor);
		// Centering uses the cached size: width 100 and text width 40 start the text at x 30.
		painter.drawString(text, (width - textWidth) / 2, (height - textHeight) / 2);
		
		return true;
	}
	
	public final void setTextColor(int o)
    {
    	textColor = o;
    }
	
	 public void setText(String s)
	    {
	    	text = s;
	    	textWidth = painter.getFont().stringWidth(s);
	    }
	    
	    public final String getText()
	    {
	    	return text;
	    }
	    
	    public final void setBorderColor(int c)
	    {
	    	borderColor = c;
	    }
	    
	    public final void setFillColor(int c)
	    {
	    	fillColor = c;
	    }
	    
	    public final void setFont(BitmapFont font)
	    {
	    	painter.setFont(font);
	    	textHeight = painter.getFont().getHeight();
	    	textWidth = painter.getFont().stringWidth(text);
	    	// With autoHeight on, height follows the font: text height 11 and scale 1.2 give (int)
	    	// 13.2 = 13.
	    	if(autoHeight)
	    	{
	    		height = (int)(textHeight*scale);
	    	}
	    }
	    
		public void setAutoHeight(boolean o) {
			this.autoHeight = o;
			textHeight = painter.getFont().getHeight();
			if(autoHeight)
			{
				height = (int)(textHeight*scale);
			}
		}

		/**
		 * Uses the cached text height from the constructor or the last setFont or setAutoHeight
		 * call.
		 */
		public void setScale(double scale) {
			this.scale = scale;
			if(autoHeight)
	    	{
	    		height = (int)(textHeight*scale);
	    	}
		}
    
}
