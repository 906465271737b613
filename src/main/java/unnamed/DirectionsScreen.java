/*
 * Shows the open dictionary's translation directions and records the one the user chooses in
 * AppStateStore. onEnter rebuilds the direction array from the decoder's metadata each time the
 * screen opens. The list reads its labels back through lookup. canExecute turns command 21 into
 * either a direction switch or a jump to command 16. Keys go straight to the list, and the
 * soft-key bar forwards its commands to the manager.
 */
package unnamed;

import app.codec.stream.Decoder;
import app.ui.Label;
import app.ui.Panel;
import app.ui.ScrollList;
import app.ui.SelectionListener;
import app.ui.SoftKeyMenu;
import app.ui.TextLookup;
import app.ui.controller.Command;
import app.ui.controller.UiNode;

/**
 * The translation directions of this dictionary, named in the interface language, and the way to
 * the other dictionaries (command 16). Select makes the chosen direction the active one.
 */
public final class DirectionsScreen extends Panel implements UiNode, TextLookup, SelectionListener {
    private MainMenu manager;
    private SoftKeyMenu commandBar;
    private ScrollList directionList;
    private ArticleKey[] directions = new ArticleKey[0];

    public DirectionsScreen(MainMenu manager) {
        super(MainMenu.getScreen());
        setVisible(false);
        this.manager = manager;
        this.commandBar = new SoftKeyMenu(this, 36);
        this.commandBar.setListener(manager);
        this.commandBar.setAlignment((byte) -2);
        ScreenStyles.styleTitleBar(this.commandBar);
        Label titleLabel = new Label(this, 0, 0, getWidth(), 10, Localization.getString("shdd.directions"));
        ScreenStyles.styleHighlight(titleLabel);
        // The list fills the space between the bottom of the title and the top of the command bar.
        int top = titleLabel.getY() + titleLabel.getHeight();
        this.directionList = new ScrollList(this, 0, top, getWidth(), getHeight() - this.commandBar.getBarHeight() - top,
                this, 0, 0);
        this.directionList.setListener((SelectionListener) this);
        ScreenStyles.styleList(this.directionList);
    }

    public final boolean handleKeyPress(int keyCode, int action) {
        return this.directionList.handleKeyPress(keyCode, action);
    }

    public final boolean handleKeyRepeat(int keyCode, int action) {
        return this.directionList.handleKeyRepeat(keyCode, action);
    }

    public final void onCommand(Command command) {
        MenuItem.attach((MenuItem) command, this.commandBar);
    }

    public final void onEnter() {
        Decoder decoder = this.manager.getSlovoEd().getDecoder();
        ArticleKey pair = new ArticleKey(decoder.getMetadata().getSourceLanguage(), decoder.getMetadata().getTargetLanguage());
        // A decoder with no parent gives a single direction; one with a parent also offers the
        // reversed pair as index 1.
        this.directions = decoder.getParent() == null ? new ArticleKey[] {pair} : new ArticleKey[] {pair, pair.reverse()};
        this.directionList.setItemCount(0, this.directions.length);
        // Index 1 is chosen whenever the stored pair differs from the forward pair. With only one
        // direction, that index lies past the array, at the position that lookup names as another
        // dictionary.
        this.directionList.setSelectedIndex(AppStateStore.getLanguagePair().equals(pair) ? 0 : 1);
        this.commandBar.makeCurrent();
        setVisible(true);
        invalidate();
    }

    public final boolean canExecute(Command command) {
        // Any command other than 21 only hides the screen and is allowed to run.
        if (command.getId() == 21) {
            int index = this.directionList.getSelectedIndex();
            // An index past the directions stands for the other-dictionary entry, so command 16
            // runs instead and returning false holds back command 21.
            if (index >= this.directions.length) {
                this.manager.executeCommandById(16);
                return false;
            }
            AppStateStore.setLanguagePair(this.directions[index]);
        }
        setVisible(false);
        return true;
    }

    public final String lookup(int index) {
        // Indexes inside the array show the direction's localized name; any later index shows the
        // other-dictionary label.
        if (index < this.directions.length) {
            return this.directions[index].getLocalizedName();
        }
        return Localization.getString("IDS_OTHER_DICTIONARY");
    }

    public final void onSelect(int index) {
    }

    /**
     * Choosing an entry goes through command 21, so canExecute does the work for both the list and
     * the soft key.
     */
    public final void onChoose() {
        this.manager.executeCommandById(21);
    }
}
