/*
 * Converts between zero-terminated char strings and byte strings, either as UTF-8 or through
 * loaded tables that map each byte to one or two chars, and offers terminator-aware length, copy,
 * compare and tab helpers. load must run first: it fills the three tables from resources, then
 * builds a DictionaryIndex that receives this codec, and records whether decodeRange uses UTF-8.
 * Key comparison goes through that index, while editDistance reuses two row buffers held in the
 * instance.
 */
package app.codec.stream;

import unnamed.ResourceLoader;

public final class DictionaryCodec {
   /**
    * Three tables of 512 chars: byte b maps to the pair at 2b and 2b+1, where a zero second char
    * means a single-char mapping.
    */
   private char[][] tables;
   private DictionaryIndex index;
   private boolean utf8;
   /**
    * Rolling Levenshtein rows shared by editDistance; their 256 slots bound the first string to
    * 255 chars.
    */
   private int[] prevRow = new int[256];
   private int[] curRow = new int[256];

   /**
    * Counts bytes before the first zero, or the whole array when none is zero.
    */
   public static int byteLength(byte[] bytes) {
      int length = 0;
      while(length < bytes.length && bytes[length] != 0) {
         ++length;
      }

      return length;
   }

   public static int charLength(char[] chars) {
      int length = 0;
      while(length < chars.length && chars[length] != 0) {
         ++length;
      }

      return length;
   }

   public static void decodeUtf8(char[] dest, byte[] src) {
      decodeUtf8Range(dest, 0, src, 0, dest.length);
   }

   // Stops without writing a terminator when it meets an unsupported lead byte.
   private static void decodeUtf8Range(char[] dest, int destStart, byte[] src, int srcStart, int limit) {
      int srcPos = srcStart;

      int destPos;
      // limit counts source bytes consumed from srcStart, and a zero byte also ends the loop;
      // multi-byte sequences advance srcPos inside the body.
      for(destPos = destStart; srcPos - srcStart < limit && src[srcPos] != 0; ++destPos) {
         if((src[srcPos] & 128) == 0) {
            dest[destPos] = (char)src[srcPos];
         } else if((src[srcPos] & 224) == 192) {
            dest[destPos] = (char)((src[srcPos] & 31) << 6);
            ++srcPos;
            dest[destPos] |= src[srcPos] & 63;
         } else {
            if((src[srcPos] & 240) != 224) {
               return;
            }

            // The lead byte's sign-extended high bits fall beyond bit 15 and are dropped by the
            // char cast, leaving its low four bits in bits 12 to 15; e.g. 0xE4 gives 0x4000.
            dest[destPos] = (char)(src[srcPos] << 12);
            ++srcPos;
            dest[destPos] |= (src[srcPos] & 63) << 6;
            ++srcPos;
            dest[destPos] |= src[srcPos] & 63;
         }

         ++srcPos;
      }

      dest[destPos] = 0;
   }

   public static void encodeUtf8(byte[] dest, char[] src) {
      int destPos = 0;

      // src must hold a zero terminator, and dest needs room for up to three bytes per char plus
      // one.
      for(int srcPos = 0; src[srcPos] != 0; ++srcPos) {
         // Chars above 0x7FF take three bytes, e.g. U+20AC gives E2 82 AC; 0x80 to 0x7FF take two.
         if(src[srcPos] > 2047) {
            dest[destPos] = (byte)(224 | src[srcPos] >>> 12);
            ++destPos;
            dest[destPos] = (byte)(128 | src[srcPos] >>> 6 & 63);
            ++destPos;
            dest[destPos] = (byte)(128 | src[srcPos] & 63);
            ++destPos;
         } else if(src[srcPos] > 127) {
            dest[destPos] = (byte)(192 | src[srcPos] >> 6 & 31);
            ++destPos;
            dest[destPos] = (byte)(128 | src[srcPos] & 63);
            ++destPos;
         } else {
            dest[destPos] = (byte)src[srcPos];
            ++destPos;
         }
      }

      dest[destPos] = 0;
   }

   public final void decodeWithTable(char[] dest, byte[] src, int table) {
      int destPos = 0;

      for(int srcPos = 0; src[srcPos] != 0; ++srcPos) {
         // Each byte indexes a char pair; e.g. byte 0x41 reads slots 130 and 131, and the second
         // is written only when nonzero.
         char slot = (char)(2 * (char)(src[srcPos] & 255));
         dest[destPos++] = this.tables[table][slot];
         if(this.tables[table][slot + 1] != 0) {
            dest[destPos++] = this.tables[table][slot + 1];
         }
      }

      dest[destPos] = 0;
   }

   public final void encodeWithTable(byte[] dest, char[] src, int table) {
      int destPos = 0;

      for(int srcPos = 0; src[srcPos] != 0; ++srcPos) {
         // A char is written as its own code when table 0 pairs that code with itself; otherwise
         // the lowest code whose first char matches is written, and a char with no match writes
         // nothing.
         if(src[srcPos] << 1 < this.tables[0].length && this.tables[0][src[srcPos] << 1] == src[srcPos]) {
            dest[destPos] = (byte)src[srcPos];
            ++destPos;
         } else {
            for(int code = 0; code < 256; ++code) {
               if(this.tables[0][code << 1] == src[srcPos]) {
                  dest[destPos] = (byte)code;
                  ++destPos;
                  break;
               }
            }
         }
      }

      dest[destPos] = 0;
   }

   public final char lookupChar(char c) {
      // Returns the first char of the pair for code c, so c must be below 256.
      return this.tables[0][c << 1];
   }

   public final void load(ResourceLoader loader, boolean utf8) throws ErrorCodeException, RangeException {
      this.tables = new char[3][512];
      DataBlock block = new DataBlock();

      // Resources hold little-endian 16-bit chars; a failure on table 0 or 1 propagates, while a
      // failure on table 2 ends loading with that table unfilled.
      for(int table = 0; table < 3; ++table) {
         try {
            loader.loadResource(block, "UNIC", table);
         } catch (ErrorCodeException error) {
            if(table < 2) {
               throw error;
            }
            break;
         }

         for(int pos = 0; pos < block.length / 2; ++pos) {
            this.tables[table][pos] = (char)(block.bytes[pos * 2] & 255 | (block.bytes[pos * 2 + 1] & 255) << 8);
         }
      }

      // The index is built only after the tables are filled, since it receives this codec.
      this.index = new DictionaryIndex();
      this.index.load(loader, this, utf8);
      this.utf8 = utf8;
   }

   public static void copyBytes(byte[] dest, byte[] src) {
      int pos;
      // Stops at the first zero or at the end of either array; dest needs a slot past the copied
      // text for the terminator.
      for(pos = 0; pos < src.length && pos < dest.length && src[pos] != 0; ++pos) {
         dest[pos] = src[pos];
      }

      dest[pos] = 0;
   }

   public static void copyChars(char[] dest, char[] src) {
      int pos;
      for(pos = 0; pos < src.length && pos < dest.length && src[pos] != 0; ++pos) {
         dest[pos] = src[pos];
      }

      dest[pos] = 0;
   }

   /**
    * In table mode limit counts source bytes, while up to two chars per byte are written starting
    * at destStart.
    */
   public final void decodeRange(char[] dest, int destStart, byte[] src, int srcPos, int limit) {
      if(this.utf8) {
         decodeUtf8Range(dest, destStart, src, srcPos, limit);
      } else {
         int destPos = destStart;

         for(int count = 0; count < limit && src[srcPos] != 0; ++count) {
            char slot = (char)(2 * (char)(src[srcPos] & 255));
            dest[destPos++] = this.tables[0][slot];
            if(this.tables[0][slot + 1] != 0) {
               dest[destPos++] = this.tables[0][slot + 1];
            }

            ++srcPos;
         }

         dest[destPos] = 0;
      }

   }

   public static int compareStrings(char[] left, char[] right) {
      int pos;
      // Each array needs a terminator or a differing char before it ends; e.g. "ab" against "abc"
      // stops at index 2, where 0 < 'c' gives -1.
      for(pos = 0; left[pos] == right[pos] && left[pos] != 0; ++pos) {
         ;
      }

      if(left[pos] == right[pos]) {
         return 0;
      } else if(left[pos] > right[pos]) {
         return 1;
      } else {
         return -1;
      }
   }

   public final int compareKeys(char[] left, char[] right) {
      return this.index.compare(left, right);
   }

   /**
    * Levenshtein distance, synchronized because the row buffers are shared; e.g. kitten and
    * sitting give 3.
    */
   public final synchronized int editDistance(char[] first, char[] second) {
      int firstLength = charLength(first);
      int secondLength = charLength(second);
      if(firstLength == 0) {
         return secondLength;
      } else if(secondLength == 0) {
         return firstLength;
      } else {
         // Row zero is the cost of deleting the first i chars of first.
         for(int i = 0; i <= firstLength; ++i) {
            this.prevRow[i] = i;
         }

         for(int row = 1; row <= secondLength; ++row) {
            char c = second[row - 1];
            this.curRow[0] = row;

            for(int col = 1; col <= firstLength; ++col) {
               int cost = first[col - 1] == c?0:1;
               this.curRow[col] = Math.min(Math.min(this.curRow[col - 1] + 1, this.prevRow[col] + 1), this.prevRow[col - 1] + cost);
            }

            // Swapping rather than copying leaves the finished row in prevRow, which the result
            // reads.
            int[] swap = this.prevRow;
            this.prevRow = this.curRow;
            this.curRow = swap;
         }

         return this.prevRow[firstLength];
      }
   }

   /**
    * Replaces the first tab with a terminator and returns its index, or returns the text length
    * when no tab occurs.
    */
   public static int truncateAtTab(char[] chars) {
      int pos;
      for(pos = 0; pos < chars.length && chars[pos] != 0; ++pos) {
         if(chars[pos] == 9) {
            chars[pos] = 0;
            break;
         }
      }

      return pos;
   }

   private static boolean hasTab(char[] chars) {
      for(int pos = 0; pos < chars.length && chars[pos] != 0; ++pos) {
         if(chars[pos] == 9) {
            return true;
         }
      }

      return false;
   }

   public final boolean eitherHasTab(char[] first, char[] second) {
      return hasTab(first) || hasTab(second);
   }

   /**
    * Copies src into dest up to a tab, a zero or the array end, terminates dest, and returns false
    * in every case.
    */
   public static boolean copyUntilTab(char[] src, char[] dest, char[] tail) {
      int pos;
      for(pos = 0; pos < src.length && src[pos] != 0 && src[pos] != 9; ++pos) {
         dest[pos] = src[pos];
      }

      dest[pos] = 0;
      return false;
   }
}
