/*
 * Loads the dictionary catalog into a Lexicon: first from the serialized copy in record 1 of a
 * record store, otherwise by parsing the bundled catalog XML and storing the result as that
 * record. parseCatalog drives a pull parser and hands catalog and shell elements to helpers that
 * consume events up to their own end tag, so its loop resumes after them. The helpers choose
 * localized texts by the user's language code, then English, then any other locale. formatSize
 * renders byte counts for display.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import app.ui.FontManager;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

// Parser event types: 1 end of document, 2 start tag, 3 end tag, 4 text.
public final class CatalogStore {
    /**
     * Any record store or I/O failure on the fast path, including a store not created yet, falls
     * through to rebuilding from the resource. Returns null only when that resource is missing; a
     * failed save of the rebuilt lexicon is printed and the lexicon is still returned.
     */
    static Lexicon loadCatalog() {
        RecordStore rms = null;
        InputStream in = null;
        DataInputStream dataIn = null;
        Lexicon l = null;
        try {
            rms = RecordStore.openRecordStore("shddLangenscheidtCatalog", false);
            byte[] bytes = rms.getRecord(1);
            in = new ByteArrayInputStream(bytes);
            dataIn = new DataInputStream(in);
            l = new Lexicon();
            l.read(dataIn);
            // The finally block closes the streams and the store before this value is returned.
            return l;
        } catch(RecordStoreNotFoundException notFoundEx) {
            notFoundEx.printStackTrace();
        } catch(RecordStoreException rmsEx) {
            rmsEx.printStackTrace();
        } catch(IOException ioEx) {
            ioEx.printStackTrace();
        } finally {
            if (dataIn!=null) {
                try {
                    dataIn.close();
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
            if (in!=null) {
                try {
                    in.close();
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
            if (rms!=null) {
                try {
                    rms.closeRecordStore();
                } catch(RecordStoreException e) {
                    e.printStackTrace();
                }
            }
        }
        // Before the XML parse, font caches and tabs are released, the garbage collector is
        // requested and the thread sleeps one second.
        FontManager.clearCaches();
        MainMenu.shutdownTabs();
        System.gc();
        try {
            Thread.sleep(1000);
        } catch(InterruptedException e) {
            e.printStackTrace();
        }
        // A fresh instance, so nothing from a partial read above carries over.
        l = new Lexicon();
        // also when the stored record was read but is no catalog: its bytes are no XML
        in = l.getClass()
                .getResourceAsStream("/catalog.xml");
        if (in!=null) {
            parseCatalog(in, l);
        } else {
            return null;
        }
        try {
            in.close();
        } catch(IOException e) {
            e.printStackTrace();
        }
        // rms still refers to the store closed in the finally block; clearing it keeps the catch
        // below from closing that store again if opening fails.
        rms = null;
        try {
            rms = RecordStore.openRecordStore("shddLangenscheidtCatalog", true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(out);
            l.write(dataOut);
            byte[] bytes = out.toByteArray();
            dataOut.close();
            out.close();
            // A new store receives record ID 1 from addRecord, the ID read back at the top of this
            // method; an existing store has record 1 overwritten.
            if (rms.getNumRecords()>0) {
                rms.setRecord(1, bytes, 0, bytes.length);
            } else {
                rms.addRecord(bytes, 0, bytes.length);
            }
            rms.closeRecordStore();
            AppStateStore.setDictionaryCount(l.dictionaries.size());
            AppStateStore.saveState();
        } catch(Exception e) {
            e.printStackTrace();
            if (rms!=null) {
                try {
                    rms.closeRecordStore();
                } catch(RecordStoreException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return l;
    }

    /**
     * Clears or creates the dictionary list, so a reused lexicon ends with only this document's
     * products. Parser, I/O, security and null-pointer errors are printed and swallowed, leaving
     * whatever was parsed before them; closing the reader also closes the given stream.
     */
    public static void parseCatalog(InputStream in, Lexicon c) {
        if (c.dictionaries==null) {
            c.dictionaries = new Vector<DictionaryInfo>(10, 20);
        } else {
            c.dictionaries.removeAllElements();
        }
        String elementName;
        int eventCode;
        InputStreamReader utf8in = null;
        try {
            utf8in = new InputStreamReader(in, "UTF-8");
            KXmlParser xml = new KXmlParser();
            xml.setInput(utf8in);
            eventCode = xml.getEventType();
            while(eventCode!=XmlPullParser.END_DOCUMENT) {
                // Null on text events, so it is only compared after the start-tag check.
                elementName = xml.getName();
                if (eventCode==XmlPullParser.START_TAG) {
                    if (elementName.equals("catalog")) {
                        parseProducts(xml, c);
                    } else if (elementName.equals("shell")) {
                        parseShell(xml, c);
                    }
                }
                eventCode = xml.next();
            }
        } catch(SecurityException e) {
            e.printStackTrace();
        } catch(NullPointerException e) {
            e.printStackTrace();
        } catch(IOException e) {
            e.printStackTrace();
        } catch(XmlPullParserException e) {
            e.printStackTrace();
        } finally {
            try {
                if (utf8in!=null) {
                    utf8in.close();
                }
            } catch(IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Chosen strings blocks only overwrite the fields they contain, so a field missing from the
     * final choice keeps an earlier block's text. Example with blocks German, English, French: for
     * user locale French, German is read, English overwrites it, French overwrites again and
     * blocks any later ones; for Italian, French is skipped and the English values stay. Returns
     * at the shell end tag; reaching the end of the document throws IOException.
     */
    private static void parseShell(KXmlParser p, Lexicon c)
            throws XmlPullParserException, IOException {
        int eventCode = p.getEventType();
        boolean localized = false;
        boolean readIt = false;
        String elementName;
        String locale = AppStateStore.getLanguage()
                .getCode();
        String chosenLocale = null;
        while(eventCode!=XmlPullParser.END_DOCUMENT) {
            elementName = p.getName();
            if (eventCode==XmlPullParser.START_TAG) {
                if (elementName.equals("strings")) {
                    // Prefer the user's locale, then English, else any other one.
                    if (!localized) {
                        String curLocale = p.getAttributeValue(null, "locale");
                        if (curLocale.equals(locale)) {
                            chosenLocale = curLocale;
                            localized = true;
                            readIt = true;
                        } else if (curLocale.equals("English")) {
                            chosenLocale = curLocale;
                            readIt = true;
                        } else if (chosenLocale!=null && chosenLocale.equals("English")) {
                            readIt = false;
                        } else {
                            chosenLocale = curLocale;
                            readIt = true;
                        }
                    } else {
                        readIt = false;
                    }
                } else if (readIt) {
                    if (elementName.equals("description")) {
                        c.description = readText(p);
                    } else if (elementName.equals("changes")) {
                        c.changes = readText(p);
                    } else if (elementName.equals("conditions")) {
                        c.conditions = readText(p);
                    }
                }
            } else if ((eventCode==XmlPullParser.END_TAG)&&
                    elementName.equals("shell")) {
                return;
            }
            eventCode = p.next();
        }
        throw new IOException();
    }

    /**
     * Entered on the catalog start tag. Each product becomes a DictionaryInfo, added only at its
     * end tag and only if no ArticleKey construction threw IllegalArgumentException. Description
     * elements outside products pick the catalog description with the same locale preference as
     * parseShell.
     */
    private static void parseProducts(KXmlParser p, Lexicon c)
            throws XmlPullParserException, IOException {
        c.id = Integer.parseInt(p.getAttributeValue(null, "id"));
        c.version = Integer.parseInt(p.getAttributeValue(null, "version"));
        int eventCode = p.getEventType();
        String tagName;
        boolean localized = false;
        String locale = AppStateStore.getLanguage()
                .getCode();
        while(eventCode!=XmlPullParser.END_DOCUMENT) {
            tagName = p.getName();
            if (eventCode==XmlPullParser.START_TAG) {
                if (tagName.equals("product")) {
                    DictionaryInfo g = new DictionaryInfo();
                    g.id = Integer.parseInt(p.getAttributeValue(null, "id"));
                    g.priority = Integer.parseInt(p.getAttributeValue(null,
                            "priority"));
                    boolean invalid = false;
                    // Starts on the product tag itself, which matches neither strings nor
                    // component, so the first pass only advances.
                    int eventType2 = p.getEventType();
                    AppStateStore.getLanguage();
                    String curLocale;
                    String displayName;
                    while(eventType2!=XmlPullParser.END_DOCUMENT) {
                        String tag2Name = p.getName();
                        if (eventType2==XmlPullParser.START_TAG) {
                            if (tag2Name.equals("strings")) {
                                curLocale = p.getAttributeValue(null, "locale");
                                int eventType3 = p.getEventType();
                                // Takes the text attribute of the first name element after strings
                                // as the product name for that locale; other children of the block
                                // are skipped.
                                while(true) {
                                    if (eventType3==XmlPullParser.END_DOCUMENT) {
                                        throw new IOException();
                                    }
                                    String tag3Name = p.getName();
                                    if ((eventType3==XmlPullParser.START_TAG)&&
                                            tag3Name.equals("name")) {
                                        displayName = p.getAttributeValue(null,
                                                "text");
                                        g.translations.put(curLocale,
                                                displayName);
                                        break;
                                    }
                                    eventType3 = p.next();
                                }
                            } else if (tag2Name.equals("component")) {
                                String componentType = p.getAttributeValue(null,
                                        "type");
                                if (componentType.equals("dict")) {
                                    try {
                                        // The first dict component sets the direction and every
                                        // later one the reverse direction, so a third replaces the
                                        // second.
                                        if (g.direction==null) {
                                            g.direction = new ArticleKey(p.getAttributeValue(null, "from_lang"),
                                                    p.getAttributeValue(null, "to_lang"));
                                        } else {
                                            g.reverseDirection = new ArticleKey(p.getAttributeValue(null, "from_lang"),
                                                    p.getAttributeValue(null, "to_lang"));
                                        }
                                    } catch(IllegalArgumentException iae) {
                                        invalid = true;
                                    }
                                } else if (componentType.equals("file")) {
                                    g.url = p.getAttributeValue(null, "url");
                                    g.updated = p.getAttributeValue(null,
                                            "updated");
                                    if (g.updated==null||g.updated.length()==0){
                                        g.updated = "2010-06-28";
                                    }
                                    g.size = Integer.parseInt(p
                                            .getAttributeValue(null, "size"));
                                }
                            }
                        } else if ((eventType2==XmlPullParser.END_TAG)&&
                                tag2Name.equals("product")) {
                            if (!invalid) {
                                c.dictionaries.addElement(g);
                            }
                            break;
                        }
                        eventType2 = p.next();
                    }
                    // The document ended inside a product.
                    if (eventType2==XmlPullParser.END_DOCUMENT) {
                        throw new IOException();
                    }
                } else if (!localized&&tagName.equals("description")) {
                    String curLocale = p.getAttributeValue(null, "lang");
                    if (locale.equals(curLocale)) {
                        c.catalogDescription = readText(p);
                        c.catalogDescriptionLang = curLocale;
                        localized = true;
                    } else if (curLocale.equals("English")||
                            c.catalogDescriptionLang==null||!c.catalogDescriptionLang.equals("English")) {
                        // Reached when this is English, nothing is chosen yet, or the current
                        // choice is not English; descriptions German, English, French for another
                        // user locale end as English, since French cannot replace English.
                        c.catalogDescription = readText(p);
                        c.catalogDescriptionLang = curLocale;
                    }
                }
            } else if ((eventCode==XmlPullParser.END_TAG)&&
                    tagName.equals("catalog")) {
                return;
            }
            eventCode = p.next();
        }
        throw new IOException();
    }

    /**
     * Moves past any tags to the next text event and returns its text, leaving the parser there;
     * reaching the end of the document throws IOException.
     */
    private static String readText(KXmlParser p)
            throws XmlPullParserException, IOException {
        int eventCode = p.getEventType();
        while(eventCode!=XmlPullParser.END_DOCUMENT) {
            if (eventCode==XmlPullParser.TEXT) {
                return p.getText();
            }
            eventCode = p.next();
        }
        throw new IOException();
    }

    /**
     * Values from 1 MiB show in Mb and from 1 KiB in Kb with one decimal; smaller, zero and
     * negative sizes show as whole bytes.
     */
    public static String formatSize(long size) {
        String format;
        double sizeDouble;
        if (size/1048576>0) {
            // Integer division first drops bytes below a whole KiB: 1572864 gives 1536, then 1.5,
            // shown as 1.5 Mb.
            sizeDouble = (size)/(1024)/(1024.0);
            format = " Mb";
        } else if (size/1024>0) {
            sizeDouble = (size)/(1024.0);
            format = " Kb";
        } else {
            return size+" b";
        }
        // Truncates rather than rounds: 1500 bytes give 1.4648, 14 after scaling, so 1.4 Kb; a
        // whole value keeps its .0, as in 2.0 Mb.
        sizeDouble = (int) (sizeDouble*10)/10.0;
        return ((Double) sizeDouble).toString()+format;
    }
}
