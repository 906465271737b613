/*
 * Shows a snapshot of the current screen with the menu's animation centered on it while an article
 * lookup starts. For about two seconds the plain snapshot is drawn; after that it is patterned
 * over once and a repaint is posted through run. Timing uses the frame statics inherited from
 * TimedTask, which onEnter resets.
 */
package unnamed;

import app.ui.FrameAnimator;
import app.ui.Painter;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends TimedTask {

    private Image image;
    private boolean drawn = false;

    public SplashScreen(MainMenu menu) {
        super(MainMenu.getScreen());
        setVisible(false);
        this.menu = menu;
    }

    public final boolean paintSelf() {
        final long frms = TimedTask.getFrames();
        final double fps = TimedTask.getFps();
        final long frameCnt = TimedTask.getFrameCount();
        if (image!=null&&!drawn) {
            if (frms!=0&&frameCnt!=0&&fps!=0) {
                // Elapsed time is estimated from frame count and average rate: 30 frames at 20 fps
                // is 1500 ms, still plain. Without rate data the wall clock since onEnter decides.
                if (frms*1000.0/fps<2000.0) {
                    painter.drawImage(image, 0, 0, 20);
                    return false;
                }
            } else if (System.currentTimeMillis()-TimedTask.lastTime<2000) {
                painter.drawImage(image, 0, 0, 20);
                return false;
            }
        }
        if (image!=null) {
            if (!drawn) {
                Painter p = new Painter(image);
                p.fillPattern(0, 0, image.getWidth(), image.getHeight(),
                        1996488704);
                drawn = true;
                // Posting this schedules run, which invalidates so the patterned snapshot gets
                // painted.
                post((Runnable) this);
            }
            painter.drawImage(image, 0, 0, 20);
        }
        return true;
    }

    public final void onEnter() {
        image = MainMenu.getScreen()
                .getSnapshot();
        drawn = false;
        lastTime = System.currentTimeMillis();
        frames = 0;
        final FrameAnimator animation = menu.getAnimation();
        animation.setParent(this);
        animation.setBounds((width-animation.getWidth())/2, (height-animation.getHeight())/2, animation
                .getWidth(), animation.getHeight());
        animation.setVisible(true);
        animation.invalidate();
        animation.stop();
        makeCurrent();
        setVisible(true);
        invalidate();
        ArticleLookup.getInstance()
                .start();
    }

    public final void run() {
        invalidate();
    }

    public final void refresh() {
        // canExecute hides the panel before calling this, so any command releases the snapshot.
        if (!isVisible()) {
            image = null;
            MainMenu.screenManager.clearSnapshot();
        }
    }
}
