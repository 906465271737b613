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

    public final void clear() {
        items.removeAllElements();
        index = 0;
    }
}
