package app.codec.stream;

public interface Navigator {
   boolean matches(LookupDictionary dictionary, HeaderInfo info, char[] text, int offset, int length);

   void readEntry(int index, int[] out);

   boolean seekEntry(int index, int[] out);
}
