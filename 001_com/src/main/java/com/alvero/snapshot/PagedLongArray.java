/*
 * Provides a growable, sparse array of longs split into pages of 1024 entries. A page is allocated
 * on its first write, and unwritten indices read as 0. copy() shares pages between the two arrays
 * and marks them unowned on both sides, so whichever side first writes to a page clones it before
 * writing, while reads never copy. size tracks the highest written index plus one and only grows
 * until clear resets it.
 */
package com.alvero.snapshot;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;

import java.util.Arrays;

public final class PagedLongArray {
  private static final int PAGE_SIZE = 1 << 10;
  private static final int PAGE_SHIFT = 10;
  public static final int PAGE_MASK = (1 << PAGE_SHIFT) - 1;

  private @NotNull long[][] pages;
  private @NotNull boolean[] pageOwned;
  private int size;

  private PagedLongArray(@NotNull long[][] pages, @NotNull boolean[] pageOwned, int size) {
    this.pages = pages;
    this.pageOwned = pageOwned;
    this.size = size;
  }

  public static @NotNull PagedLongArray create() {
    return createWithCapacity(PAGE_SIZE);
  }

  public static PagedLongArray createWithCapacity(int capacity) {
    Preconditions2.requirePositive(capacity);
    // Only the page slots are sized here, and every page starts as null. A capacity of 1024 gives
    // ((1023 >> 10) + 1) = 1 slot, and 1025 gives 2.
    int pageCount = ((capacity - 1) >> PAGE_SHIFT) + 1;
    return new PagedLongArray(new long[pageCount][], new boolean[pageCount], 0);
  }

  public @NotNull PagedLongArray copy() {
    // The copy shares the pages; each side copies a page on its first write to it
    boolean[] copyOwned = new boolean[pageOwned.length];
    long[][] copyPages = new long[pages.length][];
    System.arraycopy(pages, 0, copyPages, 0, pages.length);
    // Clearing the source's flags makes the source clone a page before its next write to it, so
    // the copy never sees those writes.
    Arrays.fill(pageOwned, false);
    return new PagedLongArray(copyPages, copyOwned, size);
  }

  public void clear() {
    // The fresh array replaces the page slots without writing into shared pages, so copies made
    // earlier keep their values.
    PagedLongArray arr = create();
    pages = arr.pages;
    pageOwned = arr.pageOwned;
    size = 0;
  }

  public long get(int i) {
    if (i < 0) {
      throw new IndexOutOfBoundsException("idx=" + i);
    }
    // For example, i = 2050 lies in page 2 at offset 2050 & 1023 = 2.
    int pageIdx = i >> PAGE_SHIFT;
    if (pageIdx >= pages.length) {
      return 0;
    }
    long[] page = pages[pageIdx];
    return page == null ? 0 : page[i & PAGE_MASK];
  }

  public void set(int i, long v) {
    if (i < 0) {
      throw new IndexOutOfBoundsException("idx=" + i);
    }
    int pageIdx = i >> PAGE_SHIFT;
    int pageIdx2 = i & PAGE_MASK;
    if (pageIdx >= pages.length) {
      // The slot array grows by half or to just fit, whichever is larger. With 4 slots, a write to
      // page 10 gives 11 slots, and a write to page 4 gives max(5, 6) = 6.
      int newCapacity = Math.max(pageIdx + 1, pages.length * 3 / 2);
      pages = Arrays.copyOf(pages, newCapacity);
      pageOwned = Arrays.copyOf(pageOwned, newCapacity);
    }
    long[] page;
    if (pageOwned[pageIdx]) {
      page = Preconditions2.requireNonNull(pages[pageIdx]);
    } else {
      // The new page starts as a copy of any shared page, so earlier values survive the first
      // write after copy().
      page = new long[PAGE_SIZE];
      long[] copyFrom = pages[pageIdx];
      if (copyFrom != null) {
        System.arraycopy(copyFrom, 0, page, 0, copyFrom.length);
      }
      pages[pageIdx] = page;
      pageOwned[pageIdx] = true;
    }
    page[pageIdx2] = v;
    // Size never shrinks here, not even when 0 is written.
    size = Math.max(size, i + 1);
  }

  public int getPageCount() {
    return pages.length;
  }

  public int getSize() {
    return size;
  }

  /**
   * Stored zeros cannot be told apart from unwritten entries, so the predicate sees only non-zero
   * values, in ascending index order, and returning false ends the walk.
   */
  public void forEachNonZero(@NotNull IndexedLongPredicate predicate) {
    long[][] pages = this.pages;
    int offset = 0;
    for (long[] page : pages) {
      if (page != null) {
        for (int j = 0; j < page.length; j++) {
          long value = page[j];
          if (value != 0) {
            if (!predicate.test(offset + j, value)) {
              return;
            }
          }
        }
      }
      // The offset also advances past null pages, so the reported indices stay aligned with the
      // page positions.
      offset += PAGE_SIZE;
    }
  }

  public interface IndexedLongPredicate {
    /** @return {@code true} to continue, {@code false} to stop forEach */
    boolean test(int index, long value);
  }

}
