/*
 * Builds an information screen with a highlighted header, a selectable about box, a title taken
 * from the active decoder's metadata, and a paged list whose rows come from lookup. Keys move
 * focus between the about box and the list, and applyFocus recolours the box and locks or unlocks
 * list selection to match. onEnter must run before the screen is shown. It picks the decoder,
 * sizes the title, and sets the list's row count and bounds.
 */
package unnamed;

import app.codec.stream.Decoder;
import app.codec.stream.ErrorCodeException;
import app.ui.BitmapFont;
import app.ui.FontManager;
import app.ui.Label;
import app.ui.Panel;
import app.ui.SelectionListener;
import app.ui.SoftKeyMenu;
import app.ui.controller.Command;
import app.ui.controller.UiNode;

import javax.microedition.lcdui.Canvas;

public final class InfoScreen
		extends Panel
		implements SelectionListener, UiNode, Handler, Runnable {
	/**
	 * Command id run by onChoose when a list row is chosen; canExecute handles the same value 21.
	 */
	static final int CMD_GO_HELP = 21;

	private MainMenu manager;
	private SoftKeyMenu commandBar;
	private Panel currentView;
	private PagedListView pageList;
	/**
	 * Two parallel cache slots: pageTexts[i] holds stripped lines for the decoder whose id is
	 * pageIds[i], and a zero id marks an unused slot.
	 */
	private String[][] pageTexts;
	private int[] pageIds;
	private ScaledLabel aboutView;
	private WrappedLabel titleView;

	/**
	 * With the about box focused, FIRE runs command 16 and DOWN moves focus to list row 0. With
	 * the list focused, UP on row 0 returns focus to the about box. Every other key goes to the
	 * list.
	 */
	public final boolean handleKeyPress(int keyCode, int gameAction) {
		if (this.currentView == this.aboutView) {
			if (gameAction == Canvas.FIRE) {
				this.manager.executeCommandById(16);
				return true;
			}
			if (gameAction == Canvas.DOWN) {
				this.currentView = this.pageList;
				this.pageList.setSelectedIndex(0);
				this.applyFocus();
				return true;
			}
		} else if (gameAction == Canvas.UP && this.pageList.getSelectedIndex() == 0) {
			this.currentView = this.aboutView;
			this.applyFocus();
			return true;
		}
		return this.pageList.handleKeyPress(keyCode, gameAction);
	}

	public final boolean handleKeyRelease(int keyCode, int key) {
		return this.pageList.handleKeyRelease(keyCode, key);
	}

	public final boolean handleKeyRepeat(int keyCode, int key) {
		return this.pageList.handleKeyRepeat(keyCode, key);
	}

	public InfoScreen(MainMenu manager) {
		super(MainMenu.getScreen());
		this.pageTexts = new String[2][];
		this.pageIds = new int[2];
		this.setVisible(false);
		this.manager = manager;
		this.commandBar = new SoftKeyMenu(this, 36);
		this.commandBar.setListener(manager);
		this.commandBar.setAlignment((byte) -2);
		ScreenStyles.styleTitleBar(this.commandBar);
		BitmapFont bitmapFont = FontManager.findBestFont(SlovoEd.mediumFont,
				false, false, false);
		Label infoLabel = new Label(this, 0, 0, this.getWidth(), 10,
				Localization.getString("shdd.info"));
		ScreenStyles.styleHighlight(infoLabel);
		// Horizontal margin for the about box and title. For example, pageSize 340 gives n = 10,
		// so the box starts at x = 10 and is the panel width minus 20.
		int n = SlovoEd.pageSize / 34;
		this.aboutView = new ScaledLabel(this, n, infoLabel.getY()
				+ infoLabel.getHeight() + 10, this.getWidth() - n * 2, 10,
				Localization.getString("shdd.about"));
		ScreenStyles.styleLabel(this.aboutView);
		this.aboutView.setTextColor(16777215);
		this.aboutView.setFont(FontManager.findBestFont(SlovoEd.mediumFont, true,
				false, false));
		this.aboutView.setFillColor(38368);
		this.aboutView.setBorderColor(11908533);
		this.aboutView.setFont(FontManager.findBestFont(SlovoEd.mediumFont, false,
				false, false));
		this.aboutView.setOffsetX(SlovoEd.pageSize / 34);
		this.aboutView.setCentered(false);
		this.aboutView.setBorderColor(-1);
		this.aboutView.setCornerRadius((double) (SlovoEd.pageSize / 30));
		this.titleView = new WrappedLabel(this, n + 10, this.aboutView.getY()
				+ this.aboutView.getHeight() + 15, this.getWidth() - n * 2, 10, "");
		ScreenStyles.styleLabel(this.titleView);
		// Only an initial list height; onEnter recomputes it once the title text and its height
		// are known.
		int n2 = this.getHeight() - this.commandBar.getBarHeight()
				- infoLabel.getY() - infoLabel.getHeight();
		this.pageList = new PagedListView(this, 0, this.titleView.getY()
				+ this.titleView.getTextHeight(), this.getWidth(), n2, this, 0, 0);
		this.pageList.setListener((SelectionListener) this);
		ScreenStyles.styleList(this.pageList);
		this.pageList.setCellPadding((int) (bitmapFont.getHeight() * 0.2));
		this.pageList.setFrameColor(11908533);
	}

	public final void onCommand(final Command command2) {
		MenuItem.attach((MenuItem) command2, this.commandBar);
	}

	public final void onEnter() {
		Decoder decoder = this.manager.getSlovoEd().getDecoder();
		int first = decoder.getMetadata().getSourceLanguage();
		int second = decoder.getMetadata().getTargetLanguage();
		ArticleKey key = new ArticleKey(first, second);
		// switch to the reverse decoder when the stored pair does not match
		if (!AppStateStore.getPendingPair().equals(key)) {
			decoder = decoder.getParent();
		}
		// Uses metadata string 2 for the current locale. The label is then shrunk to its text
		// height so the list can start 5 pixels below it.
		this.titleView.setText(decoder.getMetadata().getString(
				Localization.getCurrentLocale().getPackedCode(), 2));
		this.titleView.setBounds(this.titleView.getX(), this.titleView.getY(),
				this.titleView.getWidth(), this.titleView.getTextHeight());
		final int n3 = this.getHeight() - this.commandBar.getBarHeight()
				- (this.titleView.getY() + this.titleView.getTextHeight() + 5);
		// Passes the decoder's line count minus one as the second argument.
		this.pageList.setItemCount(0, decoder.countLines() - 1);
		this.pageList.setBounds(0, this.titleView.getY()
				+ this.titleView.getTextHeight() + 5, this
				.getWidth(), n3);
		this.pageList.setSelectedIndex(0);
		this.commandBar.makeCurrent();
		// Focus starts on the about box each time the screen is entered.
		this.currentView = this.aboutView;
		this.applyFocus();
		this.setVisible(true);
		this.invalidate();
	}

	/**
	 * The panel is hidden before the id is checked, even for commands that reach the default
	 * branch. For 21 with the about box focused, only command 16 runs. Otherwise the selected row
	 * and sort order 2 are stored and the frame is captured before command 17 runs.
	 */
	public final boolean canExecute(final Command command2) {
		this.setVisible(false);
		switch (command2.getId()) {
			case 21: {
				if (this.currentView == this.aboutView) {
					this.manager.executeCommandById(16);
					return false;
				}
				AppStateStore.setListIndex(this.pageList.getSelectedIndex());
				AppStateStore.setSortOrder(2);
				MainMenu.getScreen().captureFrame();
				this.manager.executeCommandById(17);
				return false;
			}
			default: {
				return true;
			}
		}
	}

	/**
	 * Picks the decoder the same way as onEnter and caches stripped lines per decoder id. If both
	 * slots hold other ids, or n is not below the cached array's length, the raw line is read on
	 * every call without stripping.
	 */
	public final String lookup(int n) {
		Decoder decoder = this.manager.getSlovoEd().getDecoder();
		int first = decoder.getMetadata().getSourceLanguage();
		int second = decoder.getMetadata().getTargetLanguage();
		ArticleKey key = new ArticleKey(first, second);
		if (!AppStateStore.getPendingPair().equals(key)) {
			decoder = decoder.getParent();
		}
		String result = "";
		try {
			// one cache slot per decoder id; a zero id marks a free slot
			int id = decoder.getMetadata().getSize();
			String[] cache = null;
			for (int slot = 0; slot < this.pageIds.length; slot++) {
				if (this.pageIds[slot] == 0) {
					this.pageIds[slot] = id;
					this.pageTexts[slot] = new String[decoder.countLines()];
					cache = this.pageTexts[slot];
					break;
				}
				if (this.pageIds[slot] == id) {
					cache = this.pageTexts[slot];
					break;
				}
			}
			if (cache != null && cache.length > n) {
				if (cache[n] == null) {
					String s = decoder.readLine(n);
					// strip a leading byte order mark and a trailing "/0" or "/"
					if (s.startsWith(String.valueOf('\ufeff'))) {
						s = s.substring(1);
					}
					if (s.length() > 0) {
						// For example, "abc/0" becomes "abc" and "abc/" becomes "abc".
						if (s.endsWith("/0")) {
							s = s.substring(0, s.length() - 2);
						} else if (s.endsWith("/")) {
							s = s.substring(0, s.length() - 1);
						}
					}
					cache[n] = s;
				}
				return cache[n];
			}
			return decoder.readLine(n);
		} catch (OutOfMemoryError outOfMemoryError) {
			FontManager.clearCaches();
			Runtime.getRuntime().gc();
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException ex) {}
		} catch (ErrorCodeException ex2) {
			ex2.printStackTrace();
			// Posts this object, whose run() issues command 15, while the caller gets an empty
			// string.
			MainMenu.getScreen().post((Runnable) this);
			return "";
		}
		return result;
	}

	public final void onSelect(final int n) {
	}

	public final void onChoose() {
		this.manager.executeCommandById(CMD_GO_HELP);
	}

	public final void run() {
		this.manager.executeCommandById(15);
	}

	/**
	 * The about box gets the filled style only while it has focus, and list selection stays locked
	 * for that time.
	 */
	private void applyFocus() {
		if (this.currentView == this.aboutView) {
			this.aboutView.setFillColor(38368);
			this.aboutView.setTextColor(16777215);
			this.aboutView.setBorderColor(-1);
			this.pageList.setSelectionLocked(true);
		} else {
			this.pageList.setSelectionLocked(false);
			this.aboutView.setFillColor(16777215);
			this.aboutView.setTextColor(0);
			this.aboutView.setBorderColor(11908533);
		}
		this.invalidate();
	}
}
