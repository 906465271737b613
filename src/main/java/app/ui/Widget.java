/*
 * Abstract base for nodes of a widget tree. Each node has a position and size, a visibility flag
 * and a Vector of Panel children kept ordered by alignment. Subclasses supply region invalidation,
 * setting the current child, posting Runnables and parent lookup. The default key handlers return
 * true, the value handlers here use when they did nothing.
 */
package app.ui;

import java.util.Vector;

public abstract class Widget
{
    protected int x, y, width, height;
    protected boolean visible = true;
    protected Vector children = new Vector();

    DirtyRect bounds = new DirtyRect(0, 0, width, height);

    /**
     * Inserts the child before the first existing child whose alignment is less than or equal to
     * its own, so children stay in descending alignment order and a new child goes ahead of equal
     * ones. For example, [5, 3, 1] plus a 3 gives [5, new 3, 3, 1]. A null child is ignored.
     */
    protected final void addChild(Panel child)
    {
        if (null == child)
            return;

        byte alignment = child.getAlignment();
        for (int k = 0; k < children.size(); k++)
        {
            Panel element = (Panel)children.elementAt(k);
            if (element.getAlignment() <= alignment)
            {
                children.insertElementAt(child, k);
                return;
            }
        }

        children.addElement(child);
    }

    public final void removeChild(Panel child)
    {
        children.removeElement(child);
    }

    public final int getX()
    {
        return x;
    }

    public final int getY()
    {
        return y;
    }

    public final int getWidth()
    {
        return width;
    }

    public final int getHeight()
    {
        return height;
    }

    public abstract void invalidate(int left, int top, int right, int bottom);

    protected abstract void setCurrent(Panel child);

    public abstract void post(Runnable run);

    public boolean handleKeyPress(int keyCode, int gameAction)
    {
        return true;
    }

    public boolean handleKeyRelease(int keyCode, int gameAction)
    {
        return true;
    }

    public boolean handleKeyRepeat(int keyCode, int gameAction)
    {
        return true;
    }

    public final boolean isVisible()
    {
        return visible;
    }

    public abstract Widget getParent();

    /**
     * Changes the flag only when it differs from the current value.
     */
    public final void setVisible(boolean visible)
    {
        if (this.visible != visible)
        {
            this.visible = visible;
            for (int k = 0; k < children.size(); ++k)
                children.elementAt(k);
        }
    }
}
