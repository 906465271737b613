/*
 * Full-screen canvas that turns platform events into calls on its MainScreen owner. Size and
 * visibility changes mark the whole screen dirty. Key events start at the owner's current panel
 * and climb through the parents while each visible widget returns true. paint redraws only the
 * accumulated dirty area, child by child with clipping and translation, into either the back
 * buffer or the screen, and then draws red log text from MainScreen.logLines over the finished
 * frame.
 */
package app.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class DisplayCanvas extends Canvas {

    private final MainScreen owner;

    private DisplayCanvas(MainScreen screen) {
        owner = screen;
    }

    /**
     * The owner's dimensions are refreshed before the full-screen repaint so the repaint uses the
     * new width and height.
     */
    protected final void sizeChanged(int nw, int nh) {
        MainScreen.refreshSize(owner);
        MainScreen.requestRepaint(owner, 0, 0, owner.width, owner.height);
    }

    protected final void keyPressed(int keyCode) {
        int action = 0;
        // getGameAction throws for key codes that are not valid keys; action then stays 0 and the
        // key is still dispatched.
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
        }

        // report key names until the soft keys are known
        if (!SoftKeyStore.isConfigured()) {
            // Key names are passed to SoftKeyStore on every press for as long as it reports itself
            // unconfigured.
            String name = getKeyName(keyCode);
            SoftKeyStore.onSoftKey(name, keyCode, action);
        }

        Widget widget = MainScreen.getCurrent(owner);
        // A true return means the widget did not take the key, so its parent gets a turn. The walk
        // ends at a false return, at an invisible widget, or at the root, whose getParent returns
        // null.
        while (widget != null && widget.visible && widget.handleKeyPress(keyCode, action)) {
            widget = widget.getParent();
        }

    }

    protected final void keyRepeated(int keyCode) {
        int action = 0;
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
        }

        Widget widget = MainScreen.getCurrent(owner);
        while (widget != null && widget.visible && widget.handleKeyRepeat(keyCode, action)) {
            widget = widget.getParent();
        }

    }

    protected final void keyReleased(int keyCode) {
        int action = 0;
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
        }

        Widget widget = MainScreen.getCurrent(owner);
        while (widget != null && widget.visible && widget.handleKeyRelease(keyCode, action)) {
            widget = widget.getParent();
        }

    }

    protected final void paint(Graphics rawG) {
        if (!owner.visible) {
            return;
        }

        // The owner bounds are loaded with the dirty area, and the dirty rect is marked pending
        // reset, under the dirty rect's lock so that markDirty calls from other threads cannot
        // interleave. A paint that finds the rect already pending returns without drawing.
        synchronized (MainScreen.getDirtyRect(owner)) {
            if (MainScreen.getDirtyRect(owner).isPendingReset()) {
                return;
            }

            owner.bounds.markPendingReset();
            owner.bounds.include(MainScreen.getDirtyRect(owner));
            MainScreen.getDirtyRect(owner).markPendingReset();
        }

        Graphics g = rawG;
        if (MainScreen.getBackBuffer(owner) != null) {
            g = MainScreen.getBackBuffer(owner).getGraphics();
        }

        g.setColor(0xFFFFFF);
        // Bounds are inclusive, hence the + 1: left 0 and right 9 clear 10 pixels.
        g.fillRect(owner.bounds.left, owner.bounds.top,
                owner.bounds.right - owner.bounds.left + 1,
                owner.bounds.bottom - owner.bounds.top + 1);

        for (int i = 0; i < owner.children.size(); i++) {
            Panel child = (Panel) owner.children.elementAt(i);
            if (!child.visible) {
                continue;
            }

            if (owner.bounds.overlapsRect(child.x, child.y, child.width, child.height)) {

                int saveX = g.getClipX();
                int saveY = g.getClipY();
                int saveW = g.getClipWidth();
                int saveH = g.getClipHeight();

                // clip child bounds
                g.setClip(child.getX(), child.getY(),
                        child.getWidth(), child.getHeight());
                // The clip becomes the intersection of the child's rectangle and the dirty area.
                g.clipRect(owner.bounds.left, owner.bounds.top,
                        owner.bounds.right - owner.bounds.left + 1,
                        owner.bounds.bottom - owner.bounds.top + 1);

                // translate origin to child coordinates
                g.translate(child.getX(), child.getY());

                // The child's dirty bounds are the same area in the child's own coordinates: dirty
                // left 20 with child.x 5 becomes 15.
                child.bounds.setRect(owner.bounds.left - child.x, owner.bounds.top -
                        child.y,
                        owner.bounds.right - child.x, owner.bounds.bottom - child.y);

                child.paint(g);

                // undo translate
                g.translate(-child.getX(), -child.getY());

                // restore clip
                g.setClip(saveX, saveY, saveW, saveH);
            }
        }

        // With a back buffer, everything above was drawn off screen, and it is copied to the real
        // Graphics in one step.
        if (MainScreen.getBackBuffer(owner) != null) {
            rawG.drawImage(MainScreen.getBackBuffer(owner), 0, 0, Graphics.TOP |
                    Graphics.LEFT);
        }

        if (MainScreen.logLines.size() > 0) {
            Font logFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

            // One row is kept spare: a 320-pixel canvas with a 16-pixel font gives 19 lines, and
            // with 25 log entries drawing starts at entry 6 so the newest lines show.
            int maxLines = getHeight() / logFont.getHeight() - 1;
            int i = MainScreen.logLines.size() - maxLines;

            if (i < 0) {
                i = 0;
            }

            rawG.setColor(0xff0000);
            rawG.setFont(logFont);

            for (int c = 0; i < MainScreen.logLines.size() && i <= (MainScreen
                    .logLines.size() - maxLines) + maxLines; i++, c++) {
                rawG.drawString((String) MainScreen.logLines.elementAt(i),
                        10,
                        (c) * logFont.getHeight(),
                        Graphics.TOP | Graphics.LEFT);
            }
        }

    }

    protected final void showNotify() {
        MainScreen.requestRepaint(owner, 0, 0, owner.width, owner.height);
    }

    DisplayCanvas(MainScreen screen, AccessTag tag) {
        this(screen);
    }
}
