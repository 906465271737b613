/*
 * Reads a name, then a long timestamp, into a new entry; a failed read is printed and rethrown, so
 * no partial entry is returned.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class FileEntry {
    String name;
    long timestamp;

    public static FileEntry read(DataInputStream dataInputStream) throws IOException {
        FileEntry entry = new FileEntry();
        try {
            entry.name = dataInputStream.readUTF();
            entry.timestamp = dataInputStream.readLong();
        }
        catch (IOException iOException) {
            iOException.printStackTrace();
            throw iOException;
        }
        return entry;
    }
}
