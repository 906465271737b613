/*
 * Runs a two-step key wizard: the user presses one key, then a different one, and the pair is
 * saved as soft keys. Game actions, digits, pound, star and keys -8, -10 and -11 are ignored, as
 * is repeating the first key. An arrow image starts at the left, moves to the right after the
 * first key, and the second key stores the pair and runs command 39. onEnter resets the state, so
 * each entry starts again at the first key.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;

import app.ui.controller.Command;
import app.ui.controller.UiNode;
import app.ui.ImageWidget;
import app.ui.Panel;
import app.ui.SoftKeyStore;
import app.ui.Widget;

/**
 * Wizard form that asks the user to press two keys
 * and stores them as soft keys.
 */
public final class WizardForm extends Panel implements UiNode {

   private MainMenu app;
   private SuggestionList helpBox;
   /**
    * 0 while waiting for the first key, 1 after it has been recorded.
    */
   private int state = 0;
   private ImageWidget arrowImage;
   private ImageWidget wizardImage;
   /**
    * Integer.MAX_VALUE means no first key yet; no real key code matches it.
    */
   private int lastKey = Integer.MAX_VALUE;

   public final boolean handleKeyPress(int keyCode, int gameAction) {
      if (gameAction != Canvas.UP && gameAction != Canvas.LEFT && gameAction != Canvas.RIGHT && gameAction != Canvas.DOWN && gameAction != Canvas.FIRE) {
         if (keyCode < Canvas.KEY_NUM0 || keyCode > Canvas.KEY_NUM9) {
            boolean reservedKey = false;
            switch (keyCode) {
               case -10:
               case -8:
               case -11:
               case Canvas.KEY_POUND:
               case Canvas.KEY_STAR:
                  reservedKey = true;
               default:
                  // Reserved keys fall through from the cases above to this check and are refused,
                  // and so is a second key equal to the first.
                  if (reservedKey || this.lastKey == keyCode) {
                     return false;
                  }

                  if (this.state == 1) {
                     SoftKeyStore.storeKeys(this.lastKey, keyCode);
                     this.app.executeCommandById(39);
                     return true;
                  }

                  // Arrow moves to the right edge, leaving a margin of one twentieth of the width,
                  // to ask for the second key.
                  this.arrowImage.setPosition(super.width - this.arrowImage.getWidth() - super.width / 20, this.arrowImage.getY());
                  this.lastKey = keyCode;
                  this.state = 1;
                  this.invalidate();
                  return true;
            }
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   public final boolean handleKeyRelease(int keyCode, int gameAction) {
      // Releases and repeats are always consumed and do nothing.
      return true;
   }

   public final boolean handleKeyRepeat(int keyCode, int gameAction) {
      return true;
   }

   public WizardForm(MainMenu owner) {
      super(MainMenu.getScreen());
      this.app = owner;
      this.setVisible(false);
      this.wizardImage = new ImageWidget(this);
      this.arrowImage = new ImageWidget(this);
   }

   public final void onCommand(Command command2) {
   }

   public final void onEnter() {
      try {
         if (this.wizardImage.getImage() == null) {
            // Images load once and are kept across entries; a load error is only printed.
            this.wizardImage.loadImage("/wizard.png");
         }

         if (this.arrowImage.getImage() == null) {
            this.arrowImage.loadImage("/arrow.png");
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.wizardImage.setBounds(0, 0, super.width, this.wizardImage.getHeight());
      this.arrowImage.setPosition(super.width / 20, super.height - this.arrowImage.getHeight());
      if (null == this.helpBox) {
         this.helpBox = new SuggestionList();
      }

      this.helpBox.clearItems();
      this.helpBox.addItem(Localization.getString("Wizard"), (byte) 1, true, false, 255, false, false, true, false, null, true);
      this.helpBox.addItem(Localization.getString("PLEASE_PUSH"), (byte) 0, false, false, 255, true, false, true, false, null, true);
      this.app.screen.setTextWrapper((TextWrapper) null);
      this.app.screen.setOwner((Widget) this);
      // Help area fills the gap between image and arrow with a margin of one twentieth of the
      // height at each end, e.g. height 320, image bottom 100 and arrow at 290 give y 116 and
      // height 158.
      this.app.screen.setBounds(0, this.wizardImage.getY() + this.wizardImage.getHeight() + super.height / 20, super.width, -(this.wizardImage.getY() + this.wizardImage.getHeight() + super.height / 10 - this.arrowImage.getY()));
      this.app.screen.setLinkListener((LinkListener) null);
      this.app.screen.setContent(this.helpBox);
      // Reset so re-entering the wizard asks for the first key again.
      this.state = 0;
      this.lastKey = Integer.MAX_VALUE;
      makeCurrent();
      this.setVisible(true);
      this.invalidate();
   }

   public final boolean canExecute(Command command2) {
      // Any command closes the form and reports it as handled.
      this.app.screen.setTextWrapper((TextWrapper) null);
      this.setVisible(false);
      return true;
   }
}
