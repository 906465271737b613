/*
 * Lets the user pick the interface locale and whether the virtual keyboard is shown, using up to
 * two rows, each a caption field above an option picker. When only one locale exists, row 0 is
 * never built, its array slots stay null, and focus stays on row 1. Up and down move focus between
 * rows with wraparound, while left and right go to the focused picker. On command 39 the picks are
 * compared with AppStateStore and saved when changed, and a different language resets the manager;
 * any command hides the panel.
 */
package unnamed;

import app.ui.Label;
import app.ui.OptionPicker;
import app.ui.Panel;
import app.ui.SoftKeyMenu;
import app.ui.TextInputField;
import app.ui.controller.Command;
import app.ui.controller.UiNode;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public final class SettingsScreen extends Panel
  implements UiNode
{
  public final boolean handleKeyPress(int keyCode, int gameAction)
  {
    // Focus moves only when both rows exist; with a single locale, up and down fall through and
    // return true.
    if (!this.singleLocale) {
      if (gameAction == Canvas.DOWN)
      {
        this.focusIndex += 1;
        // Wraps around: with two rows, DOWN from row 1 gives 2, which resets to 0.
        if (this.focusIndex >= this.choiceGroups.length) {
          this.focusIndex = 0;
        }
        refreshSelection();
        invalidate();
        return false;
      }
      if (gameAction == Canvas.UP)
      {
        this.focusIndex -= 1;
        if (this.focusIndex < 0) {
          this.focusIndex = (this.choiceGroups.length - 1);
        }
        refreshSelection();
        invalidate();
        return false;
      }
    }
    if ((gameAction == Canvas.RIGHT) || (gameAction == Canvas.LEFT)) {
      return this.choiceGroups[this.focusIndex].handleKeyPress(keyCode, gameAction);
    }
    return true;
  }
  
  public final boolean handleKeyRelease(int keyCode, int gameAction)
  {
    return true;
  }
  
  public final boolean handleKeyRepeat(int keyCode, int gameAction)
  {
    if ((gameAction == Canvas.RIGHT) || (gameAction == Canvas.LEFT)) {
      return this.choiceGroups[this.focusIndex].handleKeyRepeat(keyCode, gameAction);
    }
    return true;
  }
  
  private void refreshSelection()
  {
    for (int i = 0; i < this.choiceGroups.length; i++) {
      if (this.choiceGroups[i] != null)
      {
        // Null slots, meaning the absent locale row, are skipped.
        ScreenStyles.styleField(this.choiceGroups[i], i == this.focusIndex, false);
        this.choiceGroups[i].onEnabledChanged(i == this.focusIndex);
      }
    }
  }
  
  private MainMenu manager = null;
  private SoftKeyMenu commandBar;
  private boolean singleLocale;
  private int focusIndex;
  /**
   * Three parallel arrays indexed by row: 0 is the locale row, 1 the keyboard row.
   */
  private TextInputField[] labels = new TextInputField[2];
  private OptionPicker[] choiceGroups = new OptionPicker[2];
  private Vector[] optionLists = new Vector[2];
  
  public SettingsScreen(MainMenu menu)
  {
    super(MainMenu.getScreen());
    this.singleLocale = (Localization.getLocales().length == 1);
    setVisible(false);
    this.manager = menu;
    this.commandBar = new SoftKeyMenu(this, 36);
    this.commandBar.setListener(menu);
    this.commandBar.setAlignment((byte)-2);
    ScreenStyles.styleTitleBar(this.commandBar);
    Label titleLabel = new Label(this, 0, 0, getWidth(), 10, Localization.getString("shdd.settings"));
    
    ScreenStyles.styleHighlight(titleLabel);
    this.focusIndex = 0;
    // With a single locale the locale row (index 0) is left out.
    for (int i = this.singleLocale ? 1 : 0; i < this.choiceGroups.length; i++)
    {
      int j = this.singleLocale ? i - 1 : i;
      // These y positions are provisional; the loop after this one sets the final bounds.
      this.labels[i] = new TextInputField(this, 10, 10 + j * 80, getWidth() - 20, 10, "");
      
      this.choiceGroups[i] = new OptionPicker(this, 10, 40 + j * 80, getWidth() - 20, 10, 2);
      
      this.optionLists[i] = new Vector(2);
      this.choiceGroups[i].setOptions(this.optionLists[i]);
      Language[] locales;
      if (i == 0)
      {
        locales = Localization.getLocales();
        this.labels[i].setText(Localization.getString("shdd.settings.locale"));
        
        // Locale option 0 is automatic detection, so locale k sits at picker index k + 1.
        this.optionLists[i].addElement(Localization.getString("shdd.settings.locale.auto"));
        if (AppStateStore.isLanguageChecked()) {
          this.choiceGroups[i].selectIndex(0);
        }
        for (int k = 0; k < locales.length; k++)
        {
          this.optionLists[i].addElement(locales[k].getNativeName());
          if (!AppStateStore.isLanguageChecked()) {
            if (locales[k].sameAs(Localization.getCurrentLocale())) {
              this.choiceGroups[i].selectIndex(k + 1);
            }
          }
        }
      }
      else if (i == 1)
      {
        this.labels[i].setText(Localization.getString("shdd.virtual.keyboard"));
        
        this.optionLists[i].addElement(Localization.getString("shdd.on"));
        this.optionLists[i].addElement(Localization.getString("shdd.off"));
        // Option 0 means shown, option 1 hidden.
        this.choiceGroups[i].selectIndex(AppStateStore.isKeyboardShown() ? 0 : 1);
      }
      ScreenStyles.styleButton(this.labels[i]);
      ScreenStyles.styleField(this.choiceGroups[i], i == this.focusIndex, true);
    }
    // The side margin is one thirtieth of the shared page size, e.g. 8 for 240.
    int margin = SlovoEd.pageSize / 30;
    // Heights come from whichever row exists, which is row 1 when the locale row was left out.
    int labelHeight = this.labels[0] != null ? this.labels[0].getHeight() : this.labels[1].getHeight();
    int pickerHeight = this.choiceGroups[0] != null ? this.choiceGroups[0].getHeight() : this.choiceGroups[1].getHeight();
    int titleGap = titleLabel.getHeight();
    // Each row is caption, a 2-pixel gap, then picker, with rowHeight = labelHeight + 2 *
    // pickerHeight; titleGap equals the title height. With a title at y 0 of height 20 and
    // captions and pickers 20 high, row position 1 has its caption at 0 + 20 + 20 + 60 = 100 and
    // its picker at 122.
    int rowHeight = labelHeight + 2 * pickerHeight;
    for (int row = this.singleLocale ? 1 : 0; row < this.labels.length; row++)
    {
      int position = this.singleLocale ? row - 1 : row;
      this.labels[row].setBounds(margin, titleLabel.getY() + titleLabel.getHeight() + titleGap + position * rowHeight, this.width - margin * 2, labelHeight);
      
      this.choiceGroups[row].setBounds(margin, titleLabel.getY() + titleLabel.getHeight() + titleGap + labelHeight + 2 + position * rowHeight, this.width - margin * 2, pickerHeight);
    }
  }
  
  public final void onCommand(Command command)
  {
    MenuItem item = (MenuItem)command;
    MenuItem.attach(item, this.commandBar);
  }
  
  public final void onEnter()
  {
    // Focus resets to the first existing row and the pickers are re-synced with stored state, so
    // picks left unsaved last time are dropped.
    this.focusIndex = 0;
    if (this.singleLocale) {
      this.focusIndex += 1;
    }
    refreshSelection();
    if (!this.singleLocale) {
      if (!AppStateStore.isLanguageChecked())
      {
        Language[] locales = Localization.getLocales();
        for (int i = 0; i < locales.length; i++) {
          if (locales[i].sameAs(Localization.getCurrentLocale()))
          {
            this.choiceGroups[0].selectIndex(i + 1);
            break;
          }
        }
      }
      else
      {
        this.choiceGroups[0].selectIndex(0);
      }
    }
    this.choiceGroups[1].selectIndex(AppStateStore.isKeyboardShown() ? 0 : 1);
    this.commandBar.makeCurrent();
    setVisible(true);
    invalidate();
  }
  
  public final boolean canExecute(Command command)
  {
    if (command.getId() == 39)
    {
      boolean changed = false;
      Language language = null;
      if (!this.singleLocale)
      {
        boolean bool;
        // Option 0 means "detect automatically".
        if (this.choiceGroups[0].getSelectedIndex() == 0)
        {
          bool = true;
          Localization.detectLocale();
          language = Localization.getCurrentLocale();
        }
        else
        {
          bool = false;
          // Picker index n maps back to locale n - 1, undoing the offset of the automatic option.
          language = Localization.getLocales()[(this.choiceGroups[0].getSelectedIndex() - 1)];
        }
        if (bool != AppStateStore.isLanguageChecked())
        {
          AppStateStore.setLanguageChecked(bool);
          changed = true;
        }
      }
      boolean bool = this.choiceGroups[1].getSelectedIndex() == 0;
      if (AppStateStore.isKeyboardShown() != bool)
      {
        AppStateStore.setKeyboardShown(bool);
        changed = true;
      }
      // The automatic-locale flag and the keyboard flag share one save.
      if (changed) {
        AppStateStore.saveState();
      }
      // This runs even when nothing above changed: the automatic option detects the locale, and
      // the result may differ from the stored language.
      if ((!this.singleLocale) && 
        (!AppStateStore.getLanguage().sameAs(language)))
      {
        AppStateStore.setLanguage(language);
        AppStateStore.saveState();
        Localization.setCurrentLocale(language);
        this.manager.reset();
      }
    }
    setVisible(false);
    invalidate();
    return true;
  }
}
