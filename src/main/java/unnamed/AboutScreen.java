/*
 * Builds an about page for the active dictionary and shows it in the controller's shared text view
 * (owner.screen), below this panel's own title label and soft-key bar. Each onEnter rebuilds the
 * item list from localized strings, decoder metadata and tag strings. TagParser calls back into
 * startTag, which appends to the same list, so aboutText must exist before any parsing.
 * onUrlSelected and command 34 share linkUrl: the link fires command 34, canExecute passes linkUrl
 * to the platform, and setPendingUrl changes both the URL and the menu item. Leaving through any
 * other command hides the panel and clears the shared view's text wrapper.
 */
package unnamed;

import app.codec.stream.Decoder;
import app.codec.stream.HeaderParser;
import app.ui.controller.Command;
import app.ui.controller.UiNode;
import app.ui.Label;
import app.ui.Panel;
import app.ui.SoftKeyMenu;
import app.ui.StreamUtil;
import app.ui.Widget;
import java.util.Hashtable;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

/**
 * The About screen showing application info.
 */
public final class AboutScreen extends Panel implements UiNode, TagHandler,
        LinkListener {
    /**
     * Controller that supplies the decoder, the shared text view and the commands; it also
     * receives the title bar's events.
     */
    private MainMenu owner;

    /**
     * Soft-key bar; onCommand and setPendingUrl attach and detach menu items here.
     */
    private SoftKeyMenu titleBar;

    /**
     * Title row at the top; onEnter starts the text view at its bottom edge.
     */
    private Label titleLabel;

    /**
     * Created on the first onEnter and cleared on every later one, so repeated visits never pile
     * up duplicate items.
     */
    private SuggestionList aboutText;

    /**
     * URL opened by command 34; when it is null, command 34 falls through to closing the screen.
     */
    private String linkUrl; // pending url

    /**
     * Construct screen.
     */
    public AboutScreen(MainMenu app) {
        // Hidden until onEnter has filled and laid out the content.
        super(MainMenu.getScreen());
        setVisible(false);
        owner = app;
        titleBar = new SoftKeyMenu(this, 36);
        titleBar.setListener(owner);
        titleBar.setAlignment((byte) -2);
        ScreenStyles.styleTitleBar(titleBar);
        // Height 10 is only a starting value; styleHighlight turns on auto height with scale 1.4.
        titleLabel = new Label(this, 0, 0, width, 10,
                Localization.getString("shdd.about"));
        ScreenStyles.styleHighlight(titleLabel);
    }

    // UiNode methods

    public void onCommand(Command cmd) {
        // Only MenuItem commands are placed on the bar; any other command is ignored here.
        if (cmd instanceof MenuItem) {
            MenuItem.attach((MenuItem) cmd, titleBar);
        }
    }

    public void onEnter() {
        // Switches to the parent decoder when the stored language pair differs from this decoder's
        // pair and a parent exists, so the metadata read below matches the active direction.
        Decoder decoder = owner.getSlovoEd().getDecoder();
        int sourceLanguage = decoder.getMetadata().getSourceLanguage();
        int targetLanguage = decoder.getMetadata().getTargetLanguage();
        final ArticleKey decoderPair = new ArticleKey(sourceLanguage, targetLanguage);
        final ArticleKey currentPair = AppStateStore.getLanguagePair();
        if (!currentPair.equals(decoderPair) && decoder.getParent() != null)
            decoder = decoder.getParent();
        // setup about screen text
        if (null == aboutText) aboutText = new SuggestionList();
        aboutText.clearItems();
        final String aboutTitle = "Exempla Standard-W\u00f6rterbuch Spanisch %for% Java";
        if (aboutTitle.length() == 0) {
            final String title = decoder.getMetadata().getString(
                    Localization.getCurrentLocale().getPackedCode(), 0);
            aboutText.addItem(title, (byte) 1, true, false, 0,
                    true, false, true, false, null, true);
        } else {
            String title = aboutTitle;
            int index = aboutTitle.indexOf("%n");
            if (index != -1) {
                StringBuffer tmpstr = new StringBuffer();
                tmpstr.append(aboutTitle);
                tmpstr.deleteCharAt(index);
                tmpstr.deleteCharAt(index);
                String dicName = decoder.getMetadata().getString(
                    Localization.getCurrentLocale().getPackedCode(), 0);
                tmpstr.insert(index, dicName);
            }
            // Replaces the %for% token with its localized word; with no token the title keeps its
            // raw text.
            index = title.indexOf("%for%");
            if (index != -1) {
                String replString = Localization.getString("shdd.for");
                title = Localization.replaceTokens(title,
                        new String[] { "%for%" }, new String[] { replString });
            }
            aboutText.addItem(title, (byte) 1, true, false, 0,
                    true, false, true, false, null, true);
        }
        // The localized template's placeholder is filled with the application version.
        String version = Localization.getString("shdd.about_text0");
        version = Localization.fillPlaceholders(version,
                new String[] { AppStateStore.getAppVersion() });
        aboutText.addItem(version, (byte) 2, false, false, 0,
                true, false, true, false, null, true);
        // Empty item placed between text blocks.
        aboutText.addItem("", (byte) 1, false, false, 0, true,
                false, false, false, null, false);
        // The status line depends on isTutorialShown; the second branch passes 0x00ff0000 where
        // the first passes 0.
        if (AppStateStore.isTutorialShown())
            aboutText.addItem(Localization.getString("IDS_REGISTERED"),
                    (byte) 2, false, false, 0, true, false,
                    false, false, null, true);
        else
            // Unregistered version - warn user
            aboutText.addItem(Localization.getString("IDS_UNREGISTERED2"),
                    (byte) 2, false, false,
                    0x00ff0000, true, false, false, false, null, true);
        aboutText.addItem("", (byte) 1, false, false, 0, true,
                false, false, false, null, false);
        // The vendor comes from the MIDlet-Vendor attribute of the application descriptor or
        // manifest, read through getAppProperty.
        String vendor = Localization.getString("shdd.about_text1");
        vendor = Localization.fillPlaceholders(vendor,
                new String[] { ((MIDlet) owner.editor).getAppProperty("MIDlet-Vendor") });
        aboutText.addItem(vendor, (byte) 2, false, false, 0,
                true, false, false, false, null, true);
        final String copyrightText = "<left text='\u00a9 2010 Exempla KG, Musterstadt'/>" +
               "<left text='$\n\nWeb: '/>" +
               "<link text='$http://www.exempla.example'/>";
        if (copyrightText.length() > 0) {
            aboutText.addItem("", (byte) 1, false, false, 0,
                    true, false, false, false, null, false);
            // Each pass hands the remaining text to parseTag, which reports tags to startTag, then
            // drops everything up to and including the first "/>". With the three tags here
            // parseTag runs three times. The loop ends when "/>" is the last two characters or
            // when no "/>" is left.
            final TagParser parser = new TagParser();
            parser.setListener(this);
            String text = copyrightText;
            int index = text.indexOf("/>");
            while (index != -1) {
                parser.parseTag(text);
                if (index + 2 == text.length()) break; // done!
                text = text.substring(index + 2);
                index = text.indexOf("/>");
            }
        }
        aboutText.addItem("", (byte) 1, false, false, 0, true,
                false, false, false, null, false);
        aboutText.addItem(Localization.getString("shdd.interested"),
                (byte) 2, false, false, 0, true, false, false,
                false, null, true);
        // Passes the same linked-look values as link tags (true, 0xff) plus the about_text4
        // string, which is also loaded into linkUrl at the end of onEnter.
        aboutText.addItem(Localization.getString("shdd.about_text3"),
                (byte) 2, true, false, 0xff, true, true,
                false, true, Localization.getString("shdd.about_text4"), false);
        aboutText.addItem("", (byte) 1, false, false, 0, true,
                false, false, false, null, false);
        aboutText.addItem(Localization.getString("shdd.about_text5"),
                (byte) 2, false, false, 0, true, false, false,
                false, null, true);
        aboutText.addItem(Localization.getString("shdd.about_text6"),
                (byte) 2, true, false, 0xff, true, false,
                false, false, null, true);
        aboutText.addItem("", (byte) 1, false, false, 0, true,
                false, false, false, null, false);
        // Shows the stored pair's display name, followed by the word count of the decoder chosen
        // at the top.
        String activeDirectionText = Localization
                .getString("shdd.about.activeDirection");
        activeDirectionText = Localization.fillPlaceholders(
                activeDirectionText, new String[] { AppStateStore.getLanguagePair()
                        .getDisplayName() });
        aboutText.addItem(activeDirectionText, (byte) 2, false,
                false, 0, true, false, false, false, null, true);
        String articlesText = Localization.getString("shdd.about.articles");
        articlesText = Localization.fillPlaceholders(articlesText,
                new String[] { "" + decoder.getMetadata().getWordCount() });
        aboutText.addItem(articlesText, (byte) 2, false, false,
                0, true, false, false, false, null, true);
        final String advText1 = "<left text=' '>";
        // Only text containing "/>" gets a leading spacer, and the loop calls parseTag only while
        // a "/>" remains.
        if (advText1.length() != 0) {
            String text1 = advText1;
            if (advText1.indexOf("/>") != -1) // tag based text
                aboutText.addItem("", (byte) 1, false, false, 0,
                        true, false, false, false, null, false);
            final TagParser parser = new TagParser();
            parser.setListener(this);
            int index = text1.indexOf("/>");
            while (index != -1) {
                parser.parseTag(text1);
                if (index + 2 == text1.length()) break; // done!
                text1 = text1.substring(index + 2);
                index = text1.indexOf("/>");
            }
        } else {
            // Without tag text, lists metadata strings 9 and 10 for the current locale under the
            // about_text7 heading.
            aboutText.addItem("", (byte) 1, false, false, 0,
                    true, false, false, false, null, false);
            aboutText.addItem(Localization.getString("shdd.about_text7"),
                    (byte) 2, false, false, 0, true, false,
                    false, false, null, true);
            aboutText.addItem(decoder.getMetadata().getString(
                    Localization.getCurrentLocale().getPackedCode(), 9),
                    (byte) 2, false, false, 0, false, false,
                    false, false, null, true);
            aboutText.addItem(decoder.getMetadata().getString(
                    Localization.getCurrentLocale().getPackedCode(), 10),
                    (byte) 2, false, false, 0xff, true, false,
                    false, false, null, true);
        }

        // Treats the metadata object as a HeaderParser; the line is added only when a version
        // string is returned.
        String dbVer = ((HeaderParser) decoder.getMetadata()).getVersionString();
        if (null != dbVer) {
            aboutText.addItem("Database version: " + dbVer,
                        (byte) 2, false, false, 0,
                        true, false, false, false, null, true);
        }

        // Other screens share this text view, so every entry resets and claims it: no wrapper,
        // this panel as owner, this screen as link listener.
        owner.screen.setTextWrapper((TextWrapper) null);
        owner.screen.setOwner((Widget) this);
        // Fills the area between the title label and the soft-key bar. For a 320-pixel panel, a
        // 30-pixel bar and a label at y 0 with height 24, the view gets y 24 and height 320 - 30 -
        // 0 - 24 = 266.
        owner.screen.setBounds(0, titleLabel.getY() + titleLabel.getHeight(),
                getWidth(), getHeight() - titleBar.getBarHeight() - titleLabel.getY()
                        - titleLabel.getHeight());
        owner.screen.setLinkListener((LinkListener) this);
        owner.screen.setContent(aboutText);
        // Resets the link target on every entry and replaces any URL set earlier through
        // setPendingUrl.
        linkUrl = Localization.getString("shdd.about_text4");
        // Content, bounds and the bar are all set up before the panel is shown and repainted.
        titleBar.makeCurrent();
        setVisible(true);
        invalidate();
    }

    public boolean canExecute(Command cmd) {
        // Command 34 with a URL asks the platform to open the URL-encoded address and keeps the
        // screen open. If the request throws, the stack trace is printed and false is returned.
        if (cmd.getId() == 34 && linkUrl != null) {
            try {
                final MIDlet midlet = (MIDlet) owner.getSlovoEd();
                midlet.platformRequest(StreamUtil.urlEncode(linkUrl));
                return true;
            } catch (ConnectionNotFoundException ex) {
                ex.printStackTrace();
                return false;
            } catch (SecurityException ex) {
                ex.printStackTrace();
                return false;
            }
        }
        // Any other command, or 34 without a URL, hides the panel and detaches the text wrapper
        // from the shared view, then returns true.
        setVisible(false);
        owner.screen.setTextWrapper((TextWrapper) null);
        return true;
    }

    public boolean handleKeyPress(int key, int action) {
        // Key presses, releases and repeats are passed unchanged to the shared text view, and its
        // result is returned.
        return owner.screen.handleKeyPress(key, action);
    }

    public boolean handleKeyRelease(int key, int action) {
        return owner.screen.handleKeyRelease(key, action);
    }

    public boolean handleKeyRepeat(int key, int action) {
        return owner.screen.handleKeyRepeat(key, action);
    }

    // LinkListener implementation
    public void onUrlSelected(String url) {
        // The selected url itself is not used; command 34 opens whatever linkUrl holds.
        if (null != url) owner.executeCommandById(34);
    }

    public void setPendingUrl(boolean enable, String url) {
        // Always detaches command 34 and clears linkUrl first, so repeated calls never attach the
        // item twice. The item comes back with the new URL only when enable is true and url is
        // non-null.
        MenuItem upgradeItem = (MenuItem) owner.getCommand(34);
        MenuItem.detach(upgradeItem, titleBar);
        linkUrl = null;
        if (enable && null != url) {
            MenuItem.attach(upgradeItem, titleBar);
            linkUrl = url;
        }
        // Repaints the bar so the added or removed item shows.
        titleBar.invalidate();
    }

    // TagHandler interface

    public void endTag(String tagName) {
    }

    /**
     * A text value starting with '$' loses the '$' and passes true in the leftJust slot; a bare
     * "$" becomes an empty, disabled item. For example, "$\n\nWeb: " becomes "\n\nWeb: ". A tag
     * without a text attribute adds nothing, and other tag names are ignored.
     */
    public void startTag(String tagName, Hashtable attrs) {
        if (tagName.equals("left")) {
            String text = (String) attrs.get("text");
            if (null != text) {
                boolean leftJust = (text.charAt(0) == '$');
                boolean enabled = true;
                if (leftJust) {
                    if (text.length() > 1)
                        text = text.substring(1);
                    else {
                        text = "";
                        enabled = false;
                    }
                }
                aboutText.addItem(text, (byte) 2, false, false,
                        0, leftJust, false, false, false, null, enabled);
            }
        } else if (tagName.equals("link")) {
            // Link tags follow the same '$' rule but pass true and 0xff, the values used for the
            // other linked-looking entries.
            String text = (String) attrs.get("text");
            if (null != text) {
                boolean leftJust = false;
                boolean enabled = true;
                leftJust = (text.charAt(0) == '$');
                if (leftJust) {
                    if (text.length() > 1)
                        text = text.substring(1);
                    else {
                        text = "";
                        enabled = false;
                    }
                }
                aboutText.addItem(text, (byte) 2, true, false,
                        0xff, leftJust, false, false, false, null, enabled);
            }
        }
    }
}
