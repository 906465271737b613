package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import app.ui.StreamUtil;

public final class Lexicon {
    String title;
    String notes;
    String copyright;
    String author;
    int formatVersion;
    int buildNumber;
    String url;
    Vector dictionaries;

    public final void write(DataOutputStream out) throws IOException {
        out.writeInt(this.formatVersion);
        out.writeInt(this.buildNumber);
        StreamUtil.writeNullableUtf(out, this.title);
        StreamUtil.writeNullableUtf(out, this.author);
        StreamUtil.writeNullableUtf(out, this.copyright);
        StreamUtil.writeNullableUtf(out, this.notes);
        out.writeInt(this.dictionaries.size());

        for(int i = 0; i < this.dictionaries.size(); ++i) {
            DictionaryInfo info = (DictionaryInfo) this.dictionaries.elementAt(i);
            out.writeInt(info.version);
            out.writeInt(info.revision);
            out.writeByte(info.translations.size());
            Enumeration keys = info.translations.keys();
            while(keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                out.writeUTF(key);
                out.writeUTF((String) info.translations.get(key));
            }
            StreamUtil.writeNullableUtf(out, info.displayName);
            StreamUtil.writeNullableUtf(out, info.shortName);
            out.writeInt(info.flags);
            info.firstPos.write(out);
            // The reverse direction is optional and preceded by a presence flag.
            if(info.secondPos != null) {
                out.writeBoolean(true);
                info.secondPos.write(out);
            } else {
                out.writeBoolean(false);
            }
        }

    }

    public final void read(DataInputStream in) throws IOException {
        this.formatVersion = in.readInt();
        this.buildNumber = in.readInt();
        this.title = StreamUtil.readNullableUtf(in);
        this.author = StreamUtil.readNullableUtf(in);
        this.copyright = StreamUtil.readNullableUtf(in);
        this.notes = StreamUtil.readNullableUtf(in);
        int count = in.readInt();
        if(this.dictionaries == null) {
            this.dictionaries = new Vector(count);
        } else {
            this.dictionaries.removeAllElements();
        }

        for(int i = 0; i < count; ++i) {
            DictionaryInfo info = new DictionaryInfo();
            info.read(in);
            this.dictionaries.addElement(info);
        }

    }
}
