package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import app.ui.StreamUtil;

public final class DictionaryInfo {
    int flags;
    String displayName;
    String shortName;
    int revision;
    Hashtable translations = new Hashtable();
    ArticleKey firstPos;
    ArticleKey secondPos;
    int version;

    public final void read(DataInputStream dataInputStream) throws IOException {
        this.version = dataInputStream.readInt();
        this.revision = dataInputStream.readInt();
        byte count = dataInputStream.readByte();
        this.translations.clear();
        int n = 0;
        while (n < count) {
            this.translations.put(dataInputStream.readUTF(), dataInputStream.readUTF());
            ++n;
        }
        this.displayName = StreamUtil.readNullableUtf(dataInputStream);
        this.shortName = StreamUtil.readNullableUtf(dataInputStream);
        this.flags = dataInputStream.readInt();
        this.firstPos = ArticleKey.read(dataInputStream);
        boolean hasPair = dataInputStream.readBoolean();
        if (hasPair) {
            this.secondPos = ArticleKey.read(dataInputStream);
        }
    }

    public final String getTranslation(String language) {
        String result = null;
        if ((result = (String)this.translations.get(language)) == null) {
            result = (String)this.translations.get("English");
        }
        return result;
    }
}
