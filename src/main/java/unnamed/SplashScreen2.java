/*
 * Shows the main menu's animation centred on a hidden screen, then keeps reposting itself until
 * enough time has passed, when it stops the animation and makes itself visible. onEnter resets the
 * shared timing counters and starts the article lookup before the first post.
 */
package unnamed;

import app.ui.FrameAnimator;

public final class SplashScreen2
extends TimedTask {
    public SplashScreen2(MainMenu mainMenu) {
        super(MainMenu.getScreen());
        this.setVisible(false);
        this.menu = mainMenu;
    }

    public final boolean paintSelf() {
        return true;
    }

    public final void onEnter() {
        TimedTask.lastTime = System.currentTimeMillis();
        TimedTask.frames = 0;
        FrameAnimator animation = this.menu.getAnimation();
        animation.setParent(this);
        // Centred: e.g. a width of 240 and an animation width of 100 give x = 70.
        animation.setBounds((this.width - animation.getWidth()) / 2, (this.height - animation.getHeight()) / 2, animation.getWidth(), animation.getHeight());
        animation.setVisible(true);
        this.makeCurrent();
        // the lookup may end at once: it starts when this screen holds the keys, before the article takes them
        ArticleLookup.getInstance().start();
        this.post(this);
    }

    public final void run() {
        long median = TimedTask.getFrames();
        double speed = TimedTask.getFps();
        long frames = TimedTask.getFrameCount();
        // without timing data, keep the splash up for two seconds
        if (median == 0 || frames == 0 || speed == 0.0) {
            if (System.currentTimeMillis() - TimedTask.lastTime < 2000) {
                this.post(this);
            } else {
                this.invalidate();
                this.menu.getAnimation().stop();
                this.setVisible(true);
            }
            return;
        }
        // getFrames times 1000 over getFps is compared to 2000 ms; e.g. 60 and 25.0 give 2400,
        // which ends the splash.
        if ((double)median * 1000.0 / speed >= 2000.0) {
            this.invalidate();
            this.menu.getAnimation().stop();
            this.setVisible(true);
        } else {
            this.post(this);
        }
    }

    public final void refresh() {
    }
}
