package com.alvero.marker;

import com.alvero.annotations.NotNull;

import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Custom memory pool for "int" arrays with "weak" semantic (arrays,
 * which are not returned via {@link #recycle(int[])}, can be garbage collected).
 * Mainly intended to be used as a source of bit arrays for {@link com.alvero.marker.Marker}.
 * Thread-safe.
 */
public final class ArrayPool
{
  @NotNull
  private final HashSet<SoftReference<int[]>> buffers = new HashSet<>();

  @NotNull
  public int[] take(int minSize) {
    int[] bestBuffer = null;
    SoftReference<int[]> bestReference = null;

    synchronized (buffers) {
      Iterator<SoftReference<int[]>> iter = buffers.iterator();
      while (iter.hasNext()) {
        SoftReference<int[]> reference = iter.next();
        int[] buffer = reference.get();
        // Entries whose array was collected are dropped here, so the set never keeps growing on
        // dead references.
        if (buffer == null) {
          iter.remove();
          continue;
        }
        int bufferCapacity = bitCapacity(buffer);
        if (minSize <= bufferCapacity) {
          // Picks the smallest array that fits, leaving larger ones for larger requests.
          if (bestBuffer == null || bufferCapacity < bitCapacity(bestBuffer)) {
            bestBuffer = buffer;
            bestReference = reference;
          }
        }
      }
      // A reused buffer may be at most twice the size a fresh one would get, so a small request
      // never pins a huge array; it is zeroed because recycled arrays keep old bits.
      if (bestBuffer != null && bitCapacity(bestBuffer) <= 2 * wordsToBits(roundUpSize(minSize))) {
        Arrays.fill(bestBuffer, 0);
        buffers.remove(bestReference);
        return bestBuffer;
      }
    }

    return new int[roundUpSize(minSize)];
  }

  /*
   * Number of words for a buffer holding at least minSize bits,
   * counted in blocks of 256 words with spare room.
   */
  public static int roundUpSize(int minSize) {
    // Always adds one spare block beyond the rounded count, e.g. 10000 bits gives (1 + 2) * 256 =
    // 768 words, that is 24576 bits.
    return (minSize / 32 / 256 + 2) * 256;
  }

  public static int bitCapacity(@NotNull int[] buffer) {
    return wordsToBits(buffer.length);
  }

  public static int wordsToBits(int wordSize) {
    return 32 * wordSize;
  }

  public void recycle(@NotNull int[] buffer) {
    synchronized (buffers) {
      // Held softly, so the collector may still reclaim pooled arrays under memory pressure.
      buffers.add(new SoftReference<>(buffer));
    }
  }

  public int getSize() {
    synchronized (buffers) {
      return buffers.size();
    }
  }
}
