/*
 * Shows the stored message title in a top label and the message body in the manager's shared
 * screen, which also receives every key event this panel gets. onEnter lays the screen out between
 * the label and the command bar. It fills the screen with the stored message page, or, when none
 * is set, with a one-item list holding the message text. Link handling takes two steps:
 * setPendingUrl keeps a URL and shows command 34 on the bar, and canExecute for command 34 hands
 * that URL, URL-encoded, to the platform.
 */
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
  private Label messageLabel;
  /**
   * Static, so one list is created lazily and shared by every instance; each onEnter clears it
   * before adding the current text.
   */
  private static SuggestionList dialog;
  private String url;
  
  public AboutScreen2(MainMenu menu)
  {
    super(MainMenu.getScreen());
    setVisible(false);
    
    this.manager = menu;
    this.commandBar = new SoftKeyMenu(this, 36);
    this.commandBar.setListener(menu);
    this.commandBar.setAlignment((byte)-2);
    ScreenStyles.styleTitleBar(this.commandBar);
    

    this.messageLabel = new Label(this, 0, 0, this.width, 10, "");
    ScreenStyles.styleHighlight(this.messageLabel);
  }
  
  public final void onCommand(Command command)
  {
    if ((command instanceof MenuItem))
    {
      MenuItem item = (MenuItem)command;
      MenuItem.attach(item, this.commandBar);
    }
  }
  
  public final void onEnter()
  {
    this.messageLabel.setText(AppStateStore.getMessageTitle());
    this.manager.screen.setTextWrapper((TextWrapper)null);
    this.manager.screen.setOwner(this);
    // The screen starts at the label's bottom edge and ends above the bar: a 320-pixel panel, a
    // label at y 0 of height 20 and a 30-pixel bar give y 20 and height 270.
    this.manager.screen.setBounds(0, this.messageLabel.getY() + this.messageLabel.getHeight(), getWidth(), getHeight() - this.commandBar.getBarHeight() - this.messageLabel.getY() - this.messageLabel.getHeight());
    
    this.manager.screen.setLinkListener(this);
    if (!AppStateStore.isMessagePageSet())
    {
      if (null == dialog) {
        dialog = new SuggestionList();
      }
      dialog.clearItems();
      dialog.addItem(AppStateStore.getMessageText(), (byte)0, false, false, 0, true, false, true, false, null, true);
      

      this.manager.screen.setContent(dialog);
    }
    else
    {
      this.manager.screen.setContent(AppStateStore.getMessagePage());
    }
    this.commandBar.makeCurrent();
    setVisible(true);
    invalidate();
  }
  
  public final boolean canExecute(Command command)
  {
    // If the platform request throws ConnectionNotFoundException or SecurityException, false is
    // returned and the panel stays visible; any other command hides it.
    if (command.getId() == 34)
    {
      try
      {
        MIDlet midlet = (MIDlet)this.manager.getSlovoEd();
        midlet.platformRequest(StreamUtil.urlEncode(this.url));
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
    setVisible(false);
    this.manager.screen.setTextWrapper((TextWrapper)null);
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
    // Detaching first and re-attaching only for a pending non-null URL keeps command 34 on the bar
    // exactly while url holds a value.
    MenuItem.detach(goItem, this.commandBar);
    this.url = null;
    if ((pending) && (url != null))
    {
      MenuItem.attach(goItem, this.commandBar);
      this.url = url;
    }
    this.commandBar.invalidate();
  }
}
