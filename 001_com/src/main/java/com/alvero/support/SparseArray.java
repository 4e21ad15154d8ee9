/*
 * Stores objects by int index in blocks of 1024 slots, allocated only where a put lands, so only
 * the ranges actually written take memory. An index splits into a block number (its high bits) and
 * an offset (its low 10 bits), and get returns null for any slot that was never written. size
 * reports one past the highest index passed to put or ensureBound, not the number of values. The
 * iterator and isEmpty walk indices below that bound and skip null slots.
 */
package com.alvero.support;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.IntFunction;

public final class SparseArray<T> implements Iterable<Provider<T>>, ClassTable<T> {

  public static final int BLOCK_SIZE = 1024;
  public static final int BLOCK_BITS = 10;
  public static final int BLOCK_MASK = BLOCK_SIZE - 1;

  @NotNull
  private Object[][] blocks = EMPTY_BLOCKS;

  @NotNull
  private static final Object[][] EMPTY_BLOCKS = new Object[0][0];

  private int bound;

  public SparseArray() {
  }

  public SparseArray(int length) {
    Preconditions.requireNonNegative(length);
    // Only the block table is pre-sized; for example, length 2048 gives (2048 >> 10) + 1 = 3 table
    // entries, and no block is allocated yet.
    int nBlocks = (length >> BLOCK_BITS) + 1;
    blocks = new Object[nBlocks][];
  }

  @SuppressWarnings("unchecked")
  public void put(int index, @Nullable T t) {
    int blockIndex = index >> BLOCK_BITS;
    int localIndex = index & BLOCK_MASK;

    if (blockIndex >= blocks.length) {
      // The table grows by at least half its length. For example, with 4 entries and index 5000
      // (block 4) it becomes max(5, 6) = 6 entries.
      int newLength = Math.max(blockIndex + 1, blocks.length * 3 / 2);
      blocks = Arrays.copyOf(blocks, newLength);
    }

    // The bound rises even when t is null, so storing null at a high index still enlarges size().
    ensureBound(index);

    Object[] block = blocks[blockIndex];
    if (block == null) {
      block = new Object[BLOCK_SIZE];
      blocks[blockIndex] = block;
    }

    block[localIndex] = t;
  }

  public void set(int index, @Nullable T t) { put(index, t); }

  public int size() {
    return bound;
  }

  public void ensureBound(int bound) {
    if (bound >= this.bound) this.bound = bound + 1;
  }

  @SuppressWarnings({ "unchecked" })
  @Nullable
  @Override
  public T get(int index) {
    int blockIndex = index >> BLOCK_BITS;

    if (blockIndex >= blocks.length) return null;

    Object[] block = blocks[blockIndex];

    if (block == null) return null;

    return (T) block[index & BLOCK_MASK];
  }

  @NotNull
  public T getNonNull(int index) {
    return Preconditions.requireNonNull(get(index));
  }

  @NotNull
  public T computeIfAbsent(int i, @NotNull IntFunction<? extends T> compute) {
    int blockIndex = i >> BLOCK_BITS;
    // Each miss (table too short, no block, or a null slot) goes to createAndPut. That method
    // requires compute to return non-null and stores the result through put.
    if (blockIndex >= blocks.length) return createAndPut(i, compute);
    
    Object[] block = blocks[blockIndex];
    if (block == null) return createAndPut(i, compute); // we ensure block != null in all cases below

    @SuppressWarnings("unchecked") T value = (T) block[i & BLOCK_MASK];

    return value != null ? value : createAndPut(i, compute);
  }

  @NotNull
  private T createAndPut(int i, @NotNull IntFunction<? extends T> compute) {
    T t = Preconditions.requireNonNull(compute.apply(i));
    put(i, t);
    return t;
  }

  public void clear() {
    bound = 0;
    // The blocks are dropped but the table keeps its length, so later puts below that length need
    // no table growth.
    Arrays.fill(blocks, null);
  }

  public boolean isEmpty() {
    return !iterator().hasNext();
  }

  public boolean isNotEmpty() {
    return !isEmpty();
  }

  @SuppressWarnings("unchecked")
  public void forEachValue(@NotNull Consumer<T> processor) {
    for (Object[] block : blocks) {
      if (block != null) {
        for (Object value : block) {
          if (value != null) processor.accept((T) value);
        }
      }
    }
  }
  
  @NotNull
  public List<T> toList() {
    final List<T> list = new ArrayList<T>();
    forEachValue(list::add);
    return list;
  }

  @NotNull
  public T[] toArray(@NotNull final T[] prototype) {
    return toList().toArray(prototype);
  }

  private final class EntryIterator implements Provider<T>, Iterator {

    private int i = 0;
    @Nullable
    private T t;

    @Override
    public boolean hasNext() {
      // hasNext leaves i on the next non-null index and caches that value in t. advance then moves
      // i past it, which is why getCount reports i - 1 as the index of the current entry.
      while (i < bound) {
        t = SparseArray.this.get(i);
        if (t != null) return true;

        i++;
      }
      return false;
    }

    @NotNull
    public Provider<T> advance() {
      i += 1;
      return this;
    }

    @Override
    public void remove() {
      throw new UnsupportedOperationException();
    }

    @Override
    public int getCount() {
      return i - 1;
    }

    @NotNull
    @Override
    public T get() {
      return Preconditions.requireNonNull(t);
    }

    @NotNull
    @Override
    public Object next() {
      return advance();
    }
  }

  @Override
  @NotNull
  public Iterator<Provider<T>> iterator() {
    return new EntryIterator();
  }
}
