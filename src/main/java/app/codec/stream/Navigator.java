/*
 * Callbacks for matching text against a dictionary and reading or seeking entries by index.
 */
package app.codec.stream;

public interface Navigator {
   boolean matches(LookupDictionary dictionary, HeaderInfo tree, char[] text, int phase, int count);

   void readEntry(int index, int[] out);

   boolean seekEntry(int index, int[] out);
}
