/*
 * A base widget that holds its own Painter, paints itself, then paints each visible child inside
 * that child's own clip and coordinate origin. Posting, invalidation and current-widget changes
 * pass up the parent chain, so a panel without a parent ignores them. Changes of parent or
 * alignment go through the parent's removeChild and addChild.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;

public class Panel extends Widget
{
	protected Painter painter = new Painter();
	protected Widget parent;
	private byte alignment;
	
	public Panel(Widget parent, int x, int y, int width, int height)
    { 
        this.parent = parent;
        if (parent != null)
        {
            parent.addChild(this);
        }
        
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        alignment = 0;
    }
	
	/**
	 * Fills the parent's area from its origin. With no parent, position and size keep their
	 * defaults.
	 */
	public Panel(Widget parent)
    { 
        this.parent = parent;
        if (parent != null)
        {
            parent.addChild(this);
            
            x = 0; 
            y = 0; 
            width = parent.width; 
            height = parent.height;
        }
        alignment = 0;
    }
	
	/**
	 * Children are painted only when paintSelf returns true. Every child is cast to Panel, so a
	 * child of another Widget type fails here.
	 */
	final void paint(Graphics g)
    {
        if (!visible)
            return;
        
        if (g == null) return;
        painter.graphics = g;
        if (paintSelf())
        {
            for (int i = 0; i < children.size(); i++)
            {
                Panel c = (Panel) children.elementAt(i);
                
                // Skips children outside this panel's bounds. Each child's bounds become the
                // parent's bounds moved into the child's coordinates, so every level tests against
                // the same area.
                if (c.visible && bounds.overlapsRect(c.x, c.y, c.width, c.height))
                {
                    // The clip is saved first because clipRect only narrows it. Translation and
                    // clip are restored after each child so its siblings paint in this panel's
                    // coordinates.
                    int clipX = g.getClipX();
                    int clipY = g.getClipY();
                    int clipW = g.getClipWidth();
                    int clipH = g.getClipHeight();
                    int dx = c.getX();
                    int dy = c.getY();
                    g.clipRect(dx, dy, c.getWidth(), c.getHeight());
                    g.translate(dx, dy);
                    c.bounds.setRect(bounds.left - c.x, 
                                         bounds.top - c.y, 
                                         bounds.right - c.x, 
                                         bounds.bottom - c.y);
                    c.paint(g);
                    g.translate(-dx, -dy);
                    g.setClip(clipX, clipY, clipW, clipH);
                }
            }
        }
    }
	
    /**
     * Leaves the old parent before joining the new one. Passing null only detaches.
     */
    public final void setParent(Widget parent) 
    {
    	if(this.parent != null)
    	{
    		this.parent.removeChild(this);
    	}
    	
    	this.parent = parent;
    	
    	if(this.parent != null)
    	{
    		this.parent.addChild(this);
    	}
    }
    
    public boolean paintSelf()
    {
    	return true;
    }
    
    public final void post(Runnable r)
    {
    	if(parent != null) parent.post(r);
    }
    
    public final void invalidate()
    {
    	invalidate(0,0, width, height);
    }
    
    /**
     * Moves the rectangle into parent coordinates and passes it up: a panel at (10, 20)
     * invalidating (0, 0, 30, 40) sends (10, 20, 40, 60).
     */
    public final void invalidate(int l, int t, int r, int b)
    {
    	if(parent != null) parent.invalidate(l + x, t+y, r+x, b+y);
    }
    
    public void setBounds(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
    
    public final void setPosition(int _x, int _y)
    {
    	x = _x;
    	y = _y;
    }
    
    public final byte getAlignment()
    {
    	return alignment;
    }
    
    /**
     * An unchanged value does nothing. Otherwise, removing and re-adding the panel runs the
     * parent's child handling again with the new alignment set.
     */
    public final void setAlignment(byte a)
    {
    	if(alignment != a)
    	{
    		alignment = a;
    		
    		if(parent != null)
        	{
        		parent.removeChild(this);
        		parent.addChild(this);
        	}
    	}
    }
    
    protected void onEnabledChanged(boolean enable)
    {
    	
    }
    
    protected final void setCurrent(Panel c)
    {
    	if(parent != null) parent.setCurrent(c);
    }
    
    public final void makeCurrent()
    {
    	if(parent != null) parent.setCurrent(this);
    }
    
    public final Widget getParent()
    {
    	return parent;
    }
    
    public final Painter getPainter()
    {
    	return painter;
    }
}
