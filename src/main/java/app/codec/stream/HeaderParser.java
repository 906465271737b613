/*
 * Decodes the HEAD resource into fields, then reads a two-part version string from the VERS
 * resource, and exposes the results through getters. parse must run first; until then numbers are
 * zero and strings null. HEAD integers are read big-endian by readIntAt, except mode, which uses
 * little-endian ByteUtil.readInt. Text fields are zero-terminated strings at fixed offsets. A
 * header of 608 or more bytes supplies the descriptive texts itself, while a shorter one derives
 * them from the name and the language names.
 */
package app.codec.stream;

import unnamed.ResourceLoader;

/**
 *
 * The class takes care of parsing HEAD resource
 * as well as the VERS resource.
 *
 */
public class HeaderParser {

	private int formatVersion = 0;
	private int wordCount = 0;
	private int sourceLanguage = 0;
	private int targetLanguage = 0;
	private int idValue = 0;
	private int value20 = 0;
	private int value24 = 0;
	private int size = 0;
	private int indexBits = 0;
	private int articleLengthBits = 0;
	private int treeCount = 0;
	private String titleA = null;
	private String titleB = null;
	private String nameValue = null;
	private String publisher = null;
	private int partsLengthMinimum = 0;
	private int partsLengthBits = 0;
	private String category = null;
	private int utf8Flag = 0;
	private int byte311 = 0;
	private int mode = 0;
	private int flagValue = 0;

	private String nameTable = null;
	private String descriptionA = null;
	private String descriptionB = null;
	private String authorText = null;
	private String copyrightText = null;

	private int reserved = 0;
	private boolean flagged;
	private String versionText;

	/**
	 * Reads the HEAD resource and, if present, the VERS resource.
	 *
	 * @param res
	 *            The resource loader to read from.
	 */
	public void parse(final ResourceLoader res) throws AppException {

		final DataBlock r = new DataBlock();
		int i;

		res.loadResource(r,"HEAD",0);
		i = 0;
		formatVersion = readIntAt(r,i);
		i += 4;
		wordCount = readIntAt(r,i);
		i += 4;
		sourceLanguage = readIntAt(r,i);
		i += 4;
		targetLanguage = readIntAt(r,i);
		i += 4;
		idValue = readIntAt(r,i);
		i += 4;
		value20 = readIntAt(r,i);
		i += 4;
		value24 = readIntAt(r,i);
		i += 4;
		size = readIntAt(r,i);
		// After size at offset 28 the index is 32; adding 12 skips eight unread bytes, so
		// indexBits comes from offset 40.
		i += 12;
		// Single-byte fields are taken as signed Java bytes, so stored values above 127 come out
		// negative.
		indexBits = r.bytes[i];
		i += 1;
		articleLengthBits = r.bytes[i];
		i += 2;
		treeCount = r.bytes[i];
		i += 1;
		// Each string owns a fixed-width slot, so the index advances by the slot size, not the
		// string length: the three 64-byte slots start at 44, 108 and 172, and publisher starts at
		// 236.
		titleA = ByteUtil.readCString(r.bytes,i);
		i += 64;
		titleB = ByteUtil.readCString(r.bytes,i);
		i += 64;
		nameValue = ByteUtil.readCString(r.bytes,i);
		i += 64;
		publisher = ByteUtil.readCString(r.bytes,i);
		i += 32;
		partsLengthMinimum = readIntAt(r,i);
		i += 4;
		partsLengthBits = readIntAt(r,i);
		i += 4;
		category = ByteUtil.readCString(r.bytes,i);
		i += 34;
		utf8Flag = r.bytes[i];
		i += 1;
		byte311 = r.bytes[i];
		i += 1;
		// mode, at offset 312, is the only integer here read little-endian.
		mode = ByteUtil.readInt(r.bytes,i);
		i += 4;
		flagValue = r.bytes[i];

		if(r.length >= 608)
		{
			i = 320;
			nameTable = ByteUtil.readCString(r.bytes,i);
			// The name joins the strings at 320 and 544 by plain concatenation.
			nameTable = nameTable + ByteUtil.readCString(r.bytes,544);
			descriptionA = ByteUtil.readCString(r.bytes,384);
			descriptionB = ByteUtil.readCString(r.bytes,512);
			authorText = ByteUtil.readCString(r.bytes,448);
			copyrightText = ByteUtil.readCString(r.bytes,480);
		}
		else
		{
			// shorter header without these fields

			nameTable = nameValue;
			authorText = LanguageNames.languageName(sourceLanguage);
			copyrightText = LanguageNames.languageName(targetLanguage);
			descriptionA = descriptionB = authorText + copyrightText;
		}

		if(formatVersion < 612)
		{
			partsLengthMinimum = Integer.MAX_VALUE;
		}

		flagged = flagValue != 0;
       try
       {
        res.loadResource(r,"VERS",0);
        // The loaded block is reused; two little-endian shorts form the text, so bytes 01 00 02 00
        // give "1.2".
        versionText = String.valueOf(ByteUtil.readShort(r.bytes,0))
        	+ "." + String.valueOf(ByteUtil.readShort(r.bytes,2));
       }
       catch(final ErrorCodeException e)
       {
        // Any other error code is rethrown; code 516 ends parsing and leaves versionText null.
        if(e.getCode() != 516)
         throw e;

        // continue

        return;
       }
	}

	private static int readIntAt(final DataBlock block, int offset) {

		int result = 0;

		for(int j=0; j < 4; j++)
		{
			// This is big-endian, because (3 - j << 3) parses as (3 - j) * 8; bytes 00 00 02 64
			// give 0x264, which is 612.
			result |= (block.bytes[offset+j] & 0xff)
				<< (3 - j << 3);
		}

		return result;
	}

	public final int getWordCount() {
		return(wordCount);
	}

	public final int getFormatVersion() {
		return(formatVersion);
	}

	public final int getTargetLanguage() {
		return(targetLanguage);
	}

	public final int getSourceLanguage() {
		return(sourceLanguage);
	}

	public final int getIdValue() {
		return(idValue);
	}

	public final int getValue20() {
		return(value20);
	}

	public final int getValue24() {
		return(value24);
	}

	public final int getSize() {
		return(size);
	}

	public final int getArticleLengthBits() {
		return(articleLengthBits);
	}

	public final int getIndexBits() {
		return(indexBits);
	}

	public final int getTreeCount() {
		return(treeCount);
	}

	public final int getPartsLengthMinimum() {
		return(partsLengthMinimum);
	}

	public final int getPartsLengthBits() {
		return(partsLengthBits);
	}

	public final int getUtf8Flag() {
		return(utf8Flag);
	}

	public final int getByte311() {
		return(byte311);
	}

	public final int getMode() {
		return(mode);
	}

	public final String getVersionString() {
		return(versionText);
	}

	public final String getIdString() {
		String ret;

		ret = "";
		// Unpacks idValue high byte first, one char per byte, so 0x41424344 becomes "ABCD".
		ret += (char)(idValue >>> 24);
		ret += (char)((idValue >> 16) & 0xff);
		ret += (char)((idValue >> 8) & 0xff);
		ret += (char)(idValue & 0xff);

		return(ret);
	}

	/**
	 * Retrieve metadata string by its index.
	 */
	public final String getNameByIndex(final int index) {
		// Indices 0 and 2 to 10 map to strings; 1 and any other value give an empty string.
		switch(index) {

			case 9:
				return(titleA);

			case 10:
				return(titleB);

			case 2:
				return(nameValue);

			case 3:
				return(publisher);

			case 4:
				return(category);

			case 5:
				return(descriptionA);

			case 0:
				return(nameTable);

			case 6:
				return(descriptionB);

			case 7:
				return(authorText);

			case 8:
				return(copyrightText);

			default:
				return("");
		}
	}

	public final boolean isFlagged() {
		return(flagged);
	}
}
