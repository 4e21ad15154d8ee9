/*
 * Stores ints by non-negative index in 1024-slot blocks, allocated only when a non-zero value
 * lands in them, so unwritten slots read as 0 and cost no memory. capacity tracks the reserved
 * index range. count is one past the highest index written, and get uses it to return 0 early.
 * forEach visits non-zero values in index order and stops when the processor returns false;
 * hasNonZero and countNonZero are built on it.
 */
package com.alvero.support;

import app.hash.IntLongProcedure;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import java.util.Arrays;

/**
 * Used to store sparse 32-bit integer array items indexed by their {@code int} keys.
 */
public final class SparseIntArray {

  private static final int BLOCK_BITS = 10;
  private static final int BLOCK_SIZE = 1 << BLOCK_BITS;
  private static final int BLOCK_MASK = BLOCK_SIZE - 1;

  @Nullable
  private int[][] blocks;
  int capacity;

  private int count;

  public SparseIntArray(int initialCapacity) {
    if (initialCapacity < 0) throw new UnexpectedValueException(initialCapacity);
    
    // Rounds up to whole blocks plus one block; for example, 1500 gives (1 + 1) * 1024 = 2048.
    capacity = (initialCapacity / BLOCK_SIZE + 1) * BLOCK_SIZE;
  }

  public final void clear() {
    count = 0;
    blocks = null;
  }

  public void set(int i, int item) {
    if (i < 0) throw new UnexpectedValueException(i);
        
    int n = i >> BLOCK_BITS;
    int index = i & BLOCK_MASK;

    if (i >= capacity) {
      int size;
      // Below 100000000 the table grows by half, and above it by only a tenth. For example, i =
      // 5000 gives n = 4, size = 3 * 4 / 2 + 1 = 7 blocks and capacity 7168.
      if (i < 100000000) {
        size = 3 * n / 2 + 1; // Fast growth strategy
      } else {
        size = (int) (1.1 * n);
      }
      final int newCapacity = MathUtil.minLongInt(size * (long) BLOCK_SIZE, Integer.MAX_VALUE);
      if (blocks != null) blocks = Arrays.copyOfRange(blocks, 0, size);
      capacity = newCapacity;
    }
                                
    if (blocks == null) {
      // Writing zero into an unallocated table or block only advances count and allocates nothing,
      // because that slot already reads as 0.
      if (item == 0) {
        ensureCount(i);
        return;
      }
      blocks = new int[capacity / BLOCK_SIZE + 1][];
    }
    int[] block = blocks[n];
    if (block == null) {
      if (item == 0) {
        ensureCount(i);
        return;
      }
      block = new int[BLOCK_SIZE];
      blocks[n] = block;
    }

    block[index] = item;

    ensureCount(i);
  }

  public int size() {
    return count;
  }

  public void ensureCount(int i) {
    if (i >= count) count = i + 1;
  }
    
  public int get(int i) {
    if (i < 0) throw new UnexpectedValueException(i);
    
    if (i >= count) return 0;
    int n = i >> BLOCK_BITS;
    int index = i & BLOCK_MASK;
    if (blocks == null) return 0;
    int[] block = blocks[n];
    if (block == null) return 0;

    return block[index];
  }

  public void increment(int i, int delta) {
    set(i, get(i) + delta);
  }

  public void writeTo(
    @NotNull final PortHolder size,
    @NotNull final PortHolder nArrays,
    @NotNull final PortHolder nNonZeroArrays,
    @NotNull final MutableLong bytes)
  {
      size.set(capacity);
      nNonZeroArrays.set(0);
      if (blocks != null) {
        int n = blocks.length;
        nArrays.set(n);
        // Adds 4 bytes per table entry and 4 per int slot of each allocated block; nArrays of -1
        // means the table was never allocated.
        bytes.addValue(4L * n);
        for (int[] block : blocks) {
          if (block != null) {
            nNonZeroArrays.getAndIncrement();
            bytes.addValue(4L * block.length);
          }
        }
      } else {
        nArrays.set(-1);
      }
  }
    
  public void forEach(@NotNull IntLongProcedure processor) {
    int[][] blocks = this.blocks;
    int len = blocks != null ? blocks.length : 0;

    int index = 0;
    for (int i = 0; i < len; i++) {
      int[] block = blocks[i];
      if (block != null) {
        for (int j = 0; j < block.length; j++) {
          int v = block[j];
          if (v != 0) {
            if (!processor.execute(index + j, v)) return;
          }
        }
      }

      // index advances by one block each step, whether or not the block is allocated, so index + j
      // is always the global index.
      index += BLOCK_SIZE;
    }
  }

  public boolean hasNonZero() {
    final MutableFlag flag = new MutableFlag();
    forEach((index, value) -> {
      flag.setValue(true);
      return false;
    });
    return flag.getValue();
  }

  public int countNonZero() {
    final PortHolder counter = new PortHolder();
    forEach((index, value) -> {
      counter.getAndIncrement();
      return true;
    });
    return counter.getValue();
  }
}
