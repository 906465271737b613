/*
 * Shows a confirmation prompt in the manager's shared screen, which also receives this panel's key
 * events, built from the localized template shdd.moveBaseToStorageConfirm with one placeholder
 * filled by a list of file names. The prompt is rebuilt on every onEnter, so it follows the
 * current AppConfig values. Command 43 sets loading index 2 and saves that loading state before
 * the panel hides; every other command only hides it.
 */
package unnamed;

import app.ui.Panel;
import app.ui.SoftKeyMenu;
import app.ui.controller.Command;
import app.ui.controller.UiNode;

public final class MoveBaseConfirmScreen extends Panel
  implements UiNode
{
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
  private SuggestionList confirmDialog;
  
  public MoveBaseConfirmScreen(MainMenu menu)
  {
    super(MainMenu.getScreen());
    setVisible(false);
    this.manager = menu;
    this.commandBar = new SoftKeyMenu(this, 36);
    this.commandBar.setListener(menu);
    this.commandBar.setAlignment((byte)-2);
    ScreenStyles.styleTitleBar(this.commandBar);
  }
  
  public final void onCommand(Command command)
  {
    // The cast requires every command passed here to be a MenuItem; any other type throws
    // ClassCastException.
    MenuItem item = (MenuItem)command;
    MenuItem.attach(item, this.commandBar);
  }
  
  public final void onEnter()
  {
    if (null == this.confirmDialog) {
      this.confirmDialog = new SuggestionList();
    }
    this.confirmDialog.clearItems();
    // Placeholder text: a newline, then prefix + dictCode + ".prc", then a newline and prefix +
    // dictId + ".prc" only when downloadUrl is non-empty, and a closing newline, so each name sits
    // on its own line.
    StringBuffer files = new StringBuffer();
    files.append('\n');
    files.append(AppStateStore.getEmptyText()).append(AppConfig.dictCode).append(".prc");
    if (AppConfig.downloadUrl.length() > 0) {
      files.append('\n').append(AppStateStore.getEmptyText()).append(AppConfig.dictId).append(".prc");
    }
    files.append('\n');
    String[] args = new String[1];
    args[0] = files.toString();
    String message = Localization.getString("shdd.moveBaseToStorageConfirm");
    message = Localization.fillPlaceholders(message, args);
    this.confirmDialog.addItem(message, (byte)0, false, false, 0, false, false, true, false, null, true);
    
    this.manager.screen.setTextWrapper((TextWrapper)null);
    this.manager.screen.setOwner(this);
    // There is no title label here, so the screen fills the panel down to the command bar, and no
    // link listener is set.
    this.manager.screen.setBounds(0, 0, getWidth(), getHeight() - this.commandBar.getBarHeight());
    this.manager.screen.setLinkListener((LinkListener)null);
    this.manager.screen.setContent(this.confirmDialog);
    
    this.commandBar.makeCurrent();
    setVisible(true);
    invalidate();
  }
  
  public final boolean canExecute(Command command)
  {
    if (command.getId() == 43)
    {
      AppStateStore.setLoadingIndex(2);
      AppStateStore.saveLoadingState();
    }
    this.manager.screen.setTextWrapper((TextWrapper)null);
    setVisible(false);
    return true;
  }
}
