/*
 * Holds start, end and mask ints plus a four-element int array, all zero after construction.
 */
package app.codec.stream;

public final class IndexEntry {

  int start;
  int end;
  int mask;
  int slots[] = new int[4];

  public IndexEntry(DictionaryIndex context) {}
}
