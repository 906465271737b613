/*
 * Lists RecentLookups entries in a scroll list, each row showing its query followed by the
 * dictionary's display name. The list gets row text by calling lookup, and key events go straight
 * to the list. Choosing a row runs command 3. For command 3, canExecute stores that row's query,
 * sort order 0 and language pair in AppStateStore, the state ArticleLookup reads for a word
 * search.
 */
package unnamed;

import app.ui.controller.Command;
import app.ui.controller.UiNode;
import app.ui.Label;
import app.ui.Panel;
import app.ui.ScrollList;
import app.ui.SelectionListener;
import app.ui.SoftKeyMenu;
import app.ui.TextLookup;

/**
 * Screen listing the recent lookups.
 */
public final class HistoryScreen extends Panel implements TextLookup,
        SelectionListener, UiNode {

    private MainMenu app;

    private SoftKeyMenu titleBar;

    /**
     * Fills the area between the title label and the soft-key bar; this screen is also its text
     * source.
     */
    private ScrollList historyList;

    public boolean handleKeyPress(int key, int action) {
        return historyList.handleKeyPress(key, action);
    }

    public boolean handleKeyRelease(int key, int action) {
        return historyList.handleKeyRelease(key, action);
    }

    public boolean handleKeyRepeat(int key, int action) {
        return historyList.handleKeyRepeat(key, action);
    }

    public HistoryScreen(MainMenu controller) {
        super(MainMenu.getScreen());
        setVisible(false);
        app = controller;
        titleBar = new SoftKeyMenu(this, 36);
        titleBar.setListener(app);
        titleBar.setAlignment((byte) -2);
        ScreenStyles.styleTitleBar(titleBar);
        Label titleLabel = new Label(this, 0, 0, getWidth(), 10, Localization
                .getString("shdd.history"));
        ScreenStyles.styleHighlight(titleLabel);
        int h = getHeight() - titleBar.getBarHeight() - titleLabel.getY() -
                    titleLabel.getHeight();
        historyList = new ScrollList(this, 0, titleLabel.getY() +
                            titleLabel.getHeight(), getWidth(), h, this, 0, 0);
        historyList.setListener((SelectionListener) this);
        ScreenStyles.styleList(historyList);
    }

    // UiNode methods

    public void onCommand(Command cmd) {
        MenuItem.attach((MenuItem) cmd, titleBar);
    }

    public void onEnter() {
        // Takes the range from RecentLookups on every entry and selects the first row; with no
        // lookups the second argument is -1.
        historyList.setItemCount(0, RecentLookups.size() - 1);
        historyList.setSelectedIndex(0);
        titleBar.makeCurrent();
        setVisible(true);
        invalidate();
    }

    public boolean canExecute(Command cmd) {
        int id = cmd.getId();
        if (id == 3) {
            // With an empty history, command 3 is refused and the screen stays visible.
            if (RecentLookups.size() < 1) return false;
            int index = historyList.getSelectedIndex();
            String query = RecentLookups.getQuery(index);
            ArticleKey pair = RecentLookups.getDictionary(index);
            AppStateStore.setLastQuery(query);
            AppStateStore.setSortOrder(0);
            AppStateStore.setPendingPair(pair);
            // The frame is captured before the screen is hidden.
            MainMenu.getScreen().captureFrame();
        }
        setVisible(false);
        return true;
    }

    public String lookup(int index) {
        String query = RecentLookups.getQuery(index);
        ArticleKey dict = RecentLookups.getDictionary(index);
        // For query "casa" the row reads "casa (", then the pair's display name, then ")".
        return query + " (" + dict.getDisplayName() + ")";
    }

    public void onSelect(int index) {
    }

    public void onChoose() {
        // onSelect does nothing; only choosing a row acts.
        app.executeCommand(app.getCommand(3));
    }
}
