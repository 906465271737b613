package unnamed;

import app.ui.Panel;
import app.ui.SoftKeyMenu;
import app.ui.controller.Command;
import app.ui.controller.UiNode;

public final class MoveBaseConfirmScreen extends Panel
  implements UiNode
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
  private SuggestionList confirmDialog;
  
  public MoveBaseConfirmScreen(MainMenu paramMainMenu)
  {
    super(MainMenu.getScreen());
    setVisible(false);
    this.manager = paramMainMenu;
    this.commandBar = new SoftKeyMenu(this, 36);
    this.commandBar.setListener(paramMainMenu);
    this.commandBar.setAlignment((byte)-2);
    ScreenStyles.styleTitleBar(this.commandBar);
  }
  
  public final void onCommand(Command paramCommand2)
  {
    MenuItem localMenuItem = (MenuItem)paramCommand2;
    MenuItem.attach(localMenuItem, this.commandBar);
  }
  
  public final void onEnter()
  {
    if (null == this.confirmDialog) {
      this.confirmDialog = new SuggestionList();
    }
    this.confirmDialog.clearItems();
    StringBuffer localStringBuffer = new StringBuffer();
    localStringBuffer.append('\n');
    localStringBuffer.append(AppStateStore.getEmptyText()).append(AppConfig.dictCode).append(".prc");
    if (AppConfig.downloadUrl.length() > 0) {
      localStringBuffer.append('\n').append(AppStateStore.getEmptyText()).append(AppConfig.dictId).append(".prc");
    }
    localStringBuffer.append('\n');
    String[] arrayOfString = new String[1];
    arrayOfString[0] = localStringBuffer.toString();
    String str = Localization.getString("shdd.moveBaseToStorageConfirm");
    str = Localization.fillPlaceholders(str, arrayOfString);
    this.confirmDialog.addItem(str, (byte)0, false, false, 0, false, false, true, false, null, true);
    
    this.manager.screen.setTextWrapper((TextWrapper)null);
    this.manager.screen.setOwner(this);
    this.manager.screen.setBounds(0, 0, getWidth(), getHeight() - this.commandBar.getBarHeight());
    this.manager.screen.setLinkListener((LinkListener)null);
    this.manager.screen.setContent(this.confirmDialog);
    
    this.commandBar.makeCurrent();
    setVisible(true);
    invalidate();
  }
  
  public final boolean canExecute(Command paramCommand2)
  {
    if (paramCommand2.getId() == 43)
    {
      AppStateStore.setLoadingIndex(2);
      AppStateStore.saveLoadingState();
    }
    this.manager.screen.setTextWrapper((TextWrapper)null);
    setVisible(false);
    return true;
  }
}
