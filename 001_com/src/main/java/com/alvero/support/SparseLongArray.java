/*
 * Stores longs by non-negative index in 1024-slot blocks. A block is kept as int[] while all its
 * writes fit in int range, and as long[] once any write does not. On that switch the int block's
 * contents are copied into the long block and the int slot is nulled, and a block never switches
 * back. Because of this, get checks the int table, then the long table, and returns 0 if neither
 * holds the block. forEach reports non-zero values in index order until the processor returns
 * false.
 */
package com.alvero.support;

import app.hash.IntLongProcedure;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions;

import java.util.Arrays;

/**
 * Used to store sparse 64-bit integer array items indexed by their {@code int} keys.
 * Blocks holding only values in the {@code int} range are kept as {@code int[]}.
 */
public final class SparseLongArray {

  private static final int BLOCK_BITS = 10;
  private static final int BLOCK_SIZE = 1 << BLOCK_BITS;
  private static final int BLOCK_MASK = BLOCK_SIZE - 1;

  @NotNull
  private static final int[][] EMPTY_INT_BLOCKS = new int[0][0];
  @NotNull
  private static final long[][] EMPTY_LONG_BLOCKS = new long[0][0];

  @NotNull
  private int[][] intBlocks = EMPTY_INT_BLOCKS;
  @NotNull
  private long[][] longBlocks = EMPTY_LONG_BLOCKS;

  public int getCapacity() {
    return Math.max(intBlocks.length * BLOCK_SIZE, longBlocks.length * BLOCK_SIZE);
  }

  public void clear() {
    intBlocks = EMPTY_INT_BLOCKS;
    longBlocks = EMPTY_LONG_BLOCKS;
  }

  public void set(int i, long value) {
    Preconditions.requireNonNegative(i);
        
    int blockIndex = i >> BLOCK_BITS;
    int index = i & BLOCK_MASK;

    // An in-range value goes into an existing long[] block if there is one, so no block index is
    // ever held in both forms.
    if (Integer.MIN_VALUE <= value && value <= Integer.MAX_VALUE) {
      if (blockIndex < longBlocks.length) {
        long[] block = longBlocks[blockIndex];
        if (block != null) {
          block[index] = value; // fast path
          return;
        }
      }
      if (intBlocks.length <= blockIndex) {
        intBlocks = Arrays.copyOfRange(intBlocks, 0, grownSize(blockIndex));
      }
      int[] block = intBlocks[blockIndex];
      if (block == null) {
        block = new int[BLOCK_SIZE];
        intBlocks[blockIndex] = block;
      }
      block[index] = (int) value;
    } else {
      if (longBlocks.length <= blockIndex) {
        longBlocks = Arrays.copyOfRange(longBlocks, 0, grownSize(blockIndex));
      }
      long[] block = longBlocks[blockIndex];
      if (block == null) {
        block = new long[BLOCK_SIZE];
        longBlocks[blockIndex] = block;
      }
      
      // The int block's values are widened into the new long[] block before the new value is
      // written, so earlier entries in that block survive the switch.
      int[] oldIntBlock = blockIndex < intBlocks.length ? intBlocks[blockIndex] : null;
      if (oldIntBlock != null) {
        for (int i2 = 0; i2 < BLOCK_SIZE; i2++) {
          block[i2] = oldIntBlock[i2];
        }
        intBlocks[blockIndex] = null;
      }
      
      block[index] = value;
    }
  }
  
  /**
   * Rounds the table length up to the next multiple of 1024 entries; for example, block index 5
   * gives 1024 and block index 1500 gives 2048.
   */
  private int grownSize(int blockIndex) {
    return blockIndex / BLOCK_SIZE * BLOCK_SIZE + BLOCK_SIZE;
  }
    
  public long get(int i) {
    Preconditions.requireNonNegative(i);
    
    int blockIndex = i >> BLOCK_BITS;
    // Checking int blocks first gives the right answer because set clears the int block whenever a
    // long block takes over the same block index.
    if (blockIndex < intBlocks.length) {
      int[] block = intBlocks[blockIndex];
      if (block != null) return block[i & BLOCK_MASK];
    }
    
    if (blockIndex < longBlocks.length) {
      long[] block = longBlocks[blockIndex];
      if (block != null) return block[i & BLOCK_MASK];
    }
    
    return 0;
  }

  public void add(int i, long delta) {
    set(i, get(i) + delta);
  }
  
  public void forEach(@NotNull IntLongProcedure processor) {
    int[][] intBlocks = this.intBlocks;
    long[][] longBlocks = this.longBlocks;
    // The two tables can differ in length, so each is bounds-checked separately. Both forms of a
    // block index share the same base index.
    int len = Math.max(intBlocks.length, longBlocks.length);

    int index = 0;
    for (int i = 0; i < len; i++) {
      if (i < intBlocks.length) {
        int[] block = intBlocks[i];
        if (block != null) {
          for (int j = 0; j < block.length; j++) {
            int v = block[j];
            if (v != 0) {
              if (!processor.execute(index + j, v)) return;
            }
          }
        }
      }
      
      if (i < longBlocks.length) {
        long[] block = longBlocks[i];
        if (block != null) {
          for (int j = 0; j < block.length; j++) {
            long v = block[j];
            if (v != 0) {
              if (!processor.execute(index + j, v)) return;
            }
          }
        }
      }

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
