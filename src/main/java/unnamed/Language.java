/*
 * Identifies one language by its row in a fixed table whose columns are English name, four-letter
 * internal code, two-letter ISO code, an optional native name and an optional key layout. Each
 * constructor resolves a name, code or packed int to a row, falling back to row 0 where allowed,
 * and caches the packed form of that row's internal code. Every accessor reads from that row.
 * Localized names go through Localization with a "shdd.lang." key built from the English name.
 * Serialization writes only the internal code, which read resolves again.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Language {
    /**
     * Always recomputed from the table row, so unknown inputs end up with row 0's value.
     */
    private int packedCode;

    /**
     * Compares rows only, like equals, but throws NullPointerException when other is null.
     */
    public final boolean sameAs(Language other) {
        return other.index == this.index;
    }

    public final String getShortName() {
        // First three characters of the English name, e.g. "German" gives "Ger".
        return languages[this.index][0].substring(0, 3);
    }

    public final String getLocalName() {
        String localized = Localization.getString("shdd.lang." + this.getEnglishName());
        // The looked-up text needs at least three characters or substring throws.
        return localized.substring(0, 3);
    }

    public final String getCode() {
        return languages[this.index][1];
    }

    public final String getEnglishName() {
        return languages[this.index][0];
    }

    public final String getKeyLayout() {
        // Rows with fewer than five columns (Russian, Japanese, Greek, Hebrew, Arabic, Chinese)
        // borrow row 0's layout.
        return languages[this.index].length < 5 ? languages[0][4] : languages[this.index][4];
    }

    public final String getLocalizedName() {
        String localized = Localization.getString("shdd.lang." + this.getEnglishName());
        // an unresolved key comes back unchanged
        if (localized.startsWith("shdd")) {
            return this.getEnglishName();
        }
        return localized;
    }

    public final String getNativeName() {
        // Croatian's empty native name and Japanese's missing column both fall through to the
        // English name.
        if (languages[this.index].length >= 4 && languages[this.index][3].length() != 0) {
            return languages[this.index][3];
        }
        return languages[this.index][0];
    }

    // packs the four-letter code into an int, first character in the highest byte
    private static int packCode(String code) {
        char[] chars = new char[4];
        // The code needs at least four characters or getChars throws
        // StringIndexOutOfBoundsException.
        code.getChars(0, 4, chars, 0);
        // E.g. "engl" gives 0x65<<24 + 0x6E<<16 + 0x67<<8 + 0x6C = 0x656E676C; each character must
        // fit in a byte, which the table's lowercase ASCII codes do.
        return chars[3] + (chars[2] << 8) + (chars[1] << 16) + (chars[0] << 24);
    }

    public Language(String languageCode) {
        this(languageCode, true);
    }

    public Language(String code, boolean fallback) {
        // two letters match the ISO column, four letters the internal code, anything else the English name
        int column = code.length() == 2 ? 2 : (code.length() == 4 ? 1 : 0);
        this.index = -1;
        int n = 0;
        // First match wins, e.g. "de" scans column 2 and stops at German in row 1.
        while (n < languages.length) {
            if (code.equals(languages[n][column])) {
                this.index = n;
                break;
            }
            ++n;
        }
        if (this.index == -1) {
            if (fallback) {
                // Row 0 by default; with exactly one locale the row with ISO code "en" is chosen
                // instead, which in this table is also row 0.
                this.index = 0;
                if (Localization.getLocales().length == 1) {
                    n = 0;
                    while (n < languages.length) {
                        if (languages[n][2].equals("en")) {
                            this.index = n;
                            break;
                        }
                        ++n;
                    }
                }
            } else {
                // Without fallback an unknown code is an error instead of silently becoming row 0.
                throw new IllegalArgumentException(new StringBuffer().append("can't find lang ").append(code).toString());
            }
        }
        this.packedCode = Language.packCode(languages[this.index][1]);
    }

    public Language(int packedCode) {
        // Splits the int into bytes, lowest first; the top byte is masked with 255 << 24, since
        // shift binds tighter than &, then shifted down.
        char b0 = (char)(packedCode & 255);
        char b1 = (char)(packedCode >>> 8 & 255);
        char b2 = (char)(packedCode >>> 16 & 255);
        char b3 = (char)((packedCode & 255 << 24) >>> 24);
        // Appends highest byte first, reversing packCode, so 0x656E676C rebuilds "engl".
        StringBuffer buffer = new StringBuffer(4);
        buffer.append(b3);
        buffer.append(b2);
        buffer.append(b1);
        buffer.append(b0);
        String code = buffer.toString();
        this.index = -1;
        int n = 0;
        while (n < languages.length) {
            if (code.equals(languages[n][1])) {
                this.index = n;
                break;
            }
            ++n;
        }
        if (this.index == -1) {
            // Unknown packed values map to row 0 with no error and without consulting
            // Localization.
            this.index = 0;
        }
        this.packedCode = Language.packCode(languages[this.index][1]);
    }

    public final void write(DataOutputStream dataOutputStream) throws IOException {
        // Writing the code rather than the index keeps stored data valid if table rows are
        // reordered.
        dataOutputStream.writeUTF(this.getCode());
    }

    public static Language read(DataInputStream dataInputStream) throws IOException {
        // Four characters match the internal-code column, and an unknown code falls back instead
        // of throwing.
        return new Language(dataInputStream.readUTF());
    }

    public final int getPackedCode() {
        return this.packedCode;
    }

    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || this.getClass() != object.getClass()) {
            return false;
        }
        Language language = (Language)object;
        // Instances built from "de", "germ" or "German" are equal because they resolve to the same
        // row.
        if (this.index != language.index) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // The row index is a hash consistent with equals.
        return this.index;
    }

    /**
     * Row 0 is the fallback in the constructors and in getKeyLayout, and row order also fixes each
     * language's equality and hash value.
     */
    private static final String[][] languages = new String[][]{{"English", "engl", "en", "English", "\u00bb|abc|def|ghi|jkl|mno|pqrs|tuv|wxyz"}, {"German", "germ", "de", "Deutsch", "\u00bb|abc\u00e4|def|ghi|jkl|mno\u00f6|pqrs\u00df|tuv\u00fc|wxyz"}, {"French", "fren", "fr", "Fran\u00e7ais", "\u00bb|abc\u00e0\u00e7|def\u00e9\u00e8|ghi|jkl|mno|pqrs|tuv\u00f9|wxyz"}, {"Spanish", "span", "es", "Espa\u00f1ol", "\u00bb|abc|def|ghi|jkl|mn\u00f1o|pqrs|tuv|wxyz"}, {"Russian", "russ", "ru", "\u0420\u0443\u0441\u0441\u043a\u0438\u0439"}, {"Italian", "ital", "it", "Italiano", "\u00bb|abc\u00e0|def\u00e8|ghi\u00ec|jkl|mno\u00f2|pqrs|tuv\u00f9|wxyz"}, {"Dutch", "dutc", "nl", "Nederlands", "\u00bb|abc|def|ghi|jkl|mno|pqrs|tuv|wxyz"}, {"Japanese", "japa", "ja"}, {"Croatian", "croa", "hr", "", "\u00bb|abc\u010d\u0107|d\u0111ef|ghi|jkl|mno|pqrs\u0161|tuv|wxyz\u017e"}, {"Czech", "czec", "cs", "\u010ce\u0161tina", "\u00bb|abc\u00e1\u010d|def\u010f\u00e9\u011b|ghi\u00ed|jkl|mno\u0148\u00f3|pqrs\u0159\u0161|tuv\u0165\u00fa\u016f|wxyz\u00fd\u017e"}, {"Estonian", "esto", "et", "", "\u00bb|abc\u00e4|def|ghi|jkl|mno\u00f5\u00f6|pqrs\u0161|tuv\u00fc|wxyz\u017e"}, {"Greek", "gree", "el", ""}, {"Hungarian", "hung", "hu", "", "\u00bb|a\u00e1bc|de\u00e9f|ghi\u00ed|jkl|mno\u00f3\u00f6\u0151|pqrs|tu\u00fa\u00fc\u0171v|wxyz"}, {"Latin", "lati", "la", "", "\u00bb|abc|def|ghi|jkl|mno|pqrs|tuv|wxyz"}, {"Lithuanian", "lith", "lt", "", "\u00bb|a\u0105bc\u010d|de\u0119\u0117f|ghi\u012f|jkl|mno|pqrs\u0161|tu\u0173\u016bv|wxyz\u017e"}, {"Polish", "poli", "pl", "Polski", "\u00bb|a\u0105bc\u0107|de\u0119f|ghi|jkl\u0142|mn\u0144o\u00f3|pqrs\u015b|tuv|wxyz\u017a\u017c"}, {"Portuguese", "port", "pt", "", "\u00bb|abc\u00e7|def|ghi|jkl|mno|pqrs|tuv|wxyz"}, {"Romanian", "roma", "ro", "", "\u00bb|a\u0103\u00e2bc|def|ghi\u00ee|jkl|mno|pqrs\u015f|t\u0163uv|wxyz"}, {"Serbian", "serb", "sr", "", "\u00bb|abc\u010d\u0107|def\u0111|ghi|jkl|mno|pqrs\u0161|tuv|wxyz\u017e"}, {"Slovenian", "slvn", "sl", "", "\u00bb|abc\u010d|def|ghi|jkl|mno|pqrs\u0161|tuv|wxyz\u017e"}, {"Swedish", "swed", "sv", "", "\u00bb|abc\u00e5\u00e4|def|ghi|jkl|mno\u00f6|pqrs|tuv|wxyz"}, {"Turkish", "turk", "tr", "", "\u00bb|abc\u00e7|def|g\u011fh\u0131i|jkl|mno\u00f6|pqrs\u015f|tu\u00fcv|wxyz"}, {"Ukrainian", "ukra", "uk", "", "\u00bb|\u0430\u0431\u0432\u0433\u0491|\u0434\u0435\u0454\u0436\u0437|\u0456\u0457\u0438\u0439\u043a\u043b|\u043c\u043d\u043e\u043f|\u0440\u0441\u0442\u0443|\u0444\u0445\u0446\u0447|\u0448\u0449|\u044c\u044e\u044f"}, {"Bulgarian", "bulg", "bg", "", "\u00bb|\u0430\u0431\u0432\u0433|\u0434\u0435\u0436\u0437|\u0438\u0439\u043a\u043b|\u043c\u043d\u043e\u043f|\u0440\u0441\u0442\u0443|\u0444\u0445\u0446\u0447|\u0448\u0449\u044a|\u044c\u044e\u044f"}, {"Danish", "dani", "da", "", "\u00bb|abc\u00e5\u00e6|def|ghi|jkl|mno\u00f8|pqrs|tuv|wxyz"}, {"Norwegian", "norw", "no", "", "\u00bb|abc\u00e6\u00e5|def|ghi|jkl|mno\u00f8|pqrs|tuv|wxyz"}, {"Catalan", "ctln", "ca", "", "\u00bb|abc\u00e1|def\u00e9|ghi\u00ed|jkl|mno\u00f1\u00f3|pqrs|tuv\u00fa\u00fc|wxyz"}, {"Hebrew", "hebr", "he", ""}, {"Arabic", "arab", "ar", ""}, {"Chinese", "chin", "ch"}, {"Latvian", "latv", "lv", "", "\u00bb|a\u0101bc\u010d|de\u0113f|g\u0123hi\u012b|jk\u0137l\u013c|mn\u0146o|pqr\u0157s\u0161|tu\u016bv|wxyz\u017e"}};
    /**
     * Row in languages, set only by the constructors.
     */
    private int index;
}
