/*
 * Feeds one tag to TagParser and collects, through a listener, the attributes it reports.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Hashtable;

import org.junit.jupiter.api.Test;

/** The tags of article text (links, labels), as TextWrapper hands them to the parser. */
class TagParserTest {

    @Test
    void eachAttributeValueEndsAtItsOwnQuote() {
        // The anonymous listener can't assign a local variable, so it stores the table in this
        // one-element array.
        final Hashtable<?, ?>[] seen = new Hashtable<?, ?>[1];
        TagParser parser = new TagParser();
        parser.setListener(new TagHandler() {
            public void startTag(String tag, Hashtable attributes) {
                seen[0] = attributes;
            }

            public void endTag(String tag) {
            }
        });
        // The apostrophe inside the double-quoted value must not end it; only a double quote does.
        parser.parseTag("<link dir='1' link=\"it's\">");
        assertEquals("1", seen[0].get("dir"));
        assertEquals("it's", seen[0].get("link"));
    }
}
