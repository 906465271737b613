package lib.xml.parser;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Stand-in for the XML library's parse error: what XmlParser throws for malformed input.
 */
public class XmlParseException extends XmlPullParserException {

    public XmlParseException(String message) {
        super(message);
    }
}
