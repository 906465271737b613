/*
 * Checks a catalog server for an entry matching AppConfig.productId and shows the result on the
 * manager's shared screen. onEnter shows a status text, leaves only command 4 on the bar, and
 * starts the worker, which calls run on its own thread. run downloads the catalog with a progress
 * readout, stores it in a record store, picks the entry for this product, and builds a result text
 * with a link. As the screen's link listener, setPendingUrl attaches command 34 and keeps the URL,
 * which canExecute opens through the platform. Failures store an error message and title in
 * AppStateStore and execute command 16 or 17.
 */
package unnamed;

import app.ui.FrameAnimator;
import app.ui.Label;
import app.ui.Panel;
import app.ui.SoftKeyMenu;
import app.ui.StreamUtil;
import app.ui.controller.Command;
import app.ui.controller.UiNode;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class UpdateCheckScreen extends Panel
  implements UiNode, Runnable, LinkListener
{
  /**
   * Title label at the top; the screen is always placed just below it.
   */
  private Label statusLabel;
  /**
   * Shows the downloaded size against the total while the body is read, and is hidden otherwise.
   */
  private Label progressLabel;
  public final boolean handleKeyPress(int keyCode, int gameAction)
  {
    return this.manager.screen.handleKeyPress(keyCode, gameAction);
  }
  public final boolean handleKeyRelease(int keyCode, int gameAction)
  {
    return this.manager.screen.handleKeyRelease(keyCode, gameAction);
  }
  public final boolean handleKeyRepeat(int keyCode, int gameAction)
  {
    return this.manager.screen.handleKeyRepeat(keyCode, gameAction);
  }
  private MainMenu manager = null;
  private SoftKeyMenu commandBar;
  /**
   * Runs run() on a separate thread; run and readBody poll its stopped flag to abandon work after
   * command 4.
   */
  private LoopThread worker;
  /**
   * URL of the offered update, set by setPendingUrl and cleared whenever no URL is pending.
   */
  private String downloadUrl;
  
  public UpdateCheckScreen(MainMenu menu)
  {
    super(MainMenu.getScreen());
    setVisible(false);
    this.manager = menu;
    this.commandBar = new SoftKeyMenu(this, 36);
    this.commandBar.setListener(menu);
    this.commandBar.setAlignment((byte)-2);
    ScreenStyles.styleTitleBar(this.commandBar);
    this.statusLabel = new Label(this, 0, 0, this.width, 10, "");
    ScreenStyles.styleHighlight(this.statusLabel);
    this.progressLabel = new Label(this, 0, 0, this.width, 10, "");
    ScreenStyles.styleLabel(this.progressLabel);
    this.worker = new LoopThread();
    this.worker.setTask(this);
  }
  
  public final void onCommand(Command command) {}
  
  public final void onEnter()
  {
    SuggestionList statusText = new SuggestionList();
    statusText.addItem(Localization.getString("shdd.network_phase_1"), (byte)1, true, false, 0, true, false, true, false, null, true);
    this.manager.screen.setTextWrapper((TextWrapper)null);
    this.manager.screen.setOwner(this);
    // Full-height bounds come first so the content height can be measured; the screen is then
    // shrunk to that height under the status label.
    this.manager.screen.setBounds(0, 0, getWidth(), getHeight());
    this.manager.screen.setLinkListener((LinkListener)null);
    this.manager.screen.setContent(statusText);
    int contentHeight = this.manager.screen.getContentHeight();
    this.manager.screen.setBounds(0, this.statusLabel.getY() + this.statusLabel.getHeight(), getWidth(), contentHeight);
    this.progressLabel.setVisible(false);
    MenuItem stopItem = (MenuItem)this.manager.getCommand(4);
    MenuItem goItem = (MenuItem)this.manager.getCommand(34);
    MenuItem cancelItem = (MenuItem)this.manager.getCommand(15);
    // Detaching all three before attaching command 4 leaves it as the only one of them on the bar
    // while the check runs.
    MenuItem.detach(stopItem, this.commandBar);
    MenuItem.detach(goItem, this.commandBar);
    MenuItem.detach(cancelItem, this.commandBar);
    MenuItem.attach(stopItem, this.commandBar);
    this.statusLabel.setText(Localization.getString("IDS_MENU_CHECK_UPDATES"));
    this.commandBar.makeCurrent();
    setVisible(true);
    invalidate();
    // Started after layout; run then works on the same screen and labels from the worker thread.
    this.worker.start();
  }
  
  public final boolean canExecute(Command command)
  {
    MIDlet midlet;
    // Command 4 stops the worker and hides the panel; run returns at its next stop check.
    if (command.getId() == 4)
    {
      this.worker.stop();
    }
    else
    {
      // Command 34 with no pending URL falls through and hides the panel like any other command; a
      // failed platform request returns false and keeps it shown.
      if ((command.getId() == 34) && (this.downloadUrl != null))
      {
        try
        {
          midlet = (MIDlet)this.manager.getSlovoEd();
          midlet.platformRequest(StreamUtil.urlEncode(this.downloadUrl));
          return true;
        }
        catch (ConnectionNotFoundException e)
        {
          e.printStackTrace();
          return false;
        }
        catch (SecurityException e)
        {
          e.printStackTrace();
          return false;
        }
      }
    }
    setVisible(false);
    this.manager.screen.setTextWrapper((TextWrapper)null);
    this.manager.screen.setLinkListener((LinkListener)null);
    return true;
  }
  
  public final void onUrlSelected(String url)
  {
    if (url != null) {
      this.manager.executeCommandById(34);
    }
  }
  
  public final void setPendingUrl(boolean pending, String url)
  {
    MenuItem goItem = (MenuItem)this.manager.getCommand(34);
    MenuItem.detach(goItem, this.commandBar);
    this.downloadUrl = null;
    if ((pending) && (url != null))
    {
      MenuItem.attach(goItem, this.commandBar);
      this.downloadUrl = url;
    }
    this.commandBar.invalidate();
  }
  
  public final void run()
  {
    // The request carries the stored catalog version; &development=1 is appended whenever the
    // shdd.sou.development application property exists, whatever its value.
    String url = "http://updates.example/fcgid/sou.fcg?protocol=4&shell_id=4838&brand_mod=common&catalog_id=96&catalog_ver=" + AppStateStore.getCatalogVersion() + "&compress=0";
    String developmentName = ((MIDlet)this.manager.getSlovoEd()).getAppProperty("shdd.sou.development");
    if (developmentName != null) {
      url = url + "&development=1";
    }
    HttpConnection connection = null;
    InputStream in = null;
    int errorCode = 0;
    FrameAnimator animation = this.manager.getAnimation();
    animation.setParent(this);
    // Centred: a 240-pixel panel and a 40-pixel animation put it at x 100.
    animation.setPosition((this.width - animation.getWidth()) / 2, (this.height - animation.getHeight()) / 2);
    animation.setVisible(true);
    animation.stop();
    String message = null;
    try
    {
      // Only the first URL is URL-encoded; redirect targets are opened as received.
      connection = (HttpConnection)Connector.open(StreamUtil.urlEncode(url));
      // Redirects are followed by hand.
      while ((connection.getResponseCode() == 301) || (connection.getResponseCode() == 302))
      {
        // Both header spellings are tried; a missing location throws IOException, which is
        // reported as a connection failure.
        String location = connection.getHeaderField("location");
        if (location == null) {
          location = connection.getHeaderField("Location");
        }
        if (location == null) {
          throw new IOException("wrong redirect response!");
        }
        if ((location.startsWith("/")) || (location.startsWith("\\"))) {
          location = connection.getHost() + location;
        }
        if (!location.startsWith("http://")) {
          location = "http://" + location;
        }
        // The old connection is closed before the next hop is opened, and the loop repeats while
        // responses stay 301 or 302.
        connection.close();
        connection = (HttpConnection)Connector.open(location);
      }
      // Any final status other than 200 ends in the connection-failure message.
      if (connection.getResponseCode() != 200) {
        throw new IOException();
      }
      in = connection.openInputStream();
      SuggestionList statusText = new SuggestionList();
      statusText.addItem(Localization.getString("IDS_STATUS_CHECK_UPDATE_IN_PROGRESS"), (byte)1, true, false, 0, true, false, true, false, null, true);
      // A stop during connecting returns here; finally still closes the stream and the connection
      // and hides the animation, but the bar is not switched to command 15.
      if (this.worker.isStopped()) {
        return;
      }
      // The screen is updated only while this panel still owns it and is visible; otherwise the
      // download still goes on.
      if ((this.manager.screen.getCurrent() == this) && (isVisible()))
      {
        this.manager.screen.setContent(statusText);
        int contentHeight = this.manager.screen.getContentHeight();
        
        this.manager.screen.setBounds(0, this.statusLabel.getY() + this.statusLabel.getHeight(), getWidth(), contentHeight);
        this.progressLabel.setText("");
        this.progressLabel.setPosition(0, this.manager.screen.getY() + this.manager.screen.getHeight() + 3);
        this.progressLabel.setVisible(true);
      }
      this.manager.screen.invalidate();
      // The body buffer is sized from the content length; an unknown length of -1 is treated as a
      // connection failure.
      int length = (int)connection.getLength();
      if (length < 0) {
        throw new IOException();
      }
      byte[]  body = new byte[length];
      boolean complete = readBody(body, in);
      if (this.worker.isStopped()) {
        return;
      }
      // Receiving fewer bytes than announced is also an IOException; a stop while reading has
      // already returned above.
      if (!complete) {
        throw new IOException("connection closed before the whole catalog came");
      }
      Lexicon catalog = new Lexicon();
      CatalogStore.parseCatalog(new ByteArrayInputStream(body), catalog);
      // Three cases: a catalog with dictionaries replaces the stored one along with its version;
      // one with only texts is merged into the stored catalog; an empty one falls back to the
      // stored catalog, which may be null.
      if (catalog.dictionaries.size() != 0)
      {
        RecordStore store = RecordStore.openRecordStore("shddLangenscheidtCatalog", true);
        try
        {
          ByteArrayOutputStream bytes = new ByteArrayOutputStream();
          DataOutputStream out = new DataOutputStream(bytes);
          
          catalog.write(out);
          
          byte[] record = bytes.toByteArray();
          
          out.close();
          bytes.close();
          // Only record 1 is written: it is overwritten when the store has records and added when
          // the store is empty; a missing record 1 raises InvalidRecordIDException, reported as a
          // storage error.
          if (store.getNumRecords() > 0) {
            store.setRecord(1, record, 0, record.length);
          } else {
            store.addRecord(record, 0, record.length);
          }
        }
        finally
        {
          store.closeRecordStore();
        }
        // Version and dictionary count are saved only after the record write succeeds; a
        // record-store exception skips them.
        AppStateStore.setCatalogVersion(catalog.version);
        AppStateStore.setDictionaryCount(catalog.dictionaries.size());
        AppStateStore.saveState();
      }
      else if ((catalog.description != null) || (catalog.changes != null) || (catalog.conditions != null))
      {
        // Only the texts came back: merge them into the stored catalog.
        Lexicon storedCatalog = CatalogStore.loadCatalog();
        // With no stored catalog, the text-only response itself is written, so the saved
        // dictionary count becomes its count, which is zero in this branch.
        if (storedCatalog != null)
        {
          storedCatalog.changes = catalog.changes;
          storedCatalog.conditions = catalog.conditions;
          storedCatalog.description = catalog.description;
          catalog = storedCatalog;
        }
        RecordStore store = RecordStore.openRecordStore("shddLangenscheidtCatalog", true);
        try
        {
          ByteArrayOutputStream bytes = new ByteArrayOutputStream();
          DataOutputStream out = new DataOutputStream(bytes);
          
          catalog.write(out);
          
          byte[] record = bytes.toByteArray();
          
          out.close();
          bytes.close();
          
          if (store.getNumRecords() > 0) {
            store.setRecord(1, record, 0, record.length);
          } else {
            store.addRecord(record, 0, record.length);
          }
        }
        finally
        {
          store.closeRecordStore();
        }
        AppStateStore.setDictionaryCount(catalog.dictionaries.size());
        AppStateStore.saveState();
      }
      else
      {
        catalog = CatalogStore.loadCatalog();
      }
      // update stays null when the catalog is null or has no entry with this product id.
      DictionaryInfo update = null;
      if (catalog != null)
      {
        MIDlet midlet = (MIDlet)this.manager.getSlovoEd();
        String installedDate = midlet.getAppProperty("shdd.sou.updated");
        // The last entry for this build's version decides whether an update is offered.
        for (int k = catalog.dictionaries.size() - 1; k >= 0; k--)
        {
          DictionaryInfo info = (DictionaryInfo)catalog.dictionaries.elementAt(k);
          // Entries are scanned from last to first, and the first match, which is the last entry
          // for the product, always ends the loop. It is offered when its updated value differs
          // from a fixed literal, or when it equals that literal and the installed-date property
          // exists and differs from it.
          if (info.id == AppConfig.productId)
          {
            if (!info.updated.equals("2010-06-28"))
            {
              update = info;
            }
            else if ((installedDate != null) && (!info.updated.equals(installedDate)))
            {
              update = info;
              break;
            }
            break;
          }
        }
      }
      SuggestionList resultText = new SuggestionList();
      if (update != null)
      {
        // Each text block is shown only when longer than 2 characters, so very short strings count
        // as absent; catalogDescription is measured after trimming.
        if ((catalog != null) && (catalog.catalogDescription != null) && (catalog.catalogDescription.trim().length() > 2)) {
          resultText.addItem(catalog.catalogDescription, (byte)2, false, false, 0, true, false, false, false, null, true);
        }
        if ((catalog.description != null) && (catalog.description.length() > 2))
        {
          // A blank line goes before a section only when something precedes it.
          if (resultText.blocks.size() > 0) {
            resultText.addItem("", (byte)2, false, false, 0, true, false, false, false, null, false);
          }
          resultText.addItem(Localization.getString("IDS_DESCRIPTION_STR"), (byte)2, true, false, 0, true, false, false, false, null, true);
          
          resultText.addItem(catalog.description, (byte)2, false, false, 0, true, false, false, false, null, true);
        }
        if ((catalog.changes != null) && (catalog.changes.length() > 2))
        {
          if (resultText.blocks.size() > 0) {
            resultText.addItem("", (byte)2, false, false, 0, true, false, false, false, null, false);
          }
          resultText.addItem(Localization.getString("IDS_CANGES_STR"), (byte)2, true, false, 0, true, false, false, false, null, true);
          
          resultText.addItem(catalog.changes, (byte)2, false, false, 0, true, false, false, false, null, true);
        }
        if ((catalog.conditions != null) && (catalog.conditions.length() > 2))
        {
          if (resultText.blocks.size() > 0) {
            resultText.addItem("", (byte)2, false, false, 0, true, false, false, false, null, false);
          }
          resultText.addItem(Localization.getString("IDS_CONDITION_STR"), (byte)2, true, false, 0, true, false, false, false, null, true);
          
          resultText.addItem(catalog.conditions, (byte)2, false, false, 0, true, false, false, false, null, true);
        }
        if (resultText.blocks.size() > 0) {
          resultText.addItem("", (byte)0, false, false, 0, true, false, false, false, null, false);
        }
        String languageName = Localization.getCurrentLocale().getEnglishName();
        // The translated entry name is added as a link item carrying update.url, followed by its
        // formatted size in parentheses.
        resultText.addItem(update.getTranslation(languageName), (byte)2, false, false, 255, true, true, false, true, update.url, true);
        
        resultText.addItem(" (" + CatalogStore.formatSize(update.size) + ").", (byte)2, false, false, 0, false, false, false, false, null, true);
      }
      // When update is non-null the link was always added, so this message appears only when no
      // update is offered.
      if (resultText.blocks.size() < 1) {
        resultText.addItem(Localization.getString("IDS_MSG_USE_NEWEST_VERSION"), (byte)2, false, false, 0, true, false, false, false, null, true);
      }
      // A stop during parsing or storing returns here, possibly after the catalog was already
      // saved.
      if (this.worker.isStopped()) {
        return;
      }
      if ((this.manager.screen.getCurrent() == this) && (isVisible()))
      {
        this.progressLabel.setVisible(false);
        // Results fill the space between the status label and the bar: panel height 320, label
        // bottom 20 and a 30-pixel bar give 270.
        this.manager.screen.setBounds(0, this.statusLabel.getY() + this.statusLabel.getHeight(), this.width, this.height - (this.statusLabel.getY() + this.statusLabel.getHeight()) - this.commandBar.getBarHeight());
        // This panel becomes the screen's link listener only for the result text; onEnter cleared
        // it.
        this.manager.screen.setLinkListener(this);
        this.manager.screen.setContent(resultText);
        this.manager.screen.invalidate();
      }
    }
    catch (OutOfMemoryError e)
    {
      // An OutOfMemoryError anywhere in the check, for instance when allocating the body buffer,
      // gets the out-of-memory message and code 2.
      message = Localization.getString("shdd.out_of_memory");
      errorCode = 2;
    }
    catch (IOException e)
    {
      message = Localization.getString("shdd.error.failed_to_connect");
      errorCode = 1;
    }
    catch (SecurityException e)
    {
      message = Localization.getString("shdd.error.failed_to_connect");
      errorCode = 1;
    }
    catch (InvalidRecordIDException e)
    {
      // The specific record-store exceptions are caught before RecordStoreException, their
      // superclass; Java rejects a subclass catch placed after it.
      message = Localization.getString("shdd.error.cant_write_to_storage");
      errorCode = 2;
    }
    catch (RecordStoreNotFoundException e)
    {
      message = Localization.getString("shdd.error.cant_write_to_storage");
      errorCode = 2;
    }
    catch (RecordStoreException e)
    {
      message = Localization.getString("shdd.error.cant_write_to_storage");
      errorCode = 2;
    }
    finally
    {
      try
      {
        if (in != null) {
          // Errors while closing are only printed, so they never replace the message set above.
          in.close();
        }
        if (connection != null) {
          connection.close();
        }
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      animation = this.manager.getAnimation();
      animation.setVisible(false);
      // The animation is hidden even when run returned early on a stop.
      animation.pause();
    }
    MenuItem stopItem = (MenuItem)this.manager.getCommand(4);
    MenuItem cancelItem = (MenuItem)this.manager.getCommand(15);
    MenuItem.detach(stopItem, this.commandBar);
    MenuItem.detach(cancelItem, this.commandBar);
    // Command 15 replaces command 4 once the check ends, whether it succeeded or failed.
    MenuItem.attach(cancelItem, this.commandBar);
    this.commandBar.invalidate();
    // An error is reported only while the panel is still current and visible: code 1 (network or
    // security) executes command 16, and code 2 (memory or storage) executes command 17.
    if ((this.manager.screen.getCurrent() == this) && (isVisible()) && (message != null))
    {
      AppStateStore.setMessageText(message);
      AppStateStore.setMessageTitle(Localization.getString("shdd.error"));
      if (errorCode == 1) {
        this.manager.executeCommandById(16);
      } else {
        this.manager.executeCommandById(17);
      }
    }
  }
  
  private boolean readBody(byte[] body, InputStream in)
    throws IOException
  {
    // The total is formatted once; after each chunk the label shows the bytes received so far
    // followed by this total.
    String totalText = " (" + CatalogStore.formatSize(body.length) + ")";
    int count;
    int received=0;
    int offset=0;
    // Reads in 1 KB chunks, updating the progress text after each one.
    while ((count = in.read(body, offset, Math.min(body.length - offset, 1024))) != -1)
    {
      // Reads at most 1024 bytes at a time and never past the buffer: 2500 bytes arrive in reads
      // of up to 1024, 1024 and 452.
      offset += count;
      received += count;
      
      this.progressLabel.setText(CatalogStore.formatSize(received) + totalText);
      this.progressLabel.invalidate();
      // The full-buffer check comes before the stop check, so a stop after the last chunk still
      // returns true; a zero-length body reads 0 bytes and breaks at once.
      if (offset >= body.length) {
        break;
      }
      if (this.worker.isStopped()) {
        return false;
      }
    }
    // If the stream ends before the buffer is full, false is returned, and run turns that into an
    // IOException.
    return offset == body.length;
  }
}
