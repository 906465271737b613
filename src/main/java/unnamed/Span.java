/*
 * Plain mutable record of one range's positions, style and flags, without validation.
 */
package unnamed;

final class Span {
   public int start;
   public int end;
   public int length;
   public short style;
   public short flags;
}
