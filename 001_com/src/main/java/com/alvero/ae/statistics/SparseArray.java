/*
 * Stores values by non-negative int index in 1024-slot pages, and allocates a page only when it is
 * first written. copy is cheap because the two arrays share pages until either side writes.
 * pageAllocated marks which pages an array owns: put copies any page it does not own before
 * writing, and copy clears those flags on both arrays. get, forEach and the iterator read pages
 * without allocating and treat absent pages and slots as null.
 */
package com.alvero.ae.statistics;

import com.alvero.collections.KeyedValue;

import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions;

// Paged array whose pages are copied on first write after copy()
public final class SparseArray<Type> implements Iterable<KeyedValue<Type>> {
    /**
     * pageShift is log2 of pageSize and pageMask keeps the low bits. So index 2500 lands on page
     * 2500 >> 10 = 2 at offset 2500 & 1023 = 452.
     */
    private static final int pageSize = 1024;
    private static final int pageShift = 10;

    public static final int pageMask = pageSize - 1;

    @NotNull
    private Object[][] pages;
    @NotNull
    private boolean[] pageAllocated;

    /**
     * One past the highest index ever put, even when the value put was null. Only clear lowers it.
     */
    private int size;

    public interface IndexedConsumer<Type> {
        void accept(int index, Type value);
    }

    // Iterates non-null elements; the iterator itself serves as the returned entry
    private final class SparseIterator implements KeyedValue<Type>, Iterator {
        private int index0;
        private int iterIndex;

        private Type nextValue;
        private Type currentValue;

        /**
         * Scans from iterIndex up to size for the next non-null slot and leaves iterIndex on it.
         * If none is found, nextValue stays null, which hasNext reads as the end.
         */
        private void skipEmpty() {
            while (iterIndex < size) {
                nextValue = get(iterIndex);
                if (nextValue != null) {
                    return;
                }
                iterIndex += 1;
            }
            nextValue = null;
        }

        @Override
        public boolean hasNext() {
            if (nextValue == null) {
                skipEmpty();
            }
            return nextValue != null;
        }

        @NotNull
        public KeyedValue<Type> moveNext() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            index0 = iterIndex;
            currentValue = nextValue;
            iterIndex += 1;
            skipEmpty();
            return this;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }

        @Override
        public int index() {
            return index0;
        }

        @Override
        @NotNull
        public Type value() {
            Type t = currentValue;
            if (t == null) {
                throw new IllegalStateException();
            }
            return t;
        }

        @Override
        @NotNull
        public Object next() {
            KeyedValue<Type> next = moveNext();
            if (next == null) {
                throw new IllegalStateException();
            }
            return next;
        }
    }

    private SparseArray(@NotNull Object[][] pages, @NotNull boolean[] pageAllocated, int size) {
        if (pages == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (pageAllocated == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        this.pages = pages;
        this.pageAllocated = pageAllocated;
        this.size = size;
    }

    @NotNull
    public static <Type> SparseArray<Type> create() {
        SparseArray<Type> sparseArray = withCapacity(pageSize);
        if (sparseArray == null) {
            throw new IllegalStateException();
        }
        return sparseArray;
    }

    public static <Type> SparseArray<Type> withCapacity(int initialSize) {
        Preconditions.requirePositive(initialSize);
        // Rounds up to whole pages: 1024 gives 1 page and 1025 gives 2. requirePositive rejects 0,
        // for which this formula would give 0 pages.
        int pageCount = ((((initialSize - 1) >> pageShift) + 1));
        return new SparseArray<>(new Object[pageCount][], new boolean[pageCount], 0);
    }

    @NotNull
    public SparseArray<Type> copy() {
        boolean[] ownedPages = new boolean[this.pageAllocated.length];
        Object[][] sharedPages = new Object[this.pages.length][];
        System.arraycopy(this.pages, 0, sharedPages, 0, this.pages.length);
        Arrays.fill(this.pageAllocated, false);
        return new SparseArray<>(sharedPages, ownedPages, this.size);
    }

    /**
     * Replaces the pages with fresh empty ones rather than nulling slots, which also drops any
     * pages still shared with a copy.
     */
    public void clear() {
        SparseArray<Type> create = create();
        this.pages = create.pages;
        this.pageAllocated = create.pageAllocated;
        this.size = 0;
    }

    @Nullable
    public Type get(int index) {
        if (index < 0) {
            throw new IndexOutOfBoundsException("idx=" + index);
        }
        // An index past the page array, or on an unallocated page, reads as null, so reads never
        // grow the array.
        int pageIndex = (index >> pageShift);
        if (pageIndex >= this.pages.length) {
            return null;
        }
        Object[] page = this.pages[pageIndex];
        return ((page == null) ? null : (Type) page[pageMask & index]);
    }

    @NotNull
    public Type getOrThrow(int index) {
        Object obj = get(index);
        if (obj != null) {
            if (obj == null) {
                throw new IllegalStateException();
            }
            return ((Type) obj);
        }
        throw new NullPointerException("idx=" + index);
    }

    public void put(int index, @Nullable Type value) {
        if (index < 0) {
            throw new IndexOutOfBoundsException("idx=" + index);
        }
        int pageIndex = (index >> pageShift);
        int pageOffset = (index & pageMask);
        if (pageIndex >= this.pages.length) {
            // Grows to at least the needed page, or by half for a small overshoot. With 4 pages, a
            // write to page 4 grows the array to 6 pages and a write to page 9 grows it to 10.
            int newPageCount = Math.max(pageIndex + 1, (this.pages.length * 3) / 2);
            this.pages = Arrays.copyOf(this.pages, newPageCount);
            this.pageAllocated = Arrays.copyOf(this.pageAllocated, newPageCount);
        }

        Object[] data;
        if (this.pageAllocated[pageIndex]) {
            // Page already owned by this array
            data = (Object[]) Preconditions.requireNonNull((Object) this.pages[pageIndex]);
        } else {
            // Copy on write: allocate a private page
            data = new Object[1024];
            // Copying the old page keeps the other values it shared with a copy; a page never
            // written before starts empty.
            Object[] old = this.pages[pageIndex];
            if (old != null) {
                System.arraycopy(old, 0, data, 0, old.length);
            }
            pages[pageIndex] = data;
            this.pageAllocated[pageIndex] = true;
        }

        data[pageOffset] = value;
        this.size = Math.max(this.size, index + 1);
    }

    public int capacity() {
        return this.pages.length;
    }

    public int getSize() {
        return this.size;
    }

    /**
     * Walks every slot of every allocated page, not only up to size. Each non-null value is passed
     * with its absolute index, base + offset.
     */
    public void forEach(@NotNull IndexedConsumer<Type> consumer) {
        if (consumer == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        int base = 0;
        for (Object[] page : this.pages) {
            if (page != null) {
                for (int offset = 0; offset < page.length; offset++) {
                    Type value = (Type) page[offset];
                    if (value != null) {
                        consumer.accept(base + offset, value);
                    }
                }
            }
            base += pageSize;
        }
    }

    @Override
    @NotNull
    public Iterator<KeyedValue<Type>> iterator() {
        return new SparseIterator();
    }
}
