/*
 * Acts as a splash screen that sizes the application's layout from the screen and shows a logo.
 * Each paint stores the canvas width in SlovoEd.pageSize and the height in SlovoEd.selectedIndex.
 * While no logo is loaded, it picks logo paths, font sizes and a margin from the width, then loads
 * the logo. It then clears the screen to white, centres the logo and, while holding this canvas's
 * lock, marks the owner ready and notifies one waiting thread.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class MainCanvas extends Canvas {

   private final SlovoEd owner;
   private Image logoImage;
   
   /**
    * Called each time when canvas needs to be redrawn.
    * Shows logo of the application with white background
    * around it.
    */
   protected final void paint(Graphics g) {
      SlovoEd.pageSize = this.getWidth();
      SlovoEd.selectedIndex = this.getHeight();
      // If both image loads fail, logoImage stays null, so this sizing block runs again on the
      // next paint.
      if (this.logoImage == null) {
         String logoPath = "/logo-240x320.png";
         SlovoEd.defaultLanguage = "/headerlogo-240x320.png";
         // Example: a width of 240 is not over 300 but is over 220, so fonts are 17/20/22, the
         // margin is 14 and the 240x320 logo is used; widths of 110 or less leave the margin
         // unchanged.
         if (SlovoEd.pageSize > 300) {
            SlovoEd.largeFont = 24;
            SlovoEd.mediumFont = 26;
            SlovoEd.smallFont = 28;
            SlovoEd.margin = 17;
         } else if (SlovoEd.pageSize > 220) {
            SlovoEd.largeFont = 17;
            SlovoEd.mediumFont = 20;
            SlovoEd.smallFont = 22;
            SlovoEd.margin = 14;
         } else if (SlovoEd.pageSize > 150) {
            logoPath = "/logo-176x220.png";
            SlovoEd.largeFont = 12;
            SlovoEd.mediumFont = 14;
            SlovoEd.smallFont = 16;
            SlovoEd.margin = 14;
         } else if (SlovoEd.pageSize > 110) {
            logoPath = "/logo-128x160.png";
            SlovoEd.defaultLanguage = "/logo.png";
            SlovoEd.margin = 11;
            SlovoEd.largeFont = 9;
            SlovoEd.mediumFont = 10;
            SlovoEd.smallFont = 11;
         } else {
            logoPath = "/logo.png";
            SlovoEd.defaultLanguage = "/logo.png";
            SlovoEd.largeFont = 9;
            SlovoEd.mediumFont = 10;
            SlovoEd.smallFont = 11;
         }

         try {
            this.logoImage = Image.createImage(logoPath);
         } catch (IOException e) {
            // Falls back to the generic logo when the size-specific resource cannot be read.
            try {
               this.logoImage = Image.createImage("/logo.png");
            } catch (IOException e2) {
               this.logoImage = null;
            }
         }
      }

      g.setColor(16777215);
      g.fillRect(0, 0, SlovoEd.pageSize, SlovoEd.selectedIndex);
      if (null != this.logoImage) {
         // Anchor 3 is HCENTER|VCENTER, so the image's centre sits at the screen midpoint.
         g.drawImage(this.logoImage, SlovoEd.pageSize / 2, SlovoEd.selectedIndex / 2, 3);
      }

      // notify requires holding this monitor; a thread waiting on this canvas wakes only after
      // markReady has run.
      synchronized(this) {
         SlovoEd.markReady(this.owner, true);
         this.notify();
      }
   }

   private MainCanvas(SlovoEd app) {
      this.owner = app;
   }

   // synthetic accessor constructor
   MainCanvas(SlovoEd app, Placeholder marker) {
      this(app);
   }
}
