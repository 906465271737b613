/*
 * Writes a lexicon's header and its list of dictionary descriptions to a data stream, and restores
 * them. The header goes out as id, version, four nullable strings and a dictionary count, followed
 * by each dictionary entry in list order. read takes the header fields in the same order and hands
 * each entry to DictionaryInfo.read.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import app.ui.StreamUtil;

public final class Lexicon {
    String description;
    String catalogDescription;
    String conditions;
    String changes;
    int id;
    int version;
    String catalogDescriptionLang;
    Vector dictionaries;

    public final void write(DataOutputStream out) throws IOException {
        out.writeInt(this.id);
        out.writeInt(this.version);
        StreamUtil.writeNullableUtf(out, this.description);
        StreamUtil.writeNullableUtf(out, this.changes);
        StreamUtil.writeNullableUtf(out, this.conditions);
        StreamUtil.writeNullableUtf(out, this.catalogDescription);
        out.writeInt(this.dictionaries.size());

        for(int i = 0; i < this.dictionaries.size(); ++i) {
            DictionaryInfo info = (DictionaryInfo) this.dictionaries.elementAt(i);
            out.writeInt(info.id);
            out.writeInt(info.priority);
            // The translation count is written as one byte, so only its low eight bits are kept;
            // each key is then followed by its value, in the order the keys enumerate.
            out.writeByte(info.translations.size());
            Enumeration keys = info.translations.keys();
            while(keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                out.writeUTF(key);
                out.writeUTF((String) info.translations.get(key));
            }
            StreamUtil.writeNullableUtf(out, info.url);
            StreamUtil.writeNullableUtf(out, info.updated);
            out.writeInt(info.size);
            info.direction.write(out);
            // The reverse direction is optional and preceded by a presence flag.
            if(info.reverseDirection != null) {
                out.writeBoolean(true);
                info.reverseDirection.write(out);
            } else {
                out.writeBoolean(false);
            }
        }

    }

    public final void read(DataInputStream in) throws IOException {
        this.id = in.readInt();
        this.version = in.readInt();
        this.description = StreamUtil.readNullableUtf(in);
        this.changes = StreamUtil.readNullableUtf(in);
        this.conditions = StreamUtil.readNullableUtf(in);
        this.catalogDescription = StreamUtil.readNullableUtf(in);
        int count = in.readInt();
        // An existing list is emptied and reused, and otherwise a new one is sized to the count,
        // so the old entries are gone before any new entry is read.
        if(this.dictionaries == null) {
            this.dictionaries = new Vector(count);
        } else {
            this.dictionaries.removeAllElements();
        }

        for(int i = 0; i < count; ++i) {
            DictionaryInfo info = new DictionaryInfo();
            // If an entry fails to read, the exception propagates with the header fields already
            // replaced and the list holding only the entries read so far.
            info.read(in);
            this.dictionaries.addElement(info);
        }

    }
}
