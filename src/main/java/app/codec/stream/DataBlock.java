/*
 * Pairs a byte array, null until assigned, with a separately kept int length.
 */
package app.codec.stream;

public final class DataBlock {

  public byte bytes[] = null;
  public int  length;

  public DataBlock() {}
}
