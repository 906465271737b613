/*
 * Looks up a string by language code and index in numbered LANG resources. Each resource begins
 * with a four-byte big-endian language code followed by 128-byte string slots of 16-bit
 * little-endian chars.
 */
package app.codec.stream;

import unnamed.ResourceLoader;

public final class LangTable {

    private ResourceLoader resLoader;
    private DataBlock resData;
    private char[] resChars;

    public LangTable() {
        resData = new DataBlock();
        resChars = new char[128];
    }

    public final void setLoader(ResourceLoader resLoader) {
        this.resLoader = resLoader;
    }

    /**
     * Tries parts 0, 1, 2 and so on and returns null once the loader throws. A matching part whose
     * slot starts past its data is passed over.
     */
    public final String findString(int language, int index) {
        int part = 0;
        while (true) {
            try {
                resLoader.loadResource(resData, "LANG", part++);
            } catch (ErrorCodeException e) {
                return null;
            }
            int code = 0;
            for (int i = 0; i < 4; i++) {
                code |= (resData.bytes[i] & 0xff) << ((3 - i) << 3);
            }

            if (code == language) {
                int i = 0;
                // Slots are 128 bytes apart, so index 3 starts at byte 4 + 384 = 388; chars are
                // read until a zero pair.
                int pos = 4 + (index << 6 << 1);
                boolean valid = pos < resData.bytes.length;
                if (valid) {
                    while (resData.bytes[pos] != 0 || resData.bytes[pos + 1] != 0) {
                        resChars[i++] = (char) ((resData.bytes[pos] & 0xff)
								| ((resData.bytes[pos + 1] & 0xff) << 8));
                        pos += 2;
                    }

                    resChars[i] = 0;
                }
                if (valid) {
					return String.valueOf(resChars, 0, DictionaryCodec.charLength(resChars));
                }
            }
        }
    }

}
