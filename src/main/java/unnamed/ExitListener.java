/*
 * A UI node whose only effect is to shut the editor down when it is entered; it accepts every
 * command but ignores each one.
 */
package unnamed;

import app.ui.controller.Command;
import app.ui.controller.UiNode;

public final class ExitListener implements UiNode {

    private final SlovoEd editor;

    public ExitListener(SlovoEd slovoEd) {
        this.editor = slovoEd;
    }

    public final void onCommand(Command command) {
    }

    /**
     * Passes false to destroyApp, whose meaning is set inside SlovoEd.
     */
    public final void onEnter() {
        this.editor.destroyApp(false);
    }

    public final boolean canExecute(Command command) {
        return true;
    }
}
