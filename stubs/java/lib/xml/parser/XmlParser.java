package lib.xml.parser;

import java.io.IOException;
import java.io.Reader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Stand-in for the XML pull parser the catalog code was built against: a thin class over
 * kXML 2 (net.sf.kxml:kxml2) with the calls CatalogStore makes and its own exception type.
 * Event codes are kXML's: 1 end of document, 2 start tag, 3 end tag, 4 text.
 */
public class XmlParser extends KXmlParser {

    public void setInput(Reader reader) throws XmlParseException {
        try {
            super.setInput(reader);
        } catch (XmlPullParserException e) {
            throw new XmlParseException(e.getMessage());
        }
    }

    public int getEventType() throws XmlParseException {
        try {
            return super.getEventType();
        } catch (XmlPullParserException e) {
            throw new XmlParseException(e.getMessage());
        }
    }

    public int next() throws XmlParseException, IOException {
        try {
            return super.next();
        } catch (XmlPullParserException e) {
            throw new XmlParseException(e.getMessage());
        }
    }

    public String getAttribute(String namespace, String name) {
        return getAttributeValue(namespace, name);
    }
}
