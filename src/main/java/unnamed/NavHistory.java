/*
 * Keeps a back/forward list of Entry objects in a Vector with a cursor index. back and forward
 * move the cursor one step and return the entry there, or null at either end without moving.
 */
package unnamed;

import java.util.Vector;

public final class NavHistory {
    private Vector items = new Vector();
    private int index = 0;

    public final int size() {
        return items.size();
    }

    public final Entry back() {
        Entry le=null;
        if (index>0) {
            le = (Entry)items.elementAt(index-1);
            index--;
        }
        return le;
    }

    public final Entry forward() {
        Entry le=null;
        if (index>=0&&index<items.size()-1) {
            le = (Entry)items.elementAt(index+1);
            index++;
        }
        return le;
    }

    // the article read now; one reached by back or forward is already in place
    public final void add(Entry entry) {
        if (index < items.size() && entry.equals(items.elementAt(index))) {
            return;
        }
        // Drops every entry after the cursor before appending. For example, with [A,B,C] and index
        // 1 after one back, adding D leaves [A,B,D] with index 2.
        items.setSize(items.size() == 0 ? 0 : index + 1);
        items.addElement(entry);
        index = items.size() - 1;
    }

    public final void clear() {
        items.removeAllElements();
        index = 0;
    }
}
