/*
 * Loads numbered binary resources from the classpath into a reusable DataBlock. setBasePath must
 * run first, otherwise loadResource throws error 515. The file name joins the base path, a name
 * prefix, four hex digits of the id and ".BIN". The block's buffer grows as needed. A missing
 * resource raises error 516 and a read failure raises error 514.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import app.codec.stream.DataBlock;
import app.codec.stream.ErrorCodeException;

public final class ResourceLoader {

    private boolean ready = false;
    private String basePath;

    public final void setBasePath(String string) {
        // For example, "dict" becomes "/dict/".
        this.basePath = new StringBuffer().append("/").append(string).append("/").toString();
        this.ready = true;
    }

    /**
     * For example, with base "/dict/", name "A" and id 0x12AB, the path is "/dict/A12AB.BIN". Bits
     * above the low 16 are ignored, so 0x1002A gives "002A".
     */
    public final void loadResource(DataBlock block, String string, int id) {
        if (!this.ready) {
            throw new ErrorCodeException(515);
        }
        String path = new StringBuffer().append(this.basePath).append(string).toString();
        // append the low 16 bits of the id as four upper-case hex digits
        for (int shift = 16; (shift -= 4) >= 0; ) {
            int digit = id >> shift & 0x0F;
            path = new StringBuffer().append(path)
                    .append(digit < 10 ? (char) (digit + 48)
                            : (char) (digit + 65 - 10)).toString();
        }
        String fileName = new StringBuffer().append(path).append(".BIN").toString();
        InputStream stream = getClass().getResourceAsStream(fileName);
        // A missing resource leaves a non-null block empty before the error is thrown.
        if (stream == null) {
            if (block != null) {
                block.length = 0;
            }
            throw new ErrorCodeException(516);
        }
        // With a null block, the call only checks that the resource exists.
        if (block == null) {
            try {
                stream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            return;
        }
        try {
            // The existing buffer is reused when it can hold the count that available() reports.
            if (block.bytes == null || stream.available() > block.bytes.length) {
                block.bytes = new byte[stream.available()];
            }
            // available() may count less than the stream holds, and a read may return less than asked
            block.length = 0;
            for (int n; (n = stream.read(block.bytes, block.length, block.bytes.length - block.length)) != -1; ) {
                block.length += n;
                // Once the buffer is full, one byte is probed. End of stream means the data fitted
                // exactly; otherwise the buffer grows to twice plus one and keeps the probed byte.
                // A full 10-byte buffer becomes 21 bytes with length 11.
                if (block.length == block.bytes.length) {
                    if ((n = stream.read()) == -1) {
                        break;
                    }
                    byte[] bytes = new byte[block.length * 2 + 1];
                    System.arraycopy(block.bytes, 0, bytes, 0, block.length);
                    block.bytes = bytes;
                    block.bytes[block.length++] = (byte) n;
                }
            }
        }
        catch (IOException ex) {
            throw new ErrorCodeException(514);
        }
        finally {
            try {
                stream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }
}
