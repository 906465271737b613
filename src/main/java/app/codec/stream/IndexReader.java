/*
 * Searches a sorted index resource loaded as one block, whose first big-endian int is the record
 * count and whose fixed-size records follow from offset 4. Record size and field positions depend
 * on the header's format version: 16 bytes below 615, 20 below 618, otherwise 28 with keys stored
 * as little-endian chars. findEntry searches by word number and findKey by key through the codec,
 * and both fill one shared QaRecord that each call overwrites. load must run before any search.
 */
package app.codec.stream;

import unnamed.ResourceLoader;

public final class IndexReader {
   private DataBlock buffer;
   private int count;
   /**
    * Reused result object, so callers must copy its fields before the next search.
    */
   private QaRecord entry;
   private DictionaryCodec codec;
   private int version;
   private char[] keyBuf;
   private boolean needsDecode;

   private int readInt(int offset) {
      int value = 0;

      for(int i = 0; i < 4; ++i) {
         // Big-endian: i = 0 shifts by 24 and i = 3 by 0.
         value |= (this.buffer.bytes[offset + i] & 255) << (3 - i << 3);
      }

      return value;
   }

   public final QaRecord findEntry(int index) {
      int low = 0;
      int span = this.count;

      // Finds the last record whose word number is at most index; e.g. numbers 1, 10, 20, 30, 40
      // with index 25 probe 20, then 30, and end at slot 2.
      while(span > 1) {
         int half = span / 2;
         int value = this.readWordNumber(low + half);
         if(index > value) {
            low += half;
            span -= half;
         } else {
            if(index < value) {
               span = half;
               continue;
            }

            low += half;
            break;
         }
      }

      // An index below the first record's number yields -1 and empty text.
      if(low == 0 && index < this.readWordNumber(0)) {
         this.entry.index = -1;
         this.entry.shift = 0;
         this.entry.shiftHw = 0;
         this.entry.text[0] = 0;
         return this.entry;
      } else {
         // The stored word number is reported less one.
         this.entry.index = this.readWordNumber(low) - 1;
         this.entry.shift = this.readArticleOffset(low);
         this.entry.shiftHw = this.readWordOffset(low);
         this.readKey(low, this.entry.text);
         return this.entry;
      }
   }

   public final QaRecord findKey(char[] key) {
      int low = 0;
      int half = 0;
      int span = low + this.count;

      while(span > 1) {
         half = span / 2;
         this.readKey(half + low, this.keyBuf);
         // Flagged keys are cut at their tab before comparing.
         if(this.needsDecode) {
            DictionaryCodec.truncateAtTab(this.keyBuf);
         }

         int cmp;
         if((cmp = this.codec.compareKeys(key, this.keyBuf)) > 0) {
            low += half;
            span -= half;
         } else {
            if(cmp < 0) {
               span = half;
               continue;
            }

            low += half;
            break;
         }
      }

      int firstCmp;
      if(low == 0) {
         this.readKey(low, this.keyBuf);
         if(this.needsDecode) {
            DictionaryCodec.truncateAtTab(this.keyBuf);
         }

         if((firstCmp = this.codec.compareKeys(key, this.keyBuf)) < 0) {
            this.entry.index = -1;
            this.entry.shift = 0;
            this.entry.shiftHw = 0;
            this.entry.text[0] = 0;
            return this.entry;
         }
      } else if(this.needsDecode) {
         this.readKey(low, this.keyBuf);
         if(this.codec.compareKeys(key, this.keyBuf) < 0) {
            --low;
         }
      }

      this.entry.index = this.readWordNumber(low) - 1;
      this.entry.shift = this.readArticleOffset(low);
      this.entry.shiftHw = this.readWordOffset(low);
      this.readKey(low, this.entry.text);
      return this.entry;
   }

   private int readWordNumber(int slot) {
      int pos;
      // The word number sits at the start of each record, with the article offset four bytes after
      // it.
      if(this.version < 615) {
         pos = 4 + slot * 16;
      } else if(this.version < 618) {
         pos = 4 + slot * 20;
      } else {
         pos = 4 + slot * 28;
      }

      return this.readInt(pos);
   }

   private int readArticleOffset(int slot) {
      int pos;
      if(this.version < 615) {
         pos = 8 + slot * 16;
      } else if(this.version < 618) {
         pos = 8 + slot * 20;
      } else {
         pos = 8 + slot * 28;
      }

      return this.readInt(pos);
   }

   private int readWordOffset(int slot) {
      // Records below version 615 carry no word offset, so 0 is returned.
      if(this.version < 615) {
         return 0;
      } else {
         int pos;
         if(this.version < 618) {
            pos = 12 + slot * 20;
         } else {
            pos = 12 + slot * 28;
         }

         return this.readInt(pos);
      }
   }

   private void readKey(int slot, char[] dest) {
      int pos;
      // The key starts at record offset 8 in 16-byte records and 12 in larger ones; it is 8 bytes
      // decoded by the codec, or 8 chars in the newest format.
      if(this.version < 618) {
         if(this.version < 615) {
            pos = 4 + (8 + slot * 16);
         } else {
            pos = 4 + (12 + slot * 20);
         }

         this.codec.decodeRange(dest, 0, this.buffer.bytes, pos, 8);
      } else {
         pos = 4 + (12 + slot * 28);

         for(int i = 0; i < 8; ++i) {
            int bytePos = pos + i * 2;
            dest[i] = (char)(this.buffer.bytes[bytePos] & 255 | (this.buffer.bytes[bytePos + 1] & 255) << 8);
         }
      }

      // Forcing index 7 to zero caps keys at seven chars.
      dest[7] = 0;
   }

   public final void load(ResourceLoader loader, HeaderParser header, DictionaryCodec codec) {
      this.buffer = new DataBlock();
      loader.loadResource(this.buffer, "QIDX", 0);
      // The record count comes from the block's first four bytes.
      this.count = this.readInt(0);
      this.version = header.getFormatVersion();
      this.codec = codec;
      this.entry = new QaRecord();
      this.keyBuf = new char[8];
      this.needsDecode = header.isFlagged();
   }
}
