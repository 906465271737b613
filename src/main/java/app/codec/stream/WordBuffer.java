/*
 * Holds two four-element char arrays, both allocated at construction.
 */
package app.codec.stream;

public final class WordBuffer {
   char[] keyChars = new char[4];
   char[] valueChars;

   public WordBuffer(DictionaryIndex index) {
      this.valueChars = new char[4];
   }
}
