/*
 * A panel that shows one image, takes the image's size and consumes every key event.
 */
package app.ui;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageWidget extends Panel
{
	private Image image;
	
	public ImageWidget(Widget parent)
	{
		super(parent, 0, 0, 0, 0);
	}
	
	/**
	 * On success the panel takes the image's width and height. If creation runs out of memory, the
	 * previous image and size remain.
	 */
	public final synchronized void loadImage(String path) throws IOException
	{		
		try 
		{	
			image = Image.createImage(path);
			width = image.getWidth();
			height = image.getHeight();
		}
		catch(OutOfMemoryError e)
		{
		}
	}
	
	/**
	 * Delegates to handleKeyPress, so releases are consumed as well.
	 */
	public final boolean handleKeyRelease(int keyCode, int gameAction)
    {
    	return handleKeyPress(keyCode, gameAction);
    }
	
	public final boolean handleKeyPress(int keyCode, int gameAction)
	{
		return true;
	}

	public final boolean paintSelf()
	{
		if(image != null)
		{
			painter.drawImage(image, width/2, height/2, Graphics.HCENTER | Graphics.VCENTER);
		}
		return true;
	}
	
	public final Image getImage()
	{
		return image;
	}
}
