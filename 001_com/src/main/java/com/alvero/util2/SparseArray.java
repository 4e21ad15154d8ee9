/*
 * Stores values by int index in pages of 1024 slots, each page allocated on its first write, so an
 * unused range costs only a null entry in the page directory. size is one past the highest index
 * ever set, null writes included, and iteration scans up to it. Iteration yields only non-null
 * slots and hands back the same mutable iterator object as every entry, so each entry must be read
 * before the next call.
 */
package com.alvero.util2;

import java.util.Arrays;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Not synchronized
 */
@SuppressWarnings("unchecked")
public final class SparseArray<T> implements Iterable<IndexedEntry<T>> {
  public static final int PAGE_SIZE = 1 << 10;
  public static final int PAGE_SHIFT = 10;
  public static final int PAGE_MASK = PAGE_SIZE - 1;

  private static final int DEFAULT_PAGE_SIZE = 1 << 10;

  @NotNull private Object[][] pages;

  private int mySize;

  public SparseArray() {
    pages = new Object[DEFAULT_PAGE_SIZE][];
  }

  public SparseArray(final int capacity) {
    if (capacity < 0) Checks.fail();
    // Example: capacity 3000 gives 3000 >> 10 = 2, plus 1, so 3 pages covering indices 0 to 3071.
    pages = new Object[(capacity >> PAGE_SHIFT) + 1][];
  }

  public void set(final int i, @Nullable final T value) {
    final int pageIndex = i >> PAGE_SHIFT;
    final int mod = i & PAGE_MASK;

    if (pageIndex >= pages.length) {
      // Grows the directory by at least 1.5 times: with 4 pages, setting index 10000 (page 9)
      // grows it to max(10, 6) = 10 pages.
      final int newLength = Math.max(pageIndex + 1, pages.length * 3 / 2);
      pages = Arrays.copyOf(pages, newLength);
    }
    // size extends to cover i even when the value written is null.
    ensureSize(i);

    Object[] page = pages[pageIndex];
    if (page == null) {
      page = new Object[PAGE_SIZE];
      pages[pageIndex] = page;
    }
    page[mod] = value;
  }

  public int size() {
    return mySize;
  }

  public void ensureSize(final int size) {
    if (size >= mySize) {
      mySize = size + 1;
    }
  }

  @Nullable
  public T get(final int index) {
    final int pageIndex = index >> PAGE_SHIFT;
    // An index past the directory reads as null rather than throwing.
    if (pageIndex >= pages.length) return null;

    final Object[] page = pages[pageIndex];
    return page != null ? (T)page[index & PAGE_MASK] : null;
  }

  @NotNull
  public T getNonNull(final int index) {
    final T value = get(index);
    if (value == null) Checks.fail();
    return value;
  }

  public void clear() {
    mySize = 0;
    // Pages are dropped, but the directory keeps its grown length.
    Arrays.fill(pages, null);
  }

  public boolean isEmpty() {
    // Scans from index 0 to the first non-null slot, so this is true when only nulls were ever
    // written.
    return !iterator().hasNext();
  }

  public boolean isNotEmpty() {
    return iterator().hasNext();
  }

  @NotNull
  @Override
  public Iterator<IndexedEntry<T>> iterator() {
    return new EntryIterator();
  }

  private final class EntryIterator implements IndexedEntry<T>, Iterator {
    private int index;
    private T current;

    @Override
    public boolean hasNext() {
      // index stays on the slot that was found until next advances it, so repeated hasNext calls
      // are harmless and getIndex then reports index - 1, the slot just returned.
      while (index < mySize) {
        current = SparseArray.this.get(index);
        if (current != null) return true;
        ++index;
      }
      return false;
    }

    @NotNull
    public IndexedEntry<T> advance() {
      ++index;
      return this;
    }

    @Override
    public void remove() {
      throw new UnsupportedOperationException();
    }

    @Override
    public int getIndex() {
      return index - 1;
    }

    @Override
    @NotNull
    public T getValue() {
      return current;
    }

    @NotNull
    @Override
    public Object next() {
      // Returns the iterator itself as the entry.
      return advance();
    }
  }
}
