package com.alvero.heapdump.phd;

import com.alvero.ag.log.Logger2;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.snapshot.ByteCodec;

/**
 * Maps a heap object id (oid) to a packed index range into the sorted oid array, using one bucket
 * table for negative oids and one for non-negative oids.
 */
final class OidBuckets {

  private static final int TABLE_SIZE = 64 * 1024;

  @NotNull private final Table positiveTable;
  @NotNull private final Table negativeTable;

  /**
   * Expects allOids sorted ascending, so all negatives come first; null gives two empty tables,
   * and every lookup then returns 0.
   */
  public OidBuckets(@Nullable2 long[] allOids) {
    if (allOids == null) {
      positiveTable = Table.EMPTY;
      negativeTable = Table.EMPTY;
      return;
    }
    int total = allOids.length;
    int limit = 0;
    // limit ends as the count of leading negative oids, which is also the index of the first
    // non-negative one.
    while (limit < total && allOids[limit] < 0) {
      limit++;
    }
    Logger2.info("oid LUT: negative/positive: " + limit + "/" + (total - limit));
    if (limit > 0) {
      // Passes the index of the last negative oid, not the count.
      negativeTable = buildNegative(allOids, limit - 1);
    } else {
      negativeTable = Table.EMPTY;
    }
    if (limit < total) {
      positiveTable = buildPositive(allOids, limit);
    } else {
      positiveTable = Table.EMPTY;
    }
  }

  @NotNull
  Table buildPositive(@NotNull long[] allOids, int start) {
    long[] oids = new long[TABLE_SIZE];
    int total = allOids.length;
    long first = allOids[start];
    long last = allOids[total - 1];
    int shift = 0;
    while (((last - first) >>> shift) >= oids.length) {
      shift++;
    }
    int lastIndex = (int) ((allOids[start] - first) >>> shift);
    int numOids = start;
    for (int i = start; i < total - 1; i++) {
      // A bucket is first written as the range from its first oid's index to the current index and
      // is rewritten on each step, so it ends up spanning every oid that falls into it.
      oids[lastIndex] = ByteCodec.encodeRange(numOids, i + 1);
      int nextInt = (int) ((allOids[i + 1] - first) >>> shift);
      if (nextInt != lastIndex) {
        // Bucket indexes must not go down, which holds only if the input is sorted ascending.
        Preconditions2.requireTrue(nextInt > lastIndex);
        numOids = i + 1;
        // Buckets skipped over, with no oid of their own, get a one-element range starting at the
        // next oid's index.
        for (int j = lastIndex + 1; j <= nextInt; j++) {
          oids[j] = ByteCodec.encodeRange(numOids, numOids + 1);
        }
        lastIndex = nextInt;
      }
    }
    // The last bucket and every bucket after it reach to the end of the array, so oids beyond the
    // last one still map to a range.
    while (lastIndex < oids.length) {
      oids[lastIndex++] = ByteCodec.encodeRange(numOids, total);
    }
    return new Table(oids, first, shift);
  }

  @NotNull
  Table buildNegative(@NotNull long[] allOids, int limit) {
    long[] oids = new long[TABLE_SIZE];
    int start = 0;
    int total = limit + 1;
    long first = -allOids[limit];
    long last = -allOids[start];
    int shift = 0;
    while (((last - first) >>> shift) >= oids.length) {
      shift++;
    }
    int lastInt = (int) ((-allOids[start] - first) >>> shift);
    int numOids = start;
    for (int i = start; i < total - 1; i++) {
      oids[lastInt] = ByteCodec.encodeRange(numOids, i + 1);
      int nextInt = (int) ((-allOids[i + 1] - first) >>> shift);
      if (nextInt != lastInt) {
        Preconditions2.requireTrue(nextInt < lastInt);
        numOids = i + 1;
        for (int j = lastInt + 1; j <= nextInt; j++) {
          oids[j] = ByteCodec.encodeRange(numOids, numOids + 1);
        }
        lastInt = nextInt;
      }
    }
    // Fills from the final bucket back down to 0.
    while (lastInt >= 0) {
      oids[lastInt--] = ByteCodec.encodeRange(numOids, total);
    }
    return new Table(oids, first, shift);
  }

  long rangeOf(long oid) { return lookup(oid); }

  long lookup(long oid) {
    if (oid < 0) {
      // Negates before the lookup so the negative table can use the same non-negative offset
      // arithmetic.
      return negativeTable.lookup(-oid);
    } else {
      return positiveTable.lookup(oid);
    }
  }

  private static final class Table {

    /**
     * Base 1 and a zero-length table make every lookup return 0.
     */
    static final Table EMPTY = new Table(new long[0], 1, 0);

    private final long[] values;
    private final long base;
    private final int shift;

    public Table(@NotNull long[] oids, long first, int shift) {
      if (oids == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      // The base must be positive; a zero oid therefore cannot serve as the base.
      this.base = Preconditions2.requirePositive(first);
      this.values = oids;
      this.shift = shift;
    }

    long lookup(long oid) {
      // An oid below the base makes oid - base negative, and the unsigned shift turns it into a
      // large value; after the cast to int it may fall outside the table and return 0.
      int offset = (int) ((oid - base) >>> shift);
      if (offset < 0 || offset >= values.length) {
        return 0;
      }
      return values[offset];
    }
  }
}
