/*
 * Stores a large int array sparsely as 1024-element blocks, allocated only when a non-zero value
 * is written, so unwritten positions read as 0. set grows the capacity and block table as needed
 * and keeps size one past the highest position written; get, forEachNonZero and the counting
 * helpers read the blocks without allocating.
 */
package com.alvero.util2;

import app.hash.IntIntProcedure;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SparseIntArray {
  int capacity;
  private int mySize;
  private static final int SHIFT = 10;
  private static final int BLOCK_SIZE = 1 << SHIFT;
  private static final int BLOCK_MASK = BLOCK_SIZE - 1;

  @Nullable
  private int[][] blocks;

  public SparseIntArray(int capacity) {
    if (capacity < 0) {
      throw new UnsupportedOsException(capacity);
    }
    // Capacity is rounded up to whole blocks with at least one block spare: 1000 gives 1024, and
    // 1024 gives 2048.
    this.capacity = (capacity / BLOCK_SIZE + 1) * BLOCK_SIZE;
  }

  public final void clear() {
    mySize = 0;
    blocks = null;
  }

  public void set(int pos, int v) {
    if (pos < 0) {
      throw new UnsupportedOsException(pos);
    }
    // For example, pos 5000 lies in block 4 at offset 904 (5000 - 4 * 1024).
    int blockI = pos >> SHIFT;
    int index = pos & BLOCK_MASK;

    if (pos >= capacity) {
      // Below 100,000,000 the table grows by half, beyond that by a tenth; with capacity 1024, pos
      // 5000 gives 4 * 3 / 2 + 1 = 7 blocks and capacity 7168, computed in long and capped at
      // Integer.MAX_VALUE.
      int newBlocksCapacity = pos < 100_000_000 ? (blockI * 3 / 2 + 1) : (int) (blockI * 1.1);
      long maxCapacity = newBlocksCapacity * (long) BLOCK_SIZE;
      int newCapacity = MathUtils.min(maxCapacity, Integer.MAX_VALUE);
      if (blocks != null) {
        blocks = Arrays.copyOfRange(blocks, 0, newBlocksCapacity);
      }
      capacity = newCapacity;
    }

    if (blocks == null) {
      // Writing 0 where no block exists allocates nothing but still extends size; get returns 0
      // there anyway.
      if (v == 0) {
        ensureSize(pos);
        return;
      }
      blocks = new int[capacity / BLOCK_SIZE + 1][];
    }
    int[] block = blocks[blockI];
    if (block == null) {
      if (v == 0) {
        ensureSize(pos);
        return;
      }
      block = new int[BLOCK_SIZE];
      blocks[blockI] = block;
    }
    block[index] = v;
    ensureSize(pos);
  }

  public int size() {
    return mySize;
  }

  public void ensureSize(int pos) {
    if (pos >= mySize) {
      mySize = pos + 1;
    }
  }

  public int get(int pos) {
    if (pos < 0) {
      throw new UnsupportedOsException(pos);
    }
    if (pos >= mySize) {
      return 0;
    }
    int blockI = pos >> SHIFT;
    if (blocks != null) {
      int[] block = blocks[blockI];
      if (block != null) {
        return block[pos & BLOCK_MASK];
      }
    }
    return 0;
  }

  public void increment(int pos, int v) {
    set(pos, get(pos) + v);
  }

  public void collectStats(
      @NotNull Counter outCapacity,
      @NotNull Counter outBlocksCapacity,
      @NotNull Counter outBlocks,
      @NotNull ByteCounter outMemory) {
    outCapacity.set(capacity);
    outBlocks.set(0);
    if (blocks != null) {
      int blocksSize = blocks.length;
      outBlocksCapacity.set(blocksSize);
      // Memory is added to outMemory, never reset, at four bytes per table slot and per block
      // element.
      outMemory.add((long) blocksSize * Integer.BYTES);
      for (int[] block : blocks) {
        if (block != null) {
          outBlocks.increment();
          outMemory.add((long) block.length * Integer.BYTES);
        }
      }
    } else {
      outBlocksCapacity.set(-1);
    }
  }

  public void forEachNonZero(@NotNull IntIntProcedure procedure) {
    int[][] blocks = this.blocks;
    int blocksSize;
    if (blocks != null) {
      blocksSize = blocks.length;
    } else {
      blocksSize = 0;
    }
    int pos = 0;
    for (int blockI = 0; blockI < blocksSize; blockI++) {
      int[] block = blocks[blockI];
      if (block != null) {
        for (int blockOff = 0; blockOff < block.length; blockOff++) {
          int v = block[blockOff];
          if (v != 0) {
            // Values are reported in ascending position order, and a false return from the
            // procedure ends the walk at once.
            if (!procedure.execute(pos + blockOff, v)) {
              return;
            }
          }
        }
      }
      // pos advances past missing blocks too, so reported positions stay blockI * 1024 + offset.
      pos += BLOCK_SIZE;
    }
  }

  // returns false as soon as one non-zero value is stored
  public boolean isEmpty() {
    BooleanFlag empty = new BooleanFlag();
    forEachNonZero((x, y) -> {
      empty.set(true);
      return false;
    });
    return !empty.get();
  }

  public int countNonZero() {
    Counter count = new Counter();
    forEachNonZero((x, y) -> {
      count.increment();
      return true;
    });
    return count.get();
  }
}
