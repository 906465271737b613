/*
 * Builds the dictionary's main lookup screen: a logo and title label on top, a search box, a word
 * list read from the decoder, an on-screen key grid and a soft-key menu. Key events pass through
 * the soft keys, then the key grid, then the list, and a stage ends the chain by returning false.
 * onEnter reconciles the stored language pair with the decoder, reattaches the menu items that fit
 * the current state, restores the saved query and lays out the list; canExecute saves the query
 * and state before a command takes the screen away. Typed or edited text drives updateWordList,
 * which moves the list selection to the best match, and choosing a list row writes its word back
 * into the search box.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import app.codec.stream.AppException;
import app.codec.stream.DictionaryCodec;
import app.codec.stream.Decoder;
import app.codec.stream.ErrorCodeException;
import app.codec.stream.OffsetException;
import app.ui.ChoiceField;
import app.ui.FontManager;
import app.ui.ImageWidget;
import app.ui.InputTarget;
import app.ui.Label;
import app.ui.Panel;
import app.ui.ScrollList;
import app.ui.SelectionListener;
import app.ui.SoftKeyMenu;
import app.ui.SoftKeyStore;
import app.ui.TextInputField;
import app.ui.TextLookup;
import app.ui.controller.UiNode;

public final class MainScreen extends Panel implements TextLookup, SelectionListener, InputTarget, UiNode, Runnable, CommandListener {
    private MainMenu app;
    private SoftKeyMenu softKeys;
    private boolean inputDirty;
    private ImageWidget logoImage;
    
    /**
     * With neither soft key set and a key that is not fire or a direction, any key outside the
     * digits, star, pound and the codes -8, -10 and -11 runs command 40 at once and consumes the
     * key.
     */
    public boolean handleKeyPress(int keyCode, int gameAction) {
        if (!SoftKeyStore.isLeftKeySet() && !SoftKeyStore.isRightKeySet()
            && gameAction != Canvas.FIRE && gameAction != Canvas.UP && gameAction != Canvas.LEFT 
            && gameAction != Canvas.RIGHT && gameAction != Canvas.DOWN) {
            if ((keyCode < Canvas.KEY_NUM0 || keyCode > Canvas.KEY_NUM9) && keyCode != Canvas.KEY_STAR && keyCode != Canvas.KEY_POUND
                && keyCode != -8 && keyCode != -11 && keyCode != -10) {
                app.executeCommandById(40);
                return true;
            }
        }
        
        // Typing *302# also executes command 40
        if (this.secretCode[this.codeIndex] == keyCode) {
            // Key codes can be compared with chars because Canvas.KEY_STAR, KEY_POUND and KEY_NUM0
            // to KEY_NUM9 equal the char codes of '*', '#' and '0' to '9'; pressing * 3 0 2 #
            // raises codeIndex to 5, which equals the array length.
            ++this.codeIndex;
            
            if (this.codeIndex == this.secretCode.length) {
                this.codeIndex = 0;
                app.executeCommandById(40);
                return true;
            }
        } else {
            // A mismatch restarts the sequence but does not test the same key against '*' again,
            // so "**302#" fails: the second '*' is compared with '3' and resets the index.
            this.codeIndex = 0;
        }
        
        // A true result means a stage let the key through, so the key grid sees the key only when
        // the soft keys pass it on, and the list only when the key grid does too.
        if (softKeys.handleKeyPress(keyCode, gameAction)) {
            if (keypad.handleKeyPress(keyCode, gameAction)) {
                return pageView.handleKeyPress(keyCode, gameAction);
            }
            
            return false;
        } else if (softKeys.isPopupOpen() != inputDirty) {
            inputDirty = softKeys.isPopupOpen();
            
            if (!inputDirty && visible || inputDirty) {
                searchBox.onEnabledChanged(!inputDirty);
            }
            
            return false;
        } else {
            return false;
        }
    }
    
    /**
     * The && chain stops at the first stage returning false, so the result is true only when all
     * three stages pass the event on.
     */
    public boolean handleKeyRelease(int keyCode, int gameAction) {
        return softKeys.handleKeyRelease(keyCode, gameAction)
               && keypad.handleKeyRelease(keyCode, gameAction)
               && pageView.handleKeyRelease(keyCode, gameAction);
    }
    
    public boolean handleKeyRepeat(int keyCode, int gameAction) {
        return softKeys.handleKeyRepeat(keyCode, gameAction)
               && keypad.handleKeyRepeat(keyCode, gameAction)
               && pageView.handleKeyRepeat(keyCode, gameAction);
    }

    private StringBuffer queryBuffer;
    private ChoiceField keypad;
    private ScrollList pageView;
    private Decoder dictionary;
    private TextInputField searchBox;
    private Label titleLabel;
    private int maxInputLength = 100;
    private final char[] secretCode = new char[]{'*', '3', '0', '2', '#'};
    private int codeIndex;
    
    /**
     * Widgets are created in this order because later bounds rely on earlier sizes: the logo and
     * title set the search box's top, and the soft-key bar height sets the key grid's bottom. The
     * list gets placeholder bounds here, and onEnter sizes it.
     */
    public MainScreen(MainMenu app) {
        super(MainMenu.getScreen());
        this.inputDirty = false;
        this.setVisible(false);
        this.app = app;
        this.dictionary = app.getSlovoEd().getDecoder();
        logoImage = new ImageWidget(this);
        
        // The logo for the default language is tried first, then "/logo.png"; if both fail, the
        // stack trace is printed and construction goes on.
        try {
            logoImage.loadImage(SlovoEd.defaultLanguage);
        } catch (IOException ex) {
            try {
                // Fallback to default logo
                logoImage.loadImage("/logo.png");
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        
        // The logo is centred horizontally, and its height gets 4 extra pixels of space below it.
        logoImage.setBounds((getWidth() - logoImage.getWidth()) / 2,
            0,
            logoImage.getWidth(),
            logoImage.getHeight() + 4);
        titleLabel = new Label(this, 0, 0, 0, 0, "");
        
        // Style the title label
        Label label = titleLabel;
        label.setFillColor(0xffffff);
        label.setBorderColor(0xffffff);
        label.setTextColor(0x0);
        label.setFont(FontManager.findBestFont(SlovoEd.smallFont, true, false, false));
        
        // The label is sized to the width of "Www-Www" plus 10 percent, truncated to int; a string
        // width of 60 gives 66.
        int labelWidth = (int) ((double) label.getPainter().getFont().stringWidth("Www-Www") * 1.1D);
        titleLabel.setBounds(width - labelWidth, 0, labelWidth, 
            Math.max(logoImage.getHeight(), titleLabel.getPainter().getFont().getHeight()));
            
        // If the centred logo would reach into the title, it moves to the left edge.
        if (logoImage.getX() + logoImage.getWidth() >= titleLabel.getX()) {
            logoImage.setPosition(0, logoImage.getY());
        }
        
        softKeys = new SoftKeyMenu(this, 36);
        softKeys.setListener(app);
        softKeys.setAlignment((byte) -2);
        ScreenStyles.styleTitleBar(softKeys);
        
        // Input field setup
        int inputFieldY = Math.max(logoImage.getY() + logoImage.getHeight(), titleLabel.getY() + titleLabel.getHeight());
        searchBox = new TextInputField(this, 3, inputFieldY, getWidth() - 6, 28, "");
        queryBuffer = searchBox.getText();
        searchBox.onEnabledChanged(true);
        searchBox.setListener(this);
        
        // Style the search box
        searchBox.setAutoSize(true);
        searchBox.setScale(1.4);
        searchBox.setFont(FontManager.findBestFont(SlovoEd.largeFont, true, false, false));
        // These sizes scale with SlovoEd.pageSize through integer division; a pageSize of 240
        // gives a border of 2, a corner radius of 12 and a padding of 2, and any pageSize below
        // 120 gives a border of 0.
        searchBox.setBorderWidth(SlovoEd.pageSize / 120);
        searchBox.setCornerRadius(SlovoEd.pageSize / 20);
        searchBox.setPadding(SlovoEd.pageSize / 120);
        searchBox.setFillColor(0xffffff);      // White fill
        searchBox.setBorderColor(0xB5B5B5);      // Grey
        searchBox.setTextColor(0x0);                 // Black text
        searchBox.setHighlightBackground(0x0095E0);  // Blue highlight
        searchBox.setMarkBackground(0x0095E0);       // Blue mark
        searchBox.setHighlightText(0xffffff);        // White highlight text
        searchBox.clearCursorColor(0x0);             // Black cursor
        searchBox.setMarkText(0xffffff);             // White mark text
        
        keypad = new ChoiceField(this, 0, 0, this.getWidth(), 10);
        keypad.setAlignment((byte) -1);
        keypad.setInput(searchBox);
        keypad.setSubmitListener(this);
        
        // Style the keypad
        keypad.enableAspectFit(true);
        keypad.setAspectRatio(1.4);
        keypad.setFont(FontManager.findBestFont(SlovoEd.mediumFont, false, false, false));
        keypad.setMarginX(SlovoEd.pageSize / 20);
        keypad.setGapX(SlovoEd.pageSize / 60);
        keypad.setMarginY(SlovoEd.pageSize / 120);
        keypad.setGapY(SlovoEd.pageSize / 120);
        keypad.setCursorPadding(1);
        keypad.setCornerRadius(1);
        keypad.setPadX(SlovoEd.pageSize / 60);
        keypad.setPadY(SlovoEd.pageSize / 60);
        keypad.setBackgroundColor(0x0095E0);         // Blue focus
        keypad.setCellFillColor(0x0095E0);   // Blue focus border
        keypad.setCellStrokeColor(0x0095E0);     // Blue focus text
        keypad.setBorderColor(0xB5B5B5);        // Grey border
        keypad.setCursorStrokeColor(0xffffff);          // White fill
        keypad.setTextColor(0x0);               // Black text
        keypad.setSelectedTextColor(0xffffff);  // White selected text
        keypad.setCursorColor(0xffffff);        // White cursor
        
        // y = height - barHeight - baseHeight puts the key grid's bottom edge on top of the
        // soft-key bar.
        keypad.setBounds(keypad.getX(), getHeight() - softKeys.getBarHeight() - keypad.getBaseHeight(),
            keypad.getBaseWidth(), keypad.getBaseHeight());
        pageView = new ScrollList(this, 0, 0, 10, 10, this, 0, 0);
        pageView.setListener(this);
        ScreenStyles.styleList(pageView);
    }

    /**
     * Each command offered to this node is attached to the soft-key menu, which needs the command
     * to be a MenuItem.
     */
    public final void onCommand(app.ui.controller.Command command) {
        MenuItem.attach((MenuItem) command, softKeys);
    }
    
    public final void onEnter() {
        // On the first entry, while the state is not yet dirty, the stored pair is seeded from the
        // decoder's source and target languages.
        if (!AppStateStore.isDirty()) {
            int sourceId = this.dictionary.getMetadata().getSourceLanguage();
            int targetId = this.dictionary.getMetadata().getTargetLanguage();
            AppStateStore.setLanguagePair(new ArticleKey(sourceId, targetId));
            AppStateStore.markDirty(true);
        }
        
        int sourceId = this.dictionary.getMetadata().getSourceLanguage();
        int targetId = this.dictionary.getMetadata().getTargetLanguage();
        ArticleKey currentPair = new ArticleKey(sourceId, targetId);
        // A stored pair that differs from the decoder's pair switches to the parent decoder when
        // there is one and is not checked again afterwards; without a parent, the decoder's pair
        // replaces the stored one.
        if (!AppStateStore.getLanguagePair().equals(currentPair)) {
            if (this.dictionary.getParent() != null) {
                this.dictionary = this.dictionary.getParent();
            } else {
                AppStateStore.setLanguagePair(currentPair);
            }
        }
        
        // The list covers entry indices 0 to wordCount - 1.
        pageView.setItemCount(0, this.dictionary.getMetadata().getWordCount() - 1);
        this.app.getCommand(12);
        MenuItem x;
        if ((x = (MenuItem) app.getCommand(47)) != null) {
            MenuItem.detach(x, softKeys);
        }
        
        // Command 37 is detached first and reattached only when recent lookups exist, so it shows
        // only when there is something to list.
        MenuItem.detach((x = (MenuItem) app.getCommand(37)), softKeys);
        if (RecentLookups.size() > 0) {
            MenuItem.attach(x, softKeys);
        }
        
        MenuItem sorting = (MenuItem) app.getCommand(38);
        (x = (MenuItem) app.getCommand(3)).item.shortcutKey = 49;
        MenuItem bookmarks = (MenuItem) app.getCommand(1);
        MenuItem.detach(sorting, softKeys);
        MenuItem.detach(bookmarks, softKeys);
        // Exactly one of commands 38 and 1 ends up attached, chosen by whether the decoder's
        // countLines is positive.
        if (this.dictionary.countLines() > 0) {
            MenuItem.attach(sorting, softKeys);
        } else {
            MenuItem.attach(bookmarks, softKeys);
        }
        
        MenuItem.detach((x = (MenuItem) app.getCommand(14)), softKeys);
        if (!AppStateStore.isTutorialShown()) {
            MenuItem.attach(x, softKeys);
        }
        
        // The box gets back the text that canExecute stored through setLanguageName, and
        // updateWordList then moves the list to it.
        searchBox.setText(AppStateStore.getLanguageName());
        searchBox.onEnabledChanged(true);
        searchBox.setMarked(false);
        searchBox.setMaxLength(maxInputLength);
        this.updateWordList();
        titleLabel.setText(AppStateStore.getLanguagePair().getDisplayName());
        // The title width is measured again for the new pair name; the logo is centred again and,
        // if it overlaps the title, pushed just left of it rather than to x 0 as in the
        // constructor.
        int titleWidth = (int) ((double) titleLabel.getPainter().getFont().stringWidth(titleLabel.getText()) * 1.1D);
        titleLabel.setBounds(this.width - titleWidth, 0, titleWidth, titleLabel.getHeight());
        logoImage.setPosition((this.getWidth() - logoImage.getWidth()) / 2, 0);
        if (this.logoImage.getX() + this.logoImage.getWidth() >= this.titleLabel.getX()) {
            this.logoImage.setPosition(this.titleLabel.getX() - this.logoImage.getWidth(), this.logoImage.getY());
        }
        
        this.keypad.setKeyLabels(AppStateStore.getLanguagePair().getFrom().getKeyLayout());
        boolean keyboardShown = AppStateStore.isKeyboardShown();
        // The key grid takes focus only when the stored keyboard flag is false.
        this.keypad.setFocused(!keyboardShown);
        // The list fills the space between the search box and the soft-key bar, less a 1-pixel
        // gap: height 320, box bottom 60 and bar 30 give 229, or 129 with a 100-pixel key grid
        // shown.
        int listHeight = this.getHeight() - this.searchBox.getY() - this.searchBox.getHeight() - this.softKeys.getBarHeight() - 1;
        if (keyboardShown) {
            listHeight -= this.keypad.getBaseHeight();
        }
        
        this.pageView.setBounds(0, this.searchBox.getY() + this.searchBox.getHeight() + 1, this.getWidth(), listHeight);
        AppStateStore.navHistory.clear();
        this.makeCurrent();
        this.setVisible(true);
        this.invalidate();
    }

    /**
     * Whatever the command, the search box is unmarked and disabled and the query and state are
     * saved, so onEnter can restore them; the method always returns true.
     */
    public final boolean canExecute(app.ui.controller.Command command) {
        int commandId = command.getId();
        searchBox.setMarked(false);
        searchBox.onEnabledChanged(false);
        AppStateStore.setLanguageName(queryBuffer.toString());
        AppStateStore.saveState();
        // Command 3 also records the selected list index, sort order 1 and the pending pair, and
        // captures the current frame; command 38 records only the pending pair.
        if (commandId == 3) {
            AppStateStore.setListIndex(this.pageView.getSelectedIndex());
            AppStateStore.setSortOrder(1);
            AppStateStore.setPendingPair(AppStateStore.getLanguagePair());
            MainMenu.getScreen().captureFrame();
        } else if (commandId == 38) {
            AppStateStore.setPendingPair(AppStateStore.getLanguagePair());
        }
        
        this.setCurrent(null);
        this.setVisible(false);
        return true;
    }
    
    private void updateWordList() {
        char[] wordChars = new char[this.queryBuffer.length() + 1];
        this.queryBuffer.getChars(0, this.queryBuffer.length(), wordChars, 0);
        
        int entryIndex;
        try {
            // searchChars gives a candidate; if the decoder's compareChars counts it equal, the
            // loop steps forward to the first entry that DictionaryCodec.compareStrings counts
            // equal, stopping at the first entry compareChars rejects or at wordCount. If the
            // query "ab" lands on "Ab" and the next entry is "ab", "ab" is selected; with no such
            // entry the first candidate is kept.
            entryIndex = this.dictionary.searchChars(wordChars);
            char[] matchedChars = this.dictionary.readChars(entryIndex, 0);
            if (this.dictionary.compareChars(matchedChars, wordChars) == 0) {
                boolean exactMatch = false;
                int firstMatch = entryIndex;
                
                while (true) {
                    if (0 == DictionaryCodec.compareStrings(matchedChars, wordChars)) {
                        exactMatch = true;
                    } else {
                        ++entryIndex;
                        if (entryIndex < this.dictionary.getMetadata().getWordCount()) {
                            matchedChars = this.dictionary.readChars(entryIndex, 0);
                            if (this.dictionary.compareChars(matchedChars, wordChars) == 0) {
                                continue;
                            }
                        }
                    }
                    
                    break;
                }
                
                // Without an exact match, keep the first candidate
                if (!exactMatch) {
                    entryIndex = firstMatch;
                }
            }
            
            // A decoder error prints its stack trace and leaves the selection as it was, but the
            // list is repainted either way.
            pageView.setSelectedIndex(entryIndex);
        } catch (ErrorCodeException ex) {
            ex.printStackTrace();
        } catch (OffsetException ex) {
            ex.printStackTrace();
        }
        
        this.pageView.invalidate();
    }
    
    public void onCommit() { }
    
    /**
     * Opens a native TextBox holding the query, limited to maxInputLength chars with constraint 0
     * (any text), with one command of type 4 (Command.OK); commandAction on this screen takes the
     * result, and any exception is dropped.
     */
    public void onSubmit() {
        try {
            Displayable textBox;
            (textBox = new TextBox("", this.queryBuffer.toString(), this.maxInputLength, 0))
                .addCommand(new Command(Localization.getString("shdd.ok"), 4, 0));
            ((TextBox)textBox).setCommandListener(this);
            this.app.getDisplay().setCurrent(textBox);
        } catch (Exception ex) {
            
        }
    }
    
    public void onCharTyped(char typed) { }

    public void onChoose() {
        this.app.executeCommandById(3);
    }
    
    /**
     * Choosing a list row copies its word into the search box and selects all of the text.
     */
    public void onSelect(int index) {
        searchBox.setText(this.lookup(index));
        searchBox.setSelectAll(true);
        searchBox.invalidate();
    }
    
    /**
     * If the read fails, "" is returned and run() is posted to the screen, which turns the failure
     * into an error message shown through command 16.
     */
    public String lookup(int index) {
        try {
            return this.dictionary.readString(index, 0);
        } catch (AppException ex) {
            MainMenu.getScreen().post((java.lang.Runnable) this);
            return "";
        }
    }
    
    public void onDictionaryChanged() {
        this.updateWordList();
    }
    
    /**
     * The edited text is lower-cased before the search, after which the full-screen canvas is
     * shown again; any exception is dropped.
     */
    public void commandAction(Command command, Displayable displayable) {
        try {
            searchBox.setText(((TextBox) displayable).getString().toLowerCase());
            this.updateWordList();
            MainMenu.getScreen().captureFrame();
            MainMenu.getScreen().setFullScreen(true);
            MainMenu.getScreen().show();
        } catch (Exception ex) {
            
        }
    }
    
    /**
     * Resets the loading progress, stores a localized error text and title, then runs command 16
     * to show them.
     */
    public void run() {
        AppStateStore.setLoadingIndex(0);
        AppStateStore.setLoadingTitle("");
        AppStateStore.saveLoadingState();
        String title;
        AppStateStore.setMessageText(title = Localization.getString("shdd.error.cant_init_downloaded_prc"));
        AppStateStore.setMessageTitle(Localization.getString("shdd.error"));
        this.app.executeCommandById(16);
    }
}
