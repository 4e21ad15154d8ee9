/*
 * Maps 64-bit object ids to index ranges within an ascending id array, using two 65536-bucket
 * tables. One table holds negative ids keyed by their magnitude, the other holds non-negative ids.
 * Each entry packs a start and an end index with ByteUtils.pack. lookup picks the table by sign
 * and returns the bucket's entry, or 0 when the id falls outside the table. The range only narrows
 * a search, because a bucket may hold several ids and a skipped bucket points at the next stored
 * id.
 */
package com.alvero.dump.lookup;

import com.alvero.graph.ByteUtils;
import com.alvero.util2.Checks;
import com.alvero.util2.log.Log;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OidLookup {
  private static final int segmentSize = 1 << 16;

  @NotNull private final Segment positiveLut;
  @NotNull private final Segment negativeLut;

  /**
   * A null array gives two empty tables, so every lookup returns 0. Otherwise the array must be
   * ascending, and the scan counts the leading negatives: {-7, -3, 2, 9} gives 2 negative and 2
   * positive ids.
   */
  public OidLookup(@Nullable long[] oids) {
    if (oids == null) {
      positiveLut = Segment.empty;
      negativeLut = Segment.empty;
      return;
    }
    final int n = oids.length;
    int i = 0;
    while (i < n && oids[i] < 0) {
     i++;
    }
    Log.trace("oid LUT: negative/positive: " + i + "/" + (n - i));
    if (i > 0) {
      negativeLut = buildNegative(oids, i - 1);
    } else {
      negativeLut = Segment.empty;
    }
    if (i < n) {
      positiveLut = buildPositive(oids, i);
    } else {
      positiveLut = Segment.empty;
    }
  }

  @NotNull
  Segment buildPositive(@NotNull long[] oids, int firstPositive) {
    long @NotNull [] lut = new long[segmentSize];
    int prevIndex = firstPositive;
    int n = oids.length;
    long oid = oids[firstPositive];
    long last = oids[n - 1];
    int shift = 0;
    // Finds the smallest shift that squeezes the id span into the table; a span of 200000 needs
    // shift 2, since 200000 >>> 2 = 50000.
    while (((last - oid) >>> shift) >= lut.length) {
      shift++;
    }
    int prev = (int) ((oids[prevIndex] - oid) >>> shift);

    for (int i = firstPositive; i < n - 1; i++) {
      // Extends the current bucket's range to end just after index i, so the range grows to cover
      // every id in that bucket.
      lut[prev] = ByteUtils.pack(prevIndex, i + 1);
      int ui = (int) ((oids[i + 1] - oid) >>> shift);
      if (ui != prev) {
        if (ui <= prev) {
          Checks.assertionFailed(); // oids are expected in ascending order
        }
        prevIndex = i + 1;
        // Buckets skipped between two ids take the single-entry range of the next id. For ids {5,
        // 6, 9} with shift 0, buckets 2 to 4 get (2, 3), so looking up 7 lands on index 2.
        for (int j = prev + 1; j <= ui; j++) {
          lut[j] = ByteUtils.pack(prevIndex, prevIndex + 1);
        }
        prev = ui;
      }
    }
    // The last occupied bucket and every bucket after it share the final range, which ends at n.
    for (int i = prev; i < lut.length; i++) {
      lut[i] = ByteUtils.pack(prevIndex, n);
    }
    return new Segment(lut, oid, shift);
  }

  @NotNull
  Segment buildNegative(@NotNull long[] oids, int lastNegative) {
    long @NotNull [] lut = new long[segmentSize];
    int prevIndex = 0;
    int n = lastNegative + 1;
    // The base is the magnitude of the negative id closest to zero, stored last, and the walk
    // starts from the largest magnitude at index 0.
    long oid = -oids[lastNegative];
    long last = -oids[0];
    int shift = 0;
    while (((last - oid) >>> shift) >= lut.length) {
      shift++;
    }
    int prev = (int) ((-oids[prevIndex] - oid) >>> shift);

    for (int i = 0; i < n - 1; i++) {
      lut[prev] = ByteUtils.pack(prevIndex, i + 1);
      int ui = (int) ((-oids[i + 1] - oid) >>> shift);
      if (ui != prev) {
        if (ui >= prev) {
          Checks.assertionFailed(); // negated oids are expected in descending order
        }
        prevIndex = i + 1;
        for (int j = prev + 1; j <= ui; j++) {
          lut[j] = ByteUtils.pack(prevIndex, prevIndex + 1);
        }
        prev = ui;
      }
    }
    // Fills from the last bucket reached down to bucket 0 with the final range, which ends at
    // lastNegative + 1.
    for (int i = prev; i >= 0; i--) {
      lut[i] = ByteUtils.pack(prevIndex, n);
    }
    return new Segment(lut, oid, shift);
  }

  private static final class Segment {
    /**
     * This table has zero length and base 1, so valueAt finds no index in range and returns 0 for
     * every key.
     */
    static final Segment empty = new Segment(new long[0], 1, 0);
    private final long @NotNull [] values;
    private final int shift;
    private final long base;

    public Segment(long @NotNull [] values, long base, int shift) {
      if (base <= 0) {
        Checks.assertionFailed();
      }
      this.base = base;
      this.values = values;
      this.shift = shift;
    }

    long valueAt(long key) {
      // The bucket is the offset from base divided by 2 to the power shift, and any index outside
      // the table yields 0.
      int i = (int) ((key - base) >>> shift);
      return i >= 0 && i < values.length ? values[i] : 0L;
    }
  }

  public long lookup(long oid) {
    if (oid < 0) {
      // Negative ids are negated to match the magnitude keys that buildNegative stored.
      return negativeLut.valueAt(-oid);
    } else {
      return positiveLut.valueAt(oid);
    }
  }
}
