/*
 * Loads the "Iqat" resource and reads a count from its first four bytes. It also sets up a bit
 * reader over "Icnt" and takes the total from the header. Callers must run load before other use,
 * because the fields are empty until then.
 */
package app.codec.stream;

import unnamed.ResourceLoader;

public final class BlockIndex {
   private DataBlock buffer;
   private BitReader counts;
   private int count;
   private int dataOffset;
   private int totalCount;
   private DictionaryCodec codec;

   public final void load(ResourceLoader loader, HeaderParser header, DictionaryCodec codec) {
      this.buffer = new DataBlock();
      loader.loadResource(this.buffer, "Iqat", 0);
      this.count = ByteUtil.readInt(this.buffer.bytes, 0);
      // Entry data starts right after the 4-byte count that was read at offset 0.
      this.dataOffset = 4;
      this.counts = new BitReader();
      this.counts.init(loader, "Icnt");
      this.totalCount = header.getByte311();
      this.codec = codec;
   }
}
