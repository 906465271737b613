/*
 * Reads name, int size, long modification time and a read-only flag, in that order, into a new
 * entry; a failed read is printed and rethrown, so no partial entry is returned.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class IndexEntry {
    String name;
    int size;
    long lastModified;
    public boolean readOnly;

    public static IndexEntry read(DataInputStream dataInputStream) throws IOException {
        IndexEntry entry = new IndexEntry();
        try {
            entry.name = dataInputStream.readUTF();
            entry.size = dataInputStream.readInt();
            entry.lastModified = dataInputStream.readLong();
            entry.readOnly = dataInputStream.readBoolean();
        }
        catch (IOException iOException) {
            iOException.printStackTrace();
            throw iOException;
        }
        return entry;
    }
}
