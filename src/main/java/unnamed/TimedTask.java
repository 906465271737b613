/*
 * Base panel for timed screens: any command hides it and the menu's animation, may stop the
 * article lookup, and lets the subclass release resources through refresh. Frame timing lives in
 * statics shared by every subclass instance.
 */
package unnamed;

import app.ui.FrameAnimator;
import app.ui.Panel;
import app.ui.Widget;
import app.ui.controller.Command;
import app.ui.controller.UiNode;

public abstract class TimedTask extends Panel implements UiNode, Runnable {

    protected MainMenu menu;
    protected static int frames = 0;
    protected static long lastTime = 0;
    private static double fps = 0;
    private static long frameCount = 0;

    public TimedTask(Widget parent) {
        super(parent);
    }

    abstract void refresh();

    public final void onCommand(Command cmd) {
    }

    public final boolean canExecute(Command cmd) {
        long now;
        if ((now = System.currentTimeMillis()-lastTime)>0) {
            double curFps = fps;
            long frmCount = frameCount;
            // Running average over at most 30 samples.
            if (now!=0&&frames!=0&&frmCount<30) {
                // Example: average 20 over 1 sample, then 30 frames in 1000 ms give a sample of 30
                // and a new average (20+30)/2 = 25 over 2 samples. After 30 samples the average no
                // longer changes.
                fps = (curFps*frmCount+(frames*1000.0/now))/
                        (frmCount+1);
                frameCount = frmCount+1;
            }
        }
        FrameAnimator anim = menu.getAnimation();
        anim.setVisible(false);
        anim.pause();
        switch(cmd.getId()) {
            case 4:
                ArticleLookup.getInstance()
                        .stop();
                break;
        }
        setVisible(false);
        refresh();
        // Returns true for every command.
        return true;
    }

    public static int getFrames() {
        return frames;
    }

    public static void setFrames(int frames) {
        TimedTask.frames = frames;
    }

    public static double getFps() {
        return fps;
    }

    public static void setFps(double fps) {
        TimedTask.fps = fps;
    }

    public static long getFrameCount() {
        return frameCount;
    }

    public static void setFrameCount(long frameCount) {
        TimedTask.frameCount = frameCount;
    }

    public abstract void onEnter();

    public abstract void run();
}
