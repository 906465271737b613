package unnamed;

import app.ui.controller.Command2;
import app.ui.controller.UiNode;

public final class ExitListener implements UiNode {

    private final SlovoEd editor;

    public ExitListener(SlovoEd slovoEd) {
        this.editor = slovoEd;
    }

    public final void onCommand(Command2 command) {
    }

    public final void onEnter() {
        this.editor.destroyApp(false);
    }

    public final boolean canExecute(Command2 command) {
        return true;
    }
}
