/*
 * Builds the application's screen controller and wires its navigation. The constructor creates the
 * shared screen manager, loads four wait frames into a paused animator, resets cached state,
 * registers itself as the soft-key listener and sets up the text viewer. defineCommands then
 * creates the labelled and unlabelled menu items, builds every screen and busy screen, and links
 * screens to commands with addRib, starting from the main screen. handleCell turns a pressed cell
 * back into its menu item, and updateItems reassigns soft-key codes by item position. The four
 * busy tasks are static, so shutdownTabs can reach them without an instance.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import app.ui.Cell;
import app.ui.FontManager;
import app.ui.FrameAnimator;
import app.ui.SoftKeyStore;
import app.ui.controller.RibEntry;
import app.ui.controller.UiController;

public final class MainMenu extends UiController {

    private final Display display;
    TextViewer screen;
    protected SlovoEd editor;
    /**
     * Maps each labelled item's cell (MenuItem.item) to its MenuItem so handleCell can resolve
     * presses; items built by createSimpleItem are never put here, and reset empties it.
     */
    private Hashtable items = new Hashtable();
    /**
     * Static and replaced by each new MainMenu; getScreen hands out whichever instance was built
     * last.
     */
    protected static app.ui.MainScreen screenManager;
    private FrameAnimator animation;
    private AboutScreen2 lookupNotice;
    /**
     * These four busy tasks stay null until defineCommands runs; shutdownTabs checks each for null
     * for that reason.
     */
    private static TimedTask infoBusy;
    private static TimedTask historyBusy;
    private static TimedTask articleBusy;
    private static TimedTask mainBusy;

    public final SlovoEd getSlovoEd() {
        return this.editor;
    }

    /**
     * The screen manager must exist before the animator, which draws on it, and before reset,
     * which clears its snapshot.
     */
    public MainMenu(SlovoEd slovoEd) {
        this.display = Display.getDisplay(slovoEd);
        this.editor = slovoEd;
        screenManager = new app.ui.MainScreen(
                Display.getDisplay(slovoEd), true, false, this);
        Vector images = new Vector();
        // If a frame fails to load, the frames after it are skipped and the animator gets only the
        // frames read before the failure.
        try {
            images.addElement(Image.createImage("/wait1.png"));
            images.addElement(Image.createImage("/wait2.png"));
            images.addElement(Image.createImage("/wait3.png"));
            images.addElement(Image.createImage("/wait4.png"));
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // The animator starts paused with a 200 ms frame delay.
        FrameAnimator frames = new FrameAnimator(screenManager, 0, 0, images, false);
        frames.setDelay(200L);
        frames.pause();
        frames.setAlignment((byte) -120);
        this.animation = frames;
        ArticleLookup.setApp(this);
        this.reset();
        SoftKeyStore.setListener(this);
        this.screen = new TextViewer(this, null, 0, 0, 0, 0, null, null);
        TextViewer viewer = this.screen;

        // Highlight and selection share one colour value.
        viewer.setHighlightColor(38368);

        viewer.setSelectionColor(38368);

        // Integer division, so a pageSize of 240 gives a 10-pixel bar and any pageSize below 24
        // gives 0.
        viewer.setScrollBarWidth(SlovoEd.pageSize / 24);

        LayoutMetrics.set(viewer.getMetrics());
    }

    /**
     * Commands are created first, then screens, then the links between them, because each addRib
     * call needs both its command and its screens to exist.
     */
    public final void defineCommands() {
        String translateLabel = Localization.getString("shdd.translate");

        // Built with the constructor rather than createItem, but registered the same way: into
        // items and as a command.
        MenuItem translate = new MenuItem(3, translateLabel, 0, 10, 0, false);
        this.items.put(translate.item, translate);

        this.addCommand(translate);

        // menu positions; the directions entry takes the first slot when present
        int order = 49;
        MenuItem directions = null;

        // Without the directions item, the other-dictionary item is not built either, and neither
        // gets a link from the main screen.
        if (AppStateStore.isTutorialShown() || AppConfig.downloadUrl.length() > 0) {
            String directionsLabel = Localization.getString("shdd.directions");
            order++;
            directions = this.createItem(12, directionsLabel, 1, 49, 49);
        }

        // Arguments are evaluated left to right, so "order, order++" passes the same number twice
        // and then advances it. With directions present, history gets 50, settings 51,
        // registration 52, check-updates 53, about and info both 54, help 55 and exit 56. Without
        // directions, each is one lower.
        MenuItem history = this.createItem(
                37,
                Localization.getString(
                        "shdd.history"), 1,
                order,
                order++);
        MenuItem settings = this.createItem(
                33,
                Localization.getString(
                        "shdd.settings"), 1,
                order,
                order++);
        MenuItem registration = this.createItem(
                14,
                Localization.getString(
                        "shdd.registration"), 1,
                order,
                order++);
        // Fixed values, independent of the running order counter.
        MenuItem buy = this.createItem(
                7,
                Localization.getString(
                        "shdd.buy"), 1,
                20,
                50);
        MenuItem retry = this.createItem(
                18,
                Localization.getString(
                        "shdd.retry"), 1,
                0,
                0);
        MenuItem checkUpdates = this.createItem(
                50,
                Localization.getString(
                        "IDS_MENU_CHECK_UPDATES"), 1,
                order,
                order++);
        // No increment here, so the info item below gets the same order as about.
        MenuItem about = this.createItem(
                1,
                Localization.getString(
                        "shdd.about"), 1,
                order, order);
        MenuItem info = this.createItem(
                38,
                Localization.getString(
                        "shdd.info"), 1,
                order,
                order++);
        MenuItem help = this.createItem(
                8,
                Localization.getString(
                        "shdd.help"), 1,
                order,
                order++);
        MenuItem exit = this.createItem(
                2,
                Localization.getString(
                        "shdd.exit"), 1,
                order,
                48);
        // A second exit item on position 0, which updateItems maps to the left soft key rather
        // than the right.
        this.createItem(
                2,
                Localization.getString(
                        "shdd.exit"), 0, order, 0);
        MenuItem done = this.createItem(
                39,
                Localization.getString(
                        "shdd.done"), 1, 10, 49);
        MenuItem cancel = this.createItem(
                15,
                Localization.getString(
                        "shdd.cancel"), 0,
                0, 0);
        MenuItem go = this.createItem(
                34,
                Localization.getString(
                        "shdd.go"), 1, 0, 0);
        MenuItem download = this.createItem(
                41,
                Localization.getString(
                        "IDS_CAP_DOWNLOAD"), 1,
                0, 0);
        MenuItem select = this.createItem(
                21,
                Localization.getString(
                        "shdd.select"), 1, 0,
                49);
        MenuItem stop = this.createItem(
                4,
                Localization.getString(
                        "shdd.stop"), 0, 0,
                0);
        MenuItem more = this.createItem(
                20,
                Localization.getString(
                        "shdd.more"), 1, 10, 50);
        this.createItem(
                5,
                Localization.getString(
                        "shdd.nextStep"), 1,
                0, 0);
        this.createItem(
                11,
                Localization.getString(
                        "shdd.back"), 0, 0,
                0);
        this.createItem(
                35,
                Localization.getString(
                        "shdd.yes"), 1, 0, 0);
        this.createItem(
                43,
                Localization.getString(
                        "shdd.no"), 0, 0, 0);
        String otherDictionaryLabel = Localization.getString("IDS_OTHER_DICTIONARY");
        MenuItem otherDictionary = null;
        if (directions != null) {
            // Drops the last character of the localized label; an empty label makes the end index
            // -1 and substring throws StringIndexOutOfBoundsException.
            otherDictionary = this.createItem(
                    47,
                    otherDictionaryLabel.substring(
                            0, otherDictionaryLabel.length() - 1),
                    1, 0, 49);
        }

        MenuItem historyBack = this.createItem(
                48,
                Localization.getString(
                        "shdd.history_back"), 1,
                30, 50);
        MenuItem historyForward = this.createItem(
                49,
                Localization.getString(
                        "shdd.history_forward"), 1,
                20, 50);
        // Unlabelled items are added as commands only, never to items, so handleCell never
        // resolves a cell to them; registerRibs also skips any link whose command has no cell.
        MenuItem typeCommand = this.createSimpleItem(23);
        MenuItem nextCommand = this.createSimpleItem(16);
        MenuItem altCommand = this.createSimpleItem(17);
        this.createSimpleItem(26);
        this.createSimpleItem(44);
        MenuItem acceptCommand = this.createSimpleItem(45);
        MenuItem keepCommand = this.createSimpleItem(46);
        MenuItem wizardCommand = this.createSimpleItem(40);
        MainScreen mainScreen = new MainScreen(this);
        ExitListener exitListener = new ExitListener(this.editor);
        TextInputScreen textInputScreen = new TextInputScreen(this);
        HistoryScreen historyScreen = new HistoryScreen(this);
        SettingsScreen settingsScreen = new SettingsScreen(this);
        AboutScreen aboutScreen = new AboutScreen(this);
        HelpScreen helpScreen = new HelpScreen(this);
        InfoScreen infoScreen = new InfoScreen(this);
        new MoveBaseConfirmScreen(this);

        // A double-buffered screen manager gets SplashScreen busy tasks and any other gets
        // SplashScreen2. Each flow has its own instance so that stop can return to the screen the
        // lookup started from.
        if (screenManager.isDoubleBuffered()) {
            mainBusy = new SplashScreen(this);

            articleBusy = new SplashScreen(this);

            historyBusy = new SplashScreen(this);

            infoBusy = new SplashScreen(this);
        } else {
            mainBusy = new SplashScreen2(this);

            articleBusy = new SplashScreen2(this);

            historyBusy = new SplashScreen2(this);

            infoBusy = new SplashScreen2(this);
        }

        RegisterForm registerForm = new RegisterForm(this);
        AboutScreen2 noticePage = new AboutScreen2(this);
        AboutScreen2 registerNotice = new AboutScreen2(this);
        this.lookupNotice = new AboutScreen2(this);
        new AboutScreen2(this);
        AboutScreen2 errorPage = new AboutScreen2(this);
        WizardForm wizardForm = new WizardForm(this);
        DirectionsScreen directionsScreen = new DirectionsScreen(this);
        DictionaryScreen dictionaryScreen = new DictionaryScreen(this);
        UpdateCheckScreen updateCheckScreen = new UpdateCheckScreen(this);

        // Node that navigateToInitialNode shows.
        initialNode = mainScreen;

        // In the calls that follow, the first argument is the screen the command is attached to
        // and the third is the node that command leads to in this wiring.
        addRib(
                errorPage, retry,
                updateCheckScreen);

        addRib(
                errorPage, cancel,
                mainScreen);

        addRib(
                mainScreen, checkUpdates,
                updateCheckScreen);

        addRib(
                updateCheckScreen, go,
                exitListener);

        addRib(
                updateCheckScreen, stop,
                mainScreen);

        addRib(
                updateCheckScreen, cancel,
                mainScreen);

        addRib(
                updateCheckScreen,
                nextCommand, errorPage);

        addRib(
                updateCheckScreen,
                altCommand, noticePage);

        // Lookups pass through a busy screen. From there, typeCommand reaches text input, stop
        // returns to where the lookup began, and nextCommand leads to the shared lookup notice.
        addRib(
                mainScreen, translate,
                mainBusy);

        addRib(
                mainBusy, typeCommand,
                textInputScreen);

        addRib(
                mainBusy, stop,
                mainScreen);

        addRib(
                mainBusy, nextCommand,
                this.lookupNotice);

        addRib(
                articleBusy, nextCommand,
                this.lookupNotice);

        addRib(
                historyBusy, nextCommand,
                this.lookupNotice);

        addRib(
                infoBusy, nextCommand,
                this.lookupNotice);

        addRib(
                mainScreen, exit,
                exitListener);

        addRib(
                mainScreen, nextCommand,
                this.lookupNotice);

        addRib(
                textInputScreen, done,
                mainScreen);

        addRib(
                textInputScreen, historyForward,
                articleBusy);

        addRib(
                textInputScreen, historyBack,
                articleBusy);

        addRib(
                textInputScreen, translate,
                articleBusy);

        addRib(
                textInputScreen, more,
                mainBusy);

        addRib(
                articleBusy, typeCommand,
                textInputScreen);

        addRib(
                articleBusy, stop,
                mainScreen);

        // Linked only when the item was created, matching the condition used above.
        if (directions != null) {
            addRib(
                    mainScreen, directions,
                    directionsScreen);
        }

        if (otherDictionary != null) {
            addRib(
                    mainScreen, otherDictionary,
                    dictionaryScreen);
        }

        addRib(
                directionsScreen, select,
                mainScreen);

        addRib(
                directionsScreen, cancel,
                mainScreen);

        addRib(
                directionsScreen,
                nextCommand, dictionaryScreen);

        addRib(
                dictionaryScreen, download,
                exitListener);

        addRib(
                dictionaryScreen, cancel,
                mainScreen);

        addRib(
                dictionaryScreen,
                nextCommand, noticePage);

        addRib(
                mainScreen, history,
                historyScreen);

        addRib(
                historyScreen, done,
                mainScreen);

        addRib(
                historyScreen, translate,
                historyBusy);

        addRib(
                historyBusy, typeCommand,
                textInputScreen);

        addRib(
                historyBusy, stop,
                historyScreen);

        addRib(
                mainScreen, settings,
                settingsScreen);

        addRib(
                settingsScreen, done,
                mainScreen);

        addRib(
                settingsScreen, cancel,
                mainScreen);

        addRib(
                settingsScreen, acceptCommand,
                mainScreen);

        // keepCommand is linked with no destination node.
        addRib(
                settingsScreen, keepCommand, null);

        addRib(
                mainScreen, about,
                aboutScreen);

        addRib(
                aboutScreen, cancel,
                mainScreen);

        addRib(
                aboutScreen, go,
                exitListener);

        addRib(
                mainScreen, help,
                helpScreen);

        addRib(
                helpScreen, done,
                mainScreen);

        addRib(
                mainScreen, info,
                infoScreen);

        addRib(
                infoScreen, cancel,
                mainScreen);

        addRib(
                infoScreen,
                nextCommand, aboutScreen);

        addRib(
                infoScreen,
                altCommand, infoBusy);

        addRib(
                infoBusy, typeCommand,
                textInputScreen);

        addRib(
                infoBusy, stop,
                infoScreen);

        // Select on the info screen leads back to the info screen itself.
        addRib(
                infoScreen, select,
                infoScreen);

        addRib(
                mainScreen, registration,
                registerForm);

        addRib(
                registerForm, buy, exitListener);

        // Done on the registration form leads back to the form itself.
        addRib(
                registerForm, done,
                registerForm);

        addRib(
                registerForm, cancel,
                mainScreen);

        addRib(
                registerForm,
                nextCommand, noticePage);

        addRib(
                registerForm,
                altCommand, registerNotice);

        addRib(
                registerForm, acceptCommand,
                mainScreen);

        addRib(
                noticePage, done,
                mainScreen);

        addRib(
                registerNotice, done,
                registerForm);

        addRib(
                wizardForm, done,
                mainScreen);

        addRib(
                mainScreen, wizardCommand, wizardForm);
    }

    /**
     * A cell with no labelled item behind it is ignored.
     */
    public final void handleCell(Cell cell) {
        MenuItem item = (MenuItem) this.items.get(cell);
        if (item == null) {
            return;
        }

        this.executeCommand(item);
    }

    /**
     * Position 0 is later bound to the left soft key and any other value to the right one (see
     * updateItems). The item's cell becomes the key in items, so a later item with the same cell
     * replaces the earlier mapping.
     */
    private MenuItem createItem(int id, String label, int position, int order, int shortcutKey) {
        MenuItem item;
        this.items.put(
                (item = new MenuItem(id, label, position, order, shortcutKey))
                        .item,
                item);
        this.addCommand(item);
        return item;
    }

    private MenuItem createSimpleItem(int id) {
        MenuItem item;
        this.addCommand(
                (item = new MenuItem(id)));

        return item;
    }

    /**
     * Calls onCommand on each link's source for every command that has a cell; links on unlabelled
     * commands are left out.
     */
    protected final void registerRibs() {
        Enumeration ribEntries = this.ribs.elements();

        while (ribEntries.hasMoreElements()) {
            RibEntry entry;
            MenuItem item;
            if ((item = (MenuItem) (entry = (RibEntry) ribEntries.nextElement()).command).item != null) {
                entry.source.onCommand(entry.command);
            }
        }

    }

    public static app.ui.MainScreen getScreen() {
        return screenManager;
    }

    /**
     * The screen manager is shown before the current node is set, so the node is placed on a
     * displayed screen.
     */
    public final synchronized void navigateToInitialNode() {
        screenManager.show();

        this.setCurrentNode(this.initialNode);
    }

    /**
     * Clears font caches, the screen snapshot, the item map and the MenuItem cache before the
     * superclass reset. It then requests garbage collection and blocks the caller for one second,
     * and the constructor pays that second too.
     */
    public final void reset() {
        FontManager.clearCaches();
        screenManager.clearSnapshot();
        this.items.clear();
        MenuItem.clearCache();

        super.reset();
        Runtime.getRuntime().gc();

        try {
            Thread.sleep(1000L);
        } catch (InterruptedException ex) {
            // the pause only gives the collector time; an interrupt just ends it early
        }
    }

    public final FrameAnimator getAnimation() {
        return this.animation;
    }

    /**
     * Commands with a cell get the left soft-key code when their position is 0 and the right code
     * otherwise; the two menu cells then get their own soft-key codes.
     */
    public final void updateItems() {
        Enumeration commandList = this.commands.elements();

        while (commandList.hasMoreElements()) {
            MenuItem item;
            if ((item = (MenuItem) commandList.nextElement()).item != null) {
                item.item.keyCode = item.position == 0
                        ? SoftKeyStore.leftKeyCode
                        : SoftKeyStore.rightKeyCode;
            }
        }

        MenuItem.getMenuCell(0).keyCode = MenuItem.getSoftKeyCode(0);

        MenuItem.getMenuCell(1).keyCode = MenuItem.getSoftKeyCode(1);
    }

    public final Display getDisplay() {
        return this.display;
    }

    /**
     * Calls refresh on each busy task that has been created; tasks still null, before
     * defineCommands, are skipped.
     */
    public static void shutdownTabs() {
        if (mainBusy != null) {
            mainBusy.refresh();
        }

        if (articleBusy != null) {
            articleBusy.refresh();
        }

        if (historyBusy != null) {
            historyBusy.refresh();
        }

        if (infoBusy != null) {
            infoBusy.refresh();
        }

    }
}
