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
  private Label statusLabel;
  private Label progressLabel;
  public final boolean handleKeyPress(int paramInt1, int paramInt2)
  {
    return this.manager.screen.handleKeyPress(paramInt1, paramInt2);
  }
  public final boolean handleKeyRelease(int paramInt1, int paramInt2)
  {
    return this.manager.screen.handleKeyRelease(paramInt1, paramInt2);
  }
  public final boolean handleKeyRepeat(int paramInt1, int paramInt2)
  {
    return this.manager.screen.handleKeyRepeat(paramInt1, paramInt2);
  }
  private MainMenu manager = null;
  private SoftKeyMenu commandBar;
  private LoopThread worker;
  private String downloadUrl;
  
  public UpdateCheckScreen(MainMenu paramMainMenu)
  {
    super(MainMenu.getScreen());
    setVisible(false);
    this.manager = paramMainMenu;
    this.commandBar = new SoftKeyMenu(this, 36);
    this.commandBar.setListener(paramMainMenu);
    this.commandBar.setAlignment((byte)-2);
    ScreenStyles.styleTitleBar(this.commandBar);
    this.statusLabel = new Label(this, 0, 0, this.width, 10, "");
    ScreenStyles.styleHighlight(this.statusLabel);
    this.progressLabel = new Label(this, 0, 0, this.width, 10, "");
    ScreenStyles.styleLabel(this.progressLabel);
    this.worker = new LoopThread();
    this.worker.setTask(this);
  }
  
  public final void onCommand(Command paramCommand2) {}
  
  public final void onEnter()
  {
    SuggestionList localSuggestionList = new SuggestionList();
    localSuggestionList.addItem(Localization.getString("shdd.network_phase_1"), (byte)1, true, false, 0, true, false, true, false, null, true);
    this.manager.screen.setTextWrapper((TextWrapper)null);
    this.manager.screen.setOwner(this);
    this.manager.screen.setBounds(0, 0, getWidth(), getHeight());
    this.manager.screen.setLinkListener((LinkListener)null);
    this.manager.screen.setContent(localSuggestionList);
    int i = this.manager.screen.getContentHeight();
    this.manager.screen.setBounds(0, this.statusLabel.getY() + this.statusLabel.getHeight(), getWidth(), i);
    this.progressLabel.setVisible(false);
    MenuItem localMenuItem1 = (MenuItem)this.manager.getCommand((int)4);
    MenuItem localMenuItem2 = (MenuItem)this.manager.getCommand((int)34);
    MenuItem localMenuItem3 = (MenuItem)this.manager.getCommand((int)15);
    MenuItem.detach(localMenuItem1, this.commandBar);
    MenuItem.detach(localMenuItem2, this.commandBar);
    MenuItem.detach(localMenuItem3, this.commandBar);
    MenuItem.attach(localMenuItem1, this.commandBar);
    this.statusLabel.setText(Localization.getString("IDS_MENU_CHECK_UPDATES"));
    this.commandBar.makeCurrent();
    setVisible(true);
    invalidate();
    this.worker.start();
  }
  
  public final boolean canExecute(Command paramCommand2)
  {
    MIDlet localMIDlet;
    if (paramCommand2.getId() == 4)
    {
      this.worker.stop();
    }
    else
    {
      if ((paramCommand2.getId() == 34) && (this.downloadUrl != null))
      {
        try
        {
          localMIDlet = (MIDlet)this.manager.getSlovoEd();
          localMIDlet.platformRequest(StreamUtil.urlEncode(this.downloadUrl));
          return true;
        }
        catch (ConnectionNotFoundException localConnectionNotFoundException)
        {
          localConnectionNotFoundException.printStackTrace();
          return false;
        }
        catch (SecurityException localSecurityException)
        {
          localSecurityException.printStackTrace();
          return false;
        }
      }
    }
    setVisible(false);
    this.manager.screen.setTextWrapper((TextWrapper)null);
    this.manager.screen.setLinkListener((LinkListener)null);
    return true;
  }
  
  public final void onUrlSelected(String paramString)
  {
    if (paramString != null) {
      this.manager.executeCommandById(34);
    }
  }
  
  public final void setPendingUrl(boolean paramBoolean, String paramString)
  {
    MenuItem localMenuItem = (MenuItem)this.manager.getCommand((int)34);
    MenuItem.detach(localMenuItem, this.commandBar);
    this.downloadUrl = null;
    if ((paramBoolean) && (paramString != null))
    {
      MenuItem.attach(localMenuItem, this.commandBar);
      this.downloadUrl = paramString;
    }
    this.commandBar.invalidate();
  }
  
  public final void run()
  {
    String url = "http://updates.example/fcgid/sou.fcg?protocol=4&shell_id=4838&brand_mod=common&catalog_id=96&catalog_ver=" + AppStateStore.getRepeatCount() + "&compress=0";
    String developmentName = ((MIDlet)this.manager.getSlovoEd()).getAppProperty("shdd.sou.development");
    if (developmentName != null) {
      url = url + "&development=1";
    }
    HttpConnection localHttpConnection = null;
    InputStream localInputStream = null;
    int errorCode = 0;
    FrameAnimator localFrameAnimator = this.manager.getAnimation();
    localFrameAnimator.setParent(this);
    localFrameAnimator.setPosition((this.width - localFrameAnimator.getWidth()) / 2, (this.height - localFrameAnimator.getHeight()) / 2);
    localFrameAnimator.setVisible(true);
    localFrameAnimator.stop();
    String message = null;
    try
    {
      localHttpConnection = (HttpConnection)Connector.open(StreamUtil.urlEncode(url));
      // Redirects are followed by hand.
      while ((localHttpConnection.getResponseCode() == 301) || (localHttpConnection.getResponseCode() == 302))
      {
        String str = localHttpConnection.getHeaderField("location");
        if (str == null) {
          str = localHttpConnection.getHeaderField("Location");
        }
        if (str == null) {
          throw new IOException("wrong redirect response!");
        }
        if ((str.startsWith("/")) || (str.startsWith("\\"))) {
          str = localHttpConnection.getHost() + str;
        }
        if (!str.startsWith("http://")) {
          str = "http://" + str;
        }
        localHttpConnection.close();
        localHttpConnection = (HttpConnection)Connector.open(str);
      }
      if (localHttpConnection.getResponseCode() != 200) {
        throw new IOException();
      }
      localInputStream = localHttpConnection.openInputStream();
      SuggestionList localSuggestionList = new SuggestionList();
      localSuggestionList.addItem(Localization.getString("IDS_STATUS_CHECK_UPDATE_IN_PROGRESS"), (byte)1, true, false, 0, true, false, true, false, null, true);
      if (this.worker.isStopped()) {
        return;
      }
      if ((this.manager.screen.getCurrent() == this) && (isVisible()))
      {
        this.manager.screen.setContent(localSuggestionList);
        int i = this.manager.screen.getContentHeight();
        
        this.manager.screen.setBounds(0, this.statusLabel.getY() + this.statusLabel.getHeight(), getWidth(), i);
        this.progressLabel.setText("");
        this.progressLabel.setPosition(0, this.manager.screen.getY() + this.manager.screen.getHeight() + 3);
        this.progressLabel.setVisible(true);
      }
      this.manager.screen.invalidate();
      int j = (int)localHttpConnection.getLength();
      if (j < 0) {
        throw new IOException();
      }
      byte[]  arrayOfByte = new byte[j];
      boolean complete = readBody(arrayOfByte, localInputStream);
      if (this.worker.isStopped()) {
        return;
      }
      if (!complete) {
        throw new IOException("connection closed before the whole catalog came");
      }
      Lexicon localCatalog = new Lexicon();
      CatalogStore.parseCatalog(new ByteArrayInputStream(arrayOfByte), localCatalog);
      if (localCatalog.dictionaries.size() != 0)
      {
        RecordStore localRecordStore1 = RecordStore.openRecordStore("shddLangenscheidtCatalog", true);
        try
        {
          ByteArrayOutputStream localByteArrayOutputStream1 = new ByteArrayOutputStream();
          DataOutputStream localDataOutputStream1 = new DataOutputStream(localByteArrayOutputStream1);
          
          localCatalog.write(localDataOutputStream1);
          
          byte[] arrayOfByte1 = localByteArrayOutputStream1.toByteArray();
          
          localDataOutputStream1.close();
          localByteArrayOutputStream1.close();
          if (localRecordStore1.getNumRecords() > 0) {
            localRecordStore1.setRecord(1, arrayOfByte1, 0, arrayOfByte1.length);
          } else {
            localRecordStore1.addRecord(arrayOfByte1, 0, arrayOfByte1.length);
          }
        }
        finally
        {
          localRecordStore1.closeRecordStore();
        }
        AppStateStore.setRepeatCount(localCatalog.version);
        AppStateStore.setRetryLimit(localCatalog.dictionaries.size());
        AppStateStore.saveState();
      }
      else if ((localCatalog.description != null) || (localCatalog.changes != null) || (localCatalog.conditions != null))
      {
        // Only the texts came back: merge them into the stored catalog.
        Lexicon localCatalog1 = CatalogStore.loadCatalog();
        if (localCatalog1 != null)
        {
          localCatalog1.changes = localCatalog.changes;
          localCatalog1.conditions = localCatalog.conditions;
          localCatalog1.description = localCatalog.description;
          localCatalog = localCatalog1;
        }
        RecordStore localRecordStore3 = RecordStore.openRecordStore("shddLangenscheidtCatalog", true);
        try
        {
          ByteArrayOutputStream localByteArrayOutputStream3 = new ByteArrayOutputStream();
          DataOutputStream localDataOutputStream3 = new DataOutputStream(localByteArrayOutputStream3);
          
          localCatalog.write(localDataOutputStream3);
          
          byte[] arrayOfByte3 = localByteArrayOutputStream3.toByteArray();
          
          localDataOutputStream3.close();
          localByteArrayOutputStream3.close();
          
          if (localRecordStore3.getNumRecords() > 0) {
            localRecordStore3.setRecord(1, arrayOfByte3, 0, arrayOfByte3.length);
          } else {
            localRecordStore3.addRecord(arrayOfByte3, 0, arrayOfByte3.length);
          }
        }
        finally
        {
          localRecordStore3.closeRecordStore();
        }
        AppStateStore.setRetryLimit(localCatalog.dictionaries.size());
        AppStateStore.saveState();
      }
      else
      {
        localCatalog = CatalogStore.loadCatalog();
      }
      DictionaryInfo localObject1 = null;
      if (localCatalog != null)
      {
        MIDlet localMIDlet = (MIDlet)this.manager.getSlovoEd();
        String localObject2 = localMIDlet.getAppProperty("shdd.sou.updated");
        // The last entry for this build's version decides whether an update is offered.
        for (int k = localCatalog.dictionaries.size() - 1; k >= 0; k--)
        {
          DictionaryInfo localDictionaryInfo = (DictionaryInfo)localCatalog.dictionaries.elementAt(k);
          if (localDictionaryInfo.id == AppConfig.productId)
          {
            if (!localDictionaryInfo.updated.equals("2010-06-28"))
            {
              localObject1 = localDictionaryInfo;
            }
            else if ((localObject2 != null) && (!localDictionaryInfo.updated.equals(localObject2)))
            {
              localObject1 = localDictionaryInfo;
              break;
            }
            break;
          }
        }
      }
      SuggestionList localSuggestionList1 = new SuggestionList();
      if (localObject1 != null)
      {
        if ((localCatalog != null) && (localCatalog.catalogDescription != null) && (localCatalog.catalogDescription.trim().length() > 2)) {
          localSuggestionList1.addItem(localCatalog.catalogDescription, (byte)2, false, false, 0, true, false, false, false, null, true);
        }
        if ((localCatalog.description != null) && (localCatalog.description.length() > 2))
        {
          if (localSuggestionList1.blocks.size() > 0) {
            localSuggestionList1.addItem("", (byte)2, false, false, 0, true, false, false, false, null, false);
          }
          localSuggestionList1.addItem(Localization.getString("IDS_DESCRIPTION_STR"), (byte)2, true, false, 0, true, false, false, false, null, true);
          
          localSuggestionList1.addItem(localCatalog.description, (byte)2, false, false, 0, true, false, false, false, null, true);
        }
        if ((localCatalog.changes != null) && (localCatalog.changes.length() > 2))
        {
          if (localSuggestionList1.blocks.size() > 0) {
            localSuggestionList1.addItem("", (byte)2, false, false, 0, true, false, false, false, null, false);
          }
          localSuggestionList1.addItem(Localization.getString("IDS_CANGES_STR"), (byte)2, true, false, 0, true, false, false, false, null, true);
          
          localSuggestionList1.addItem(localCatalog.changes, (byte)2, false, false, 0, true, false, false, false, null, true);
        }
        if ((localCatalog.conditions != null) && (localCatalog.conditions.length() > 2))
        {
          if (localSuggestionList1.blocks.size() > 0) {
            localSuggestionList1.addItem("", (byte)2, false, false, 0, true, false, false, false, null, false);
          }
          localSuggestionList1.addItem(Localization.getString("IDS_CONDITION_STR"), (byte)2, true, false, 0, true, false, false, false, null, true);
          
          localSuggestionList1.addItem(localCatalog.conditions, (byte)2, false, false, 0, true, false, false, false, null, true);
        }
        if (localSuggestionList1.blocks.size() > 0) {
          localSuggestionList1.addItem("", (byte)0, false, false, 0, true, false, false, false, null, false);
        }
        String str2 = Localization.getCurrentLocale().getEnglishName();
        localSuggestionList1.addItem(localObject1.getTranslation(str2), (byte)2, false, false, 255, true, true, false, true, localObject1.url, true);
        
        localSuggestionList1.addItem(" (" + CatalogStore.formatSize(localObject1.size) + ").", (byte)2, false, false, 0, false, false, false, false, null, true);
      }
      if (localSuggestionList1.blocks.size() < 1) {
        localSuggestionList1.addItem(Localization.getString("IDS_MSG_USE_NEWEST_VERSION"), (byte)2, false, false, 0, true, false, false, false, null, true);
      }
      if (this.worker.isStopped()) {
        return;
      }
      if ((this.manager.screen.getCurrent() == this) && (isVisible()))
      {
        this.progressLabel.setVisible(false);
        this.manager.screen.setBounds(0, this.statusLabel.getY() + this.statusLabel.getHeight(), this.width, this.height - (this.statusLabel.getY() + this.statusLabel.getHeight()) - this.commandBar.getBarHeight());
        this.manager.screen.setLinkListener(this);
        this.manager.screen.setContent(localSuggestionList1);
        this.manager.screen.invalidate();
      }
    }
    catch (OutOfMemoryError localOutOfMemoryError)
    {
      message = Localization.getString("shdd.out_of_memory");
      errorCode = 2;
    }
    catch (IOException localIOException)
    {
      message = Localization.getString("shdd.error.failed_to_connect");
      errorCode = 1;
    }
    catch (SecurityException localSecurityException)
    {
      message = Localization.getString("shdd.error.failed_to_connect");
      errorCode = 1;
    }
    catch (InvalidRecordIDException localInvalidRecordIDException)
    {
      message = Localization.getString("shdd.error.cant_write_to_storage");
      errorCode = 2;
    }
    catch (RecordStoreNotFoundException localRecordStoreNotFoundException)
    {
      message = Localization.getString("shdd.error.cant_write_to_storage");
      errorCode = 2;
    }
    catch (RecordStoreException localRecordStoreException)
    {
      message = Localization.getString("shdd.error.cant_write_to_storage");
      errorCode = 2;
    }
    finally
    {
      try
      {
        if (localInputStream != null) {
          localInputStream.close();
        }
        if (localHttpConnection != null) {
          localHttpConnection.close();
        }
      }
      catch (IOException localIOException4)
      {
        localIOException4.printStackTrace();
      }
      localFrameAnimator = this.manager.getAnimation();
      localFrameAnimator.setVisible(false);
      localFrameAnimator.pause();
    }
    MenuItem localMenuItem1 = (MenuItem)this.manager.getCommand((int)4);
    MenuItem localMenuItem2 = (MenuItem)this.manager.getCommand((int)15);
    MenuItem.detach(localMenuItem1, this.commandBar);
    MenuItem.detach(localMenuItem2, this.commandBar);
    MenuItem.attach(localMenuItem2, this.commandBar);
    this.commandBar.invalidate();
    if ((this.manager.screen.getCurrent() == this) && (isVisible()) && (message != null))
    {
      AppStateStore.setCurrentTitle(message);
      AppStateStore.setSearchText(Localization.getString("shdd.error"));
      if (errorCode == 1) {
        this.manager.executeCommandById(16);
      } else {
        this.manager.executeCommandById(17);
      }
    }
  }
  
  private boolean readBody(byte[] paramArrayOfByte, InputStream paramInputStream)
    throws IOException
  {
    String str = " (" + CatalogStore.formatSize(paramArrayOfByte.length) + ")";
    int k;
    int m=0;
    int l=0;
    // Reads in 1 KB chunks, updating the progress text after each one.
    while ((k = paramInputStream.read(paramArrayOfByte, l, Math.min(paramArrayOfByte.length - l, 1024))) != -1)
    {
      l += k;
      m += k;
      
      this.progressLabel.setText(CatalogStore.formatSize(m) + str);
      this.progressLabel.invalidate();
      if (l >= paramArrayOfByte.length) {
        break;
      }
      if (this.worker.isStopped()) {
        return false;
      }
    }
    return l == paramArrayOfByte.length;
  }
}
