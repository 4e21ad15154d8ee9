/*
 * Stores long values by non-negative int index in pages of 1024 slots. Each page lives in intPages
 * while every value written to it fits in an int. It moves to longPages when a wider value
 * arrives: the int page is widened, copied over and dropped, and the page never moves back.
 * Writing zero to a page that does not exist allocates nothing. size is one past the highest index
 * written, and get returns 0 beyond it or in pages that do not exist. forEachNonZero scans both
 * page sets and backs isAllZero, countNonZero and iterator.
 */
package com.alvero.util2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import app.hash.ValueVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SparseLongArray {
  private static final int PAGE_SHIFT = 10;
  private static final int PAGE_SIZE = 1 << PAGE_SHIFT;
  private static final int PAGE_MASK = PAGE_SIZE - 1;

  /**
   * A multiple of PAGE_SIZE unless clamped to Integer.MAX_VALUE; a write at or past it grows both
   * page directories.
   */
  int capacity;
  private int mySize;

  @Nullable
  private int[][] intPages;

  @Nullable
  private long[][] longPages;

  public SparseLongArray(final int i) {
    if (i < 0) {
      Checks.fail();
    }
    // Example: i = 3000 gives 3000 / 1024 = 2, plus 1, so 3 pages and a capacity of 3072.
    final int pages = (i / PAGE_SIZE) + 1;
    capacity = pages * PAGE_SIZE;
  }

  public final void clear() {
    mySize = 0;
    intPages = null;
    longPages = null;
  }

  public void put(final int i, final long l) {
    if (i < 0) {
      Checks.fail();
    }
    final int pageIndex = i >> PAGE_SHIFT;
    final int mod = i & PAGE_MASK;

    if (i >= capacity) {
      int pages;
      // Below 100 million the directory grows to 1.5 times the needed page plus one, above that by
      // only 10%; for example index 5000 (page 4) gives 4 * 3 / 2 + 1 = 7 pages.
      if (i < 100_000_000) {
        pages = pageIndex * 3 / 2 + 1;
      } else {
        pages = (int) (pageIndex * 1.1);
      }
      // Computed in long and clamped so that pages * PAGE_SIZE cannot overflow int.
      final int newCapacity = MathUtils.min((long) pages * PAGE_SIZE, Integer.MAX_VALUE);

      // copyOfRange pads the directory with null pages; a directory not yet allocated stays null
      // and is later sized from the new capacity.
      if (intPages != null)
        intPages = Arrays.copyOfRange(intPages, 0, pages);
      if (longPages != null)
        longPages = Arrays.copyOfRange(longPages, 0, pages);

      capacity = newCapacity;
    }

    // A value in int range goes to the int page unless this page has already been widened, in
    // which case the long page keeps all of its values.
    if (Integer.MIN_VALUE <= l && l <= Integer.MAX_VALUE && (longPages == null || longPages[pageIndex] == null)) {
      if (intPages == null) {
        // Zero needs no storage because missing slots read as 0, but size still extends to i.
        if (l == 0L) {
          ensureSize(i);
          return;
        }
        // Sized with one spare entry past capacity / PAGE_SIZE; for example, capacity 3072 gives 4
        // page slots.
        intPages = new int[capacity / PAGE_SIZE + 1][];
      }
      int[] intPage = intPages[pageIndex];
      if (intPage == null) {
        if (l == 0L) {
          ensureSize(i);
          return;
        }
        intPage = new int[PAGE_SIZE];
        intPages[pageIndex] = intPage;
      }
      intPage[mod] = (int) l;

    } else {
      if (longPages == null) {
        longPages = new long[capacity / PAGE_SIZE + 1][];
      }
      long[] longPage = longPages[pageIndex];
      if (longPage == null) {
        longPage = new long[PAGE_SIZE];
        // Copies the page's existing int values into the new long page and drops the int page, so
        // each slot is found in exactly one place.
        if (intPages != null) {
          final int[] ints = intPages[pageIndex];
          if (ints != null) {
            for (int j = PAGE_MASK; j >= 0; j--) {
              longPage[j] = ints[j];
            }
            intPages[pageIndex] = null;
          }
        }
        longPages[pageIndex] = longPage;
      }
      longPage[mod] = l;
    }

    ensureSize(i);
  }

  public int size() {
    return mySize;
  }

  public void ensureSize(final int size) {
    if (size >= mySize) {
      mySize = size + 1;
    }
  }

  public long get(final int i) {
    if (i < 0) Checks.fail();
    // Indices at or past size return 0 without touching the pages.
    if (i >= mySize) return 0L;
    final int pageIndex = i >> PAGE_SHIFT;

    // A page sits in at most one of the two directories, so the first non-null page found holds
    // the slot.
    if (intPages != null) {
      final int[] intPage = intPages[pageIndex];
      if (intPage != null) return intPage[i & PAGE_MASK];
    }
    if (longPages != null) {
      final long[] longPage = longPages[pageIndex];
      if (longPage != null) return longPage[i & PAGE_MASK];
    }
    return 0;
  }

  public void add(final int address, final long absDiff) {
    // The sum is computed in long, so a result that leaves the int range widens that page.
    put(address, get(address) + absDiff);
  }

  /**
   * Fills in the capacity, the directory lengths (-1 when a directory does not exist) and, in the
   * two ElemCount counters, the number of allocated pages. memory is added to, not reset: 4 or 8
   * bytes for each directory entry and for each slot of an allocated page.
   */
  public void measure(
      @NotNull final Counter actualCapacity, @NotNull final Counter intArrayCount, @NotNull final Counter intElemCount,
      @NotNull final Counter longArrayCount,
      @NotNull final Counter longElemCount,
      @NotNull final ByteCounter memory) {
    actualCapacity.set(capacity);
    {
      intElemCount.set(0);
      final int[][] ints = intPages;
      if (ints != null) {
        intArrayCount.set(ints.length);
        memory.add(ints.length * 4L);
        for (int[] intArray : ints) {
          if (intArray != null) {
            intElemCount.increment();
            memory.add(intArray.length * 4L);
          }
        }
      } else {
        intArrayCount.set(-1);
      }
    }
    {
      longElemCount.set(0);
      final long[][] longs = longPages;
      if (longs != null) {
        longArrayCount.set(longs.length);
        memory.add(longs.length * 8L);
        for (long[] longArray : longs) {
          if (longArray != null) {
            longElemCount.increment();
            memory.add(longArray.length * 8L);
          }
        }
      } else {
        longArrayCount.set(-1);
      }
    }
  }

  public void forEachNonZero(@NotNull final ValueVisitor visitor) {
    final int[][] intPages = this.intPages;
    final long[][] longPages = this.longPages;
    // Walks page by page up to the longer directory; since each page is in only one directory,
    // indices are visited in ascending order.
    final int pageCount = Math.max(intPages != null ? intPages.length : 0, longPages != null ? longPages.length : 0);

    for (int page = 0, pageShift = 0; page < pageCount; page++, pageShift += PAGE_SIZE) {
      if (intPages != null && page < intPages.length) {
        final int[] intPage = intPages[page];
        if (intPage != null) {
          for (int offset = 0; offset < intPage.length; ++offset) {
            final int value = intPage[offset];
            if (value == 0) continue;
            // A visitor that returns false stops the whole scan.
            if (!visitor.execute(pageShift + offset, value)) return;
          }
        }
      }
      if (longPages != null && page < longPages.length) {
        final long[] longPage = longPages[page];
        if (longPage != null) {
          for (int offset = 0; offset < longPage.length; ++offset) {
            final long value = longPage[offset];
            if (value == 0) continue;
            if (!visitor.execute(pageShift + offset, value)) return;
          }
        }
      }
    }
  }

  // false as soon as any element is non-zero
  public boolean isAllZero() {
    final BooleanFlag returnValue = new BooleanFlag();
    forEachNonZero((index, value) -> {
      returnValue.set(true);
      return false;
    });
    return !returnValue.get();
  }

  public int countNonZero() {
    final Counter counter = new Counter();
    forEachNonZero((index, value) -> {
      counter.increment();
      return true;
    });
    return counter.getValue();
  }

  /** The non-zero slots in index order. */
  @NotNull
  public Iterator<Entry> iterator() {
    final ArrayList<Entry> entries = new ArrayList<>();
    // add always returns true, so the scan never stops early; the list is built up front, so later
    // puts do not appear in it.
    forEachNonZero((index, value) -> entries.add(new Entry(index, value)));
    return entries.iterator();
  }

  /**
   * Immutable pair of a slot index and its non-zero value.
   */
  public static final class Entry {
    public final int objectIndex;
    public final long value;

    Entry(final int objectIndex, final long value) {
      this.objectIndex = objectIndex;
      this.value = value;
    }
  }
}
