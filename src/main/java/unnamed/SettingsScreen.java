package unnamed;

import app.ui.Label;
import app.ui.OptionPicker;
import app.ui.Panel;
import app.ui.SoftKeyMenu;
import app.ui.TextInputField;
import app.ui.controller.Command;
import app.ui.controller.UiNode;
import java.util.Vector;

public final class SettingsScreen extends Panel
  implements UiNode
{
  public final boolean handleKeyPress(int paramInt1, int paramInt2)
  {
    if (!this.singleLocale) {
      if (paramInt2 == 6)
      {
        this.focusIndex += 1;
        if (this.focusIndex >= this.choiceGroups.length) {
          this.focusIndex = 0;
        }
        refreshSelection();
        invalidate();
        return false;
      }
      if (paramInt2 == 1)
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
    if ((paramInt2 == 5) || (paramInt2 == 2)) {
      return this.choiceGroups[this.focusIndex].handleKeyPress(paramInt1, paramInt2);
    }
    return true;
  }
  
  public final boolean handleKeyRelease(int paramInt1, int paramInt2)
  {
    return true;
  }
  
  public final boolean handleKeyRepeat(int paramInt1, int paramInt2)
  {
    if ((paramInt2 == 5) || (paramInt2 == 2)) {
      return this.choiceGroups[this.focusIndex].handleKeyRepeat(paramInt1, paramInt2);
    }
    return true;
  }
  
  private void refreshSelection()
  {
    for (int i = 0; i < this.choiceGroups.length; i++) {
      if (this.choiceGroups[i] != null)
      {
        ScreenStyles.styleField(this.choiceGroups[i], i == this.focusIndex, false);
        this.choiceGroups[i].onEnabledChanged(i == this.focusIndex);
      }
    }
  }
  
  private MainMenu manager = null;
  private SoftKeyMenu commandBar;
  private boolean singleLocale;
  private int focusIndex;
  private TextInputField[] labels = new TextInputField[2];
  private OptionPicker[] choiceGroups = new OptionPicker[2];
  private Vector[] optionLists = new Vector[2];
  
  public SettingsScreen(MainMenu paramMainMenu)
  {
    super(MainMenu.getScreen());
    this.singleLocale = (Localization.getLocales().length == 1);
    setVisible(false);
    this.manager = paramMainMenu;
    this.commandBar = new SoftKeyMenu(this, 36);
    this.commandBar.setListener(paramMainMenu);
    this.commandBar.setAlignment((byte)-2);
    ScreenStyles.styleTitleBar(this.commandBar);
    Label localLabel = new Label(this, 0, 0, getWidth(), 10, Localization.getString("shdd.settings"));
    
    ScreenStyles.styleHighlight(localLabel);
    this.focusIndex = 0;
    // With a single locale the locale row (index 0) is left out.
    for (int i = this.singleLocale ? 1 : 0; i < this.choiceGroups.length; i++)
    {
      int j = this.singleLocale ? i - 1 : i;
      this.labels[i] = new TextInputField(this, 10, 10 + j * 80, getWidth() - 20, 10, "");
      
      this.choiceGroups[i] = new OptionPicker(this, 10, 40 + j * 80, getWidth() - 20, 10, 2);
      
      this.optionLists[i] = new Vector(2);
      this.choiceGroups[i].setOptions(this.optionLists[i]);
      Language[] arrayOfLanguage1;
      if (i == 0)
      {
        arrayOfLanguage1 = Localization.getLocales();
        this.labels[i].setText(Localization.getString("shdd.settings.locale"));
        
        this.optionLists[i].addElement(Localization.getString("shdd.settings.locale.auto"));
        if (AppStateStore.isLanguageChecked()) {
          this.choiceGroups[i].selectIndex(0);
        }
        for (int k = 0; k < arrayOfLanguage1.length; k++)
        {
          this.optionLists[i].addElement(arrayOfLanguage1[k].getNativeName());
          if (!AppStateStore.isLanguageChecked()) {
            if (arrayOfLanguage1[k].sameAs(Localization.getCurrentLocale())) {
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
        this.choiceGroups[i].selectIndex(AppStateStore.isVibrateEnabled() ? 0 : 1);
      }
      ScreenStyles.styleButton(this.labels[i]);
      ScreenStyles.styleField(this.choiceGroups[i], i == this.focusIndex, true);
    }
    int i = SlovoEd.pageSize / 30;
    int m = this.labels[0] != null ? this.labels[0].getHeight() : this.labels[1].getHeight();
    int n = this.choiceGroups[0] != null ? this.choiceGroups[0].getHeight() : this.choiceGroups[1].getHeight();
    int i1 = localLabel.getHeight();
    int i2 = m + 2 * n;
    for (int i3 = this.singleLocale ? 1 : 0; i3 < this.labels.length; i3++)
    {
      int i4 = this.singleLocale ? i3 - 1 : i3;
      this.labels[i3].setBounds(i, localLabel.getY() + localLabel.getHeight() + i1 + i4 * i2, this.width - i * 2, m);
      
      this.choiceGroups[i3].setBounds(i, localLabel.getY() + localLabel.getHeight() + i1 + m + 2 + i4 * i2, this.width - i * 2, n);
    }
  }
  
  public final void onCommand(Command paramCommand2)
  {
    MenuItem localMenuItem = (MenuItem)paramCommand2;
    MenuItem.attach(localMenuItem, this.commandBar);
  }
  
  public final void onEnter()
  {
    this.focusIndex = 0;
    if (this.singleLocale) {
      this.focusIndex += 1;
    }
    refreshSelection();
    if (!this.singleLocale) {
      if (!AppStateStore.isLanguageChecked())
      {
        Language[] arrayOfLanguage = Localization.getLocales();
        for (int i = 0; i < arrayOfLanguage.length; i++) {
          if (arrayOfLanguage[i].sameAs(Localization.getCurrentLocale()))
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
    this.choiceGroups[1].selectIndex(AppStateStore.isVibrateEnabled() ? 0 : 1);
    this.commandBar.makeCurrent();
    setVisible(true);
    invalidate();
  }
  
  public final boolean canExecute(Command paramCommand2)
  {
    if (paramCommand2.getId() == 39)
    {
      boolean changed = false;
      Language localLanguage = null;
      if (!this.singleLocale)
      {
        boolean bool;
        // Option 0 means "detect automatically".
        if (this.choiceGroups[0].getSelectedIndex() == 0)
        {
          bool = true;
          Localization.detectLocale();
          localLanguage = Localization.getCurrentLocale();
        }
        else
        {
          bool = false;
          localLanguage = Localization.getLocales()[(this.choiceGroups[0].getSelectedIndex() - 1)];
        }
        if (bool != AppStateStore.isLanguageChecked())
        {
          AppStateStore.setLanguageChecked(bool);
          changed = true;
        }
      }
      boolean bool = this.choiceGroups[1].getSelectedIndex() == 0;
      if (AppStateStore.isVibrateEnabled() != bool)
      {
        AppStateStore.setVibrateEnabled(bool);
        changed = true;
      }
      if (changed) {
        AppStateStore.saveState();
      }
      if ((!this.singleLocale) && 
        (!AppStateStore.getLanguage().sameAs(localLanguage)))
      {
        AppStateStore.setLanguage(localLanguage);
        AppStateStore.saveState();
        Localization.setCurrentLocale(localLanguage);
        this.manager.reset();
      }
    }
    setVisible(false);
    invalidate();
    return true;
  }
}
