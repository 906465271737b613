/*
 * Panel that shows a Vector of Images in turn on its own thread. The constructor takes its size
 * from the first frame and starts the thread. Each tick waits up to delay milliseconds on lock,
 * advances frameIndex with wraparound, swaps currentFrame under the object monitor and invalidates
 * so paintSelf draws it. pause makes the next tick block on lock until it is notified again.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FrameAnimator extends Panel implements Runnable
{
	private long delay = 200;
	private final Object lock = new Object();
	private boolean running, paused;
	private Vector frames = new Vector();
	private int frameIndex = 0;
	
	private Image currentFrame;
	
	public FrameAnimator(Widget parent, int x, int y, Vector frames, boolean repeat)
	{
		super(parent, x, y, 0, 0);
	
		this.setFrames(frames);
		
		// bind and run animation thread
		Thread thread = new Thread(this);
		thread.start();
	}

	public final synchronized boolean paintSelf()
	{
		if (currentFrame != null) // sanity check
			painter.drawImage(currentFrame, 0, 0, Graphics.TOP | Graphics.LEFT);
		
		return false;
	}
	
	public final void run()
	{
		while(true)
		{
			try
			{
				synchronized (lock)
				{
					// The timed wait sets the frame pace, and notifyAll from stop or pause ends it
					// early.
					lock.wait(delay);
				}
				
				// While paused the thread waits without a timeout; stop clears paused and
				// notifies, which lets it continue.
				if (paused)
				{
					synchronized (lock)
					{
						lock.wait();
					}
				}
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}

			if (frames.size() == 0)
				continue;
			frameIndex++;
			// Wraps to the first frame: with 3 frames, index 2 becomes 3 and then resets to 0.
			if (frameIndex > frames.size() - 1)
				frameIndex = 0;
			showFrame(frameIndex);
			
			this.invalidate(); // schedule repaint
		}
	}
	
	private synchronized void showFrame(int index)
	{
		this.frameIndex = index;
		currentFrame = (Image)frames.elementAt(index);
	}
	
	/**
	 * A null or empty Vector is ignored, keeping the previous frames and size.
	 */
	private synchronized void setFrames(Vector frames)
	{
		if (null == frames || frames.size() == 0) // sanity check
			return;
		this.frames = frames;	
		Image image = (Image)frames.elementAt(0);
		// also take our size from the first image
		width = image.getWidth();
		height = image.getHeight();
		showFrame(0);
	}
	
	public final void setDelay(long delay)
	{
		this.delay = delay;
	}
	
	public final void stop()
	{
		running = false;
		paused = false;
		synchronized (lock)
		{
			lock.notifyAll();
		}
	}
	
	public final void pause()
	{
		paused = true;
		synchronized (lock)
		{
			lock.notifyAll();
		}
	}
}
