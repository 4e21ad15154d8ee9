/*
 * Walks the set bits of a Marker's word array in ascending order, between a word-aligned start and
 * end. Each advance() scans word by word and skips zero words. It keeps its place in bitPos,
 * wordIndex and currentWord, so each call resumes just after the last bit it reported, and
 * current() reads that index.
 */
package com.alvero.marker;

import com.alvero.annotations.NotNull;

public final class BitIterator implements com.alvero.snapshot.marker.EventIterator
{
  @NotNull
  private final Marker<?> marker;
  private final int start;
  private int bitPos;
  private int wordIndex;
  private int currentWord;
  private final int endWord;
  private int myValue;

  public BitIterator(@NotNull Marker<?> marker) {
    this(marker, marker.getLowBound(), marker.getCapacity());
  }

  public BitIterator(@NotNull Marker<?> marker, int lowBound, int capacity) {
    int sourceCapacity = marker.getCapacity();
    // The start must be 1 or a multiple of 32, and the end must be the full capacity or a multiple
    // of 32, so both fall on word boundaries; a lowBound of 0 is rejected.
    if (lowBound < 1 || lowBound > capacity || capacity > sourceCapacity || lowBound != 1 && (lowBound % 32) != 0 ||
        capacity != sourceCapacity && (capacity % 32) != 0)
    {
      throw new IllegalArgumentException("bad indices: start=" + lowBound + " end=" + capacity +
                                         " capacity=" + sourceCapacity);
    }
    this.marker = marker;
    start = marker.offset;
    // Setting bitPos to 32 and the word index one below the first word makes the first advance()
    // load that word: with lowBound 64 the index is 1, so scanning starts at word 2.
    this.bitPos = 32;
    this.wordIndex = lowBound / 32 - 1;
    this.endWord = (capacity == sourceCapacity) ? this.marker.wordCount() : (capacity / 32);
    invalidate();
  }

  public boolean advance() {
    int bitPos = this.bitPos;
    int wordIndex = this.wordIndex;
    int currentWord = this.currentWord;
    int[] words = marker.getWords();
    while (true) {
      if (bitPos == 32) {
        do {
          wordIndex++;
          if (wordIndex == endWord) {
            // Parking on the last word with bitPos 32 makes every later call fail the same way,
            // and current() falls back to Integer.MIN_VALUE.
            this.bitPos = bitPos;
            this.wordIndex = wordIndex - 1;
            this.currentWord = 0;
            invalidate();
            return false;
          }
          currentWord = words[wordIndex];
        } while (currentWord == 0);
        bitPos = 0;
      }

      while ((currentWord & (1 << bitPos)) == 0) {
        bitPos++;
        if (bitPos == 32) {
          break;
        }
      }

      if (bitPos == 32) {
        continue;
      }

      // The index is the word number times 32 plus the bit, so bit 5 of word 2 gives 69.
      myValue = (wordIndex << 5) + bitPos;
      // Scanning resumes one bit past the hit; after bit 31 this becomes 32, so the next call
      // moves on to the next word.
      this.bitPos = bitPos + 1;
      this.wordIndex = wordIndex;
      this.currentWord = currentWord;
      return true;
    }
  }

  private void invalidate() {
    myValue = Integer.MIN_VALUE;
  }

  public int current() {
    return myValue;
  }

  // Iterator-style use: hasNext() looks one bit ahead, next() hands it out.
  private boolean peeked;
  private boolean peekedResult;

  public boolean hasNext() {
    if (!peeked) {
      peekedResult = advance();
      peeked = true;
    }
    return peekedResult;
  }

  public int next() {
    if (!hasNext()) {
      throw new java.util.NoSuchElementException();
    }
    peeked = false;
    return current();
  }
}
