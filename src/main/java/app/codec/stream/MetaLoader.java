/*
 * Loads numbered META resource parts in order, starting at part 0. It stops when loading throws
 * error 516 and collects one Holder per parsed record into the records array.
 */
package app.codec.stream;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import lombok.SneakyThrows;
import unnamed.ResourceLoader;

public final class MetaLoader {
   private Holder[] records;

   @SneakyThrows
   public final void load(ResourceLoader loader) {
      DataBlock block = new DataBlock();
      int part = 0;
      Vector list = new Vector();

      while(true) {
         try {
            loader.loadResource(block, "META", part);
         } catch (ErrorCodeException error) {
            // Error 516 ends the sequence of META parts.
            if(error.getCode() == 516) {
               this.records = new Holder[list.size()];
               list.copyInto(this.records);
               break;
            }

            throw error;
         }

         // Only the first block.length bytes are parsed, so any bytes past that length in the
         // buffer are ignored.
         DataInputStream stream = new DataInputStream(new ByteArrayInputStream(block.bytes, 0, block.length));

         try {
            while(stream.available() > 0) {
               Holder record = new Holder(null);
               ByteUtil.readString(stream, 4).intern();
               ByteUtil.readString(stream, 4).intern();
               ByteUtil.readString(stream, 4).intern();
               // The four bytes are combined little-endian, so bytes 01 02 00 00 give 0x0201, or
               // 513.
               int value = stream.readUnsignedByte();
               value |= stream.readUnsignedByte() << 8;
               value |= stream.readUnsignedByte() << 16;
               value |= stream.readUnsignedByte() << 24;
               list.addElement(record);
            }
         } catch (IOException ioError) {
            // A truncated record throws 516 out of load, because only a 516 from loadResource ends
            // the loop normally.
            throw new ErrorCodeException(516);
         }

         ++part;
      }
   }
}
