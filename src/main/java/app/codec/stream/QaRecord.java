/*
 * Mutable record of index, shift and count values and an eight-char text buffer; toString shows
 * NUL characters in the buffer as spaces and prints null if text was set to null.
 */
package app.codec.stream;

public final class QaRecord {

  int index;
  int shift;
  int shiftHw;
  char text[] = new char[8];
  int count;

  QaRecord()
  {
  }

  public final String toString()
  {
    return (new StringBuffer()).append("QAData [Count=").append(count).append(", Index=").append(index).append(", Shift=").append(shift).append(", ShiftHW=").append(shiftHw).append(", Text=").append(text != null ? new String(text).replace('\0', ' ') : null).append("]").toString();
  }
}
