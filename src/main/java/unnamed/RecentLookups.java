/*
 * Keeps up to 20 query and article-key pairs, newest first, in a static Vector shared by all
 * callers. The list is written out and read back as a count followed by records.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class RecentLookups {
    private static Vector recent = new Vector();
    private static boolean loaded = false;

    public static int size() {
        return recent.size();
    }

    public static void add(String query, ArticleKey d) {
        PairKey e = new PairKey(query, d);
        // A pair already present, judged by equals, is moved to the front rather than stored
        // twice.
        if (!recent.contains(e)) {
            recent.insertElementAt(e, 0);
            // Inserting at the front pushes the oldest pair to the end, so cutting back to 20
            // drops the 21st.
            if (recent.size()>20) {
                recent.setSize(20);
            }
        } else {
            int i = recent.indexOf(e);
            recent.removeElement(recent.elementAt(i));
            recent.insertElementAt(e, 0);
        }
        AppStateStore.saveHistory();
    }

    public static String getQuery(int index) {
        PairKey p = (PairKey) recent.elementAt(index);
        return p.getKey();
    }

    public static ArticleKey getDictionary(int index) {
        PairKey p = (PairKey) recent.elementAt(index);
        return p.getValue();
    }

    public static void save(DataOutputStream out)
            throws IOException {
        int count = recent.size();
        out.writeInt(count);
        // Writes oldest first, so load, which replays add for each record, puts the newest back at
        // the front.
        for(int i = count-1; i>=0; i--) {
            out.writeUTF(getQuery(i));
            getDictionary(i).write(out);
        }
    }

    public static void load(DataInputStream in)
            throws IOException {
        // Only the first call reads the stream; later calls leave the list unchanged.
        if (!loaded) {
            loaded = true;
            recent.removeAllElements();
            int count = in.readInt();
            for(int i = 0; i<count; i++) {
                String query = in.readUTF();
                ArticleKey d = ArticleKey.read(in);
                add(query, d);
            }
        }
    }
}
