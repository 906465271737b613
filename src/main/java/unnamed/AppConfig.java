package unnamed;

/**
 * Fixed build configuration of the application and its dictionary.
 */
public final class AppConfig {

    public static boolean debugMode = false;

    /**
     * The product id of this application in the catalog.
     */
    public static int productId = 5006;
  
    public static String dictCode = "02B3";

    public static String dictId = "02B4";

    private static final int NO_FONT_CACHE = 0;
    private static final int SAMSUNG_FONT_CACHE = 0x80;

    /**
     * How many glyph images the fonts cache (0: none).
     * Its initializer runs before the static block below, which may set it.
     */
    public static int fontCacheSize = NO_FONT_CACHE;

    static {
		try {
	  		// The class only resolves on devices that ship that vendor's API. When the lookup
	  		// succeeds, fonts cache 0x80 (128) glyph images. When it throws, the handler ignores
	  		// it and the size stays NO_FONT_CACHE.
	  		Class.forName("com.samsung.util.LCDLight");
	  		fontCacheSize = SAMSUNG_FONT_CACHE;
		} catch (ClassNotFoundException
		        e		) {}
		 
    }

    /**
     * The dictionary download URL.
     */
    public static String downloadUrl = "http://downloads.example/sou/Java/Dictionaries for Brands/Publisher/Standard/German - Spanish/02B4.prc";

    /**
     * These two seeds are private and nothing in this class reads them.
     */
    private static long sizeSeedA = 1778109L,
    sizeSeedB = 1566293L;

    /**
     * Font resource file names.
     */
    public static String[] fontFiles = {
        "1.fnt", "2.fnt", "3.fnt", "4.fnt",
        "5.fnt", "6.fnt", "7.fnt", "8.fnt",
        "13.fnt", "17.fnt", "14.fnt", "15.fnt",
        "16.fnt", "20.fnt", "21.fnt", "22.fnt",
        "23.fnt", "27.fnt", "24.fnt", "25.fnt",
        "26.fnt", "28.fnt", "29.fnt", "30.fnt",
        "31.fnt", "32.fnt", "10.fnt", "11.fnt",
        "12.fnt", "18.fnt"
    };

    public static int maxFontBytes = 64000;
}
