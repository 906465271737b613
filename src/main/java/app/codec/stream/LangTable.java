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

    public final void setHost(ResourceLoader resLoader) {
        this.resLoader = resLoader;
    }

    public final String findLang(int binary, int offset) {
        int rec = 0;
        while (true) {
            try {
                // lets the catch below compile; loadResource throws ErrorCodeException undeclared
                if (false) {
                    throw (ErrorCodeException) null;
                }
                resLoader.loadResource(resData, "LANG", rec++);
            } catch (ErrorCodeException e) {
                return null;
            }
            int tmp = 0;
            for (int i = 0; i < 4; i++) {
                int iMask = (3 - i) << 3;
                tmp |= (resData.bytes[i] & 0xff) << iMask;
            }

            if (tmp == binary) {
                int i = 0;
                int pos = 4 + (offset << 6 << 1);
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
