/*
 * Displays the active text wrapper's article in the main menu's shared screen with a soft-key
 * command bar, passing key press, release and repeat events to that screen. onEnter attaches the
 * screen to this panel and shows only the commands that apply; canExecute turns the chosen command
 * into shared state (query, language pair, sort order, list index), then hides the panel and
 * detaches the content. Link selection runs command 3, and setPendingUrl adds or removes that
 * command on the bar.
 */
package unnamed;

import app.codec.stream.Decoder;
import app.codec.stream.ErrorCodeException;
import app.ui.controller.Command;
import app.ui.controller.UiNode;
import app.ui.Panel;
import app.ui.SoftKeyMenu;
import app.ui.Widget;

public final class TextInputScreen
extends Panel
implements UiNode,
LinkListener {
    private MainMenu menu;
    private SoftKeyMenu commandBar;

    public final boolean handleKeyPress(int keyCode, int gameAction) {
        // The result is whatever the shared screen reports; this panel handles no keys itself.
        return this.menu.screen.handleKeyPress(keyCode, gameAction);
    }

    public final boolean handleKeyRelease(int keyCode, int gameAction) {
        return this.menu.screen.handleKeyRelease(keyCode, gameAction);
    }

    public final boolean handleKeyRepeat(int keyCode, int gameAction) {
        return this.menu.screen.handleKeyRepeat(keyCode, gameAction);
    }

    public TextInputScreen(MainMenu mainMenu) {
        super(MainMenu.getScreen());
        this.setVisible(false);
        this.menu = mainMenu;
        this.commandBar = new SoftKeyMenu(this, 36);
        // Commands chosen on the bar go to the main menu as listener, not to this panel.
        this.commandBar.setListener(mainMenu);
        ScreenStyles.styleTitleBar(this.commandBar);
    }

    public final void onCommand(Command command) {
        // Every command passed here must be a MenuItem, or the cast fails.
        MenuItem action = (MenuItem)command;
        MenuItem.attach(action, this.commandBar);
    }

    public final void onEnter() {
        this.menu.screen.setLinkListener((LinkListener)null);
        this.menu.screen.setContent((TextWrapper)null);
        this.menu.screen.setOwner((Widget)this);
        // Leaves room for the bar at the bottom; e.g. a 320-pixel panel with a 40-pixel bar gives
        // 280.
        this.menu.screen.setBounds(0, 0, this.getWidth(), this.getHeight() - this.commandBar.getBarHeight());
        this.menu.screen.setLinkListener((LinkListener)this);
        this.menu.screen.setContent(AppStateStore.activeState);
        MenuItem wrapCmd = (MenuItem)this.menu.getCommand(20);
        // Detaching first keeps repeated entries from adding the cell twice; it is attached again
        // only when the counter is positive.
        MenuItem.detach(wrapCmd, this.commandBar);
        if (AppStateStore.getCounter() > 0) {
            MenuItem.attach(wrapCmd, this.commandBar);
            wrapCmd.item.shortcutKey = 50;
        }
        // Commands 49 and 48, history forward and back in canExecute, are always removed on entry.
        wrapCmd = (MenuItem)this.menu.getCommand(49);
        MenuItem.detach(wrapCmd, this.commandBar);
        wrapCmd = (MenuItem)this.menu.getCommand(48);
        MenuItem.detach(wrapCmd, this.commandBar);
        this.commandBar.makeCurrent();
        this.setVisible(true);
        this.invalidate();
    }

    public final boolean canExecute(Command command) {
        // Cleared on every call; only the link path with a record sets it again.
        AppStateStore.setErrorMessage(null);
        int n = command.getId();
        if (n == 3) {
            AppStateStore.setCounter(0);
            // The selected block is looked up in linkByBlock; a hit must be a TextRecord with a
            // name, or the command is refused and the panel stays shown.
            TextLine line = (TextLine)AppStateStore.activeState.blocks.elementAt(this.menu.screen.getSelectedIndex());
            Hook link = (Hook)AppStateStore.activeState.linkByBlock.get(line);
            if (link != null) {
                if (!(link instanceof TextRecord)) {
                    return false;
                }
                TextRecord record = (TextRecord)link;
                if (record.name == null) return false;
                // From record.path; a missing or non-numeric path leaves 0. Kinds 0 and 1 look the
                // name up, 2 and 3 jump to its list entry, and 1 and 3 reverse the language pair
                // first.
                int kind = 0;
                if (record.path != null) {
                    try {
                        kind = Integer.parseInt(record.path);
                    }
                    catch (NumberFormatException numberFormatException) {}
                }
                boolean switchDict = kind == 1 || kind == 3;
                // The old query is kept so a failed list search can restore it.
                String query = AppStateStore.getLastQuery();
                if (switchDict) {
                    AppStateStore.setPendingPair(AppStateStore.getPendingPair().reverse());
                }
                AppStateStore.setLastQuery(record.name);
                if (kind == 0 || kind == 1) {
                    AppStateStore.setSortOrder(0);
                } else if (kind == 2 || kind == 3) {
                    Decoder decoder = this.menu.getSlovoEd().getDecoder();
                    int flags = decoder.getMetadata().getSourceLanguage();
                    int index = decoder.getMetadata().getTargetLanguage();
                    ArticleKey key = new ArticleKey(flags, index);
                    // If the decoder's own language pair differs from the pending one, its parent
                    // is searched instead.
                    if (!AppStateStore.getPendingPair().equals(key)) {
                        decoder = decoder.getParent();
                    }
                    if ((index = TextInputScreen.findMatchIndex(record.name, decoder)) == -1) {
                        // no such page: the article stays, with its direction and query
                        if (switchDict) {
                            AppStateStore.setPendingPair(AppStateStore.getPendingPair().reverse());
                        }
                        AppStateStore.setLastQuery(query);
                        return false;
                    }
                    AppStateStore.setListIndex(index);
                    AppStateStore.setSortOrder(2);
                }
                AppStateStore.setErrorMessage(record.description);
            } else {
                // Without a link, a line of type 1 reverses the pair before the selected word is
                // looked up.
                if (line.type == 1) {
                    AppStateStore.setPendingPair(AppStateStore.getPendingPair().reverse());
                }
                AppStateStore.setLastQuery(this.menu.screen.getSelectedWord());
                AppStateStore.setSortOrder(0);
            }
            // Only paths that set new state capture a frame; the refusing paths return earlier.
            MainMenu.getScreen().captureFrame();
        } else if (n == 20) {
            MainMenu.getScreen().captureFrame();
        } else if (n == 39) {
            // Command 39 only resets the counter before the shared teardown.
            AppStateStore.setCounter(0);
        } else if (n == 48 || n == 49) {
            NavHistory history = AppStateStore.navHistory;
            // An empty history, or a null step, changes no state, but the panel still closes.
            if (history.size() > 0) {
                Entry result = null;
                if (n == 48) {
                    result = history.back();
                } else if (n == 49) {
                    result = history.forward();
                }
                if (result != null) {
                    AppStateStore.setLastQuery(result.getText());
                    AppStateStore.setSortOrder(0);
                    // The entry's decoder supplies the source and target languages that become the
                    // pending pair.
                    Decoder decoder = result.getValue();
                    int flags = decoder.getMetadata().getSourceLanguage();
                    int index = decoder.getMetadata().getTargetLanguage();
                    ArticleKey key = new ArticleKey(flags, index);
                    AppStateStore.setPendingPair(key);
                    MainMenu.getScreen().captureFrame();
                }
            }
        }
        // Every path reaching here returns true after hiding the panel and detaching the content.
        this.setCurrent(null);
        this.setVisible(false);
        this.menu.screen.setLinkListener((LinkListener)null);
        this.menu.screen.setContent((TextWrapper)null);
        this.invalidate();
        return true;
    }

    public final void onUrlSelected(String url) {
        // The url is not used; command 3 reads the selected block instead.
        this.menu.executeCommandById(3);
    }

    public final void setPendingUrl(boolean pending, String url) {
        MenuItem wrapCmd = (MenuItem)this.menu.getCommand(3);
        // Detaching first keeps the cell from being added twice; it is attached again only while
        // pending is true.
        MenuItem.detach(wrapCmd, this.commandBar);
        if (pending) {
            MenuItem.attach(wrapCmd, this.commandBar);
        }
        this.commandBar.invalidate();
    }

    /**
     * Scans the decoder's lines in order and returns the first index whose leading part, cut to
     * the word's length, compares equal under compareChars; -1 for a null or empty word, no match,
     * or a read error.
     */
    private static int findMatchIndex(String word, Decoder decoder) {
        if (word == null || word.length() == 0) {
            return -1;
        }
        int lineCount = decoder.countLines();
        // One extra slot holds the terminating zero; searchBuf's last slot stays 0 from
        // allocation.
        char[] searchBuf = new char[word.length() + 1];
        char[] cmpBuf = new char[word.length() + 1];
        word.getChars(0, word.length(), searchBuf, 0);
        int i = 0;
        while (i < lineCount) {
            String line;
            try {
                line = decoder.readLine(i);
            }
            catch (ErrorCodeException e) {
                e.printStackTrace();
                return -1;
            }
            // compare as a zero-terminated buffer, cut to the length of the searched word
            int copyLen = Math.min(line.length(), cmpBuf.length - 1);
            line.getChars(0, copyLen, cmpBuf, 0);
            // A shorter line such as "ca" gives 'c','a',0; characters after the zero remain from
            // earlier lines.
            cmpBuf[copyLen] = 0;
            if (decoder.compareChars(searchBuf, cmpBuf) == 0) {
                return i;
            }
            ++i;
        }
        return -1;
    }
}
