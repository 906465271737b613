package unnamed;

import app.ui.Label;
import app.ui.Panel;
import app.ui.SoftKeyMenu;
import app.ui.StreamUtil;
import app.ui.controller.Command;
import app.ui.controller.UiNode;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

public final class AboutScreen2 extends Panel
  implements UiNode, LinkListener
{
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
  private Label messageLabel;
  private static SuggestionList dialog;
  private String url;
  
  public AboutScreen2(MainMenu paramMainMenu)
  {
    super(MainMenu.getScreen());
    setVisible(false);
    
    this.manager = paramMainMenu;
    this.commandBar = new SoftKeyMenu(this, 36);
    this.commandBar.setListener(paramMainMenu);
    this.commandBar.setAlignment((byte)-2);
    ScreenStyles.styleTitleBar(this.commandBar);
    

    this.messageLabel = new Label(this, 0, 0, this.width, 10, "");
    ScreenStyles.styleHighlight(this.messageLabel);
  }
  
  public final void onCommand(Command paramCommand2)
  {
    if ((paramCommand2 instanceof MenuItem))
    {
      MenuItem localMenuItem = (MenuItem)paramCommand2;
      MenuItem.attach(localMenuItem, this.commandBar);
    }
  }
  
  public final void onEnter()
  {
    this.messageLabel.setText(AppStateStore.getSearchText());
    this.manager.screen.setTextWrapper((TextWrapper)null);
    this.manager.screen.setOwner(this);
    this.manager.screen.setBounds(0, this.messageLabel.getY() + this.messageLabel.getHeight(), getWidth(), getHeight() - this.commandBar.getBarHeight() - this.messageLabel.getY() - this.messageLabel.getHeight());
    
    this.manager.screen.setLinkListener(this);
    if (!AppStateStore.isCatalogChanged())
    {
      if (null == dialog) {
        dialog = new SuggestionList();
      }
      dialog.clearItems();
      dialog.addItem(AppStateStore.getCurrentTitle(), (byte)0, false, false, 0, true, false, true, false, null, true);
      

      this.manager.screen.setContent(dialog);
    }
    else
    {
      this.manager.screen.setContent(AppStateStore.getCatalog());
    }
    this.commandBar.makeCurrent();
    setVisible(true);
    invalidate();
  }
  
  public final boolean canExecute(Command paramCommand2)
  {
    if (paramCommand2.getId() == 34)
    {
      try
      {
        MIDlet localMIDlet = (MIDlet)this.manager.getSlovoEd();
        localMIDlet.platformRequest(StreamUtil.urlEncode(this.url));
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
    setVisible(false);
    this.manager.screen.setTextWrapper((TextWrapper)null);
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
    this.url = null;
    if ((paramBoolean) && (paramString != null))
    {
      MenuItem.attach(localMenuItem, this.commandBar);
      this.url = paramString;
    }
    this.commandBar.invalidate();
  }
}
