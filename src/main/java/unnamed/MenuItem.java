/*
 * Places commands into a soft-key bar's slots by position. attach puts a command's cell into a
 * free slot; once the slot is taken, the occupant and every later cell move into that slot's popup
 * list and the slot shows a shared menu cell. detach reverses this, and when one popup entry
 * remains it returns to the slot. Menu cells are cached per side until clearCache drops them.
 */
package unnamed;

import java.util.Vector;
import app.ui.controller.Command;
import app.ui.Cell;
import app.ui.SoftKeyMenu;
import app.ui.SoftKeyStore;

public final class MenuItem
extends Command {
    public Cell item;
    public int position;
    private static Cell sideMenu;
    private static Cell mainMenu;

    public MenuItem(int id, String title, int position, int order, int shortcutKey) {
        super(id);
        this.item = new Cell(title, shortcutKey, order);
        this.position = position;
    }

    public MenuItem(int id, String title, int position, int order, int shortcutKey, boolean clickable) {
        this(id, title, position, order, shortcutKey);
        this.item.clickable = clickable;
    }

    public MenuItem(int id) {
        super(id);
    }

    public static void attach(MenuItem item, SoftKeyMenu target) {
        // Positions at or beyond the slot count are ignored without error.
        if (target.getSlotCount() <= item.position) {
            return;
        }
        if (target.getSlots()[item.position] == null) {
            // Slot 0 binds the left soft key, any other position the right one.
            item.item.keyCode = MenuItem.getSoftKeyCode(item.position);
            target.setSlot(item.position, item.item);
        } else {
            // the slot is taken: move its entry into a popup opened by a menu entry
            if (target.getPopupItems()[item.position] == null) {
                // Only on the first overflow, when this slot has no popup list yet, is the
                // occupant moved; later attaches just append.
                Cell previous = target.getSlots()[item.position];
                target.addItem(item.position, previous);
                target.setSlot(item.position, MenuItem.getMenuCell(item.position));
            }
            target.addItem(item.position, item.item);
        }
    }

    public static void detach(MenuItem item, SoftKeyMenu target) {
        if (target.getSlotCount() <= item.position) {
            return;
        }
        Cell slot = target.getSlots()[item.position];
        if (slot == null) {
            return;
        }
        // The slot is emptied only if it shows this very cell; removeItem still runs to drop it
        // from the popup.
        if (slot == item.item) {
            target.setSlot(item.position, null);
        }
        target.removeItem(item.position, item.item);
        if (target.getPopupItems() == null) {
            return;
        }
        if (target.getPopupItems().length <= item.position) {
            return;
        }
        Vector popupEntries = target.getPopupItems()[item.position];
        if (popupEntries == null) {
            return;
        }
        // E.g. two commands shared slot 1 and one was detached: the single remaining cell replaces
        // the menu cell.
        if (popupEntries.size() != 1) {
            return;
        }
        Cell demoted = (Cell)popupEntries.elementAt(0);
        target.removeItem(item.position, demoted);
        target.setSlot(item.position, demoted);
    }

    public static int getSoftKeyCode(int slotIndex) {
        return slotIndex == 0 ? SoftKeyStore.leftKeyCode : SoftKeyStore.rightKeyCode;
    }

    public static Cell getMenuCell(int slotIndex) {
        Cell cached = null;
        if (slotIndex == 0) {
            // Index 0 uses mainMenu, any other index sideMenu; each is built on first use with the
            // current localized label.
            if (mainMenu == null) {
                mainMenu = new Cell(Localization.getString("shdd.menu"), MenuItem.getSoftKeyCode(slotIndex));
            }
            cached = mainMenu;
        } else {
            if (sideMenu == null) {
                sideMenu = new Cell(Localization.getString("shdd.menu"), MenuItem.getSoftKeyCode(slotIndex));
            }
            cached = sideMenu;
        }
        return cached;
    }

    public static void clearCache() {
        // The next getMenuCell call builds new cells, reading the label again.
        mainMenu = null;
        sideMenu = null;
    }
}
