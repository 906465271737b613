/*
 * Holds one dictionary's record, filled by read, which must take the stream's fields in this
 * order: id, priority, byte-counted translated names, two nullable strings, size, a direction key
 * and an optional reverse key; getTranslation picks a name by language, falling back to the
 * "English" entry.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import app.ui.StreamUtil;

public final class DictionaryInfo {
    int size;
    String url;
    String updated;
    int priority;
    Hashtable translations = new Hashtable();
    ArticleKey direction;
    ArticleKey reverseDirection;
    int id;

    public final void read(DataInputStream dataInputStream) throws IOException {
        this.id = dataInputStream.readInt();
        this.priority = dataInputStream.readInt();
        // A signed byte, so counts above 127 read as negative and no pairs are read.
        byte count = dataInputStream.readByte();
        // Clearing first stops a reused object from keeping names from an earlier read.
        this.translations.clear();
        int n = 0;
        while (n < count) {
            this.translations.put(dataInputStream.readUTF(), dataInputStream.readUTF());
            ++n;
        }
        this.url = StreamUtil.readNullableUtf(dataInputStream);
        this.updated = StreamUtil.readNullableUtf(dataInputStream);
        this.size = dataInputStream.readInt();
        this.direction = ArticleKey.read(dataInputStream);
        boolean hasPair = dataInputStream.readBoolean();
        // When the flag is false, reverseDirection keeps whatever an earlier read left.
        if (hasPair) {
            this.reverseDirection = ArticleKey.read(dataInputStream);
        }
    }

    public final String getTranslation(String language) {
        String result = null;
        // Null when neither the language nor "English" is present.
        if ((result = (String)this.translations.get(language)) == null) {
            result = (String)this.translations.get("English");
        }
        return result;
    }
}
