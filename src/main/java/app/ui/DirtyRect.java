/*
 * Keeps a rectangle as inclusive edge coordinates that grows to cover every rectangle added to it.
 * After markPendingReset, the next include replaces the bounds instead of widening them, and that
 * restarts accumulation.
 */
package app.ui;

public final class DirtyRect
{
	protected int left, right;
    protected int top, bottom;
    private boolean pendingReset;
    
	public DirtyRect(int l, int t, int r, int b)
	{
		left = 0;
		right = r;
		top = 0;
		bottom = b;
		pendingReset = false;
	}
	
	 public final void setRect(int l, int t, int r, int b)
	    {
	        left = l;
	        right = r;
	        top = t;
	        bottom = b;
	        pendingReset = false;
	    }
	 
	 protected final boolean overlaps(DirtyRect m)
	    {
	        return (left <= m.right) && (m.left <= right) && 
	               (top <= m.bottom) && (m.top <= bottom);
	    }
	 
	 /**
	  * Here w and h are extents added to x and y, with touching edges counting: x=5, w=3 spans 5
	  * to 8, so it overlaps a rectangle whose left is 8.
	  */
	 protected final boolean overlapsRect(int x, int y, int w, int h)
	    {
	        return (left <= x + w) && (x <= right) && 
	               (top <= y +  h) && ( y <= bottom);
	    }
	
	 public final void include(DirtyRect m)
	    {
	    	includeRect(m.left, m.top, m.right, m.bottom);
	    }
	 
	 public final void includeRect(int l, int t, int r, int b)
	    {
	        // The union widens each edge outward, so bounds 0,0,10,10 including 5,5,20,3 become
	        // 0,0,20,10.
	        if (pendingReset)
	        {
	            setRect(l,t,r,b);
	        }
	        else
	        {
	            left = Math.min(left, l);
	            top = Math.min(top, t);
	            right = Math.max(right, r);
	            bottom = Math.max(bottom, b);
	            pendingReset = false;
	        }
	    }
	 
	 public final boolean isPendingReset()
	    {
	        return pendingReset;
	    }
	 
	 public final void markPendingReset()
	    {
	        pendingReset = true;
	    }
}
