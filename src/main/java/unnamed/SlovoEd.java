/*
 * Runs as the application's MIDlet. The first start shows a full-screen splash canvas and hands
 * loading to a background thread, while later starts just show the main menu screen again. The
 * thread restores saved state, picks the locale, opens the dictionary decoder and waits for the
 * splash to finish. It then either shows a permanent error alert or loads fonts, builds the main
 * menu and opens its initial node. The ready flag and the splash canvas's monitor link the splash
 * to that thread.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import app.codec.stream.Decoder;
import app.codec.stream.ErrorCodeException;
import app.codec.stream.Navigator;
import app.codec.stream.RangeException;
import app.ui.FontManager;

public class SlovoEd extends MIDlet implements Runnable {
    private MainMenu mainMenu;
    private Decoder dictCodec;
    public static int pageSize;
    public static int selectedIndex;
    public static int margin = 17;
    public static int largeFont = 12;
    public static int mediumFont = 14;
    public static int smallFont = 16;
    public static String defaultLanguage;
    private boolean started = false;
    private Navigator[] navigators;
    private Canvas splashCanvas;
    private boolean ready = false;

    public final Decoder getDecoder() {
        return this.dictCodec;
    }

    protected final void startApp() {
		// The started flag tells the first launch apart from a resume, so the loading thread is
		// created only once.
		if(!started) {
			this.getAppProperty("MIDlet-Jar-RSA-SHA1");
			this.getAppProperty("MIDlet-Certificate-1-1");

			this.splashCanvas = new MainCanvas(this, null);
			this.splashCanvas.setFullScreenMode(true);
			Display.getDisplay(this).setCurrent(this.splashCanvas);
			this.splashCanvas.repaint();
			// splashCanvas is assigned before the thread starts, so run finds it set when it
			// synchronizes on it.
			this.started = true;
			(new Thread(this)).start();
		}else{
			MainMenu.getScreen().show();
		}
    }

    protected void pauseApp() {}

    protected void destroyApp(boolean unconditional) {
        this.dictCodec.reset();
        ArticleLookup.getInstance().stop();
        this.notifyDestroyed();
    }

    public void run() {
        long startTime = System.currentTimeMillis();
        AppStateStore.loadLoadingState(this);
        AppStateStore.loadState(this);
        // When the language-checked flag is set, the locale is detected and saved; otherwise the
        // stored language is applied.
        if(AppStateStore.isLanguageChecked()) {
            Localization.detectLocale();
            AppStateStore.setLanguage(Localization.getCurrentLocale());
        } else {
            Localization.setCurrentLocale(AppStateStore.getLanguage());
        }
        this.dictCodec = new Decoder();
        // Only the first two of the three navigator slots are filled here, and the third is still
        // null when the array is passed to open.
        this.navigators = new Navigator[3];
        this.navigators[0] = AppStateStore.placeholderState;
        this.navigators[1] = AppStateStore.defaultCatalog;
        boolean opened = false;
        try {
            // Either exception leaves opened false, which later sends the thread to the error
            // alert instead of the menu.
            this.dictCodec.open("", AppConfig.dictCode, this.navigators, new ResourceLoader());
            opened = true;
        } catch(ErrorCodeException ex) {
            ex.printStackTrace();
        } catch(RangeException ex) {
            ex.printStackTrace();
        }
        // Wait until the splash screen reports that it is done.
        synchronized(this.splashCanvas) {
	        if(!this.ready) {
	            try {
	                this.splashCanvas.wait();
	            } catch(InterruptedException ex) {
	                ex.printStackTrace();
	            }
	        }
        }
        if(!opened) {
            // no menu over a dictionary that can't be read: say so and stay there
            Alert alert = new Alert(Localization.getString("shdd.error"),
                    Localization.getString("shdd.error.cant_init_downloaded_prc"), null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            Display.getDisplay(this).setCurrent(alert);
            return;
        }
        this.splashCanvas = null;
        FontManager.loadFonts(AppConfig.fontCacheSize, false, AppConfig.fontFiles);
        this.mainMenu = new MainMenu(this);
        long now = System.currentTimeMillis();
        // Keep the splash visible for at least one second in total.
        if(1000L > now - startTime) {
            try {
                synchronized(this) {
	                this.wait(1000L - (now - startTime));
                }
            } catch(InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        this.mainMenu.navigateToInitialNode();
    }

    public final boolean hasCatalogResource() {
        InputStream stream = null;

        boolean found;
        try {
            // The resource is opened only to test whether it exists; the finally block closes it,
            // and a close failure is printed rather than thrown, so the result still stands.
            stream = this.getClass().getResourceAsStream("/catalog.xml");
            if(stream == null) {
                found = false;
                return found;
            }

            found = true;
        } finally {
            if(stream != null) {
                try {
                    stream.close();
                } catch(IOException ex) {
                    ex.printStackTrace();
                }
            }

        }

        return found;
    }

    // Marks the splash screen as finished so that run() does not wait for it.
    static boolean markReady(SlovoEd midlet, boolean value) {
        midlet.ready = true;
        return true;
    }
}
