/*
 * Parses one markup tag string and reports it to a TagHandler: "</x>" produces endTag, while an
 * opening tag produces startTag with a Hashtable of lower-cased attribute names to their values,
 * followed by endTag when the tag ends with "/>" or is named "label". Null or empty strings and
 * strings not starting with '<' are ignored; setListener has to be called first, since the
 * listener is used without a null check.
 */
package unnamed;

import java.util.Hashtable;

public final class TagParser {
    private TagHandler listener;

    public final void parseTag(String tagString) {
        if (tagString != null && tagString.length() != 0) {
            if (tagString.charAt(0) == '<') {
                int length = tagString.length();
                // The closing name runs from "</" up to the first '>' and, unlike opening names,
                // is not lower-cased: "</B>" gives "B".
                if (tagString.charAt(1) == '/') {
                    this.listener.endTag(
                            tagString.substring(2, tagString.indexOf(62))
                    );
                } else {
                    int position;
                    // The name ends at '=', a tab or space, or '>'; the scan first tests index 2,
                    // so a name has at least one char.
                    for(position = 1; ++position < length && tagString.charAt(position) != '=' && !isWhitespace(tagString.charAt(position)) && tagString.charAt(position) != '>'; 
                            ) {}
                    final String tagName = tagString.substring(1, position).toLowerCase();
                    Hashtable attributes = new Hashtable();
                    char quoteChar = 34;
                    // In "<color='red'>" the value is stored under the tag name itself, giving
                    // color -> red. A leading ' picks the quote char; otherwise '"' is assumed,
                    // and the char after '=' is skipped either way.
                    if (tagString.charAt(position) == '=') {
                        ++position;
                        if (tagString.charAt(position) == '\'') {
                            quoteChar = 39;
                        }

                        ++position;
                        int valueEnd = tagString.indexOf(quoteChar, position);
                        attributes.put(
                        	tagName, 
                        	tagString.substring(position, valueEnd)
                        );
                        position = valueEnd + 1;
                    }
					boolean selfClosing;
                    if (!(selfClosing = tagName.equalsIgnoreCase("label"))) {
                        selfClosing = tagString.endsWith("/>");
                    }

                    // Each pass skips tabs and spaces, reads a name up to whitespace, '=', '>' or
                    // '/', then reads a quoted value if '=' follows.
                    while (position < length) {
                        while (position < length && isWhitespace(tagString.charAt(position))) {
                            ++position;
                        }

                        if (position >= length) {
                            break;
                        }

                        StringBuffer nameBuffer = new StringBuffer();
                        char ch;
                        while (position < length && !isWhitespace(ch = tagString.charAt(position)) && ch != '=' && ch != '>' && ch != '/') {
                            nameBuffer.append(ch);
                            ++position;
                        }

                        if (position < length && tagString.charAt(position) == '=') {
                            ++position;
                            quoteChar = 34;
                            if (tagString.charAt(position) == '\'') {
                                quoteChar = 39;
                            }

                            ++position;
                            int valueEnd = tagString.indexOf(quoteChar, position);
                            attributes.put(nameBuffer.toString().toLowerCase(), tagString.substring(position, valueEnd));
                            position = valueEnd + 1;
                            continue;
                        }

                        // A bare word is a cell width or a numbered attribute
                        if (nameBuffer.length() > 0) {
                            // "<cell 40>" stores width -> 40; for other tags the key counts the
                            // entries already present, so a bare word after one named attribute
                            // becomes "attribute1".
                            if (tagName.equalsIgnoreCase("cell")) {
                                attributes.put("width", nameBuffer.toString());
                            } else {
                                attributes.put(
                                	"attribute" + attributes.size(),
                                	nameBuffer.toString().toLowerCase()
                                );
                            }
                        }

                        // Parsing ends at the first char after a token that is not whitespace,
                        // such as '/' or '>'.
                        if (position >= length || !isWhitespace(tagString.charAt(position))) {
                            break;
                        }

                        ++position;
                    }

                    this.listener.startTag(tagName, attributes);
                    if (selfClosing) {
                        this.listener.endTag(tagName);
                    }

                }
            }
        }
    }
    
    public final void setListener(TagHandler listener) {
        this.listener = listener;
    }
    
    /**
     * Only tab and space count; a newline does not.
     */
    private static boolean isWhitespace(char c) {
        switch(c) {
            case '\t':
            case ' ':
            	return true;
            default:
            	return false;
        }
    }
}
