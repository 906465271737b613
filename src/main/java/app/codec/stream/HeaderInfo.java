/*
 * Reads a header from a named resource at an offset into typed fields: big-endian ints at bytes 0,
 * 4 and 8, single bytes at 12 through 19, and two 32-byte tables at 20 and 52, 84 bytes in all.
 * Two node bit masks and a shift are derived from nodeWidth.
 */
package app.codec.stream;

import unnamed.ResourceLoader;

public final class HeaderInfo {

  public DataBlock data = null;
  public int leftLeafFlag;
  public int rightLeafFlag;
  public int shiftBits;
  public int offsetMask;
  private int color;
  private int type;
  private int kind;
  public int nodeWidth;
  private int codec;
  private int bold;
  private int flagN;
  private int fontSize;
  private int underlined;
  private int valueQ;
  public byte prefix[];
  public byte suffix[];

  public HeaderInfo() {}

  public final void load(ResourceLoader resourceLoader, String name, int offset)
  {
    data = new DataBlock();
    resourceLoader.loadResource(data, name, offset);
    // A block shorter than the 84-byte header zeroes every numeric field and leaves prefix and
    // suffix as they were.
    if(data.length < 84)
    {
      offsetMask = 0;
      color = 0;
      type = 0;
      kind = 0;
      nodeWidth = 0;
      codec = 0;
      bold = 0;
      flagN = 0;
      fontSize = 0;
      underlined = 0;
      valueQ = 0;
      leftLeafFlag = 0;
      rightLeafFlag = 0;
      shiftBits = 0;
    } else
    {
      offsetMask = readIntAt(0);
      color = readIntAt(4);
      type = readIntAt(8);
      // readByte is signed, so bytes 0x80 and above become negative ints.
      kind = readByte(12);
      nodeWidth = readByte(13);
      codec = readByte(14);
      bold = readByte(15);
      flagN = readByte(16);
      fontSize = readByte(17);
      underlined = readByte(18);
      valueQ = readByte(19);

      // These are the two top bits of a nodeWidth-byte value: nodeWidth 2 gives 0x4000 and 0x8000,
      // with shiftBits 16.
      leftLeafFlag = 64 << (nodeWidth - 1 << 3);
      rightLeafFlag = 128 << (nodeWidth - 1 << 3);
      shiftBits = 4 - nodeWidth << 3;
      prefix = new byte[32];
      suffix = new byte[32];
      for(int i = 0; i < 32; i++)
      {
        prefix[i] = readByte(i + 20);
        suffix[i] = readByte(i + 52);
      }

      // Reverses the byte order, so 0x11223344 becomes 0x44332211.
      color = color >>> 24 | color >>> 8 & 0xff00 | color << 8 & 0xff0000 | color << 24 & 0xff000000;
    }
  }

  private int readIntAt(int offset)
  {
    int value = 0;
    for(int i = 0; i < 4;)
    {
      value |= (data.bytes[offset + i] & 0xff) << (3 - i << 3);
      i++;
    }

    return value;
  }

  private byte readByte(int offset)
  {
    return data.bytes[offset];
  }

  public final int getType()
  {
    return type;
  }

  public final int getCodec()
  {
    return codec;
  }

  public final int getKind()
  {
    return kind;
  }

  public final int getColor()
  {
    return color;
  }

  public final boolean isBold()
  {
    return bold != 0;
  }

  public final boolean isFlagN()
  {
    return flagN != 0;
  }

  public final boolean isUnderlined()
  {
    return underlined != 0;
  }

  public final int getFontSize()
  {
    return fontSize;
  }

  public final int getValueQ()
  {
    return valueQ;
  }
}
