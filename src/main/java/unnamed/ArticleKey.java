/*
 * Holds an ordered pair of languages, a source and a target, naming one translation direction. A
 * key can be built from a packed code string, from two Language objects, from two numeric ids or
 * from two names. It is written to a data stream and read back in source-then-target order.
 * Equality compares both sides with Language.sameAs.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ArticleKey {
    private Language from;
    private Language to;

    public ArticleKey(String code) {
        // Five characters: characters 0–1 are the source and 3–4 the target, and the one at index
        // 2 is skipped.
        if(code.length() == 5) {
            this.from = new Language(code.substring(0, 2));
            this.to = new Language(code.substring(3, 5));
        } else if(code.length() == 8) {
            // Eight characters: two four-character codes with nothing between them.
            this.from = new Language(code.substring(0, 4));
            this.to = new Language(code.substring(4, 8));
        } else if(code.length() == 9) {
            // Nine characters: characters 0–3 and 5–8 are used, and the one at index 4 is skipped.
            this.from = new Language(code.substring(0, 4));
            this.to = new Language(code.substring(5, 9));
        }
    }

    public ArticleKey(Language from, Language to) {
        this.from = from;
        this.to = to;
    }

    public ArticleKey(int fromId, int toId) {
        this.from = new Language(fromId);
        this.to = new Language(toId);
    }

    public ArticleKey(String fromName, String toName) {
        this.from = new Language(fromName, false);
        this.to = new Language(toName, false);
    }

    public final boolean sameAs(ArticleKey other) {
        return this.from.sameAs(other.from) && this.to.sameAs(other.to);
    }

    public final String getDisplayName() {
        String name;
        // Local names are used only when the current locale's English name is German, and every
        // other locale gets the short names.
        if(Localization.getCurrentLocale().getEnglishName().equals("German")) {
            name = this.from.getLocalName() + "-" + this.to.getLocalName();
        } else {
            name = this.from.getShortName() + "-" + this.to.getShortName();
        }

        return name;
    }

    public final String getLocalizedName() {
        return this.from.getLocalizedName() + "-" + this.to.getLocalizedName();
    }

    public final ArticleKey reverse() {
        return new ArticleKey(this.to, this.from);
    }

    public final void write(DataOutputStream out) throws IOException {
        this.from.write(out);
        this.to.write(out);
    }

    public static ArticleKey read(DataInputStream in) throws IOException {
        // Java evaluates arguments left to right, so the first Language read becomes the source,
        // matching the order used by write.
        return new ArticleKey(Language.read(in), Language.read(in));
    }

    public final Language getFrom() {
        return this.from;
    }

    public final Language getTo() {
        return this.to;
    }

    public final boolean equals(Object obj) {
        if (!(obj instanceof ArticleKey)) {
            return false;
        }
        ArticleKey other = (ArticleKey) obj;
        return other.from.sameAs(this.from) && other.to.sameAs(this.to);
    }

    public final int hashCode() {
        return 31 * this.from.hashCode() + this.to.hashCode();
    }

    public final String toString() {
        return this.from.getCode() + "-" + this.to.getCode();
    }
}
