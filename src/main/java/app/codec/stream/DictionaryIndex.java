/*
 * Builds a collation table from the "COMP" resource and uses it to order zero-terminated char
 * strings. load fills a char table sorted by key and a group table that maps up to four key chars
 * to four weights. compare runs both strings through lookupChar, which finds a char's value, and
 * matchLongest, which expands group matches. Each position becomes up to four weights in the
 * reused leftKey and rightKey buffers, so load must run before compare.
 */
package app.codec.stream;

import unnamed.ResourceLoader;

public final class DictionaryIndex {

  /**
   * Number of entries in charEntries: 256 in the single-byte layout, read from the header in the
   * other.
   */
  private int charCount = 0;
  private int groupCount = 0;
  private CharPair[] charEntries;
  private WordBuffer[] groups;
  /**
   * Holds the current position's weights, up to four of them; compare treats a zero at slot
   * currLeftCh + 1 as no further expanded weight.
   */
  private char[] leftKey = new char[5];
  private char[] rightKey = new char[5];


  /**
   * Single-byte layout: 256 big-endian ints of char values, a big-endian group count at byte 1024,
   * then 32-byte group records from byte 1028. Throws RangeException(770) when the block is too
   * short and 769 when a group's start and end differ under its mask.
   */
  public final void load(ResourceLoader resourceLoader, DictionaryCodec codec, boolean utf8) throws RangeException {
    DataBlock dataBlk = new DataBlock();
    resourceLoader.loadResource(dataBlk, "COMP", 0);

    if (!utf8)
    {
      charCount = 256;
      
      if (dataBlk.length < 1028)
        throw new RangeException(770);
      groupCount = readInt(dataBlk, 1024);
      // Each group takes 32 bytes, so (length - 1028) >> 5 counts the whole records that fit; a
      // 1092-byte block holds two.
      if (groupCount < 0 || (dataBlk.length - 1028) >> 5 < groupCount)
        throw new RangeException(770);
      charEntries = new CharPair[charCount];
      groups = new WordBuffer[groupCount];
      for (int i = 0; i < charCount; i++ )
      {
        charEntries[i] = new CharPair(this);
        charEntries[i].key = codec.lookupChar((char)i);
        int tmp;
        // -1 gives weight 0, which compare skips; values below 0xff get bit 0x8000; anything else
        // keeps the value shifted right by 8.
        if((tmp = readInt(dataBlk, (i<<2)) ) == -1)
          charEntries[i].value = 0;
        else if(tmp < 0xff)
          charEntries[i].value = (char)(tmp|0x8000);
        else
          charEntries[i].value = (char)(tmp >> 8);
      }
      IndexEntry entry = new IndexEntry(this);
      char prefix[] = new char[4];
      for(int i = 0; i < groupCount; i++)
      {
        int pos = 1028 + (i << 5);
        if (dataBlk.length < pos + 32)
          throw new RangeException(770);
        entry.start = readInt(dataBlk, pos);
        entry.end = readInt(dataBlk, pos + 4);
        entry.mask = readInt(dataBlk, pos + 8);
        // The int at pos + 12 is skipped.
        entry.slots[0] = readInt(dataBlk, pos + 16);
        entry.slots[1] = readInt(dataBlk, pos + 20);
        entry.slots[2] = readInt(dataBlk, pos + 24);
        entry.slots[3] = readInt(dataBlk, pos + 28);
        // Start and end must share their masked bits, because those bits become the group's
        // four-char key.
        if ((entry.start & entry.mask) != (entry.end & entry.mask))
          throw new RangeException(769);
        // Key 0x61620000 gives prefix chars 0x61, 0x62, 0, 0; matchLongest treats a zero key char
        // as the key's end.
        int key = entry.start & entry.mask;
        prefix[0] = (char)(key >>> 24);
        prefix[1] = (char)(key >>> 16 & 0xff);
        prefix[2] = (char)(key >>> 8 & 0xff);
        prefix[3] = (char)(key & 0xff);
        groups[i] = new WordBuffer(this);
        for(int j = 0; j < 4; j++)
        {
          groups[i].keyChars[j] = codec.lookupChar(prefix[j]);
          if (entry.slots[j] == -1)
            groups[i].valueChars[j] = 0;
          else
            groups[i].valueChars[j] = (char)(entry.slots[j] >> 8);
        }
      }

      /**
       * Sort groups by first 4 characters
       */
      
      for(int i = groupCount-1; i > 0; i--)
      {
        for(int j = 0; j < i; j++)
        {
          char[] keyChars = groups[j].keyChars;
          char[] nextKeyChars = groups[j+1].keyChars;
          int k = 0;
          // Stops at the first differing char or at a zero char shared by both keys.
          for(; keyChars[k] == nextKeyChars[k] && keyChars[k] != 0 && k < 4; )
            k++;
          // Swaps only when the left key is lower, so groups end in descending key order, with
          // groups sharing a first char adjacent as matchLongest requires.
          if((keyChars[k] == nextKeyChars[k] ? 0 : (keyChars[k] > nextKeyChars[k] ? 1 : -1)) >= 0)
            continue;
          WordBuffer tmp = groups[j];
          groups[j] = groups[j+1];
          groups[j+1] = tmp;
        }

      }

      /**
       * Point each char entry at the first group starting with that char
       */
      for(int i = 0; i < groupCount; i++)
      {
        // Only the first group of each run of equal first chars is recorded, as its index with bit
        // 0x8000.
        if(i != 0 && groups[i].keyChars[0] == groups[i - 1].keyChars[0])
          continue;
        for(int j = 0; j < charCount; j++)
        {
          if(charEntries[j].key == groups[i].keyChars[0])
            charEntries[j].value = (char)(i | 0x8000);
        }

      }

      /**
       * Simple - bubble sort to sort chars by encoded value
       */
      for(int i = charCount-1; i > 0; i--)
      {
        for(int j = 0; j < i; j++)
        {

          // lookupChar's binary search relies on this ascending key order.
          if(charEntries[j].key <= charEntries[j+1].key)
            continue;
          CharPair tmp = charEntries[j];
          charEntries[j] = charEntries[j+1];
          charEntries[j+1] = tmp;

        }

      }

    } else {
      // offset of the char table, little-endian in the first 4 bytes
      if (dataBlk.length < 16)
        throw new RangeException(770);
      int pos = 0;
      for(int i = 0; i < 4; i++)
        pos |= (dataBlk.bytes[i] & 0xff) << (i << 3);

      // Counts are little-endian 16-bit values at bytes 12 and 14.
      charCount = readChar(dataBlk, 12);
      groupCount = readChar(dataBlk, 14);
      // Summed as long so large counts cannot overflow past the check; the tables take 4 bytes per
      // char and 16 per group.
      if (pos < 0 || (long)pos + ((long)charCount << 2) + ((long)groupCount << 4) > dataBlk.length)
        throw new RangeException(770);
      charEntries = new CharPair[charCount];
      groups = new WordBuffer[groupCount];
      for(int i = 0; i < charCount; i++)
      {
        charEntries[i] = new CharPair(this);
        charEntries[i].key = readChar(dataBlk, pos + (i << 2));
        charEntries[i].value = readChar(dataBlk, pos + (i << 2) + 2);
      }

      // Groups follow the char table directly, four key chars then four weights each, and are kept
      // in stored order without sorting.
      pos += charCount << 2;
      for(int i = 0; i < groupCount; i++)
      {
        groups[i] = new WordBuffer(this);
        for(int j = 0; j < 4; j++)
        {
          groups[i].keyChars[j] = readChar(dataBlk, pos);
          pos += 2;
        }

        for(int j = 0; j < 4; j++)
        {
          groups[i].valueChars[j] = readChar(dataBlk, pos);
          pos += 2;
        }

      }

    }
  }

  /**
   * Little-endian 16-bit read: bytes 0x34, 0x12 give 0x1234.
   */
  private static char readChar(DataBlock dataBlk, int pos)
  {
    int v = 0;
    for(int i = 0; i < 2; i++)
      v |= (dataBlk.bytes[pos + i] & 0xff) << (i << 3);

    return (char)v;
  }

  /**
   * Big-endian 32-bit read: bytes 00 00 01 02 give 258.
   */
  private static int readInt(DataBlock dataBlk, int pos)
  {
    int v = 0;
    for(int i = 0; i < 4; i++)
      v |= (dataBlk.bytes[pos + i] & 0xff) << (3 - i << 3);

    return v;
  }

  /**
   * Returns -1, 0 or 1. Each step skips chars whose lookup is 0, then takes a pending expanded
   * weight, expands a group match or stores a single weight, and compares the weights at the
   * current slots.
   */
  public final int compare(char left[], char right[])
  {
    char leftCh = 0;
    char rightCh = 0;
    char currLeft = 0;
    char currRight = 0;
    char currLeftCh = 0;
    char currRightCh = 0;
    // The buffers are instance fields reused by every call, so they are cleared first.
    for(int i = 0; i < leftKey.length; i++)
    {
      leftKey[i] = 0;
      rightKey[i] = 0;
    }

    do
    {
      // Stops once either string has neither chars nor pending weights left; repeated below
      // because skipping may reach the terminator.
      if((left[currLeft] == 0 && leftKey[currLeftCh + 1] == 0) || (right[currRight] == 0 && rightKey[currRightCh + 1] == 0))
        break;

      while(left[currLeft] != 0 && (leftCh = lookupChar(left[currLeft])) == '\0') 
        currLeft++;
      while(right[currRight] != 0 && (rightCh = lookupChar(right[currRight])) == '\0') 
        currRight++;

      if((left[currLeft] == 0 && leftKey[currLeftCh + 1] == 0) || (right[currRight] == 0 && rightKey[currRightCh + 1] == 0))
        break;

      if(leftKey[currLeftCh + 1] == 0)
      {
        if((leftCh & 0x8000) != 0)
        {
          // Advances past the chars the group consumed and restarts at the expansion's first
          // weight.
          currLeft += matchLongest(left, currLeft, (char)(leftCh & 32767), leftKey);
          leftCh = currLeftCh = 0;
        } else
        {
          leftKey[currLeftCh] = leftCh;
          currLeft++;
        }
      } else
      {
        currLeftCh++;
      }
      if(rightKey[currRightCh + 1] == 0)
      {
        if((rightCh & 0x8000) != 0)
        {
          currRight += matchLongest(right, currRight, (char)(rightCh & 32767), rightKey);
          rightCh = currRightCh = 0;
        } else
        {
          rightKey[currRightCh] = rightCh;
          currRight++;
        }
      } else
      {
        currRightCh++;
      }
      if(leftKey[currLeftCh] < rightKey[currRightCh])
        return -1;
      if(leftKey[currLeftCh] > rightKey[currRightCh])
        return 1;
    }
    while(true);

    // One side ran out: a remaining expanded weight decides first, then the string that still has
    // non-ignored chars sorts later.
    if(leftKey[currLeftCh + 1] > rightKey[currRightCh + 1])
      return 1;
    if(leftKey[currLeftCh + 1] < rightKey[currRightCh + 1])
      return -1;

    while(left[currLeft] != 0 && (leftCh = lookupChar(left[currLeft])) == '\0') 
      currLeft++;
    while(right[currRight] != 0 && (rightCh = lookupChar(right[currRight])) == '\0') 
      currRight++;
    if(left[currLeft] == 0 && right[currRight] == 0)
      return 0;
    if(left[currLeft] == 0)
      return -1;
    else
      return 1;
  }

  /**
   * Binary search returning the entry's value, or 0 when the key is absent. Once the range narrows
   * to two adjacent entries, both ends are checked directly; with 256 entries the first probe is
   * index 127.
   */
  private char lookupChar(char target)
  {
    /**
     * Use binary search to locate char
     */
    int current = 0;
    int last = charCount - 1;
    int middle = (last + current) / 2;
    int value = -1;
    do
    {
      if(last - current <= 1)
      {
        if(charEntries[current].key == target)
          value = charEntries[current].value;
        else if(charEntries[last].key == target)
          value = charEntries[last].value;
        break;
      }
      if(charEntries[middle].key > target)
        last = middle;
      else
      if(charEntries[middle].key < target)
        current = middle;
      else
        return charEntries[middle].value;
      middle = (last + current) / 2;
    } while(true);
    if(value == -1)
      return 0;
    else
      return (char)value;
  }

  /**
   * Tries groups from index current while their first key char equals text[start], keeping the
   * longest whose whole key matches; on equal length the earlier group wins. Copies its four
   * weights to out and returns the chars consumed, or sets out[0] to 0 and returns 1. For text
   * "abc" with keys "ab" and "abc", the second wins with length 3.
   */
  private char matchLongest(char text[], char start, char current, char out[])
  {
    char longest = 0;
    char longestLength = 0;
    char i;
    while(current < groupCount && groups[current].keyChars[0] == text[start]) 
    {

      for(i = 1; i < 4; i++)
      {
        // Leaves i as the matched length, stopping at a mismatch or at the text's terminator.
        if(groups[current].keyChars[i] != text[start + i] || text[start + i] == 0)
          break;
      }

      if(longestLength < i && (i >= 4 || groups[current].keyChars[i] == 0))
      {
        longestLength = i;
        longest = current;
      }
      current++;
    }
    if(longestLength != 0)
    {
      out[0] = groups[longest].valueChars[0];
      out[1] = groups[longest].valueChars[1];
      out[2] = groups[longest].valueChars[2];
      out[3] = groups[longest].valueChars[3];
      return longestLength;
    } else
    {
      out[0] = 0;
      return 1;
    }
  }
}
