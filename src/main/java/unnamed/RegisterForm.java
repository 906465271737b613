/*
 * Shows a registration screen where the user types a serial number into a row of four text fields
 * and checks it against the dictionary decoder. The constructor builds the soft-key menu, the
 * title and the fields. onEnter fills the fixed first field with a prefix derived from the
 * decoder, then lays out the message area and the field row. handleKeyPress moves focus among
 * fields 1 to 3. canExecute either validates the joined serial or runs another menu command and
 * closes the form.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

import app.codec.stream.Decoder;
import app.ui.controller.Command;
import app.ui.controller.UiNode;
import app.ui.FontManager;
import app.ui.Label;
import app.ui.Panel;
import app.ui.SoftKeyMenu;
import app.ui.StreamUtil;
import app.ui.TextInputField;
import app.ui.Widget;

public final class RegisterForm extends Panel implements UiNode {

   private MainMenu app;
   private SoftKeyMenu menuBar;
   private Label titleLabel;
   /**
    * Message list shown in the shared screen area; onEnter and command 42 both clear it before
    * adding items.
    */
   private SuggestionList messageBox = new SuggestionList();
   /**
    * Popup state seen on the previous key press, so focus changes only when the menu popup opens
    * or closes.
    */
   private boolean lastState = false;
   /**
    * Four fields: index 0 holds the generated prefix and is never focused; 1 to 3 take five digits
    * each.
    */
   private TextInputField[] inputFields;
   /**
    * Focused field, kept within 1 to 3 by every move in handleKeyPress.
    */
   private int activeIndex = 1;
   /**
    * Decoder used to build the prefix and to authenticate; after a successful check it can be
    * replaced by its parent.
    */
   private Decoder serialKeys;
   /**
    * Prefix built once on the first onEnter and reused on later entries.
    */
   private String serial;

   /**
    * The active field sees a key only when the menu bar returns true; otherwise only popup state
    * is tracked.
    */
   public final boolean handleKeyPress(int keyCode, int eventType) {
      if (this.menuBar.handleKeyPress(keyCode, eventType)) {
         boolean handled;
         // A key the field handled with event type 5 moves focus one field forward, and one with
         // type 2 moves it back, but only while a neighbour in the range 1 to 3 exists.
         if ((handled = this.inputFields[this.activeIndex].handleKeyPress(keyCode, eventType))
                 && eventType == 5
                 && this.activeIndex < 3) {
            this.inputFields[this.activeIndex].onEnabledChanged(false);
            ++this.activeIndex;
            this.inputFields[this.activeIndex].onEnabledChanged(true);
            return false;
         } else if (handled
                 && eventType == 2
                 && this.activeIndex > 1) {
            this.inputFields[this.activeIndex].onEnabledChanged(false);
            --this.activeIndex;
            this.inputFields[this.activeIndex].onEnabledChanged(true);
            return false;
         } else {
            // Key -8 or pound in an empty field moves back to the previous field with its text
            // unselected, so deleting continues there.
            if (!handled
                    && this.inputFields[this.activeIndex].getText().length() == 0) {
               switch (keyCode) {
                  case -8:
                  case 35:
                     if (this.activeIndex > 1) {
                        this.inputFields[this.activeIndex].onEnabledChanged(false);
                        --this.activeIndex;
                        this.inputFields[this.activeIndex].onEnabledChanged(true);
                        this.inputFields[this.activeIndex].setSelectAll(false);
                        return false;
                     }
               }
            }

            // Typing a digit into a full field moves focus to the next field rather than passing
            // the key on; in the last field the key goes to the field as usual.
            if (this.inputFields[this.activeIndex].getText().length()
                    == this.inputFields[this.activeIndex].getMaxLength()) {
               switch (keyCode) {
                  case 48:
                  case 49:
                  case 50:
                  case 51:
                  case 52:
                  case 53:
                  case 54:
                  case 55:
                  case 56:
                  case 57:
                     if (this.activeIndex < 3) {
                        this.inputFields[this.activeIndex].onEnabledChanged(false);
                        ++this.activeIndex;
                        this.inputFields[this.activeIndex].onEnabledChanged(true);
                        return false;
                     }
               }
            }

            return handled;
         }
      } else {
         if (this.menuBar.isPopupOpen() != this.lastState) {
            this.lastState = this.menuBar.isPopupOpen();
            // Opening the popup always disables the field; closing it re-enables the field only
            // while the form is visible.
            if (!this.lastState && this.visible || this.lastState) {
               this.inputFields[this.activeIndex].onEnabledChanged(!this.lastState);
            }
         }

         return false;
      }
   }

   public final boolean handleKeyRelease(int keyCode, int eventType) {
      return this.menuBar.handleKeyRelease(keyCode, eventType);
   }

   public final boolean handleKeyRepeat(int keyCode, int eventType) {
      // Repeats reach the active field only when the menu bar passes them on.
      return this.menuBar.handleKeyRepeat(keyCode, eventType) ? this.inputFields[this.activeIndex].handleKeyRepeat(keyCode, eventType) : false;
   }

   public RegisterForm(MainMenu owner) {
      super(MainMenu.getScreen());
      this.setVisible(false);
      this.app = owner;
      // Decoder supplies the product id for the prefix and the authenticate call.
      this.serialKeys = owner.getSlovoEd().getDecoder();
      this.menuBar = new SoftKeyMenu(this, 36);
      this.menuBar.setListener(owner);
      this.menuBar.setAlignment((byte) -2);
      ScreenStyles.styleTitleBar(this.menuBar);
      this.titleLabel = new Label(this, 0, 0, super.width, 10, Localization.getString("shdd.registration"));
      ScreenStyles.styleHighlight(this.titleLabel);
      String mask = "J10000";
      // Fields are first centred horizontally; onEnter later sets their real positions.
      this.inputFields = new TextInputField[4];

      int i;
      for (i = 0; i < 4; ++i) {
         this.inputFields[i] = new TextInputField(this, 0, 0, 100, 28, "");
         TextInputField field;
         (field = this.inputFields[i]).setAutoSize(true);
         field.setScale(1.4D);
         field.setFont(FontManager.findBestFont(SlovoEd.mediumFont, false, false, false));
         // Border, padding and corner radius scale with page size, e.g. a page size of 240 gives
         // border and padding 2 and radius 12.
         field.setBorderWidth(SlovoEd.pageSize / 120);
         field.setCornerRadius(SlovoEd.pageSize / 20);
         field.setPadding(SlovoEd.pageSize / 120);
         field.setFillColor(16777215);
         field.setBorderColor(11908533);
         field.setTextColor(0);
         field.setHighlightBackground('\u95e0');
         field.setMarkBackground('\u95e0');
         field.setHighlightText(16777215);
         field.clearCursorColor(0);
         field.setMarkText(16777215);
         int maxLength;
         int fieldWidth;
         // The first field holds the "J1" prefixed part, the others five digits each
         if (i == 0) {
            // Width is the text width plus padding and border on both sides, e.g. 40 pixels of
            // text with padding 2 and border 2 gives 48.
            fieldWidth = this.inputFields[0].getFont().stringWidth(mask) + 2 * this.inputFields[0].getPadding() + 2 * this.inputFields[0].getBorderWidth();
            // The mask has six characters, matching the "J1" prefix plus four product-id
            // characters.
            maxLength = mask.length();
         } else {
            fieldWidth = this.inputFields[i].getFont().stringWidth("00000") + 2 * this.inputFields[i].getPadding() + 2 * this.inputFields[i].getBorderWidth();
            maxLength = 5;
         }

         this.inputFields[i].setBounds(super.width - fieldWidth >> 1, 0, fieldWidth, this.inputFields[i].getHeight());
         this.inputFields[i].setMaxLength(maxLength);
      }

      this.activeIndex = 1;
   }

   public final void onCommand(Command command2) {
      MenuItem item;
      // The command must be a MenuItem or the cast throws ClassCastException.
      MenuItem.attach(item = (MenuItem) command2, this.menuBar);
   }

   public final void onEnter() {
      if (this.serial == null) {
         // Uses the smaller metadata size of the decoder and its parent, when there is a parent.
         int productId = this.serialKeys.getMetadata().getSize();
         if (this.serialKeys.getParent() != null) {
            productId = Math.min(productId, this.serialKeys.getParent().getMetadata().getSize());
         }

         // "J1" followed by the four bytes of the product id as characters
         this.serial = "J1" + (char) (productId >> 24) + (char) (productId >> 16 & 255) + (char) (productId >> 8 & 255) + (char) (productId & 255);
         this.inputFields[0].setText(this.serial);
      }

      this.inputFields[this.activeIndex].onEnabledChanged(true);
      this.inputFields[this.activeIndex].setMarked(false);
      this.messageBox.clearItems();
      this.messageBox.addItem(Localization.getString("shdd.reg_message"), (byte) 0, false, false, 0, true, false, true, false, null, true);
      this.app.screen.setTextWrapper((TextWrapper) null);
      this.app.screen.setOwner((Widget) this);
      this.app.screen.setBounds(0, this.titleLabel.getY() + (this.titleLabel.getHeight() << 1), this.getWidth(), this.height / 2 - (this.titleLabel.getY() + (this.titleLabel.getHeight() << 1)));
      this.app.screen.setContent(this.messageBox);
      this.app.screen.setBounds(this.app.screen.getX(), this.app.screen.getY(), this.app.screen.getWidth(), this.app.screen.getContentHeight());
      // The field row sits one field height below the message area.
      int fieldY = this.app.screen.getY() + this.app.screen.getHeight() + this.inputFields[0].getHeight();

      for (int i = 0; i < 4; ++i) {
         // Fields run left to right from x = 3 with a one-pixel gap, each placed after the
         // previous one's right edge.
         int fieldX = 3;
         if (i > 0) {
            fieldX = this.inputFields[i - 1].getX() + this.inputFields[i - 1].getWidth() + 1;
         }

         this.inputFields[i].setPosition(fieldX, fieldY);
      }

      // Wrap the last field to the next line when it does not fit
      TextInputField lastField;
      if ((lastField = this.inputFields[this.inputFields.length - 1]).getX() + lastField.getWidth() > super.width) {
         // The wrapped field lines up under field 1, three pixels below the row.
         lastField.setPosition(this.inputFields[1].getX(), fieldY + this.inputFields[1].getHeight() + 3);
      }

      makeCurrent();
      this.setVisible(true);
      this.invalidate();
   }

   /**
    * Command 39 validates the serial and keeps the form open; every other command closes it,
    * returning true unless the browser request fails.
    */
   public final boolean canExecute(Command command2) {
      int commandId = command2.getId();
      if (commandId != 39) {
         if (commandId == 7) {
            String url = "http://go.vendor.example/fcgid/go.fcg?shell=4838&base=" + AppConfig.dictCode + "&lang=" + Localization.getCurrentLocale().getCode();

            // Failure to open the link returns false, so the form stays visible.
            try {
               ((MIDlet) this.app.getSlovoEd()).platformRequest(StreamUtil.urlEncode(url));
            } catch (ConnectionNotFoundException e) {
               e.printStackTrace();
               return false;
            } catch (SecurityException e) {
               e.printStackTrace();
               return false;
            }
         }

         if (commandId == 42) {
            AppStateStore.setMessageTitle(Localization.getString("shdd.registration"));
            this.messageBox.clearItems();
            this.messageBox.addItem(Localization.getString("shdd.sms.rules1"), (byte) 0, false, false, 0, true, false, true, false, null, true);
            // Empty type-1 items act as separators between the two rule texts.
            this.messageBox.addItem("", (byte) 1, false, false, 0, true, false, false, false, null, false);
            this.messageBox.addItem(Localization.getString("shdd.sms.rules2"), (byte) 2, false, false, 0, true, false, true, false, null, true);
            this.messageBox.addItem("", (byte) 1, false, false, 0, true, false, false, false, null, false);
            AppStateStore.setMessagePage(this.messageBox);
         }

         // Unmark and disable the field before hiding so it is not left in an active state.
         this.inputFields[this.activeIndex].setMarked(false);
         this.inputFields[this.activeIndex].onEnabledChanged(false);
         this.setVisible(false);
         this.app.screen.setTextWrapper((TextWrapper) null);
         return true;
      } else {
         // Joins all four fields with dashes, e.g. prefix P with 12345, 67890 and 13579 gives
         // "P-12345-67890-13579".
         StringBuffer enteredSerial = new StringBuffer();
         enteredSerial.append(this.inputFields[0].getText());

         for (int i = 1; i < 4; ++i) {
            enteredSerial.append("-");
            enteredSerial.append(this.inputFields[i].getText());
         }

         if (this.serialKeys.authenticate(enteredSerial.toString(), "J1")) {
            AppStateStore.setTutorialShown(true);
            AppStateStore.saveState();
            String messageKey = Localization.getString("IDS_REGISTER_COMPLETE");
            String[] messageArgs = new String[1];
            int sourceLanguage = this.serialKeys.getMetadata().getSourceLanguage();
            int targetLanguage = this.serialKeys.getMetadata().getTargetLanguage();
            ArticleKey languagePair = new ArticleKey(sourceLanguage, targetLanguage);
            // When the stored language pair differs from this decoder's pair, the parent decoder's
            // metadata supplies the name shown in the message.
            if (!AppStateStore.getLanguagePair().equals(languagePair)) {
               this.serialKeys = (Decoder) this.serialKeys.getParent();
            }

            messageArgs[0] = this.serialKeys.getMetadata().getString(Localization.getCurrentLocale().getPackedCode(), 0);
            AppStateStore.setMessageTitle(Localization.getString("shdd.registration"));
            AppStateStore.setMessageText(Localization.fillPlaceholders(messageKey, messageArgs));
            // Result is reported through AppStateStore and command 16 on success or 17 on failure;
            // both paths return false.
            this.app.executeCommandById(16);
         } else {
            AppStateStore.setMessageTitle(Localization.getString("shdd.registration"));
            AppStateStore.setMessageText(Localization.getString("IDS_INVALID_SN"));
            this.app.executeCommandById(17);
         }

         return false;
      }
   }
}
