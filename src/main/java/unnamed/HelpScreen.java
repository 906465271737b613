/*
 * Builds the help page from localized templates filled with the current labels of the manager's
 * commands. It shows the page in the manager's shared TextViewer, borrowing it by becoming the
 * viewer's owner and sizing it to fit between the title and the command bar. Keys go straight to
 * that viewer. Any command hides the screen and clears the viewer's content.
 */
package unnamed;

import app.ui.Label;
import app.ui.Panel;
import app.ui.SoftKeyMenu;
import app.ui.Widget;
import app.ui.controller.Command;
import app.ui.controller.UiNode;

/**
 * The help text (Localization shdd.help1.text with the menu's labels, the keys of the article
 * view), scrolling in the text view.
 */
public final class HelpScreen extends Panel implements UiNode {
    private MainMenu manager;
    private SoftKeyMenu commandBar;
    private Label titleLabel;
    private SuggestionList helpText = new SuggestionList();

    public HelpScreen(MainMenu manager) {
        super(MainMenu.getScreen());
        setVisible(false);
        this.manager = manager;
        this.commandBar = new SoftKeyMenu(this, 36);
        this.commandBar.setListener(manager);
        this.commandBar.setAlignment((byte) -2);
        ScreenStyles.styleTitleBar(this.commandBar);
        this.titleLabel = new Label(this, 0, 0, this.width, 10, Localization.getString("shdd.help"));
        ScreenStyles.styleHighlight(this.titleLabel);
    }

    public final boolean handleKeyPress(int keyCode, int action) {
        return this.manager.screen.handleKeyPress(keyCode, action);
    }

    public final boolean handleKeyRepeat(int keyCode, int action) {
        return this.manager.screen.handleKeyRepeat(keyCode, action);
    }

    public final void onCommand(Command command) {
        MenuItem.attach((MenuItem) command, this.commandBar);
    }

    /**
     * A command the manager does not hold gives an empty label, so the template still gets a value
     * for that slot.
     */
    private String label(int command) {
        MenuItem item = (MenuItem) this.manager.getCommand(command);
        return item == null ? "" : item.item.label;
    }

    public final void onEnter() {
        String directions = "";
        // The sentence about changing direction is added only when command 12 exists; otherwise
        // its slot is filled with an empty string.
        if (this.manager.getCommand(12) != null) {
            directions = Localization.fillPlaceholders(Localization.getString("shdd.help.change.direction"),
                    new String[] {label(12)});
        }
        // The order of the values must match the template's slots. The seventh slot gets command
        // 38's label when the decoder counts info pages (countLines above zero), and command 1's
        // label otherwise.
        String text = Localization.fillPlaceholders(Localization.getString("shdd.help1.text"), new String[] {
                label(3), directions, label(37), label(33), label(14), label(50),
                this.manager.getSlovoEd().getDecoder().countLines() > 0 ? label(38) : label(1), label(8), label(2)});
        // The page is rebuilt on each entry: the filled help text, an empty spacer item, then a
        // second localized text.
        this.helpText.clearItems();
        this.helpText.addItem(text, (byte) 0, false, false, 0, true, false, true, false, null, true);
        this.helpText.addItem("", (byte) 0, false, false, 0, true, false, false, false, null, false);
        this.helpText.addItem(Localization.getString("shdd.help_text"), (byte) 0, false, false, 0, true, false, true,
                false, null, true);
        // Clearing the wrapper first removes what the previous screen left in the shared view
        // before it is reparented and resized.
        this.manager.screen.setTextWrapper((TextWrapper) null);
        this.manager.screen.setOwner((Widget) this);
        // The view starts below the title and its height leaves out the title and the command bar,
        // e.g. screen height 200, title ending at 10 and bar 20 give height 170.
        this.manager.screen.setBounds(0, this.titleLabel.getY() + this.titleLabel.getHeight(), getWidth(),
                getHeight() - this.commandBar.getBarHeight() - this.titleLabel.getY() - this.titleLabel.getHeight());
        // With no link listener, FIRE hands nothing on, and the view offers no word units.
        this.manager.screen.setLinkListener((LinkListener) null);
        this.manager.screen.setContent(this.helpText);
        this.commandBar.makeCurrent();
        setVisible(true);
        invalidate();
    }

    public final boolean canExecute(Command command) {
        // Each command both hides the screen and empties the shared viewer, so the next screen
        // does not find the help text still laid out.
        setVisible(false);
        this.manager.screen.setTextWrapper((TextWrapper) null);
        return true;
    }
}
