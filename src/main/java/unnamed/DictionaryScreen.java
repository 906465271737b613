/*
 * Lets the user choose a source language and then a target language from the dictionary catalog,
 * then lists the matching dictionaries, and a chosen one can be opened by its URL. onEnter loads
 * the catalog and builds languageMap from entries whose id differs from AppConfig.productId. It
 * then fills the source picker, and loadTargets refills the target picker whenever the source
 * changes. The field mode switches the screen between formPanel with the pickers (0) and listPanel
 * with resultList (1). canExecute moves from 0 to 1 by filtering dictionaryList against the chosen
 * pair, and lookup supplies each row's text.
 */
package unnamed;

import app.ui.Label;
import app.ui.OptionPicker;
import app.ui.Panel;
import app.ui.SelectionListener;
import app.ui.SoftKeyMenu;
import app.ui.StreamUtil;
import app.ui.TextInputField;
import app.ui.Widget;
import app.ui.controller.Command;
import app.ui.controller.UiNode;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

public final class DictionaryScreen extends Panel implements SelectionListener, UiNode, Handler {
   private MainMenu app;
   private SoftKeyMenu softKeys;
   private Label titleLabel;
   private Panel formPanel;
   private Panel listPanel;
   /**
    * Catalog entries loaded by onEnter; canExecute empties it when it resets the screen on command
    * 16 or 15.
    */
   private Vector dictionaryList;
   /**
    * Entries that match the chosen pair, in display order; lookup and the command 41 branch index
    * it by list position.
    */
   private Vector filteredDicts = new Vector(5);
   private PagedListView resultList;
   /**
    * Maps each source Language to a Hashtable whose keys are its target Languages; the values are
    * this screen, used only so the key is present.
    */
   private Hashtable languageMap;
   private SuggestionList suggestions;
   /**
    * In these four arrays, index 0 is the source row and index 1 is the target row.
    */
   private OptionPicker[] pickers = new OptionPicker[2];
   private TextInputField[] inputs = new TextInputField[2];
   /**
    * Display names shown by each picker; pickerEntries holds the matching Language objects at the
    * same positions, so a picker's selected index finds its Language.
    */
   private Vector[] pickerItems = new Vector[2];
   private Vector[] pickerEntries = new Vector[2];
   /**
    * Index of the picker that has focus; it wraps at both ends.
    */
   private int activePicker;
   private int mode;

   /**
    * In mode 0, UP and DOWN move focus between the pickers with wraparound (DOWN on picker 1 goes
    * back to 0) and return false. LEFT and RIGHT go to the focused picker, and other keys return
    * true. In mode 1 every key goes to resultList.
    */
   public final boolean handleKeyPress(int keyCode, int action) {
      if(this.mode == 0) {
         if(action == Canvas.DOWN) {
            ++this.activePicker;
            if(this.activePicker >= this.pickers.length) {
               this.activePicker = 0;
            }

            this.refreshPickers();
            this.invalidate();
            return false;
         } else if(action == Canvas.UP) {
            --this.activePicker;
            if(this.activePicker < 0) {
               this.activePicker = this.pickers.length - 1;
            }

            this.refreshPickers();
            this.invalidate();
            return false;
         } else if(action != Canvas.RIGHT && action != Canvas.LEFT) {
            return true;
         } else if(!this.pickers[this.activePicker].handleKeyPress(keyCode, action)) {
            if(this.activePicker == 0) {
               this.loadTargets();
               this.pickers[1].invalidate();
            }

            return false;
         } else {
            return true;
         }
      } else {
         return this.resultList.handleKeyPress(keyCode, action);
      }
   }

   public final boolean handleKeyRelease(int keyCode, int action) {
      return true;
   }

   /**
    * Only LEFT and RIGHT repeats reach the focused picker in mode 0; mode 1 forwards all repeats
    * to the list.
    */
   public final boolean handleKeyRepeat(int keyCode, int action) {
      if(this.mode == 0) {
         return action != Canvas.RIGHT && action != Canvas.LEFT?true:this.pickers[this.activePicker].handleKeyRepeat(keyCode, action);
      } else {
         return this.resultList.handleKeyRepeat(keyCode, action);
      }
   }

   /**
    * Builds the widgets hidden. The bounds of the caption inputs and pickers are provisional,
    * because onEnter places them again below the measured header. Only picker 0 starts styled as
    * focused.
    */
   public DictionaryScreen(MainMenu app) {
      super(MainMenu.getScreen());
      this.setVisible(false);
      this.app = app;
      this.softKeys = new SoftKeyMenu(this, 36);
      this.softKeys.setListener(app);
      this.softKeys.setAlignment((byte)-2);
      ScreenStyles.styleTitleBar(this.softKeys);
      this.titleLabel = new Label(this, 0, 0, this.getWidth(), 10, Localization.getString("shdd.dictionaries"));
      ScreenStyles.styleHighlight(this.titleLabel);
      this.suggestions = new SuggestionList();
      this.formPanel = new Panel(this);
      this.listPanel = new Panel(this);
      this.formPanel.setVisible(false);
      this.listPanel.setVisible(false);
      byte x = 0;
      // Leaves room for the soft key bar and three title-label heights; for example height 320,
      // bar 30 and label 10 give a 260-pixel list at y 30. canExecute resizes it when the list is
      // shown.
      int listHeight = this.getHeight() - this.softKeys.getBarHeight() - this.titleLabel.getHeight() * 3;
      this.resultList = new PagedListView(this.listPanel, x, this.titleLabel.getHeight() * 3, this.getWidth(), listHeight, this, 0, 0);
      this.resultList.disableWrap(false);
      this.resultList.setListener((SelectionListener)this);
      ScreenStyles.styleList(this.resultList);
      this.activePicker = 0;

      for(int i = 0; i < this.pickers.length; ++i) {
         this.inputs[i] = new TextInputField(this.formPanel, 10, 10 + i * 80, this.getWidth() - 20, 10, "");
         this.pickers[i] = new OptionPicker(this.formPanel, 10, 40 + i * 80, this.getWidth() - 20, 10, 2);
         ScreenStyles.styleButton(this.inputs[i]);
         ScreenStyles.styleField(this.pickers[i], i == this.activePicker, true);
      }

      this.inputs[0].setText(Localization.getString("shdd.directions.from"));
      this.inputs[1].setText(Localization.getString("shdd.directions.to"));
   }

   public final void onCommand(Command command) {
      // The cast fails with ClassCastException for any Command that is not a MenuItem.
      final MenuItem item = (MenuItem) command;
      MenuItem.attach(item, this.softKeys);
   }

   /**
    * Runs on each entry to the screen and rebuilds the form from a fresh catalog. A 1x1
    * placeholder is made current while loading, and it is removed only on the path that shows the
    * screen.
    */
   public final void onEnter() {
      Panel placeholder = new Panel(this, 0, 0, 1, 1);
      placeholder.makeCurrent();
      this.mode = 0;
      MenuItem item41 = (MenuItem)this.app.getCommand(41);
      MenuItem item15 = (MenuItem)this.app.getCommand(15);
      MenuItem item21 = (MenuItem)this.app.getCommand(21);
      // Detaching all three before attaching leaves exactly commands 15 and 21 on the soft keys,
      // in that order, whatever the list mode had attached.
      MenuItem.detach(item41, this.softKeys);
      MenuItem.detach(item15, this.softKeys);
      MenuItem.detach(item21, this.softKeys);
      MenuItem.attach(item15, this.softKeys);
      MenuItem.attach(item21, this.softKeys);
      this.suggestions.clearItems();
      this.suggestions.addItem(Localization.getString("IDS_SELECT_PRODUCT_FOR_DOWNLOAD"), (byte)0, false, false, 0, true, false, false, false, (String)null, true);
      this.app.screen.setTextWrapper((TextWrapper)null);
      this.app.screen.setContent((Widget)this.formPanel);
      // The header is sized twice: first to two label heights so getContentHeight can measure the
      // text at this width, then to the measured height.
      this.app.screen.setBounds(0, this.titleLabel.getHeight(), this.getWidth(), this.titleLabel.getHeight() << 1);
      this.app.screen.setLinkListener((LinkListener)null);
      this.app.screen.setHeader(this.suggestions);
      int contentHeight = this.app.screen.getContentHeight();
      this.app.screen.setBounds(0, this.titleLabel.getHeight(), this.getWidth(), contentHeight);
      int margin = SlovoEd.pageSize / 30;
      int inputHeight = this.inputs[0].getHeight();
      int pickerHeight = this.pickers[0].getHeight();
      int top = this.app.screen.getY() + this.app.screen.getHeight();
      // Rows sit below the header, one rowHeight apart, and each picker is 2 pixels below its
      // caption; for example an input of 10 and a picker of 10 give rowHeight 12 + 10 = 22.
      int rowHeight = (int)((double)inputHeight * 1.2D) + pickerHeight;

      for(int i = 0; i < this.inputs.length; ++i) {
         this.inputs[i].setBounds(margin, top + i * rowHeight, this.width - margin * 2, inputHeight);
         this.pickers[i].setBounds(margin, top + inputHeight + 2 + i * rowHeight, this.width - margin * 2, pickerHeight);
      }

      this.activePicker = 0;
      this.refreshPickers();
      this.formPanel.setVisible(true);
      this.listPanel.setVisible(false);

      try {
         this.dictionaryList = CatalogStore.loadCatalog().dictionaries;
      } catch (OutOfMemoryError oom) {
         AppStateStore.setMessageTitle(Localization.getString("shdd.error"));
         AppStateStore.setMessageText(Localization.getString("shdd.out_of_memory"));
         this.app.executeCommandById(16);
         return;
      }

      if(this.dictionaryList != null && this.dictionaryList.size() != 0) {
         this.languageMap = new Hashtable();

         // Both direction and reverseDirection register a pair, so a two-way dictionary adds each
         // of its languages as a source. Registering the same target again only overwrites the
         // marker.
         for(int i = this.dictionaryList.size() - 1; i >= 0; --i) {
            DictionaryInfo info;
            if((info = (DictionaryInfo)this.dictionaryList.elementAt(i)).id != AppConfig.productId) {
               if(info.direction != null) {
                  Hashtable targets;
                  if((targets = (Hashtable)this.languageMap.get(info.direction.getFrom())) == null) {
                     targets = new Hashtable();
                     this.languageMap.put(info.direction.getFrom(), targets);
                  }

                  targets.put(info.direction.getTo(), this);
               }

               if(info.reverseDirection != null) {
                  Hashtable targets;
                  if((targets = (Hashtable)this.languageMap.get(info.reverseDirection.getFrom())) == null) {
                     targets = new Hashtable();
                     this.languageMap.put(info.reverseDirection.getFrom(), targets);
                  }

                  targets.put(info.reverseDirection.getTo(), this);
               }
            }
         }

         if(this.languageMap.isEmpty()) {
            // only this application's own entries: nothing to offer
            this.app.executeCommandById(15);
            return;
         }

         this.pickerItems[0] = new Vector(5, 5);
         this.pickerEntries[0] = new Vector(5, 5);
         Enumeration keys = this.languageMap.keys();

         // insertElementAt(..., 0) reverses the enumeration order. The name and the Language go in
         // at the same position, which keeps the two vectors aligned.
         while(keys.hasMoreElements()) {
            Language language = (Language)keys.nextElement();
            this.pickerItems[0].insertElementAt(language.getLocalizedName(), 0);
            this.pickerEntries[0].insertElementAt(language, 0);
         }

         this.pickers[0].setOptions(this.pickerItems[0]);
         // Fills the target picker for the source selected at start, before the screen is shown.
         this.loadTargets();
         this.softKeys.makeCurrent();
         this.removeChild(placeholder);
         this.setVisible(true);
         this.invalidate();
      } else {
         // A null or empty catalog skips the screen by running command 15.
         this.app.executeCommandById(15);
      }
   }

   /**
    * Needs pickerEntries[0] filled and a valid selection on picker 0. If the source has no target
    * table, it returns and leaves picker 1 with its previous options.
    */
   private void loadTargets() {
      Language source = (Language)this.pickerEntries[0].elementAt(this.pickers[0].getSelectedIndex());
      Hashtable targets;
      if((targets = (Hashtable)this.languageMap.get(source)) == null) {
         return;
      } else {
         this.pickerItems[1] = new Vector(5, 5);
         this.pickerEntries[1] = new Vector(5, 5);
         Enumeration keys = targets.keys();

         while(keys.hasMoreElements()) {
            Language language = (Language)keys.nextElement();
            this.pickerItems[1].insertElementAt(language.getLocalizedName(), 0);
            this.pickerEntries[1].insertElementAt(language, 0);
         }

         this.pickers[1].setOptions(this.pickerItems[1]);
      }
   }

   /**
    * Commands 16 and 15 clear the catalog, the filtered list and languageMap, hide the screen and
    * return true. Command 41 opens the selected entry's URL in mode 1 and returns false in mode 0.
    * Any other command switches mode 0 to the list and returns false; in mode 1 it hides the
    * screen and returns true.
    */
   public final boolean canExecute(Command command) {
      final int id;
      if((id = command.getId()) != 16 && id != 15) {
         if(this.mode == 1 && id == 41) {
            DictionaryInfo info = (DictionaryInfo)this.filteredDicts.elementAt(this.resultList.getSelectedIndex());

            try {
               ((MIDlet)this.app.getSlovoEd()).platformRequest(StreamUtil.urlEncode(info.url));
               return true;
            } catch (ConnectionNotFoundException e) {
               e.printStackTrace();
            } catch (SecurityException e) {
               e.printStackTrace();
            }

            return false;
         } else if(id == 41) {
            return false;
         } else if(this.mode == 0) {
            this.mode = 1;
            this.suggestions.clearItems();
            this.suggestions.addItem(Localization.getString("IDS_DOWNLOADABLE_DICTIONARIES"), (byte)0, false, false, 0, true, false, false, false, (String)null, true);
            this.app.screen.setTextWrapper((TextWrapper)null);
            this.app.screen.setContent((Widget)this.listPanel);
            this.app.screen.setBounds(0, this.titleLabel.getHeight(), this.getWidth(), this.titleLabel.getHeight() << 1);
            this.app.screen.setLinkListener((LinkListener)null);
            this.app.screen.setHeader(this.suggestions);
            int contentHeight = this.app.screen.getContentHeight();
            this.app.screen.setBounds(0, this.titleLabel.getHeight(), this.getWidth(), contentHeight);
            // The list fills the space between the bottom of the header and the soft key bar.
            int listHeight = this.getHeight() - this.softKeys.getBarHeight() - (this.app.screen.getY() + this.app.screen.getHeight());
            this.resultList.setBounds(0, this.app.screen.getY() + this.app.screen.getHeight(), this.getWidth(), listHeight);
            MenuItem item41 = (MenuItem)this.app.getCommand(41);
            MenuItem item15 = (MenuItem)this.app.getCommand(15);
            MenuItem item21 = (MenuItem)this.app.getCommand(21);
            MenuItem.detach(item41, this.softKeys);
            MenuItem.detach(item15, this.softKeys);
            MenuItem.detach(item21, this.softKeys);
            // This leaves commands 41 and 15 attached for the list mode.
            MenuItem.attach(item41, this.softKeys);
            MenuItem.attach(item15, this.softKeys);
            Language source = (Language)this.pickerEntries[0].elementAt(this.pickers[0].getSelectedIndex());
            Language target = (Language)this.pickerEntries[1].elementAt(this.pickers[1].getSelectedIndex());
            ArticleKey key = new ArticleKey(source, target);
            this.filteredDicts.removeAllElements();

            // An entry is kept when direction or reverseDirection equals the chosen pair, or when
            // both ends of direction match the source by sameAs, or both match the target.
            for(int i = this.dictionaryList.size() - 1; i >= 0; --i) {
               DictionaryInfo info;
               if((info = (DictionaryInfo)this.dictionaryList.elementAt(i)).id != AppConfig.productId) {
                  if(info.direction.equals(key)) {
                     this.filteredDicts.addElement(info);
                  } else if(info.direction.getFrom().sameAs(key.getFrom()) && info.direction.getTo().sameAs(key.getFrom())) {
                     this.filteredDicts.addElement(info);
                  } else if(info.direction.getFrom().sameAs(key.getTo()) && info.direction.getTo().sameAs(key.getTo())) {
                     this.filteredDicts.addElement(info);
                  } else if(info.reverseDirection != null && info.reverseDirection.equals(key)) {
                     this.filteredDicts.addElement(info);
                  }
               }
            }

            this.resultList.setItemCount(0, this.filteredDicts.size() - 1);
            this.resultList.setSelectedIndex(0);
            this.formPanel.setVisible(false);
            this.listPanel.setVisible(true);
            this.listPanel.invalidate();
            return false;
         } else {
            this.setVisible(false);
            return true;
         }
      } else {
         if(this.dictionaryList != null) {
            this.dictionaryList.removeAllElements();
         }

         this.filteredDicts.removeAllElements();
         this.languageMap = null;
         this.resultList.setItemCount(0, 0);
         this.setVisible(false);
         return true;
      }
   }

   /**
    * Row text is the entry's name for the current locale's English name, trimmed, followed by the
    * formatted size in parentheses.
    */
   public final String lookup(int index) {
      DictionaryInfo info = (DictionaryInfo)this.filteredDicts.elementAt(index);
      return new StringBuffer().append(info.getTranslation(Localization.getCurrentLocale().getEnglishName()).trim()).append(" (").append(CatalogStore.formatSize(info.size)).append(")").toString();
   }

   public final void onSelect(int index) {
   }

   /**
    * Choosing a row runs command 41, which canExecute turns into opening that dictionary's URL
    * while mode is 1.
    */
   public final void onChoose() {
      this.app.executeCommand(this.app.getCommand(41));
   }

   /**
    * Restyles both pickers so that only activePicker is styled as focused.
    */
   private void refreshPickers() {
      for(int i = 0; i < this.pickers.length; ++i) {
         ScreenStyles.styleField(this.pickers[i], i == this.activePicker, false);
      }

   }
}
