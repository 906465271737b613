package app.codec.stream;

import unnamed.ResourceLoader;

public final class HeaderInfo {

  public DataBlock data = null;
  public int minBlockSize;
  public int maxBlockSize;
  public int shiftBits;
  public int fileSize;
  private int checksum;
  private int indexOffset;
  private int count;
  public int sizeCode;
  private int codec;
  private int flagM;
  private int flagN;
  private int valueO;
  private int flagP;
  private int valueQ;
  public byte tableA[];
  public byte tableB[];

  public HeaderInfo() {}

  public final void load(ResourceLoader resourceLoader, String name, int offset)
  {
    data = new DataBlock();
    resourceLoader.loadResource(data, name, offset);
    if(data.length < 84)
    {
      fileSize = 0;
      checksum = 0;
      indexOffset = 0;
      count = 0;
      sizeCode = 0;
      codec = 0;
      flagM = 0;
      flagN = 0;
      valueO = 0;
      flagP = 0;
      valueQ = 0;
      minBlockSize = 0;
      maxBlockSize = 0;
      shiftBits = 0;
    } else
    {
      fileSize = readIntAt(0);
      checksum = readIntAt(4);
      indexOffset = readIntAt(8);
      count = readByte(12);
      sizeCode = readByte(13);
      codec = readByte(14);
      flagM = readByte(15);
      flagN = readByte(16);
      valueO = readByte(17);
      flagP = readByte(18);
      valueQ = readByte(19);

      minBlockSize = 64 << (sizeCode - 1 << 3);
      maxBlockSize = 128 << (sizeCode - 1 << 3);
      shiftBits = 4 - sizeCode << 3;
      tableA = new byte[32];
      tableB = new byte[32];
      for(int i = 0; i < 32; i++)
      {
        tableA[i] = readByte(i + 20);
        tableB[i] = readByte(i + 52);
      }

      checksum = checksum >>> 24 | checksum >>> 8 & 0xff00 | checksum << 8 & 0xff0000 | checksum << 24 & 0xff000000;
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

  public final int getIndexOffset()
  {
    return indexOffset;
  }

  public final int getCodec()
  {
    return codec;
  }

  public final int getCount()
  {
    return count;
  }

  public final int getChecksum()
  {
    return checksum;
  }

  public final boolean isFlagM()
  {
    return flagM != 0;
  }

  public final boolean isFlagN()
  {
    return flagN != 0;
  }

  public final boolean isFlagP()
  {
    return flagP != 0;
  }

  public final int getValueO()
  {
    return valueO;
  }

  public final int getValueQ()
  {
    return valueQ;
  }
}
