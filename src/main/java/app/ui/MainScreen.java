/*
 * Root widget that owns the canvas, the current panel, the dirty rectangle and an optional
 * off-screen buffer. Invalidation from any thread grows dirtyRect under its lock and asks the
 * canvas to repaint. DisplayCanvas reads this state through the package-level static accessors and
 * marks it handled when it paints.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.MainMenu;

public final class MainScreen extends Widget {

    private Panel current;
    private Display display;
    private DisplayCanvas canvas;
    private boolean doubleBuffered;
    private Image offscreen;
    private Image snapshot;
    private MainMenu listener;
    /**
     * Shared text lines that DisplayCanvas draws in red over every frame while the list is
     * non-empty.
     */
    public static Vector logLines = new Vector();
    private final DirtyRect dirtyRect;

    /**
     * The back buffer is rebuilt only when double buffering is on and the canvas size differs from
     * the buffer's size.
     */
    private void updateSize() {
        this.width = canvas.getWidth();
        this.height = canvas.getHeight();

        if (!doubleBuffered) {
            return;
        }

        if (offscreen == null || offscreen.getWidth() != width ||
                offscreen.getHeight() != height) {
            offscreen = Image.createImage(width, height);
        }
    }

    public MainScreen(Display display, boolean fullScreen, boolean doubleBuffered, MainMenu menuListener) {
        // The presence of this system property forces double buffering regardless of the argument.
        boolean sonyEricsson = System.getProperty("com.sonyericsson.jackknifeopen") != null;

        if (sonyEricsson) {
            doubleBuffered = true;
        }

        this.display = display;
        this.doubleBuffered = doubleBuffered;

        this.y = 0;
        this.x = 0;
        // The canvas has to exist before updateSize, which reads its size; dirtyRect is then
        // created to cover the whole screen.
        this.canvas = new DisplayCanvas(this, null);
        this.canvas.setFullScreenMode(true);
        updateSize();
        this.listener = menuListener;
        this.dirtyRect = new DirtyRect(0, 0, width, height);
    }

    public final void show() {
        this.display.setCurrent(canvas);
    }

    /**
     * The old panel is disabled before the new one is enabled.
     */
    protected final void setCurrent(Panel p) {
        if (current != null) {
            current.onEnabledChanged(false);
        }
        current = p;
        if (current != null) {
            current.onEnabledChanged(true);
        }
    }

    /**
     * callSerially runs r on the display's event thread, after pending events.
     */
    public final void post(Runnable r) {
        this.display.callSerially(r);
    }

    /**
     * Returning null ends the parent walk in DisplayCanvas key dispatch.
     */
    public final Widget getParent() {
        return null;
    }

    public final void repaintAll() {
        markDirty(0, 0, width, height);
    }

    public final void invalidate(int left, int top, int right, int bottom) {
        markDirty(left, top, right, bottom);
    }

    /**
     * The rectangle is given as left, top, right and bottom, and is merged into whatever area is
     * already waiting.
     */
    private void markDirty(int left, int top, int right, int bottom) {
        synchronized (dirtyRect) {
            this.dirtyRect.includeRect(left, top, right, bottom);
        }
        canvas.repaint();
    }

    /**
     * snapshot is allocated once, at the canvas size of the first capture, and is overwritten with
     * the back buffer on each capture.
     */
    public final void captureFrame() {
        if (offscreen == null) {
            return; // nothing to capture without a back buffer
        }
        if (this.snapshot == null) {
            this.snapshot = Image.createImage(canvas.getWidth(), canvas.getHeight());
        }
        this.snapshot.getGraphics().drawImage(offscreen, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    public final Image getSnapshot() {
        return snapshot;
    }

    public final void setFullScreen(boolean full) {
        canvas.setFullScreenMode(full);
    }

    public final void clearSnapshot() {
        snapshot = null;
    }

    public final boolean isDoubleBuffered() {
        return doubleBuffered;
    }

    static void refreshSize(MainScreen p) {
        p.updateSize();
    }

    /**
     * Converts width and height to edges: 10, 20, 50, 30 marks 10, 20 to 60, 50.
     */
    static void requestRepaint(MainScreen p, int x, int y, int w, int h) {
        p.markDirty(x, y, x + w, y + h);
    }

    static Panel getCurrent(MainScreen p) {
        return p.current;
    }

    static DirtyRect getDirtyRect(MainScreen p) {
        return p.dirtyRect;
    }

    static Image getBackBuffer(MainScreen p) {
        return p.offscreen;
    }

}
