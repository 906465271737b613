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
import lib.xml.parser.XmlParseException;
import lib.xml.parser.XmlParser;

// Parser event types: 1 end of document, 2 start tag, 3 end tag, 4 text.
public final class CatalogStore {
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
        FontManager.clearCaches();
        MainMenu.shutdownTabs();
        System.gc();
        try {
            Thread.sleep(1000);
        } catch(InterruptedException e) {
            e.printStackTrace();
        }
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
        rms = null;
        try {
            rms = RecordStore.openRecordStore("shddLangenscheidtCatalog", true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(out);
            l.write(dataOut);
            byte[] bytes = out.toByteArray();
            dataOut.close();
            out.close();
            if (rms.getNumRecords()>0) {
                rms.setRecord(1, bytes, 0, bytes.length);
            } else {
                rms.addRecord(bytes, 0, bytes.length);
            }
            rms.closeRecordStore();
            AppStateStore.setRetryLimit(l.dictionaries.size());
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
            XmlParser xml = new XmlParser();
            xml.setInput(utf8in);
            eventCode = xml.getEventType();
            while(eventCode!=1) {
                elementName = xml.getName();
                if (eventCode==2) {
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
        } catch(XmlParseException e) {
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

    private static void parseShell(XmlParser p, Lexicon c)
            throws XmlParseException, IOException {
        int eventCode = p.getEventType();
        boolean localized = false;
        boolean readIt = false;
        String elementName;
        String locale = AppStateStore.getLanguage()
                .getCode();
        String chosenLocale = null;
        while(eventCode!=1) {
            elementName = p.getName();
            if (eventCode==2) {
                if (elementName.equals("strings")) {
                    // Prefer the user's locale, then English, else any other one.
                    if (!localized) {
                        String curLocale = p.getAttribute(null, "locale");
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
                        c.title = readText(p);
                    } else if (elementName.equals("changes")) {
                        c.author = readText(p);
                    } else if (elementName.equals("conditions")) {
                        c.copyright = readText(p);
                    }
                }
            } else if ((eventCode==3)&&
                    elementName.equals("shell")) {
                return;
            }
            eventCode = p.next();
        }
        throw new IOException();
    }

    private static void parseProducts(XmlParser p, Lexicon c)
            throws XmlParseException, IOException {
        c.formatVersion = Integer.parseInt(p.getAttribute(null, "id"));
        c.buildNumber = Integer.parseInt(p.getAttribute(null, "version"));
        int eventCode = p.getEventType();
        String tagName;
        boolean localized = false;
        String locale = AppStateStore.getLanguage()
                .getCode();
        while(eventCode!=1) {
            tagName = p.getName();
            if (eventCode==2) {
                if (tagName.equals("product")) {
                    DictionaryInfo g = new DictionaryInfo();
                    g.version = Integer.parseInt(p.getAttribute(null, "id"));
                    g.revision = Integer.parseInt(p.getAttribute(null,
                            "priority"));
                    boolean invalid = false;
                    int eventType2 = p.getEventType();
                    AppStateStore.getLanguage();
                    String curLocale;
                    String displayName;
                    while(eventType2!=1) {
                        String tag2Name = p.getName();
                        if (eventType2==2) {
                            if (tag2Name.equals("strings")) {
                                curLocale = p.getAttribute(null, "locale");
                                int eventType3 = p.getEventType();
                                while(true) {
                                    if (eventType3==1) {
                                        throw new IOException();
                                    }
                                    String tag3Name = p.getName();
                                    if ((eventType3==2)&&
                                            tag3Name.equals("name")) {
                                        displayName = p.getAttribute(null,
                                                "text");
                                        g.translations.put(curLocale,
                                                displayName);
                                        break;
                                    }
                                    eventType3 = p.next();
                                }
                            } else if (tag2Name.equals("component")) {
                                String componentType = p.getAttribute(null,
                                        "type");
                                if (componentType.equals("dict")) {
                                    try {
                                        if (g.firstPos==null) {
                                            g.firstPos = new ArticleKey(p.getAttribute(null, "from_lang"),
                                                    p.getAttribute(null, "to_lang"));
                                        } else {
                                            g.secondPos = new ArticleKey(p.getAttribute(null, "from_lang"),
                                                    p.getAttribute(null, "to_lang"));
                                        }
                                    } catch(IllegalArgumentException iae) {
                                        invalid = true;
                                    }
                                } else if (componentType.equals("file")) {
                                    g.displayName = p.getAttribute(null, "url");
                                    g.shortName = p.getAttribute(null,
                                            "updated");
                                    if (g.shortName==null||g.shortName.length()==0){
                                        g.shortName = "2010-06-28";
                                    }
                                    g.flags = Integer.parseInt(p
                                            .getAttribute(null, "size"));
                                }
                            }
                        } else if ((eventType2==3)&&
                                tag2Name.equals("product")) {
                            if (!invalid) {
                                c.dictionaries.addElement(g);
                            }
                            break;
                        }
                        eventType2 = p.next();
                    }
                    // The document ended inside a product.
                    if (eventType2==1) {
                        throw new IOException();
                    }
                } else if (!localized&&tagName.equals("description")) {
                    String curLocale = p.getAttribute(null, "lang");
                    if (locale.equals(curLocale)) {
                        c.notes = readText(p);
                        c.url = curLocale;
                        localized = true;
                    } else if (curLocale.equals("English")||
                            c.url==null||!c.url.equals("English")) {
                        c.notes = readText(p);
                        c.url = curLocale;
                    }
                }
            } else if ((eventCode==3)&&
                    tagName.equals("catalog")) {
                return;
            }
            eventCode = p.next();
        }
        throw new IOException();
    }

    private static String readText(XmlParser p)
            throws XmlParseException, IOException {
        int eventCode = p.getEventType();
        while(eventCode!=1) {
            if (eventCode==4) {
                return p.getText();
            }
            eventCode = p.next();
        }
        throw new IOException();
    }

    public static String formatSize(long size) {
        String format;
        double sizeDouble;
        if (size/1048576>0) {
            sizeDouble = (size)/(1024)/(1024.0);
            format = " Mb";
        } else if (size/1024>0) {
            sizeDouble = (size)/(1024.0);
            format = " Kb";
        } else {
            return size+" b";
        }
        sizeDouble = (int) (sizeDouble*10)/10.0;
        return ((Double) sizeDouble).toString()+format;
    }
}
