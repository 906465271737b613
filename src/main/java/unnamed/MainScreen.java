package unnamed;

import java.io.IOException;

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
    
    public boolean handleKeyPress(int keyCode, int gameAction) {
        if (!SoftKeyStore.isLeftKeySet() && !SoftKeyStore.isRightKeySet()
            && gameAction != 8 && gameAction != 1 && gameAction != 2 
            && gameAction != 5 && gameAction != 6) {
            if ((keyCode < 48 || keyCode > 57) && keyCode != 42 && keyCode != 35
                && keyCode != -8 && keyCode != -11 && keyCode != -10) {
                app.executeCommandById(40);
                return true;
            }
        }
        
        // Typing *302# also executes command 40
        if (this.secretCode[this.codeIndex] == keyCode) {
            ++this.codeIndex;
            
            if (this.codeIndex == this.secretCode.length) {
                this.codeIndex = 0;
                app.executeCommandById(40);
                return true;
            }
        } else {
            this.codeIndex = 0;
        }
        
        if (softKeys.handleKeyPress(keyCode, gameAction)) {
            if (resultsList.handleKeyPress(keyCode, gameAction)) {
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
    
    public boolean handleKeyRelease(int keyCode, int gameAction) {
        return softKeys.handleKeyRelease(keyCode, gameAction)
               && resultsList.handleKeyRelease(keyCode, gameAction)
               && pageView.handleKeyRelease(keyCode, gameAction);
    }
    
    public boolean handleKeyRepeat(int keyCode, int gameAction) {
        return softKeys.handleKeyRepeat(keyCode, gameAction)
               && resultsList.handleKeyRepeat(keyCode, gameAction)
               && pageView.handleKeyRepeat(keyCode, gameAction);
    }

    private StringBuffer queryBuffer;
    private ChoiceField resultsList;
    private ScrollList pageView;
    private Decoder dictionary;
    private TextInputField searchBox;
    private Label titleLabel;
    private int maxInputLength = 100;
    private final char[] secretCode = new char[]{'*', '3', '0', '2', '#'};
    private int codeIndex;
    
    public MainScreen(MainMenu app) {
        super(MainMenu.getScreen());
        this.inputDirty = false;
        this.setVisible(false);
        this.app = app;
        this.dictionary = app.getSlovoEd().getDecoder();
        logoImage = new ImageWidget(this);
        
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
        
        int labelWidth = (int) ((double) label.getPainter().getFont().stringWidth("Www-Www") * 1.1D);
        titleLabel.setBounds(width - labelWidth, 0, labelWidth, 
            Math.max(logoImage.getHeight(), titleLabel.getPainter().getFont().getHeight()));
            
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
        TextInputField search = searchBox;
        search.setAutoSize(true);
        search.setScale(1.4);
        search.setFont(FontManager.findBestFont(SlovoEd.largeFont, true, false, false));
        search.setBorderWidth(SlovoEd.pageSize / 120);
        search.setCornerRadius(SlovoEd.pageSize / 20);
        search.setPadding(SlovoEd.pageSize / 120);
        search.setFillColor(0xffffff);      // White fill
        search.setBorderColor(0xB5B5B5);      // Grey
        search.setTextColor(0x0);                 // Black text
        search.setHighlightBackground(0x0095E0);  // Blue highlight
        search.setMarkBackground(0x0095E0);       // Blue mark
        search.setHighlightText(0xffffff);        // White highlight text
        search.clearCursorColor(0x0);             // Black cursor
        search.setMarkText(0xffffff);             // White mark text
        
        resultsList = new ChoiceField(this, 0, 0, this.getWidth(), 10);
        resultsList.setAlignment((byte) -1);
        resultsList.setInput(searchBox);
        resultsList.setSubmitListener(this);
        
        // Style the results list
        ChoiceField choice = resultsList;
        choice.enableAspectFit(true);
        choice.setAspectRatio(1.4);
        choice.setFont(FontManager.findBestFont(SlovoEd.mediumFont, false, false, false));
        choice.setMarginX(SlovoEd.pageSize / 20);
        choice.setGapX(SlovoEd.pageSize / 60);
        choice.setMarginY(SlovoEd.pageSize / 120);
        choice.setGapY(SlovoEd.pageSize / 120);
        choice.setCursorPadding(1);
        choice.setCornerRadius(1);
        choice.setPadX(SlovoEd.pageSize / 60);
        choice.setPadY(SlovoEd.pageSize / 60);
        choice.setBackgroundColor(0x0095E0);         // Blue focus
        choice.setCellFillColor(0x0095E0);   // Blue focus border
        choice.setCellStrokeColor(0x0095E0);     // Blue focus text
        choice.setBorderColor(0xB5B5B5);        // Grey border
        choice.setCursorStrokeColor(0xffffff);          // White fill
        choice.setTextColor(0x0);               // Black text
        choice.setSelectedTextColor(0xffffff);  // White selected text
        choice.setCursorColor(0xffffff);        // White cursor
        
        resultsList.setBounds(resultsList.getX(), getHeight() - softKeys.getBarHeight() - resultsList.getBaseHeight(),
            resultsList.getBaseWidth(), resultsList.getBaseHeight());
        pageView = new ScrollList(this, 0, 0, 10, 10, this, 0, 0);
        pageView.setListener(this);
        ScreenStyles.styleList(pageView);
    }

    public final void onCommand(app.ui.controller.Command command) {
        MenuItem.attach((MenuItem) command, softKeys);
    }
    
    public final void onEnter() {
        if (!AppStateStore.isDirty()) {
            int sourceId = this.dictionary.getMetadata().getSourceLanguage();
            int targetId = this.dictionary.getMetadata().getTargetLanguage();
            AppStateStore.setLanguagePair(new ArticleKey(sourceId, targetId));
            AppStateStore.markDirty(true);
        }
        
        int sourceId = this.dictionary.getMetadata().getSourceLanguage();
        int targetId = this.dictionary.getMetadata().getTargetLanguage();
        ArticleKey currentPair = new ArticleKey(sourceId, targetId);
        if (!AppStateStore.getLanguagePair().equals(currentPair)) {
            if (this.dictionary.getParent() != null) {
                this.dictionary = (Decoder) this.dictionary.getParent();
            } else {
                AppStateStore.setLanguagePair(currentPair);
            }
        }
        
        pageView.setItemCount(0, this.dictionary.getMetadata().getWordCount() - 1);
        this.app.getCommand(12);
        MenuItem x;
        if ((x = (MenuItem) app.getCommand(47)) != null) {
            MenuItem.detach(x, softKeys);
        }
        
        MenuItem.detach((x = (MenuItem) app.getCommand(37)), softKeys);
        if (RecentLookups.size() > 0) {
            MenuItem.attach(x, softKeys);
        }
        
        MenuItem sorting = (MenuItem) app.getCommand(38);
        (x = (MenuItem) app.getCommand(3)).item.shortcutKey = 49;
        MenuItem bookmarks = (MenuItem) app.getCommand(1);
        MenuItem.detach(sorting, softKeys);
        MenuItem.detach(bookmarks, softKeys);
        if (this.dictionary.countLines() > 0) {
            MenuItem.attach(sorting, softKeys);
        } else {
            MenuItem.attach(bookmarks, softKeys);
        }
        
        MenuItem.detach((x = (MenuItem) app.getCommand(14)), softKeys);
        if (!AppStateStore.isTutorialShown()) {
            MenuItem.attach(x, softKeys);
        }
        
        searchBox.setText(AppStateStore.getLanguageName());
        searchBox.onEnabledChanged(true);
        searchBox.setMarked(false);
        searchBox.setMaxLength(maxInputLength);
        this.updateWordList();
        titleLabel.setText(AppStateStore.getLanguagePair().getDisplayName());
        int titleWidth = (int) ((double) titleLabel.getPainter().getFont().stringWidth(titleLabel.getText()) * 1.1D);
        titleLabel.setBounds(this.width - titleWidth, 0, titleWidth, titleLabel.getHeight());
        logoImage.setPosition((this.getWidth() - logoImage.getWidth()) / 2, 0);
        if (this.logoImage.getX() + this.logoImage.getWidth() >= this.titleLabel.getX()) {
            this.logoImage.setPosition(this.titleLabel.getX() - this.logoImage.getWidth(), this.logoImage.getY());
        }
        
        this.resultsList.setKeyLabels(AppStateStore.getLanguagePair().getFrom().getKeyLayout());
        boolean hasMenu = AppStateStore.isVibrateEnabled();
        MainScreen screen = this;
        screen.resultsList.setFocused(!hasMenu);
        int listHeight = screen.getHeight() - screen.searchBox.getY() - screen.searchBox.getHeight() - screen.softKeys.getBarHeight() - 1;
        if (hasMenu) {
            listHeight -= screen.resultsList.getBaseHeight();
        }
        
        screen.pageView.setBounds(0, screen.searchBox.getY() + screen.searchBox.getHeight() + 1, screen.getWidth(), listHeight);
        AppStateStore.settings.clear();
        this.makeCurrent();
        this.setVisible(true);
        this.invalidate();
    }

    public final boolean canExecute(app.ui.controller.Command command) {
        int commandId = command.getId();
        searchBox.setMarked(false);
        searchBox.onEnabledChanged(false);
        AppStateStore.setLanguageName(queryBuffer.toString());
        AppStateStore.saveState();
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
            
            pageView.setSelectedIndex(entryIndex);
        } catch (ErrorCodeException ex) {
            ex.printStackTrace();
        } catch (OffsetException ex) {
            ex.printStackTrace();
        }
        
        this.pageView.invalidate();
    }
    
    public void onCommit() { }
    
    public void onSubmit() {
        try {
            Displayable textBox;
            (textBox = new TextBox("", this.queryBuffer.toString(), this.maxInputLength, 0))
                .addCommand(new Command(Localization.getString("shdd.ok"), 4, 0));
            ((TextBox)textBox).setCommandListener(this);
            this.app.getDisplay().setCurrent((Displayable) textBox);
        } catch (Exception ex) {
            
        }
    }
    
    public void onCharTyped(char typed) { }

    public void onChoose() {
        this.app.executeCommandById(3);
    }
    
    public void onSelect(int index) {
        searchBox.setText(this.lookup(index));
        searchBox.setSelectAll(true);
        searchBox.invalidate();
    }
    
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
    
    public void run() {
        AppStateStore.setLoadingIndex(0);
        AppStateStore.setLoadingTitle("");
        AppStateStore.saveLoadingState();
        String title;
        AppStateStore.setCurrentTitle(title = Localization.getString("shdd.error.cant_init_downloaded_prc"));
        AppStateStore.setSearchText(Localization.getString("shdd.error"));
        this.app.executeCommandById(16);
    }
}
